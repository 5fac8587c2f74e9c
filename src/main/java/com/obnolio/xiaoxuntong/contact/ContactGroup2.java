/*
 * Contact group with an id, name, type code and remark. It holds its members in a Vector and keeps
 * an expanded flag for folding; groups start at level 0.
 */
package com.obnolio.xiaoxuntong.contact;

import java.util.Vector;

public class ContactGroup2 extends ContactBase {
	
	public long groupId;
	public String groupName;
	public byte groupType;
	public String groupRemark;
	
	public Vector<Contact> members = new Vector<Contact>();
	
	/// 折叠状态
	public boolean expanded = false;
	
	public ContactGroup2(long groupId, String groupName, byte groupType, String groupRemark) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.groupType = groupType;
		this.groupRemark = groupRemark;
		super.setLevel(0);
	}

	/**
	 * Linear scan that returns the first member whose userId field matches, or null if none does.
	 */
	public Contact findMember(long contactId) {
		for (Contact contact : members) {
			if (contact.userId == contactId) {
				return contact;
			}
		}
		return null;
	}

}
