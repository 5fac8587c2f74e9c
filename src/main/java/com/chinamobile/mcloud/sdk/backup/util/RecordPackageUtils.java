/*
 * Keeps one shared instance that hands out a record package per tag, creating each on first
 * request, and starts and stops the shared record package queue. Call init before recording and
 * release to stop the queue and drop every cached package. It also turns event IDs into a form
 * with underscores in place of dots and spaces.
 */
package com.chinamobile.mcloud.sdk.backup.util;

import android.content.Context;

import com.chinamobile.mcloud.sdk.base.record.core.CloudSdkRecordPackage;
import com.chinamobile.mcloud.sdk.base.record.core.CloudSdkRecordPackageQueue;

import java.util.HashMap;

public class RecordPackageUtils {
    /**
     * Field initializers run before this body, so packageMap is already null here and always gets
     * a new map.
     */
    private RecordPackageUtils() {
        if (packageMap == null)
            packageMap = new HashMap<String, CloudSdkRecordPackage>();
    }

    //遵循单例标准，实现一个RecordPackageUtils对象
    private static RecordPackageUtils mInstance;
    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized RecordPackageUtils getInstance() {
        if (mInstance == null) {
            mInstance = new RecordPackageUtils();
        }
        return mInstance;
    }

    public String ToUMengEvenID(String eventID) {
        if (eventID == null || eventID.length() == 0)
            return null;

        // Example: "a.b c" becomes "a_b_c"; a null or empty ID gives null.
        if (eventID.contains(".") || eventID.contains(" ")) {
            eventID = eventID.replace(".", "_");
            eventID = eventID.replace(" ", "_");
        }
        return eventID;
    }

    //创建一个上下文对象
    private Context context;
    //创建一个键值对
    private HashMap<String, CloudSdkRecordPackage> packageMap = null;
    //get方法，其实就是根据string判断。
    public CloudSdkRecordPackage get(String tag) {
        if (tag == null || tag.length() == 0)
            return null;

        // The same tag returns the same package until release clears the map; after that a fresh
        // package is made for it.
        CloudSdkRecordPackage p = packageMap.get(tag);
        if (p == null) {
            p = new CloudSdkRecordPackage(tag);
            packageMap.put(tag, p);
        }
        return p;
    }


    //开始记录
    public void init(Context ctx) {
        context = ctx;
        //调用RecordPackageQueue的初始化，开始记录
        CloudSdkRecordPackageQueue.getInstance().init(ctx);
        CloudSdkRecordPackageQueue.getInstance().start();
    }

    //结束记录
    public void release() {
        // Stops the queue, then clears it and the per-tag cache, so a later get makes new
        // packages.
        CloudSdkRecordPackageQueue.getInstance().stop();
        CloudSdkRecordPackageQueue.getInstance().clear();
        if (packageMap != null)
            packageMap.clear();
    }

}
