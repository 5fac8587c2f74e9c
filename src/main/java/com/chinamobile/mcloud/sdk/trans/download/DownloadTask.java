package com.chinamobile.mcloud.sdk.trans.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.trans.EventTag;
import com.chinamobile.mcloud.sdk.trans.TransferUtil;
import com.chinamobile.mcloud.sdk.trans.download.family.FamilyDownloader;
import com.chinamobile.mcloud.sdk.trans.download.group.GroupDownloader;
import com.chinamobile.mcloud.sdk.trans.download.listener.DownloadFileUrlListener;
import com.chinamobile.mcloud.sdk.trans.download.listener.DownloadListener;
import com.chinamobile.mcloud.sdk.trans.download.mcs.McsDownloader;
import com.chinamobile.mcloud.sdk.trans.okgo.OkGoDownload;
import com.chinamobile.mcloud.sdk.trans.okgo.db.DownloadManager;
import com.chinamobile.mcloud.sdk.trans.okgo.model.Progress;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Future;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One download: asks the server for the file's address (personal, share-group or family file by
 * progress.downloadType), fetches it with the transfer client
 * (resuming from the bytes already on disk) into progress.filePath, and reports progress to its
 * listeners and to the transfer table.
 */
public class DownloadTask implements Runnable {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public final Progress progress;
    private final Map<Object, DownloadListener> listeners = new LinkedHashMap<>();
    private Future<?> future;
    private volatile boolean stopRequested;
    private volatile boolean removeRequested;

    public DownloadTask(Progress progress) {
        this.progress = progress;
    }

    public void register(DownloadListener listener) {
        if (listener != null) listeners.put(listener.tag, listener);
    }

    public void unRegister(Object tag) {
        listeners.remove(tag);
    }

    public void priority(int priority) {
        progress.priority = priority;
        save();
    }

    /** Queues the task unless it is already queued, running or finished. */
    public synchronized void start() {
        if (progress.status == Progress.FINISH || (future != null && !future.isDone())) return;
        stopRequested = false;
        removeRequested = false;
        progress.status = Progress.WAITING;
        save();
        future = OkGoDownload.getInstance().submit(this);
    }

    /** Starts this task and every other one that waits. */
    public void startAll() {
        start();
        OkGoDownload.getInstance().startAll();
    }

    public synchronized void pause() {
        stopRequested = true;
        if (progress.status == Progress.WAITING || progress.status == Progress.NONE) {
            removeRunnable();
            progress.status = Progress.PAUSE;
            save();
            post(l -> l.onProgress(progress));
        }
    }

    /** Takes the task out of the queue without changing its row. */
    public synchronized void removeRunnable() {
        if (future != null) future.cancel(false);
        future = null;
    }

    /** Stops the task and removes it, its row and its partial file. */
    public void removeSingeTask() {
        removeRequested = true;
        stopRequested = true;
        removeRunnable();
        OkGoDownload.getInstance().removeTask(progress.tag);
        DownloadManager.getInstance().delete(progress.tag);
        if (progress.status != Progress.FINISH && progress.filePath != null) {
            new File(progress.filePath).delete();
        }
        post(l -> l.onRemove(progress));
    }

    public boolean isRunning() {
        return future != null && !future.isDone();
    }

    @Override
    public void run() {
        progress.status = Progress.LOADING;
        progress.netWorkException = 0;
        save();
        post(l -> l.onStart(progress));
        final String[] url = new String[1];
        final Object lock = new Object();
        synchronized (lock) {
            DownloadFileUrlListener listener = result -> {
                synchronized (lock) {
                    url[0] = result == null ? "" : result;
                    lock.notifyAll();
                }
            };
            if (progress.downloadType == GroupDownloader.DOWNLOAD_TYPE) {
                GroupDownloader.getInstance().getDownloadUrl(progress, listener);
            } else if (progress.downloadType == FamilyDownloader.DOWNLOAD_TYPE) {
                FamilyDownloader.getInstance().getDownloadUrl(progress, listener);
            } else {
                McsDownloader.getInstance().getMcsDownloadFileUrl(progress, listener);
            }
            while (url[0] == null) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        if (TextUtils.isEmpty(url[0])) {
            progress.resultCodeGetURl = progress.resultCode;
            fail(null);
            return;
        }
        download(url[0]);
    }

    private void download(String url) {
        File file = new File(progress.filePath);
        File folder = file.getParentFile();
        if (folder != null && !folder.exists()) folder.mkdirs();
        long start = file.exists() ? file.length() : 0;
        try (Response response = McsDownloader.getInstance().createRequest(url)
                .headers("Range", "bytes=" + start + "-").execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                progress.resultCode = String.valueOf(response.code());
                fail(null);
                return;
            }
            if (response.code() != 206) start = 0;
            long length = body.contentLength();
            if (length >= 0) progress.totalSize = start + length;
            progress.currentSize = start;
            try (InputStream in = body.byteStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.setLength(start);
                out.seek(start);
                byte[] buffer = new byte[8192];
                long last = System.currentTimeMillis();
                long lastSize = start;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (stopRequested) {
                        progress.status = Progress.PAUSE;
                        progress.speed = 0;
                        save();
                        if (!removeRequested) post(l -> l.onProgress(progress));
                        return;
                    }
                    out.write(buffer, 0, n);
                    progress.currentSize += n;
                    progress.fraction = progress.totalSize > 0 ? progress.currentSize * 1f / progress.totalSize : 0;
                    long now = System.currentTimeMillis();
                    if (now - last >= 300) {
                        progress.speed = (progress.currentSize - lastSize) * 1000 / (now - last);
                        last = now;
                        lastSize = progress.currentSize;
                        save();
                        post(l -> l.onProgress(progress));
                    }
                }
            }
            progress.totalSize = progress.currentSize;
            progress.fraction = 1f;
            progress.speed = 0;
            progress.status = Progress.FINISH;
            progress.date = System.currentTimeMillis();
            save();
            McsDownloader.getInstance().updateDownloadFileDatabase(progress);
            post(l -> l.onProgress(progress));
            post(l -> l.onFinish(file, progress));
            TransferUtil.sendUploadNotifyEvent(EventTag.ON_DOWNLOAD_FINISH, EventTag.TRANSFER_ACTION);
        } catch (Exception e) {
            Logger.e("DownloadTask", "download failed: " + e);
            progress.netWorkException = 1;
            fail(e);
        }
    }

    private void fail(Exception e) {
        progress.status = Progress.ERROR;
        progress.speed = 0;
        save();
        post(l -> l.onProgress(progress)); // the lists redraw a row on progress, as on every change of state
        post(l -> l.onError(progress));
    }

    private void save() {
        McsDownloader.getInstance().updateDatabase(progress);
    }

    private interface Call {
        void on(DownloadListener l);
    }

    private void post(Call call) {
        MAIN.post(() -> {
            for (DownloadListener l : listeners.values().toArray(new DownloadListener[0])) call.on(l);
        });
    }
}
