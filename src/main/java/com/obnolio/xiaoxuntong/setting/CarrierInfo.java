/*
 * Holds carrier status, level, limit and update time set by callers. setCarrierFlags turns a bit
 * mask into parallel arrays of carrier codes and names, built from one shared map.
 */
package com.obnolio.xiaoxuntong.setting;

import java.util.Date;
import java.util.HashMap;

/**
 * 运营商信息
 * 
 * 
 */
public class CarrierInfo {
	private int status;
	private byte stateFlag;
	private byte carrierFlags;
	private int level;
	private int limit;
	/**
	 * Both arrays stay null until setCarrierFlags runs, so their getters return null before then.
	 */
	private String[] carrierNames = null;
	private String[] carrierCodes = null;
	private HashMap<String, String> carrierMap = null;
	private Date updateTime = null;

	public CarrierInfo() {
		carrierMap = new HashMap<String, String>();
	}

	public int getStatus() {
		return status;
	}

	public void setStateFlag(byte stateFlag) {
		this.stateFlag = stateFlag;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * Bits 0x1, 0x2 and 0x4 add codes "0", "1" and "2" to carrierMap; for example, 0x5 adds "0"
	 * and "2". The map is never cleared, so codes from earlier calls remain. Both arrays are
	 * filled one after the other from the same unchanged map, so entry i of the codes matches
	 * entry i of the names. Their order is the HashMap's order, not bit order.
	 */
	public void setCarrierFlags(byte carrierFlags) {
		if ((carrierFlags & 0x1) > 0)
			carrierMap.put("0", "移动");
		if ((carrierFlags & 0x4) > 0)
			carrierMap.put("2", "电信");
		if ((carrierFlags & 0x2) > 0)
			carrierMap.put("1", "联通");
		carrierCodes = new String[carrierMap.size()];
		carrierMap.keySet().toArray(carrierCodes);
		carrierNames = new String[carrierMap.size()];
		carrierMap.values().toArray(carrierNames);
		this.carrierFlags = carrierFlags;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public byte getStateFlag() {
		return stateFlag;
	}

	public String[] getCarrierNames() {
		return carrierNames;
	}

	public String[] getCarrierCodes() {
		return carrierCodes;
	}

	public Date getUpdateTime() {
		return updateTime;
	}
}
