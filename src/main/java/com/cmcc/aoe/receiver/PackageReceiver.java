/*
 * Reacts to package add and remove broadcasts on the shared executor. An add stores the package in
 * AppDao when AoeUtil finds AOE version info for it, then runs the keep-alive step. A real
 * removal, as opposed to an update, deletes that package's push rows, app row and provider entry,
 * then calls AoeManager.start3 when no running AOE package is reported. A replacement only does
 * lookups. Exceptions are logged and dropped.
 */
package com.cmcc.aoe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cmcc.aoe.callback.AoeManager;
import com.cmcc.aoe.db.AoeAppInfo;
import com.cmcc.aoe.db.AoeAppInfoProvider;
import com.cmcc.aoe.db.AppDao;
import com.cmcc.aoe.db.AppInfo;
import com.cmcc.aoe.db.PushDao;
import com.cmcc.aoe.setting.AoeGlobals;
import com.cmcc.aoe.util.AoeLogger;
import com.cmcc.aoe.util.AoeUtil;

/**
 * 
 * <p>Title: 广播接收类</p>
 * <p>Description: 应用卸载、安装广播接收器</p>
 */
public class PackageReceiver extends BroadcastReceiver {
    private final String logTag = "PackageReceiver";
    
    
	@Override
	public void onReceive(Context context, final Intent intent) {
		AoeLogger.init(context, false);
		final Context appContext = context.getApplicationContext();
		AoeGlobals.executor.execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					String action = intent.getAction();
					AoeLogger.writeLog(logTag, "onReceive:" + action+","+appContext.getPackageName());
					if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
						// During an update the system sends REMOVED with EXTRA_REPLACING set and
						// then ADDED. Updates therefore take the replace path here and still pass
						// through onPackageAdded.
						boolean replace = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
						if (!replace) {
							onPackageRemoved(appContext, intent);
						} else {
							onPackageReplaced(appContext, intent);
						}

					} else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
						onPackageAdded(appContext, intent);
					}
				} catch (Exception e) {
					AoeLogger.writeLog(logTag, "onReceive Exception: " + e.getMessage());
				}
			
			}
		});
	}

	private void onPackageAdded(Context context, Intent intent) {
		// The data string has the form "package:<name>", and substring(8) strips the 8-character
		// prefix; for example "package:com.example.app" gives "com.example.app".
		String appName = intent.getDataString().substring(8);
		AoeLogger.writeLog(logTag, "onPackageAdd package name is: " + appName+",current packagename:"+context.getPackageName());
		AoeAppInfo appInfo = AoeUtil.getAoeVersionInfo(context, appName);
		if(appInfo!=null) {
		    // Querying first keeps a package from being inserted twice when it is added again, as
		    // happens on updates.
		    AppInfo inf = AppDao.getInstance(context).queryByPkgName(appName);
	        if (null == inf) {
	            AppInfo appRecord = new AppInfo(appInfo.getAppId(), appName);
	            AppDao.getInstance(context).insertApp(appRecord);
	        }
		}
		// The keep-alive step runs for every added package, whether or not it has AOE info.
		AoeUtil.keepAliveAndRebind(context, "com.synolor.aoe.package.connect");
	}

	private void onPackageReplaced(Context context, Intent intent) {
		String appName = intent.getData().getSchemeSpecificPart();
		AoeAppInfo info = AoeAppInfoProvider.getInstance(context).queryAppInfo(appName);
		AoeLogger.logDebug(logTag, "onPackageReplace app name is:" + appName);
		// Packages unknown to AoeAppInfoProvider are ignored.
		if (info == null) {
			return;
		}
		String pkgName = AoeUtil.getRunningAoePackage(context);
		if (!TextUtils.isEmpty(pkgName) && TextUtils.equals(appName, pkgName)) {

		} else {

		}
	}

	private void onPackageRemoved(Context context, Intent intent) {
		try {
			String appName = intent.getData().getSchemeSpecificPart();
			AoeAppInfo info = AoeAppInfoProvider.getInstance(context).queryAppInfo(appName);
			AoeLogger.logDebug(logTag, "onPackageRemove remove app name is:" + appName);
			if (info == null) {
				return;
			}
			String pkgname = AoeUtil.getRunningAoePackage(context);
			if (!TextUtils.isEmpty(pkgname) && TextUtils.equals(appName, pkgname)) {
			} else {

			}
			// Records are removed only for packages other than this app.
			if (!TextUtils.equals(appName, context.getPackageName())) {
				AppInfo pkgRecordInfo = AppDao.getInstance(context).queryByPkgName(appName);
				if (null != pkgRecordInfo) {
					// Push rows are deleted by appId before the app row goes, because the app row
					// is where the appId is read from.
					String appid = pkgRecordInfo.getAppId();
					if (!TextUtils.isEmpty(appid)) {
						PushDao.getInstance(context).deletePush(appid);
					}
				}
				AppDao.getInstance(context).deleteByPkgName(appName);
				AoeAppInfoProvider.getInstance(context).deleteAppInfo(appName);
			}
			// An empty running-package result triggers AoeManager.start3.
			if (TextUtils.isEmpty(pkgname)) {
				AoeManager.start3(context);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
