/*
 * Reports which topic and comment notices the client has received. Only the client-pack and
 * server-unpack halves are defined: two lists of long IDs, each sent as an int count followed by
 * the IDs. A null list is sent as count 0, and the server stores any count of zero or less as
 * null, so an empty array and null look the same after transfer.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class ForumNoticeReceivedProtocol extends DefaultProtocol {

	private static final long serialVersionUID = -2522144685801846447L;

	/* 客户端相关 */
	/* 客户端接收过通知的主题ID列表 */
	public long[] topicIDs = null;
	/* 客户端接收过通知的评论ID列表 */
	public long[] commentIDs = null;

	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		if (this.topicIDs == null) {
			dos.writeInt(0);
		} else {
			dos.writeInt(this.topicIDs.length);
			for (long id : this.topicIDs) {
				dos.writeLong(id);
			}
		}

		if (this.commentIDs == null) {
			dos.writeInt(0);
		} else {
			dos.writeInt(this.commentIDs.length);
			for (long id : this.commentIDs) {
				dos.writeLong(id);
			}
		}
	}

	/* 服务器端相关 */
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		int len = 0;

		// 主题ID列表
		len = dis.readInt();
		if (len > 0) {
			this.topicIDs = readLongs(dis, len);
		} else {
			this.topicIDs = null;
		}

		// 评论ID列表
		len = dis.readInt();
		if (len > 0) {
			this.commentIDs = readLongs(dis, len);
		} else {
			this.commentIDs = null;
		}
	}

	/**
	 * Grows its array only as longs arrive, doubling and capping at len. For len 3000, it
	 * allocates 1024 slots, grows to 2048 at index 1024, and grows to 3000 at index 2048.
	 */
	private static long[] readLongs(DataInputStream dis, int len) throws IOException {
		long[] values = new long[Math.min(len, 1024)];
		for (int i = 0; i < len; i++) {
			if (i == values.length) {
				values = Arrays.copyOf(values, (int) Math.min(len, 2L * values.length));
			}
			values[i] = dis.readLong();
		}
		return values;
	}

}
