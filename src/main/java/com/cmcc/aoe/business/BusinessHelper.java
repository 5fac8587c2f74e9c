/*
 * Offers two static entry points around the business.txt file at the external storage root: one
 * deletes it, the other starts a BusinessUploadThread that appends the given text to it on a
 * background thread.
 */
package com.cmcc.aoe.business;

import android.content.Context;

import java.io.File;

public class BusinessHelper {

	/**
	 * 删除business.txt文件
	 */
	public static void deleteBusinessFile() {
		File file = new File(BusinessReceiver.businessFilePath);
		if (file.exists()){
			file.delete();
		}
	}
	
	/**
	 * 启动业务上传数据的线程,写入business.txt文件
	 * @param context 环境变量
	 * @param logValue log内容
	 */
	public static void startBusinessTask(Context context, String logValue){
		BusinessUploadThread businessUploadThread=new BusinessUploadThread(context, logValue);
		businessUploadThread.start();	
	}
}
