/*
 * Simple XML binding for the uploadResult element, holding the task id, a redirection url, the new
 * content list and catalog ids. Every member is optional, and unlisted elements are ignored
 * because strict is false.
 */
package com.huawei.mcs.cloud.trans.uploadrequest;

import java.util.Arrays;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "uploadResult", strict = false)
public class UploadResult {

    @Element(name = "uploadTaskID", required = false)
    public String       uploadTaskID;

    @Element(name = "redirectionUrl", required = false)
    public String       redirectionUrl;

    @Element(name = "newContentIDList", required = false)
    public NewContentList newContentIDList;

    @Element(name = "catalogID", required = false)
    public String[] catalogIDList;

    @Override
    public String toString()
    {
        return "UploadResult [uploadTaskID=" + uploadTaskID + ", redirectionUrl=" + redirectionUrl + ", newContentIDList="
                + newContentIDList + ", catalogIDList=" + Arrays.toString(catalogIDList) + "]";
    }
}
