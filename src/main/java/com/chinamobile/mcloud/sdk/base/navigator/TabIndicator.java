package com.chinamobile.mcloud.sdk.base.navigator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The place of a pager's tab row in a layout: it holds a navigator and passes the pager's page changes on to it. */
public class TabIndicator extends FrameLayout {
    private CommonNavigator navigator;

    public TabIndicator(Context context) {
        super(context);
    }

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigator(CommonNavigator navigator) {
        removeAllViews();
        this.navigator = navigator;
        addView(navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void onPageSelected(int position) {
        if (navigator != null) navigator.onPageSelected(position);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageScrollStateChanged(int state) {
    }
}
