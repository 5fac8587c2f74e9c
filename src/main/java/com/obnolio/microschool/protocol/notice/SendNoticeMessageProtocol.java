/*
 * Submits a notice from client to server and returns the id it was given. clientPackImpl writes
 * every field and serverUnpackImpl reads them in the same order. serverPackImpl then writes
 * sendMsgId alone, which clientUnpackImpl reads. Text, images and voice travel as counted or
 * length-prefixed sections, with null strings sent as empty ones.
 */
package com.obnolio.microschool.protocol.notice;

import com.obnolio.microschool.protocol.DefaultProtocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 公告服务报文
 */
public class SendNoticeMessageProtocol extends DefaultProtocol {

	private static final long serialVersionUID = 1L;
	/** 发送消息ID **/
	public long sendMsgId;
	/** 发送者ID **/
	public long sender;
	/** 发送者姓名 **/
	public String senderName;
	/** 消息类型 **/
	public int messageType;
	/** 作业类型 **/
	public int homeworkType;
	/** 消息内容类型 **/
	public int contentType;
	/** 收消息公告组ID(接受消息的班级id/ oupid,8位重复，以;分割) **/
	public String receiverIDs;
	/** 收消息公告组名称 **/
	public String receiverName;
	/**
	 * 接收消息用户类型 0：向教职工发送 1：向公告组内接收消息的家长发送 2: 向教职工和家长同时发送
	 */
	public int memberType = 2;
	/** 消息内容 **/
	public byte[] content;
	/** 图片后缀数组 **/
	public String[] imageSuffixs;
	/** 图片数组内容 **/
	public byte[][] image;
	/** 语音后缀名 **/
	public String voiceSuffix;
	/** 语音 **/
	public byte[] voice;
	/** 语音时长 **/
	public int voiceLength;
	/** 发送时间 **/
	public long datetime;

	public int hiddentag = 0;// 维修使用
	
    public int isReceipt = 0;  //是否需要回执，0：不需要，1：需要
    
    public long oldSendMsgID = 0; //用于修改作业；

	@Override
	protected void clientUnpackImpl(DataInputStream in) throws IOException {
		sendMsgId = in.readLong();
	}

	@Override
	protected void clientPackImpl(DataOutputStream out) throws IOException {
		out.writeLong(sender);
		out.writeUTF(senderName == null ? "" : senderName);
		out.writeInt(messageType);
		out.writeInt(homeworkType);
		out.writeInt(contentType);

		out.writeUTF(receiverIDs == null ? "" : receiverIDs);
		out.writeUTF(receiverName == null ? "" : receiverName);
		out.writeInt(memberType);

		// A null body is sent as length 0. An empty array also yields length 0, and the server
		// reads either case back as null.
		if (content == null) {
			out.writeInt(0);
		} else {
			out.writeInt(content.length);
			out.write(content);
		}

		// Suffixes and image bytes are two separately counted lists, each read back with its own
		// count. Null suffix entries go out as empty strings.
		if (imageSuffixs == null) {
			out.writeInt(0);
		} else {
			out.writeInt(imageSuffixs.length);
			for (int i = 0; i < imageSuffixs.length; i++) {
				out.writeUTF(imageSuffixs[i] == null ? "" : imageSuffixs[i]);
			}
		}

		if (image == null) {
			out.writeInt(0);
		} else {
			out.writeInt(image.length);
			for (int i = 0; i < image.length; i++) {
				// Every image entry must be non-null; each one is prefixed by its own byte length.
				out.writeInt(image[i].length);
				out.write(image[i]);
			}
		}

		out.writeUTF(voiceSuffix == null ? "" : voiceSuffix);
		if (voice == null) {
			out.writeInt(0);
		} else {
			out.writeInt(voice.length);
			out.write(voice);
		}
		out.writeInt(voiceLength);
		out.writeLong(datetime);
		out.writeInt(hiddentag);
		out.writeInt(isReceipt);
		out.writeLong(oldSendMsgID);
	}

	@Override
	protected void serverUnpackImpl(DataInputStream in) throws IOException {
		sender = in.readLong();
		senderName = in.readUTF();
		messageType = in.readInt();
		homeworkType = in.readInt();
		contentType = in.readInt();

		receiverIDs = in.readUTF();
		receiverName = in.readUTF();
		memberType = in.readInt();

		int size = in.readInt();
		if (size > 0) {
			content = new byte[size];
			in.readFully(content);
		} else {
			content = null;
		}

		size = in.readInt();
		// When a count is 0 the array is not reset, so imageSuffixs and image keep any earlier
		// value. content and voice are set to null in that case instead.
		if (size > 0) {
			imageSuffixs = new String[size];
			for (int i = 0; i < size; i++) {
				imageSuffixs[i] = in.readUTF();
			}
		}

		size = in.readInt();
		if (size > 0) {
			image = new byte[size][];
			int n;
			for (int i = 0; i < size; i++) {
				n = in.readInt();
				// An image of length 0 becomes an empty array rather than null.
				image[i] = new byte[n];
				in.readFully(image[i]);
			}
		}

		voiceSuffix = in.readUTF();
		size = in.readInt();
		if (size > 0) {
			voice = new byte[size];
			in.readFully(voice);
		} else {
			voice = null;
		}
		voiceLength = in.readInt();
		// datetime, hiddentag, isReceipt and oldSendMsgID close the message and are read in the
		// exact order clientPackImpl writes them.
		datetime = in.readLong();
		hiddentag = in.readInt();
		isReceipt = in.readInt();
		oldSendMsgID = in.readLong();
	}

	@Override
	protected void serverPackImpl(DataOutputStream out) throws IOException {
		out.writeLong(this.sendMsgId);
	}
}
