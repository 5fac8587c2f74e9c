/*
 * Static entry points that turn an event key into a queued record. Each one fetches the cached
 * package for the key, fills its common fields with setDefault and finishes it as a success, which
 * pushes a clone onto the upload queue. onPageLoad uses the application's global context and
 * returns early with an error log when that context is null. onRecordEvent uses the caller's
 * context and can attach extra text through setOther.
 */
package com.chinamobile.mcloud.sdk.base.record;

import android.content.Context;

import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.base.record.core.CloudSdkRecordPackage;
import com.chinamobile.mcloud.sdk.base.record.core.CloudSdkRecordPackageUtils;
import com.chinamobile.mcloud.sdk.base.util.Logger;

/**
 * 上报日志记录类
 */
public class CloudSdkRecordUtil
{

    public static void onPageLoad(final String moduleName)
    {
    	// 防止空指针
    	if(CloudSdkApplication.getInstance().getGlobalContext() == null){
			Logger.e("CloudSdkRecordUtil", "CloudSdkApplication is null !");
			return;
		}
    	
        CloudSdkRecordPackage pack = CloudSdkRecordPackageUtils.getInstance().get(moduleName);
        pack.builder().setDefault(CloudSdkApplication.getInstance().getGlobalContext());
        // No start() call precedes this, so the record's start and end times are the same finish
        // moment and its result is "0".
        pack.finish(true);
    }

    public static void onPagePauseSimple(Context context , String moduleName)
    {
    }

    public static void onRecordEvent(Context context , String pkgName)
    {
        CloudSdkRecordPackage pack = CloudSdkRecordPackageUtils.getInstance().get(pkgName);
        pack.builder().setDefault(context);
        pack.finish(true);
    }

    public static void onRecordEvent(Context context , String pkgName ,String other)
    {
        CloudSdkRecordPackage pack = CloudSdkRecordPackageUtils.getInstance().get(pkgName);
        pack.builder().setDefault(context).setOther(other);
        pack.finish(true);
    }


}
