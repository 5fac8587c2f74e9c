/*
 * Returns a notice time window from server to client as four bytes, start hour and minute then end
 * hour and minute, with -1 standing for a value that is not set.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GetMessageNoticeTimeProtocol extends DefaultProtocol {
	private static final long serialVersionUID = -7939398032358101349L;
    public Byte startHour = null;
    public Byte startMinute = null;
    public Byte endHour = null;
    public Byte endMinute = null;
	@Override
	protected void serverPackImpl(DataOutputStream out) throws IOException {
		// Because -1 marks null, a field that actually holds -1 is read back as null on the
		// client.
		out.writeByte(startHour == null ? -1 : startHour);
		out.writeByte(startMinute == null ? -1 : startMinute);
		out.writeByte(endHour == null ? -1 : endHour);
		out.writeByte(endMinute == null ? -1 : endMinute);
	}

	@Override
	protected void clientUnpackImpl(DataInputStream in) throws IOException {
        byte b = in.readByte();
        startHour = (b == -1) ? null : b;
        
        b = in.readByte();
        startMinute = (b == -1) ? null : b;
        
        b = in.readByte();
        endHour = (b == -1) ? null : b;
        
        b = in.readByte();
        endMinute = (b == -1) ? null : b;
	}
}
