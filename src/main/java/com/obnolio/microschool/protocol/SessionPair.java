/*
 * Holds a session type and ID and moves them as nine bytes: one byte of type, then an eight-byte
 * ID. read and write use the same order, so they must change together.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class SessionPair implements Serializable {
	private static final long serialVersionUID = -6972220608318626785L;
	public byte sessionType;
	public long sessionID;

	public void read(DataInputStream dis) throws IOException {
		sessionType = dis.readByte();
		sessionID = dis.readLong();
	}

	public void write(DataOutputStream dos) throws IOException {
		dos.writeByte(sessionType);
		dos.writeLong(sessionID);
	}
}
