/*
 * Supplies the list adapter for the shared-group folder picker. Data handling comes from
 * CloudSdkCommFileListAdapter; this class only decides the row view, inflating item_file_list into
 * a CloudSdkFileListViewHolder for every view type.
 */
package com.chinamobile.mcloud.sdk.common.activity.sharegroup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.chinamobile.mcloud.sdk.common.R;
import com.chinamobile.mcloud.sdk.common.data.CloudSdkFileInfoModel;
import com.chinamobile.mcloud.sdk.common.file.filelist.CloudSdkCommFileListAdapter;
import com.chinamobile.mcloud.sdk.common.file.filelist.CloudSdkFileListViewHolder;

/**
 *
 *  Description ：分享群上传选择路径的列表适配器
 */
public class CloudSdkChooseGroupFilePathAdapter extends CloudSdkCommFileListAdapter<CloudSdkFileInfoModel, CloudSdkFileListViewHolder> {

    public CloudSdkChooseGroupFilePathAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public CloudSdkFileListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the list adds the row itself, while passing parent still
        // lets the row's layout params be resolved against it.
        return new CloudSdkFileListViewHolder(LayoutInflater.from(context).inflate(
                R.layout.item_file_list, parent, false));
    }
}
