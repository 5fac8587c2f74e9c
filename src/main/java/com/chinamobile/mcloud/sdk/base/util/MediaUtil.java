package com.chinamobile.mcloud.sdk.base.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.chinamobile.mcloud.sdk.base.data.localfile.FileBean;
import com.chinamobile.mcloud.sdk.base.data.localfile.MusicBean;
import com.chinamobile.mcloud.sdk.base.data.localfile.PictureBean;
import com.chinamobile.mcloud.sdk.base.data.localfile.PictureFolderBean;
import com.chinamobile.mcloud.sdk.base.data.localfile.PictureInfoBean;
import com.chinamobile.mcloud.sdk.base.data.localfile.VideoBean;
import com.chinamobile.mcloud.sdk.base.data.localfile.VideoFolderBean;
import com.chinamobile.mcloud.sdk.base.data.localfile.VideoInfoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Scans the device's MediaStore for the local pictures, videos, music and documents the upload pages offer. */
public class MediaUtil {
    private static final String[] COLUMNS = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED};
    private static final String[] DOCUMENT_MIMES = {"application/pdf", "application/msword", "application/vnd.ms-excel",
            "application/vnd.ms-powerpoint", "text/plain",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation"};

    private interface Row {
        void read(String path, String name, long size, long date, Cursor cursor);
    }

    /** Newest first; date in ms from DATE_MODIFIED (seconds). */
    private static void query(Context context, Uri uri, String[] extra, String selection, String[] args, Row row) {
        String[] projection = COLUMNS;
        if (extra != null) {
            projection = new String[COLUMNS.length + extra.length];
            System.arraycopy(COLUMNS, 0, projection, 0, COLUMNS.length);
            System.arraycopy(extra, 0, projection, COLUMNS.length, extra.length);
        }
        try (Cursor c = context.getContentResolver().query(uri, projection, selection, args,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            while (c != null && c.moveToNext()) {
                String path = c.getString(0);
                if (path == null) continue;
                String name = c.getString(1);
                row.read(path, name == null ? new File(path).getName() : name, c.getLong(2), c.getLong(3) * 1000L, c);
            }
        }
    }

    private static String dayKey(long date) {
        return DateUtil.format(date, "yyyyMMdd");
    }

    /** Picture folders (by parent directory, in order of their newest picture), each grouped by day. */
    public static List<PictureFolderBean> getImages(Context context) {
        Map<String, Map<String, PictureBean>> folders = new LinkedHashMap<>();
        query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, (path, name, size, date, c) -> {
            PictureInfoBean info = new PictureInfoBean();
            info.path = path;
            info.name = name;
            info.size = size;
            info.date = date;
            info.id = path;
            Map<String, PictureBean> days = folders.computeIfAbsent(new File(path).getParent(), k -> new LinkedHashMap<>());
            PictureBean day = days.get(dayKey(date));
            if (day == null) {
                day = new PictureBean();
                day.date = date;
                day.path = path;
                day.list = new ArrayList<>();
                days.put(dayKey(date), day);
            }
            day.list.add(info);
            day.picCount = day.list.size();
        });
        List<PictureFolderBean> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, PictureBean>> e : folders.entrySet()) {
            PictureFolderBean folder = new PictureFolderBean();
            folder.path = e.getKey();
            folder.name = new File(e.getKey()).getName();
            folder.list = new ArrayList<>(e.getValue().values());
            for (PictureBean day : folder.list) folder.count += day.picCount;
            result.add(folder);
        }
        return result;
    }

    /** Video folders (by parent directory), each grouped by day. */
    public static List<VideoFolderBean> getVideos(Context context) {
        Map<String, Map<String, VideoBean>> folders = new LinkedHashMap<>();
        Map<String, VideoFolderBean> beans = new LinkedHashMap<>();
        query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media.DURATION}, null, null,
                (path, name, size, date, c) -> {
                    VideoInfoBean info = new VideoInfoBean();
                    info.path = path;
                    info.name = name;
                    info.date = date;
                    info.duration = c.getLong(4);
                    String dir = new File(path).getParent();
                    VideoFolderBean folder = beans.get(dir);
                    if (folder == null) {
                        folder = new VideoFolderBean();
                        folder.name = new File(dir).getName();
                        folder.firstVideoPath = path;
                        beans.put(dir, folder);
                    }
                    folder.count++;
                    Map<String, VideoBean> days = folders.computeIfAbsent(dir, k -> new LinkedHashMap<>());
                    VideoBean day = days.get(dayKey(date));
                    if (day == null) {
                        day = new VideoBean();
                        day.date = date;
                        day.list = new ArrayList<>();
                        days.put(dayKey(date), day);
                    }
                    day.list.add(info);
                });
        List<VideoFolderBean> result = new ArrayList<>();
        for (Map.Entry<String, VideoFolderBean> e : beans.entrySet()) {
            e.getValue().videoBeanList = new ArrayList<>(folders.get(e.getKey()).values());
            result.add(e.getValue());
        }
        return result;
    }

    public static List<MusicBean> getMusics(Context context) {
        List<MusicBean> result = new ArrayList<>();
        query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, (path, name, size, date, c) -> {
            MusicBean bean = new MusicBean();
            bean.path = path;
            bean.name = name;
            bean.size = size;
            bean.date = date;
            result.add(bean);
        });
        return result;
    }

    /** Documents (pdf, office, text) among the shared files. */
    public static List<FileBean> getFilesByMime(Context context) {
        StringBuilder selection = new StringBuilder();
        for (int i = 0; i < DOCUMENT_MIMES.length; i++) {
            selection.append(i == 0 ? "" : " OR ").append(MediaStore.Files.FileColumns.MIME_TYPE).append("=?");
        }
        List<FileBean> result = new ArrayList<>();
        query(context, MediaStore.Files.getContentUri("external"), null, selection.toString(), DOCUMENT_MIMES,
                (path, name, size, date, c) -> {
                    FileBean bean = new FileBean();
                    bean.path = path;
                    bean.name = name;
                    bean.size = size;
                    bean.date = date;
                    result.add(bean);
                });
        return result;
    }
}
