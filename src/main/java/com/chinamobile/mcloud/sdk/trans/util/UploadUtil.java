package com.chinamobile.mcloud.sdk.trans.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.util.StringUtil;
import com.chinamobile.mcloud.sdk.trans.bean.TransListItemInfo;
import com.chinamobile.mcloud.sdk.trans.okgo.OkGoUpload;
import com.chinamobile.mcloud.sdk.trans.okgo.db.UploadManager;
import com.chinamobile.mcloud.sdk.trans.okgo.model.Progress;
import com.chinamobile.mcloud.sdk.trans.upload.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The upload side of the transfer list: its rows, and start, pause, retry and removal of uploads. */
public class UploadUtil {
    private static final UploadUtil INSTANCE = new UploadUtil();
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private final List<TransListItemInfo> mTransLists = new ArrayList<>();

    public interface LoadCallBack {
        void callBack(List<TransListItemInfo> datas);
    }

    public static UploadUtil getInstance() {
        return INSTANCE;
    }

    private String userId() {
        return CloudSdkAccountManager.getUserInfo().getUserid();
    }

    /** The unfinished uploads of the current user. */
    public List<UploadTask> restoreUploadingTask() {
        return OkGoUpload.restore(UploadManager.getInstance().getDownloading(userId()));
    }

    public List<UploadTask> getUploadedTask() {
        return OkGoUpload.restore(UploadManager.getInstance().getFinished(userId()));
    }

    /** Rows of the upload tab: a header and the rows of the running uploads, then those of the finished ones. */
    public void loadTransListDatas(LoadCallBack callBack) {
        EXECUTOR.execute(() -> {
            mTransLists.clear();
            mTransLists.addAll(section(restoreUploadingTask(), false));
            mTransLists.addAll(section(getUploadedTask(), true));
            callBack.callBack(new ArrayList<>(mTransLists));
        });
    }

    private List<TransListItemInfo> section(List<UploadTask> tasks, boolean finished) {
        List<TransListItemInfo> rows = new ArrayList<>();
        for (UploadTask task : tasks) {
            if (rows.isEmpty()) rows.add(row(task, true, finished, tasks.size()));
            rows.add(row(task, false, finished, tasks.size()));
        }
        return rows;
    }

    private TransListItemInfo row(UploadTask task, boolean header, boolean finished, int count) {
        TransListItemInfo info = new TransListItemInfo();
        info.setUploadTask(task);
        info.setHeader(header);
        info.setTransferFinish(finished);
        info.setCount(count);
        return info;
    }

    /** Regroups rows by each task's current status, as after a transfer finished. */
    public List<TransListItemInfo> resetUploadTransListDatas(List<TransListItemInfo> rows) {
        List<UploadTask> running = new ArrayList<>();
        List<UploadTask> finished = new ArrayList<>();
        for (TransListItemInfo info : rows) {
            if (info.isHeader()) continue;
            (info.getUploadTask().progress.status == Progress.FINISH ? finished : running).add(info.getUploadTask());
        }
        List<TransListItemInfo> result = section(running, false);
        result.addAll(section(finished, true));
        return result;
    }

    public void clearTransListData() {
        mTransLists.clear();
    }

    /** Removes every finished upload, or every unfinished one. */
    public void clearAllUploadTask(boolean finished) {
        List<UploadTask> tasks = finished ? getUploadedTask() : restoreUploadingTask();
        for (UploadTask task : tasks) task.remove();
    }

    public void clearSingleUploadTask(UploadTask task, boolean deleteFile) {
        task.remove();
        if (deleteFile && task.progress.filePath != null) new File(task.progress.filePath).delete();
    }

    /** Starts every unfinished upload, or pauses them all. */
    public void pauseOrStartAllUploadTasks(Context context, boolean start) {
        for (UploadTask task : restoreUploadingTask()) {
            if (start) task.start();
            else task.pause();
        }
    }

    /** A running or waiting upload pauses; a paused or failed one starts again. */
    public void pauseOrStartUploadTask(Context context, UploadTask task) {
        int status = task.progress.status;
        if (status == Progress.LOADING || status == Progress.WAITING || status == Progress.NONE) task.pause();
        else if (status != Progress.FINISH) task.start();
    }

    /** After the network returns: uploads that stopped on a network error start again. */
    public void reUpload() {
        for (UploadTask task : restoreUploadingTask()) {
            if (task.progress.netWorkException == 1 || task.progress.status == Progress.WAITING) task.start();
        }
    }

    /** The network is gone: running uploads stop and wait for it. */
    public void waitNet() {
        for (UploadTask task : restoreUploadingTask()) {
            if (task.isRunning()) {
                task.pause();
                task.progress.netWorkException = 1;
                UploadManager.getInstance().update(Progress.buildUpdateContentValues(task.progress), task.progress.tag);
            }
        }
    }

    /** The local file of an uploaded cloud file, or "" when there is none. */
    public String getFilePathByContentId(String contentId) {
        if (StringUtil.isEmpty(contentId)) return "";
        for (Progress p : UploadManager.getInstance().getFinished(userId())) {
            if (contentId.equals(p.contentId) && p.filePath != null && new File(p.filePath).exists()) return p.filePath;
        }
        return "";
    }

    /** Opens a transferred file with the app that views its type. */
    public void onFileClick(Context context, Progress progress) {
        File file = new File(progress.filePath == null ? "" : progress.filePath);
        if (!file.exists()) {
            Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext == null ? "" : ext.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), mime == null ? "*/*" : mime)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, progress.fileName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
