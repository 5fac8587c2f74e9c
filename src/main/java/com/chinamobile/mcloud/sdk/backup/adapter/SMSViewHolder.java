/*
 * Holds references to the child views of one thread row, so a recycled row can be filled again
 * without searching its view tree. The adapter's getView creates one holder for each inflated row
 * and sets its fields from the layout by id. It then stores the holder as the row's tag and reads
 * it back on reuse, and setHolder reaches the views through the getters. tvComeOrFrom and
 * tvDateAndTime have getters and setters, but getView never sets them, so they stay null in the
 * holders it builds.
 */
package com.chinamobile.mcloud.sdk.backup.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SMSViewHolder {

	private TextView tvPhoneNumber;
	
	private TextView tvPhoneNumberCount;

	private TextView tvComeOrFrom;

	private TextView tvDateAndTime;
	
	private TextView tvInfo;

	private LinearLayout threadLayout;

	private LinearLayout llFailSMS;

	private LinearLayout selectLayout;

	/**
	 * Three-state checkbox; setHolder drives it through setChecked and setState(null).
	 */
	private IndeterminateCheckBox cbSelect;

	/**
	 * Reached through getVSelect and setVSelect; setHolder enables it only for a picked or flagged
	 * row.
	 */
	private View imgState;

	private TextView tvFailSMS;

	public IndeterminateCheckBox getCbSelect() {
		return cbSelect;
	}

	public LinearLayout getLlFailSMS() {
		return llFailSMS;
	}

	public LinearLayout getSelectLayout() {
		return selectLayout;
	}

	public LinearLayout getThreadLayout() {
		return threadLayout;
	}

	public TextView getTvComeOrFrom() {
		return tvComeOrFrom;
	}

	public TextView getTvDateAndTime() {
		return tvDateAndTime;
	}

	public TextView getTvFailSMS() {
		return tvFailSMS;
	}

	public TextView getTvInfo() {
		return tvInfo;
	}

	public TextView getTvPhoneNumber() {
		return tvPhoneNumber;
	}

	public View getVSelect() {
		return imgState;
	}
	
	public void setCbSelect(IndeterminateCheckBox cbSelect) {
		this.cbSelect = cbSelect;
	}
	
	public void setLlFailSMS(LinearLayout llFailSMS) {
		this.llFailSMS = llFailSMS;
	}
	
	public void setSelectLayout(LinearLayout selectLayout) {
		this.selectLayout = selectLayout;
	}
	
	public void setThreadLayout(LinearLayout threadLayout) {
		this.threadLayout = threadLayout;
	}
	
	public void setTvComeOrFrom(TextView tvComeOrFrom) {
		this.tvComeOrFrom = tvComeOrFrom;
	}
	
	public void setTvDateAndTime(TextView tvDateAndTime) {
		this.tvDateAndTime = tvDateAndTime;
	}
	
	public void setTvFailSMS(TextView tvFailSMS) {
		this.tvFailSMS = tvFailSMS;
	}
	
	public void setTvInfo(TextView tvInfo) {
		this.tvInfo = tvInfo;
	}
	
	public void setTvPhoneNumber(TextView tvPhoneNumber) {
		this.tvPhoneNumber = tvPhoneNumber;
	}
	
	public void setVSelect(View vSelect) {
		imgState = vSelect;
	}

	public TextView getTvPhoneNumberCount() {
		return tvPhoneNumberCount;
	}

	public void setTvPhoneNumberCount(TextView tvPhoneNumberCount) {
		this.tvPhoneNumberCount = tvPhoneNumberCount;
	}
	
}
