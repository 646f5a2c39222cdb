/*
 * Lists courses with a name plus edit and delete icons whose visibility comes from a permission
 * string in the appSession preferences. Each holder reads that string when it is created and
 * stores one "~"-separated part in a field shared by all holders. The third and fourth
 * comma-separated flags of that part decide whether edit and delete show. Edit opens AddCourse
 * with the Course as the "cData" extra; delete is reported to the CourseListener with the course
 * id and name.
 */
package com.fenbevex.gocoaching.course.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.course.activity.AddCourse;

import java.util.List;

public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseHolder> {

    /**
     * Used by edit clicks to start AddCourse; each new holder replaces it with its own view's
     * context.
     */
    private Context context;
    private List<Course> items;
    private CourseListener listener;

    public CourseAdapter(Context context, List<Course> items, CourseListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public CourseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_coursemgt, parent, false);
        return new CourseHolder(v);
    }

    @Override
    public void onBindViewHolder(CourseHolder holder, int position) {

        // Both click listeners are reset on every bind, so a recycled holder acts on the course it
        // now shows.
        final Course course = items.get(position);
        holder.nameView.setText(course.getCourseName());
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent s = new Intent(context, AddCourse.class);
                s.putExtra("cData", course);
                context.startActivity(s);
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onAction(course.getCourseId(), course.getCourseName());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Shared by every holder of this adapter: the fourth "~" part of the stored permission string,
     * a comma-separated list of flags.
     */
    private String permissionFlags;

    public class CourseHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView editButton,deleteButton;

        public CourseHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();

            // Read when a holder is created, not on bind, so a permission change only shows in
            // holders inflated afterwards.
            SharedPreferences sessionPrefs = context.getSharedPreferences("appSession", Context.MODE_PRIVATE);
            //get data from shared
            String app_token = sessionPrefs.getString("permission", "");

            // An empty or missing preference splits into a single part and fails the length check
            // below.
            String[] separated = app_token.split("~");

            // With any other part count, the field keeps what an earlier holder stored. While it is
            // still null, both icons stay hidden.
            if(separated.length==11){

                permissionFlags = separated[3];
            }

            nameView = itemView.findViewById(R.id.tv_cname);
            editButton = itemView.findViewById(R.id.iv_edit);
            deleteButton = itemView.findViewById(R.id.iv_delete);

            // Both icons start hidden and show only for a flag equal to "1", compared without case
            // after trimming spaces.
            editButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);

            if(permissionFlags == null){
                return;
            }
            // Example: flags "1,0,1,0" show edit, because index 2 is "1", and keep delete hidden,
            // because index 3 is "0".
            String editPerm = permissionFlags.split(",")[2].trim();
            if(editPerm.equalsIgnoreCase("1")){
                editButton.setVisibility(View.VISIBLE);
            }

            String deletePerm = permissionFlags.split(",")[3].trim();
            if(deletePerm.equalsIgnoreCase("1")){
                deleteButton.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Called when the delete icon is tapped, with the course id and name of that row.
     */
    public interface CourseListener {
        void onAction(String id, String courseName);
    }

}
