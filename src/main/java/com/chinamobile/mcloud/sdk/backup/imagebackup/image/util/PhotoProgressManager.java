/*
 * A process-wide singleton holds photo backup or restore progress, file counts and a wait state.
 * It is created lazily in a synchronized getInstance, while the fields themselves have plain,
 * unsynchronized accessors. Backup and restore progress share one field, so whichever setter ran
 * last decides what getPorgress returns. clearWaitStatus resets all wait-related fields together.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.util;

import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum;

/**
 * 任务进度管理类
 */
public class PhotoProgressManager {
	
	private static final int MAX_PROGRESS = 100;
	/**
	 * Capped at 100 by the setters; values below zero are stored unchanged.
	 */
	private int mProgress;
	
	private int totalCount;//总文件数
	private int count;//当前index
	private int sucessCount;//成功数
	
	private boolean isWait = false;//等待标记
	/**
	 * Holds a String; it starts as "0", and clearWaitStatus sets it to an empty string.
	 */
	private String waitCount = "0";//等待的item数
	private int waitProgress;//当前等待的进度
	private String waitTitle = "";//等待的标题
	private TaskEnum.TaskAction waitAction;//当前的操作
	private boolean autoBackTaskDeleteing = false;
	
	/**
	 * Stays -1 until setTaskType is called.
	 */
	private int taskType = -1;
	
	private static PhotoProgressManager sInstance;
	
	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized PhotoProgressManager getInstance(){
		if(sInstance == null){
			sInstance = new PhotoProgressManager();
		}
		return sInstance;
	}
	
	public void setPhotoBackupProgress(int progress){
		this.mProgress = progress;
		// For example, 130 is stored as 100, while 57 is kept as 57.
		if(mProgress > MAX_PROGRESS){
			mProgress = MAX_PROGRESS;
		}
	}
	
	public void setPhotoRestoreProgress(int progress){
		// Applies the same clamp and writes the same field as the backup setter.
		this.mProgress = progress;
		if(mProgress > MAX_PROGRESS){
			mProgress = MAX_PROGRESS;
		}
	}
	
	public int getPorgress(){
		return mProgress;
	}

	public int getTaskType() {
		return taskType;
	}

	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getSucessCount() {
		return sucessCount;
	}

	public void setSucessCount(int sucessCount) {
		this.sucessCount = sucessCount;
	}

	public boolean isWait() {
		return isWait;
	}

	public String getWaitCount() {
		return waitCount;
	}

	public void setWaitCount(String waitCount) {
		this.waitCount = waitCount;
	}

	public int getWaitProgress() {
		return waitProgress;
	}

	public void setWaitProgress(int waitProgress) {
		this.waitProgress = waitProgress;
	}

	public String getWaitTitle() {
		return waitTitle;
	}

	public void setWaitTitle(String waitTitle) {
		this.waitTitle = waitTitle;
	}

	public TaskEnum.TaskAction getWaitAction() {
		return waitAction;
	}

	public void setWaitAction(TaskEnum.TaskAction waitAction) {
		this.waitAction = waitAction;
	}

	public void setWait(boolean isWait) {
		this.isWait = isWait;
	}
	
	/**
	 * Also sets waitAction to null, so getWaitAction can return null afterwards.
	 */
	public void clearWaitStatus(){
		isWait = false;
		waitCount = "";
		waitProgress = 0;
		waitTitle = "";
		waitAction = null;
	}

	public boolean isAutoBackTaskDeleteing() {
		return autoBackTaskDeleteing;
	}

	public void setAutoBackTaskDeleteing(boolean autoBackTaskDeleteing) {
		this.autoBackTaskDeleteing = autoBackTaskDeleteing;
	}
	
	
}
