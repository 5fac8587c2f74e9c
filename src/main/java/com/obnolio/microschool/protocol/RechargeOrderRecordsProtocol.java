/*
 * Queries recharge order records for a time range. The client sends start and end times as epoch
 * milliseconds, a position, a page length and a result flag. The server returns a one-byte count
 * followed by one row per order: order id, name, price, trigger time, result and channel. The six
 * arrays are parallel columns holding one row at the same index.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class RechargeOrderRecordsProtocol extends DefaultProtocol {
	private static final long serialVersionUID = 1L;
	
	public Date startTime = null;
	public Date endTime = null;
	public int totalLength = 0;
	public int position = 0;
	public byte length = 0;
	public byte resultFlag = 0;
	public String[] orderIds = null;
	public String[] rechargeNames = null;
	public int[] prices = null;
	public Date[] triggerTime = null;
	public int[] result = null;
	public int[] channel = null;

	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		// A null time goes out as 0, and serverUnpackImpl maps 0 back to null, so an unset bound
		// survives the round trip.
		dos.writeLong(null == startTime ? 0 : startTime.getTime());
		dos.writeLong(null == endTime ? 0 : endTime.getTime());
		dos.writeInt(position);
		dos.writeByte(length);
		dos.writeByte(resultFlag);
	}

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		byte byte_length = dis.readByte();
		// With a count of zero or below nothing more is read and all six arrays keep their
		// previous values.
		if(byte_length <=0)
			return;
		orderIds = new String[byte_length];
		rechargeNames = new String[byte_length];
		prices = new int[byte_length];
		triggerTime = new Date[byte_length];
		result = new int[byte_length];
		channel = new int[byte_length];
		
		for(int i = 0;i<byte_length;i++){
			orderIds[i] = dis.readUTF();
			rechargeNames[i] = dis.readUTF();
			prices[i] = dis.readInt();
			long tt = dis.readLong();
			// A trigger time of 0 or earlier is stored as null.
			triggerTime[i] = tt > 0 ? new Date(tt) : null;
			result[i] = dis.readInt();
			channel[i] = dis.readInt();
		}
	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		// If any column array is null the reply carries no rows; otherwise orderIds sets the row
		// count and the other arrays are indexed by it.
		if(orderIds == null||rechargeNames==null||prices==null||triggerTime==null||result==null||channel==null){
			dos.writeByte(0);
		}else{
			int len = orderIds.length>0?orderIds.length:0;
			dos.writeByte(len);
			if(len>0){
				for(int i = 0;i<len;i++){
					dos.writeUTF(orderIds[i]);
					dos.writeUTF(rechargeNames[i]);
					dos.writeInt(prices[i]);
					dos.writeLong(triggerTime[i].getTime());
					dos.writeInt(result[i]);
					dos.writeInt(channel[i]);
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
