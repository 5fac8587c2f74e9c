/*
 * Requests a page of sent messages and returns them. The client writes xxtid, mode, msgId, count
 * and type, which serverUnpackImpl reads in that order. The server answers with mode, a one-byte
 * message count and each Message, which clientUnpackImpl reads back. Message instances share the
 * outer class's per-thread date formatter.
 */
package com.obnolio.microschool.protocol.notice;

import com.obnolio.microschool.protocol.AbstractProtocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoticeSendedMessageProtocol extends AbstractProtocol {

	private static final long serialVersionUID = 1L;

	public long xxtid;
	/*
	 * mode:消息来源 0：来自内容中心同步消息 1：来自用户端刷新
	 */
	public byte mode;

	public long msgId = 0; // 消息记录id,参考这个id来请求后面的消息

	public byte count = 10; // 消息个数

	public int type = 0;

	public List<Message> messages = new ArrayList<Message>();

	/**
	 * Message is a non-static inner class, so it is created through an instance of the outer
	 * protocol, as clientUnpackImpl does.
	 */
	public class Message implements Serializable {

		private static final long serialVersionUID = -5493059886486514484L;

		public long sendMessageID; // 发送信件id
		public int type; // 03系统 00:用户 01:老师 02:公告 04：班级圈 05:作业通知
		public int homeworkType; // 通知类型: 0: 未知1: 布置通知2: 发布通知3: 修改通知4: 点读开始5: 点读结束
		public long sender;
		public String receiverName = null; // 接受人名称
		public Date createtime = null; // 创建时间
		public int contentType = 0; // 内容类型 0:无 1:文字 2:照片 3:录音
		public byte[] content = null; // 通告内容
		public int isReceiptNum = -1; // 接收者回执已签收数量 -1:不需要回执
		public byte isSchedule; // 是否为定时消息，0，不是，1，是
		public long scheduleTime;// 定时消息的发送时间
		public int systemType; // 发送以内消息的系统类型

		public void pack(DataOutputStream out) throws IOException {
			out.writeLong(this.sendMessageID);
			out.writeInt(this.type);
			out.writeInt(this.homeworkType);
			out.writeLong(this.sender);
			out.writeUTF(this.receiverName == null ? "" : this.receiverName);
			// createtime must be non-null. It is written as text in yyyy-MM-dd HH:mm:ss form and
			// parsed back with the same pattern.
			out.writeUTF(local.get().format(createtime));
			out.writeInt(this.contentType);
			// A null or empty body is sent as length 0, which unpack turns back into null.
			if (content == null || content.length <= 0) {
				out.writeInt(0);
			} else {
				out.writeInt(content.length);
				out.write(content);
			}
			out.writeInt(this.isReceiptNum);
			out.writeByte(isSchedule);
			out.writeLong(scheduleTime);
			out.writeInt(systemType);
		}

		public void unpack(DataInputStream in) throws IOException {
			this.sendMessageID = in.readLong();
			this.type = in.readInt();
			this.homeworkType = in.readInt();
			this.sender = in.readLong();
			this.receiverName = in.readUTF();
			String time = in.readUTF();
			// On a parse failure the stack trace is printed and createtime stays as it was.
			try {
				this.createtime = local.get().parse(time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			this.contentType = in.readInt();

			int tempLength = in.readInt();
			if (tempLength > 0) {
				content = new byte[tempLength];
				in.readFully(content);
			} else {
				content = null;
			}
			this.isReceiptNum = in.readInt();
			isSchedule=in.readByte();
			scheduleTime=in.readLong();
			systemType = in.readInt();
		}
	}

	@Override
	protected void clientPackImpl(DataOutputStream out) throws IOException {
		out.writeLong(xxtid);
		out.writeByte(mode);
		out.writeLong(msgId);
		out.writeByte(count);
		out.writeInt(type);
	}

	@Override
	protected void clientUnpackImpl(DataInputStream in) throws IOException {
		// The reply carries no xxtid or msgId; only mode and the messages come back.
		mode = in.readByte();
		int size = in.readByte();
		// Decoded messages are appended, so messages already in the list are kept.
		if (size > 0) {
			Message message;
			for (int n = 0; n < size; n++) {
				message = new Message();
				message.unpack(in);
				messages.add(message);
			}
		}
	}

	@Override
	protected void serverPackImpl(DataOutputStream out) throws IOException {
		out.writeByte(mode);
		int size = messages.size();
		out.writeByte(size);
		if (size > 0) {
			for (Message message : messages) {
				message.pack(out);
			}
			// The list is emptied after writing, so a second pack on the same object sends a count
			// of 0.
			messages.clear();
		}
	}

	@Override
	protected void serverUnpackImpl(DataInputStream in) throws IOException {
		xxtid = in.readLong();
		mode = in.readByte();
		msgId = in.readLong();
		count = in.readByte();
		type=in.readInt();
	}

	/**
	 * Each thread keeps its own SimpleDateFormat because that class is not thread-safe.
	 */
	private static final ThreadLocal<SimpleDateFormat> local = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat(DATE_FORMAT);
		}
	};

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
}
