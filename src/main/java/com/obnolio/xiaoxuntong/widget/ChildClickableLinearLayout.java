/*
 * A RelativeLayout that can cut its children off from touch input: after setChildClickable(false),
 * every touch event is intercepted and handled by this layout itself.
 */
package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 子控件不可点击时，拦截所有触摸事件，不再分发给子控件
 */

public class ChildClickableLinearLayout extends RelativeLayout {

    private boolean childClickable = true;

    public ChildClickableLinearLayout(Context context) {
        super(context);
    }

    public ChildClickableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes over the gesture, and a child that was already receiving it gets
        // ACTION_CANCEL.
        return !childClickable;
    }

    public void setChildClickable(boolean childClickable) {
        this.childClickable = childClickable;
    }
}
