/*
 * A ViewPager whose touch paging stays off until setCanScroll(true) is called or isCanScroll is
 * set. Page changes made from code are not blocked.
 */
package com.chinamobile.mcloud.sdk.trans.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class CantScrollViewPager  extends ViewPager {

    public boolean isCanScroll = false;


    public CantScrollViewPager(@NonNull Context context) {
        super(context);
    }

    public CantScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so while scrolling is off the ViewPager never sees the event and
        // the touch is left unconsumed.
        return isCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isCanScroll && super.onTouchEvent(ev);
    }

    public void setCanScroll(boolean isCanScroll){
        this.isCanScroll = isCanScroll;
    }
}
