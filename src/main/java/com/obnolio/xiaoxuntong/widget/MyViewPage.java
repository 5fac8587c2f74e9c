/*
 * ViewPager whose intercept step can be switched off, so its children get drags that the pager
 * would otherwise take as swipes.
 */
package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MyViewPage extends ViewPager {
	private boolean interceptEnabled = true;

	public MyViewPage(Context context) {
		super(context);
	}

	public MyViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!interceptEnabled) {
			return interceptEnabled;
		}

		// An IllegalArgumentException from the pager's intercept is logged and treated as not
		// intercepting.
		try {
			return super.onInterceptTouchEvent(event);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return false;
	}

	public void setWillInterceptTouch(boolean will) {
		interceptEnabled = will;
	}
}
