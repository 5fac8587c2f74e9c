/*
 * Keeps one record package per event key, created on first request and reused afterwards, and
 * drives the upload queue's life cycle. init() hands the queue its context and starts its worker;
 * release() stops it and drops every cached package. Because a key's package is reused, the same
 * builder is edited for every event of that key, while each finish queues a clone of it.
 */
package com.chinamobile.mcloud.sdk.base.record.core;

import android.content.Context;

import java.util.HashMap;

/**
 * 日志数据操作类
 */
public class CloudSdkRecordPackageUtils
{

    private Context context;

    /**
     * map容器键值对，key为主键，value为数据包
     */
    private HashMap<String, CloudSdkRecordPackage> packageMap = null;

    /**
     * 单例对象
     */
    private static CloudSdkRecordPackageUtils mInstance = null;

    /**
     * 获取实例 单例模式
     * @return 实例对象
     */
    public static synchronized CloudSdkRecordPackageUtils getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new CloudSdkRecordPackageUtils();
        }
        return mInstance;
    }

    /**
     * 构造函数 初始化map容器
     */
    private CloudSdkRecordPackageUtils()
    {
        packageMap = new HashMap<>();
    }

    /**
     * 上报数据转换
     * @param eventID id
     * @return 将"."和空格替换为"_"后的事件ID
     */
    public String ToUMengEvenID(String eventID)
    {
        // Null or empty input gives null. Otherwise dots and spaces become underscores, e.g.
        // "SDK.Android.full.mainpage.load" becomes "SDK_Android_full_mainpage_load".
        if (null == eventID || eventID.length() == 0)
        {
            return null;
        }

        if (eventID.contains(".") || eventID.contains(" "))
        {
            return eventID.replace(".", "_").replace(" ", "_");
        }

        return eventID;
    }

    /**
     * 获取日志数据包
     * @param pkgName 主键
     * @return 数据包
     */
    public CloudSdkRecordPackage get(String pkgName)
    {
		// A null or empty key returns null instead of a package, and nothing is cached.
		if (pkgName == null || pkgName.length() == 0)
		{
			return null;
		}

        CloudSdkRecordPackage pack = packageMap.get(pkgName);
        if (pack == null)
        {
            pack = new CloudSdkRecordPackage(pkgName);
            packageMap.put(pkgName, pack);
        }
        return pack;
    }

    /**
     * 初始化
     * @param context 上下文
     */
    public void init(Context context)
    {
        this.context = context;
        // The context must reach the queue before start(), since start() returns without a worker
        // while the queue's context is null.
        CloudSdkRecordPackageQueue.getInstance().init(context);
        CloudSdkRecordPackageQueue.getInstance().start();
    }

    /**
     * 释放
     */
    public void release()
    {
        CloudSdkRecordPackageQueue.getInstance().stop();
        CloudSdkRecordPackageQueue.getInstance().clear();
        if (packageMap != null)
        {
            packageMap.clear();
        }
    }
}
