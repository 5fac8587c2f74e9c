/*
 * Runs one upload for a TransNode in two stages: runTask asks a FolderPresetResolver to resolve
 * the target remote folder, and the resolver's onResolved callback then builds or re-initialises a
 * PutFileOperation and executes it. The mode is RESUME when the upload task database holds a
 * matching breakpoint record for that folder and local path; otherwise it is NEW or OVER_WRITE,
 * taken from configuration. Photo uploads get an ExifCreateTime extra before the extras go to the
 * operation. Events pass through a wrapper that filters them and applies lazy cancel or pause, as
 * the download task does.
 */
package com.huawei.mcs.cloud.trans.task2;

import android.media.ExifInterface;

import com.huawei.mcs.base.McsContextHolder;
import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.base.constant.BatchInfo;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.cloud.file.cache.CacheDbUtil;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.mcs.cloud.file.operation.FolderPresetResolver;
import com.huawei.mcs.cloud.trans.TransCallback;
import com.huawei.mcs.cloud.trans.base.database.UploadTaskDb;
import com.huawei.mcs.cloud.trans.base.database.record.TransTaskRecord;
import com.huawei.mcs.cloud.trans.helper.PutFileOperation;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.tep.utils.LogUtil2;
import com.huawei.tep.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传任务
 *
 */
public class UploadTask2 extends TransTask implements FolderPresetResolver.ResolveCallback {

    /**
     * 上传文件操作
     */
    private PutFileOperation putFile;

    /**
     * 传输回调函数
     */
    private TransCallback invokerCallback;

    /**
     * 构造函数
     *
     * @param uploadTask 上传任务
     * @param callback   传输回调
     */
    public UploadTask2(TransNode uploadTask, TransCallback callback) {
        this.transNode = uploadTask;
        this.invokerCallback = callback;
    }

    /**
     * 传输回调函数
     */
    private TransCallback callback = new TransCallback() {

        @Override
        public int transCallback(Object userData, McsOperation operation, McsEvent event, BatchInfo batch,
                                 TransNode[] nodes) {
            if (invokerCallback == null) {
                LogUtil2.error("UploadTask", "transCallback, callbackToInvoker is null");
                return -1;
            }

            // Events from any operation other than the current putFile, or arriving before it
            // exists, are dropped and answered with 0.
            if (operation == null || putFile == null || operation != putFile) {
                LogUtil2.warn("UploadTask", "transCallback, event = " + event + ", operation =  " + operation
                        + ", mPutFile = " + putFile);
                return 0;
            }

            // 状态错误的回调直接忽略
            if (event == McsEvent.error) {
                if (operation.result.mcsError == McsError.stateError) {
                    LogUtil2.error("UploadTask", "transCallback, event = error, mcsError = stateError");
                    return 0;
                }
            }

            // A canceled or paused status set on the node takes effect at the next progress event,
            // which stops the operation and is not forwarded.
            if (transNode.status == McsStatus.canceled && event == McsEvent.progress) {
                putFile.cancel();
                return 0;
            }

            if (transNode.status == McsStatus.paused && event == McsEvent.progress) {
                // 进度更新的时候处理暂停操作
                putFile.pause();
                return 0;
            }

            invokerCallback.transCallback(userData, operation, event, batch, nodes);
            return 0;
        }
    };

    /**
     * <p>
     * 开始执行上传任务
     * </p>
     */
    public synchronized McsOperation runTask() {

        if (transNode == null) {
            LogUtil2.error("UploadTask", "transTask, runTask, uploadTaskInfo is null");
            return null;
        }

        switch (transNode.status) {
            case failed:
            case paused:
            case waitting:
            case canceled:
            case running: {
                LogUtil2.debug("UploadTask", "transTask, runTask, transNode state is " + transNode.status
                        + ", transID is " + transNode.id);

                // 先解析目标文件夹，解析完成后再上传
                String rPath = transNode.file.path;
                // Strips the file name and keeps the folder with its trailing slash, e.g.
                // /a/b/c.jpg gives /a/b/; a path with no slash gives an empty string.
                rPath = rPath.substring(0, rPath.lastIndexOf("/") + 1);

                FolderPresetResolver resolver = new FolderPresetResolver();
                // Uploading continues in onResolved, not here, so the returned putFile is whatever
                // exists when resolve returns: on a first run it is null unless the resolver calls
                // back before returning.
                resolver.resolve(new String[]{rPath}, this);
            }
            break;
            case succeed: {
                LogUtil2.warn("UploadTask", "transTask, runTask, transNode state is succeed");
            }
            break;
            default:
                break;
        }
        return putFile;
    }

