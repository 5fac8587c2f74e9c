package com.huawei.mcs.cloud.file.factory;

import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.cloud.file.FileResultListener;
import com.huawei.mcs.cloud.file.operation.GetFileInfoOperation;

public class FileOperationFactory {
    /**
     * Always builds a GetFileInfoOperation; contentIDs and localOnly (cache only, no server) are passed on unchanged.
     */
    public static McsOperation create(Object owner, FileResultListener listener, String[] contentIDs, boolean localOnly) {
        return new GetFileInfoOperation(owner, listener, contentIDs, localOnly);
    }
}
