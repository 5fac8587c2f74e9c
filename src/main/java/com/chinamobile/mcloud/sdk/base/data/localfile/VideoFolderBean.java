package com.chinamobile.mcloud.sdk.base.data.localfile;


public class VideoFolderBean {
    public String name;
    public String videoBeanList;
    public String count;
    public String firstVideoPath;
}
