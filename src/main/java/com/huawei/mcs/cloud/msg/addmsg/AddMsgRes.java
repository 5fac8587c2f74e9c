/*
 * Holds the parsed add-message reply read by Simple XML; unknown parts are skipped, resultCode
 * comes from a root attribute, and absent members keep 0 or null.
 */
package com.huawei.mcs.cloud.msg.addmsg;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * AddMsgRes
 *
 */
@Root(strict = false)
public class AddMsgRes {

    @Attribute(name = "resultCode", required = false)
    public int resultCode;

    @Element(name = "addMsgRt", required = false)
    public AddMsgResult addMsgResult;

    @Override
    public String toString() {
        return "AddMsgRes [resultCode=" + resultCode + ", result="
                + addMsgResult + "]";
    }
}
