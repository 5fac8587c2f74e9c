/*
 * Lays RecyclerView items out left to right and starts a new row when the next item would overflow
 * the width, counting the rows it makes. Each layout pass scraps all attached views, then re-adds,
 * measures and places every adapter item with layoutDecorated. getRowCount reports the row count
 * from the most recent pass.
 */
package com.obnolio.xiaoxuntong.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class AutoWrapLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Reset and rebuilt on each onLayoutChildren call; it stays 1 when the adapter is empty.
     */
    private int rowCount = 1;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    public int getRowCount() {
        return rowCount;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        rowCount = 1;

        int width = getWidth();

        // 当前行已占用的宽度
        int lineWidth = 0;
        // 当前行的顶部位置
        int lineTop = 0;
        // 当前行的最大高度
        int lineHeight = 0;

        for (int j = 0; j < getItemCount(); j++) {
            View child = recycler.getViewForPosition(j);
            addView(child);
            // 测量item view的规格
            measureChildWithMargins(child, 0, 0);

            int childWidth = getDecoratedMeasuredWidth(child);
            int childHeight = getDecoratedMeasuredHeight(child);

            lineWidth += childWidth;
            // The second test keeps an item that alone is wider than the view on its own row.
            // Example: width 300 with items 120 wide: the first two end at 120 and 240; the third
            // brings the total to 360 and wraps to x 0 on a new row.
            if (lineWidth <= width || lineWidth == childWidth) {
                // 未换行，放在当前行的末尾
                layoutDecorated(child, lineWidth - childWidth, lineTop, lineWidth, lineTop + childHeight);
                lineHeight = Math.max(lineHeight, childHeight);
            } else {
                // 需要换行
                rowCount++;
                // This is still 0 only when the items of the current row have zero height. Its own
                // height is then used as the offset.
                if (lineHeight == 0) {
                    lineHeight = childHeight;
                }
                // The new row starts below the tallest item of the previous row, so items of mixed
                // heights do not overlap.
                lineTop += lineHeight;
                layoutDecorated(child, 0, lineTop, childWidth, lineTop + childHeight);
                // 重置每一行的宽度和高度
                lineWidth = childWidth;
                lineHeight = childHeight;
            }
        }

        super.onLayoutChildren(recycler, state);
    }
}
