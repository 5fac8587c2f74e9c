package com.chinamobile.mcloud.sdk.base.data.localfile;

import java.io.Serializable;
import java.util.List;

/** The videos of one folder taken on one day. */
public class VideoBean implements Serializable {
    public List<VideoInfoBean> list;
    public long date;
    public boolean isSelectedAll;
}
