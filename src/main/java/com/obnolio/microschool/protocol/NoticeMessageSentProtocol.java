/*
 * Tells the client when a message with the given terminal ID was delivered. The server writes the
 * ID and the send time, with 0 for no time, and the client reads them in the same order, turning 0
 * back into null.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 服务器通知已经将消息投递出去
 *
 */
public class NoticeMessageSentProtocol extends DefaultProtocol {

	private static final long serialVersionUID = 2378068228634208371L;
	public long terminateID;
	/** 投递时间 */
	public java.util.Date sendTime;

	public NoticeMessageSentProtocol(){
		/** 投递时间 */
		sendTime = null;
	}
	
	@Override
	protected void clientUnpackImpl(DataInputStream in) throws IOException {
		terminateID = in.readLong();
		long time = in.readLong();
		sendTime = time == 0 ? null : new java.util.Date(time);
	}

	@Override
	protected void serverPackImpl(DataOutputStream out) throws IOException {
		out.writeLong(terminateID);
		out.writeLong(sendTime == null ? 0 : sendTime.getTime());
	}
	
}
