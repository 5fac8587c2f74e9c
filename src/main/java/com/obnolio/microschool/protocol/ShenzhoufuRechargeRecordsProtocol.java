/*
 * Requests a page of records and returns them. The client sends a time range, a position, a page
 * length and a result flag, which serverUnpackImpl reads back in that order. The server answers
 * with a byte count followed by one record per index, taken from six parallel arrays, which
 * clientUnpackImpl splits back into those arrays.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class ShenzhoufuRechargeRecordsProtocol extends DefaultProtocol {
	private static final long	serialVersionUID	= 1L;

	public Date					startTime			= null;
	public Date					endTime				= null;

	public int					totalLength			= 0;

	public byte					length				= 0;

	public int					position			= 0;

	public byte					resultFlag			= 1;

	public String[]				orderid				= null;
	public String[]				rechargename		= null;
	public int[]				prices				= null;
	public Date[]				triggertime			= null;
	public int[]				errorcode			= null;
	public int[]				responsecode		= null;

	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		// A null time is sent as 0, and serverUnpackImpl turns 0 back into null.
		dos.writeLong(startTime == null ? 0 : startTime.getTime());
		dos.writeLong(endTime == null ? 0 : endTime.getTime());
		dos.writeInt(position);
		dos.writeByte(length);
		dos.writeByte(resultFlag);
	}

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		// The count is a single byte, so only 1 to 127 records survive the round trip. For
		// example, 200 records are written as byte 200, read back as -56, and produce no arrays.
		// When the count is not positive, the arrays keep whatever they held before.
		byte length = dis.readByte();
		if (length > 0) {
			this.orderid = new String[length];
			this.rechargename = new String[length];
			this.prices = new int[length];
			this.triggertime = new Date[length];
			this.errorcode = new int[length];
			this.responsecode = new int[length];
			for (int i = 0; i < length; i++) {
				orderid[i] = dis.readUTF();
				rechargename[i] = dis.readUTF();
				prices[i] = dis.readInt();
				long t = dis.readLong();
				// A time of 0 or less comes back as null.
				triggertime[i] = t > 0 ? new Date(t) : null;
				errorcode[i] = dis.readInt();
				responsecode[i] = dis.readInt();
			}
		}
	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		// All six arrays must be non-null and at least as long as orderid, because each index
		// reads one entry from every array, and each triggertime entry must be non-null. If any
		// array is null, an empty reply is sent.
		if (orderid == null || rechargename == null || prices == null || triggertime == null || errorcode == null || responsecode == null)
			dos.writeByte(0);
		else {
			int len = orderid.length > 0 ? orderid.length : 0;
			dos.writeByte(len);
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					dos.writeUTF(orderid[i]);
					dos.writeUTF(rechargename[i]);
					dos.writeInt(prices[i]);
					dos.writeLong(triggertime[i].getTime());
					dos.writeInt(errorcode[i]);
					dos.writeInt(responsecode[i]);
				}
			}
		}
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		long t = dis.readLong();
		this.startTime = t == 0 ? null : new Date(t);
		t = dis.readLong();
		this.endTime = t == 0 ? null : new Date(t);
		this.position = dis.readInt();
		this.length = dis.readByte();
		this.resultFlag = dis.readByte();
	}
}
