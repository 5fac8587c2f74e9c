/*
 * Draws a pinned group header over the top rows of an expandable list. The adapter must also
 * implement MyExpandableHeaderAdapter, since setAdapter casts it. On every layout and scroll, the
 * first visible row's packed position is split into group and child, the adapter chooses a header
 * state, and configureHeaderView positions the header and records whether it shows; dispatchDraw
 * then paints it over the rows. Taps on the header area are consumed and jump to the first visible
 * group, and group clicks are consumed as well. The view registers itself as its own scroll
 * listener and forwards events to one set with addOnScrollListener.
 */
package com.chinamobile.mcloud.sdk.backup.contacts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.chinamobile.mcloud.sdk.base.util.Logger;

/**
 * 功能：Expandableview listview<br/>
 */
public class MyExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener,
        ExpandableListView.OnGroupClickListener {
    /**
     * Returned states: GONE hides the header, VISIBLE pins it at the top, and PUSHED_UP slides it
     * up as the next group arrives.
     */
    public interface MyExpandableHeaderAdapter {
        // 三态
        /**
         * 1.Gone 2.Visible 3.Push up
         */
        int PINNED_HEADER_GONE = 0;
        int PINNED_HEADER_VISIBLE = 1;
        int PINNED_HEADER_PUSHED_UP = 2;

        /**
         * Computes the desired state of the pinned header for the given position
         * of the first visible list item. Allowed return values are {@link #PINNED_HEADER_GONE}, {@link #PINNED_HEADER_VISIBLE} or
         * {@link #PINNED_HEADER_PUSHED_UP}.
         */
        public int getQQHeaderState(int groupPosition, int childPosition);

        /**
         * Configures the pinned header view to match the first visible list item.
         *
         * @param header        pinned header view.
         * @param groupPosition position of the first visible list item.
         * @param alpha         fading of the header view, between 0 and 255.
         */
        public void configureQQHeader(View header, int groupPosition, int childPosition, int alpha);

        /**
         * 获取头信息数量
         *
         * @return 数量
         */
        public int getGroupCount();

        int getGroupClickStatus(int groupPosition);

        void setGroupClickStatus(int groupPosition, int status);
    }

    private OnScrollListener onScrollListener;
    private MyExpandableHeaderAdapter mAdapter;

    /**
     * Never added as a child; this class measures, lays out and draws it by hand.
     */
    private View mHeaderView;
    private boolean mHeaderViewVisible;

    private int mHeaderViewWidth;

    private int mHeaderViewHeight;

    /**
     * Starts at -1 so the first layout always places the header at the origin.
     */
    private int mOldState = -1;

    /**
     * Position of the last down event, used on up to decide whether the header was tapped.
     */
    private float mDownX;
    private float mDownY;

    public MyExpandableListView(Context context) {
        super(context);
    }

    public MyExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * setSelectedGroup scrolls the list to the group of the first visible row.
     */
    private void headerViewClick() {
        int pos = getFirstVisiblePosition();
        long pPos = getExpandableListPosition(pos);
        final int groupPosition = ExpandableListView.getPackedPositionGroup(pPos);

        setSelectedGroup(groupPosition);
    }

    /**
     * 注册监听器
     */
    private void registerListener() {
        setOnScrollListener(this);
        setOnGroupClickListener(this);
    }

    /**
     * 增加滚轮监听
     *
     * @param l 监听器
     */
    public void addOnScrollListener(OnScrollListener l) {
        onScrollListener = l;
    }

    /**
     * Marks each group with status 0 before collapsing it; expandAllGroups uses 1.
     */
    public boolean collapseAllGroups() {
        int groupCount = mAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            mAdapter.setGroupClickStatus(i, 0);
            super.collapseGroup(i);
        }
        return true;
    }

    /**
     * 配置虚拟组的显示差异
     *
     * @param firstVisibleGroupPos 首个可见项所在的组位置
     * @param groupLength          首个可见项的子项位置
     */
    public void configureHeaderView(int firstVisibleGroupPos, int groupLength) {
        if ((mHeaderView == null) || (mAdapter == null) || (((ExpandableListAdapter) mAdapter).getGroupCount() == 0)) {
            return;
        }

        // 根据首项可见位置确定头信息状态
        int state = mAdapter.getQQHeaderState(firstVisibleGroupPos, groupLength);
        int alpha = 255;
        // 声明动态头的位置
        int delTaY;
        switch (state) {
            case MyExpandableHeaderAdapter.PINNED_HEADER_GONE: {
                mHeaderViewVisible = false;
                break;
            }

            case MyExpandableHeaderAdapter.PINNED_HEADER_VISIBLE: {
                mAdapter.configureQQHeader(mHeaderView, firstVisibleGroupPos, groupLength, alpha);
                // Lays the header out only when it has moved, so it is not laid out again on every
                // scroll.
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                }

                mHeaderViewVisible = true;
                break;
            }

            case MyExpandableHeaderAdapter.PINNED_HEADER_PUSHED_UP: {

                // Example: if the first row's bottom is at 30 and the header is 50 high, delTaY =
                // -20 and alpha = 255 * 30 / 50 = 153, so the header spans -20 to 30 and its
                // bottom meets that row's bottom.
                delTaY = 0;
                // 获取第一个可见子元素
                View headerYView = getChildAt(0);
                // get the bottom of first element
                int headerHeight = headerYView.getBottom();
                int headerHeight1 = mHeaderView.getHeight();
                if (headerHeight < headerHeight1) {
                    delTaY = headerHeight - headerHeight1;
                    alpha = 255 * (headerHeight1 + delTaY) / headerHeight1;
                }

                mAdapter.configureQQHeader(mHeaderView, firstVisibleGroupPos, groupLength, alpha);

                if (mHeaderView.getTop() != delTaY) {
                    mHeaderView.layout(0, delTaY, mHeaderViewWidth, mHeaderViewHeight + delTaY);
                }

                mHeaderViewVisible = true;
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Runtime failures while drawing are logged and the frame is skipped instead of being
        // thrown.
        try {
            super.dispatchDraw(canvas);
            if (mHeaderViewVisible) {
                drawChild(canvas, mHeaderView, getDrawingTime());
            }
        } catch (RuntimeException e) {
            Logger.e("MyExpandableListView", "dispatchDraw RuntimeException:");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean expandAllGroups() {
        int groupCount = mAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            mAdapter.setGroupClickStatus(i, 1);
            super.expandGroup(i);
        }
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The header is only positioned once setAdapter has supplied mAdapter.
        if (mAdapter == null) {
            return;
        }
        int pos = getFirstVisiblePosition();
        long gPos = getExpandableListPosition(pos);
        final int currentChild = ExpandableListView.getPackedPositionChild(gPos);
        final int currentGroup = ExpandableListView.getPackedPositionGroup(gPos);
        int state = mAdapter.getQQHeaderState(currentGroup, currentChild);
        // When the state changes, the header is reset to the origin before configureHeaderView
        // moves it.
        if (mHeaderView != null && (state != mOldState)) {
            mOldState = state;
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
        }

        configureHeaderView(currentGroup, currentChild);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // Uses the list's own measure specs; the cached size drives both the header layout and
            // the touch hit tests.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        long position = getExpandableListPosition(firstVisibleItem);
        int realPosition = ExpandableListView.getPackedPositionGroup(position);
        int childPosition = ExpandableListView.getPackedPositionChild(position);
        configureHeaderView(realPosition, childPosition);

        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mHeaderViewVisible) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = ev.getX();
                    mDownY = ev.getY();

                    // A down event inside the header's rectangle is consumed so the row beneath
                    // does not receive it.
                    if (mDownX <= mHeaderViewWidth && mDownY <= mHeaderViewHeight) {
                        return true;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    float eventX = ev.getX();
                    float eventY = ev.getY();
                    float upMovementX = Math.abs(eventX - mDownX);
                    float upMovementY = Math.abs(eventY - mDownY);
                    // Counts as a tap when the finger lifts inside the header and has moved no
                    // more than the header's width and height from the down point.
                    if (eventX <= mHeaderViewWidth && eventY <= mHeaderViewHeight
                            && upMovementX <= mHeaderViewWidth && upMovementY <= mHeaderViewHeight) {
                        if (mHeaderView != null) {
                            headerViewClick();
                        }
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // An adapter that does not implement MyExpandableHeaderAdapter throws ClassCastException
        // here.
        mAdapter = (MyExpandableHeaderAdapter) adapter;
        registerListener();
    }

    /**
     * @param headView 头
     */
    public void setHeaderView(View headView) {
        mHeaderView = headView;

        if (mHeaderView != null) {
            // The header is given full width and wrapped height, and the list's fading edge is
            // turned off; requestLayout leads to onMeasure, which measures the header.
            mHeaderView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            setFadingEdgeLength(0);
        }
        requestLayout();
    }
}
