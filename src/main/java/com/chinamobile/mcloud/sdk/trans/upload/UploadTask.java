package com.chinamobile.mcloud.sdk.trans.upload;

import android.os.Handler;
import android.os.Looper;

import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.XmlUtil;
import com.chinamobile.mcloud.sdk.trans.EventTag;
import com.chinamobile.mcloud.sdk.trans.TransferUtil;
import com.chinamobile.mcloud.sdk.trans.okgo.OkGo;
import com.chinamobile.mcloud.sdk.trans.okgo.OkGoUpload;
import com.chinamobile.mcloud.sdk.trans.okgo.db.UploadManager;
import com.chinamobile.mcloud.sdk.trans.okgo.model.Progress;
import com.chinamobile.mcloud.sdk.trans.upload.listener.UploadListener;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Future;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * One upload: asks the cloud for an upload address (XML uploadFile request to the upload service:
 * owner, file name and size, and the target: a personal catalog, a group path or a family cloud
 * path), then sends the file's bytes there with progress. progress.uploadType: 1 personal,
 * 2 family, 3 share group; progress.path holds the target catalog, progress.folder the group or
 * cloud id.
 */
public class UploadTask implements Runnable {
    public static final int TYPE_PERSONAL = 1;
    public static final int TYPE_FAMILY = 2;
    public static final int TYPE_GROUP = 3;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public final Progress progress;
    private final Map<Object, UploadListener> listeners = new LinkedHashMap<>();
    private Future<?> future;
    private volatile boolean stopRequested;
    private volatile int generation;

    public UploadTask(Progress progress) {
        this.progress = progress;
    }

    public void register(UploadListener listener) {
        if (listener != null) listeners.put(listener.tag, listener);
    }

    public void unRegister(Object tag) {
        listeners.remove(tag);
    }

    public synchronized void start() {
        if (progress.status == Progress.FINISH || (future != null && !future.isDone())) return;
        stopRequested = false;
        generation++;
        progress.status = Progress.WAITING;
        save();
        future = OkGoUpload.getInstance().submit(this);
    }

    public synchronized void pause() {
        stopRequested = true;
        if (future != null) future.cancel(true);
        future = null;
        if (progress.status != Progress.FINISH) {
            progress.status = Progress.PAUSE;
            progress.speed = 0;
            save();
            post(l -> l.onProgress(progress));
        }
    }

    public void remove() {
        pause();
        OkGoUpload.getInstance().removeTask(progress.tag);
        UploadManager.getInstance().delete(progress.tag);
        post(l -> l.onRemove(progress));
    }

    public boolean isRunning() {
        return future != null && !future.isDone();
    }

    @Override
    public void run() {
        final int gen = generation;
        progress.status = Progress.LOADING;
        progress.netWorkException = 0;
        save();
        post(l -> l.onStart(progress));
        File file = new File(progress.filePath);
        try {
            UploadFileReq req = new UploadFileReq();
            UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
            req.ownerMSISDN = userInfo.getAccount();
            req.fileName = progress.fileName;
            req.fileSize = file.length();
            req.uploadType = progress.uploadType;
            req.parentCatalogID = progress.path;
            req.targetID = progress.folder;
            Request request = new Request.Builder()
                    .url(CloudSdkBaseUrlConfig.BASE_URL_OSE_1 + "richlifeApp/devapp/IUploadAndDownload")
                    .headers(okhttp3.Headers.of(NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken())))
                    .post(RequestBody.create(XmlUtil.Object2XmlString(req), MediaType.parse("application/xml; charset=utf-8")))
                    .build();
            UploadFileRsp rsp;
            try (Response response = OkGo.getInstance().getOkHttpClient().newCall(request).execute()) {
                rsp = XmlUtil.xml2Object(response.body().string(), UploadFileRsp.class);
            }
            if (stopped(gen)) return;
            if (rsp == null || rsp.resultCode != 0 || rsp.uploadResult == null) {
                progress.resultCode = rsp == null ? "" : String.valueOf(rsp.resultCode);
                fail();
                return;
            }
            progress.contentId = rsp.uploadResult.contentID;
            progress.totalSize = file.length();
            CountingBody body = new CountingBody(file);
            body.gen = gen;
            Request put = new Request.Builder().url(rsp.uploadResult.redirectionUrl)
                    .header("uploadtaskID", String.valueOf(rsp.uploadResult.uploadTaskID))
                    .post(body).build();
            try (Response response = OkGo.getInstance().getOkHttpClient().newCall(put).execute()) {
                if (!stopped(gen) && !response.isSuccessful()) {
                    progress.resultCode = String.valueOf(response.code());
                    fail();
                    return;
                }
            }
            if (stopped(gen)) return;
            progress.currentSize = progress.totalSize;
            progress.fraction = 1f;
            progress.speed = 0;
            progress.status = Progress.FINISH;
            progress.date = System.currentTimeMillis();
            save();
            post(l -> l.onProgress(progress));
            post(l -> l.onFinish(progress.contentId, progress));
            TransferUtil.sendUploadNotifyEvent(EventTag.ON_UPLOAD_FINISH, EventTag.TRANSFER_ACTION);
        } catch (IOException | RuntimeException e) {
            if (stopped(gen)) return;
            Logger.e("UploadTask", "upload failed: " + e);
            progress.netWorkException = 1;
            fail();
        }
    }

    private boolean stopped(int gen) {
        return stopRequested || gen != generation;
    }

    private void fail() {
        progress.status = Progress.ERROR;
        progress.speed = 0;
        save();
        post(l -> l.onProgress(progress)); // the lists redraw a row on progress, as on every change of state
        post(l -> l.onError(progress));
    }

    private void save() {
        UploadManager.getInstance().update(Progress.buildUpdateContentValues(progress), progress.tag);
    }

    private interface Call {
        void on(UploadListener l);
    }

    private void post(Call call) {
        MAIN.post(() -> {
            for (UploadListener l : listeners.values().toArray(new UploadListener[0])) call.on(l);
        });
    }

    /** The file's bytes, counted into the progress as they go out. */
    private class CountingBody extends RequestBody {
        private final File file;
        int gen;

        CountingBody(File file) {
            this.file = file;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("application/octet-stream");
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            progress.currentSize = 0; // each attempt (the client retries a failed one) sends the whole file again
            try (Source source = Okio.source(file)) {
                Buffer buffer = new Buffer();
                long last = System.currentTimeMillis();
                long lastSize = 0;
                long read;
                while ((read = source.read(buffer, 8192)) != -1) {
                    if (stopped(gen)) throw new IOException("paused");
                    sink.write(buffer, read);
                    progress.currentSize += read;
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
        }
    }

    public static class UploadFileReq {
        public String ownerMSISDN;
        public String fileName;
        public long fileSize;
        public int uploadType;
        public String parentCatalogID;
        public String targetID;
    }

    public static class UploadFileRsp {
        public int resultCode;
        public UploadResult uploadResult;
    }

    public static class UploadResult {
        public String uploadTaskID;
        public String redirectionUrl;
        public String contentID;
    }
}
