/*
 * Pushes one system notice from server to client: the receiver id followed by four modified-UTF-8
 * strings in a fixed order that clientUnpackImpl reads back the same way.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PushSystemMessageProtocol extends DefaultProtocol {
	private static final long serialVersionUID = -2217559290266651061L;
    public long receiver;
    public String title;
    public String message;
    public String notify_content;
    public String platform;

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		receiver = dis.readLong();
		title = dis.readUTF();
		message = dis.readUTF();
		notify_content = dis.readUTF();
		platform = dis.readUTF();
	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		dos.writeLong(receiver);  
		// writeUTF accepts no null and caps each string at 65535 encoded bytes, so every string
		// field must be set before packing.
		dos.writeUTF(title);
		dos.writeUTF(message);
		dos.writeUTF(notify_content);
		dos.writeUTF(platform);
	}

}
