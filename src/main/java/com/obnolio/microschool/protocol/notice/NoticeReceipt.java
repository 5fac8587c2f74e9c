/*
 * Holds one receipt entry of a notice and writes or reads it as fixed-order stream fields. Dates
 * travel as epoch milliseconds, with 0 standing for null, so a Date exactly at epoch 0 comes back
 * as null.
 */
package com.obnolio.microschool.protocol.notice;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

/**
 * 作业回执信息服务器返回给客户端回执列表
 */
public class NoticeReceipt implements Serializable {

	private static final long serialVersionUID = 6383213385158546882L;

	public long mtRecvId;
	public Long userId;
	public String userName;
	public String authorURL;
	public Date receiptTime; // 回执时间
	public Date recvTime; // 接受时间
	public Date creatTime; // 创建时间
	public Long mtSendId;

	public void read(DataInputStream in) throws IOException {
		mtRecvId = in.readLong();
		userId = in.readLong();
		userName = in.readUTF();
		authorURL = in.readUTF();
		authorURL = authorURL == null ? "" : authorURL;
		mtSendId = in.readLong();
		long time = in.readLong();
		receiptTime = time == 0 ? null : new Date(time);
		time = in.readLong();
		recvTime = time == 0 ? null : new Date(time);
		time = in.readLong();
		creatTime = time == 0 ? null : new Date(time);
	}

	/**
	 * userId and mtSendId are boxed and are unboxed here, so both must be set. mtSendId goes
	 * before the three times, matching the order in read.
	 */
	public void write(DataOutputStream out) throws IOException {
		out.writeLong(mtRecvId);
		out.writeLong(userId);
		out.writeUTF(userName);
		out.writeUTF(authorURL == null ? "" : authorURL);
		out.writeLong(mtSendId);
		out.writeLong(receiptTime == null ? 0 : receiptTime.getTime());
		out.writeLong(recvTime == null ? 0 : recvTime.getTime());
		out.writeLong(creatTime == null ? 0 : creatTime.getTime());
	}
}
