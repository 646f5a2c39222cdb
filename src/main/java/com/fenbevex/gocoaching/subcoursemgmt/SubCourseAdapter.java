/*
 * Lists sub-courses, showing the course name, sub-course name and duration, with edit and delete
 * icons. Edit opens AddSubCourse and passes the whole SubCourse as the "scData" extra. Delete only
 * reports the id and name to the listener, and the adapter leaves the row in place. Each view
 * holder decides whether to show the icons from a permission string stored in the "appSession"
 * shared preferences.
 */
package com.fenbevex.gocoaching.subcoursemgmt;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.subcourse.activity.AddSubCourse;

import java.util.List;

public class SubCourseAdapter extends RecyclerView.Adapter<SubCourseAdapter.SubCourseViewHolder> {


    private List<SubCourse> subCourses;
    private Context context;
    private String permission;
    /**
     * Filled in by the holder constructor. Because it lives on the adapter rather than the holder,
     * a value set once carries over to later holders.
     */
    String permissionCode;
    private OnSubCourseActionListener listener;

    public interface OnSubCourseActionListener {
        void onDelete(String subCourseId, String subCourseName);
    }

    public SubCourseAdapter(Context context, List<SubCourse> subCourses, OnSubCourseActionListener listener) {
        this.context = context;
        this.subCourses = subCourses;
        this.listener = listener;
    }

    // Inflate the layout for a single item
    @Override
    public SubCourseViewHolder onCreateViewHolder(ViewGroup viewGroup,int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_scoursemgt, viewGroup, false);
        return new SubCourseViewHolder(itemView);
    }

    // Bind the data to the views
    @Override
    public void onBindViewHolder(SubCourseViewHolder viewHolder, final int position) {
        final SubCourse subCourse = subCourses.get(position);
        viewHolder.courseNameText.setText(subCourse.getCourseName());
        viewHolder.subCourseNameText.setText(subCourse.getSubCourseName());

        viewHolder.durationText.setText(subCourse.getDuration());


        viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(context, AddSubCourse.class);
                // This works because SubCourse is Serializable, which putExtra needs for an object
                // of this kind.
                i.putExtra("scData",subCourse);
                context.startActivity(i);
            }
        });

        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, delete taps do nothing. Removing the row from the list is up
                // to the listener's owner.
                if (listener != null) {
                    listener.onDelete(subCourse.getId(), subCourse.getSubCourseName());
                }
            }
        });
    }

    // Return the total count of items
    @Override
    public int getItemCount() {
        // The list must be non-null.
        return subCourses.size();
    }

    // SubCourseViewHolder class to hold the views
    public class SubCourseViewHolder extends RecyclerView.ViewHolder {
        TextView courseNameText;
        TextView subCourseNameText;
        TextView durationText;
        ImageView editButton;
        ImageView deleteButton;

        public SubCourseViewHolder(View itemView) {
            super(itemView);

            // Get context and permission details
            context = itemView.getContext();
            // A missing preference gives "", which splits into a single part, so permissionCode
            // stays unset and both icons stay hidden.
            permission = context.getSharedPreferences("appSession", Context.MODE_PRIVATE)
                    .getString("permission", "");
            String[] permissions = permission.split("~");
            // Only a string that splits into exactly 11 parts is used, and its fifth part (index
            // 4) becomes the permission code.
            if (permissions.length == 11) {
                permissionCode = permissions[4];
            }

            // Bind the views
            courseNameText = itemView.findViewById(R.id.tv_cName);
            subCourseNameText = itemView.findViewById(R.id.tv_scName);
            durationText = itemView.findViewById(R.id.tv_scdur);

            editButton = itemView.findViewById(R.id.iv_edit);
            deleteButton = itemView.findViewById(R.id.iv_delete);

            // Enable or disable edit and delete buttons based on permission
            deleteButton.setVisibility(View.GONE);  // Default to hidden
            editButton.setVisibility(View.GONE);    // Default to hidden

            // The code is split on commas. A third field (index 2) of "1", after trimming and
            // ignoring case, shows the edit icon, and a fourth field (index 3) shows the delete
            // icon. For example, "1,1,1,0" shows edit and hides delete.
            if (permissionCode != null && permissionCode.split(",")[2].trim().equalsIgnoreCase("1")) {
                editButton.setVisibility(View.VISIBLE);
            }
            if (permissionCode != null && permissionCode.split(",")[3].trim().equalsIgnoreCase("1")) {
                deleteButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
