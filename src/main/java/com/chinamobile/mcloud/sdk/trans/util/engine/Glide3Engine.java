package com.chinamobile.mcloud.sdk.trans.util.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.b_2;
import com.bumptech.glide.g;
import com.bumptech.glide.load.engine.i;
import com.bumptech.glide.request.b.d;

import java.io.File;

/**
 * ImageEngine backed by Glide.
 */
public class Glide3Engine implements ImageEngine {

    @Override
    public void loadImage(Context context, int resizeX, int resizeY,
                          int placeholder, int error, ImageView imageView, String path) {
        // With a null context this returns without loading. imageView and path are passed on
        // without a check.
        if (context == null) {
            return;
        }
        ((g) ((g) ((g) b_2.b(context)
                .a(path)
                .a(placeholder))
                .b(resizeX, resizeY))
                .f())
                .a(imageView);
    }

    @Override
    public void loadImage(Context context, int resizeX, int resizeY,
                          int placeholder, int error, ImageView imageView, String path, CacheStrategy cacheStrategy) {
        // Any CacheStrategy not matched below, including null, keeps i.c. ALL and NONE both select
        // i.a, and RESULT gives the same value as the default.
        i diskStrategy = i.c;
        if (cacheStrategy == CacheStrategy.ALL || cacheStrategy == CacheStrategy.NONE) {
            diskStrategy = i.a;
        } else if (cacheStrategy == CacheStrategy.RESULT) {
            diskStrategy = i.c;
        } else if (cacheStrategy == CacheStrategy.SOURCE) {
            diskStrategy = i.d;
        }

        if (context == null) {
            return;
        }
        ((g) ((g) ((g) ((g) b_2.b(context)
                .a(path)
                .a(placeholder))
                .b(error))
                .b(resizeX, resizeY))
                .a(diskStrategy))
                .a(imageView);
    }

    @Override
    public void loadImage(Context context, int resizeX, int resizeY,
                          ImageView imageView, String path, float thumbnailPercentage, CacheStrategy cacheStrategy) {
        // This is the same strategy mapping as the overload above. Keep all three copies of it in
        // step when changing it.
        i diskStrategy = i.c;
        if (cacheStrategy == CacheStrategy.ALL || cacheStrategy == CacheStrategy.NONE) {
            diskStrategy = i.a;
        } else if (cacheStrategy == CacheStrategy.RESULT) {
            diskStrategy = i.c;
        } else if (cacheStrategy == CacheStrategy.SOURCE) {
            diskStrategy = i.d;
        }

        if (context == null) {
            return;
        }
        ((g) ((g) ((g) ((g) b_2.b(context)
                .a(path)
                .a(diskStrategy))
                .f())
                .a(resizeX))
                .b(thumbnailPercentage))
                .a(imageView);
    }

    @Override
    public void loadImage(Context context, int placeholder, int error,
                          ImageView imageView, String path, CacheStrategy cacheStrategy) {
        // This is the same strategy mapping again, and it is evaluated before the null-context
        // check.
        i diskStrategy = i.c;
        if (cacheStrategy == CacheStrategy.ALL || cacheStrategy == CacheStrategy.NONE) {
            diskStrategy = i.a;
        } else if (cacheStrategy == CacheStrategy.RESULT) {
            diskStrategy = i.c;
        } else if (cacheStrategy == CacheStrategy.SOURCE) {
            diskStrategy = i.d;
        }

        if (context == null) {
            return;
        }
        ((g) ((g) ((g) ((g) b_2.b(context)
                .a(path)
                .a(placeholder))
                .b(error))
                .f())
                .a(diskStrategy))
                .a(imageView);
    }

    @SuppressLint("CheckResult")
    @Override
    public void loadImage(Context context, int resizeX, int resizeY,
                           ImageView imageView, String path, float thumbnailPercentage) {
        if (context == null) {
            return;
        }
        ((g) ((g) ((g) ((g) b_2.b(context)
                .a(path)
                .a(resizeX))
                .b(resizeY))
                .f())
                .b(thumbnailPercentage))
                .a(imageView);
    }

