/*
 * Groups TransNode.Type values into overlapping families using only == comparisons, so a null type
 * makes every test return false. shoot counts as an upload, safeBoxDownload is in isDownloadKind
 * but not in isDownload, and no safe box type, downloadURL or downloadThumbnail counts as a normal
 * transfer.
 */
package com.huawei.mcs.cloud.trans.base.convert;

import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.cloud.trans.node.TransNode.Type;

/**
 * 传输类型判断器
 */
public class TransTypes {
	public static boolean isUpload(Type type) {
		// safeBoxUpload and safeBoxShoot are excluded here; only isSafeBox matches them.
		return type == Type.upload || type == Type.groupShareUpload || type == Type.shoot;
	}

	public static boolean isDownload(Type type) {
		return type == Type.download || type == Type.groupShareDownload;
	}

	public static boolean isDownloadKind(Type type) {
		return type == Type.download || type == Type.groupShareDownload || type == Type.safeBoxDownload;
	}

	public static boolean isNormalTransfer(Type taskType) {
		return taskType == TransNode.Type.download || // 普通下载
				taskType == TransNode.Type.restore || // 恢复
				taskType == TransNode.Type.groupShareDownload || // 分享群组下载
				taskType == TransNode.Type.upload || // 普通上传
				taskType == TransNode.Type.groupShareUpload || // 分享群组上传
				taskType == TransNode.Type.shoot || // 拍摄上传
				taskType == TransNode.Type.backup; // 备份
	}

	public static boolean isSafeBox(Type type) {
		return type == Type.safeBoxDownload || type == Type.safeBoxUpload || type == Type.safeBoxShoot;
	}

	public static boolean isGroupShareUpload(Type type) {
		return type == Type.groupShareUpload;
	}
}
