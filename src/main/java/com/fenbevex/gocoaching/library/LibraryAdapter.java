/*
 * Feeds a RecyclerView with library cards and loading rows, and asks for more data when the user
 * scrolls near the end. A null entry in the list becomes a loading row with a spinner, and any
 * other entry becomes a card. The card shows the name, "city, state", a button that opens the
 * phone number, a nested plan list and a round logo loaded with Picasso. A scroll listener added
 * in the constructor calls onLoadMore once, then stays quiet until the caller calls resetLoading.
 */
package com.fenbevex.gocoaching.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.helper.CircleTransform;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class LibraryAdapter extends RecyclerView.Adapter
{
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener loadMoreListener;
    /**
     * Set after the trigger fires and cleared only by resetLoading, so a burst of scroll events
     * yields a single onLoadMore call.
     */
    private boolean loading;
    private int visibleThreshold = 1; // The minimum amount of items to have below your current scroll position before loading more.
    private int totalItemCount,lastVisibleItem;

    private List<Library> libraries;
    private Context context;


    public LibraryAdapter(Context context, List<Library> data, RecyclerView recyclerView) {
        this.context=context;
        this.libraries=data;
        // The RecyclerView must already have a LinearLayoutManager, because the listener below
        // reads item positions from it on every scroll.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // With 20 items and a threshold of 1, the condition 20 <= last + 1 holds once the
                // last visible position reaches 19, the final row. The flag is set even when no
                // listener is registered.
                if (!loading && totalItemCount <= (lastVisibleItem+visibleThreshold)) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    loading = true;
                }
            }
        });
    }

    /**
     * Call after a requested batch has been handled; until then no further onLoadMore happens.
     */
    public void resetLoading(){
        loading=false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (libraries == null) ? 0 : libraries.size();
    }

    // A null entry stands for the loading row
    @Override
    public int getItemViewType(int position) {
        // Type 1 selects the loading layout in onCreateViewHolder; type 0 selects the card layout.
        return libraries.get(position) == null ?1:0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LibraryViewHolder) {
            final Library library =  libraries.get(position);
            final LibraryViewHolder viewHolder = (LibraryViewHolder) holder;
            viewHolder.name.setText(library.getName());
            // For example, city "Pune" and state "MH" show as "Pune, MH".
            viewHolder.address.setText(library.getCity()+", "+library.getState());
            viewHolder.viewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_VIEW with a tel: URI hands the number to the app that handles it,
                    // usually the dialer, without placing the call.
                    Intent callIn = new Intent(Intent.ACTION_VIEW);
                    callIn.setData(Uri.parse("tel:"+library.getPhone()));
                    context.startActivity(callIn);
                }
            });
            // Visibility is set on both branches, so a recycled holder never keeps the plan list
            // from an earlier library.
            if (library.getPlans()!=null && library.getPlans().size()>0){
                PlanAdapter adapter=new PlanAdapter(library.getPlans());
                viewHolder.plansList.setAdapter(adapter);
                viewHolder.plansList.setVisibility(View.VISIBLE);
                viewHolder.allPlans.setVisibility(View.VISIBLE);
            }
            else{
                viewHolder.plansList.setVisibility(View.GONE);
                viewHolder.allPlans.setVisibility(View.GONE);
            }
            if(!library.getLogo().equals("")){
                String imgurl="https://www.tutorhub.example/upload/logo/"+library.getLogo();
                RequestCreator request = Picasso.with(context).load(imgurl);
                request.transform(new CircleTransform());
                // Both Picasso caches are bypassed, so each bind fetches the logo again from the
                // network while the placeholder animation shows.
                request.memoryPolicy(MemoryPolicy.NO_CACHE);
                request.networkPolicy(NetworkPolicy.NO_CACHE);
                request.placeholder(R.drawable.progress_animation);
                request.into(viewHolder.logo, new Callback() {
                    @Override
                    public void onError() {
                        // If the download fails, the bundled logo, also cropped to a circle,
                        // replaces the placeholder.
                        RequestCreator request = Picasso.with(context).load(R.drawable.logo);
                        request.transform(new CircleTransform());
                        request.into(viewHolder.logo);
                    }
                    @Override
                    public void onSuccess() {
                    }
                });
            }
            else{
                // An empty logo name goes straight to the bundled logo.
                RequestCreator request = Picasso.with(context).load(R.drawable.logo);
                request.transform(new CircleTransform());
                request.into(viewHolder.logo);
            }
        }
        else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_org, parent, false);
            return new LibraryViewHolder(view);
        }
        else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }



    /**
     * View holder for a loading row; it only holds the progress spinner.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar1);

        }
    }

    public class LibraryViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView address;
        TextView allPlans;
        ImageView logo;
        ImageView viewButton;
        RecyclerView plansList;
        public LibraryViewHolder(final View itemView)
        {
            super(itemView);
            // Replaces the adapter's context with the item view's context, which the call button
            // and Picasso requests then use.
            context=itemView.getContext();
            name = itemView.findViewById(R.id.lib_name);
            address = itemView.findViewById(R.id.lib_address);
            allPlans=itemView.findViewById(R.id.tv_all_plan);
            logo=itemView.findViewById(R.id.org_logo);
            viewButton=itemView.findViewById(R.id.iv_view_lib);
            plansList=itemView.findViewById(R.id.rv_lib_plan);
            // Each card's nested list gets its own vertical layout manager once, at creation; a
            // new PlanAdapter is attached on each bind.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            plansList.setLayoutManager(mLayoutManager);
        }
    }
}
