/*
 * Describes one upload as a POST request carrying a key, a start offset (0 unless set) and the
 * upload input that supplies the data; the constructor fixes the method so callers never set it.
 */
package com.huawei.mcs.api.patch.request;

import com.huawei.mcs.api.patch.HttpRequest;
import com.huawei.mcs.cloud.trans.upload2.UploadInput;

public class UploadRequest extends HttpRequest {
    private String key;
    private long offset;
    private UploadInput task;

    public UploadRequest() {
        setMethod("POST");
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setTask(UploadInput task) {
        this.task = task;
    }

    @Override
    public int getType() {
        // Type code 1, distinct from DownloadRequest's 2.
        return 1;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public UploadInput getUploadInput() {
        return task;
    }
}
