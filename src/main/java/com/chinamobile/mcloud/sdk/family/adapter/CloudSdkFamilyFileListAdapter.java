package com.chinamobile.mcloud.sdk.family.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.chinamobile.mcloud.sdk.common.R;
import com.chinamobile.mcloud.sdk.common.file.filelist.CloudSdkFileListViewHolder;
import com.chinamobile.mcloud.sdk.common.file.multiple.CloudSdkCommMultipleChoiceFamilyFileListAdapter;
import com.chinamobile.mcloud.sdk.common.widget.btm.BottomMenu;

/** The family cloud's multiple-choice file list: the file list's rows. */
public class CloudSdkFamilyFileListAdapter extends CloudSdkCommMultipleChoiceFamilyFileListAdapter<CloudSdkFileListViewHolder> {

    public CloudSdkFamilyFileListAdapter(Context context, BottomMenu bottomMenu) {
        super(context, bottomMenu);
    }

    @NonNull
    @Override
    public CloudSdkFileListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CloudSdkFileListViewHolder(LayoutInflater.from(context).inflate(R.layout.item_file_list, parent, false));
    }
}
