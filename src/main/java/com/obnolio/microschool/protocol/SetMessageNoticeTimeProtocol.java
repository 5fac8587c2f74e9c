/*
 * Sends the start and end hour and minute of the quiet period from client to server, one byte
 * each. serverUnpackImpl reads them in the order clientPackImpl writes them.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 设置消息免打扰时间
 * 
 */
public class SetMessageNoticeTimeProtocol extends DefaultProtocol {
	private static final long serialVersionUID = 7846032676940585335L;

	public Byte startHour = null;
	public Byte startMinute = null;
	public Byte endHour = null;
	public Byte endMinute = null;

	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		// -1 marks an unset value: a null field goes out as -1 and is read back as null, so -1 can
		// never arrive as a real hour or minute.
		dos.writeByte(startHour == null ? -1 : startHour);
		dos.writeByte(startMinute == null ? -1 : startMinute);
		dos.writeByte(endHour == null ? -1 : endHour);
		dos.writeByte(endMinute == null ? -1 : endMinute);
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		byte v = dis.readByte();
		startHour = v == -1 ? null : v;
		v = dis.readByte();
		startMinute = v == -1 ? null : v;
		v = dis.readByte();
		endHour = v == -1 ? null : v;
		v = dis.readByte();
		endMinute = v == -1 ? null : v;
	}
}
