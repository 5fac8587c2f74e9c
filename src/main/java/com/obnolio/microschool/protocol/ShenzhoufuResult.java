/*
 * Holds one result record (id, code, description, expire time) and writes and reads it in that
 * same field order.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

public class ShenzhoufuResult implements Serializable {
	private static final long	serialVersionUID	= 3145869372538341610L;

	public long					id;

	public short				code;

	public String				desc				= null;

	public Date					expireTime			= null;

	public void read(DataInputStream dis) throws IOException {
		id = dis.readLong();
		code = dis.readShort();
		desc = dis.readUTF();
		long t = dis.readLong();
		expireTime = t == 0l ? null : new Date(t);
	}

	public void write(DataOutputStream dos) throws IOException {
		dos.writeLong(id);
		dos.writeShort(code);
		// A null desc is written as an empty string, and a null expireTime as 0, which read turns
		// back into null.
		dos.writeUTF(desc == null ? "" : desc);
		dos.writeLong(expireTime == null ? 0 : expireTime.getTime());
	}
}
