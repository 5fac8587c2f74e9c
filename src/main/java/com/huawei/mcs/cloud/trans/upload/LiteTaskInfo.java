/*
 * Holds a task ID, content ID and path; Simple XML maps only path, since taskID and contentID
 * carry no annotation.
 */
package com.huawei.mcs.cloud.trans.upload;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class LiteTaskInfo {

    public String taskID;

    public String contentID;

    @Element(name = "path", required = false)
    public String path;

    @Override
    public String toString() {
        return "LiteTaskInfo [taskID=" + taskID + ", contentID=" + contentID + ", path=" + path + "]";
    }

}
