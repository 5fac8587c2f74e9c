package com.chinamobile.mcloud.sdk.family.bean;


public class BaseViewHolder<T> {
}
