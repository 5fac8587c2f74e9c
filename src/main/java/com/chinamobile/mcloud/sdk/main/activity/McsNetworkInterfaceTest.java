package com.chinamobile.mcloud.sdk.main.activity;

import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.trans.upload.UploadEvent;
import com.chinamobile.mcloud.sdk.trans.upload.UploadTask;

import java.util.Collections;

/** Tries the upload interface from the home page: the picked picture goes to the drive's root. */
public class McsNetworkInterfaceTest {
    public static void uploadloadRequestTest(String imagePath) {
        UploadEvent.getInstance().start(Collections.singletonList(imagePath), UploadTask.TYPE_PERSONAL, CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_ROOT, null);
    }
}
