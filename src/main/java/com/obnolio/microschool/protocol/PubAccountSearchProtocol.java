/*
 * Searches public accounts by keyword. The client sends searchName and the server reads it back.
 * The server replies with a count and that many PubAccountInfo records, which the client appends
 * to PubAccountInfoList. Each record writes nulls as empty strings, so absent strings come back as
 * "" rather than null.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索公众号请求
 */
public class PubAccountSearchProtocol extends AbstractProtocol {
	private static final long serialVersionUID = 1L;

	/**
	 *公众账号信息
	 */
	public class PubAccountInfo implements java.io.Serializable,
	Comparable<PubAccountInfo> {
		private static final long serialVersionUID = 1L;

		/**公众账号id**/
		public long pubAccount;
		
		/** 头像URL */
		public String avatarURL;
		
		/** 电话号码 */
		public String phoneNumber;
		
		/** 用户姓名 */
		public String userName;
		
		/** 角色 */
		public int role;
		
		/** 签名档 */
		public String signature;
		
		/** 公众号空间是否存在 */
		public boolean bExist;
		
		@Override
		public int compareTo(PubAccountInfo another) {
			return 0;
		}

		public void read(DataInputStream in) throws IOException {
			pubAccount = in.readLong();
			avatarURL = in.readUTF();
			phoneNumber = in.readUTF();
			userName = in.readUTF();
			role = in.readInt();
			signature = in.readUTF();
			bExist = in.readBoolean();
		}

		/**
		 * The order must match read exactly: a long, three strings, an int, a string, then a
		 * boolean.
		 */
		public void write(DataOutputStream out) throws IOException {
			out.writeLong(pubAccount);
			out.writeUTF(avatarURL == null ? "" : avatarURL);
			out.writeUTF(phoneNumber == null ? "" : phoneNumber);
			out.writeUTF(userName== null ? "" : userName);
			out.writeInt(role);
			out.writeUTF(signature== null ? "" : signature);
			out.writeBoolean(bExist);
	}
			
	}

	/** 查询关键字*/
	public String searchName; 
	
	/** 查询结果 */
	public List<PubAccountInfo> PubAccountInfoList;
	
	public PubAccountSearchProtocol() {
		PubAccountInfoList = new ArrayList<PubAccountInfo>();
	}
	
	@Override
	protected void clientPackImpl(DataOutputStream out) throws IOException {
		// writeUTF needs a non-null searchName.
		out.writeUTF(searchName);
	}

	@Override
	protected void clientUnpackImpl(DataInputStream in) throws IOException {
		// A count of 0 or less adds nothing. Entries are appended without clearing the list first.
		int size = in.readInt();
		if (size > 0) {
			for (int i = 0; i < size; ++i) {
				PubAccountInfo c = new PubAccountInfo();
				c.read(in);
				PubAccountInfoList.add(c);
			}
		}
	}

	@Override
	protected void serverPackImpl(DataOutputStream out) throws IOException {
		int size = PubAccountInfoList.size();
		out.writeInt(size);
		if (size > 0) {
			for (PubAccountInfo c : PubAccountInfoList) {
				c.write(out);
			}
			// The list is cleared after writing, so packing the same object again sends a count of
			// 0.
			PubAccountInfoList.clear();
		}
	}

	@Override
	protected void serverUnpackImpl(DataInputStream in) throws IOException {
		searchName = in.readUTF();
	}

}
