package com.chinamobile.mcloud.sdk.common.itemdecoration;


public class LinearItemDecoration {
}
