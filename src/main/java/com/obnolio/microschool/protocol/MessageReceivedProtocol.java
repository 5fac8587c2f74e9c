/*
 * Sends a single terminal ID as one long, which serverUnpackImpl reads back unchanged.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 向服务器发送消息接收成功通知消息
 */
public class MessageReceivedProtocol extends DefaultProtocol{
	
	private static final long serialVersionUID = 8023731209704964796L;
	public long terminateID;

	@Override
	protected void clientPackImpl(DataOutputStream out) throws IOException {
		out.writeLong(terminateID);
	}

	@Override
	protected void serverUnpackImpl(DataInputStream in) throws IOException {
		terminateID = in.readLong();
	}
}
