/*
 * Pairs one message, read from the uniMsg element, with its receipt reports, read as an array from
 * rcvRpt; either one stays null when absent.
 */
package com.huawei.mcs.cloud.msg.model;

import java.util.Arrays;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class UniMsgDetail {
    @Element(name = "uniMsg", required = false)
    public UniMsg uniMsg;

    @ElementArray(name = "rcvRpt", required = false)
    public MsgReceiptReport[] receiptReports;

    @Override
    public String toString() {
        return "UniMsgDtl [uniMsg=" + uniMsg + ", rcvRpt="
                + Arrays.toString(receiptReports)  + "]";
    }
}
