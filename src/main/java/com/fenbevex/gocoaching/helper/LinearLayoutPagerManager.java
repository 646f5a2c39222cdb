/*
 * LinearLayoutManager that gives each child a fixed share of the RecyclerView, so that pageCount
 * items fill the visible width when horizontal or the height when vertical. Child layout params
 * made by both generate methods pass through applyPageSize. checkLayoutParams rejects params whose
 * width differs from the current page size, so that they are made again.
 */
package com.fenbevex.gocoaching.helper;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class LinearLayoutPagerManager  extends LinearLayoutManager {
    private int pageCount;
    private boolean pagingEnabled = true;

    public LinearLayoutPagerManager(final Context context, final int orientation, final boolean reverseLayout, final int pageCount) {
        super(context, orientation, reverseLayout);
        this.pageCount = pageCount;
    }

    private int getPageSize() {
        // A horizontal list 1000 px wide with pageCount 3 gives round(333.33) = 333 px per item;
        // before layout the width is 0, so the size is also 0.
        return Math.round(((getOrientation() == HORIZONTAL)
                ? getWidth()
                : getHeight()) / (float) pageCount);
    }

    private RecyclerView.LayoutParams applyPageSize(final RecyclerView.LayoutParams layoutParams) {
        final int pageSize = getPageSize();
        if (getOrientation() == HORIZONTAL) {
            layoutParams.width = pageSize;
        } else {
            layoutParams.height = pageSize;
        }

        return layoutParams;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return applyPageSize(super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(final ViewGroup.LayoutParams lp) {
        return applyPageSize(super.generateLayoutParams(lp));
    }

    @Override
    public boolean canScrollHorizontally() {
        // Scrolling is allowed only while pagingEnabled is true and the base manager allows it for
        // this orientation.
        return pagingEnabled && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return pagingEnabled && super.canScrollVertically();
    }

    @Override
    public boolean checkLayoutParams(final RecyclerView.LayoutParams layoutParams) {
        return super.checkLayoutParams(layoutParams)
                && layoutParams.width == getPageSize();
    }
}
