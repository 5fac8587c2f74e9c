/*
 * Lists the media thumbnails of an inspection detail, loading each item's thumbnail address into
 * the row's image view as a bitmap through Glide, with a default image when the load fails.
 */
package com.obnolio.xiaoxuntong.inspection.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.ack.inspection.AckInspectionDetail;
import com.obnolio.xiaoxuntong.adapter.base.BaseRecyclerAdapter;
import com.obnolio.xiaoxuntong.adapter.base.RecyclerViewHolder;

public class ContentItemAdapter extends BaseRecyclerAdapter<AckInspectionDetail.ContentItem.ContentItemDetail> {

    public ContentItemAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(context).inflate(AppResources.LayoutRes.item_class_inspection_detail_header, parent, false));
    }

    @Override
    protected void bindData(RecyclerViewHolder holder, int position, AckInspectionDetail.ContentItem.ContentItemDetail item) {
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
        options.error(AppResources.DrawableRes2.image_default);
        // The view is cast to ImageView, so iv_image in the row layout must be one; a failed load
        // shows image_default.
        com.bumptech.glide.Glide.with(context).asBitmap().load(item.thumbUrl).apply(options).into((ImageView) holder.getView(AppResources.IdRes2.iv_image));
    }
}
