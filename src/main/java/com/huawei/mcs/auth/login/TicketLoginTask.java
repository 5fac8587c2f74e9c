/*
 * Sends a GET ticket login to a fixed sign-on host with the app, service, gateway, credential,
 * type and once fields as request parameters, then parses the XML reply into the public response
 * field. createHttpRequest builds the request from the inherited mRequestMethod and mRequestURL. A
 * parse failure is not thrown but recorded in result as IllegalOutputParam, so callers read result
 * before response.
 */
package com.huawei.mcs.auth.login;

import com.huawei.mcs.api.patch.HttpRequest;
import com.huawei.mcs.api.patch.HttpTaskClient;
import com.huawei.mcs.api.patch.RequestParams;
import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsCallback;
import com.huawei.mcs.base.request.McsRequest;
import com.huawei.mcs.auth.ticket.LoginTicketResponse;
import com.huawei.mcs.common.SimpleXmlHelper;
import com.huawei.tep.utils.LogUtil2;
import com.huawei.tep.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class TicketLoginTask extends McsRequest {
	public String appId;
	public String service;
	public String gateway;
	public String credential;
	public String type;
	public String once;	

	// out
	public LoginTicketResponse response;

	public String path = "/login.xml";

	public TicketLoginTask(Object user, McsCallback callback) {
		super(user, callback);
	}

	@Override
	protected HttpRequest createHttpRequest() throws McsException {
		RequestParams params = new RequestParams();
		params.put("appid", appId);
		params.put("service", service);
		params.put("gateway", gateway);
		try {
			// The credential is URL-decoded before it becomes a parameter, so it must be set, in
			// encoded form, before the request is built.
			params.put("credential", URLDecoder.decode(credential, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new McsException(e);
		}
		params.put("type", type);
		params.put("once", once);
		HttpRequest request = new HttpRequest();
		request.setMethod(mRequestMethod);
		request.setParams(params);
		// Logs only a masked placeholder, never the credential value.
		LogUtil2.debug("TicketLogin","credential"+"***");
		request.setUrl(mRequestURL);
		// The buffer size comes from config key Mcs_Request_SocketBuffer; a missing or non-numeric
		// value makes Integer.valueOf throw NumberFormatException.
		request.setBufferSize(Integer.valueOf(McsConfig
				.getString("Mcs_Request_SocketBuffer")));
		return request;
	}

	@Override
	protected HttpTaskClient getHttpClient() throws McsException {
		return new HttpTaskClient("");
	}

	@Override
	protected String getRequestBody() throws McsException {
		return "";
	}

	@Override
	protected String getRequestMethod() {
		return "GET";
	}

	@Override
	protected String getRequestUrl() throws McsException {
		if(StringUtils.isEmpty("https://sso.example")){
    		throw new McsException(McsError.notConfiged,"cytxlUrl is null or empty", 0);
    	}
		
		
		// path is public and defaults to /login.xml, so a caller can aim the same task at another
		// endpoint on this host.
		return "https://sso.example"+path;
	}

	@Override
	protected int onError() {
		return 0;
	}

	@Override
	protected int onSuccess() {
		// onSuccess returns 0 even when parsing fails; in that case response stays null and result
		// carries the error code and text.
		try {
			response = new SimpleXmlHelper().fromXml(LoginTicketResponse.class,
					mcsResponse);
			LogUtil2.info("TicketLogin", "parse() success");
		} catch (Exception e) {
			result.mcsError = McsError.IllegalOutputParam;
			result.mcsDesc = "Parsing xml to ticketResult failed";
			LogUtil2.error("TicketLogin", "parse(), exception = " + e);
		}
		return 0;
	}
}
