/*
 * A ListView that measures its height with room for every row, so it takes the height of its full
 * content.
 */
package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 评论列表ListView
 */

public class CommentsListView extends ListView {
    public CommentsListView(Context context) {
        this(context, null);
    }

    public CommentsListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentsListView(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
    }

    /* 重写该方法，使ListView按全部内容的高度进行测量 */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /* 重新计算ListView的宽高 */
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

        // Integer.MAX_VALUE >> 2 is the largest size that fits beside the two mode bits of a
        // MeasureSpec. In AT_MOST mode, ListView adds up every item's height up to that bound.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
