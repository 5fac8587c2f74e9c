package com.chinamobile.mcloud.sdk.common.util;

import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;

public class OnCommValueListener<T> {
    public void onResult(McsCatalogInfo a0) {}
    public void onSuccess(String a0) {}
}
