/*
 * Requests the master contact list: the client sends an id and a message type (1 by default), and
 * the server replies with a count followed by each SchoolGroup's own serialized form.
 */
package com.obnolio.microschool.protocol.notice;

import com.obnolio.microschool.protocol.AbstractProtocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MasterContactProtocol extends AbstractProtocol {
	private static final long serialVersionUID = 1L;
	public long xxtid;
	public int messageType;
	
	public List<SchoolGroup> groups = new ArrayList<SchoolGroup>();
	public MasterContactProtocol() {
		super();
		this.messageType = 1;
	}
	
	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		dos.writeLong(xxtid);
		dos.writeInt(this.messageType);
	}

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		// Groups are appended to the existing list; a count of 0 or less adds nothing.
		int num = dis.readInt();
		if(num>0){
			for(int i=0;i<num;i++){
				SchoolGroup group = new SchoolGroup();
				group.read(dis);
				this.groups.add(group);
			}
		}
	}
	
	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		int num= groups!=null? groups.size():0;
		dos.writeInt(num);
		if(num>0){
			for(SchoolGroup group : this.groups){
				group.write(dos);
			}
			// The list is emptied after writing, so packing the same object again sends a count of
			// 0.
			groups.clear();
		}
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		xxtid = dis.readLong();
		this.messageType = dis.readInt();
	}
}
