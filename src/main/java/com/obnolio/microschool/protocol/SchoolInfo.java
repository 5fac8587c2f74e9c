/*
 * Holds a school id and name and encodes them as a long followed by a modified-UTF-8 string; read
 * consumes exactly what write produces.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class SchoolInfo implements Serializable{

	private static final long serialVersionUID = 1L;

	public long schoolId;
	public String schoolName;
	
	public void read(DataInputStream dis)throws IOException{
		this.schoolId = dis.readLong();
		this.schoolName = dis.readUTF();
	}
	public void write(DataOutputStream dos)throws IOException{
		dos.writeLong(this.schoolId);
		// A null name goes out as an empty string, so after reading back the name is no longer
		// null.
		dos.writeUTF(this.schoolName==null?"":this.schoolName);
	}
}
