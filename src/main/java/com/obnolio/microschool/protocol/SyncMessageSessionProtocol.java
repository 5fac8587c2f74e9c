/*
 * Sends sessions from server to client in three groups, person, class and group, each a list of
 * long arrays. serverPackImpl writes each group as an int count followed, for each entry, by an
 * int length and that many longs. clientUnpackImpl reads the three groups back in the same order.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SyncMessageSessionProtocol extends DefaultProtocol {

	public List<long[]> personSessions = null;
	public List<long[]> classSessions = null;
	public List<long[]> groupSessions = null;

	private static final long serialVersionUID = -3536660655545492733L;

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		int len = dis.readInt();
		// A count of 0 gives a null list rather than an empty one, so an empty list sent by the
		// server also arrives as null and callers must check for null.
		if (len > 0) {
			personSessions = new ArrayList<long[]>();
			for (int i = 0; i < len; i++) {
				int subLen = dis.readInt();
				// Inner arrays may be empty: a sub-length of 0 gives a zero-length array that is
				// still added to the list.
				long[] ids = new long[subLen];
				for (int j = 0; j < subLen; j++)
					ids[j] = dis.readLong();
				personSessions.add(ids);
			}
		} else {
			personSessions = null;
		}
		len = dis.readInt();
		if (len > 0) {
			classSessions = new ArrayList<long[]>();
			for (int i = 0; i < len; i++) {
				int subLen = dis.readInt();
				long[] ids = new long[subLen];
				for (int j = 0; j < subLen; j++)
					ids[j] = dis.readLong();
				classSessions.add(ids);
			}
		} else {
			classSessions = null;
		}
		len = dis.readInt();
		if (len > 0) {
			groupSessions = new ArrayList<long[]>();
			for (int i = 0; i < len; i++) {
				int subLen = dis.readInt();
				long[] ids = new long[subLen];
				for (int j = 0; j < subLen; j++)
					ids[j] = dis.readLong();
				groupSessions.add(ids);
			}
		} else {
			groupSessions = null;
		}
	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		// For example, a single person session [5, 7] is written as int 1, int 2, long 5, long 7.
		if (personSessions == null)
			dos.writeInt(0);
		else {
			dos.writeInt(personSessions.size());
			for (long[] personIds : personSessions) {
				dos.writeInt(personIds.length);
				for (long personId : personIds)
					dos.writeLong(personId);
			}
		}
		if (classSessions == null)
			dos.writeInt(0);
		else {
			dos.writeInt(classSessions.size());
			for (long[] classIds : classSessions) {
				dos.writeInt(classIds.length);
				for (long classId : classIds)
					dos.writeLong(classId);
			}
		}
		if (groupSessions == null)
			dos.writeInt(0);
		else {
			dos.writeInt(groupSessions.size());
			for (long[] groupIds : groupSessions) {
				dos.writeInt(groupIds.length);
				for (long groupId : groupIds)
					dos.writeLong(groupId);
			}
		}
	}
}
