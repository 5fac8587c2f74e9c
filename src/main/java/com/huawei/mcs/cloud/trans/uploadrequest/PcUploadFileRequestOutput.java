/*
 * Simple XML binding for the upload-request response: an optional resultCode attribute and an
 * optional uploadResult element. Unknown content is ignored, and missing parts leave 0 or null.
 */
package com.huawei.mcs.cloud.trans.uploadrequest;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class PcUploadFileRequestOutput {

    @Attribute(name = "resultCode", required = false)
    public int          resultCode;

    @Element(name = "uploadResult", required = false)
    public UploadResult uploadResult;

    @Override
    public String toString()
    {
        return "PcUploadFileRequestOutput [resultCode=" + resultCode + ", uploadResult=" + uploadResult + "]";
    }
}
