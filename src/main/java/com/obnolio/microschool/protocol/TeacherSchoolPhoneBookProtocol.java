/*
 * Fetches the teacher contacts of a school. The client request carries no fields and
 * serverUnpackImpl reads none. The server replies with an int count followed by that many contact
 * records, which clientUnpackImpl appends to contactList.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TeacherSchoolPhoneBookProtocol  extends DefaultProtocol {
	private static final long			serialVersionUID	= 5025508951119476073L;
	/**
	 * clientUnpackImpl appends without clearing, so unpacking twice into one instance adds up the
	 * contacts.
	 */
	public List< SchoolTeacherContact > contactList 	= new ArrayList< SchoolTeacherContact >();	

	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
	}

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		int size = dis.readInt();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				SchoolTeacherContact teacher = new SchoolTeacherContact();
				teacher.read(dis);
				contactList.add(teacher);
			}
		}
	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		int size = contactList.size();
		dos.writeInt(size);
		if (size > 0) {
			for (SchoolTeacherContact contact : contactList)
				contact.write(dos);
			// The list is emptied once sent, so packing this instance again writes a count of 0.
			contactList.clear();
		}		
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
	}
	
	/**
	 * An inner class, created through an instance of the outer protocol. Its read and write cover
	 * userId, username, mobile, flag, pingyin and thumb in the same order, and null strings go out
	 * as empty.
	 */
	public class SchoolTeacherContact implements Serializable {
		private static final long serialVersionUID = 1L;
		public long 	userId;
		public String 	username;
		public String 	mobile;
		public int 		flag;
		public String 	pingyin;		
		public String 	thumb;
		public String 	lastInviteTime;

		public void read(DataInputStream dis) throws IOException {
			userId 	= dis.readLong();
			username= dis.readUTF();
			mobile 	= dis.readUTF();
			flag 	= dis.readInt();
			pingyin = dis.readUTF();			
			thumb	= dis.readUTF();
		}

		public void write(DataOutputStream dos) throws IOException {
			dos.writeLong(userId);
			dos.writeUTF(username == null ? "" : username);
			dos.writeUTF(mobile == null ? "" : mobile);
			dos.writeInt(flag);
			dos.writeUTF(pingyin == null ? "" : pingyin);
			dos.writeUTF(thumb == null ? "" : thumb);
		}
	}
}
