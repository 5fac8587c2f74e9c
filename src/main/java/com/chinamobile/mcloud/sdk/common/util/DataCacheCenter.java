package com.chinamobile.mcloud.sdk.common.util;

import java.util.List;
import com.chinamobile.mcloud.sdk.base.data.localfile.PictureInfoBean;
import com.chinamobile.mcloud.sdk.base.data.localfile.VideoInfoBean;

public class DataCacheCenter {
    public static void addUploadPictureToPhotoDesc(List<PictureInfoBean> a0) {}
    public static List<PictureInfoBean> getPictureInfoBeanList() { return null; }
    public static void addUploadVideoToPhotoDesc(List<VideoInfoBean> a0) {}
}
