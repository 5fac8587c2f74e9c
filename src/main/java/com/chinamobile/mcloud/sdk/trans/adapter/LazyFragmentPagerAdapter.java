package com.chinamobile.mcloud.sdk.trans.adapter;


public class LazyFragmentPagerAdapter {
}
