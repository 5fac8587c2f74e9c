package com.chinamobile.mcloud.sdk.main.data;


public class FamilyNewsBean {
}
