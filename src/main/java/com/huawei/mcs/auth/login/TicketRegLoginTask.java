/*
 * Sends a combined register-and-login request and parses the XML reply into the public response
 * field, the same way as the GET login task. The parameters are serialized into the request body
 * here rather than handed to the request as params. A parse failure is recorded in result as
 * IllegalOutputParam instead of being thrown, so callers check result before reading response.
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

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Same request fields as TicketLoginTask, plus account, password and code, sent as a POST form so
 * that the password stays out of the URL.
 */
public class TicketRegLoginTask extends McsRequest {
	public String appId;
	public String service;
	public String account;
	public String password;
	public String code;
	public String gateway;
	public String credential;
	public String type;
	public String once;

	// out
	public LoginTicketResponse response;

	/**
	 * Public and read by getRequestUrl, so a caller can replace the address before the request is
	 * built.
	 */
	public String url = "https://sso.example/registerAndLogin.xml";

	public TicketRegLoginTask(Object user, McsCallback callback) {
		super(user, callback);
	}

	@Override
	protected HttpRequest createHttpRequest() throws McsException {
		RequestParams params = new RequestParams();
		params.put("appid", appId);
		params.put("service", service);
		params.put("account", account);
		params.put("password", password);
		params.put("code", code);
		params.put("gateway", gateway);
		try {
			// The credential must be set and URL-encoded; it is decoded here before being added to
			// the form.
			params.put("credential", URLDecoder.decode(credential, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new McsException(e);
		}
		params.put("type", type);
		params.put("once", once);
		HttpRequest request = new HttpRequest();
		request.setMethod(mRequestMethod);
		// The header must match the body: params.toString() is sent as the form body, turned into
		// bytes with the platform default charset.
		request.addHeader("Content-Type", "application/x-www-form-urlencoded");
		request.setBody(params.toString().getBytes());
		request.setUrl(mRequestURL);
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
		// Returns empty because the real body is already set on the HttpRequest in
		// createHttpRequest.
		return "";
	}

	@Override
	protected String getRequestMethod() {
		return "POST";
	}

	@Override
	protected String getRequestUrl() throws McsException {
		return url;
	}

	@Override
	protected int onError() {
		return 0;
	}

	@Override
	protected int onSuccess() {
		try {
			LogUtil2.debug("TicketRegLogin","TicketRegLogin parse() packedString "+mcsResponse);
			response = new SimpleXmlHelper().fromXml(LoginTicketResponse.class,
					mcsResponse);
			LogUtil2.info("TicketRegLogin", "parse() success");
		} catch (Exception e) {
			result.mcsError = McsError.IllegalOutputParam;
			result.mcsDesc = "Parsing xml to TicketResult failed";
			LogUtil2.error("TicketRegLogin", "parse(), exception = " + e);
		}
		return 0;
	}

}
