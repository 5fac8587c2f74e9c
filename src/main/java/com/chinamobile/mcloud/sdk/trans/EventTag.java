package com.chinamobile.mcloud.sdk.trans;


public class EventTag {
    public static final String ADD_UPLOAD_TASK = "ADD_UPLOAD_TASK";
    public static final String NO_SPACE = "NO_SPACE";
    public static final String ON_DOWNLOAD_FINISH = "ON_DOWNLOAD_FINISH";
    public static final String ON_UPLOAD_FINISH = "ON_UPLOAD_FINISH";
    public static final String TRANSFER_ACTION = "TRANSFER_ACTION";
    public static final String UPDATE_UPLOAD = "UPDATE_UPLOAD";
}