    /**
     * 文件夹解析完成回调
     */
    @Override
    public void onResolved() {
        // Second stage of runTask, started by the resolver once the folder path is resolved.
        startUpload();
    }

    /**
     * 开始执行上传操作
     */
    private void startUpload() {

        // resolveOper must run first because it creates putFile on the first run; option and exec
        // below would otherwise hit a null operation.
        resolveOper();
        if (transNode != null) {
            // The Exif time is added before option so the extras map handed to the operation
            // already holds it.
            ensureExifCreateTime();
            putFile.option(transNode.extras);
        }
        putFile.exec();
    }

    /**
     * 缺少时补充Exif创建时间
     */
    private void ensureExifCreateTime() {
        // Existing extras are only extended when ExifCreateTime is absent; a null map is replaced
        // only when there is a date to put in, so non-photos keep null extras.
        if (transNode.extras != null) {
            if (!transNode.extras.containsKey("ExifCreateTime")) {
                String dateTime = getExifDateTime();
                if (!StringUtils.isEmpty(dateTime)) {
                    transNode.extras.put("ExifCreateTime", dateTime);
                }
            }
        } else {
            String dateTime = getExifDateTime();
            if (!StringUtils.isEmpty(dateTime)) {
                Map<String, String> extras = new HashMap<String, String>();
                extras.put("ExifCreateTime", dateTime);
                transNode.extras = extras;
            }
        }
    }

