/*
 * Sends a list of schools, each a name and a code, from server to client; the request has no
 * payload in either direction. serverPackImpl writes the list size and then each entry through
 * SchoolEcCodeInfo.write. clientUnpackImpl reads the count and appends one entry per record filled
 * by SchoolEcCodeInfo.read.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 查询学校信息列表
 */
public class UserGetBySchoolEcCodeProtocol extends DefaultProtocol {

	private static final long	serialVersionUID	= 1L;

	/**
	 * Starts empty in the constructor. clientUnpackImpl appends without clearing, so unpacking
	 * twice into one instance accumulates entries.
	 */
	public List<SchoolEcCodeInfo>	schoolsList;

	public UserGetBySchoolEcCodeProtocol() {
		schoolsList = new ArrayList<UserGetBySchoolEcCodeProtocol.SchoolEcCodeInfo>();
	}

	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
	}

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		int length = dis.readInt();
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				SchoolEcCodeInfo info = new SchoolEcCodeInfo();
				info.read(dis);
				schoolsList.add(info);
			}
		}
	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		int length = schoolsList.size();
		dos.writeInt(length);
		if (length > 0) {
			for (SchoolEcCodeInfo info : schoolsList) {
				info.write(dos);
			}
			// The list is emptied after writing, so packing the same instance again sends a count
			// of 0.
			schoolsList.clear();
		}
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
	}

	/**
	 * A non-static inner class, so each instance needs an enclosing protocol object, which
	 * clientUnpackImpl supplies implicitly.
	 */
	public class SchoolEcCodeInfo implements Serializable {

		private static final long	serialVersionUID	= 1L;

		public String				schoolname;

		public String				ecCode;

		public SchoolEcCodeInfo() {
		};

		/**
		 * The field order must match read. Null fields become empty strings since writeUTF rejects
		 * null, so a reader gets "" rather than null.
		 */
		public void write(DataOutputStream os) throws IOException {
			os.writeUTF(schoolname == null ? "" : schoolname);
			os.writeUTF(ecCode == null ? "" : ecCode);
		}

		public void read(DataInputStream is) throws IOException {
			schoolname = is.readUTF();
			ecCode = is.readUTF();
		}
	}

}
