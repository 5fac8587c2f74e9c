/*
 * Exchanges a school id for the school records and teachers linked to it. The client packs only
 * the id, which the server reads back into schoolId. The server then packs a count-prefixed list
 * of SchoolInfo records followed by a count-prefixed list of ContactSchoolTeacher records. The
 * client reads both lists back in that same order.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ContactSchoolTeacherProtocol extends AbstractProtocol{

	private static final long serialVersionUID = 1L;

	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		dos.writeLong(schoolId);
	}

	/**
	 * Client unpack appends to these lists without clearing them first, so reusing one instance
	 * for several replies accumulates entries.
	 */
	public List<SchoolInfo> schoolinfos = new ArrayList<SchoolInfo>();
	public List<ContactSchoolTeacher> teachers = new ArrayList<ContactSchoolTeacher>();
	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		// A count of zero or less reads no records and leaves the list as it was.
		int size = dis.readInt();
		if(size > 0){
			for (int i = 0; i < size; i++) {
				SchoolInfo schoolInfo = new SchoolInfo();
				schoolInfo.read(dis);
				schoolinfos.add(schoolInfo);
			}
		}
		size = dis.readInt();
		if(size > 0){
			for (int i = 0; i < size; i++) {
				ContactSchoolTeacher teacher = new ContactSchoolTeacher();
				teacher.read(dis);
				teachers.add(teacher);
			}
		}
	}
 
	 

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		int size = schoolinfos.size();
		dos.writeInt(size);
		if(size > 0){
			for (SchoolInfo schoolinfo : schoolinfos) {
				schoolinfo.write(dos);
			} 
			// Cleared after writing, so packing the same instance again sends a count of zero.
			schoolinfos.clear();
		}
		size = teachers.size();
		dos.writeInt(size);
		if(size > 0){
			for (ContactSchoolTeacher schoolInfo : teachers) {
				schoolInfo.write(dos);
			} 
			teachers.clear();
		}
	}
	public long schoolId; //学校
	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		schoolId = dis.readLong();
		System.out.println(schoolId);
	}

}
