/*
 * Carries a list of denominations between client and server: the client sends a one-byte channel,
 * and the server answers with that channel echoed, a byte count and one record per entry. Entries
 * are stored column-wise in parallel arrays, so index i across ids, prices, durations, units,
 * expiretimes, schoolid and name describes one entry. Only channels 2 and 3 carry records, and
 * channel 3 records add a provider byte; any other channel sends just the channel byte.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class DenominationProtocol extends DefaultProtocol {

	private static final long serialVersionUID = 8363378359656714922L;

	/**
	 * Parallel arrays sharing one index. providers is filled only for channel 3. The arrays are
	 * left untouched when the count read is zero or less.
	 */
	public int[] ids = null;
	public int[] prices = null;
	public int[] durations = null;
	public byte[] units = null;
	public byte[] providers = null;
	public Date[] expiretimes = null;
	public int[] schoolid = null;
	public String[] name = null;

	/**
	 * Chooses the record layout on both the pack and the unpack side.
	 */
	public byte channel;

	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		dos.writeByte(channel);
	}

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		channel = dis.readByte();
		// The per-record field order here must match serverPackImpl exactly, or every later field
		// is misread.
		switch (channel) {
		case 2:
			int wechatCount = dis.readByte();
			if (wechatCount > 0) {
				ids = new int[wechatCount];
				prices = new int[wechatCount];
				durations = new int[wechatCount];
				units = new byte[wechatCount];
				expiretimes = new Date[wechatCount];
				schoolid = new int[wechatCount];
				name = new String[wechatCount];
				for (int i = 0; i < wechatCount; i++) {
					ids[i] = dis.readInt();
					prices[i] = dis.readInt();
					durations[i] = dis.readInt();
					units[i] = dis.readByte();
					expiretimes[i] = new Date(dis.readLong());
					schoolid[i] = dis.readInt();
					name[i] = dis.readUTF();
				}
			}
			break;
		// Same as channel 2, except that a provider byte sits between the expiry time and the
		// school id.
		case 3:
			int alipayCount = dis.readByte();
			if (alipayCount > 0) {
				ids = new int[alipayCount];
				prices = new int[alipayCount];
				durations = new int[alipayCount];
				units = new byte[alipayCount];
				expiretimes = new Date[alipayCount];
				providers = new byte[alipayCount];
				schoolid = new int[alipayCount];
				name = new String[alipayCount];
				for (int i = 0; i < alipayCount; i++) {
					ids[i] = dis.readInt();
					prices[i] = dis.readInt();
					durations[i] = dis.readInt();
					units[i] = dis.readByte();
					expiretimes[i] = new Date(dis.readLong());
					providers[i] = dis.readByte();
					schoolid[i] = dis.readInt();
					name[i] = dis.readUTF();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		channel = dis.readByte();
	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		dos.writeByte(channel);
		switch (channel) {
		case 2:
			int wechatCount = 0;
			// The count is the length of the shortest array, so no array is indexed past its end.
			// For example, lengths 5, 5, 4, 5, 5, 5, 5 send 4 records. If any array is null, the
			// count stays 0 and only the count byte is written.
			if ((ids != null) && (prices != null) && (durations != null)
					&& (units != null) && (expiretimes != null)
					&& (schoolid != null) && (name != null)) {
				wechatCount = ids.length;
				if (wechatCount > prices.length) {
					wechatCount = prices.length;
				}
				if (wechatCount > durations.length) {
					wechatCount = durations.length;
				}
				if (wechatCount > units.length) {
					wechatCount = units.length;
				}
				if (wechatCount > expiretimes.length) {
					wechatCount = expiretimes.length;
				}
				if (wechatCount > schoolid.length) {
					wechatCount = schoolid.length;
				}
				if (wechatCount > name.length) {
					wechatCount = name.length;
				}
			}
			dos.writeByte(wechatCount);
			if (wechatCount > 0) {
				for (int i = 0; i < wechatCount; i++) {
					dos.writeInt(ids[i]);
					dos.writeInt(prices[i]);
					dos.writeInt(durations[i]);
					dos.writeByte(units[i]);
					// Expiry goes out as epoch milliseconds, which the client turns back into a
					// Date.
					dos.writeLong(expiretimes[i].getTime());
					dos.writeInt(schoolid[i]);
					dos.writeUTF(name[i]);
				}
			}
			break;
		case 3:
			int alipayCount = 0;
			// Channel 3 also requires providers to be non-null, and counts its length in the
			// minimum.
			if ((ids != null) && (prices != null) && (durations != null)
					&& (units != null) && (expiretimes != null)
					&& (providers != null)
					&& (schoolid != null) && (name != null)) {
				alipayCount = ids.length;
				if (alipayCount > prices.length) {
					alipayCount = prices.length;
				}
				if (alipayCount > durations.length) {
					alipayCount = durations.length;
				}
				if (alipayCount > units.length) {
					alipayCount = units.length;
				}
				if (alipayCount > expiretimes.length) {
					alipayCount = expiretimes.length;
				}
				if (alipayCount > providers.length) {
					alipayCount = providers.length;
				}
				if (alipayCount > schoolid.length) {
					alipayCount = schoolid.length;
				}
				if (alipayCount > name.length) {
					alipayCount = name.length;
				}
			}
			dos.writeByte(alipayCount);
			if (alipayCount > 0) {
				for (int i = 0; i < alipayCount; i++) {
					dos.writeInt(ids[i]);
					dos.writeInt(prices[i]);
					dos.writeInt(durations[i]);
					dos.writeByte(units[i]);
					dos.writeLong(expiretimes[i].getTime());
					dos.writeByte(providers[i]);
					dos.writeInt(schoolid[i]);
					dos.writeUTF(name[i]);
				}
			}
			break;
		default:
			break;
		}
	}

}
