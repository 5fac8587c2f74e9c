/*
 * Streams a local file as an OkHttp request body, starting past a byte offset, and reports upload
 * progress to a TaskCallback. The offset is taken from the input's content length, so the body
 * length is the file size minus those skipped bytes. writeTo copies the file in chunks of up to
 * 8192 bytes and stops at end of file or once the task is canceled. Progress callbacks are
 * throttled through a static timestamp that every instance shares.
 */
package com.huawei.mcs.base.request;

import android.util.Log;

import com.huawei.mcs.api.patch.TaskCallback;
import com.huawei.mcs.api.patch.Task2;
import com.huawei.mcs.cloud.trans.upload2.UploadInput;
import com.huawei.tep.utils.LogUtil2;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import java.io.File;
import java.io.IOException;

public class UploadProgressRequestBody extends RequestBody {
    private Task2 task;
    private TaskCallback listener;
    private MediaType contentType;
    private File file;
    private final long offset;

    public UploadProgressRequestBody(Task2 task, UploadInput input, TaskCallback listener) {
        this.task = task;
        contentType = MediaType.parse(input.getContentType());
        file = new File(input.getLocalFilePath());
        // Used as the count of leading bytes to skip, not as the length of the body.
        offset = input.getContentLength();
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public long contentLength() {
        // Example: a 10000-byte file with offset 3000 gives 7000; it is recomputed from
        // file.length() on each call, so the file must not change size during the upload.
        return file.length() - offset;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        BufferedSource source = null;
        try {
            source = Okio.buffer(Okio.source(file));
            if (offset > 0) {
                source.skip(offset);
            }
            Buffer sin = new Buffer();
            // remain is captured once, so the last-chunk test compares against a fixed total.
            long remain = contentLength();
            long byteCount = 0L;
            while (true) {
                long currbyteCount = source.read(sin, 8192L);
                // Cancellation is checked after each read, so the chunk just read is not written.
                if (currbyteCount == -1L || task.isCanceled()) {
                    break;
                }
                sink.write(sin, currbyteCount);
                byteCount += currbyteCount;
                long currTime = System.currentTimeMillis();
                // progress is reported at most once a second, plus the first and the last chunk
                if (currTime - lastNotifyTime >= 1000 || (lastNotifyTime == 0 || (byteCount == remain))) {
                    Log.d("UploadRequestBody", "writeTo --> " + (byteCount == remain ? "end" : "progress"));
                    lastNotifyTime = currTime;
                    // Total is offset plus remain, the whole file length; with offset 3000 and
                    // 4096 bytes written, done is 7096 of 10000.
                    listener.onProcess(task, offset + remain, offset + byteCount);
                }
            }
        } catch (Exception e) {
            LogUtil2.e("UploadProgressRequestBody", e.toString());
            // Non-IO failures are wrapped so writeTo only ever throws IOException.
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            throw new IOException(e);
        } finally {
            // The file source is closed whether the copy ends, is canceled or fails.
            if (source != null) {
                source.close();
            }
        }
    }

    // shared by all instances
    private static long lastNotifyTime = 0;
}
