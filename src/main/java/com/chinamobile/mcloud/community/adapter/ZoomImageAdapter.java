/*
 * Fills a pager with one page per image or video item, each inflated from a layout holding a
 * PhotoView and a play button. Each page loads the first non-empty path of cached, large or small
 * through Glide. Type 3 items get zoom turned off and a visible play button. Taps on the picture
 * and on the play button go to two separate listeners, along with the page position.
 */
package com.chinamobile.mcloud.community.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.chinamobile.mcloud.community.R;
import com.chinamobile.mcloud.sdk.base.base.ViewPageBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.CloudSdkZoomImageInfo;

public class ZoomImageAdapter extends ViewPageBaseAdapter<CloudSdkZoomImageInfo> {

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    public interface OnItemPlayClickListener {
        void onItemPlayClick(int position, View view);
    }

    /**
     * Receives taps on the picture itself; it may stay null, and then taps do nothing.
     */
    private OnItemClickListener mOnItemClickListener;

    /**
     * Receives taps on the play button, which is visible only on type 3 pages; it may stay null.
     */
    private OnItemPlayClickListener mOnItemPlayClickListener;

    /**
     * 加载图片
     */
    private void loadUrl(final Context context, final String imgUrl, ImageView imageView) {
        // Loads with fit-center scaling and full disk caching and uses one rounded placeholder for
        // both loading and failure. The listener returns false, so Glide's normal error and
        // display handling still runs.
        Glide.with(context)
                .load(imgUrl)
                .transform(new FitCenter())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(com.chinamobile.mcloud.sdk.common.R.drawable.shape_placeholder_radius_4)
                .error(com.chinamobile.mcloud.sdk.common.R.drawable.shape_placeholder_radius_4)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(imageView);
    }

    @Override
    public Object instanceItem(ViewGroup container, int position) {
        CloudSdkZoomImageInfo bean = getItem(position);
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.adapter_zoom_image, container, false);
        PhotoView photoView = view.findViewById(R.id.photoView);
        ImageView imgPlay = view.findViewById(R.id.imgPlay);
        //视频
        if (bean.type == 3) {
            // Type 3 items are videos shown as a still image, so zoom gestures stay off for them.
            photoView.disable();
        } else {
            photoView.enable();
        }
        photoView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, v);
            }
        });
        // Path preference: cached copy, then large image, then small image; when the first two are
        // empty, smallPath is used even if it is empty too.
        String path ="";
        if(!TextUtils.isEmpty(bean.cachePath)){
            path = bean.cachePath;
        }else if(!TextUtils.isEmpty(bean.bigPah)){
            path = bean.bigPah;
        }else {
            path = bean.smallPath;
        }
        loadUrl(container.getContext(), path, photoView);
        // The play button appears only on video pages; on other pages it is GONE and takes no
        // space.
        imgPlay.setVisibility(bean.type == 3 ? View.VISIBLE : View.GONE);
        imgPlay.setOnClickListener(v -> {
            if (mOnItemPlayClickListener != null) {
                mOnItemPlayClickListener.onItemPlayClick(position, v);
            }
        });
        // The inflated page is added to the container and returned, so it also serves as the page
        // key.
        container.addView(view);
        return view;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemPlayClickListener(OnItemPlayClickListener onItemPlayClickListener) {
        mOnItemPlayClickListener = onItemPlayClickListener;
    }
}
