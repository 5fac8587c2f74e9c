/*
 * Binds ordinary file rows in a RecyclerView for any model type extending CloudSdkFileInfoModel. A
 * row with catalog info is drawn as a folder. A row with content info is drawn as a file, with its
 * name, reformatted update time, readable size and a type icon or thumbnail loaded through Glide.
 * Subclasses create the holder. onBindViewHolder fills the shared CloudSdkFileListViewHolder
 * fields and routes clicks to the inherited item listeners. getImageContentList builds the image
 * list and selected index for an image viewer from the current data.
 */
package com.chinamobile.mcloud.sdk.common.file.filelist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import android.graphics.drawable.Drawable;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentItem;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.base.util.NumberUtil;
import com.chinamobile.mcloud.sdk.common.R;
import com.chinamobile.mcloud.sdk.common.data.CloudSdkFileInfoModel;
import com.chinamobile.mcloud.sdk.common.data.ImageContentList;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkFileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件列表适配器(普通列表)
 */
public abstract class CloudSdkCommFileListAdapter<T extends CloudSdkFileInfoModel, VH extends CloudSdkFileListViewHolder> extends RecyclerBaseAdapter<T, VH> {

    /**
     * Used by every Glide.with call made while binding and in processFileTypeImg.
     */
    protected Context context;

    public CloudSdkCommFileListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns null when no data is set. Otherwise it keeps, in data order, only items whose
     * content type is image. The selected index refers to the filtered image list rather than to
     * adapter positions.
     */
    public ImageContentList getImageContentList(String contentID) {
        if (getData() == null){
            return null;
        }
        ImageContentList imageContentList = new ImageContentList();
        List<McsContentItem> imageList = new ArrayList<>();
        int selectedImageIndex = 0;
        for (int i = 0; i < getData().size(); i++) {
            if (getData().get(i).getContentInfo() == null || getData().get(i).getContentInfo().contentType != Constant.TYPE_CONTENT_IMAGE) {
                continue;
            }

            McsContentItem mcsContentItem = new McsContentItem();
            // The item's own McsContentInfo object is placed in the list, not a copy, so changes
            // made through the image list are visible here.
            mcsContentItem.contentInfo = getData().get(i).getContentInfo();
            imageList.add(mcsContentItem);

            // Stores a 1-based position so that 0 means no match. If several items share the
            // contentID, the last one wins.
            if (contentID != null && contentID.equals(getData().get(i).getContentInfo().contentID)){
                selectedImageIndex = imageList.size();
            }
        }
        // Makes the match 0-based. Example: three images with the match on the third give size 3,
        // then index 2. With no match or a null contentID the index is 0, the first image.
        if (selectedImageIndex != 0) {
            selectedImageIndex = selectedImageIndex - 1;
        }
        imageContentList.imageList = imageList;
        imageContentList.selectedImageIndex = selectedImageIndex;

        return imageContentList;
    }

    @Override
    public abstract @NonNull
    VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        super.onBindViewHolder(holder, position);
        // The operation area is hidden on every row.
        holder.flOperation.setVisibility(View.GONE);
        // Catalog info takes precedence over content info when both are set.
        if (getData().get(position).getCatalogInfo() != null) {
            McsCatalogInfo catalogInfo = getData().get(position).getCatalogInfo();
            holder.tvItemName.setText(catalogInfo.catalogName);
            // Reformats the yyyyMMddHHmmss timestamp as yyyy-MM-dd HH:mm.
            holder.tvItemTime.setText(DateUtil.format(catalogInfo.updateTime, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm"));
            Glide.with(context).load(R.mipmap.icon_files_folder).into(holder.ivTypeIcon);
            // Size is hidden for folders and shown again for files, because a recycled holder may
            // carry the visibility of a previous row.
            holder.tvItemSize.setVisibility(View.GONE);
            holder.ivVideoPlay.setVisibility(View.GONE);
        } else if (getData().get(position).getContentInfo() != null) {
            McsContentInfo contentInfo = getData().get(position).getContentInfo();
            holder.tvItemName.setText(contentInfo.contentName);
            holder.tvItemTime.setText(DateUtil.format(contentInfo.updateTime, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm"));
            // The raw contentSize is turned into a readable text by NumberUtil before it is
            // displayed.
            String itemSize = NumberUtil.readableFileSize(contentInfo.contentSize);
            holder.tvItemSize.setText(itemSize);
            processFileTypeImg(contentInfo, holder.ivTypeIcon);
            holder.tvItemSize.setVisibility(View.VISIBLE);
            // The overlay is set in both branches so a recycled video row does not leave a play
            // icon on a non-video file.
            if (contentInfo.contentType == Constant.TYPE_CONTENT_VIDEO) {
                holder.ivVideoPlay.setVisibility(View.VISIBLE);
                (Glide.with(context).load(R.mipmap.file_list_type_videoplay).transform(new CenterCrop(), new RoundedCorners(10))).into(holder.ivVideoPlay);
            } else {
                holder.ivVideoPlay.setVisibility(View.GONE);
            }
        }

        // The click hands the listener the position captured at bind time.
        holder.itemView.setOnClickListener((v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, position);
            }
        }));
        // Returns the listener's result so it decides whether the long press is consumed; false
        // when none is set.
        holder.itemView.setOnLongClickListener((v -> {
            if (mOnItemLongClickListener != null) {
                return mOnItemLongClickListener.onLongClick(v, position);
            }
            return false;
        }));
    }

    /**
     * Chooses the load source by contentType. Images and videos load bigthumbnailURL with
     * icon_pure_gray as placeholder, center-cropped with 10-pixel rounded corners. Audio and APK
     * get fixed icons. Documents, shared PPT/Excel and any other type get an icon looked up from
     * contentSuffix, with no transform. The built request is sent into ivImg once, at the end.
     */
    public void processFileTypeImg(McsContentInfo contentInfo, ImageView ivImg) {
        RequestBuilder<Drawable> requestBuilder;
        if (contentInfo.contentType == Constant.TYPE_CONTENT_IMAGE) {
            requestBuilder = (Glide.with(context).load(contentInfo.bigthumbnailURL).placeholder(R.mipmap.icon_pure_gray)).transform(new CenterCrop(), new RoundedCorners(10));
        } else if (contentInfo.contentType == Constant.TYPE_CONTENT_AUDIO) {
            requestBuilder = Glide.with(context).load(R.mipmap.icon_music).transform(new CenterCrop());
        } else if (contentInfo.contentType == Constant.TYPE_CONTENT_VIDEO) {
            requestBuilder = (Glide.with(context).load(contentInfo.bigthumbnailURL).placeholder(R.mipmap.icon_pure_gray)).transform(new CenterCrop(), new RoundedCorners(10));
        } else if (contentInfo.contentType == Constant.TYPE_CONTENT_DOCUMENT || contentInfo.contentType == Constant.TYPE_CONTENT_SHARED_PPT
                || contentInfo.contentType == Constant.TYPE_CONTENT_SHARED_EXCEL) {
            requestBuilder = Glide.with(context).load(CloudSdkFileUtil.getIconBySuffix(contentInfo.contentSuffix));
        } else if (contentInfo.contentType == Constant.TYPE_CONTENT_APK) {
            requestBuilder = Glide.with(context).load(R.mipmap.file_list_type_apkfiletype).transform(new CenterCrop());
        } else {
            requestBuilder = Glide.with(context).load(CloudSdkFileUtil.getIconBySuffix(contentInfo.contentSuffix));
        }

        requestBuilder.into(ivImg);
    }
}
