package com.chinamobile.mcloud.sdk.base.util;

import java.util.List;
import com.chinamobile.mcloud.sdk.base.data.localfile.MusicBean;
import com.chinamobile.mcloud.sdk.base.data.localfile.FileBean;

public class MediaUtil {
    public static Object getImages(Object a0) { return null; }
    public static List<MusicBean> getMusics(Object a0) { return null; }
    public static Object getVideos(Object a0) { return null; }
    public static List<FileBean> getFilesByMime(Object a0) { return null; }
}
