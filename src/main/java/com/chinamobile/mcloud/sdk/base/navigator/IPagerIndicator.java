package com.chinamobile.mcloud.sdk.base.navigator;

/** The mark under a pager's selected tab: it follows the page shown. */
public interface IPagerIndicator {
    void onPageSelected(int position);
}
