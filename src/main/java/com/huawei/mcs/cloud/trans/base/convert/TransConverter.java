/*
 * Converts transfer tasks between the in-memory TransNode and the TransInfo row stored for the
 * transfer list, and maps status, file type and transfer type enums to integer codes and back.
 * toTransInfo and fromTransInfo copy fields one by one and hand each enum to the matching code
 * method. Each encoder is paired with a decoder that uses the same numbers. Values without a code
 * collapse to a default, so a round trip can change them: a succeed status is stored as 3 and read
 * back as succeed, but a searchByExt file type is stored as 0 and read back as all.
 */
package com.huawei.mcs.cloud.trans.base.convert;

import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.mcs.cloud.trans.base.database.model.TransInfo;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.cloud.trans.node.TransNode.Type;
import com.huawei.tep.utils.StringUtils;

import java.util.HashMap;

/**
 * 传输类型转换器
 */
public class TransConverter {

	/**
	 * Flattens a TransNode into a row of the transfer list table. File fields are copied only when
	 * transNode.file is non-null.
	 */
	public static TransInfo toTransInfo(TransNode transNode) {
		TransInfo transInfo = new TransInfo();
		FileNode tempNode = transNode.file;

		// When file is null, the name, id, digest, size, path and create time fields are left as
		// the new TransInfo holds them.
		if (tempNode != null) {
			transInfo.contentName = tempNode.name;
			transInfo.contentID = tempNode.contentId;
			transInfo.parentCatalogID = tempNode.parentId;
			transInfo.digest = tempNode.digest;
			// Stored as text: a createTime of 1500 becomes "1500", which fromTransInfo turns back
			// into a long with Long.parseLong.
			transInfo.createTime = String.valueOf(tempNode.createTime);
			transInfo.size = tempNode.size;
			transInfo.remotePath = tempNode.path;
		}

		transInfo.localPath = transNode.localPath;
		transInfo.mode = fileTypeToCode(transNode.mode);
		transInfo.param = transNode.param;
		transInfo.queueOrder = (int) transNode.order;
		transInfo.remoteUrl = transNode.url;
		transInfo.state = statusToCode(transNode.status);
		transInfo.taskID = transNode.uploadID;
		transInfo.transID = transNode.id;
		transInfo.batchID = transNode.batchID;
		transInfo.transSize = transNode.completeSize;
		transInfo.type = transTypeToCode(transNode.type);
		return transInfo;
	}

	public static TransNode fromTransInfo(TransInfo runningTransInfo) {
		TransNode transNode = new TransNode();

		transNode.localPath = runningTransInfo.localPath;
		transNode.mode = codeToFileType(runningTransInfo.mode);
		transNode.param = runningTransInfo.param;
		transNode.order = runningTransInfo.queueOrder;
		transNode.url = runningTransInfo.remoteUrl;
		transNode.status = codeToStatus(runningTransInfo.state);
		transNode.uploadID = runningTransInfo.taskID;
		transNode.id = runningTransInfo.transID;
		transNode.batchID = runningTransInfo.batchID;
		transNode.completeSize = runningTransInfo.transSize;
		transNode.type = codeToTransType(runningTransInfo.type);

		// A FileNode is attached even when the row came from a node without one, so transNode.file
		// is never null after this call.
		FileNode fileNode = new FileNode();
		fileNode.name = runningTransInfo.contentName;
		fileNode.contentId = runningTransInfo.contentID;
		fileNode.parentId = runningTransInfo.parentCatalogID;
		fileNode.digest = runningTransInfo.digest;
		// Text that is not a number throws NumberFormatException.
		fileNode.createTime = (runningTransInfo.createTime == null) ? 0 : Long.parseLong(runningTransInfo.createTime);
		fileNode.size = runningTransInfo.size;
		fileNode.path = runningTransInfo.remotePath;

		transNode.file = fileNode;
		return transNode;
	}

