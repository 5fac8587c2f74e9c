package com.chinamobile.mcloud.community.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.chinamobile.mcloud.sdk.common.R;
import com.chinamobile.mcloud.sdk.common.data.CloudSdkFileInfoModel;
import com.chinamobile.mcloud.sdk.common.file.filelist.CloudSdkFileListViewHolder;
import com.chinamobile.mcloud.sdk.common.file.multiple.CloudSdkCommMultipleChoiceFileListAdapter;

/** The personal cloud's files offered for import into a share group or a family cloud, several at a time. */
public class CloudSdkImportUploadAdapter extends CloudSdkCommMultipleChoiceFileListAdapter<CloudSdkFileInfoModel, CloudSdkFileListViewHolder> {

    public CloudSdkImportUploadAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public CloudSdkFileListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CloudSdkFileListViewHolder(LayoutInflater.from(context).inflate(R.layout.item_file_list, parent, false));
    }
}
