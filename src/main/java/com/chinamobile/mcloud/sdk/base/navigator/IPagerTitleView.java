package com.chinamobile.mcloud.sdk.base.navigator;

/** One tab title of a pager's tab row: it shows whether its page is the one shown. */
public interface IPagerTitleView {
    void setSelectedState(boolean selected);
}