	/**
	 * Null, and any status without a case such as succeed, map to 3, which codeToStatus reads back
	 * as succeed.
	 */
	public static int statusToCode(McsStatus status) {
		if (status == null)
			return 3;

		switch (status) {
		case waitting:
			return 0;
		case failed:
			return 4;
		case paused:
			return 1;
		case running:
			return 2;
		case pendding:
			return 5;
		}

		return 3;
	}

	/**
	 * Unlike statusToCode, a null node, or a node whose status is null or unmatched, yields 0
	 * rather than 3.
	 */
	public static int nodeToStatusCode(TransNode transNode) {
		McsStatus status = transNode == null ? McsStatus.waitting : transNode.status;
		if (status == McsStatus.running)
			return 2;

		if (status == McsStatus.waitting)
			return 0;

		if (status == McsStatus.pendding)
			return 5;

		if (status == McsStatus.paused) {
			// 按扩展名搜索的任务暂停时与 pendding 同码
			if (transNode != null && transNode.mode == FileNode.Type.searchByExt) {
				return 5;
			}

			return 1;
		}

		if (status == McsStatus.failed)
			return 4;

		return 0;
	}

	/**
	 * Code 3 and any code not listed, including negative ones, decode to succeed.
	 */
	public static McsStatus codeToStatus(int statusCode) {
		switch (statusCode) {
		case 0:
			return McsStatus.waitting;
		case 2:
			return McsStatus.running;
		case 1:
			return McsStatus.paused;
		case 4:
			return McsStatus.failed;
		case 5:
			return McsStatus.pendding;

		default:
		}

		return McsStatus.succeed;
	}

	/**
	 * Null and any type without a case map to 0, which codeToFileType turns into all, so those
	 * types do not survive a round trip.
	 */
	public static int fileTypeToCode(FileNode.Type fileType) {
		if (fileType == null)
			return 0;

		switch (fileType) {
		case application:
			return 12;
		case audio:
			return 2;
		case document:
			return 5;
		case photo:
			return 1;
		case video:
			return 3;

		default:
			return 0;
		}
	}

	public static FileNode.Type codeToFileType(int code) {
		switch (code) {
		case 1:
			return FileNode.Type.photo;
		case 2:
			return FileNode.Type.audio;
		case 3:
			return FileNode.Type.video;
		case 5:
			return FileNode.Type.document;
		case 12:
			return FileNode.Type.application;

		default:
			return FileNode.Type.all;
		}
	}

	/**
	 * Codes 0 to 11 are the exact inverse of codeToTransType; null or a type without a case gives
	 * 1000, which codeToTransType decodes as upload.
	 */
	public static int transTypeToCode(Type type) {
		if (type == null)
			return 1000;
		
		switch (type) {
		case upload:
			return 0;
		case shoot:
			return 7;
		case download:
			return 1;
		case downloadURL:
			return 2;
		case downloadThumbnail:
			return 3;
		case backup:
			return 4;
		case restore:
			return 5;
		case safeBoxUpload:
			return 6;
		case safeBoxDownload:
			return 8;
		case safeBoxShoot:
			return 9;
		case groupShareUpload:
			return 10;
		case groupShareDownload:
			return 11;

		default:
			return 1000;
		}
	}

	public static Type codeToTransType(int type) {
		switch (type) {
		case 0:
			return Type.upload;
		case 1:
			return Type.download;
		case 2:
			return Type.downloadURL;
		case 3:
			return Type.downloadThumbnail;
		case 4:
			return Type.backup;
		case 5:
			return Type.restore;
		case 7:
			return Type.shoot;
		case 6:
			return Type.safeBoxUpload;
		case 8:
			return Type.safeBoxDownload;
		case 9:
			return Type.safeBoxShoot;
		case 10:
			return Type.groupShareUpload;
		case 11:
			return Type.groupShareDownload;
			
		default:
			return Type.upload;
		}
	}
}
