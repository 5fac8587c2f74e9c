package com.chinamobile.mcloud.sdk.sharegroup.move;

import android.content.Context;

import com.chinamobile.mcloud.sdk.common.activity.file.CloudSdkChooseFilePathAdapter;

/** The folder list of the share-group move target picker: the same folder rows as the upload path picker. */
public class CloudSdkSGMoveFileAdapter extends CloudSdkChooseFilePathAdapter {

    public CloudSdkSGMoveFileAdapter(Context context) {
        super(context);
    }
}
