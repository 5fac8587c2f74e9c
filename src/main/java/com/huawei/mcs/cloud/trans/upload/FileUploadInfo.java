/*
 * Maps one fileUploadInfo XML element through Simple XML: fName to fileName, pgs to progress, kept
 * as text, and contentID; absent elements leave the field null.
 */
package com.huawei.mcs.cloud.trans.upload;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "fileUploadInfo", strict = false)
public class FileUploadInfo {
    @Element(name = "fName", required = false)
    public String fileName;

    @Element(name = "pgs", required = false)
    public String progress;

    @Element(name = "contentID", required = false)
    public String contentID;

    @Override
    public String toString() {
        return "FileUploadInfo [fName=" + fileName + ", pgs=" + progress + ", contentID=" + contentID + "]";
    }

}
