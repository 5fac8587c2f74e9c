/*
 * Creates a contact group from a name and a list of contact IDs and returns the new group's ID.
 * The request carries the name, a count and the IDs as longs, read on the other side in that
 * order. The reply is a single long. When the count read is zero or below, contactIds keeps its
 * previous value, which is null on a fresh instance.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ContactQuickGroupCreateProtocol extends AbstractProtocol{
	private static final long serialVersionUID = 8502593123228317315L;
	public long groupId;
	public String groupName;
	public long[] contactIds;
	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		dos.writeUTF(groupName);
		// A null contactIds array is sent as a count of 0 with no IDs.
		int size = contactIds == null ? 0 : contactIds.length;
		dos.writeInt(size);
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				dos.writeLong(contactIds[i]);
			}
		}
	}

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		groupId = dis.readLong();
	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		dos.writeLong(groupId);
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		groupName = dis.readUTF();
		int size = dis.readInt();
		if (size > 0) {
			// The IDs are collected in a list and then unboxed into a new long[] of the same
			// length.
			List<Long> ids = new ArrayList<Long>();
			for (int i = 0; i < size; i++) {
				ids.add(dis.readLong());
			}
			contactIds = new long[ids.size()];
			for (int i = 0; i < contactIds.length; i++) {
				contactIds[i] = ids.get(i);
			}
		}
	}
}
