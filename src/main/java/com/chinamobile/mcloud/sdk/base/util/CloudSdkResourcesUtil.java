package com.chinamobile.mcloud.sdk.base.util;

import android.content.Context;
import android.content.res.Resources;

/** Holds the application's resources for the SDK's resource lookups (ResourcesUtil). */
public class CloudSdkResourcesUtil {
    private static final CloudSdkResourcesUtil INSTANCE = new CloudSdkResourcesUtil();
    private Context context;

    public static CloudSdkResourcesUtil getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return context;
    }

    public Resources getResources() {
        return context.getResources();
    }
}
