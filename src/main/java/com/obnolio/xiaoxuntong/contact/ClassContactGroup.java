/*
 * Contact group of type 3 at level 9, whose member lookup scans members for a matching user id.
 */
package com.obnolio.xiaoxuntong.contact;

public class ClassContactGroup extends ContactGroup2 {

	public ClassContactGroup(long groupId, String groupName, String groupRemark) {
		super(groupId, groupName, (byte)3, groupRemark);
		super.setLevel(9);
	}
	
	/**
	 * Returns the first member whose getUserId equals contactId, or null when none matches or the
	 * list is empty.
	 */
	public Contact findMember(long contactId) {
		for (Contact contact : members) {
			if (contact.getUserId() == contactId) {
				return contact;
			}
		}
		return null;
	}
}
