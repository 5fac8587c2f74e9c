/*
 * Maps a newContent XML element through Simple XML; every element is optional and unknown ones are
 * ignored.
 */
package com.huawei.mcs.cloud.trans.upload;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "newContent", strict = false)
public class NewContent {
    @Element(name = "contentID", required = false)
    public String contentID;

    @Element(name = "contentName", required = false)
    public String contentName;

    @Element(name = "isNeedUpload", required = false)
    public String isNeedUpload;

    /**
     * fileEtag and fileVersion are boxed Long, so a missing element stays null, while the int
     * overridenFlag falls back to 0.
     */
    @Element(name = "fileEtag", required = false)
    public Long fileEtag;

    @Element(name = "fileVersion", required = false)
    public Long fileVersion;

    @Element(name = "overridenFlag", required = false)
    public int overridenFlag;

    @Override
    public String toString() {
        return "NewContent [contentID=" + contentID + ", contentName=" + contentName + ", isNeedUpload=" + isNeedUpload + ", fileEtag=" + fileEtag + ", fileVersion=" + fileVersion + ", overridenFlag=" + overridenFlag + "]";
    }
}
