/*
 * Binds family-space file rows in a RecyclerView. Each CloudSdkFamilyFileInfoModel item is shown
 * as a folder when it has catalog info, or as a file when it has content info, with a name, a
 * reformatted update time and an icon loaded through Glide. Subclasses supply the holder through
 * onCreateViewHolder. onBindViewHolder fills the shared CloudSdkFileListViewHolder fields and
 * forwards clicks to the listeners inherited from RecyclerBaseAdapter. getImageContentList gathers
 * the current image items for an image viewer, together with the index of one chosen image.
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
import com.chinamobile.mcloud.sdk.base.data.McsContentItem;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudContent;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.common.R;
import com.chinamobile.mcloud.sdk.common.data.CloudSdkFamilyFileInfoModel;
import com.chinamobile.mcloud.sdk.common.data.ImageContentList;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkFileModuleUtil;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkFileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件管理 - 列表 - 家庭文件列表适配器
 */
public abstract class CloudSdkCommFamilyFileListAdapter<VH extends CloudSdkFileListViewHolder> extends RecyclerBaseAdapter<CloudSdkFamilyFileInfoModel, VH> {

    /**
     * Passed to Glide.with for every image load made while binding and in processFileTypeImg.
     */
    protected Context context;

    public CloudSdkCommFamilyFileListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns null when no data is set. Otherwise it walks the data in order and keeps only items
     * whose content type is image, converting each CloudContent into an McsContentItem through
     * CloudSdkFileModuleUtil. The selected index counts positions in this filtered image list, not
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
            mcsContentItem.contentInfo = CloudSdkFileModuleUtil.convertCloudContent(getData().get(i).getContentInfo());
            imageList.add(mcsContentItem);

            // Records a 1-based position, the list size just after adding, so that 0 can mean no
            // match. A later item with the same contentID overwrites an earlier match.
            if (contentID != null && contentID.equals(getData().get(i).getContentInfo().contentID)){
                selectedImageIndex = imageList.size();
            }
        }
        // Converts the 1-based match back to a 0-based index. Example: images at adapter positions
        // 1, 4 and 6 with the match at 4 give size 2, so index 1. With no match or a null
        // contentID the index stays 0, which selects the first image.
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
        // The operation area is hidden on every row of this list.
        holder.flOperation.setVisibility(View.GONE);
        // Catalog info is checked first, so an item that has both is shown as a folder, with a
        // fixed folder icon and no play overlay.
        if (getData().get(position).getCatalogInfo() != null) {
            CloudCatalogInfo catalogInfo = getData().get(position).getCatalogInfo();
            holder.tvItemName.setText(catalogInfo.catalogName);
            // Reformats the compact yyyyMMddHHmmss timestamp into the yyyy-MM-dd HH:mm text shown
            // on the row.
            holder.tvItemTime.setText(DateUtil.format(catalogInfo.lastUpdateTime, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm"));
            Glide.with(context).load(R.mipmap.icon_files_folder).into(holder.ivTypeIcon);
            holder.ivVideoPlay.setVisibility(View.GONE);
        } else if (getData().get(position).getContentInfo() != null) {
            CloudContent cloudContent = getData().get(position).getContentInfo();
            holder.tvItemName.setText(cloudContent.contentName);
            holder.tvItemTime.setText(DateUtil.format(cloudContent.lastUpdateTime, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm"));
            processFileTypeImg(cloudContent, holder.ivTypeIcon);
            // The play overlay's visibility is set in every branch because holders are recycled
            // and would otherwise keep the state of a row bound earlier.
            if (cloudContent.contentType == Constant.TYPE_CONTENT_VIDEO) {
                holder.ivVideoPlay.setVisibility(View.VISIBLE);
                (Glide.with(context).load(R.mipmap.file_list_type_videoplay).transform(new CenterCrop(), new RoundedCorners(10))).into(holder.ivVideoPlay);
            } else {
                holder.ivVideoPlay.setVisibility(View.GONE);
            }
        }
        // Family rows never show a size, whatever the item holds.
        holder.tvItemSize.setVisibility(View.GONE);

        // The listener receives the position captured when this row was bound.
        holder.itemView.setOnClickListener((v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, position);
            }
        }));
        // With no listener the long press returns false, so the event is not consumed.
        holder.itemView.setOnLongClickListener((v -> {
            if (mOnItemLongClickListener != null) {
                return mOnItemLongClickListener.onLongClick(v, position);
            }
            return false;
        }));
    }

    /**
     * Picks the load source by contentType. Images and videos load bigthumbnailURL with
     * file_list_type_otherfiletype as placeholder, center-cropped with 10-pixel rounded corners.
     * Audio and APK items get fixed icons. Documents, shared PPT/Excel and all other types get an
     * icon chosen from contentSuffix, with no transform. The single request is started at the end,
     * into ivImg.
     */
    public void processFileTypeImg(CloudContent contentInfo, ImageView ivImg) {
        RequestBuilder<Drawable> requestBuilder;
        if (contentInfo.contentType == Constant.TYPE_CONTENT_IMAGE) {
            requestBuilder = (Glide.with(context).load(contentInfo.bigthumbnailURL).placeholder(R.mipmap.file_list_type_otherfiletype)).transform(new CenterCrop(), new RoundedCorners(10));
        } else if (contentInfo.contentType == Constant.TYPE_CONTENT_AUDIO) {
            requestBuilder = Glide.with(context).load(R.mipmap.icon_music).transform(new CenterCrop());
        } else if (contentInfo.contentType == Constant.TYPE_CONTENT_VIDEO) {
            requestBuilder = (Glide.with(context).load(contentInfo.bigthumbnailURL).placeholder(R.mipmap.file_list_type_otherfiletype)).transform(new CenterCrop(), new RoundedCorners(10));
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
