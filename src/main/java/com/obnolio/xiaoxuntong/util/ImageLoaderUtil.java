/*
 * Loads images from a URL into an ImageView through Glide, center-cropped, either as is or with
 * all corners rounded.
 */
package com.obnolio.xiaoxuntong.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ImageLoaderUtil {
    public static void loadImage(String url, Context context, ImageView imageView) {
        RequestOptions options = new RequestOptions();
        options.centerCrop();
        Glide.with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }

    public static void loadRoundedImage(String url, Context context, ImageView imageView,int radiu ,int def) {
        //图片圆角角度
        RoundedCornersTransformation transformation = new RoundedCornersTransformation(radiu, 0, RoundedCornersTransformation.CornerType.ALL);
        RequestOptions options = new RequestOptions();
        RequestOptions.bitmapTransform(transformation);
        options.centerCrop();
        // The same resource id is shown while loading and when the load fails.
        options.placeholder(def);
        options.error(def);
        Glide.with(context)
                .load(url)
                .apply(options)
                .apply(RequestOptions.bitmapTransform(transformation))
                .into(imageView);
    }

}
