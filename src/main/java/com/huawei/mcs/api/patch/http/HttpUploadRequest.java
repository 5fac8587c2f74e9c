package com.huawei.mcs.api.patch.http;

import com.huawei.mcs.api.patch.request.UploadRequest;
import com.huawei.mcs.cloud.trans.upload2.UploadInput;

/** An upload of a local file's bytes, from the start of the given range. */
public class HttpUploadRequest extends UploadRequest {
    private String localFilePath;
    private long rangeStart;

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public void setRangeStart(long rangeStart) {
        this.rangeStart = rangeStart;
        setOffset(rangeStart);
    }

    /** The input gives the upload task, content type, size and range sent with the bytes. */
    public void setRequestBody(UploadInput input) {
        setTask(input);
    }
}
