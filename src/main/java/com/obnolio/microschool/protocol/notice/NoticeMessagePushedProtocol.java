/*
 * Acknowledges a pushed notice: the client writes xxtid then receiveMessageid as two longs, and
 * the server reads them back in that same order. No other fields travel in either direction.
 */
package com.obnolio.microschool.protocol.notice;

import com.obnolio.microschool.protocol.DefaultProtocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 发送推送信息确认，作业通知
 */
public class NoticeMessagePushedProtocol extends DefaultProtocol {

	private static final long serialVersionUID = 8334161306505716249L;

	public long xxtid;

	public long receiveMessageid;

	@Override
	protected void serverUnpackImpl(DataInputStream in) throws IOException {
		xxtid = in.readLong();
		receiveMessageid = in.readLong();
	}

	@Override
	protected void clientPackImpl(DataOutputStream out) throws IOException {
		out.writeLong(xxtid);
		out.writeLong(receiveMessageid);
	}
}
