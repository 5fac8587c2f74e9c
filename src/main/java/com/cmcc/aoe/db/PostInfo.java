/*
 * Value object grouping an OS name, app id and token with a second set of tp credentials and a
 * flag that defaults to -1. The no-argument constructor leaves every string null; the full
 * constructor sets all seven fields in parameter order.
 */
package com.cmcc.aoe.db;

public class PostInfo {
	private String osName;
	private String appId;
	private String token;
	private String tpAppid;
	private String tpAppkey;
	private String tpToken;
	private int flag = -1;
	public PostInfo() {
		
	}
	
	public PostInfo(String osName, String appId, String token, 
			String tpAppid, String tpAppkey, String tpToken, int flag) {
		super();
		this.osName = osName;
		this.appId = appId;
		this.token = token;
		this.tpAppid = tpAppid;
		this.tpAppkey = tpAppkey;
		this.tpToken = tpToken;
		this.flag = flag;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public void setTpAppid(String tpAppid) {
		this.tpAppid = tpAppid;
	}

	public String getTpAppid() {
		return tpAppid;
	}

	public void setTpAppkey(String tpAppkey) {
		this.tpAppkey = tpAppkey;
	}

	public String getTpAppkey() {
		return tpAppkey;
	}

	public void setTpToken(String tpToken) {
		this.tpToken = tpToken;
	}

	public String getTpToken() {
		return tpToken;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}

	public String getOsName() {
		return osName;
	}

	/**
	 * Unlike PhoneInfo's text, this one includes token and tpAppkey.
	 */
	@Override
	public String toString() {
		return "ThirdpartyOS [osname=" + osName + ", appId=" + appId + ",token=" + token + 
				", tpAppid=" + tpAppid + ", tpAppkey=" + tpAppkey + ", tpToken=" + tpToken + 
				",flag=" + flag + "]";
	}

	/**
	 * These capitalised accessors only forward to the getTpAppid, setTpAppid, getTpAppkey and
	 * setTpAppkey pair, so both spellings read and write the same fields.
	 */
	public String getTpAppId() {
		return getTpAppid();
	}

	public void setTpAppId(String tpAppid) {
		setTpAppid(tpAppid);
	}

	public String getTpAppKey() {
		return getTpAppkey();
	}

	public void setTpAppKey(String tpAppkey) {
		setTpAppkey(tpAppkey);
	}
}
