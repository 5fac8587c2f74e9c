/*
 * Client-side file-manager logic for cloud files: it queues downloads, creates cloud folders and
 * reports results through sendMessage from BasicLogic. download turns CloudFileInfoModel entries
 * into Base records that point at a shared local download folder, then hands them to
 * TransferTaskManager along with the caller's Handler. mkdirNDCatalog runs a
 * CreateCatalogOperation. On success it stores the new folder in either the share table or the
 * personal file table on a background thread, then posts the result. The nested OperateFile and
 * LoopOperate split large id sets into batches of at most MAX_OP_SIZE items, and handleMoveFail
 * maps error codes to message codes.
 */
package com.chinamobile.mcloud.sdk.backup.comm.fileManager;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.bean.Base;
import com.chinamobile.mcloud.sdk.backup.bean.CloudFileDao;
import com.chinamobile.mcloud.sdk.backup.bean.CloudFileInfoModel;
import com.chinamobile.mcloud.sdk.backup.bean.GlobalConstants;
import com.chinamobile.mcloud.sdk.backup.bean.TransferTaskCacheManager;
import com.chinamobile.mcloud.sdk.backup.bean.sms.TransferTaskManager;
import com.chinamobile.mcloud.sdk.backup.comm.fileManager.file.observer.CreateCatalogOperation;
import com.chinamobile.mcloud.sdk.backup.comm.logic.BeanUtils;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.ThreadRunner;
import com.chinamobile.mcloud.sdk.backup.imagebackup.api.BaseFileOperation;
import com.chinamobile.mcloud.sdk.backup.db.ShareFileDao;
import com.chinamobile.mcloud.sdk.backup.logic.BasicLogic;
import com.chinamobile.mcloud.sdk.backup.util.FileUtil;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.wechat.util.ToastUtil;
import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.huawei.mcs.cloud.file.catalog.CreateCatalogTask;
import com.huawei.mcs.cloud.file.content.CatalogInfo;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.cloud.trans.util.FileNameUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileManagerLogic extends BasicLogic implements IFileManagerLogic {
    /*** 空间满 ***/
    public static final String COPY_FILE_SPACE_LOW = "COPY_FILE_SPACE_LOW";
    /*** 超过今日可操作条目数 ***/
    public static final String COPY_FILE_OVER_TODAY_LIMIT = "COPY_FILE_OVER_TODAY_LIMIT";
    public static final String CLOUD_SHARE_GROUP_PART_SUCCESS = "cloud_share_group_part_success";
    public static final String KEY_SELECTED_SHARE_CATALOG_ID = "key_selected_share_catalog_id";
    public static final String KEY_SHARE_SUCCESS_CATALOGLIST = "key_share_success_cataloglist";
    public static final String KEY_SHARE_SUCCESS_CONTENTIDLIST = "key_share_success_contentidlist";
    public static final String KEY_SELECTED_SHARE_GROUP_ID = "key_selected_share_group_id";
    public static final String SHARE_SUCCESS_BUNDLE = "share_success_bundle";
    /*** 接口参数支持的最大操作条目数 **/
    public static final int MAX_OP_SIZE = 100;
    private static final String TAG = "FileManagerLogic";

    public FileManagerLogic() {

    }

    /**
     * 批量下载
     *
     * @param fileList
     * @param handler
     */
    @Override
    public void download(List<CloudFileInfoModel> fileList, Handler handler,
                         String type) {
        // A null or empty input gives an empty list, and the method returns before touching the
        // transfer manager, so the handler is not registered.
        List<Base> LocalFileList = cloufFile2Base(fileList);
        if (LocalFileList.isEmpty()) {
            return;
        }
        // One record already present in the download task cache is enough to show the downloading
        // toast. The toast is only informational: every record is still queued below, including
        // those already cached.
        boolean flag = false; // 判断是否正在下载
        for (Base localFile : LocalFileList) {
            if (TransferTaskCacheManager.getInstance().getTaskCache(TransNode.Type.download, localFile.getId()) != null) {
                flag = true;
                break;
            }
        }
        if (flag) {
            ToastUtil.showDefaultToast(mContext,
                    R.string.downloading);
        }
        // The handler is attached before the tasks are queued.
        TransferTaskManager.getInstance(mContext).addHandler(handler);
        LogUtil.endRecordTime();
        TransferTaskManager.getInstance(mContext).addTaskLists(LocalFileList, 1);
    }

    /**
     * Converts each cloud model into a Base whose local path is the shared download directory,
     * with the name passed through FileUtil.checkFileName against that directory. The cloud
     * model's local path is stored as the download URL. Null or empty input returns an empty list.
     */
    private List<Base> cloufFile2Base(List<CloudFileInfoModel> files) {
        long startTime = System.currentTimeMillis();
        LogUtil.d(TAG, "cloudFIle2Base start time= " + startTime);
        List<Base> bases = new ArrayList<Base>();
        if (files != null && !files.isEmpty()) {
            for (CloudFileInfoModel temp : files) {
                Base base = new Base();
                base.setId(temp.getFileID());
                String downpath = GlobalConstants.DisplayConstants.CLOUD_FILE_DOWNLOAD_PATH;
                base.setName(FileUtil.checkFileName(temp.getName(), downpath));
                base.setDownUrl(temp.getLocalPath());
                base.setSize(temp.getSize());
                base.setLastModifyTime(temp.getUpdateTime());
                base.setFileType(temp.getContentType());
                base.setDigest(temp.getDigest());
                base.setThumbnailUrl(temp.getThumbnailURL());
                base.setParentCatalogId(temp.getParentCatalogID());
                base.setIdPath(temp.getIdPath());
                base.setAllowCellular(temp.isAllowCellular);
                // The directory is created with mkdir, which makes only the last path level, and
                // only when it is absent and the path is not blank. This check runs once per file.
                if (!FileUtil.isFileExist(downpath)
                        && FileNameUtils.isNotBlank(downpath)) {
                    File downfile = new File(downpath);
                    downfile.mkdir();
                }
                base.setLocalPath(downpath);
                bases.add(base);
            }
        }

        long total = System.currentTimeMillis() - startTime;
        LogUtil.d(TAG, "cloudFIle2Base used time : " + total + "ms");
        return bases;
    }

    /**
     * Same mapping as the single-argument version, plus the share group id and group share path
     * copied onto every record.
     */
    private List<Base> cloufFile2Base(List<CloudFileInfoModel> files, String shareGroupId, String groupPath) {
        long startTime = System.currentTimeMillis();
        LogUtil.d(TAG, "cloudFIle2Base start time= " + startTime);
        List<Base> bases = new ArrayList<Base>();
        if (files != null && !files.isEmpty()) {
            for (CloudFileInfoModel temp : files) {
                Base base = new Base();
                base.setId(temp.getFileID());
                String downpath = GlobalConstants.DisplayConstants.CLOUD_FILE_DOWNLOAD_PATH;
                base.setName(FileUtil.checkFileName(temp.getName(), downpath));
                base.setDownUrl(temp.getLocalPath());
                base.setSize(temp.getSize());
                base.setGroupId(shareGroupId);
                base.setGroupSharePath(groupPath);
                base.setLastModifyTime(temp.getUpdateTime());
                base.setFileType(temp.getContentType());
                base.setDigest(temp.getDigest());
                base.setThumbnailUrl(temp.getThumbnailURL());
                base.setParentCatalogId(temp.getParentCatalogID());
                base.setIdPath(temp.getIdPath());
                base.setAllowCellular(temp.isAllowCellular);
                if (!FileUtil.isFileExist(downpath)
                        && FileNameUtils.isNotBlank(downpath)) {
                    File downfile = new File(downpath);
                    downfile.mkdir();
                }
                base.setLocalPath(downpath);
                bases.add(base);
            }
        }

        long total = System.currentTimeMillis() - startTime;
        LogUtil.d(TAG, "cloudFIle2Base used time : " + total + "ms");
        return bases;
    }

    /**
     * Prefixes the current user id unless the id already starts with it. For example, id "abc" for
     * user "u1" becomes "u1abc", while "u1abc" stays as is. With no logged-in user the prefix is
     * empty, so the id passes through unchanged.
     */
    private String getFullFileId(String fileId) {
        String userId = getUserId();
        if (fileId.startsWith(userId)) {
            return fileId;
        } else {
            return userId + fileId;
        }
    }

    private String getUserId() {
        UserInfo user = CloudSdkAccountManager.getUserInfo();
        if (user != null) {
            return user.getUserid();
        } else {
            return "";
        }
    }

    // 创建目录
    @Override
    public void mkdirNDCatalog(final Context context, final String catalogId, final String catalogName, int autoToRename, int isFolder, final String iphone, final String path, String groupId) {
        String fileId = catalogId;
        // The path argument doubles as the group id for the request. Only personal folders (path
        // null) get the user-prefixed parent id; share-group ids are sent as given.
        String groupID = path;
        if (groupID == null) {
            fileId = getFullFileId(fileId);
        }
        // A final copy for the callback. The callback uses it as the new folder's parent id, and
        // as the error target when path is null.
        final String fullFileId = fileId;
        BaseFileOperation.BaseFileCallBack callback = new BaseFileOperation.BaseFileCallBack() {
            @Override
            public void onSuccess(Object obj) {
                // Any success object other than a CreateCatalogTask, or one with no catalog info,
                // goes through onError with an empty code, which lands in the generic failure
                // message.
                if (obj instanceof CreateCatalogTask) {
                    final CatalogInfo catalogInfo = ((CreateCatalogTask) obj).output.catalogInfo;
                    final CloudFileInfoModel cloudFile = BeanUtils.turnCatalogInfoToCloudFile(catalogInfo);
                    cloudFile.setParentCatalogID(fullFileId);
                    if (catalogInfo != null) {
                        // Database writes run off the calling thread. The success message is sent
                        // only after the save, from that background thread.
                        ThreadRunner.runInThread(new Runnable() {
                            @Override
                            public void run() {
                                if (path != null) {
                                    // For a share folder the id path is the parent path with the
                                    // new catalog id appended, and the record is saved to the
                                    // share table under its parent id.
                                    cloudFile.setIdPath(path + catalogInfo.catalogId);
                                    cloudFile.setRecShare(true);
                                    ShareFileDao.getInstance(context, iphone).saveCloudFileInfo(cloudFile, fullFileId);
                                } else {
                                    CloudFileDao dao = CloudFileDao.getInstance(context, iphone);
                                    dao.saveCloudFileInfo(cloudFile);
                                }
                                sendMessage(318767107, cloudFile);
                            }
                        });
                    } else {
                        onError("");
                    }
                } else {
                    onError("");
                }

            }

            @Override
            public void onError(Object obj) {
                // Each known server code gets its own message. Anything else, including the empty
                // code from onSuccess, falls to the last branch. The message carries the share
                // path when there is one, otherwise the full parent id.
                if ("9405".equals(obj)) {
                    sendMessage(318767109, path == null ? fullFileId : path);
                } else if ("200000650".equals(obj)) {
                    sendMessage(318767110, path == null ? fullFileId : path);
                } else if ("9470".equals(obj)) {
                    sendMessage(318767150, path == null ? fullFileId : path);
                } else if ("200000409".equals(obj)) {
                    sendMessage(318767176, path == null ? fullFileId : path);
                } else {
                    sendMessage(318767108, path == null ? fullFileId : path);
                }
            }

            @Override
            public void onWeakNetError(Object objError) {
                // Weak-network failures are reported apart from server errors.
                sendMessage(318767139, path == null ? fullFileId : path);
            }
        };
        // fileId here equals fullFileId, so the request and the callback use the same parent id.
        CreateCatalogOperation operation = new CreateCatalogOperation(context, iphone, fileId, catalogName, autoToRename, isFolder, groupID, callback);
        operation.doRequest();
    }


    /**
     * Starts from a default failure code and swaps it for a specific one when the error string
     * matches. "9406" and "9149" share one message. The chosen code and the path are sent
     * together.
     */
    private void handleMoveFail(Object obj, String path) {
        int errorMsg = 536870950;
        if ("200000650".equals(obj)) {
            errorMsg = 536870975;
        } else if ("9470".equals(obj)) {
            errorMsg = 536870997;
        } else if ("9457".equals(obj)) {
            errorMsg = 536871006;
        } else if ("200000409".equals(obj)) {
            errorMsg = 536871025;
        } else if ("9406".equals(obj)
                || String.valueOf(9149).equals(obj)) {
            errorMsg = 536871033;
        }
        sendMessage(errorMsg, path);
    }

    /**
     * One batch of ids, with folders and files kept in separate arrays. The length getters assume
     * both arrays are non-null; a batch with no folders holds an empty array.
     */
    public static class OperateFile {
        // 目录ID
        private String[] catalogIds;
        // 文件ID
        private String[] contentIds;

        public OperateFile(String[] catalogIds, String[] contentIds) {
            this.catalogIds = catalogIds;
            this.contentIds = contentIds;
        }

        public String[] getCatalogIds() {
            return catalogIds;
        }

        public String[] getContentIds() {
            return contentIds;
        }

        public int getTotalCatalogLength() {
            return catalogIds.length;
        }

        public int getTotalContentLength() {
            return contentIds.length;
        }

        public int getTotalLength() {
            return catalogIds.length + contentIds.length;
        }

        public void setCatalogIds(String[] catalogIds) {
            this.catalogIds = catalogIds;
        }

        public void setContentIds(String[] contentIds) {
            this.contentIds = contentIds;
        }
    }

    /**
     * Splits folder and file ids into batches and hands them out in order. currentIndex starts at
     * -1, so the first getNext returns batch 0.
     */
    public static class LoopOperate {
        private List<OperateFile> opFiles = new ArrayList<OperateFile>();
        private int currentIndex = -1;

        public LoopOperate(String[] catalogIds, String[] contentIds) {
            initOpFiles(catalogIds, contentIds);
        }

        private int getTotalCatalogLength() {
            int len = 0;
            for (OperateFile temp : opFiles) {
                len += temp.getTotalCatalogLength();
            }
            return len;
        }

        private int getTotalContentLength() {
            int len = 0;
            for (OperateFile temp : opFiles) {
                len += temp.getTotalContentLength();
            }
            return len;
        }

        private int getTotalLength() {
            int len = 0;
            for (OperateFile temp : opFiles) {
                len += temp.getTotalLength();
            }
            return len;
        }


        /**
         * Each pass recounts how many folder and file ids the batches already hold, and stops when
         * that equals the input total. Folders are taken first, up to MAX_OP_SIZE per batch, and a
         * batch with room left is filled with files. Example with 150 folders and 70 files: batch
         * 1 holds 100 folders, batch 2 the last 50 folders plus 50 files, batch 3 the remaining 20
         * files. Empty inputs produce no batches, and null arrays throw.
         */
        private void initOpFiles(String[] catalogIds, String[] contentIds) {
            int length = catalogIds.length + contentIds.length;
            int catalogLen = 0;
            int contentLen = 0;

            while (true) {
                int totalLen = getTotalLength();
                catalogLen = getTotalCatalogLength();
                contentLen = getTotalContentLength();
                if (length == totalLen) {
                    break;
                } else {
                    // A total of MAX_OP_SIZE or fewer goes out as one batch holding the original
                    // arrays. The next pass then finds the totals equal and exits.
                    if (length <= MAX_OP_SIZE) {
                        OperateFile operateFiles = new OperateFile(catalogIds, contentIds);
                        opFiles.add(operateFiles);
                    } else {
                        // 获取切割目录长度
                        String[] newCatalogs;
                        String[] newContents;
                        int newCatalogLength = catalogIds.length - catalogLen;
                        if (newCatalogLength > MAX_OP_SIZE) {
                            newCatalogs = new String[MAX_OP_SIZE];
                            System.arraycopy(catalogIds, catalogLen, newCatalogs, 0,
                                    newCatalogs.length);
                            newContents = new String[0];
                        } else {
                            // Once the remaining folders fit, this can be zero folders, which
                            // leaves the whole batch for files.
                            newCatalogs = new String[catalogIds.length - catalogLen];
                            System.arraycopy(catalogIds, catalogLen, newCatalogs, 0,
                                    newCatalogs.length);
                            int newContentLength = contentIds.length - contentLen;
                            // Files fill only the room the folders left; for example, 50 folders
                            // leave room for 50 files.
                            if (newContentLength > MAX_OP_SIZE - newCatalogs.length) {
                                newContents = new String[MAX_OP_SIZE - newCatalogs.length];
                                System.arraycopy(contentIds, contentLen, newContents, 0,
                                        newContents.length);
                            } else {
                                newContents = new String[newContentLength];
                                System.arraycopy(contentIds, contentLen, newContents, 0,
                                        newContents.length);
                            }
                        }
                        OperateFile operateFiles = new OperateFile(newCatalogs, newContents);
                        opFiles.add(operateFiles);
                    }
                }
            }
        }

        /**
         * Throws once all batches are used, so check hasNext first.
         */
        public OperateFile getNext() {
            currentIndex += 1;
            return opFiles.get(currentIndex);
        }

        public boolean hasNext() {
            return currentIndex + 1 < opFiles.size();
        }

        public boolean isLast() {
            // True when the batch just returned is the final one. With no batches it is already
            // true before any getNext, since both sides are -1.
            return currentIndex == opFiles.size() - 1;
        }

    }

    /**
     * 排序文件夹
     *
     * @param fileList
     */
    private void sortCatalogInfo(List<CloudFileInfoModel> fileList) {
        // Moves fixed folders to the front of the list. For each listed id, in array order, the
        // first entry whose file id contains it is marked as a fixed directory and reinserted at
        // the next front position. Ids with no match are skipped, so the folders found sit ahead
        // of all others in the array's order.
        String[] ids = {
                "00019700101000000043",
                "00019700101000000044",
                "00019700101000000046",
                "00019700101000000045",
                "00019700101000000064",
                "00019700101000000041",
                "00019700101000000062"};
        int index = 0;
        for (String id : ids) {
            for (int i = 0; i < fileList.size(); i++) {
                CloudFileInfoModel temp = fileList.get(i);
                if (temp.getFileID().contains(id)) {
                    temp.setFixedDir(1);
                    // Removing and then inserting at index keeps the list size unchanged. The
                    // break stops after the first match for each id.
                    fileList.remove(temp);
                    fileList.add(index, temp);
                    index++;
                    break;
                }
            }
        }
    }
}
