/*
 * Builds and caches a device description string, the ANDROID_ID and Build.MODEL joined by a
 * semicolon, inside a lazily created singleton. init() must run before getDeviceInfo(), which
 * returns null until then. fixDeviceInfo() rebuilds the string from the ANDROID_ID already cached,
 * without querying the system again.
 */
package com.chinamobile.mcloud.sdk.base.record;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;

/**
 * 获取设备信息
 */
public class CloudSdkDeviceInfoRecordUtil
{
	// IMEI
	private String IMEI;
	// ANDROID_ID
	private String ANDROID_ID;
	// MAC
	private String MAC;
	// 设备信息
	private String deviceInfo;
	
	private static CloudSdkDeviceInfoRecordUtil instance = null;
	
	
	private CloudSdkDeviceInfoRecordUtil()
	{
		
	}
	
	/**
	 * 拼接设备信息
	 */
	private void appendDeviceInfo()
	{
		// For example an ANDROID_ID of abc on model X1 gives "abc;X1". If the ID was never read,
		// Java string concatenation writes "null" in its place.
		deviceInfo = ANDROID_ID + ";" + Build.MODEL;
	}

	/**
	 * 获取ANDROID_ID
	 */
	private void getAndroidId()
	{
		// Queries the secure setting only while nothing is cached, so later init() calls reuse the
		// first value.
		if (TextUtils.isEmpty(ANDROID_ID))
		{
			ANDROID_ID = Settings.Secure.getString(
					CloudSdkApplication.getInstance().getGlobalContext().getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
	}

	/**
	 * 获取设备信息
	 */
	private void getDeviceInfoInternal()
	{
		getIMEI();
		getAndroidId();
		getMac();
		appendDeviceInfo();
	}
	
	/**
	 * IMEI 不读取，置为空
	 */
	private void getIMEI()
	{
		IMEI="";
	}
	
	public static CloudSdkDeviceInfoRecordUtil getInstance()
	{
		if (instance == null)
		{
			synchronized(CloudSdkDeviceInfoRecordUtil.class)
			{
				if (instance == null)
				{
					instance = new CloudSdkDeviceInfoRecordUtil();
				}
			}
		}
		
		return instance;
	}

	/**
	 * MAC地址不读取
	 */
	private void getMac()
	{
    }
	
	/**
	 * 补充设备信息
	 */
	public void fixDeviceInfo()
	{
		getIMEI();
		appendDeviceInfo();
	}
	
	/**
	 * 获取设备信息
	 */
	public String getDeviceInfo()
	{
		return deviceInfo;
	}
	
	
	public void init()
	{
		getDeviceInfoInternal();
	}
}
