/*
 * Captures a list's scroll state as the adapter position of the first visible item plus the top
 * offset of its view, so the list can be put back at the same spot later. Both factory methods
 * return a new instance filled through the setters.
 */
package com.chinamobile.mcloud.sdk.backup.widget.sms;

import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 记录滚动条位置的类
 */
public class ScrollPosition {
    /**可见的第一个条目position*/
    private int firstVisiblePosition;
    /**第一个可见条目距离顶部的距离*/
    private int topDistance;
    /**
     * 获取当前滚动条位置
     */
    public static ScrollPosition getCurrentScrollPosition(ListView view){
        ScrollPosition position = new ScrollPosition();
        position.setFirstVisiblePosition(view.getFirstVisiblePosition());
        View v = view.getChildAt(0);
        // A first child that is partly scrolled off has a negative top; with no children the
        // offset falls back to 0.
        int top = (v == null) ? 0 : v.getTop();
        position.setTopDistance(top);
        return position;
    }

    public static ScrollPosition getCurrentScrollPosition(RecyclerView view){
        ScrollPosition position = new ScrollPosition();
        // The view must already have a layout manager, or the next call fails with a
        // NullPointerException.
        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
        View v = layoutManager.i(0);
        int top = (v == null) ? 0 : v.getTop();
        position.setFirstVisiblePosition(layoutManager.d(v));
        position.setTopDistance(top);
        return position;
    }

    public int getFirstVisiblePosition() {
        return firstVisiblePosition;
    }
    public int getTopDistance() {
        return topDistance;
    }
    public void setFirstVisiblePosition(int firstVisiblePosition) {
        this.firstVisiblePosition = firstVisiblePosition;
    }
    public void setTopDistance(int topDistance) {
        this.topDistance = topDistance;
    }
    @Override
    public String toString() {
        return "ScrollPosition [firstVisiblePosition=" + firstVisiblePosition
                + ", topDistance=" + topDistance + "]";
    }

}
