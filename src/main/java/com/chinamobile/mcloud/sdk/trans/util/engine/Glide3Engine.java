/*
 * Turns each image-loading request into a Glide request chain that starts from the given Context
 * and ends in an ImageView or a drawable target. Every method that takes a Context returns before
 * building a request when that Context is null. Overloads that take a CacheStrategy first map it
 * to a Glide DiskCacheStrategy, and the others keep Glide's default disk caching. The video
 * thumbnail methods forward to matching loadImage overloads, and no state is kept between calls.
 */
package com.chinamobile.mcloud.sdk.trans.util.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

/**
 * ImageEngine backed by Glide.
 */
public class Glide3Engine implements ImageEngine {

    /**
     * Decodes the image at resizeX by resizeY pixels and center-crops it to fill the view.
     * Placeholder and error are drawable resource ids, shown while loading and on failure.
     */
    @Override
    public void loadImage(Context context, int resizeX, int resizeY,
                          int placeholder, int error, ImageView imageView, String path) {
        if (context == null) {
            return;
        }
        Glide.with(context).load(path)
                .placeholder(placeholder)
                .error(error)
                .override(resizeX, resizeY)
                .centerCrop()
                .into(imageView);
    }

    /**
     * Works like the first overload but adds an explicit disk cache strategy and no crop
     * transformation, so only the override size shapes the result.
     */
    @Override
    public void loadImage(Context context, int resizeX, int resizeY,
                          int placeholder, int error, ImageView imageView, String path, CacheStrategy cacheStrategy) {
        // Any CacheStrategy not matched below, including null, keeps RESOURCE. ALL selects ALL, NONE
        // selects NONE, and RESULT gives the same value as the default.
        DiskCacheStrategy diskStrategy = DiskCacheStrategy.RESOURCE;
        if (cacheStrategy == CacheStrategy.ALL) {
            diskStrategy = DiskCacheStrategy.ALL;
        } else if (cacheStrategy == CacheStrategy.NONE) {
            diskStrategy = DiskCacheStrategy.NONE;
        } else if (cacheStrategy == CacheStrategy.RESULT) {
            diskStrategy = DiskCacheStrategy.RESOURCE;
        } else if (cacheStrategy == CacheStrategy.SOURCE) {
            // DATA caches the unmodified source data, while RESOURCE caches the decoded and
            // transformed result.
            diskStrategy = DiskCacheStrategy.DATA;
        }

        if (context == null) {
            return;
        }
        Glide.with(context).load(path)
                .placeholder(placeholder)
                .error(error)
                .override(resizeX, resizeY)
                .diskCacheStrategy(diskStrategy)
                .into(imageView);
    }

    /**
     * Here resizeX serves as the placeholder resource id and no override size is set, so the
     * view's own size drives decoding.
     */
    @Override
    public void loadImage(Context context, int resizeX, int resizeY,
                          ImageView imageView, String path, float thumbnailPercentage, CacheStrategy cacheStrategy) {
        // Uses the same mapping as the previous overload: null or unmatched values keep RESOURCE.
        DiskCacheStrategy diskStrategy = DiskCacheStrategy.RESOURCE;
        if (cacheStrategy == CacheStrategy.ALL) {
            diskStrategy = DiskCacheStrategy.ALL;
        } else if (cacheStrategy == CacheStrategy.NONE) {
            diskStrategy = DiskCacheStrategy.NONE;
        } else if (cacheStrategy == CacheStrategy.RESULT) {
            diskStrategy = DiskCacheStrategy.RESOURCE;
        } else if (cacheStrategy == CacheStrategy.SOURCE) {
            diskStrategy = DiskCacheStrategy.DATA;
        }

        if (context == null) {
            return;
        }
        // thumbnail(thumbnailPercentage) first loads a copy scaled by that multiplier and shows it
        // until the full image replaces it. For example, 0.1f gives one tenth of the target size.
        Glide.with(context).load(path)
                .diskCacheStrategy(diskStrategy)
                .centerCrop()
                .placeholder(resizeX)
                .thumbnail(thumbnailPercentage)
                .into(imageView);
    }

    /**
     * No override size is set, so the ImageView's laid-out size sets the decode size, and the
     * result is then center-cropped to fill the view.
     */
    @Override
    public void loadImage(Context context, int placeholder, int error,
                          ImageView imageView, String path, CacheStrategy cacheStrategy) {
        DiskCacheStrategy diskStrategy = DiskCacheStrategy.RESOURCE;
        if (cacheStrategy == CacheStrategy.ALL) {
            diskStrategy = DiskCacheStrategy.ALL;
        } else if (cacheStrategy == CacheStrategy.NONE) {
            diskStrategy = DiskCacheStrategy.NONE;
        } else if (cacheStrategy == CacheStrategy.RESULT) {
            diskStrategy = DiskCacheStrategy.RESOURCE;
        } else if (cacheStrategy == CacheStrategy.SOURCE) {
            diskStrategy = DiskCacheStrategy.DATA;
        }

        if (context == null) {
            return;
        }
        Glide.with(context).load(path)
                .placeholder(placeholder)
                .error(error)
                .centerCrop()
                .diskCacheStrategy(diskStrategy)
                .into(imageView);
    }

