/*
 * Carries a notice deletion request and its per-message results. The client sends an owner id and
 * two arrays of message ids, originated and terminated, each as a count followed by longs. The
 * server answers with two maps from message id to a result byte, each as a count followed by
 * id/result pairs. A null array or map is written as count 0, and a count of 0 is read back as
 * null, so receivers must treat null as empty.
 */
package com.obnolio.microschool.protocol.notice;

import com.obnolio.microschool.protocol.DefaultProtocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeleteNoticeProtocol extends DefaultProtocol {
	private static final long serialVersionUID = 192413453741602204L;
	
	public long xxtid;
	public long[] originateMessageIDs = null;
	public Map<Long, Byte> originateResults = null;
	
	public long[] terminateMessageIDs = null;
	public Map<Long, Byte> terminateResults = null;

	public DeleteNoticeProtocol() {
		super();
	}

	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		dos.writeLong(xxtid);
		if (this.originateMessageIDs == null) {
			dos.writeInt(0);
		} else {
			dos.writeInt(this.originateMessageIDs.length);
			for (long mid : this.originateMessageIDs) {
				dos.writeLong(mid);
			}
		}
		
		if (this.terminateMessageIDs == null) {
			dos.writeInt(0);
		} else {
			dos.writeInt(this.terminateMessageIDs.length);
			for (long mid : this.terminateMessageIDs) {
				dos.writeLong(mid);
			}
		}
	}

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		int len = dis.readInt();
		if (len > 0) {
			this.originateResults = new ConcurrentHashMap<Long, Byte>();
			long mid;
			byte result;
			for (int i = 0; i < len; ++i) {
				mid = dis.readLong();
				result = dis.readByte();
				this.originateResults.put(mid, result);
			}
		} else {
			this.originateResults = null;
		}
		
		len = dis.readInt();
		if (len > 0) {
			this.terminateResults = new ConcurrentHashMap<Long, Byte>();
			long mid;
			byte result;
			for (int i = 0; i < len; ++i) {
				mid = dis.readLong();
				result = dis.readByte();
				this.terminateResults.put(mid, result);
			}	
		} else {
			this.terminateResults = null;
		}
	}
	
	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		// Map iteration order is unspecified, but each entry carries its own id, so the order of
		// pairs on the wire does not matter.
		if (this.originateResults == null) {
			dos.writeInt(0);
		} else {
			dos.writeInt(this.originateResults.size());
			for (Map.Entry<Long, Byte> entry : this.originateResults.entrySet()) {
				dos.writeLong(entry.getKey());
				dos.writeByte(entry.getValue());
			}
		}
		
		if (this.terminateResults == null) {
			dos.writeInt(0);
		} else {
			dos.writeInt(this.terminateResults.size());
			for (Map.Entry<Long, Byte> entry : this.terminateResults.entrySet()) {
				dos.writeLong(entry.getKey());
				dos.writeByte(entry.getValue());
			}
		}
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		this.xxtid = dis.readLong();
		int len = dis.readInt();
		if (len > 0) {
			this.originateMessageIDs = readLongs(dis, len);
		} else {
			this.originateMessageIDs = null;
		}
		
		len = dis.readInt();
		if (len > 0) {
			this.terminateMessageIDs = readLongs(dis, len);
		} else {
			this.terminateMessageIDs = null;
		}
	}

	/**
	 * Reads len longs without trusting len for the first allocation. The buffer starts at min(len,
	 * 1024) and doubles, capped at len, only as data actually arrives, so a huge count with a
	 * short stream hits EOF before much is allocated. For len 3000 the array grows 1024, 2048,
	 * then 3000, and the returned array is always exactly len long.
	 */
	private static long[] readLongs(DataInputStream dis, int len) throws IOException {
		long[] values = new long[Math.min(len, 1024)];
		for (int i = 0; i < len; ++i) {
			if (i == values.length) {
				values = Arrays.copyOf(values, (int) Math.min(len, 2L * i));
			}
			values[i] = dis.readLong();
		}
		return values;
	}
}
