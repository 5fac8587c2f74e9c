/*
 * Builds a dropdown popup with two sort options, sort by upload time and sort by shooting time,
 * and colours whichever matches the current sort type. Each constructor stores the context and
 * calls initView, which configures the window and then has initItemView fill the list and measure
 * its height. Callers then register taps with setOnClickEvent and update the highlight with
 * resetMenuItemBySortType.
 */
package com.chinamobile.mcloud.sdk.family.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.base.util.ResourcesUtil;
import com.chinamobile.mcloud.sdk.family.R;

public class DetailBottomMenuPopwindow extends PopupWindow {

    private Context mContext;
    private LinearLayout mRootLl;
    private View mRootView;
    private TextView mMenuItemTv1;
    private TextView mMenuItemTv2;

    private int popWidth = 114;
    /**
     * Measured content height, set during construction by initItemView.
     */
    private int popHeight = 0;

    public DetailBottomMenuPopwindow(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public DetailBottomMenuPopwindow(Context context, int popWidth, boolean needPopWidth) {
        super(context);
        this.mContext = context;
        this.popWidth = popWidth;
        initView();
    }

    public DetailBottomMenuPopwindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public int getPopHeight() {
        return popHeight;
    }

    private void initItemView() {
        // Clears the list first, so a repeat call does not stack duplicate items.
        mRootLl.removeAllViews();
        LinearLayout mItemLl1 = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_item_menu_popwindow, null);
        mMenuItemTv1 = (TextView) mItemLl1.findViewById(R.id.tv_item_name);
        mItemLl1.findViewById(R.id.tv_widget_count).setVisibility(View.GONE);
        mMenuItemTv1.setText("按上传时间排序");
        mMenuItemTv1.setEnabled(true);
        mItemLl1.setEnabled(true);
        mRootLl.addView(mItemLl1);

        LinearLayout mItemLl2 = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_item_menu_popwindow, null);
        mMenuItemTv2 = (TextView) mItemLl2.findViewById(R.id.tv_item_name);
        mItemLl2.findViewById(R.id.tv_widget_count).setVisibility(View.GONE);
        mMenuItemTv2.setText("按拍摄时间排序");
        mMenuItemTv2.setEnabled(true);
        mItemLl2.setEnabled(true);
        mRootLl.addView(mItemLl2);


        // measure(0, 0) passes UNSPECIFIED specs of size 0, giving the content's natural height
        // before the window is ever shown.
        mRootView.measure(0, 0);
        popHeight = mRootView.getMeasuredHeight();
    }

    private void initView() {

        // Inflated against a throwaway LinearLayout with attach false, so the root's layout params
        // are resolved without giving it a parent.
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.layout_menu_popwindow, new LinearLayout(mContext), false);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体的布局
        setContentView(mRootView);

        // With outside touches and focus enabled, a tap outside the popup or the back key
        // dismisses it.
        setOutsideTouchable(true);
        setFocusable(true);


        //设置弹出窗体的背景
        setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_menu_pop_window));

        mRootLl = (LinearLayout) mRootView.findViewById(R.id.root_ll);

        initItemView();
    }

    private void resetMenuItemFirstTextColor(boolean choosed) {
        mMenuItemTv1.setTextColor(choosed ? ResourcesUtil.getColor(R.color.fa_blue_color) : ResourcesUtil.getColor(R.color.fa_detail_txt_color));
    }

    private void resetMenuItemSecondTextColor(boolean choosed) {
        mMenuItemTv2.setTextColor(choosed ? ResourcesUtil.getColor(R.color.fa_blue_color) : ResourcesUtil.getColor(R.color.fa_detail_txt_color));

    }

    /**
     * 刷新菜单项选中状态
     */
    public void resetMenuItemBySortType(int sortType) {

        // Sort type 4 highlights the second item and 5 highlights the first; any other value
        // leaves both colours unchanged.
        if (sortType == 4) {
            resetMenuItemFirstTextColor(false);
            resetMenuItemSecondTextColor(true);
        } else if(sortType == 5) {
            resetMenuItemFirstTextColor(true);
            resetMenuItemSecondTextColor(false);
        }

    }

    /**
     * Binds a listener to each item in list order, so position 0 is the upload-time item and 1 the
     * shooting-time item. A repeat call replaces the earlier listeners. The popup is not dismissed
     * here.
     */
    public void setOnClickEvent(final OnItemClickEvent event) {
        int childCount = mRootLl.getChildCount();
        if (childCount <= 0) return;
        for (int i = 0; i < childCount; i++) {
            View childView = mRootLl.getChildAt(i);
            int position = i;
            childView.setOnClickListener(v -> {
                event.onItemClick(childView, position);
            });
        }

    }


    public interface OnItemClickEvent {
        void onItemClick(View v,int position);
    }

}