    /**
     * resizeX and resizeY serve here as the placeholder and error resource ids, and the request
     * keeps Glide's default disk caching.
     */
    @SuppressLint("CheckResult")
    @Override
    public void loadImage(Context context, int resizeX, int resizeY,
                           ImageView imageView, String path, float thumbnailPercentage) {
        if (context == null) {
            return;
        }
        Glide.with(context).load(path)
                .placeholder(resizeX)
                .error(resizeY)
                .centerCrop()
                .thumbnail(thumbnailPercentage)
                .into(imageView);
    }

    /**
     * Forwards unchanged to the resize-and-crop overload, so video paths get the same placeholder,
     * error, size and crop handling.
     */
    @SuppressLint("CheckResult")
    @Override
    public void loadVideoThumbnailImage(Context context, int resizeX,
                                        int resizeY, int placeholder, int error, ImageView imageView, String path) {
        loadImage(context, resizeX, resizeY, placeholder, error, imageView, path);
    }

    /**
     * Forwards to the thumbnail-multiplier overload, where resizeX and resizeY become the
     * placeholder and error ids.
     */
    @SuppressLint("CheckResult")
    @Override
    public void loadVideoThumbnailImage(Context context, int resizeX,
                                        int resizeY, ImageView imageView, String path, float thumbnailPercentage) {
        loadImage(context, resizeX, resizeY, imageView, path, thumbnailPercentage);
    }

    /**
     * Glide keeps one transformation per resource type, so the later centerCrop takes the place of
     * fitCenter and the image fills the view.
     */
    @SuppressLint("CheckResult")
    @Override
    public void loadImage(Context context, int placeholder, int error, String path, ImageView imageView) {
        if (context == null) {
            return;
        }
        Glide.with(context).load(path)
                .placeholder(placeholder)
                .error(error)
                .fitCenter()
                .centerCrop()
                .into(imageView);
    }

    /**
     * Loads the full image from file into a custom target. When path is not empty, it supplies a
     * preview request that is shown until the file finishes loading.
     */
    @SuppressLint("CheckResult")
    @Override
    public void loadImageFitCenter(Context context, String path, int placeholder, int error, File file, ImageView imageView) {
        if (context == null) {
            return;
        }
        // The target sets the drawable itself instead of handing imageView over, so the resource
        // is a Drawable.
        CustomTarget<Drawable> target = new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                imageView.setImageDrawable(resource);
            }

            // Nothing happens when Glide clears the request, so the view keeps the last drawable
            // set by onResourceReady.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        };
        // TextUtils.isEmpty is true for both null and an empty string. Only this branch sets
        // placeholder and error; the thumbnail branch sets neither.
        if(TextUtils.isEmpty(path)){
            Glide.with(context).load(file)
                    .placeholder(placeholder)
                    .error(error)
                    .fitCenter()
                    .into(target);
        }else{
            // the path is loaded as a thumbnail of the file
            Glide.with(context).load(file)
                    .thumbnail(Glide.with(context).load(path))
                    .fitCenter()
                    .into(target);
        }
    }

    /**
     * Follows the same flow as the File variant, but the full image comes from originPath instead
     * of a file.
     */
    @SuppressLint("CheckResult")
    @Override
    public void loadImageFitCenter(Context context, String path, int placeholder, int error, String originPath, ImageView imageView) {
        if (context == null) {
            return;
        }
        CustomTarget<Drawable> target = new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                imageView.setImageDrawable(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        };
        if(TextUtils.isEmpty(path)){
            Glide.with(context).load(originPath)
                    .placeholder(placeholder)
                    .error(error)
                    .fitCenter()
                    .into(target);
        }else{
        // the path is loaded as a thumbnail of the origin path
        Glide.with(context).load(originPath)
                .thumbnail(Glide.with(context).load(path))
                .fitCenter()
                .into(target);
        }
    }

    /**
     * Sets no placeholder, error or size override. As in the other overload, the later centerCrop
     * replaces fitCenter.
     */
    @SuppressLint("CheckResult")
    @Override
    public void loadImage(Context context, String path, ImageView imageView) {
        if (context == null) {
            return;
        }
        Glide.with(context).load(path)
                .fitCenter()
                .centerCrop()
                .into(imageView);
    }

    /**
     * Placeholder and error are Drawable objects instead of resource ids. Only fitCenter is
     * applied, so the whole image stays visible inside ivImg.
     */
    @Override
    public void loadImageFitCenter(Context context, Drawable placeholder, Drawable error, String url, ImageView ivImg) {
        if (context == null) {
            return;
        }
        Glide.with(context).load(url)
                .placeholder(placeholder)
                .error(error)
                .fitCenter()
                .into(ivImg);
    }

    /**
     * The id goes through Glide's Integer resource overload, and DATA caches the undecoded source
     * data rather than a transformed result.
     */
    @Override
    public void loadGifFromRes(Context context, int resId, ImageView destView) {
        if (context == null) {
            return;
        }
        Glide.with(context).load(Integer.valueOf(resId))
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(destView);
    }

    @Override
    public void clear(ImageView imageView) {
        // imageView must be non-null because its context is read first. Only the request for this
        // view is cleared.
        Glide.with(imageView.getContext()).clear(imageView);
    }

}
