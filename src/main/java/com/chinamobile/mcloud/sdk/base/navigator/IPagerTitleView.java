package com.chinamobile.mcloud.sdk.base.navigator;


public class IPagerTitleView {
}
