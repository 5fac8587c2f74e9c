/*
 * Minimal DownloadSource built from a file path alone, whose offset is always zero.
 */
package com.huawei.mcs.cloud.trans.download2;

public class SimpleDownloadSource implements DownloadSource {

    String localFilePath;

    public SimpleDownloadSource(String file) {
        localFilePath =  file;
    }

    @Override
    public Long getLocalFileOffset()
    {
        // Fixed at zero, and the path is never checked.
        return 0l;
    }

    @Override
    public String getLocalFilePath()
    {
        return localFilePath;
    }
}
