package com.chinamobile.mcloud.sdk.base.data.localfile;

import java.io.Serializable;
import java.util.List;

/** A local video folder: its name, video count, first video and videos grouped by date. */
public class VideoFolderBean implements Serializable {
    public String name;
    public List<VideoBean> videoBeanList;
    public int count;
    public String firstVideoPath;
}
