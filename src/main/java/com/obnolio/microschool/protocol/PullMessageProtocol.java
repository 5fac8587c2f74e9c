/*
 * Pulls messages for a receiver: the client asks for up to count messages, and the server returns
 * a remaining count, a one-byte message count and the messages. The protocol version pv, held by
 * the base class, decides whether receiverID travels in the request and how each MessageContent is
 * encoded. Both ends must therefore agree on pv before packing or unpacking.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PullMessageProtocol extends DefaultProtocol{

	private static final long serialVersionUID = 112306927658657982L;
	
	public int remain = 0;
	public byte count = 10;
    public MessageContent[] messages = null;
    
    // since 1.5
    public long receiverID;
    
	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		dos.writeByte(count);
		
		// since 1.5
        if (pv >= IConstant.VERSION_MESSAFE_PULL_OPTIMIZING) {
        	dos.writeLong(receiverID);
        }
	}

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		remain = dis.readInt();
		
        byte messageCount = dis.readByte();
        if(messageCount > 0) {
	        messages = new MessageContent[messageCount];
	        for(int i = 0; i < messageCount; i++) {
	        	messages[i] = new MessageContent();
	        	messages[i].read(dis, pv);
	        }
        } else {
        	messages = null;
        }
	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		dos.writeInt(remain);
        if(messages == null) {
            dos.writeByte(0);
        } else {
	        dos.writeByte(messages.length);
	        for(MessageContent message : messages) {
	        	message.write(dos, pv);
	        }
        }
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		count = dis.readByte();
		
		// since 1.5
        if (pv >= IConstant.VERSION_MESSAFE_PULL_OPTIMIZING) {
        	receiverID = dis.readLong();
        }
	}
}
