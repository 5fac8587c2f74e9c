/*
 * A request with an empty body whose real content is an Authorization header built from device and
 * SIM identifiers and signed with a digest. The constructor builds the header first and then sets
 * the target url, using the headers map and url field inherited from BaseRequest.
 * buildAuthorizationHeader gathers the identifiers, a millisecond timestamp and a random UUID
 * message id, then appends a code computed over the same values.
 */
package com.cmcc.aoe.http;

import android.content.Context;

import com.cmcc.aoe.util.AoeUtil;
import com.cmcc.aoe.util.CryptoUtil;
import com.cmcc.aoe.util.NetworkUtil2;
import com.cmcc.aoe.util.SimUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class AuthHeaderRequest extends BaseRequest {
	private Context context;

	public AuthHeaderRequest(Context context) {
		this.context = context;
		// context is assigned first because prepareHeaders reads it to collect the identifiers.
		prepareHeaders();
		setUrl();
	}

	private void setUrl() {
		this.url = "http://auth.example/openapi/authlogin";
	}

	/**
	 * Produces 17 digits: year, month, day, hour, minute, second and milliseconds, with no
	 * separators. On any failure it returns an empty string, which then goes into both the header
	 * and the signature.
	 */
	private String currentTimestamp() {
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			return df.format(new Date(System.currentTimeMillis()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Brand and model are URL-encoded, smskey and hsmobile are sent as encoded empty strings, and
	 * the other values go in raw. If UTF-8 were unsupported, the header would never be put and the
	 * request would go out without Authorization.
	 */
	private void buildAuthorizationHeader() {// OMPAUTH realm="OMP",authtype=,smskey=,codever=,appver=,sourceid=,hsmobile=,imsi=,imei=,mobilebrand=,mobilemodel=,mobilesystem=,clienttype=,systemtime=,msgid=,networktype=,appname=,appsign=,expandparams=,code=

		String imsi = SimUtil.getSubscriberId(context);
		String imei = AoeUtil.getDeviceImei(context);
		String brand = AoeUtil.getDeviceBrand();
		String model = AoeUtil.getDeviceModel();
		String system = AoeUtil.getConfigValue();
		String timestamp = currentTimestamp();// 格式为：yyyyMMddHHmmssSSS
		String msgid = UUID.randomUUID().toString();
		String networkType = NetworkUtil2.getNetworkType(context);
		String smskey = "123456";
		String authType = "1";
		String codever = "1.0";
		String appver = "1.2.1";
		String sourceid = "33";
		String hsmobile = "";
		String clientType = "0";
		String expandparams = "";
		String appname = "";
		String appsign = "";
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("OMPAUTH realm=\"OMP\"");
			sb.append(",authtype=" + authType);
			sb.append(",smskey=" + URLEncoder.encode("", "utf-8"));
			sb.append(",codever=" + codever);
			sb.append(",appver=" + appver);
			sb.append(",sourceid=" + sourceid);
			sb.append(",hsmobile=" + URLEncoder.encode("", "utf-8"));
			sb.append(",imsi=" + imsi);
			sb.append(",imei=" + imei);
			sb.append(",mobilebrand=" + URLEncoder.encode(brand, "utf-8"));
			sb.append(",mobilemodel=" + URLEncoder.encode(model, "utf-8"));
			sb.append(",mobilesystem=" + system);
			sb.append(",clienttype=" + clientType);
			sb.append(",systemtime=" + timestamp);
			sb.append(",msgid=" + msgid);
			sb.append(",networktype=" + networkType);
			sb.append(",appname=" + appname);
			sb.append(",appsign=" + appsign);
			sb.append(",expandparams=" + expandparams);
			// The code is computed over the raw, unencoded brand and model and over the local
			// smskey value, not the empty smskey placed in the header.
			sb.append(",code=" + signParams(authType, codever, appver, sourceid, imsi, imei, brand, model, system, clientType, timestamp, msgid,
					networkType, smskey));
			headers.put("Authorization", sb.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Concatenates the fourteen values in a fixed order with no separators, digests the result and
	 * upper-cases it, so any change in order changes the code. A null argument is appended as the
	 * text null.
	 */
	String signParams(String authType, String codever, String appver, String sourceid, String imsi, String imei, String brand, String model,
			String system, String clientType, String timestamp, String msgid, String networkType, String smskey) {
		StringBuilder sb = new StringBuilder();
		sb.append(authType).append(codever).append(appver).append(sourceid).append(imsi).append(imei).append(brand).append(model).append(system)
				.append(clientType).append(timestamp).append(msgid).append(networkType).append(smskey);
		String encryStr = CryptoUtil.digest(sb.toString()).toUpperCase();
		return encryStr;
	}

	@Override
	protected void prepareHeaders() {
		// 认证头构建
		buildAuthorizationHeader();
	}

	@Override
	public String getBody() {
		// SimpleHttpClient still posts this empty body, writing zero bytes.
		return "";
	}

}
