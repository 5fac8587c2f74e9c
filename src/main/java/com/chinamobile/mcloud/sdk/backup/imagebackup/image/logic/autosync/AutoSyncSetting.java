/*
 * Keeps an in-memory copy of the sync directory records read from SyncDirTable and answers lookups
 * by catalog ID or by local file path. loadSetting fills the list only the first time, while
 * reloadSetting replaces it on every call. Both lookups return a new default SyncDirInfo, disabled
 * with catalog "root", when no record matches, so the enabled checks report false before anything
 * is loaded. A path lookup first matches the record's own folder and then a DCIM folder on the
 * storage card. The first fixed catalog ID accepts only image files and the second only video
 * files.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync;

import android.content.Context;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.bean.SyncDirInfo;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.db.SyncDirTable;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.util.LocalConfigUtil;
import com.chinamobile.mcloud.sdk.backup.imagebackup.util.BackupFileUtil;
import com.chinamobile.mcloud.sdk.backup.wechat.util.SDCardUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 自动同步设置
 * 
 */
public class AutoSyncSetting {

	/**
	 * Created eagerly, so every caller shares one instance and one list.
	 */
	private static AutoSyncSetting instance = new AutoSyncSetting();

	/**
	 * Null until loadSetting or reloadSetting runs, and every lookup treats null as an empty list.
	 */
	private List<SyncDirInfo> mSyncDirList;

	public static AutoSyncSetting getInstance() {
		return instance;
	}

	/**
	 * Collects the local path of each record whose catalog ID equals the argument, in list order
	 * with duplicates kept, and returns an empty list when nothing is loaded or nothing matches.
	 */
	public List<String> getPICLocalPathList(String catalogID) {
		CopyOnWriteArrayList<String> PathList = new CopyOnWriteArrayList<String>();
		if (mSyncDirList != null && mSyncDirList.size() > 0) {
			for (int i = 0; i < mSyncDirList.size(); i++) {
				SyncDirInfo dirInfo = mSyncDirList.get(i);
				if (dirInfo != null && !TextUtils.isEmpty(dirInfo.getCatalogID()) && dirInfo.getCatalogID().equals(catalogID)) {
					PathList.add(dirInfo.getLocalPath());
				}
			}
		}
		return PathList;
	}

	public SyncDirInfo getSyncDirInfo(String catalogID) {
		if (mSyncDirList != null) {
			for (SyncDirInfo dirInfo : mSyncDirList) {
				if (dirInfo.getCatalogID().equals(catalogID)) {
					return dirInfo;
				}
			}
		}
		// 未查到则新建一个
		return new SyncDirInfo();
	}

	public SyncDirInfo getSyncDirInfoByPath(String localPath) {
		if (mSyncDirList != null) {
			for (SyncDirInfo dirInfo : mSyncDirList) {
				String path = dirInfo.getLocalPath();
				// The appended "/" keeps sibling folders apart: with path "/sdcard/DCIM",
				// "/sdcard/DCIM/a.jpg" matches but "/sdcard/DCIM2/a.jpg" does not.
				if (localPath.equals(path) || localPath.startsWith(path + "/")) {
					if (dirInfo.getCatalogID().equals("00019700101000000043") && BackupFileUtil.isImageType(localPath)) {
						return dirInfo;
					}
					if (dirInfo.getCatalogID().equals("00019700101000000044") && BackupFileUtil.isVideoType(localPath)) {
						return dirInfo;
					}
				}
				// 主路径未匹配时，再尝试存储卡上的DCIM目录
				String path2 = SDCardUtils.getSdcardforStore();
				if (path2 != null) {
					// Overwrites the record's second path on every lookup, so the shared record
					// keeps the last computed DCIM path.
					dirInfo.setlocalSecondPath(path2 + File.separator + "DCIM");
					String localSecondPath = dirInfo.getlocalSecondPath();
					if (localPath.equals(localSecondPath) || localPath.startsWith(localSecondPath + "/")) {
						if (dirInfo.getCatalogID().equals("00019700101000000043") && BackupFileUtil.isImageType(localPath)) {
							return dirInfo;
						}
						if (dirInfo.getCatalogID().equals("00019700101000000044") && BackupFileUtil.isVideoType(localPath)) {
							return dirInfo;
						}
					}
				}
			}
		}
		// 未查到则新建一个
		return new SyncDirInfo();
	}

	public boolean isSyncEnabledByID(String catalogID) {
		SyncDirInfo dirInfo = this.getSyncDirInfo(catalogID);

		// getSyncDirInfo never returns null here, so an unmatched ID yields the default record's
		// false.
		return (dirInfo == null ? false : dirInfo.isEnabled());
	}

	public boolean isSyncEnabledByPath(String localPath) {
		SyncDirInfo dirInfo = this.getSyncDirInfoByPath(localPath);

		return (dirInfo == null ? false : dirInfo.isEnabled());
	}

	public void loadSetting(Context context) {
		if (mSyncDirList == null) {
			LocalConfigUtil.getString(context, "user_nd_id", "");
			mSyncDirList = SyncDirTable.getSyncDirList(context);
		}
	}

	public void reloadSetting(Context context) {
		// Replaces the list unconditionally, so table changes made after loadSetting become
		// visible.
		mSyncDirList = SyncDirTable.getSyncDirList(context);
	}
}
