/*
 * Lists exam categories as a tappable title with an icon fetched by Picasso, and filters them by
 * title. The adapter keeps two references: allCategories, the full list given at construction, and
 * categories, the list currently shown. getFilter builds the subset from allCategories, and
 * publishResults swaps in categories and redraws. Tapping a row sends its id and title to the
 * listener.
 */
package com.fenbevex.gocoaching.ui.examdata.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.fenbevex.gocoaching.R;

import java.util.ArrayList;
import java.util.List;

public class ExamCategoryAdapter extends RecyclerView.Adapter<ExamCategoryAdapter.CategoryViewHolder> implements Filterable {
    private Context context;
    private List<ExamCategory> categories;
    /**
     * Starts as the same list object as categories and is never reassigned, so clearing the search
     * restores the full set.
     */
    private List<ExamCategory> allCategories;
    private ExamCategoryListener listener;

    public ExamCategoryAdapter(Context context, List<ExamCategory> categories, ExamCategoryListener listener) {
        this.context = context;
        this.categories = categories;
        this.allCategories = categories;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        final ExamCategory category = categories.get(position);
        holder.titleText.setText(category.getTitle());

        String img = category.getImage();
        // Both an empty name and the literal text null mean there is no image to load.
        if(!img.equals("") && !img.equals("null")) {
            RequestCreator request = Picasso.with(context).load("https://www.tutorapp.example/upload/course/"+img);
            request.placeholder(R.drawable.exam);
            request.into(holder.iconView);
        } else {
            // Cancelling and clearing matter for reused holders: without them, a still-running
            // load for the previous category could land in this row.
            Picasso.with(context).cancelRequest(holder.iconView);
            holder.iconView.setImageDrawable(null);
        }
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCategorySelected(category.getId(),category.getTitle());
            }
        });
    }


    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_category_menu, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results;
                List<ExamCategory> filtered;
                String searchString = charSequence.toString();
                // An empty query returns the full list itself rather than a copy.
                if (searchString.isEmpty()) {
                    filtered = allCategories;
                } else {
                    List<ExamCategory> tempList = new ArrayList();
                    for (ExamCategory category : allCategories) {
                        // Case-insensitive substring match on the title: for the query mat, the
                        // title Maths passes because MATHS contains MAT.
                        if (category.getTitle().toUpperCase().contains(searchString.toUpperCase()) || category.getTitle().toLowerCase().contains(searchString.toLowerCase())) {
                            tempList.add(category);
                        }
                    }
                    filtered = tempList;
                }
                results = new FilterResults();
                results.values = filtered;
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the main thread after performFiltering, so the shown list is replaced
                // here and not while filtering.
                categories = (ArrayList) filterResults.values;
                ExamCategoryAdapter.this.notifyDataSetChanged();
            }
        };
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView titleText;
        /**
         * Whole-row container that receives the tap.
         */
        LinearLayout layout;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title);
            iconView = itemView.findViewById(R.id.iv_icon);
            layout = itemView.findViewById(R.id.llmain);
        }
    }
}
