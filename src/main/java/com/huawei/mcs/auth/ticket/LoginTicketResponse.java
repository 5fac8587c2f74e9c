/*
 * Root of a login reply: error code, message and nested data, each optional and null when absent;
 * unknown elements are skipped.
 */
package com.huawei.mcs.auth.ticket;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "response", strict = false)
public class LoginTicketResponse {
	@Element(name = "error_code", required = false)
	public String errorCode;

	@Element(name = "msg", required = false)
	public String message;

	@Element(name = "data", required = false)
	public LoginTicketData data;
}
