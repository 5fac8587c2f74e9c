/*
 * Carries one user's membership details (type, name, expiry date, status, count and validity) plus
 * a list of CarrierInfo. Values are filled in through setters.
 */
package com.obnolio.xiaoxuntong.setting;

import com.obnolio.xiaoxuntong.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * 会员信息
 * 
 * 
 */
public class LicenseInfo {
	private long userId;
	private byte type;
	private String name;
	private Date expireDate = null;
	private byte status = 0;
	private int count = 0;
	private boolean valid = false;
	/**
	 * The getter returns this same list, so callers add or remove carriers by changing it
	 * directly.
	 */
	private ArrayList<CarrierInfo> carriers = new ArrayList<CarrierInfo>();

	public LicenseInfo(long userId) {
		this.userId = userId;
	}

	public ArrayList<CarrierInfo> getCarriers() {
		return carriers;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	public void setExpireDate(Date expireDate) {
		this.expireDate = expireDate;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	/**
	 * Returns an empty string when no expiry date is set. Otherwise returns the date as a
	 * four-digit year, month and day joined by dashes, formatted by AppUtils.
	 */
	public String getExpireDateText() {
		if (expireDate == null || "".equals(expireDate))
			return "";
		return AppUtils.formatDateWithPattern(expireDate, "yyyy-MM-dd");
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	/**
	 * @return the status
	 */
	public byte getStatus() {
		return status;
	}

	public int getCount() {
		return count;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the valid
	 */
	public boolean isValid() {
		return valid;
	}
}
