/*
 * Pages through recharge records. The client sends an optional time range, a position, a page
 * length and a result flag. The server replies with a total count, a one-byte row count and rows
 * of serial id, price, channel byte, date and result. The five arrays are parallel columns indexed
 * by row.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class RechargeRecordsProtocol extends DefaultProtocol {
	private static final long serialVersionUID = -6711172199095025623L;
	
	public Date startTime = null;
	public Date endTime = null;
	public int totalLength = 0;
	public int position = 0;
	public byte length = 0;
	public byte resultFlag = 1;
	public long[] serialIDs = null;
	public int[] prices = null;
	public byte[] channels = null;
	public Date[] dates = null;
	public boolean[] results = null;

	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		dos.writeLong(null == startTime ? 0 : startTime.getTime());
		dos.writeLong(null == endTime ? 0 : endTime.getTime());
		dos.writeInt(position);
		dos.writeByte(length);
		dos.writeByte(resultFlag);
	}

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		totalLength = dis.readInt();
		// The row count overwrites length, so after unpacking, length reports the rows received
		// rather than the rows requested.
		length = dis.readByte();
		if(length<=0)
			return;
				
		serialIDs = new long[length];
		prices = new int[length];
		channels = new byte[length];
		dates = new Date[length];
		results = new boolean[length];
		
		for(int i = 0; i < length; i++) {
			serialIDs[i] = dis.readLong();
			prices[i] = dis.readInt();
			channels[i] = dis.readByte();
			long time = dis.readLong();
			dates[i] = time > 0 ? new Date(time) : null; 
			results[i] = dis.readBoolean();
		}
	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		dos.writeInt(totalLength);
		if(serialIDs == null||prices==null||channels==null||dates==null||results==null){
			dos.writeByte(0);
		}else{
			// The row count is the shortest of the five arrays, so rows beyond any column's end
			// are dropped; for example, 5 serial ids with 3 prices send 3 rows. The cast to byte
			// keeps only the low 8 bits, so 200 entries give -56 and no rows are written.
			length =(byte) serialIDs.length;
			if(length>prices.length)
				length = (byte) prices.length;
			if(length>channels.length)
				length = (byte) channels.length;
			if(length>dates.length)
				length = (byte) dates.length;
			if(length>results.length)
				length = (byte) results.length;
			
			dos.writeByte(length);
			if(length > 0) {
				for(int i = 0; i < length; i++) {
					dos.writeLong(serialIDs[i]);
					dos.writeInt(prices[i]);
					dos.writeByte(channels[i]);
					// A null date is sent as 0, and the reader maps 0 and below back to null.
					dos.writeLong(null == dates[i] ? 0 : dates[i].getTime());
					dos.writeBoolean(results[i]);
				}
			}
		}
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		long tt = dis.readLong();
		startTime = tt == 0 ? null : new Date(tt);
		tt = dis.readLong();
		endTime = tt == 0 ? null : new Date(tt);
		position = dis.readInt();
		length = dis.readByte();
		resultFlag = dis.readByte();
	}

}
