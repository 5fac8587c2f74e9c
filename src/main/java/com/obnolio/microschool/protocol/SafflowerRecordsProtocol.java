/*
 * Pages through records for a parent id. The client sends a position, a page length (10 by
 * default) and the parent id, and the server returns a one-byte count followed by each
 * SafflowerRecord, a string plus a date. Both sides write and read the request fields in the same
 * order.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

public class SafflowerRecordsProtocol extends DefaultProtocol {

	private static final long serialVersionUID = 244296644703255963L;
	
	public int position = 0;
	public byte length = 10;
	public long parentID = 0;
	public SafflowerRecord[] records = null;

	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		dos.writeInt(position);
		dos.writeByte(length);
		dos.writeLong(parentID);
	}

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		byte len = dis.readByte();
		// A count of zero or below leaves records null.
		if(len>0){
			records = new SafflowerRecord[len];
			for(int i=0;i<len;i++){
				records[i] = new SafflowerRecord();
				records[i].read(dis);
			}
		}else
			records = null;
	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		if(records==null){
			dos.writeByte(0);
		}else{
			dos.writeByte(records.length);
			for(SafflowerRecord item: records)
				item.write(dos);
		}
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		position = dis.readInt();
		length = dis.readByte();
		parentID = dis.readLong();
	}
	
	/**
	 * This is an inner class, not a static nested one, so each record is bound to the protocol
	 * instance that creates it, as clientUnpackImpl does.
	 */
	public class SafflowerRecord implements Serializable{
		private static final long serialVersionUID = -3805909324811724139L;
		public String content = null;
		public Date date = null;
		
		public void read(DataInputStream dis) throws IOException{
			content = dis.readUTF();
			long time = dis.readLong();
			// A 0 on the wire means no date, matching write, which sends 0 for null.
			date = time == 0? null: new Date(time);
		}
		
		public void write(DataOutputStream dos) throws IOException{
			dos.writeUTF(content);
			dos.writeLong(date==null?0:date.getTime());
		}
	}

}
