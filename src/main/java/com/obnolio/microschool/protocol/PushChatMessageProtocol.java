/*
 * Pushes chat messages from server to client as a receiver id, a one-byte count, then each
 * ChatMessageContext in order. A null array is sent as count 0 and comes back as null, not as an
 * empty array.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PushChatMessageProtocol extends DefaultProtocol{

	private static final long serialVersionUID = 1L;
    public long receiver;
    public ChatMessageContext[] messages = null;

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		receiver = dis.readLong();
        byte messageCount = dis.readByte();
        // A count that reads negative from the signed byte is likewise taken as no messages.
        if(messageCount > 0){
	        messages = new ChatMessageContext[messageCount];
	        for(int i = 0; i < messageCount; i++) {
	        	messages[i] = new ChatMessageContext();
	        	messages[i].read(dis);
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
	        for(ChatMessageContext message : messages) {
	        	message.write(dos);
	        }
        }
	}
}
