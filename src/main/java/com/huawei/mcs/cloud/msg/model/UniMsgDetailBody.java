/*
 * Wraps a single uniMsgDtl element holding one UniMsgDetail; the member stays null if that element
 * is absent.
 */
package com.huawei.mcs.cloud.msg.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class UniMsgDetailBody {

    @Element(name = "uniMsgDtl", required = false)
    public UniMsgDetail uniMsgDetail;

    @Override
    public String toString() {
        return "uniMsgDtl [uniMsgDtl=" + uniMsgDetail + "]";
    }
}
