/*
 * Holds one contact group and its members, serialized as id, name, type and member count, then
 * each member through UserInfo's own read and write in list order.
 */
package com.obnolio.microschool.protocol.notice;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactGroup implements Serializable{
	private static final long serialVersionUID = 1470323833111243139L;

	public long groupId;
	public String groupName;
	
	public int groupType;
	
	public List<UserInfo> members = new ArrayList<UserInfo>();
	
	/**
	 * Members are appended to the existing list, so reading twice into the same object accumulates
	 * both member sets.
	 */
	public void read(DataInputStream dis) throws IOException{
		this.groupId = dis.readLong();
		this.groupName = dis.readUTF();
		this.groupType = dis.readInt();
		// A count of zero or below reads no members; write always emits the list's actual size.
		int num = dis.readInt();
		if(num > 0){
			for(int j=0;j<num;j++){
				UserInfo user = new UserInfo();
				user.read(dis);
				this.members.add(user);
			}
		}
	}
	
	public void write(DataOutputStream dos) throws IOException{
		dos.writeLong(this.groupId);
		dos.writeUTF(this.groupName == null ? "" : this.groupName);
		dos.writeInt(this.groupType);
		int num = members.size();
		dos.writeInt(num);
		if(num > 0){
			for(UserInfo user : this.members){
				user.write(dos);
			}
		}
	}
}
