/*
 * Runs photo and video backup and restore transfers as one shared TransTask in the bakTask group.
 * BackupTaskCenter holds the in-memory queue, and the lookup, status, progress and removal
 * overrides delegate to it. Entry points return an empty array when paired input arrays differ in
 * length, make a random batch id when none is given, and build nodes through inherited helpers or
 * createTransNodes. reloadTasks refills the center from the stored backup list, and deleteTasks
 * clears tasks from the dispatcher, cloud, database and disk.
 */
package com.huawei.mcs.transfer.task;

import com.huawei.mcs.base.McsContextHolder;
import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.transfer.task.record.db.TransRecordDb;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.mcs.cloud.trans.base.constant.TransConstant.Quality;
import com.huawei.mcs.cloud.trans.base.database.TransListDb;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.cloud.trans.node.TransNode.Type;
import com.huawei.mcs.cloud.trans.task.TransTask;
import com.huawei.mcs.cloud.trans.dispatch.BackupTaskCenter;
import com.huawei.mcs.cloud.trans.dispatch.TransTaskDispatcher;
import com.huawei.mcs.common.CommonUtil;
import com.huawei.tep.utils.LogUtil2;
import com.huawei.tep.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class BackupTaskManager2 extends TransTask {
	
	private static BackupTaskManager2 instance = new BackupTaskManager2();

	/**
	 * srcFileId is stored according to transfer type: as the cloud file id for download and
	 * restore, as the content id for upload and backup, and as node.url for downloadURL. For
	 * example, a backup of /a.jpg with id c1 gives file.contentId c1 and file.localPath /a.jpg.
	 */
	private TransNode createTaskNodeByPath(String srcFileId, String srcFilePath,
										   String exifCreateTime, String batchId, TransNode.Type transType, FileNode.Type fileType) {
		TransNode node = new TransNode();
		node.id = UUID.randomUUID().toString();
		node.batchID = batchId;
		node.localPath = srcFilePath;
		node.status = McsStatus.waitting;
		node.order = getUserId();
		node.type = transType;
		node.mode = fileType;
		FileNode file = new FileNode();

		if (transType == TransNode.Type.download || transType == TransNode.Type.restore) {
			file.id = srcFileId;
		} else if (transType == TransNode.Type.upload || transType == TransNode.Type.backup) {
			file.contentId = srcFileId;
		} else if (transType == TransNode.Type.downloadURL) {
			node.url = srcFileId;
		}
		file.localPath = srcFilePath;
		node.file = file;

		// node.extras is assigned only when a capture time is given; otherwise this method leaves
		// it untouched.
		if (!StringUtils.isEmpty(exifCreateTime)) {
			node.extras = new HashMap<String,String>();
			node.extras.put("ExifCreateTime", exifCreateTime);
		}
		return node;
	}

	/**
	 * Each array is read at index i for every i below srcFileIds.length, so srcFilePaths and
	 * exifCreateTime must be non-null and at least that long. Nodes keep input order, and each one
	 * passes through prepareTask before it is collected.
	 */
	private TransNode[] createTransNodes(String[] srcFileIds, String[] srcFilePaths, String[] exifCreateTime, String[] urls,
										 TransNode.Type transType, FileNode.Type fileType, String transId) {

		LogUtil2.info(getLogTag(), "transTask, addUploadTasks, start");

		List<TransNode> taskList = new ArrayList<TransNode>();

		for (int i = 0; i < srcFileIds.length; i++) {
			TransNode node = createTaskNodeByPath(srcFileIds[i], srcFilePaths[i], exifCreateTime[i], transId, transType,
					fileType);
			prepareTask(node, transType);
			taskList.add(node);
		}
		LogUtil2.info(getLogTag(), "transTask, addUploadTasks, end");

		return taskList
				.toArray(new TransNode[taskList.size()]);
	}

	/**
	 * Each call takes a new low priority value from BackupTaskCenter, and createTaskNodeByPath
	 * stores that value as node.order.
	 */
	@Override
	protected Long getUserId() {
		return BackupTaskCenter.getInstance().getNewLowPriority();
	}



	@Override
	protected String getTransGroup() {
		return "bakTask";
	}

	public static synchronized BackupTaskManager2 getInstance() {
		return instance;
	}

	/**
	 * 启动指定id的任务
	 */
	@Override
	public void startTask(String taskId, boolean doAtOnce) {
		super.startTask(taskId, doAtOnce);
	}

	/**
	 * 获取所有任务
	 */
	public TransNode[] getTaskList() {
		return getAllTasks();
	}

	@Override
	protected TransNode[] getAllTasks() {
		return BackupTaskCenter.getInstance().getCurTaskLst();
	}

	@Override
	protected int countTasksByStatus(McsStatus status) {
		return BackupTaskCenter.getInstance().getTaskNumByStatus(status);
	}

	@Override
	protected TransNode setTaskStatus(String taskId, McsStatus status) {
		return BackupTaskCenter.getInstance().updateTaskStatusAndPriority(taskId, status);
	}

	@Override
	protected void updateTaskProgress(String taskId, long progress) {
		BackupTaskCenter.getInstance().updateTaskProgress(taskId, progress);
	}

	@Override
	protected void doTaskFinish(String taskId, String contentID) {
		// The base finish runs first; the content id is then written to TransRecordDb only when it
		// is non-empty.
		super.doTaskFinish(taskId, contentID);
		if (!StringUtils.isEmpty(contentID)) {
			TransRecordDb.updateContentId(McsContextHolder.getContext(), taskId, contentID);
		}
	}

	@Override
	protected TransNode[] getTasksByStatus(McsStatus status) {
		return BackupTaskCenter.getInstance().getCurTaskLstByStatus(status);
	}

	@Override
	protected TransNode updateTaskStatus(String taskId, McsStatus status) {
		return BackupTaskCenter.getInstance().updateTaskStatus(taskId, status);
	}

	@Override
	protected TransNode findConflictTask(TransNode node) {
		// The lookup uses only node.mode, so tasks are matched by file mode, not by id or path.
		return BackupTaskCenter.getInstance().getLastRunningNode(node.mode);
	}

	@Override
	protected TransNode getTaskById(String taskId) {
		return BackupTaskCenter.getInstance().getTransNodeByID(taskId);
	}

	@Override
	protected TransNode removeTaskFromMemory(String taskId) {
		return BackupTaskCenter.getInstance().removeTaskFromQueue(taskId);
	}

	@Override
	protected TransNode findRunningTask(String taskId) {
		// Sets the node to paused in the center, along with its priority, and returns it;
		// pauseTask relies on this before it stops the node in the dispatcher.
		return BackupTaskCenter.getInstance().updateTaskStatusAndPriority(taskId, McsStatus.paused);
	}

	@Override
	protected List<TransNode> getRunnableTasks() {
		return BackupTaskCenter.getInstance().getNodesToRun();
	}

	@Override
	protected TransNode lookupTask(String taskId) {
		// The lookup also changes state: the node is set to pendding in the center.
		return BackupTaskCenter.getInstance().updateTaskStatusAndPriority(taskId, McsStatus.pendding);
	}

	@Override
	public void pauseTask(String taskId) {
		// An empty id, or one for which the center returns no node, ends the call without stopping
		// anything.
		if (StringUtils.isEmpty(taskId))
			return;
		TransNode node = findRunningTask(taskId);
		if (node == null)
			return;
		TransTaskDispatcher.stopTask(node);
	}

	/**
	 * dbId entries with no node in the center are skipped, while idList alone decides which
	 * database rows are deleted.
	 */
	protected void deleteTasks(String[] dbId, String idList) {
		LogUtil2.info(getLogTag(), "transTask, deleteTask");
		if (CommonUtil.isEmpty(dbId))
			return;

		StringBuilder contentIds = new StringBuilder();
		List<String> contentList = new ArrayList<String>();

		StringBuilder localPaths = new StringBuilder();
		List<String> localPathList = new ArrayList<String>();

		for (String id : dbId) {
			TransNode node = BackupTaskCenter.getInstance().getTransNodeByID(id);
			if (node != null) {
				// A started node that the dispatcher cancels stays out of the cloud delete lists;
				// only nodes it did not cancel that are upload, backup or shoot are added.
				if (!TransTaskDispatcher.cancelStartedTask(node)) {
					if (node.type == TransNode.Type.upload
							|| node.type == TransNode.Type.backup
							|| node.type == TransNode.Type.shoot) {
						// The contains checks keep each value once, so two nodes that share
						// content id c1 add 'c1' a single time.
						if (!contentList.contains(node.file.contentId)) {
							contentList.add(node.file.contentId);
							contentIds.append(quoteLiteral(node.file.contentId)).append(",");
						}
						if (!localPathList.contains(node.localPath)) {
							localPathList.add(node.localPath);
							localPaths.append(quoteLiteral(node.localPath)).append(",");
						}
					}
				}
				deleteLocalFile(node);
			}
		}

		// 去掉最后的逗号
		if (contentIds.length() > 0) {
			contentIds = contentIds.deleteCharAt(contentIds
					.lastIndexOf(","));
		}
		if (localPaths.length() > 0) {
			localPaths = localPaths.deleteCharAt(localPaths
					.lastIndexOf(","));
		}
		// 发起删除云端任务，根据cid删除
		TransTaskDispatcher.deleteCloudTask(contentIds.toString(),
				localPaths.toString());
		// 发起删除本地任务，根据idlist删除
		TransListDb.deleteTasksByIdList(McsContextHolder.getContext(), idList);
		autoRunAllTask();
	}

	private static String quoteLiteral(String value) {
		// Doubles each single quote and wraps the value in quotes, so it's becomes 'it''s'; null
		// becomes 'null' through String.valueOf.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	@Override
	public void deleteTask(String[] taskId) {
		super.deleteTask(taskId);
	}



	/**
	 * 增加时光机任务
	 */
	@Override
	protected void insertTask(TransNode node, TransNode.Type insertType) {
		// Only backup and restore nodes enter the wait queue; a node of any other type is dropped
		// without notice.
		if (insertType == TransNode.Type.backup || insertType == TransNode.Type.restore) {
			BackupTaskCenter.getInstance().addTaskToWaitQueue(node);
		}
	}

	public void removeTasks(final String[] taskId, final String idList) {
		deleteTasks(taskId, idList);
	}

	@Override
	protected String getLogTag() {
		return "BakTask";
	}

	/**
	 * 时光机照片备份接口
	 *
	 * @param transId   传输id
	 * @return
	 */
	public TransNode[] backupPhotos(String[] localPath, String[] thumbnailPath, String transId, Quality quality, boolean overwrite) {

		if (!isSameLength(localPath, thumbnailPath)) {
			LogUtil2.error(getLogTag(), "transTask, backupPhotos, checkInput error");
			return new TransNode[0];
		}

		LogUtil2.info(
				getLogTag(),
				"transTask, backupPhotos, size = " + localPath.length
						+ ", batchID = " + transId);

		if (transId == null) {
			transId = UUID.randomUUID().toString();
		}

		// Local paths fill the id slot of addPathTasks and thumbnail paths fill the path slot,
		// with no capture times.
		TransNode[] taskList = addPathTasks(localPath, thumbnailPath, null, TransNode.Type.backup,
				FileNode.Type.photo, transId);
		
		McsConfig.getBoolean("HiCloud_TimeLine_Backup_Photo", true);
          
        return taskList;
	}

	/**
	 * 时光机下载接口
	 *
	 * @param exifCreateTime 创建时间
	 * @param batchID        传输id
	 * @return
	 */
	public TransNode[] restorePhotos(String[] cloudContentId, String[] localPath, String[] exifCreateTime,
			String batchID) {

		if (!isSameLength(cloudContentId, localPath)) {
			LogUtil2.error(getLogTag(), "transTask, restorePhotos, checkInput error");
			return new TransNode[0];
		}

		LogUtil2.info(getLogTag(), "transTask, restorePhotos, size = "
				+ cloudContentId.length + ", batchID = " + batchID);

		if (batchID == null) {
			batchID = UUID.randomUUID().toString();
		}

		TransNode[] taskList = addPathTasks(cloudContentId, localPath, exifCreateTime,
				TransNode.Type.restore, FileNode.Type.photo, batchID);

		McsConfig.getBoolean("HiCloud_TimeLine_Restore_Photo", true);

		return taskList;
	}

	public TransNode[] backupPhotosWithSecondary(String[] localPaths, String[] thumbnailPaths, String[] exifCreateTimes,
			String batchID, Quality quality, boolean overwrite) {

		if (!isSameLength(localPaths, thumbnailPaths)) {
			LogUtil2.error(getLogTag(), "transTask, backupPhotos, checkInput error");
			return new TransNode[0];
		}

		LogUtil2.info(getLogTag(), "transTask, backupPhotos, size = " + localPaths.length + ", batchID = " + batchID);

		if (batchID == null) {
			batchID = UUID.randomUUID().toString();
		}

		// Unlike backupPhotos, this builds nodes with createTransNodes, so exifCreateTimes must be
		// non-null and at least as long as localPaths.
		TransNode[] taskList = createTransNodes(localPaths, thumbnailPaths, exifCreateTimes, null, TransNode.Type.backup,
				FileNode.Type.photo, batchID);

		McsConfig.getBoolean("HiCloud_TimeLine_Backup_Photo", true);

		return taskList;
	}

	public TransNode[] reloadTasks() {
		// The center is cleared before the read, so when nothing is stored the center stays empty
		// and the method returns null, not an empty array.
		BackupTaskCenter.getInstance().clear();
		TransNode[] nodes = TransListDb.getBackupTasks(McsContextHolder.getContext());
		syncTaskStatus(nodes);
 		if(nodes == null || nodes.length == 0){
			return null;
		}
		BackupTaskCenter.getInstance().addTasksToWaitQueue(nodes );
		// init runs only after the nodes are queued, and the result is the center's current list,
		// not the raw database array.
		BackupTaskCenter.getInstance().init();
		return getAllTasks();

	}

	/**
	 * Photo backup as the backup module asks for it: each local file goes up into the catalog
	 * given beside it (the video album takes video nodes), under one batch.
	 */
	public TransNode[] backup(String[] parentIds, String[] localPaths, String batchId, Quality quality, boolean realtime) {
		return backupWithTime(parentIds, localPaths, null, batchId, quality, realtime);
	}

	/** As backup, with each file's capture time (yyyyMMddHHmmss) sent as its ExifCreateTime. */
	public TransNode[] backupWithTime(String[] parentIds, String[] localPaths, String[] times, String batchId,
									  Quality quality, boolean realtime) {
		if (!isSameLength(parentIds, localPaths)) {
			LogUtil2.error(getLogTag(), "transTask, backupWithTime, checkInput error");
			return new TransNode[0];
		}
		if (StringUtils.isEmpty(batchId)) {
			batchId = UUID.randomUUID().toString();
		}
		// times may be null; when it is given, it must be at least as long as localPaths.
		List<TransNode> nodes = new ArrayList<TransNode>();
		for (int i = 0; i < localPaths.length; i++) {
			FileNode file = new FileNode(new java.io.File(localPaths[i]));
			file.localPath = localPaths[i];
			file.parentId = parentIds[i];
			if (times != null && !StringUtils.isEmpty(times[i])) {
				file.extras = new HashMap<String, String>();
				file.extras.put("ExifCreateTime", times[i]);
			}
			// A parent id equal to this fixed catalog id selects video; any other parent id, null
			// included, gives photo. The same mode is set on both the file and the task.
			FileNode.Type mode = "00019700101000000044".equals(parentIds[i]) ? FileNode.Type.video : FileNode.Type.photo;
			file.type = mode;
			// One addFileTasks call per file, all under the same batchId; the returned array joins
			// each call's nodes in input order.
			nodes.addAll(java.util.Arrays.asList(addFileTasks(new FileNode[]{file}, null, TransNode.Type.backup, mode, batchId, null)));
		}
		return nodes.toArray(new TransNode[nodes.size()]);
	}
}
