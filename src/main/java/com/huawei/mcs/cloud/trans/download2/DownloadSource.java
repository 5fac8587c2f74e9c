/*
 * Exposes the local file path of a download and a Long offset into that file.
 */
package com.huawei.mcs.cloud.trans.download2;

public interface DownloadSource {
    public Long getLocalFileOffset();

    public String getLocalFilePath();

}
