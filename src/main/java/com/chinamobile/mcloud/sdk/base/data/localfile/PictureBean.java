package com.chinamobile.mcloud.sdk.base.data.localfile;

import java.io.Serializable;
import java.util.List;

/** The pictures of one folder taken on one day. */
public class PictureBean implements Serializable {
    public long date;
    public boolean isSelectedAll;
    public int selectPicCount;
    public int picCount;
    public String path;
    public boolean isSelected;
    public int titleBeanPosition;
    public List<PictureInfoBean> list;
}
