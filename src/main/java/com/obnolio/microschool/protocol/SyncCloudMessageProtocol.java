/*
 * Pages through the stored messages of one session. The client sends the session type and index, a
 * start date, a direction flag and a page size, which serverUnpackImpl reads in that order. The
 * server echoes the session type and index, then a byte count and each MessageContent, written and
 * read with the inherited pv passed along.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class SyncCloudMessageProtocol extends DefaultProtocol {
	private static final long	serialVersionUID	= -3373001074000025919L;
	public byte					sessionType			= 0;
	public int					sessionIndex		= 0;
	/**
	 * The page size asked of the server; it is 10 unless the caller sets it otherwise.
	 */
	public byte					length				= 10;
	public Date					date				= null;
	public boolean				isAscending			= false;
	public MessageContent[]		messages			= null;

	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		dos.writeByte(sessionType);
		dos.writeInt(sessionIndex);
		dos.writeLong(date == null ? 0 : date.getTime());
		dos.writeBoolean(isAscending);
		dos.writeByte(length);
	}

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		sessionType = dis.readByte();
		sessionIndex = dis.readInt();
		byte len = dis.readByte();
		if (len > 0) {
			messages = new MessageContent[len];
			for (int i = 0; i < len; i++) {
				messages[i] = new MessageContent();
				messages[i].read(dis, pv);
			}
		} else {
			messages = null;
		}
	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		dos.writeByte(sessionType);
		dos.writeInt(sessionIndex);
		if (messages == null) {
			dos.writeByte(0);
		} else {
			// The count is one byte, so a page may hold at most 127 messages. clientUnpackImpl
			// treats any count that is not positive as no messages and leaves messages null.
			dos.writeByte(messages.length);
			for (MessageContent m : messages) {
				m.write(dos, pv);
			}
		}
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		sessionType = dis.readByte();
		sessionIndex = dis.readInt();
		long millis = dis.readLong();
		date = millis == 0 ? null : new Date(millis);
		isAscending = dis.readBoolean();
		length = dis.readByte();
	}
}
