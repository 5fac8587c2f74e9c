/*
 * Plain holder for one backup run's totals: the total, succeeded, duplicate and failed counts,
 * plus a flag recording whether the result has been shown.
 */
package com.chinamobile.mcloud.sdk.backup.bean.sms;

public class SMSResult {

	private int totalNum =0;
	
	private int succNum =0;
	
	private int dupliNum =0;
	
	private int failedNum= 0;
	
	private boolean hasShow= false;
	
	/**
	 * Re-zeroes fields that their initialisers already set, so a new instance starts with every
	 * count at 0 and hasShow false.
	 */
	public SMSResult()
	{
		totalNum =0;
		succNum =0;
		dupliNum =0;
		failedNum= 0;
		hasShow=false;
	}

	public int getDupliNum() {
		return dupliNum;
	}

	public int getFailedNum() {
		return failedNum;
	}

	public int getSuccNum() {
		return succNum;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public boolean isHasShow() {
		return hasShow;
	}

	public void setDupliNum(int dupliNum) {
		this.dupliNum = dupliNum;
	}

	public void setFailedNum(int failedNum) {
		this.failedNum = failedNum;
	}

	public void setHasShow(boolean hasShow) {
		this.hasShow = hasShow;
	}

	public void setSuccNum(int succNum) {
		this.succNum = succNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}
	
}
