package com.chinamobile.mcloud.sdk.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.chinamobile.mcloud.sdk.common.R;

import java.io.File;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** File-type helpers of the SDK's file lists: the icon of a file by its suffix. */
public class CloudSdkFileUtil {
    private static final Map<String, Integer> ICONS = new HashMap<>();
    /** The suffixes (lower case) of pictures and videos, and of music, each to its icon. */
    public static final Map<String, Integer> FILE_PHOTO_VIDEO_EXTEND_TYPE = new HashMap<>();
    public static final Map<String, Integer> FILE_MUSIC_EXTEND_TYPE = new HashMap<>();

    static {
        String[][] groups = {{"txt"}, {"doc", "docx", "wps"}, {"pdf"}, {"ppt", "pptx"}, {"xls", "xlsx"},
                {"jpg", "jpeg", "png", "gif", "bmp", "heic", "webp"}, {"mp4", "mov", "avi", "3gp", "mkv", "rmvb", "flv", "wmv"},
                {"mp3", "wav", "aac", "amr", "flac", "m4a", "ogg", "wma"}, {"zip"}, {"rar"}, {"7z"}, {"apk"}, {"ipa"}, {"exe"},
                {"html", "htm"}, {"java"}, {"psd"}, {"ai"}, {"cdr"}, {"eml"}, {"rp"}, {"stp"}, {"vsdx"}, {"xmind"}};
        int[] icons = {R.mipmap.ic_file_item_txt, R.mipmap.ic_file_item_doc, R.mipmap.ic_file_item_pdf, R.mipmap.ic_file_item_ppt,
                R.mipmap.ic_file_item_xlsx, R.mipmap.ic_file_item_pic, R.mipmap.ic_file_item_video, R.mipmap.ic_file_item_music,
                R.mipmap.ic_file_item_zip, R.mipmap.ic_file_item_rar, R.mipmap.ic_file_item_7z, R.mipmap.ic_file_item_apk,
                R.mipmap.ic_file_item_ipa, R.mipmap.ic_file_item_exe, R.mipmap.ic_file_item_html, R.mipmap.ic_file_item_java,
                R.mipmap.ic_file_item_psd, R.mipmap.ic_file_item_ai, R.mipmap.ic_file_item_cdr, R.mipmap.ic_file_item_eml,
                R.mipmap.ic_file_item_rp, R.mipmap.ic_file_item_stp, R.mipmap.ic_file_item_vsdx, R.mipmap.ic_file_item_xmind};
        for (int i = 0; i < groups.length; i++) {
            for (String suffix : groups[i]) ICONS.put(suffix, icons[i]);
        }
        for (String suffix : ICONS.keySet()) {
            int icon = ICONS.get(suffix);
            if (icon == R.mipmap.ic_file_item_pic || icon == R.mipmap.ic_file_item_video) FILE_PHOTO_VIDEO_EXTEND_TYPE.put(suffix, icon);
            if (icon == R.mipmap.ic_file_item_music) FILE_MUSIC_EXTEND_TYPE.put(suffix, icon);
        }
    }

    /** Suffix (lower case, no dot) to icon of every file type the lists know. */
    public static Map<String, Integer> getSupportFileMapping() {
        return ICONS;
    }

    /** The suffix of a path in lower case, without its dot; "" when it has none. */
    public static String getFileExtends(String path) {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /** The MIME type of a path by its suffix; "" when unknown. */
    public static String getFileMIME(String path) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtends(path));
        return mime == null ? "" : mime;
    }

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    /** Opens a local file in another app that shows its MIME type, through the app's file provider (manifest authority). */
    public static void checkPermissionAndJumpToPage(String path, String mime, Activity activity) {
        try {
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".authority", new File(path));
            activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, mime).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            Toast.makeText(activity, activity.getString(R.string.cloud_transfer_no_relate_software), Toast.LENGTH_SHORT).show();
        }
    }

    /** The icon of a suffix (with or without its dot, any case); the unknown-file icon otherwise. */
    public static int getIconBySuffix(String suffix) {
        String key = suffix == null ? "" : suffix.toLowerCase(Locale.ROOT);
        if (key.startsWith(".")) key = key.substring(1);
        Integer icon = ICONS.get(key);
        return icon == null ? R.mipmap.ic_file_item_unknown : icon;
    }

    /** Whether a file name's suffix is a picture's, a video's or a document's (text, Word, PDF, slides, sheets). */
    public static boolean isImageType(String name) {
        return getIconBySuffix(getFileExtends(name)) == R.mipmap.ic_file_item_pic;
    }

    public static boolean isVideoType(String name) {
        return getIconBySuffix(getFileExtends(name)) == R.mipmap.ic_file_item_video;
    }

    public static boolean isDocumentType(String name) {
        int icon = getIconBySuffix(getFileExtends(name));
        return icon == R.mipmap.ic_file_item_txt || icon == R.mipmap.ic_file_item_doc || icon == R.mipmap.ic_file_item_pdf
                || icon == R.mipmap.ic_file_item_ppt || icon == R.mipmap.ic_file_item_xlsx;
    }
}
