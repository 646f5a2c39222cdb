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
    public void X0(RecyclerView.w recycler, RecyclerView.b0 state) {
        super.X0(recycler, state);
        // Runs w1 with a zero offset so the scaling is applied right after layout, before anything
        // moves.
        w1(0, recycler, state);
    }

    @Override
    public int w1(int dx, RecyclerView.w recycler, RecyclerView.b0 state) {
        if (n2() == 0){
            int orientation = super.w1(dx, recycler, state);
            // Example: o0() of 1000 gives midpoint 500 and d1 300, so a child 150 away gets 1 +
            // (0.6 - 1) * 150 / 300 = 0.8.
            float midpoint = o0() / 2.f;
            float d0 = 0.f;
            float d1 = 0.6f * midpoint;
            float s0 = 1.f;
            float s1 = 0.6f;

            // scale views according to their distance from the center of the recycler view
            for (int i = 0; i < J(); i++) {
                View child = I(i);
                float childMidpoint =
                        (T(child) + Q(child)) / 2.f;
                // Distances past d1 are clamped, so the scale never goes below s1.
                float d = Math.min(d1, Math.abs(midpoint - childMidpoint));
                float scale = s0 + (s1 - s0) * (d - d0) / (d1 - d0);
                child.setScaleX(scale);
                child.setScaleY(scale);
            }

            return orientation;
        }
        // When n2() is not 0, super is never called and no offset is reported.
        return 0;

    }
}
