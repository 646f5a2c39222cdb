/*
 * Keeps a single chosen index for the whole list and derives each row's check mark from it at bind
 * time. A tap updates that index, rebinds only the old and new rows, scrolls the list, then
 * reports the theme. Nothing is chosen at first, so no row shows the check until the user taps
 * one.
 */
package com.fenbevex.gocoaching.adapters.theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;

import java.util.List;

/**
 * Rows of MainActivity's theme picker: a preview and the theme's name. Tapping a row marks it as
 * chosen, scrolls it into the middle of the list and tells the listener its value and name.
 */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {

    /** Told which theme was tapped: its value ("0".."4") and name. */
    public interface OnThemeSelectedListener {
        void onThemeSelected(String positionValue, String name);
    }

    private final Context context;
    private final List<ThemeItem> themes;
    private final OnThemeSelectedListener listener;
    private final RecyclerView recyclerView;
    /**
     * Stays NO_POSITION until the first tap; it is the only state a rebind reads for the check
     * mark.
     */
    private int chosen = RecyclerView.NO_POSITION;

    public ThemeAdapter(Context context, List<ThemeItem> themes, OnThemeSelectedListener listener, RecyclerView recyclerView) {
        this.context = context;
        this.themes = themes;
        this.listener = listener;
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public ThemeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_theme, parent, false);
        return new ThemeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ThemeViewHolder holder, int position) {
        final ThemeItem theme = themes.get(position);
        holder.themeImage.setImageResource(theme.getImage());
        holder.themeName.setText(theme.getName());
        // INVISIBLE rather than GONE keeps the mark's space, so row widths do not shift between
        // rows.
        holder.themeCheck.setVisibility(position == chosen ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at bind, because rows can
                // move after binding; it is NO_POSITION while an update is pending, and the tap is
                // then ignored.
                int tapped = holder.getAdapterPosition();
                if (tapped == RecyclerView.NO_POSITION) {
                    return;
                }
                int previous = chosen;
                chosen = tapped;
                // Only the two affected rows are rebound; tapping the already chosen row rebinds
                // it and reports it again.
                if (previous != RecyclerView.NO_POSITION) {
                    notifyItemChanged(previous);
                }
                notifyItemChanged(chosen);
                recyclerView.smoothScrollToPosition(chosen);
                listener.onThemeSelected(theme.getValue(), theme.getName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    static class ThemeViewHolder extends RecyclerView.ViewHolder {
        final ImageView themeImage;
        final TextView themeName;
        final TextView themeCheck;

        ThemeViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder and reused on every rebind.
            themeImage = itemView.findViewById(R.id.iv_theme);
            themeName = itemView.findViewById(R.id.tv_theme_name);
            themeCheck = itemView.findViewById(R.id.tv_theme_chosen);
        }
    }
}
