/*
 * Measures the recycler with an AT_MOST height too large to bind, so it reports the height of all
 * its items. Both constructors turn off its nested scrolling.
 */
package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class ExpandedRecyclerView extends RecyclerView {

    public ExpandedRecyclerView(Context context) {
        super(context);
        // Set after super so the recycler does not take part in nested scrolling with an enclosing
        // container.
        setNestedScrollingEnabled(false);
    }

    public ExpandedRecyclerView(Context context,
                                AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
