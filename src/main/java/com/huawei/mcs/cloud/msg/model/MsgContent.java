/*
 * Describes one entry of a message's content list, mapped to sn, name, size, type, url, cid and
 * ctn for reading and written under the same names by AddMsgReq.buildXml. AddMsgReq rejects a name
 * over 255 characters, a url over 1024 and a cid over 32.
 */
package com.huawei.mcs.cloud.msg.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class MsgContent {
    
    @Element(name = "sn", required = false)
    public int serialNo;

    @Element(name = "name", required = false)
    public String name;

    @Element(name = "size", required = false)
    public int size;

    @Element(name = "type", required = false)
    public int type;

    @Element(name = "url", required = false)
    public String url;

    @Element(name = "cid", required = false)
    public String contentId;

    @Element(name = "ctn", required = false)
    public int contentCount;

    @Override
    public String toString() {
        return "MsgCtn [sn=" + serialNo + ", name=" + name + ", size=" + size
                + ", type=" + type + ", url=" + url + ", cid=" + contentId
                + ", ctn=" + contentCount + "]";
    }
}