    /**
     * 获取Exif日期字符串
     *
     * @return Exif日期字符串
     */
    private String getExifDateTime() {
        String dateTime = null;
        // Only photo nodes get a date; any other type returns null.
        if (transNode.file != null && transNode.file.type == FileNode.Type.photo) {
            ExifInterface mExifInterface;
            try {
                mExifInterface = new ExifInterface(transNode.localPath);
                dateTime = mExifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                if (!StringUtils.isEmpty(dateTime)) {
                    // Removing colons and spaces turns the Exif form yyyy:MM:dd HH:mm:ss into the
                    // 14-digit yyyyMMddHHmmss form, matching the fallback below.
                    dateTime = dateTime.replace(":", "");
                    dateTime = dateTime.replace(" ", "");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // When there is no Exif date, or reading it fails, the file's last-modified time is
            // formatted instead; for a missing file that time is 0, which formats as the epoch in
            // the local time zone.
            if (dateTime == null || "".equals(dateTime)) {
                File localFile = new File(transNode.localPath);
                dateTime = new SimpleDateFormat("yyyyMMddHHmmss").format(localFile.lastModified());
            }
        }
        return dateTime;
    }

    /**
     * <p>
     * 上传文件时进行决策
     * </p>
     *
     * <p>
     * 有可用的断点记录时为续传，否则按配置决定新建或覆盖
     * </p>
     */
    private void resolveOper() {
        String rPath = transNode.file.path;
        String lPath = transNode.localPath;
        boolean resume = false;

        // 去掉文件名
        rPath = rPath.substring(0, rPath.lastIndexOf("/") + 1);

        // The breakpoint lookup needs the cached folder node id; with no cached node the upload is
        // never a resume.
        FileNode dirNode = CacheDbUtil.getFileNodeByPath(rPath, true);
        if (dirNode != null) {
            // 查询断点记录
            TransTaskRecord entity = UploadTaskDb.queryByLocalPath(McsContextHolder.getContext(), dirNode.id, lPath);
            if (entity != null) {
                // A record with state 10000 is deleted and the upload falls through to the new or
                // overwrite path; any other record resumes only when its local path equals this
                // node's.
                if (entity.state == 10000) {
                    // 删除该记录，走新建流程
                    UploadTaskDb.deleteByLocalPath(McsContextHolder.getContext(), entity.taskId, entity.localPath);
                } else if (entity.localPath != null && entity.localPath.equals(lPath)) {
                    resume = true;
                }
            }
        }

        // 断点续传设定
        if (resume) {
            // A re-init returns early here, so the remote file name, event ID and remotePathInput
            // below are set only when the operation is first created.
            if (putFile != null) {
                putFile.init(transNode.id, callback, transNode, TransNode.Oper.RESUME);
                return;
            } else {
                putFile = new PutFileOperation(transNode.id, callback, transNode, TransNode.Oper.RESUME);
                // 设置远程文件名
                putFile.setRemoteFileName(transNode.file.name);
                // Batch members are marked IGNORE_EVENT; standalone uploads carry a non-empty
                // EventID from extras if there is one.
                if (transNode.batchID == null) {
                    if (transNode.extras != null) {
                        String eventIDStr = transNode.extras.get("EventID");
                        if (!StringUtils.isEmpty(eventIDStr)) {
                            putFile.setEventID(eventIDStr);
                        }
                    }
                } else {
                    putFile.setEventID("IGNORE_EVENT");
                }
            }
        } else {
            // Backup and upload tasks read separate config keys, and other types keep flag 0 and
            // upload as NEW; Integer.parseInt throws NumberFormatException on a null or
            // non-numeric value.
            int overwriteFlag = 0;
            if (TransNode.Type.backup == transNode.type) {
                // 备份
                String overwriteStr = McsConfig.getString("HiCloud_BakTask_Overwrite");
                overwriteFlag = Integer.parseInt(overwriteStr);
            } else if (TransNode.Type.upload == transNode.type) {
                // 上传
                String overwriteStr = McsConfig.getString("HiCloud_FileTask_Overwrite");
                overwriteFlag = Integer.parseInt(overwriteStr);
            }

            TransNode.Oper oper = null;
            // Flag 0 means NEW and 1 means OVER_WRITE; any other value leaves oper null, which is
            // passed on as is.
            if (overwriteFlag == 0) {
                // 新建
                oper = TransNode.Oper.NEW;
            } else if (1 == overwriteFlag) {
                // 覆盖
                oper = TransNode.Oper.OVER_WRITE;
            }

            if (putFile != null) {
                putFile.init(transNode.id, callback, transNode, oper);
                return;
            } else {
                // 普通新传
                putFile = new PutFileOperation(transNode.id, callback, transNode, oper);

                // 设置远程文件名
                putFile.setRemoteFileName(transNode.file.name);

                if (transNode.batchID == null) {
                    if (transNode.extras != null) {
                        String eventIDStr = transNode.extras.get("EventID");
                        if (!StringUtils.isEmpty(eventIDStr)) {
                            putFile.setEventID(eventIDStr);
                        }
                    }
                } else {
                    // 忽略事件ID
                    putFile.setEventID("IGNORE_EVENT");
                }
            }
        }
        // Reached only when putFile was just created, since both re-init branches return earlier.
        putFile.setRemotePathInput(transNode.file.remotePathInput);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancel() {
        LogUtil2.info("UploadTask", "transTask, cancelTask");
        // cancel, pause and pending are no-ops until onResolved has created putFile.
        if (putFile == null) {
            LogUtil2.info("UploadTask", "transTask, cancelTask, mPutFile is null");
            return;
        }

        putFile.cancel();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void pause() {
        LogUtil2.info("UploadTask", "transTask, pauseTask");
        if (putFile == null) {
            LogUtil2.info("UploadTask", "transTask, pauseTask, mPutFile is null");
            return;
        }

        putFile.pause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void pending() {
        LogUtil2.info("UploadTask", "transTask, pauseTask");
        if (putFile == null) {
            LogUtil2.info("UploadTask", "transTask, pauseTask, mPutFile is null");
            return;
        }

        putFile.pending();
    }

}
