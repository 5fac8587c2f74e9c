/*
 * Holds the views of one file-list row. Each view is looked up by id once, when the holder is
 * created, so the adapters' binding code can reach them directly through the public fields.
 */
package com.chinamobile.mcloud.sdk.common.file.filelist;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.sdk.common.R;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkMiddleMultilineTextView;

public class CloudSdkFileListViewHolder extends RecyclerView.ViewHolder {
    public CloudSdkMiddleMultilineTextView tvItemName;
    public TextView tvItemTime;
    public TextView tvItemSize;
    public FrameLayout flOperation;
    public CheckBox cbSelected;
    public ImageView ivTypeIcon;
    public ImageView ivVideoPlay;
    public ImageView ivNormal;

    /**
     * Each id must exist in the inflated row layout. findViewById returns null for a missing id,
     * and binding later calls methods on these fields.
     */
    public CloudSdkFileListViewHolder(@NonNull View itemView) {
        super(itemView);
        tvItemName = itemView.findViewById(R.id.tv_item_name);
        tvItemTime = itemView.findViewById(R.id.tv_item_time);
        tvItemSize = itemView.findViewById(R.id.tv_item_size);
        flOperation = itemView.findViewById(R.id.fl_operation);
        cbSelected = itemView.findViewById(R.id.cb_selected);
        ivTypeIcon = itemView.findViewById(R.id.iv_type_icon);
        ivVideoPlay = itemView.findViewById(R.id.iv_video_play);
        ivNormal = itemView.findViewById(R.id.iv_normal);
    }
}
