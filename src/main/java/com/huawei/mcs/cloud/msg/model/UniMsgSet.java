/*
 * Maps a set of messages: a count, the unread-message sum, a catalog list read from ctlgList and a
 * message list read from msgLst. Both arrays stay null when absent, and toString prints them
 * through Arrays.toString, which shows null for a null array.
 */
package com.huawei.mcs.cloud.msg.model;

import java.util.Arrays;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.Root;

import com.huawei.mcs.cloud.file.content.CatalogInfo;

@Root(strict = false)
public class UniMsgSet {

    @Element(name = "count", required = false)
    public int count;

    @Element(name = "unrdMsgSum", required = false)
    public int unreadMsgSum;

    @ElementArray(name = "ctlgList", required = false)
    public CatalogInfo[] catalogList;

    @ElementArray(name = "msgLst", required = false)
    public UniMsg[] messageList;

    @Override
    public String toString() {
        return "UniMsgSet [count=" + count + ", unrdMsgSum=" + unreadMsgSum
                + ", ctlgList=" + Arrays.toString(catalogList) + ", msgLst="
                + Arrays.toString(messageList) + "]";
    }
}
