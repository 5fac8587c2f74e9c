package com.chinamobile.icloud.im.sync.model;

public class StructuredNameKind extends DataKind {

	String familyName;// last name

	String givenName;// first name

	String middleName;// middle name

	String nickName;

	String phoneticFamilyName;

	String phoneticGivenName;

	String phoneticMiddleName;

	String prefix;

	String suffix;// the suffix

	public static void append(StringBuffer buf, String us, boolean mustTend) {
		if (us != null) {
			buf.append(us);
		}
		if (mustTend) {
			buf.append(";");
		}
	}

	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (!(o instanceof StructuredNameKind)) {
			return false;
		}
		StructuredNameKind other = (StructuredNameKind) o;
		boolean result = (familyName == null ? other.familyName == null
				: familyName.equals(other.familyName))
				&& (givenName == null ? other.givenName == null : givenName
						.equals(other.givenName))
				&& (middleName == null ? other.middleName == null : middleName
						.equals(other.middleName))
				&& (nickName == null ? other.nickName == null : nickName
						.equals(other.nickName))
				&& (phoneticFamilyName == null ? other.phoneticFamilyName == null
						: phoneticFamilyName.equals(other.phoneticFamilyName))
				&& (phoneticGivenName == null ? other.phoneticGivenName == null
						: phoneticGivenName.equals(other.phoneticGivenName))
				&& (phoneticMiddleName == null ? other.phoneticMiddleName == null
						: phoneticMiddleName.equals(other.phoneticMiddleName))
				&& (prefix == null ? other.prefix == null : prefix
						.equals(other.prefix))
				&& (suffix == null ? other.suffix == null : suffix
						.equals(other.suffix));

		return result;
	}

	/**
	 * @return the complete name
	 */
	public String getDisplayName() {
		return value;
	}

	/**
	 * @return the last name
	 */
	public String getFamilyName() {
		return familyName;
	}

	/**
	 * @return the first name
	 */
	public String getGivenName() {
		return givenName;
	}

	/**
	 * @return the middle name
	 */
	public String getMiddleName() {
		return middleName;
	}

	/**
	 * @return the nick name
	 */
	public String getNickName() {
		return nickName;
	}

	/**
	 * @return the phonetic name
	 */
	public String getPhoneticFamilyName() {
		return phoneticFamilyName;
	}

	/**
	 * @return the phonetic name
	 */
	public String getPhoneticGivenName() {
		return phoneticGivenName;
	}

	/**
	 * @return the phonetic name
	 */
	public String getPhoneticMiddleName() {
		return phoneticMiddleName;
	}

	/**
	 * @return the Prefix to the full name
	 */
	public String getPrefix() {
		return prefix;
	}

	/**
	 * @return get the suffix to the full name
	 */
	public String getSuffix() {
		return suffix;
	}

	public int hashCode() {
		int code = super.hashCode();
		code += (familyName == null ? 0 : familyName.hashCode()) * 31;
		code += (givenName == null ? 0 : givenName.hashCode()) * 31;
		code += (middleName == null ? 0 : middleName.hashCode()) * 31;
		code += (nickName == null ? 0 : nickName.hashCode()) * 31;
		code += (phoneticFamilyName == null ? 0 : phoneticFamilyName.hashCode()) * 31;
		code += (phoneticGivenName == null ? 0 : phoneticGivenName.hashCode()) * 31;
		code += (phoneticMiddleName == null ? 0 : phoneticMiddleName.hashCode()) * 31;
		code += (prefix == null ? 0 : prefix.hashCode()) * 31;
		code += (suffix == null ? 0 : suffix.hashCode()) * 31;

		return code;
	}

	/**
	 * set the complete name
	 * 
	 * @param displayName
	 */
	public void setDisplayName(String displayName) {
		this.value = displayName;
	}

	/**
	 * set the last name
	 * 
	 * @param lastName
	 */
	public void setFamilyName(String lastName) {
		this.familyName = lastName;
	}

	/**
	 * set the first name
	 * 
	 * @param firstName
	 */
	public void setGivenName(String firstName) {
		this.givenName = firstName;
	}

	/**
	 * set the middle name
	 * 
	 * @param middleName
	 */
	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	/**
	 * set the nick name
	 * 
	 * @param nickName
	 */
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * set the phonetic name
	 * 
	 * @param phoneticLastName
	 */
	public void setPhoneticFamilyName(String phoneticLastName) {
		this.phoneticFamilyName = phoneticLastName;
	}

	/**
	 * set the phonetic name
	 * 
	 * @param phoneticMiddlename
	 */
	public void setPhoneticGivenName(String phoneticMiddlename) {
		this.phoneticGivenName = phoneticMiddlename;
	}

	/**
	 * set the phonetic name
	 * 
	 * @param phoneticMiddleName
	 */
	public void setPhoneticMiddleName(String phoneticMiddleName) {
		this.phoneticMiddleName = phoneticMiddleName;
	}

	/**
	 * set the prefix
	 * 
	 * @param prefix
	 */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * add the suffix to the full name
	 * 
	 * @param suffix
	 */
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		append(buf, value, true);
		append(buf, familyName, true);
		append(buf, middleName, true);
		append(buf, givenName, true);
		append(buf, nickName, true);
		append(buf, prefix, true);
		append(buf, suffix, false);
		return buf.toString();
	}
}
