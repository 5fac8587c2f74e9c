/*
 * Blocks multi-finger touches for its children. On ACTION_POINTER_DOWN it intercepts, the
 * framework sends the children ACTION_CANCEL, and the layout takes the rest of the gesture.
 */
package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**屏蔽多指触控
 */
public class MsRelativeLayout extends RelativeLayout{
    public MsRelativeLayout(Context context) {
        this(context, null);
    }

    public MsRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MsRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Not reached while a child has requested that interception be disallowed, so that child
        // can still get a second finger.
        if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }
}
