package com.fenbevex.gocoaching.subscription.extra;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Shrinks children the farther their centre is from the midpoint; scale runs from 1.0 at the
 * midpoint down to 0.6.
 */
public class ZoomInLayoutManager extends LinearLayoutManager {
    public ZoomInLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        // Runs scrollHorizontallyBy with a zero offset so the scaling is applied right after layout, before anything
        // moves.
        scrollHorizontallyBy(0, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getOrientation() == 0){
            int orientation = super.scrollHorizontallyBy(dx, recycler, state);
            // Example: getWidth() of 1000 gives midpoint 500 and d1 300, so a child 150 away gets 1 +
            // (0.6 - 1) * 150 / 300 = 0.8.
            float midpoint = getWidth() / 2.f;
            float d0 = 0.f;
            float d1 = 0.6f * midpoint;
            float s0 = 1.f;
            float s1 = 0.6f;

            // scale views according to their distance from the center of the recycler view
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                float childMidpoint =
                        (getDecoratedLeft(child) + getDecoratedRight(child)) / 2.f;
                // Distances past d1 are clamped, so the scale never goes below s1.
                float d = Math.min(d1, Math.abs(midpoint - childMidpoint));
                float scale = s0 + (s1 - s0) * (d - d0) / (d1 - d0);
                child.setScaleX(scale);
                child.setScaleY(scale);
            }

            return orientation;
        }
        // When getOrientation() is not 0, super is never called and no offset is reported.
        return 0;

    }
}
