/*
 * Gives RecyclerView grid cells offsets so that every column keeps the same width, with spacing
 * between cells and optionally on the outer edges.
 */
package com.chinamobile.mcloud.sdk.family.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        // Column is the adapter position modulo spanCount, which assumes every cell takes one
        // span.
        int column = position % spanCount; // item column

        if (includeEdge) {
            // With spanCount 3 and spacing 12, the columns get left/right offsets of 12/4, 8/8 and
            // 4/12. Every cell loses 16, and every gap, edges included, is 12.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

            // Only the first row gets top spacing. The bottom spacing applied to every row
            // separates the rows.
            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }

        } else {
            // With the same numbers, the offsets are 0/8, 4/4 and 8/0. Each cell loses 8, inner
            // gaps stay 12 and the outer edges get none.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
        }
        outRect.bottom = spacing; // item bottom

    }
}
