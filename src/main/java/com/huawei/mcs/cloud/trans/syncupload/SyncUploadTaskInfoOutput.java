/*
 * Simple XML binding for the sync-upload response: resultCode from an attribute and an optional
 * array of UploadTaskInfo. strict = false ignores unknown content, so a missing attribute leaves 0
 * and a missing array leaves null.
 */
package com.huawei.mcs.cloud.trans.syncupload;

import com.huawei.mcs.cloud.trans.upload.UploadTaskInfo;

import java.util.Arrays;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class SyncUploadTaskInfoOutput {
    @Attribute(name = "resultCode", required = false)
    public int resultCode;
    @ElementArray(name = "array", required = false)
    public UploadTaskInfo[] offLineArray;

    @Override
    public String toString()
    {
        return "SyncUploadTaskInfoOutput [resultCode=" + resultCode + ", offLineArray=" + Arrays.toString(offLineArray)
                + "]";
    }
}
