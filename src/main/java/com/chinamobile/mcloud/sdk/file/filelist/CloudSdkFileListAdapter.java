package com.chinamobile.mcloud.sdk.file.filelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.chinamobile.mcloud.sdk.common.R;
import com.chinamobile.mcloud.sdk.common.data.CloudSdkFileInfoModel;
import com.chinamobile.mcloud.sdk.common.file.filelist.CloudSdkFileListViewHolder;
import com.chinamobile.mcloud.sdk.common.file.multiple.CloudSdkCommMultipleChoiceFileListAdapter;
import com.chinamobile.mcloud.sdk.common.widget.btm.BottomMenu;

/** The personal cloud's multiple-choice file list. */
public class CloudSdkFileListAdapter extends CloudSdkCommMultipleChoiceFileListAdapter<CloudSdkFileInfoModel, CloudSdkFileListViewHolder> {

    public CloudSdkFileListAdapter(Context context, BottomMenu bottomMenu) {
        super(context, bottomMenu);
    }

    @NonNull
    @Override
    public CloudSdkFileListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CloudSdkFileListViewHolder(LayoutInflater.from(context).inflate(R.layout.item_file_list, parent, false));
    }
}
