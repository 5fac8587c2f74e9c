/*
 * Sends a reply to a message: the client packs the message id and an optional content string, and
 * the server answers by echoing back a message id.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ReplyMessageProtocol extends DefaultProtocol{

	private static final long serialVersionUID = -1427883424799797752L;
    
	public long messageID = 0;
    public String content = null;
    
	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		dos.writeLong(messageID);
        // writeUTF cannot carry null, so a 0 flag stands for no content, and serverUnpackImpl then
        // skips readUTF.
        if(this.content == null) {
            dos.writeByte(0);
        } else {
            // non-zero flag: content follows
            dos.writeByte(1);
            dos.writeUTF(this.content);
        }
	}

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		messageID = dis.readLong();
	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		dos.writeLong(messageID);
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		messageID = dis.readLong();
        this.content = (dis.readByte() == 0 ? null : dis.readUTF());
	}

}
