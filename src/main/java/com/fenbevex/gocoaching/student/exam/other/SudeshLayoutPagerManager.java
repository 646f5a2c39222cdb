/*
 * Sizes each RecyclerView child along the scroll axis to a fixed fraction of the visible extent;
 * the layout-param factories and the param check all use the same page-size calculation.
 */
package com.fenbevex.gocoaching.student.exam.other;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SudeshLayoutPagerManager extends LinearLayoutManager {

    private float pageRatio;
    private boolean scrollEnabled = true;

    public SudeshLayoutPagerManager(Context context, int orientation, boolean reverseLayout, float pageRatio) {
        super(context, orientation, reverseLayout);
        this.pageRatio = pageRatio;
    }

    // Size of one item along the scroll axis: the visible extent divided by the page ratio
    private int computePageSize() {
        int UnitSize = (getOrientation() == HORIZONTAL ? getWidth() : getHeight());
        // The integer extent is promoted to float before dividing, so a width of 1080 with a ratio
        // of 2.5 gives 432 pixels per item.
        return Math.round(UnitSize / pageRatio);
    }

    private RecyclerView.LayoutParams applyPageSize(RecyclerView.LayoutParams lp) {
        int size = computePageSize();
        if (getOrientation() == HORIZONTAL) {
            // Only the scroll-axis dimension is replaced; the cross-axis size from the superclass
            // is kept.
            lp.width = size;
        } else {
            lp.height = size;
        }
        return lp;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return applyPageSize(super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return applyPageSize(super.generateLayoutParams(lp));
    }

    @Override
    public boolean canScrollHorizontally() {
        // Scrolling is allowed only while scrollEnabled holds and the orientation permits it.
        return scrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        // When this returns false, RecyclerView rebuilds the params through generateLayoutParams,
        // which applies the current page size again.
        return super.checkLayoutParams(lp) && lp.width == computePageSize();
    }

}
