/*
 * ViewPager that sets its own height from its pages instead of taking a fixed one. Until views
 * have been registered for more positions than mCurrentIndex, onMeasure measures every child and
 * takes the tallest; after that it measures only the view registered for mCurrentIndex. Callers
 * register page views with setObjectForPosition and call resetHeight with the new position when
 * the page changes. It also ignores IllegalArgumentException while intercepting touches, and it
 * can switch pages without animation.
 */
package com.chinamobile.mcloud.sdk.base.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.chinamobile.mcloud.sdk.base.util.Logger;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 测量所有子界面，让ViewPager的高度为最高的子界面的高度；
 * 调用resetHeight后按当前界面的高度测量
 */
public class CloudSdkMeasureAllViewPager extends ViewPager {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * onMeasure reads the size of this map and measures the view stored for the current position.
     */
    private HashMap<Integer, View> mMap = new LinkedHashMap<>();
    /**
     * Height from the last onMeasure; resetHeight writes it into the layout params.
     */
    private int mHeight = 0;
    private boolean mSmoothScroll=true;//切换页面时是否使用滑动动画

    public CloudSdkMeasureAllViewPager(Context context) {
        super(context);
    }

    public CloudSdkMeasureAllViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addOnLayoutChangeListener(OnLayoutChangeListener listener) {
        super.addOnLayoutChangeListener(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Once more than mCurrentIndex positions are registered, only that child is measured.
        // The child is looked up by adapter position in mMap.
        if (mMap.size() > mCurrentIndex) {
            // The test compares the number of entries with the index, not the keys. For example,
            // with views registered for positions 1 and 2 and mCurrentIndex 0, size 2 > 0 passes,
            // get(0) returns null, and mHeight keeps its previous value.
            View view = mMap.get(mCurrentIndex);
            if (view != null) {
                // An UNSPECIFIED height spec lets the page report its full content height.
                view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                mHeight = view.getMeasuredHeight();
            }
        } else {
            // Starts from 0, so with no children the pager gets height 0.
            mHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int h = child.getMeasuredHeight();
                if (h > mHeight) {
                    mHeight = h;
                }
            }
        }
        // EXACTLY makes the base ViewPager use the computed height.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Defaults to 0 and changes only through resetHeight.
     */
    private int mCurrentIndex;

    public void setObjectForPosition(View object, int position) {
        mMap.put(position, object);
    }

    /**
     * setLayoutParams requests a new layout, so the next onMeasure measures the new index; the
     * height written here is mHeight from the previous measure.
     */
    public void resetHeight(int current) {
        mCurrentIndex = current;
        if (mMap.size() > current) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (layoutParams == null) {
                // Without existing params, the width is MATCH_PARENT.
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight);
            } else {
                layoutParams.height = mHeight;
            }
            setLayoutParams(layoutParams);
        }
    }

    /**
     * 捕获拦截触摸事件时抛出的IllegalArgumentException，此时不拦截
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // Any IllegalArgumentException is logged, and the event is not intercepted, which
            // leaves it to the child views.
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Logger.e(TAG,e.getMessage());
        }
        return false;
    }

    /**
     * 禁用滑动动画
     */
    public void disableSmoothScroll(){
        mSmoothScroll = false;
    }

    @Override
    public void setCurrentItem(int item) {
        // After disableSmoothScroll, every single-argument setCurrentItem call jumps without
        // animation; the two-argument overload is not overridden and keeps the caller's explicit
        // choice.
        if(!mSmoothScroll) {
            super.setCurrentItem(item, false);
        }else {
            super.setCurrentItem(item);
        }
    }
}
