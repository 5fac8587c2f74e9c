package com.chinamobile.mcloud.sdk.trans.util.engine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;

/** Loads images into views; Glide3Engine does it with Glide. */
public interface ImageEngine {
    void loadImage(Context context, int resizeX, int resizeY, int placeholder, int error, ImageView imageView, String path);
    void loadImage(Context context, int resizeX, int resizeY, int placeholder, int error, ImageView imageView, String path, CacheStrategy cacheStrategy);
    void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, String path, float thumbnailPercentage, CacheStrategy cacheStrategy);
    void loadImage(Context context, int placeholder, int error, ImageView imageView, String path, CacheStrategy cacheStrategy);
    void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, String path, float thumbnailPercentage);
    void loadVideoThumbnailImage(Context context, int resizeX, int resizeY, int placeholder, int error, ImageView imageView, String path);
    void loadVideoThumbnailImage(Context context, int resizeX, int resizeY, ImageView imageView, String path, float thumbnailPercentage);
    void loadImage(Context context, int placeholder, int error, String path, ImageView imageView);
    void loadImageFitCenter(Context context, String path, int placeholder, int error, File file, ImageView imageView);
    void loadImageFitCenter(Context context, String path, int placeholder, int error, String originPath, ImageView imageView);
    void loadImage(Context context, String path, ImageView imageView);
    void loadImageFitCenter(Context context, Drawable placeholder, Drawable error, String url, ImageView ivImg);
    void loadGifFromRes(Context context, int resId, ImageView destView);
    void clear(ImageView imageView);
}
