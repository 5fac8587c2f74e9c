/*
 * Pushes messages from server to client as the receiver id, a one-byte count and the
 * MessageContent items. Unlike the chat push, each item is read and written with the base-class
 * protocol version pv, so both ends must hold the same pv or the item layout will not line up.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PushMessageProtocol extends DefaultProtocol{

	private static final long serialVersionUID = -2217559290266651061L;
    public long receiver;
    public MessageContent[] messages = null;

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		receiver = dis.readLong();
        byte messageCount = dis.readByte();
        if(messageCount > 0){
	        messages = new MessageContent[messageCount];
	        for(int i = 0; i < messageCount; i++) {
	        	messages[i] = new MessageContent();
	        	messages[i].read(dis, pv);
	        }
        }else
        	messages = null;
	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		dos.writeLong(receiver);        
		if(messages == null) {
            dos.writeByte(0);
        } else {
	        dos.writeByte(messages.length);
	        for(MessageContent message : messages) {
	        	message.write(dos, pv);
	        }
        }
	}

}
