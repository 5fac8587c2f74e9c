/*
 * Client side of talking to an installed companion app: the constructor derives the companion's
 * package name and broadcast permission from a province code and a Parent/Teacher version, and the
 * launch and broadcast calls use them. Installation is checked through PackageManager. openXXTApp,
 * registerApp, lognInXXT and sendRequest start an activity or send a permission-guarded broadcast
 * carrying this app's package name. handleIntent turns an intent coming back into an XXTResp for
 * the caller's callback.
 */
package com.obnolio.xiaoxuntong.sdk;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

public class XXTApiImpl implements IXXTAPI {

	private Context mContext;
	private String XXTPackName;
	private String mprovinceName;
	private String mversionName;
	private String mpermission;

	/**
	 * Both provinceName and versionName must be non-null, since both get lowercased; the province
	 * is kept in lowercase for the class names built later.
	 */
	protected XXTApiImpl(Context context, String provinceName,
			String versionName) {

		mContext = context;
		mprovinceName = provinceName.toLowerCase();
		mversionName = versionName;
		
		XXTPackName = translateXxtPackageName(provinceName,versionName);

	}

	/**
	 * Tests existence only: getPackageInfo throws NameNotFoundException when the package is
	 * absent, and the signatures it fetches are not examined.
	 */
	private boolean checkValidy(String packageName) {
		try {
			mContext.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}

	}

	/**
	 * Any version other than "parent" (case-insensitive) selects Teacher. For province yn the
	 * package has no province part, e.g. com.obnolio.xiaoxuntongTeacher; for another, say gd, it
	 * is com.obnolio.xiaoxuntongTeacher.gd. Both branches also set mpermission, e.g.
	 * com.obnolio.xiaoxuntong.permission.gd.Teacher.MM_MESSAGE, a side effect the constructor
	 * relies on.
	 */
	private String translateXxtPackageName(String provinceName,String versionName) {
		String tempProvinceName = provinceName.toLowerCase();
		
		String suffix =  ("Parent".equalsIgnoreCase(versionName.toLowerCase())?"Parent":"Teacher");
		String tempName;
		
		
		if ("yn".equalsIgnoreCase(tempProvinceName)){
			
			tempName = (String) TextUtils.concat("com.obnolio.xiaoxuntong" , suffix);
			
			mpermission = (String) TextUtils.concat("com.obnolio.xiaoxuntong.permission", ".",
					tempProvinceName,".",suffix, ".MM_MESSAGE");
			
		}else{
					
			tempName = (String) TextUtils.concat("com.obnolio.xiaoxuntong" , suffix,".", tempProvinceName);			 	
			 mpermission = (String) TextUtils.concat("com.obnolio.xiaoxuntong.permission", ".",
						tempProvinceName,".",suffix, ".MM_MESSAGE");
		}
		
		return tempName;
	}

	@Override
	public void handleIntent(Intent intent, IXXTHandleCallback callback) {
		// A missing or non-positive _type extra means the intent is not an SDK response, so the
		// callback is not called.
		if (intent == null || intent.getIntExtra("_type", 0) <= 0) {
			AppLogger.i("dcc", "no need handle call back");
			return;
		}
		XXTApiProtocol.XXTResp xxtResp = new XXTApiProtocol.XXTResp();
		// getExtras is non-null here, because a positive _type could only be read from existing
		// extras.
		xxtResp.fromBundle(intent.getExtras());
		if (callback != null)
			callback.onRes(xxtResp);

	}

	@Override
	public boolean isXXTAppInstalled() {
		if (!checkValidy(XXTPackName)) {
			AppLogger.e("XXT.SDK  XXTPackName="+XXTPackName+" is not's installed!!!");
			return false;
		}
		return true;
	}

	@Override
	public void lognInXXT() {

		// For yn the activity is com.obnolio.xiaoxuntong.Microschool; otherwise the lowercase
		// province is inserted, e.g. com.obnolio.xiaoxuntong.gd.Microschool. sendRequest builds
		// the same name.
		String tempCls = "com.obnolio.xiaoxuntong" + ".Microschool";

		if (!"yn".equalsIgnoreCase(mprovinceName))
			tempCls = (String) TextUtils.concat( 
					new CharSequence[] {
					"com.obnolio.xiaoxuntong" , ".", mprovinceName,".Microschool"});
			
		ComponentName cName = new ComponentName(XXTPackName, tempCls);
		
		String contextPackName = mContext.getPackageName();

		Intent intent = new Intent();
		intent.setComponent(cName);

		intent.setAction("com.obnolio.xiaoxuntong.action.ThirdPartSdkLogin");
		intent.putExtra("contextPackName", contextPackName);
		
		
		AppLogger.v("XXT.SDK lognInXXT cls="+tempCls+";action="+intent.getAction());
		
		mContext.startActivity(intent);

	}


	@Override
	public boolean openXXTApp() {
		if (!isXXTAppInstalled())
			return false;

		String packageName = XXTPackName;
		try {

			// Any exception while resolving or starting the launch intent is logged and turned
			// into a false result.
			Intent intent = mContext.getPackageManager()
					.getLaunchIntentForPackage(packageName);
			mContext.startActivity(intent);
		} catch (Exception e) {
			AppLogger.e("XXT.SDK openXXTApp XXTPackName=" + packageName
					+ " startActivity fail, exception = " + e.getMessage());
			return false;
		}
		return true;
	}
	
	@Override
	@SuppressLint("InlinedApi")
	public boolean registerApp() {

		if (!isXXTAppInstalled())
			return false;

		String contextPackName = mContext.getPackageName();

		Intent intent = new Intent();
		// Implicit broadcast: the flag lets it reach packages in the stopped state on API 12 and
		// later, and sendBroadcast with mpermission delivers it only to receivers holding that
		// permission.
		intent.setAction("com.obnolio.xiaoxuntong.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
			intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		intent.putExtra("contextPackName", contextPackName);

		AppLogger.v("XXT.SDK registerApp contextPackName=" + contextPackName+";mpermission="+mpermission);
		mContext.sendBroadcast(intent,mpermission);
		return true;
	}

	@Override
	public void sendRequest(BaseReq req) {

		String tempCls = "com.obnolio.xiaoxuntong" + ".Microschool";

		if (!"yn".equalsIgnoreCase(mprovinceName))
			tempCls = (String) TextUtils.concat( 
					new CharSequence[] {
					"com.obnolio.xiaoxuntong",  ".", mprovinceName,".Microschool"});
			
		ComponentName cName = new ComponentName(XXTPackName, tempCls);

		Intent intent = new Intent();
		intent.setComponent(cName);

		intent.setAction("com.obnolio.xiaoxuntong.action.ThirdPartSdkLogin");
		
		Bundle bundle = new Bundle();
		// Whatever componentName the caller set is overwritten with this app's package name before
		// serialising, so the receiver sees where the request came from.
		req.componentName = mContext.getPackageName();
		req.toBundle(bundle);
		
		intent.putExtras(bundle);
		
		AppLogger.v("XXT.SDK sendRequest cls="+tempCls+";action="+intent.getAction());
		mContext.startActivity(intent);

	}

}
