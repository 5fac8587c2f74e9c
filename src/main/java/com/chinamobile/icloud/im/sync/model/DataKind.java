package com.chinamobile.icloud.im.sync.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * the basic User's contact message contain phones,emails,organizations,IMS
 */
public class DataKind implements Serializable{
	public boolean isCloud;// originate cloud

	public boolean isExtraFlag;
	public int type;// the mime-type
	public String value;// the value to describe it
	

	/**
	 * get the mime-type phone/mail/...
	 */
	public int getType() {
		return type;
	}

	/**
	 * get the value of Kind
	 */
	public String getValue() {
		return value;
	}

	public boolean isCloud() {
		return isCloud;
	}

	public boolean isExtraFlag() {
		return isExtraFlag;
	}

	@Override
	public boolean equals(Object o) {
		if(o == null){
			return false;
		}
		
		if (o instanceof DataKind) {
			DataKind dataKind = (DataKind) o;
			if (this.type == dataKind.type) {
				if (this.value != null && this.value.equals(dataKind.value)) {
					return true;
				}

				if (this.value == null && dataKind.value == null) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		if (this.value != null) {
			return this.type + this.value.hashCode();
		}
		return this.type;
	}

	public void setCloud(boolean isCloud) {
		this.isCloud = isCloud;
	}

	public void setExtraFlag(boolean isExtraFlag) {
		this.isExtraFlag = isExtraFlag;
	}

	/**
	 * set the type of the kind
	 * 
	 * @param type
	 */
	public void setType(int type) {
		this.type = type;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public JSONObject toJsonObject() {
		return null;
	}
}
