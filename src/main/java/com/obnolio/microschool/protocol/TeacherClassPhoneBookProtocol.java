/*
 * Fetches the classes and contacts for one class. The client sends classId, which serverUnpackImpl
 * reads. The server replies with an int count and that many ClassInfo records, then an int count
 * and that many contacts, then type, and clientUnpackImpl reads the same sequence back.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TeacherClassPhoneBookProtocol  extends DefaultProtocol {
	private static final long			serialVersionUID	= 4966532298482765529L;
	public long 						classId;	
	public int 							type;
	/**
	 * The lists start empty and are reused: clientUnpackImpl appends to them without clearing, so
	 * unpacking twice into one instance adds up the entries.
	 */
	public List< ClassInfo > 			classList 			= new ArrayList<ClassInfo>();
	public List< TeacherClassParentContact > 	contactList 	= new ArrayList< TeacherClassParentContact >();	
	
	
	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		dos.writeLong(classId);
	}

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		int size = dis.readInt();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				ClassInfo classInfo = new ClassInfo();
				classInfo.read(dis);
				classList.add(classInfo);
			}
		}
		size = dis.readInt();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				TeacherClassParentContact contact = new TeacherClassParentContact();
				contact.read(dis);
				contactList.add(contact);
			}
		}
		type = dis.readInt();
	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		int size = classList.size();
		dos.writeInt(size);
		if (size > 0) {
			for (ClassInfo c : classList)
				c.write(dos);
			// Clearing after writing empties the lists, so packing the same instance a second time
			// sends two zero counts.
			classList.clear();
		}
		size = contactList.size();
		dos.writeInt(size);
		if (size > 0) {
			for (TeacherClassParentContact contact : contactList)
				contact.write(dos);
			contactList.clear();
		}
		dos.writeInt(type);
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		classId = dis.readLong();
	}
	
	/**
	 * A non-static inner class, so it can only be created through an instance of the outer
	 * protocol, as clientUnpackImpl does. read and write cover userId, username, mobile, flag,
	 * pingyin and thumb in that order, and null strings are written as empty.
	 */
	public class TeacherClassParentContact implements Serializable {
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
