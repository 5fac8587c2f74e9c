package com.chinamobile.mcloud.sdk.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps a list: dragging down at its top asks for a refresh, scrolling to its end asks for the
 * next page. Each request waits for stopRefresh before another one is made.
 */
public class CloudSdkPullRefreshLayout extends FrameLayout {
    public interface onRefreshListener {
        void onDownRefresh();

        void onUpRefresh();
    }

    private onRefreshListener mListener;
    private View mTarget;
    private boolean mPullDownEnable = true;
    private boolean mPullUpEnable = true;
    private boolean mRefreshing;
    private float mDownY;
    private final int mTouchSlop;

    public CloudSdkPullRefreshLayout(Context context) {
        this(context, null);
    }

    public CloudSdkPullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    public void setOnRefresh(onRefreshListener listener) {
        mListener = listener;
    }

    public void setPullDownEnable(boolean enable) {
        mPullDownEnable = enable;
    }

    public void setPullUpEnable(boolean enable) {
        mPullUpEnable = enable;
    }

    public void stopRefresh() {
        mRefreshing = false;
    }

    /** Ends the refresh after the delay (ms), so the list settles before the next request. */
    public void stopRefresh(long delay) {
        postDelayed(this::stopRefresh, delay);
    }

    public void setTarget(View target) {
        mTarget = target;
        if (target instanceof RecyclerView) {
            ((RecyclerView) target).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1) && mPullUpEnable && !mRefreshing && mListener != null) {
                        mRefreshing = true;
                        mListener.onUpRefresh();
                    }
                }
            });
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (mTarget == null && getChildCount() > 0) setTarget(getChildAt(0));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && mPullDownEnable && !mRefreshing && mListener != null
                && ev.getY() - mDownY > mTouchSlop && (mTarget == null || !mTarget.canScrollVertically(-1))) {
            mRefreshing = true;
            mListener.onDownRefresh();
        }
        return false;
    }
}
