/*
 * Holds one notice and reads or writes it in a fixed field order shared by read and write. The
 * order is ids, type, sender and receiver, a date as text, length-prefixed title and content
 * bytes, an optional media length, receipt count, image URL pairs and a voice link. Dates travel
 * as formatted strings, so second precision and each side's default time zone apply.
 */
package com.obnolio.microschool.protocol.notice;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NoticeContent implements Serializable {
	private static final long serialVersionUID = -1195848796855769814L;

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * SimpleDateFormat keeps mutable state and is not thread-safe, so each thread gets its own
	 * instance instead of sharing one.
	 */
	private static final ThreadLocal<SimpleDateFormat> local = new ThreadLocal<SimpleDateFormat>(){
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat(DATE_FORMAT);
		}
	};
	/**
	 * 消息实体ID
	 */
	public long messageID;
	/**
	 * 原始消息ID
	 */
	public long sendMessageID;
	public int type;
	
	public int homeworkType;
	/**
	 * 作业直接发送给谁
	 */
	public String receiverName = null;
	/**
	 * 发送者ID
	 */
	public long sender;
	/**
	 * 发送者姓名
	 */
	public String senderName;
	/**
	 * 发送日期
	 */
	public Date date = null;
	
	/**
	 * 通知标题
	 */
	public byte[] title = null;
	/**
	 * 通知内容类型
	 */
	public int contentType = 0;
	/**
	 * 通知内容长度
	 */
	public int length = 0;
	/**
	 * 通知内容
	 */
	public byte[] content = null;
	
	public int isReceiptNum;
	
	/**
	 * 图片数量
	 */
	public byte imgCount;
	/**
	 * 缩略图
	 */
	public String[] thumbUrl;
	
	/**
	 * 图片
	 */
	public String[] imgUrl;
	
	/**
	 * 语音链接
	 */
	public String voiceUrl;
	
	/**
	 * 语音长度
	 */
	public int voiceLength;
	
	public NoticeContent(){
	}

	public void read(DataInputStream dis) throws IOException {
		this.messageID = dis.readLong();
		this.sendMessageID = dis.readLong();
		this.type = dis.readInt();
		this.homeworkType = dis.readInt();
		this.sender = dis.readLong();
		this.senderName = dis.readUTF();
		this.receiverName = dis.readUTF();
		String dateStr = dis.readUTF();
		// A date string that fails to parse is logged and skipped, leaving date at its previous
		// value (null on a fresh object) while the rest of the record is still read.
		try {
			this.date = local.get().parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		int titleLen = dis.readInt();
		if (titleLen > 0) {
			this.title = new byte[titleLen];
			dis.readFully(this.title);
		} else {
			this.title = null;
		}
		this.contentType = dis.readInt();

		// The extra length int is present only when either low bit of contentType is set: 1, 2 or
		// 3 carry it, 4 does not. write applies the same test, so both sides stay aligned.
		if ((this.contentType & 0x03) != 0) {
			this.length = dis.readInt();
		}
		
		int contentLen = dis.readInt();
		if (contentLen > 0) {
			this.content = new byte[contentLen];
			dis.readFully(this.content);
		} else {
			this.content = null;
		}
		
		this.isReceiptNum = dis.readInt();
		
		this.imgCount = dis.readByte();
		// imgCount is a signed byte, so only 1 to 127 images are read, each as a thumbnail URL
		// followed by its full URL.
		if(this.imgCount > 0){
			thumbUrl = new String[this.imgCount];
			imgUrl = new String[this.imgCount];
			
			for(int i = 0; i < this.imgCount; ++i){
				thumbUrl[i] = dis.readUTF();
				imgUrl[i] = dis.readUTF();
			}
		}
		
		this.voiceUrl = dis.readUTF();
		this.voiceLength = dis.readInt();
	}
	
	
	/**
	 * senderName and date reach writeUTF and format without a null fallback, and thumbUrl and
	 * imgUrl need at least imgCount non-null entries. All of these must be filled before writing.
	 */
	public void write(DataOutputStream dos) throws IOException {
		dos.writeLong(messageID);
		dos.writeLong(sendMessageID);
		dos.writeInt(type);
		dos.writeInt(this.homeworkType);
		dos.writeLong(sender);
		dos.writeUTF(senderName);
		dos.writeUTF(receiverName == null ? "" : receiverName);
		dos.writeUTF(local.get().format(date));
		if (this.title == null || this.title.length <= 0) {
			dos.writeInt(0);
		} else {
			dos.writeInt(this.title.length);
			dos.write(this.title);
		}
		dos.writeInt(this.contentType);
		if ((this.contentType & 0x03) != 0) {
			dos.writeInt(this.length);
		}
		
		if (this.content == null || this.content.length <= 0) {
			dos.writeInt(0);
		} else {
			dos.writeInt(this.content.length);
			dos.write(this.content);
		}
		dos.writeInt(this.isReceiptNum);
		
		dos.writeByte(this.imgCount);
		if(this.imgCount > 0){
			for(int i = 0; i < this.imgCount; ++i){
				dos.writeUTF(this.thumbUrl[i]);
				dos.writeUTF(this.imgUrl[i]);
			}
		}
		
		dos.writeUTF(this.voiceUrl == null ? "" : this.voiceUrl);
		dos.writeInt(this.voiceLength);
	}
}
