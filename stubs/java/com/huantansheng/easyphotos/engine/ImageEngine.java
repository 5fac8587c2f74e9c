/*
 * Stand-in for EasyPhotos' image engine interface (the EasyPhotos album library is not served): the
 * app hands its own Glide loader in through it.
 */
package com.huantansheng.easyphotos.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageEngine {
    void loadPhoto(Context context, String imagePath, ImageView imageView);

    void loadGifAsBitmap(Context context, String imagePath, ImageView imageView);

    void loadGif(Context context, String imagePath, ImageView imageView);

    Bitmap getCacheBitmap(Context context, String imagePath, int maxWidth, int maxHeight) throws Exception;
}
