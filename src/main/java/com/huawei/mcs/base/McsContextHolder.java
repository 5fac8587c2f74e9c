/*
 * Stores the application context in a static field; init also loads the default configuration and
 * fixes the download settings.
 */
package com.huawei.mcs.base;

import android.content.Context;

import com.huawei.mcs.api.patch.DownloadConfig;
import com.huawei.mcs.base.config.McsConfig;

/**
 * Holds the application context; init has to be called before the Mcs core uses it.
 */
public final class McsContextHolder {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static Context getMcsContext() {
        return getContext();
    }

    /**
     * Must run before anything reads the context or McsConfig. Calling it again replaces the
     * context, reloads defaults and resets download settings to retry delay 5, 5 threads, speed
     * 10, connect timeout 6000 and read timeout 15000.
     */
    public static void init(Context context) {
        McsContextHolder.context = context;
        McsConfig.loadDefaults(McsContextHolder.context);
        DownloadConfig.setRetryDelay(5);
        DownloadConfig.setMaxThreads(5);
        DownloadConfig.setMaxSpeed(10);
        DownloadConfig.setConnectTimeout(6000);
        DownloadConfig.setReadTimeout(15000);
    }

}
