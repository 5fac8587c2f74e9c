/*
 * Holds one chat message and encodes it in a fixed field order that read and write must keep in
 * step. Optional parts are signalled in-band: the sound length appears only when contentType has
 * the MESSAGE_TYPE_SOUND bit set, and a time of 0 means no date. A length of 0 means no content, a
 * reply byte below 0 means no reply is wanted, and msgType is present only when pv is above 1.6.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class MessageContent implements Serializable {
	private static final long serialVersionUID = -1195848796855769814L;

	/** 消息ID */
	public long messageID;

	/**
	 * 消息发送者
	 */
	public long sender;

	/** 会话类型,如人人,群群 */
	public byte sessionType;

	/** 会话ID */
	public long sessionID;

	/** 消息类型,如纯文本消息，语音消息,表情消息 */
	public int contentType;
	
	/** 语音长度,毫秒 */
	public int length;
	
	/** 发送时间*/
	public java.util.Date date;

	/** 消息内容*/
	public byte[] content;

	/**
	 * 回复状态（如果为null，说明不需要回复消息）
	 */
	public Boolean reply;
	
	/** 静音标志位 */
	public boolean silent;

	/**
	 * 消息类型，仅用于前端消息分类增加的字段，不做结构分类。
	 * 默认为0，普通消息类型；为1时，为公告；2为新邻居消息等。
	 */
	public int msgType;
	
	public MessageContent(){
		/** 消息类型,如语音、视频、作业、文字、表情等 */
		contentType = 0;

		/** 发送时间*/
		date = null;

		/** 消息内容*/
		content = null;
		
		length = 0;

		/**
		 * 回复状态
		 */
		reply = null;
		silent = false;
		// Stays 0 when read skips msgType.
		msgType = 0;
	}
	
	public void read(DataInputStream in, double pv) throws IOException {
		messageID = in.readLong();
		sender = in.readLong();
		sessionType = in.readByte();
		sessionID = in.readLong();
		contentType = in.readInt();
		// 语音消息附带长度
		if((contentType&IConstant.MESSAGE_TYPE_SOUND) != 0){
			length = in.readInt();
		}
		long time = in.readLong();
		date = time == 0 ? null : new java.util.Date(time);
		int len = in.readInt();
		// A zero length and a null content both read back as null, so an empty array does not
		// survive the round trip.
		if(len > 0){
			content = readBytes(in, len);
		}
		else{
			content = null;
		}
		byte r = in.readByte();
		if(r < 0){
			reply = null;
		}
		else{
			// Any non-negative byte other than 0 is true; write only emits -1, 0 or 1.
			reply = r != 0;
		}
		silent = in.readBoolean();
		// Strictly greater: pv 1.6 omits msgType and pv 1.7 reads it. write applies the same test.
		if(pv > 1.6){
			msgType = in.readInt();
		}
	}

	private static byte[] readBytes(DataInputStream in, int len) throws IOException {
		// The buffer starts at no more than 8192 bytes and grows as data arrives, so a large
		// declared length is not allocated up front. For len 20000, full reads take 8192, 8192,
		// then 3616 bytes.
		java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream(Math.min(len, 8192));
		byte[] chunk = new byte[8192];
		int remaining = len;
		while(remaining > 0){
			int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
			// The stream ended before len bytes arrived.
			if(n < 0){
				throw new java.io.EOFException();
			}
			buf.write(chunk, 0, n);
			remaining -= n;
		}
		return buf.toByteArray();
	}

	public void write(DataOutputStream out, double pv) throws IOException {
		out.writeLong(messageID);
		out.writeLong(sender);
		out.writeByte(sessionType);
		out.writeLong(sessionID);
		out.writeInt(contentType);
		// 语音消息附带长度
		if((contentType&IConstant.MESSAGE_TYPE_SOUND) != 0){
			out.writeInt(length);
		}
		out.writeLong(date == null ? 0 : date.getTime());
		if(content != null && content.length > 0){
			out.writeInt(content.length);
			out.write(content);
		}
		else{
			out.writeInt(0);
		}
		byte r = -1;
		if(reply == null){
			r = -1;
		}
		else if(reply){
			r = 1;
		}
		else{
			r = 0;
		}
		out.writeByte(r);
		out.writeBoolean(silent);
		if(pv > 1.6){
			out.writeInt(msgType);
		}
	}

}
