/*
 * Uploads one local file into a cloud folder by driving a WeChatUploadTask. runTask hands the
 * target folder path to FolderPresetResolver with this task as callback, and onResolved then runs
 * execute. execute prepares the upload and adds an EXIF creation time to the extras before
 * starting it. Preparation picks RESUME when an upload record for the same local path exists in
 * that folder, and otherwise NEW or OVER_WRITE from configuration. putFileCallback filters the
 * upload's events before passing them to the caller, and cancel, pause and pending forward to the
 * upload once it exists.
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
import com.huawei.mcs.cloud.trans.helper.WeChatUploadTask;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.cloud.trans.node.TransNode.Oper;
import com.huawei.tep.utils.LogUtil2;
import com.huawei.tep.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NodeTransTask extends TransTask implements FolderPresetResolver.ResolveCallback {
    
	private static final String LOG_TAG = "e";

    /**
     * Created by the first prepareTask and reused afterwards; while it is null, cancel, pause and
     * pending only log.
     */
    private WeChatUploadTask putFile;
    
    private TransCallback callbackToInvoker;
    
    public NodeTransTask(TransNode uploadTaskInfo, TransCallback callback) {
    		this.transNode = uploadTaskInfo;
        this.callbackToInvoker = callback;
    }

    /**
     * Sits between the upload and the caller: it drops some events, turns progress events into
     * cancel or pause requests, and forwards the rest.
     */
    private TransCallback putFileCallback = new TransCallback() {
        
        @Override
        public int transCallback(Object userData, McsOperation operation, McsEvent event, BatchInfo batchInfo,
            TransNode[] avalible) {
            // With no caller to notify this returns -1; every other path returns 0.
            if (callbackToInvoker == null) {
                LogUtil2.error(LOG_TAG, "wechat transCallback, callbackToInvoker is null");
                return -1;
            }
            // Events from any operation other than the current upload are only logged, never
            // forwarded.
            if (operation != null && putFile != null && operation == putFile) {
                if (event == McsEvent.error) {
                    // An error carrying stateError is swallowed, while any other error falls
                    // through and is forwarded.
                    if (operation.result.mcsError == McsError.stateError) {
                        LogUtil2.error(LOG_TAG, "wechat transCallback, event = error, mcsError = stateError");
                        return 0;
                    }
                }
                else if (transNode.status == McsStatus.canceled && event == McsEvent.progress) {
                    // A cancel or pause recorded on the node takes effect at the upload's next
                    // progress event, and that progress event is not forwarded.
                    putFile.cancel();
                    return 0;
                }
                else if (transNode.status == McsStatus.paused && event == McsEvent.progress) {
                    putFile.pause();
                    return 0;
                }
                callbackToInvoker.transCallback(userData, operation, event, batchInfo, avalible);
                return 0;
            }
            LogUtil2.warn(LOG_TAG, "wechat transCallback, event = " + event + ", operation =  " + operation
                + ", mPutFile = " + putFile);
            return 0;
        }
        
    };

    /**
     * prepareTask must run first, because it creates or re-initialises putFile; the extras are
     * attached before exec so the upload sees the EXIF time.
     */
    private void execute() {
        prepareTask();
        if (transNode != null) {
            saveExifCreateTime();
            putFile.option(transNode.extras);
        }
        putFile.exec();
    }
    
    /**
     * An ExifCreateTime already present in extras is kept. A new map is created only when a time
     * was found, so extras can stay null.
     */
    private void saveExifCreateTime() {
        String time;
        if (transNode.extras != null) {
            if (!transNode.extras.containsKey("ExifCreateTime")) {
                time = getExifCreateTime();
                if (!StringUtils.isEmpty(time)) {
                    transNode.extras.put("ExifCreateTime", time);
                }
            }
        } else {
            time = getExifCreateTime();
            if (!StringUtils.isEmpty(time)) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("ExifCreateTime", time);
                transNode.extras = map;
            }
        }
    }
    
    /**
     * Returns null for anything that is not a photo. Removing colons and spaces turns EXIF's
     * "yyyy:MM:dd HH:mm:ss" into the same yyyyMMddHHmmss shape that the fallback produces.
     */
    private String getExifCreateTime() {
        String time = null;
        FileNode file = transNode.file;
        if (file == null || !(file.type == FileNode.Type.photo)) {
            return time;
        } else {
            try {
                ExifInterface exifInterface = new ExifInterface(transNode.localPath);
                time = exifInterface.getAttribute("DateTime");
                if (!StringUtils.isEmpty(time)) {
                    time = time.replace(":", "");
                    time = time.replace(" ", "");
                }
            } catch (IOException e) {
                // A failed EXIF read leaves time null, which sends the code to the file's
                // modification time below.
                e.printStackTrace();
            }
            if (time == null || "".equals(time)) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                File sourceFile = new File(transNode.localPath);
                // File.lastModified returns 0 for a missing file, so this then formats the epoch
                // instant in the default time zone rather than failing.
                time = simpleDateFormat.format(Long.valueOf(sourceFile.lastModified()));
            }
            return time;
        }
    }

    /**
     * The parent folder is the path up to and including its last '/', so "/a/b/c.jpg" gives
     * "/a/b/"; a path with no '/' gives an empty string.
     */
    private void prepareTask() {
        String remoteFolderPath;
        String localPath;
        boolean isContain = false;
        FileNode cloudNode;
    		remoteFolderPath = transNode.file.path;
    		localPath = transNode.localPath;
    		cloudNode = CacheDbUtil.getFileNodeByPath(remoteFolderPath.substring(0, remoteFolderPath.lastIndexOf("/") + 1), true);
        if (cloudNode != null) {
            // Looks for an earlier upload record of this local path inside the resolved folder.
            TransTaskRecord transRecord = UploadTaskDb.queryByLocalPath(McsContextHolder.getContext(), cloudNode.id, localPath);
            if (transRecord != null) {
                // A record in state 10000 is deleted, and the file is then sent as a new upload
                // instead of resumed.
                if (transRecord.state == 10000) {
                    UploadTaskDb.deleteByLocalPath(McsContextHolder.getContext(), transRecord.parentCatalogId, transRecord.localPath);
                } else if (transRecord.localPath != null && transRecord.localPath.equals(localPath)) {
                    isContain = true;
                }
            }
        }
        
        if (isContain) {
    			// A reused task is only re-initialised and returns early, so the event ID below is
    			// set only when the task is first created.
    			if (putFile != null) {
    				putFile.init(transNode.id, putFileCallback, transNode, Oper.RESUME);
    				return;
    			} else {
    				putFile = new WeChatUploadTask(transNode.id, putFileCallback, transNode, Oper.RESUME);
    				
    				// A node outside any batch passes on its EventID extra when one exists, while
    				// a node in a batch always gets "IGNORE_EVENT".
    				if (transNode.batchID == null) {
    					if ((transNode.extras != null) && !StringUtils.isEmpty(transNode.extras.get("EventID"))) {
    						String eventId = transNode.extras.get("EventID");
    						putFile.setEventID(eventId);
    					}
    				} else {
    					putFile.setEventID("IGNORE_EVENT");
    				}
    			}

    		} else {
            // 上传微信新文件
            int over_writeState = 0;
            if (TransNode.Type.backup == transNode.type) {
                // Integer.parseInt throws NumberFormatException when the configured value is
                // missing or not numeric.
                over_writeState = Integer.parseInt(McsConfig.getString("HiCloud_BakTask_Overwrite"));
            } else if (TransNode.Type.upload == transNode.type) {
                over_writeState = Integer.parseInt(McsConfig.getString("HiCloud_FileTask_Overwrite"));
            }

            // For other node types, or a configured value other than 0 or 1, oper stays null and
            // is passed to the upload as null.
            Oper oper = null;
            if (0 == over_writeState) {
                oper = Oper.NEW;
            } else if (1 == over_writeState) {
                oper = Oper.OVER_WRITE;
            }

    			if (putFile != null) {
    				putFile.init(transNode.id, putFileCallback, transNode, oper);
    				return;
    			} else {
    				putFile = new WeChatUploadTask(transNode.id, putFileCallback, transNode, oper);
    				
    				if (transNode.batchID == null) {
    					if ((transNode.extras != null) && !StringUtils.isEmpty(transNode.extras.get("EventID"))) {
    						String eventId = transNode.extras.get("EventID");
    						putFile.setEventID(eventId);
    					}
    				} else {
    					putFile.setEventID("IGNORE_EVENT");
    				}
    			}

        }
    }
    

    @Override
    public void onResolved() {
        // Called by FolderPresetResolver after the folder is resolved, and starts the actual
        // upload.
        execute();
    }

    @Override
    public void cancel() {
        LogUtil2.info(LOG_TAG, "transTask, cancelTask");
        if (putFile == null) {
            LogUtil2.info(LOG_TAG, "transTask, cancelTask, mPutFile is null");
            return;
        }
        putFile.cancel();
    }

    @Override
    public void pause() {
        LogUtil2.info(LOG_TAG, "transTask, pauseTask");
        if (putFile == null) {
            LogUtil2.info(LOG_TAG, "transTask, pauseTask, mPutFile is null");
            return;
        }
        putFile.pause();
    }

    @Override
    public void pending() {
        LogUtil2.info(LOG_TAG, "transTask, pauseTask");
        if (putFile == null) {
            LogUtil2.info(LOG_TAG, "transTask, pauseTask, mPutFile is null");
            return;
        }
        putFile.pending();
    }
    
    /**
     * Returns whatever putFile holds at this moment. On the first run it is non-null only if the
     * resolver called onResolved before resolve returned.
     */
    public synchronized McsOperation runTask() {
        String remotePath;
        String remoteFolderPath;
        
        if (transNode == null) {
            LogUtil2.error(LOG_TAG, "transTask, runTask, uploadTaskInfo is null");
            return null;
        }
        // Switching on a null status throws NullPointerException.
        switch (transNode.status) {
            case waitting:
            case running:
            case canceled:
            case failed:
            case paused:
                LogUtil2.debug(LOG_TAG, "wechat transTask, runTask, transNode state is " + transNode.status + ", transID is "
                    + transNode.id);
        			remotePath = transNode.file.path;
        			remoteFolderPath = remotePath.substring(0, remotePath.lastIndexOf("/") + 1);
        			new FolderPresetResolver().resolve(new String[] { remoteFolderPath }, this);
                break;
            // A succeeded node is not run again; any status not listed also does nothing and just
            // returns putFile.
            case succeed:
                LogUtil2.warn(LOG_TAG, "transTask, runTask, transNode state is succeed");
                break;
            default:
                break;
        }

        return putFile;
    }

}
