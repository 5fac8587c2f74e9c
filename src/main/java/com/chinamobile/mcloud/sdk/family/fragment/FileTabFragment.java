package com.chinamobile.mcloud.sdk.family.fragment;


public class FileTabFragment {
}
