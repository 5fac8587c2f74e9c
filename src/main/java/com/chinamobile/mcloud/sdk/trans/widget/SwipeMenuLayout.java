package com.chinamobile.mcloud.sdk.trans.widget;


public class SwipeMenuLayout {
}
