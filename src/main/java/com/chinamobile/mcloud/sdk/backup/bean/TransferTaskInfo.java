/*
 * Wraps a TransNode to track one upload or download task, pairing it with a Base file description,
 * a TransferSpeed tracker and display flags such as checked, header and selection. The
 * constructors build Base by node type: upload-like types from the local file, cloud downloads
 * from the node's content id, and other types from the node URL. Most getters read straight
 * through to the node, its file or Base, so those must be present. Equality and hash code follow
 * the node id, so two wrappers of the same node match in sets and maps.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.transfer.TransferSpeed;
import com.chinamobile.mcloud.sdk.backup.util.FileUtil;
import com.huawei.mcs.api.patch.util.PatchIdUtils;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.cloud.trans.base.convert.TransConverter;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.cloud.trans.util.FileNameUtils;

import java.io.File;

public class TransferTaskInfo {
	private TransNode node;

	private Base base;
	private boolean isHeader = false;
	private boolean isChecked = false;
	private String errorCode;
	private long urlTaskFileSize;
	private boolean isCalMD5 = false;
	private double md5Complete ;
	private TransferSpeed speed;
	private boolean isFinished = false;
	private int childNums = 0;
	private boolean isSelectStatus = false;
	/**
	 * Copied from node.resumable by the one-argument constructor; the Context constructor leaves
	 * it false.
	 */
	public boolean isAllowCellular;

	/**
	 * getSpeed returns this text instead of a rate while the MD5 digest is being computed.
	 */
	private static final String MD5_SHOW_SPEED = "上传准备中";

	public TransferTaskInfo(TransNode node) {
		this.node = node;
		speed = new TransferSpeed(node);
		isAllowCellular = node.resumable;
		// For upload types Base is filled from the local file, with an id computed by PatchIdUtils
		// from the absolute path. The digest is set to whatever that id holds, and a blank
		// localPath leaves the file fields unset.
		if (node.type == TransNode.Type.upload || node.type == TransNode.Type.safeBoxShoot || node.type == TransNode.Type.safeBoxUpload || node.type == TransNode.Type.groupShareUpload) {
			Base base = new Base();
			if (FileNameUtils.isNotBlank(node.localPath)) {
				File file = new File(node.localPath);
				base.setId(PatchIdUtils.computeId(file.getAbsolutePath()));
				base.setLocalPath(file.getAbsolutePath());
				base.setLastModifyTime(file.lastModified());
				base.setName(file.getName());
                base.setFileType(FileUtil.getFileType(file.getAbsolutePath()));
			}
			base.setDigest(base.getId());
			this.base = base;
		} else if (node.type == TransNode.Type.download || node.type == TransNode.Type.groupShareDownload || node.type == TransNode.Type.safeBoxDownload) {
			Base base = new Base();
			// getContentId falls back to an empty string when the node has no file.
			base.setId(getContentId());
			base.setDownUrl(node.url);
			base.setLocalPath(GlobalConstants.DisplayConstants.CLOUD_FILE_DOWNLOAD_PATH);
			this.base = base;
		} else {
			Base base = new Base();
			base.setDownUrl(node.url);
			base.setLocalPath(GlobalConstants.DisplayConstants.CLOUD_FILE_DOWNLOAD_PATH);
			// Every other type, downloadURL included, takes its name from localPath, so localPath
			// must be non-null here.
			base.setName(new File(node.localPath).getName());
			this.base = base;
		}
	}

	@Override
	public boolean equals(Object obj) {
		try {
			if (obj instanceof TransferTaskInfo) {
				if (node != null) {
					// The other wrapper's node is read through getTaskId. If that throws, the
					// exception is printed and the method falls back to identity comparison, as it
					// also does when this node is null.
					return node.id.equals(((TransferTaskInfo) obj).getTaskId());
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return super.equals(obj);
	}

	public TransferTaskInfo(TransNode node, Context context) {
		this.node = node;
		speed = new TransferSpeed(node);
		// Base is built by TransferUtils here. Unlike the other constructor, safeBoxDownload falls
		// into the URL branch.
		if (node.type == TransNode.Type.upload || node.type == TransNode.Type.safeBoxShoot || node.type == TransNode.Type.safeBoxUpload || node.type == TransNode.Type.groupShareUpload) {
			base = TransferUtils.convertFile2BaseforTransfer(context,node.localPath);
			base.setParentCatalogId(node.nodeId);
		}else if (node.type == TransNode.Type.download  || node.type == TransNode.Type.groupShareDownload){// 云端目录
			base = TransferUtils.convertCloudFile2Base(node, getContentId(),context);
		} else {
			base = TransferUtils.convertUrlFile2Base(context,node);
		}
	}

	public Base getBase() {
		return base;
	}

	public int getChildNums() {
		return childNums;
	}

	public long getCompleteSize() {
		return node.completeSize;
	}

	public int getCompressQuality() {
		return base.getCompressQuality();
	}

	public String getContentId() {
		if (node != null) {
			if (node.file != null) {
				return node.file.contentId;
			}
		}
		return "";
	}

	public String getDigest() {
		return node.file.digest;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public boolean getErrorType() {
		// Returns false when the local file is gone or the error code is one of the listed codes,
		// and true otherwise. A blank path skips the file check.
		String filePath = getFilePath();
		if (!FileNameUtils.isBlank(filePath)) {
			if (!FileUtil.isFileExist(filePath)) {
				return false;
			}
		}
		if("208000515".equals(getErrorCode())){
			return false;
		}
		if("208000516".equals(getErrorCode())){
			return false;
		}
		if("9599".equals(getErrorCode())){
			return false;
		}
		if("1909011527".equals(getErrorCode())){
			return false;
		}
		if("1909011503".equals(getErrorCode())){
			return false;
		}
		if("1909011532".equals(getErrorCode())){
			return false;
		}
		if("1909011509".equals(getErrorCode())){
			return false;
		}
		return true;
	}

	public String getFileName() {
		if (node.type == TransNode.Type.downloadURL) {
			String path = node.localPath;
			// The name is the text after the last separator; for example "/sdcard/a/b.apk" gives
			// "b.apk", and a path with no separator is returned whole.
			return path.substring(path.lastIndexOf(File.separator) + 1);
		}
		return node.file.name;
	}

	public String getFilePath() {
		return base.getLocalPath();
	}

	public long getFileSize() {
		// downloadURL tasks report the size kept by setFileSize, while other tasks read
		// node.file.size.
		if (node.type == TransNode.Type.downloadURL) {
			return urlTaskFileSize;
		}
		return node.file.size;
	}

	public int getFileType() {
		return base.getFileType();
	}

	public String getIdPath() {
		return base.getIdPath();
	}

	public String getLocalPath() {
		return node.localPath;
	}

	public McsStatus getMcsStatus() {
		return node.status;
	}

	public double getMd5Complete() {
		return md5Complete;
	}

	public TransNode getNode() {
		return node;
	}

	public String getParentCatalogId() {
		return base.getParentCatalogId();
	}

	public String getPreviewPath() {
		return base.getPrePath();
	}

	public String getSpeed() {
		// MD5 preparation takes priority over the measured rate, and with no tracker the fixed
		// text "0K/S" is returned.
		if (isCalMD5()) {
			return MD5_SHOW_SPEED;
		}
		if (speed != null) {
			return speed.getSpeed();
		}
		return "0K/S";
	}

	public int getStatus() {
		return TransConverter.nodeToStatusCode(node);
	}

	public String getTaskId() {
		return node.id;
	}

	/**
	 * 保存到 map 的 key 值
	 */
	public String getTaskKey() {
		// The key is the Base id for upload types and the content id for cloud downloads. Every
		// other type, safeBoxDownload included, uses the download URL.
		if (node.type == TransNode.Type.upload || node.type == TransNode.Type.safeBoxShoot || node.type == TransNode.Type.safeBoxUpload || node.type == TransNode.Type.groupShareUpload) {
			return base.getId();
		} else if (node.type == TransNode.Type.download || node.type == TransNode.Type.groupShareDownload) {
			return node.file.contentId;
		} else {
			return base.getDownUrl();
		}
	}
	/**任务来源分类**/
	public  int getTaskType(){
		// Codes by node type: download 1, upload 2, safeBoxDownload 5, safeBoxUpload and
		// safeBoxShoot 6, groupShareDownload 7, groupShareUpload 8, and 4 for any other type.
		if (node.type == TransNode.Type.upload ) {
			return 2;
		}else if(node.type == TransNode.Type.download){
			return 1;
		}else if(node.type == TransNode.Type.safeBoxDownload){
			return 5;
		}else if(node.type == TransNode.Type.safeBoxUpload){
			return 6;
		}else if(node.type == TransNode.Type.safeBoxShoot){
			return 6;
		}else if(node.type == TransNode.Type.groupShareUpload){
			return 8;
		}else if(node.type == TransNode.Type.groupShareDownload){
			return 7;
		}else{
			return 4;
		}
	}


	public String getThumbnailUrl() {
		return node.file.thumbUrl;
	}

	@Override
	public int hashCode() {
		// Matches equals, which also compares node ids, so equal wrappers share a hash code.
		if (node != null && node.id != null) {
			return node.id.hashCode();
		}
		return super.hashCode();
	}

	public boolean isCalMD5() {
		return isCalMD5;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public boolean isFinished() {
		return isFinished;
	}

	public boolean isHeader() {
		return isHeader;
	}

	public boolean isSelectStatus() {
		return isSelectStatus;
	}

	public boolean isUploadTask() {
		// Unlike the constructors' upload branch, this counts shoot and does not count
		// safeBoxShoot.
		return node.type == TransNode.Type.safeBoxUpload || node.type == TransNode.Type.groupShareUpload
				|| node.type == TransNode.Type.upload || node.type == TransNode.Type.shoot;
	}

	public void setCalMD5(boolean isCalMD5) {
		this.isCalMD5 = isCalMD5;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public void setChildNums(int childNums) {
		this.childNums = childNums;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setFilePath(String filePath) {
		base.setLocalPath(filePath);
	}

	public void setFileSize(long fileSize) {
		// downloadURL tasks also keep the size in urlTaskFileSize, because their size getter reads
		// that field. node.file.size is updated whenever the node has a file.
		if (node.type == TransNode.Type.downloadURL) {
			this.urlTaskFileSize = fileSize;
		}
		if (node != null && node.file != null) {
			node.file.size = fileSize;
		}
	}

	public void setFinished(boolean isFinished) {
		this.isFinished = isFinished;
	}

	public void setHeader(boolean isHeader) {
		this.isHeader = isHeader;
	}

	public void setMd5Complete(double md5Complete) {
		this.md5Complete = md5Complete;
	}

	public void setNode(TransNode node) {
		// Points the speed tracker at the new node so that later updateProgress calls measure it.
		this.node = node;
		speed.setNode(node);
	}

	public void setSelectStatus(boolean isSelectStatus) {
		this.isSelectStatus = isSelectStatus;
	}

	public void setUploadFileName(String fileName){
		node.file.name = fileName;
	}

	@Override
	public String toString() {
		return "TransferTaskInfo{" +
				"node=" + node +
				", isHeader=" + isHeader +
				'}';
	}

	public void updateProgress() {
		// Refreshes the tracker's rate, which getSpeed then reports.
		speed.updateSpeed();
	}
	
}
