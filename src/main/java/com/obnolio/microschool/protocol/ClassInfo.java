/*
 * Holds a class ID and name and streams them as a long followed by a UTF string; read expects
 * exactly the order that write produces.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * 班级信息
 */
public class ClassInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public long classId;

	public String className;

	/**
	 * 从流从读取对象的内容
	 * 
	 * @param in
	 * @throws IOException
	 */
	public void read(DataInputStream in) throws IOException {
		classId = in.readLong();
		className = in.readUTF();
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeLong(classId);
		// A null name is written as an empty string, so it reads back as "" rather than null.
		out.writeUTF(className == null ? "" : className);
	}
}
