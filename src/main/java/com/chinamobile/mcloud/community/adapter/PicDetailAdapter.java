/*
 * Fills a pager with one zoomable PhotoView per picture, loads each picture's path with Glide, and
 * forwards a tap on a page to the registered listener with that page's position.
 */
package com.chinamobile.mcloud.community.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.chinamobile.mcloud.sdk.base.base.ViewPageBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.localfile.PictureInfoBean;

public class PicDetailAdapter extends ViewPageBaseAdapter<PictureInfoBean> {

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    /**
     * Typed as ZoomImageAdapter's listener, so callers of this adapter register that interface's
     * implementations.
     */
    private ZoomImageAdapter.OnItemClickListener mOnItemClickListener;

    /**
     * 加载图片
     */
    private void loadUrl(final Context context, final String imgUrl, ImageView imageView) {
        // Fits the image inside the view, caches both the source and the transformed data on disk,
        // and shows the same rounded placeholder while loading and on failure. Both listener
        // callbacks return false, so Glide still applies the error drawable and sets the loaded
        // image on the view.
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
        PictureInfoBean bean = getItem(position);
        PhotoView photoView = new PhotoView(container.getContext());
        // enable() turns on the PhotoView's zoom gestures for this page.
        photoView.enable();
        photoView.setOnClickListener(v -> {
            // Taps are ignored until a listener is set; the position is the one captured when the
            // page was created.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, v);
            }
        });
        // Only bean.path is loaded; the picture bean offers no fallback path here.
        loadUrl(container.getContext(), bean.path, photoView);
        // The PhotoView fills the container and is returned as this page's key object.
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    public void setOnItemClickListener(ZoomImageAdapter.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
