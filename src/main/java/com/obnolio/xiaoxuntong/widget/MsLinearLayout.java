/*
 * Intercepts the touch stream as soon as a second finger goes down, so children get ACTION_CANCEL
 * and see only single-finger gestures. The mask strips the pointer index from the action.
 */
package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class MsLinearLayout extends LinearLayout {
	public MsLinearLayout(Context context) {
		this(context, null);
	}
	public MsLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
			return true;
		}

		return super.onInterceptTouchEvent(ev);
	}
}
