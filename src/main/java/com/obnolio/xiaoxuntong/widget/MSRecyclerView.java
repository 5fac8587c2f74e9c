/*
 * Measures a RecyclerView against a width limit far larger than any screen, so the parent's width
 * constraint is dropped. Height is measured as given.
 */
package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class MSRecyclerView extends RecyclerView {
    public MSRecyclerView(Context context) {
        super(context);
    }

    public MSRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MSRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // MAX_VALUE >> 2 is the largest size that fits in MeasureSpec's size bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(expandSpec, heightSpec);
    }
}
