/*
 * Keeps in-memory transfer caches, each in a group-share set and a normal set: task info by key,
 * success items with Long values, and upload and download items with Integer values. Each typed
 * accessor routes through isGroupShareTask, so groupShareUpload and groupShareDownload reach the
 * group-share maps and every other type, null included, reaches the normal ones. The item maps are
 * static, while the two task-info maps belong to the single instance that getInstance creates. All
 * maps are plain HashMaps, and only getInstance is synchronized.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import com.huawei.mcs.cloud.trans.node.TransNode;

import java.util.HashMap;
import java.util.Map;

public class TransferTaskCacheManager {
	private static TransferTaskCacheManager manager;
	private static final  Map<String,Long> sucessItems = new HashMap<>();
	private static final  Map<String,Long> groupShareSucessItems = new HashMap<>();
	private static final  Map<String,Integer> uploadItems = new HashMap<>();
	private static final  Map<String,Integer> groupShareUploadItems = new HashMap<>();
	private static final  Map<String,Integer> downloadItems = new HashMap<>();
	private static final  Map<String,Integer> groupShareDownloadItems = new HashMap<>();
	private Map<String,TransferTaskInfo> taskCache = new HashMap<>();
	private  Map<String,TransferTaskInfo> groupSharetaskCache = new HashMap<>();
	private TransferTaskCacheManager (){
		
	}
	
	public static synchronized TransferTaskCacheManager getInstance(){
		if(manager ==null){
			manager = new TransferTaskCacheManager();
		}
		return manager;
	}

	private Map <String,Long> getSucessItems(TransNode.Type type){
		if(isGroupShareTask(type)){
			return groupShareSucessItems;
		}
		return sucessItems;
	}
	
	private Map<String,TransferTaskInfo> getTaskCache(TransNode.Type type){
		if(isGroupShareTask(type)){
			return groupSharetaskCache;
		}
		return taskCache;
	}
		
	private  boolean isGroupShareTask(TransNode.Type type){
		return type == TransNode.Type.groupShareUpload
				|| type == TransNode.Type.groupShareDownload;
	}
	
	/**
	 * Clears every map except sucessItems, the normal success map, which is cleared by
	 * clearSucessItems.
	 */
	public void  clearAllCache(){
		taskCache.clear();
		uploadItems.clear();
		downloadItems.clear();
		groupSharetaskCache.clear();
		groupShareSucessItems.clear();
		groupShareUploadItems.clear();
		groupShareDownloadItems.clear();
	}
	
	public void clearSucessItems(){
	     // These two types serve only to select the two success maps; any non-group-share type
	     // would reach the same normal map.
	     getSucessItems(TransNode.Type.upload).clear();
	     getSucessItems(TransNode.Type.groupShareUpload).clear();
	}
	
	public void clearUploadCache(){
		uploadItems.clear();
		groupShareUploadItems.clear();
	}
	
	/**
	 * Returns the stored map itself, so a caller's changes alter the cache directly.
	 */
	public Map<String,Integer> getDownloadItems(TransNode.Type type){
		if(isGroupShareTask(type)){
			return groupShareDownloadItems;
		}
		return downloadItems;
	}
	
	public Long getSucessItem(TransNode.Type type,String item){
		Map <String,Long> sucessItems = getSucessItems(type);
		return sucessItems.get(item);
	}
	
	/**
	 * Returns null when nothing is cached under key in the map chosen by type.
	 */
	public TransferTaskInfo getTaskCache(TransNode.Type type,String key){
		Map<String,TransferTaskInfo> taskCache =  getTaskCache(type);
		return taskCache.get(key);
	}
	
	public  Map<String,Integer> getUploadItems(TransNode.Type type){
		if(isGroupShareTask(type)){
			return groupShareUploadItems;
		}
		return uploadItems;
	}
	
	public void putDownloadItems(TransNode.Type type,String key,Integer value){
		 getDownloadItems(type).put(key, value);
	}
	
	public  void putSucessItems(TransNode.Type type,String key,Long value){
		getSucessItems(type).put(key, value);
	}
	
	public void putTaskCache(TransNode.Type type,String key,TransferTaskInfo taskInfo){
		getTaskCache(type).put(key,taskInfo);
	}
	
	public void putUploadItems(TransNode.Type type,String key,Integer value){
		getUploadItems(type).put(key, value);
	}
	
	public void removeDownloadItems(TransNode.Type type,String key){
		 getDownloadItems(type).remove(key);
	}
	
	/**
	 * Clears both download maps, whatever the type.
	 */
	public  void removeDwonloadCache(){
		downloadItems.clear();
		groupShareDownloadItems.clear();
	}
	
	public  void removeSucessItems(TransNode.Type type,String key){
		getSucessItems(type).remove(key);
	}
	
	public void removeTaskCache(TransNode.Type type,String key){
		getTaskCache(type).remove(key);
	}
	
	public void removeUploadItems(TransNode.Type type,String key){
		getUploadItems(type).remove(key);
	}
	
}
