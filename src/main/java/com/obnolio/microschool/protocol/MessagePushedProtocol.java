/*
 * Sends a terminal ID and the time the message entered the queue, as two longs that the server
 * reads back in the same order.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 服务器下指令通知终端具有新的消息
 *
 */
public class MessagePushedProtocol extends DefaultProtocol {

	private static final long serialVersionUID = 8334161306505716249L;
	public long terminateID;
	/** 消息进入队列时间 */
	public java.util.Date sendTime;
	
	public MessagePushedProtocol(){
		/** 消息进入队列时间 */
		sendTime = null;
	}
	
	@Override
	protected void clientPackImpl(DataOutputStream out) throws IOException{
		out.writeLong(terminateID);
		out.writeLong(sendTime == null ? 0 : sendTime.getTime());
	}

	@Override
	protected void serverUnpackImpl(DataInputStream in) throws IOException{
		terminateID = in.readLong();
		long time = in.readLong();
		// A time of 0 means no send time, matching the 0 the client writes for null.
		sendTime = time == 0 ? null : new java.util.Date(time);
	}	
}
