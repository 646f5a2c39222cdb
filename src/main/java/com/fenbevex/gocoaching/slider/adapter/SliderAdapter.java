/*
 * RecyclerView adapter for managing sliders: each row shows a SliderItem's texts and image with
 * edit, hide, show and delete icons. Edit opens AAddSlider with the item as an extra, while hide,
 * show and delete pass the item id and an action word to OnSliderActionListener, which does the
 * work. Each view holder, when created, reads the stored permission string into the adapter-wide
 * sessionPermission and decides from it and sliderType whether edit and delete are shown.
 */
package com.fenbevex.gocoaching.slider.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.homeslider.activity.AAddSlider;

import java.util.List;

public class SliderAdapter extends RecyclerView.Adapter<SliderAdapter.SliderViewHolder> {

    private Context context;
    private List<SliderItem> sliders;
    /**
     * Value "def" hides edit and delete whatever the permissions; it is compared with equals, so
     * it must not be null.
     */
    private String sliderType;
    /**
     * Shared by all holders and written each time one is created; keeps its previous value, null
     * at first, unless the stored string splits into exactly 11 parts.
     */
    private String sessionPermission;
    private OnSliderActionListener listener;
    public interface OnSliderActionListener {
        void onSliderAction(String sliderId, String action);
    }
    /**
     * listener may be null; hide, show and delete clicks then do nothing.
     */
    public SliderAdapter(Context context, List<SliderItem> sliders,String sliderType,OnSliderActionListener listener) {
        this.context = context;
        this.sliders = sliders;
        this.sliderType=sliderType;
        this.listener = listener;
    }

    @NonNull
    @Override
    public SliderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manage_slider, parent, false);
        return new SliderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SliderViewHolder holder, int position) {
        SliderItem item = sliders.get(position);
        holder.nameView.setText(item.getName());
        holder.headingView.setText(item.getHeading());
        holder.heading1View.setText(item.getHeading1());
        holder.statusView.setText(item.getStatus());
        // Both caches are bypassed so each bind fetches the current image at that URL;
        // onlyScaleDown shrinks large images to 400x250 but never enlarges small ones, and naimage
        // shows until loading ends.
        RequestCreator requestCreator = Picasso.with(context).load(item.getImageUrl());
        requestCreator.resize(400, 250);
        requestCreator.onlyScaleDown();
        requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE);
        requestCreator.networkPolicy(NetworkPolicy.NO_CACHE);
        requestCreator.placeholder(R.drawable.naimage);
        requestCreator.into(holder.sliderImage);

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AAddSlider.class);
                intent.putExtra("sliderdata", item);
                // NEW_TASK lets startActivity work when context is not an Activity, such as an
                // application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        holder.hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Only the id and action word leave the adapter; the list itself is not
                    // changed here.
                    listener.onSliderAction(item.getId(), "hide");
                }

            }
        });

        holder.showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSliderAction(item.getId(), "show");
                }

            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSliderAction(item.getId(), "delete");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return sliders.size();
    }

    /**
     * Non-static inner class because it reads context and sliderType and writes sessionPermission
     * of the adapter.
     */
    public class SliderViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, headingView, heading1View, statusView;
        ImageView  editButton,hideButton,showButton,deleteButton;
        ImageView sliderImage;
        public SliderViewHolder(@NonNull View itemView) {
            super(itemView);
            SharedPreferences preferences = context.getSharedPreferences("appSession", Context.MODE_PRIVATE);
            // A value containing ten '~' separators splits into 11 parts and part 9 is used; a
            // missing key gives one empty part, so nothing is taken.
            String[] session = preferences.getString("permission", "").split("~");
            if (session.length == 11) {
                sessionPermission = session[9];
            }
            sliderImage = itemView.findViewById(R.id.slider_img);
            nameView = itemView.findViewById(R.id.slider_name);
            headingView = itemView.findViewById(R.id.tv_heading);
            heading1View = itemView.findViewById(R.id.tv_heading1);
            statusView = itemView.findViewById(R.id.tv_status);



            editButton = itemView.findViewById(R.id.iv_edit);
            hideButton = itemView.findViewById(R.id.iv_hide);
            showButton = itemView.findViewById(R.id.iv_show);
            deleteButton = itemView.findViewById(R.id.iv_delete);

            // Both start hidden so they appear only when a flag below grants them.
            deleteButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            // For a part 9 of "1,0,1,0", element 2 is "1" so edit is shown, and element 3 is "0"
            // so delete stays hidden.
            if(sliderType.equals("def")){
                deleteButton.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);
            }else if (sessionPermission != null) {
                // third and fourth permission flags allow editing and deleting
                if (sessionPermission.split(",")[2].trim().equalsIgnoreCase("1")) {
                    editButton.setVisibility(View.VISIBLE);
                }
                if (sessionPermission.split(",")[3].trim().equalsIgnoreCase("1")) {
                    deleteButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
