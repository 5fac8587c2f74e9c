package com.chinamobile.mcloud.sdk.base.data.localfile;

import java.util.List;

public class VideoBean {
    public List list;
    public String date;
    public String isSelectedAll;
}
