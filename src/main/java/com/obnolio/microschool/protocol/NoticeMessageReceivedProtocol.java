/*
 * Tells the client when a message with the given terminal ID was received. The server writes the
 * ID and the receive time, with 0 for none, and the client reads them in that order, mapping 0
 * back to a null date.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 服务器通知终端消息成功抵达通知
 *
 */
public class NoticeMessageReceivedProtocol extends DefaultProtocol {

	private static final long serialVersionUID = 3607565582860615097L;
	public long terminateID;
	/** 接收到消息时间 */
	public java.util.Date receiveTime;

	public NoticeMessageReceivedProtocol() {
		/** 接收到消息时间 */
		receiveTime = null;
	}
	
	@Override
	protected void clientUnpackImpl(DataInputStream in) throws IOException {
		terminateID = in.readLong();
		long time = in.readLong();
		receiveTime = time == 0 ? null : new java.util.Date(time);
	}

	@Override
	protected void serverPackImpl(DataOutputStream out) throws IOException {
		out.writeLong(terminateID);
		out.writeLong(receiveTime == null ? 0 : receiveTime.getTime());
	}

}
