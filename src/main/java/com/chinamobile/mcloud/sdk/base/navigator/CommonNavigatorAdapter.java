package com.chinamobile.mcloud.sdk.base.navigator;

import android.content.Context;

public interface CommonNavigatorAdapter {
    int getCount();
    IPagerIndicator getIndicator(Context context);
    IPagerTitleView getTitleView(Context context, final int index);
}
