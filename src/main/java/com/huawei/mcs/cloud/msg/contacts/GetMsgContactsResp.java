/*
 * Holds the parsed XML reply whose root element is result; because strict is false, Simple skips
 * any content not mapped here.
 */
package com.huawei.mcs.cloud.msg.contacts;

import com.huawei.mcs.cloud.msg.model.MsgContact;

import java.util.Arrays;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.Root;

@Root(name = "result", strict = false)
public class GetMsgContactsResp
{
    
    /**
     * Stays 0 when the reply has no resultCode attribute.
     */
    @Attribute(name = "resultCode", required = false)
    public int resultCode;
    
    /**
     * Null when the array element is missing, and Arrays.toString then prints null.
     */
    @ElementArray(name = "array", required = false)
    public MsgContact[] msgContacts;

	@Override
	public String toString() {
		return "GetMsgContactsResp [ resultCode=" + resultCode
				+ ", MsgContactList=" + Arrays.toString(msgContacts) + " ]";
	}
    
}
