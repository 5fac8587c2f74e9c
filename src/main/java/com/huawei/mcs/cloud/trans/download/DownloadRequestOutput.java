/*
 * Receives the parsed download response through Simple XML: resultCode from an attribute and the
 * download URL from an element named String, with unknown content ignored.
 */
package com.huawei.mcs.cloud.trans.download;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class DownloadRequestOutput {

    @Attribute(name = "resultCode", required = false)
    public int resultCode;

    @Element(name = "String", required = false)
    public String downloadURL;

    @Override
    public String toString() {
        return "DownloadRequestOutput [resultCode=" + resultCode + ", downloadURL=" + downloadURL + "]";
    }

}
