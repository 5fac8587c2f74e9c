/*
 * Contact group of type 0 that keeps the default level 0 from ContactGroup2.
 */
package com.obnolio.xiaoxuntong.contact;

public class SchoolContactGroup extends ContactGroup2 {

	public SchoolContactGroup(long groupId, String groupName, String groupRemark) {
		super(groupId, groupName, (byte)0, groupRemark);
	}
	
}
