package com.obnolio.xiaoxuntong.widget.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The app's tab bar: the material TabLayout, with its strip of tab views kept in mTabStrip, where
 * ClassForumFragment.setTabPadding reaches it by reflection to share the width among the tabs.
 */
public class TabLayout extends com.google.android.material.tabs.TabLayout {
    private LinearLayout mTabStrip;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTabStrip = (LinearLayout) getChildAt(0);
    }
}
