/*
 * Carries one message in both directions. clientPackImpl writes the client ID, the receivers, the
 * content type with its optional suffix and length, the content, msgtype and umid, and
 * serverUnpackImpl reads exactly that sequence back. serverPackImpl answers with the client and
 * originate IDs, the session, the terminate ID pairs, the receive time and the content, which
 * clientUnpackImpl reads in the same order. Each pack method must stay field for field in step
 * with its unpack method, or every later read on the stream goes out of alignment.
 */
package com.obnolio.microschool.protocol;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SendMessageProtocol extends DefaultProtocol {
	private static final long serialVersionUID = 2038497706528516132L;

	public long originateMessageID;
	public Map<Long, Long> terminateMessageIDs = null;
	public long sessionID;

	public byte sessionType;
	public long clientMessageID = 0;
	public byte receiverType;
	public long[] receiverIDs = null;
	public int contentType;
	public int medal = 0;
	public String suffix = null;
	public int length = 0;
	public byte[] content = null;
	public Date recvTime = null;
	public int msgtype;
	public String umid;

	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		dos.writeLong(clientMessageID);
		dos.writeByte(receiverType);
		// The receiver count goes out as a short, so a list may hold at most 32767 IDs. For
		// example, 40000 IDs would be read back by serverUnpackImpl as -25536 and treated as no
		// receivers.
		if (receiverIDs == null)
			dos.writeShort(0);
		else {
			dos.writeShort(receiverIDs.length);
			for (long id : receiverIDs)
				dos.writeLong(id);
		}
		dos.writeInt(contentType);
		// content types 2 and 4 carry a suffix, type 4 also a length
		if ((contentType & IConstant.MESSAGE_TYPE_MULTIMEDIA) != 0)
			dos.writeUTF(suffix);
		if ((contentType & IConstant.MESSAGE_TYPE_SOUND) != 0)
			dos.writeInt(length);
		// A null array and an empty array are both sent as length 0, and both come back as null.
		if (content == null)
			dos.writeInt(0);
		else {
			dos.writeInt(content.length);
			dos.write(content);
		}
		dos.writeInt(this.msgtype);
		// A null umid goes out as an empty string, so serverUnpackImpl sets umid to that string
		// rather than to null.
		dos.writeUTF(umid == null ? "" : umid);
	}

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		clientMessageID = dis.readLong();
		originateMessageID = dis.readLong();
		sessionType = dis.readByte();
		sessionID = dis.readLong();
		short tmLength = dis.readShort();
		if (tmLength > 0) {
			terminateMessageIDs = new ConcurrentHashMap<Long, Long>();
			for (int i = 0; i < tmLength; i++) {
				long k = dis.readLong();
				long v = dis.readLong();
				terminateMessageIDs.put(k, v);
			}
		} else
			terminateMessageIDs = null;
		long t = dis.readLong();
		recvTime = t == 0 ? null : new Date(t);
		int contentLength = dis.readInt();
		if (contentLength > 0){
			content = readContent(dis, contentLength);
 		}
		else
			content = null;
	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		dos.writeLong(clientMessageID);
		dos.writeLong(originateMessageID);
		dos.writeByte(sessionType);
		dos.writeLong(sessionID);
		// A null map and an empty map are both sent as count 0, and clientUnpackImpl turns a count
		// of 0 back into a null map.
		if (terminateMessageIDs == null || terminateMessageIDs.size() <= 0)
			dos.writeShort(0);
		else {
			dos.writeShort(terminateMessageIDs.size());
			for (Map.Entry<Long, Long> e : terminateMessageIDs.entrySet()) {
				dos.writeLong(e.getKey());
				dos.writeLong(e.getValue());
			}
		}
		dos.writeLong(recvTime == null ? 0 : recvTime.getTime());
		if (content == null)
			dos.writeInt(0);
		else {
			dos.writeInt(content.length);
			dos.write(content);
		}
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		this.clientMessageID = dis.readLong();
		this.receiverType = dis.readByte();
		short receiverLength = dis.readShort();
		if (receiverLength > 0) {
			receiverIDs = new long[receiverLength];
			for (int i = 0; i < receiverLength; i++)
				receiverIDs[i] = dis.readLong();
		}
		else{
			receiverIDs = null;
		}
		this.contentType = dis.readInt();
		if ((contentType & IConstant.MESSAGE_TYPE_MULTIMEDIA) != 0)
			this.suffix = dis.readUTF();
		if ((contentType & IConstant.MESSAGE_TYPE_SOUND) != 0)
			this.length = dis.readInt();
		int contentLength = dis.readInt();
		if (contentLength > 0) {
			content = readContent(dis, contentLength);
		} else
			content = null;
		this.msgtype = dis.readInt();
		this.umid = dis.readUTF();
	}

	/**
	 * Reads exactly contentLength bytes in chunks of up to 8192, because a single read may return
	 * fewer bytes than asked. For 20000 bytes it reads at least three times, for example 8192,
	 * 8192 and 3616. The buffer starts at no more than 8192 bytes, so a large declared length does
	 * not allocate memory up front. If the stream ends early, it throws EOFException rather than
	 * returning a short array.
	 */
	private static byte[] readContent(DataInputStream dis, int contentLength) throws IOException {
		byte[] buf = new byte[8192];
		ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(contentLength, buf.length));
		int remaining = contentLength;
		while (remaining > 0) {
			int n = dis.read(buf, 0, Math.min(buf.length, remaining));
			if (n < 0)
				throw new EOFException();
			bos.write(buf, 0, n);
			remaining -= n;
		}
		return bos.toByteArray();
	}
}
