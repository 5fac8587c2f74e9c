/*
 * Wraps a download response body so that reading it reports progress for a TransferTask to a
 * TaskCallback. source() builds, once, a buffered source over a ForwardingSource that counts the
 * bytes read, and each counted read may call onProcess with totals shifted by the task's range
 * offset. Reports are throttled through one static timestamp.
 */
package com.huawei.mcs.base.request;

import android.util.Log;

import com.huawei.mcs.api.patch.TaskCallback;
import com.huawei.mcs.api.patch.task.TransferTask;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import java.io.IOException;

public class ProgressRequestBody extends ResponseBody {

    public static final String TAG = "com.huawei.mcs.base.c.a";

    private ResponseBody body;
    private TaskCallback progressListener;
    private BufferedSource bufferedSource;
    private TransferTask request;

    /**
     * Static, so every instance shares the one-second throttle: a report from one body delays
     * reports from any other body read within the same second.
     */
    private static long lastProgressTime;

    private final Long rangeOffset;

    public ProgressRequestBody(TransferTask request, ResponseBody body, TaskCallback progressListener) {
        this.body = body;
        this.progressListener = progressListener;
        this.request = request;
        // Range offset added to both reported values, so progress counts from the start of the
        // whole transfer. Example: offset 1000, contentLength() 500 and 200 written reports 1200 of 1500.
        this.rangeOffset = request.getRange().getOffset();
    }

    @Override
    public MediaType contentType() {
        return this.body.contentType();
    }

    @Override
    public long contentLength() {
        return this.body.contentLength();
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {

            long bytesWritten = 0L;

            @Override
            public long read(Buffer buffer, long byteCount) throws IOException {
                long bytes = super.read(buffer, byteCount);
                // End of stream returns -1, which adds nothing to the count.
                bytesWritten += bytes != -1 ? bytes : 0;

                // report progress at most once per second
                long curTime = System.currentTimeMillis();
                // The zero check lets the very first read report at once; reads inside the window
                // are counted but not reported.
                if ((curTime - lastProgressTime >= 1000L) || (lastProgressTime == 0)) {
                    Log.d(TAG, "writeTo --> " + (bytesWritten == ProgressRequestBody.this.contentLength() ? "end" : "progress"));
                    lastProgressTime = curTime;
                    // Arguments go total first, then current, which the request listener reorders
                    // into its sizes array.
                    ProgressRequestBody.this.progressListener.onProcess(ProgressRequestBody.this.request, ProgressRequestBody.this.contentLength() + ProgressRequestBody.this.rangeOffset,
                            bytesWritten + ProgressRequestBody.this.rangeOffset);
                }

                return bytes;
            }
        };
    }

    @Override
    public BufferedSource source() {
        // Built on the first source() call and reused afterwards, so every write goes through the same
        // counting wrapper.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(body.source()));
        }

        return bufferedSource;
    }
}
