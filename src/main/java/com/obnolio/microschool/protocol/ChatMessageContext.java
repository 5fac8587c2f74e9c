/*
 * Holds one chat message with its sender, content type, send time and text, and reads or writes
 * them to a data stream in a fixed order: messageID, sender, contentType, time, content.
 * receiverType is not part of that stream.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

/**
 * 短信息内容
 */
public class ChatMessageContext implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 消息ID */
	public long messageID;

	/** 接收者类型 */
	public byte receiverType;

	/** 发送者是谁 */
	public long sender;

	/** 内容类型 */
	public int contentType = 0;

	/** 发送时间 */
	public Date date = null;

	/** 内容 */
	public String content = null;

	/**
	 * 从流从读取对象的内容
	 * 
	 * @param in
	 * @throws IOException
	 */
	public void read(DataInputStream in) throws IOException {
		messageID = in.readLong();
		sender = in.readLong();
		contentType = in.readInt();
		long time = in.readLong();
		// A stored time of 0 means no date, so a Date at the epoch itself reads back as null.
		date = time == 0 ? null : new Date(time);
		content = in.readUTF();
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeLong(messageID);
		out.writeLong(sender);
		out.writeInt(contentType);
		out.writeLong(date == null ? 0 : date.getTime());
		out.writeUTF(content);
	}
}
