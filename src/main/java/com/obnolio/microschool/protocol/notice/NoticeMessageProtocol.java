/*
 * Carries one notice delivered to a client and converts it to and from a binary stream. The server
 * side writes it through pack and the client side reads it through unpack, so the two methods must
 * keep the same field order. Dates travel as formatted text and the body as a length-prefixed byte
 * array. The fields after receiverid are present only when the inherited pv value exceeds 1.6 or
 * 3.2.
 */
package com.obnolio.microschool.protocol.notice;

import com.obnolio.microschool.protocol.DefaultProtocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 发来的数据
 */
public class NoticeMessageProtocol extends DefaultProtocol {

	private static final long serialVersionUID = -5493059886486514484L;

	public long receiveMessageID; // 信件id
	public int type; // 03系统 00:用户 01:老师 02:公告 04：班级圈 05:作业通知
	public int homeworkType; // 通知类型: 0: 未知1: 布置通知2: 发布通知3: 修改通知4: click_reader:开始5:
								// click_reader:结束
	public String senderName; // 发送人
	public String receiverName = null; // 接受人
	public Date createtime = null; // 创建时间
	public int contentType = 0; // 内容类型
	public int isReceiptNum; // isReceiptNum==0||isReceiptNum==1：表示不需要回执，显示签收按钮
								// isReceiptNum==-1:表示需要回执
	public long receiverid;
	public long contentID; // 内容id，例如：公告/班级圈id
	public byte[] content = null; // 通告内容
	public int isRead = 0;// 0:未读，1:已读
	public byte imgCount;
	public String[] imgUrl; // 作业图片地址

	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own instance. DATE_FORMAT is a
	 * compile-time constant, so declaring it further down still works.
	 */
	private static final ThreadLocal<SimpleDateFormat> local = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat(DATE_FORMAT);
		}
	};

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	@Override
	protected void clientUnpackImpl(DataInputStream in) throws IOException {
		unpack(in);
	}

	public void pack(DataOutputStream out) throws IOException {
		out.writeLong(receiveMessageID);
		out.writeInt(type);
		out.writeInt(homeworkType);
		// senderName and createtime must be non-null here, unlike receiverName, which falls back
		// to an empty string.
		out.writeUTF(senderName);
		out.writeUTF(receiverName == null ? "" : receiverName);
		out.writeUTF(local.get().format(createtime));
		out.writeInt(contentType);
		// A null body and an empty body both go out as length 0, and unpack turns length 0 back
		// into null.
		if (content == null || content.length <= 0) {
			out.writeInt(0);
		} else {
			out.writeInt(content.length);
			out.write(content);
		}
		out.writeInt(isReceiptNum);
		out.writeLong(receiverid);
		// With pv of 1.6 or below, nothing more is written after receiverid. unpack checks the
		// same thresholds, so both ends must agree on pv.
		if (pv > 1.6) {
			out.writeLong(contentID);
		}
		if (pv > 3.2) {
			out.writeInt(isRead);
			out.writeByte(imgCount);
			// imgUrl must hold at least imgCount entries; a zero or negative byte count writes no
			// URLs.
			if (imgCount > 0) {
				for (int i = 0; i < imgCount; i++) {
					out.writeUTF(imgUrl[i]);
				}
			}
		}
	}

	@Override
	protected void serverPackImpl(DataOutputStream out) throws IOException {
		pack(out);
	}

	public void unpack(DataInputStream in) throws IOException {
		receiveMessageID = in.readLong();
		type = in.readInt();
		homeworkType = in.readInt();
		senderName = in.readUTF();
		receiverName = in.readUTF();
		String time = in.readUTF();
		try {
			createtime = local.get().parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		contentType = in.readInt();

		int tempLength = in.readInt();
		if (tempLength > 0) {
			content = new byte[tempLength];
			in.readFully(content);
		} else {
			content = null;
		}
		isReceiptNum = in.readInt();
		receiverid = in.readLong();
		if (pv > 1.6) {
			contentID = in.readLong();
		}
		if (pv > 3.2) {
			isRead = in.readInt();
			imgCount = in.readByte();
			if (imgCount > 0) {
				imgUrl = new String[imgCount];
				for (int i = 0; i < imgCount; i++) {
					imgUrl[i] = in.readUTF();
				}
			}
		}

	}
}
