/*
 * A ViewPager that keeps working when the base class throws IllegalArgumentException while
 * intercepting touches, and that can be switched to change pages without animation.
 */
package com.chinamobile.mcloud.sdk.base.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.chinamobile.mcloud.sdk.base.util.Logger;

public class CloudSdkViewPager extends ViewPager {

    private static final String TAG = "HtInstViewPager";

    private boolean mSmoothScroll = true;

    public CloudSdkViewPager(Context context) {
        super(context);
    }

    public CloudSdkViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void disableSmoothScroll() {
        this.mSmoothScroll = false;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        // An IllegalArgumentException from the base interception is logged and the event is not
        // intercepted, so the touch goes on to the child views.
        try {
            return super.onInterceptTouchEvent(event);
        } catch (final IllegalArgumentException e) {
            Logger.e(TAG, e.getMessage());
        }
        return false;
    }

    @Override
    public void setCurrentItem(final int item) {
        // After disableSmoothScroll, the one-argument setCurrentItem jumps without animation, and
        // nothing turns animation back on.
        if (!this.mSmoothScroll)
            super.setCurrentItem(item, false);
        else
            super.setCurrentItem(item);
    }
}
