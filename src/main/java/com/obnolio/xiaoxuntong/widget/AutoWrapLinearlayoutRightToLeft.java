package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** AutoWrapLinearlayout whose rows fill from the right edge. */
public class AutoWrapLinearlayoutRightToLeft extends AutoWrapLinearlayout {
    public AutoWrapLinearlayoutRightToLeft(Context context) {
        super(context);
    }

    public AutoWrapLinearlayoutRightToLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoWrapLinearlayoutRightToLeft(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // mirror each child's place across the vertical middle
        int width = getMeasuredWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(width - child.getRight(), child.getTop(), width - child.getLeft(), child.getBottom());
        }
    }
}
