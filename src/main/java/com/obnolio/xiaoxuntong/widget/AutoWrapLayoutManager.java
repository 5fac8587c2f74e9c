package com.obnolio.xiaoxuntong.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class AutoWrapLayoutManager extends RecyclerView.g {

    private int rowCount = 1;

    @Override
    public RecyclerView.h a() {
        return new RecyclerView.h(RecyclerView.h.WRAP_CONTENT, RecyclerView.h.WRAP_CONTENT);
    }

    public int getRowCount() {
        return rowCount;
    }

    @Override
    public void c(RecyclerView.n recycler, RecyclerView.r state) {
        a(recycler);
        // Reset on every layout pass, so getRowCount reports the rows of the latest pass.
        rowCount = 1;

        int width = z();

        // 当前行已占用的宽度
        int lineWidth = 0;
        // 当前行的顶部位置
        int lineTop = 0;
        // 当前行的最大高度
        int lineHeight = 0;

        for (int j = 0; j < G(); j++) {
            View child = recycler.c(j);
            b(child);
            // 测量item view的规格
            a(child, 0, 0);

            int childWidth = f(child);
            int childHeight = g(child);

            lineWidth += childWidth;
            // Example with width 100 and items 40 wide: the running widths 40 and 80 fit, and the
            // third item gives 120, so it wraps to a new row.
            if (lineWidth <= width) {
                // 未换行，放在当前行的末尾
                a(child, lineWidth - childWidth, lineTop, lineWidth, lineTop + childHeight);
                lineHeight = Math.max(lineHeight, childHeight);
            } else {
                // 需要换行
                rowCount++;
                // This is still 0 only when the first item alone is wider than the row. Its own
                // height is then used as the offset.
                if (lineHeight == 0) {
                    lineHeight = childHeight;
                }
                lineTop += lineHeight;
                a(child, 0, lineTop, childWidth, lineTop + childHeight);
                // 重置每一行的宽度和高度
                lineWidth = childWidth;
                lineHeight = childHeight;
            }
        }

        super.c(recycler, state);
    }
}