    @SuppressLint("CheckResult")
    @Override
    public void loadVideoThumbnailImage(Context context, int resizeX,
                                        int resizeY, int placeholder, int error, ImageView imageView, String path) {
        // Video thumbnails go through the same request as a still image, and no video-specific
        // option is set. The other overload below does the same.
        loadImage(context, resizeX, resizeY, placeholder, error, imageView, path);
    }

    @SuppressLint("CheckResult")
    @Override
    public void loadVideoThumbnailImage(Context context, int resizeX,
                                        int resizeY, ImageView imageView, String path, float thumbnailPercentage) {
        loadImage(context, resizeX, resizeY, imageView, path, thumbnailPercentage);
    }

    @SuppressLint("CheckResult")
    @Override
    public void loadImage(Context context, int placeholder, int error, String path, ImageView imageView) {
        if (context == null) {
            return;
        }
        ((g) ((g) ((g) ((g) b_2.b(context)
                .a(path)
                .a(placeholder))
                .b(error))
                .i())
                .f())
                .a(imageView);
    }

    @SuppressLint("CheckResult")
    @Override
    public void loadImageFitCenter(Context context, String path, int placeholder, int error, File file, ImageView imageView) {
        if (context == null) {
            return;
        }
        // The target sets the drawable itself instead of handing imageView over, so the resource
        // is cast to Drawable. Any other resource type throws ClassCastException.
        com.bumptech.glide.request.a.g target = new com.bumptech.glide.request.a.g() {
            @Override
            public void onResourceReady(@NonNull Object resource, @Nullable d transition) {
                imageView.setImageDrawable((Drawable) resource);
            }
        };
        // Placeholder and error apply only when path is empty. The thumbnail branch sets neither
        // of them.
        if(TextUtils.isEmpty(path)){
            ((g) ((g) ((g) b_2.b(context)
                    .a(file)
                    .a(placeholder))
                    .b(error))
                    .i())
                    .a(target);
        }else{
            // the path is loaded as a thumbnail of the file
            ((g) b_2.b(context)
                    .a(file)
                    .a(b_2.b(context).a(path))
                    .i())
                    .a(target);
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void loadImageFitCenter(Context context, String path, int placeholder, int error, String originPath, ImageView imageView) {
        if (context == null) {
            return;
        }
        // This works the same way as the File overload, with originPath as the full image and path
        // as the thumbnail.
        com.bumptech.glide.request.a.g target = new com.bumptech.glide.request.a.g() {
            @Override
            public void onResourceReady(@NonNull Object resource, @Nullable d transition) {
                imageView.setImageDrawable((Drawable) resource);
            }
        };
        if(TextUtils.isEmpty(path)){
            ((g) ((g) ((g) b_2.b(context)
                    .a(originPath)
                    .a(placeholder))
                    .b(error))
                    .i())
                    .a(target);
        }else{
        // the path is loaded as a thumbnail of the origin path
        ((g) b_2.b(context)
                .a(originPath)
                .a(b_2.b(context).a(path))
                .i())
                .a(target);
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void loadImage(Context context, String path, ImageView imageView) {
        if (context == null) {
            return;
        }
        ((g) ((g) b_2.b(context)
                .a(path)
                .i())
                .f())
                .a(imageView);
    }

    @Override
    public void loadImageFitCenter(Context context, Drawable placeholder, Drawable error, String url, ImageView ivImg) {
        if (context == null) {
            return;
        }
        ((g) ((g) ((g) b_2.b(context)
                .a(url)
                .a(placeholder))
                .b(error))
                .i())
                .a(ivImg);
    }

    @Override
    public void loadGifFromRes(Context context, int resId, ImageView destView) {
        if (context == null) {
            return;
        }
        ((g) b_2.b(context)
                .a(Integer.valueOf(resId))
                .a(i.d))
                .a(destView);
    }

    @Override
    public void clear(ImageView imageView) {
        // imageView must be non-null because its context is read first. The view itself is not
        // passed on.
        b_2.a(imageView.getContext()).g();
    }

}
