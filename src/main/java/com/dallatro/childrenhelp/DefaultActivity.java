package com.dallatro.childrenhelp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

/**
 * Base screen for this package. It has no title bar and provides a shared progress dialog and
 * error text.
 */
@SuppressWarnings("deprecation")
public class DefaultActivity extends Activity
{
	protected String error = "";
	protected TextView titleTxtView;
	protected ProgressDialog progressDialog;
	
	private void initProgressDialog()
	{
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("提示");
		progressDialog.setMessage("正在发送，请稍后");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
	}
	
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must precede setContentView, which subclasses call only after super.onCreate returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Created here so subclasses can show it in their own onCreate.
		initProgressDialog();
	}
	
	@Override
	protected void onDestroy ()
	{
		super.onDestroy();
	}
	
}
