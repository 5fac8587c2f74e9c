/*
 * Read-only view of an upload's content type, range, task id, size, numeric length and local file
 * path.
 */
package com.huawei.mcs.cloud.trans.upload2;

public interface UploadInput {

    public String getContentType();

    public String getRange();

    public String getUploadTaskID();

    public String getContentSize();

    public long getContentLength();

    public String getLocalFilePath();

}
