package com.chinamobile.mcloud.sdk.common.event;


public class ImportUploadEvent {
    public int importType;
}
