package com.chinamobile.icloud.im.sync.model;

import java.io.Serializable;

public class PhoneKind extends DataKind implements Serializable {

	String label;// the phone label

	boolean major;// whether the phone is set as major

	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (o instanceof PhoneKind) {
			PhoneKind phone = (PhoneKind) o;
			if (this.label != null) {
				if (phone.label == null) {
					return false;
				}

				if (!this.label.equals(phone.label)) {
					return false;
				}
				return super.equals(phone);
			}
			if (phone.label == null) {
				return super.equals(phone);
			}
		}
		return false;
	}

	/**
	 * get the label mobile/home/office/...
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * get the phone number
	 */
	public String getNumber() {
		return value;
	}

	public int hashCode() {
		int code = super.hashCode();
		if (label != null) {
			code += this.label.hashCode() * 31;
		}
		return code;
	}

	public int hashCodeEx() {
		int result = type;
		result = result * 31 + (value != null ? value.hashCode() : 0);
		result = result * 31 + (label != null ? label.hashCode() : 0);
		return result;
	}

	public boolean isMajor() {
		return major;
	}

	/**
	 * set the phone label
	 * 
	 * @param label
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * set the phone is major
	 * 
	 * @param isMajor
	 */
	public void setMajor(boolean isMajor) {
		this.major = isMajor;
	}

	/**
	 * set the phone number
	 * 
	 * @param phoneNumber
	 */
	public void setNumber(String phoneNumber) {
		this.value = phoneNumber;
	}
}
