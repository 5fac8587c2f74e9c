/*
 * Maps the reply's data element; strict=false skips unknown children, and an absent st, expires or
 * id leaves its field null.
 */
package com.huawei.mcs.auth.ticket;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "data", strict = false)
public class LoginTicketData {

	@Element(name = "st", required = false)
	public String status;

	@Element(name = "expires", required = false)
	public String expires;

	@Element(name = "id", required = false)
	public String id;
}
