/*
 * Models one contact entry: a type code fixed at construction, identity fields such as user id,
 * account and phone, and display fields such as name, school, class and remark. The constructor
 * puts every contact at level 1 of the shared ContactBase hierarchy. Subclasses pass their own
 * type code and may reset the level. Most fields are public, so subclasses write them directly as
 * well as through the setters.
 */
package com.obnolio.xiaoxuntong.contact;

/**
 * 联系人类
 */
public class Contact extends ContactBase {

	/// 联系人类型
	public byte type;
	/// 角色
	public byte role;
	/**
	 * isBound treats any value above 0 as bound, so 0 and negative values mean there is no
	 * account.
	 */
	public long userId;
	public String phone;
	/// 用于显示名称
	public String displayName;
	/// 账号
	public String account;
	/// 额外备注信息，如拼音等
	public String note = ""; 
	/// 是否可见
	boolean visible = true;
	public byte gender;
	public String position;
	public String schoolName;
	public String className;

	public String email;
	
	/// 在线状态
	public boolean online;

	/// 备注
	public String remark;
	
	public int sortOrder;

	public long timestamp;

	/** 构造 */
	public Contact(byte type) {
		this.type = type;
		// Level 1 sets contacts apart from groups, which start at 0; TeacherContact overrides it
		// with 3.
		super.setLevel(1);
	}

	/**  类型*/
	public byte getType() {
		return type;
	}

	/** set / get*/
	public void setRole(byte role) {
		this.role = role;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
	
	public void setAccount(String account) {
		this.account = account;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public void setGender(byte gender){
		this.gender = gender;
	}
	
	public void setNote(String note) {
		this.note = note;
	}
	
	public boolean isVisible(){
		return this.visible;
	}

	public String getAccount() {
		return this.account;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public long getTimestamp() {
		return this.timestamp;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public byte getRole() {
		return this.role;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public boolean isOnline()  {
		return this.online;
	}

	public String getNote() {
		return this.note;
	}

	public long getUserId() {
		return this.userId;
	}

	public String getPhone() {
		return this.phone;
	}

	public String getClassName() {
		return this.className;
	}

	public String getPosition() {
		return this.position;
	}

	public String getSchoolName() {
		return this.schoolName;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	public String getRemark() {
		return this.remark;
	}

	/** A contact is bound when an account stands behind it, that is when it has a user id. */
	public boolean isBound() {
		return this.userId > 0;
	}

	/** The family name: the first character of the name, which ContactManager2 keeps in phone. */
	public String getSurname() {
		// Returns an empty string for a null or empty phone; otherwise it returns the first char,
		// so "abc" gives "a".
		return phone == null || phone.isEmpty() ? "" : phone.substring(0, 1);
	}
}
