package com.chinamobile.mcloud.sdk.common.util;

import com.chinamobile.mcloud.sdk.base.data.localfile.PictureInfoBean;
import com.chinamobile.mcloud.sdk.base.data.localfile.VideoInfoBean;

import java.util.ArrayList;
import java.util.List;

/** Hands the local items picked on an upload page to the page that describes or backs them up. */
public class DataCacheCenter {
    private static final List<PictureInfoBean> sPictureInfoBeanList = new ArrayList<>();

    public static void addUploadPictureToPhotoDesc(List<PictureInfoBean> list) {
        sPictureInfoBeanList.clear();
        if (list != null) sPictureInfoBeanList.addAll(list);
    }

    /** Videos travel as the same entries (path, name, date). */
    public static void addUploadVideoToPhotoDesc(List<VideoInfoBean> list) {
        List<PictureInfoBean> items = new ArrayList<>();
        if (list != null) {
            for (VideoInfoBean video : list) {
                PictureInfoBean item = new PictureInfoBean();
                item.path = video.path;
                item.name = video.name;
                item.date = video.date;
                items.add(item);
            }
        }
        addUploadPictureToPhotoDesc(items);
    }

    public static List<PictureInfoBean> getPictureInfoBeanList() {
        return new ArrayList<>(sPictureInfoBeanList);
    }
}
