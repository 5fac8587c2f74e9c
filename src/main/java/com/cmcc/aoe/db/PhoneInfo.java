/*
 * Plain holder for one phone_info row as read and written by PhoneInfoStore, with flag starting at
 * -1 until set.
 */
package com.cmcc.aoe.db;

public class PhoneInfo {
	private String appId;
	private String pkgName;
	private String openId;
	private String token;
	private int flag = -1;

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	/**
	 * The token is left out of this text while the other four fields appear.
	 */
	@Override
	public String toString() {
		return "PhoneInfo appid=" + appId + ",openid=" + openId + ",pkgName=" + pkgName + 
				",flag=" + flag;
	}

}
