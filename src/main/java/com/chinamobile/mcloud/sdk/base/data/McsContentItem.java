package com.chinamobile.mcloud.sdk.base.data;
import java.io.Serializable;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.ContentInfo;

public class McsContentItem implements java.io.Serializable {
    public McsContentInfo contentInfo;
    public boolean isSelected;
    public long recordId;
    public String presentURL;
    public String presentHURL;
    public String presentLURL;
    public static class ContentInfo implements java.io.Serializable {
        public String contentName;
        public String contentID;
    }
}
