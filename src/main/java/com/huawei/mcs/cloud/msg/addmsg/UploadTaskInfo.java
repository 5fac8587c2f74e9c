/*
 * Maps an upld XML element to an upload task ID, a redirection URL and a nested NewContentIdList
 * parsed by that class's own mapping; an absent child leaves its field null, and unknown children
 * are skipped.
 */
package com.huawei.mcs.cloud.msg.addmsg;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "upld", strict = false)
public class UploadTaskInfo
{
    @Element(name = "uploadTaskID", required = false)
    public String uploadTaskId;
    
    @Element(name = "redirectionUrl", required = false)
    public String redirectionUrl;
    
    @Element(name = "newContentIDList", required = false)
    public NewContentIdList newContentIdList;
    
    @Override
    public String toString()
    {
        return "Upld [uploadTaskID=" + uploadTaskId + ", redirectionUrl=" + redirectionUrl + ", newContentIDList="
                + newContentIdList + "]";
    }
}
