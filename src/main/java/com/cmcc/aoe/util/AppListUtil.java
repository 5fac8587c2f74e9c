/*
 * Builds a list of user-installed apps from the PackageManager, keeping the label, package name
 * and icon of each.
 */
package com.cmcc.aoe.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppListUtil {
	private static String TAG = "AppListInfoUtil";

	/**
	 * Keeps a package only when its FLAG_SYSTEM bit is clear and it has a non-null icon. If any
	 * step throws, the error is logged and the apps gathered so far are returned, so the list can
	 * be partial or empty.
	 */
	public static List<AppInfo> getInstalledApps(PackageManager pm) {
		List<AppInfo> list = new ArrayList<AppInfo>();
		try {
			List<PackageInfo> pakageinfos = pm.getInstalledPackages(0);
			for (int i = 0; i < pakageinfos.size(); i++) {
				PackageInfo pinfo = pakageinfos.get(i);
				if ((pinfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {

					AppInfo appInfo = new AppInfo();
					appInfo.setLabel(pinfo.applicationInfo.loadLabel(pm).toString());
					appInfo.setPackageName(pinfo.packageName);

					if (pinfo.applicationInfo.loadIcon(pm) != null) {
						appInfo.setIcon(pinfo.applicationInfo.loadIcon(pm));
						list.add(appInfo);
					}
				}
			}


		} catch (Exception e) {
			Log.e(TAG, "getInstalledApps failed, app list may be incomplete", e);
		}
		return list;
	}


	/**
	 * Plain holder filled by getInstalledApps; the icon has a setter but no getter here.
	 */
	public static class AppInfo {
		private String label;
		private String packageName;
		private Drawable icon;

		public String getLabel() {
			return label;
		}

		public void setIcon(Drawable icon) {
			this.icon = icon;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public String getPackageName() {
			return packageName;
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}

	}

}
