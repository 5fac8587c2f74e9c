/*
 * Holds a class ID and name, serialized as a long followed by a string, with read consuming fields
 * in the order write produces them.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class ContactClassInfo implements Serializable {
	private static final long serialVersionUID = -3542306710828105685L;
	public long classID;
	public String className;

	public ContactClassInfo() {

	}

	public void read(DataInputStream is) throws IOException {
		classID = is.readLong();
		className = is.readUTF();
	}

	public void write(DataOutputStream os) throws IOException {
		os.writeLong(classID);
		// A null name is written as an empty string and reads back as empty, not null.
		os.writeUTF(className == null ? "" : className);
	}
}
