/*
 * Maps the addMsgRt element of the reply. msgID, diskInfo, upld and deduplicate are all optional,
 * so a missing one stays null, or 0 for deduplicate, and unknown elements are ignored because
 * strict is false.
 */
package com.huawei.mcs.cloud.msg.addmsg;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * AddMsgResult
 *
 */
@Root(name = "addMsgRt", strict = false)
public class AddMsgResult {

    @Element(name = "msgID", required = false)
    public String msgId;

    @Element(name = "diskInfo", required = false)
    public DiskInfo diskInfo;

    @Element(name = "upld", required = false)
    public UploadTaskInfo upload;

    @Element(name = "deduplicate", required = false)
    public int deduplicate;

    @Override
    public String toString() {
        return "AddMsgRt [msgID=" + msgId + ", diskInfo=" + diskInfo + ", upld="
                + upload +", deduplicate=" + deduplicate + "]";
    }
}
