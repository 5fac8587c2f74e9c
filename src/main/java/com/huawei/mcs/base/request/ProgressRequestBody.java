package com.huawei.mcs.base.request;

import android.util.Log;

import com.b.c;
import com.b.e;
import com.b.h;
import com.b.l;
import com.b.s;
import com.huawei.mcs.api.patch.TaskCallback;
import com.huawei.mcs.api.patch.task.TransferTask;
import com.okhttp3.aa;
import com.okhttp3.u;

import java.io.IOException;

public class ProgressRequestBody extends aa {

    public static final String TAG = "com.huawei.mcs.base.c.a";

    private aa body;
    private TaskCallback progressListener;
    private e sink;
    private TransferTask request;

    /**
     * Static, so every instance shares the one-second throttle. A report from one upload can
     * suppress another upload's report within the same second.
     */
    private static long lastProgressTime;

    private final Long contentLength;

    public ProgressRequestBody(TransferTask request, aa body, TaskCallback progressListener) {
        this.body = body;
        this.progressListener = progressListener;
        this.request = request;
        // Range offset added to both reported values, so progress counts from the start of the
        // whole transfer. Example: offset 1000, b() 500 and 200 written reports 1200 of 1500.
        this.contentLength = request.getRange().getOffset();
    }

    @Override
    public u a() {
        return this.body.a();
    }

    @Override
    public long b() {
        return this.body.b();
    }

    private s wrapSink(s sink) {
        return new h(sink) {

            long bytesWritten = 0L;

            @Override
            public long a(c buffer, long byteCount) throws IOException {
                long bytes = super.a(buffer, byteCount);
                // A return of -1 adds nothing to the running count.
                bytesWritten += bytes != -1 ? bytes : 0;

                // report progress at most once per second
                long curTime = System.currentTimeMillis();
                if ((curTime - lastProgressTime >= 1000L) || (lastProgressTime == 0)) {
                    Log.d(TAG, "writeTo --> " + (bytesWritten == ProgressRequestBody.this.b() ? "end" : "progress"));
                    lastProgressTime = curTime;
                    ProgressRequestBody.this.progressListener.onProcess(ProgressRequestBody.this.request, ProgressRequestBody.this.b() + ProgressRequestBody.this.contentLength,
                            bytesWritten + ProgressRequestBody.this.contentLength);
                }

                return bytes;
            }
        };
    }

    @Override
    public e c() {
        // Built on the first c() call and reused afterwards, so every write goes through the same
        // counting wrapper.
        if (sink == null) {
            sink = l.a(wrapSink(body.c()));
        }

        return sink;
    }
}
