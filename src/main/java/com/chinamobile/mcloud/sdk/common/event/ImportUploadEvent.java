package com.chinamobile.mcloud.sdk.common.event;


public class ImportUploadEvent {
    public int importType;

    public ImportUploadEvent(int importType) {
        this.importType = importType;
    }
}
