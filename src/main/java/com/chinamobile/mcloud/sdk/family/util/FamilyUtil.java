package com.chinamobile.mcloud.sdk.family.util;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chinamobile.mcloud.sdk.base.data.localfile.PictureInfoBean;
import com.chinamobile.mcloud.sdk.common.util.DataCacheCenter;
import com.chinamobile.mcloud.sdk.family.bean.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/** Image loading for the family lists, and the local items an upload page handed on. */
public class FamilyUtil {

    public static void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    public static void loadImage(Context context, int placeholder, int error, String url, ImageView imageView) {
        Glide.with(context).load(url).placeholder(placeholder).error(error).into(imageView);
    }

    /** A video's frame, as a width x height image. */
    public static void loadImage(Context context, int width, int height, int placeholder, int error, ImageView imageView, String path) {
        Glide.with(context).load(path).override(width, height).placeholder(placeholder).error(error).into(imageView);
    }

    /** The items the upload page picked (mimeType 1 pictures, 2 videos) as media entries. */
    public static List<LocalMedia> obtainMultipleResult(int mimeType, Intent intent) {
        List<LocalMedia> list = new ArrayList<>();
        for (PictureInfoBean bean : DataCacheCenter.getPictureInfoBeanList()) {
            LocalMedia media = new LocalMedia();
            media.path = bean.path;
            media.pictureType = mimeType == 2 ? "video/mp4" : "image/jpeg";
            list.add(media);
        }
        return list;
    }
}
