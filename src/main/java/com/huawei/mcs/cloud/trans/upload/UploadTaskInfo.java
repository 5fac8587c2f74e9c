/*
 * Maps an uploadTaskInfo XML element through Simple XML: the task ID, the upload URL and an
 * optional array of FileUploadInfo entries read from the fileUploadInfos element; absent parts
 * stay null.
 */
package com.huawei.mcs.cloud.trans.upload;

import java.util.Arrays;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.Root;

@Root(name = "uploadTaskInfo", strict = false)
public class UploadTaskInfo {
    @Element(name = "taskID", required = false)
    public String taskID;

    @Element(name = "uploadURL", required = false)
    public String uploadURL;

    @ElementArray(name = "fileUploadInfos", required = false)
    public FileUploadInfo[] fileUploadInfos;

    @Override
    public String toString() {
        return "UploadTaskInfo [taskID=" + taskID + ", uploadURL=" + uploadURL + ", fileUploadInfos="
                + Arrays.toString(fileUploadInfos) + "]";
    }

}
