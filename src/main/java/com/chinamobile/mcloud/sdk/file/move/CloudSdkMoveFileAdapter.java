package com.chinamobile.mcloud.sdk.file.move;

import android.content.Context;

import com.chinamobile.mcloud.sdk.common.activity.file.CloudSdkChooseFilePathAdapter;

/** The folder list of the personal-cloud move target picker: the same folder rows as the upload path picker. */
public class CloudSdkMoveFileAdapter extends CloudSdkChooseFilePathAdapter {

    public CloudSdkMoveFileAdapter(Context context) {
        super(context);
    }
}
