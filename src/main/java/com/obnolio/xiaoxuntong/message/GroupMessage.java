/*
 * Topic whose receivers are the members of a contact group looked up by the topic's receiver id
 * and type.
 */
package com.obnolio.xiaoxuntong.message;

import com.obnolio.xiaoxuntong.contact.Contact;
import com.obnolio.xiaoxuntong.contact.ContactGroup2;
import com.obnolio.xiaoxuntong.contact.ContactManager2;

import java.util.Vector;

public class GroupMessage extends Topic
{
	public GroupMessage(long topicId, short type)
	{
		super(topicId, type);
	}
	
	/**
	 * Returns null when the group or its member list is absent; ids follow member order.
	 */
	@Override
	public long[] getReceiverIds()
	{
		ContactGroup2 group = ContactManager2.getInstance2().getGroupByType(mReceiverId, mReceiverType);
		if(group==null)
			return null;
		Vector<Contact> receivers = group.members;
		if (receivers == null)
			return null;
		
		long[] ids = new long[receivers.size()];
		int i = 0;
		for (Contact c : receivers)
		{
			ids[i] = c.getUserId();
			i++;
		}
		return ids;
	}
}
