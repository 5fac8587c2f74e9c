/*
 * Maps one receipt entry: the receiver string from rcv and the status from stat, which stays 0
 * when absent.
 */
package com.huawei.mcs.cloud.msg.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class MsgReceiptReport {

    @Element(name = "rcv", required = false)
    public String receiver;

    @Element(name = "stat", required = false)
    public int status;

    @Override
    public String toString() {
        return "MsgRcvRpt [rcv=" + receiver + ", stat=" + status + "]";
    }

}
