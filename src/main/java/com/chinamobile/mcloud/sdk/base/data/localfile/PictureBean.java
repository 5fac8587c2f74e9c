package com.chinamobile.mcloud.sdk.base.data.localfile;

import java.util.List;

public class PictureBean {
    public String date;
    public boolean isSelectedAll;
    public String selectPicCount;
    public String picCount;
    public String path;
    public boolean isSelected;
    public String titleBeanPosition;
    public List<PictureInfoBean> list;
}
