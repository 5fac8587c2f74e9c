/*
 * Holds one receiver's delivery and reply state for a message and is the list element of
 * MassMessageStatusProtocol. read expects exactly the order write produces: two longs, the
 * received flag, a reply byte and an optional content string behind a flag byte.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class MessageStatus implements Serializable{

	private static final long serialVersionUID = -8707715882086195735L;
	
	public long messageID;
	public long receiver;
	public boolean isReceived;
	public Boolean isReply;
	public String content;
	
	public MessageStatus(){
		isReceived = false;
		isReply = null;
		content = null;
	}
	
	public void read(DataInputStream in) throws IOException{
		messageID = in.readLong();
		receiver = in.readLong();
		isReceived = in.readBoolean();
		byte replyState = in.readByte();
		// Reply state byte: a negative value means null, 0 means false, and anything else means
		// true. write emits -1, 0 or 1.
		if(replyState < 0){
			isReply = null;
		}
		else{
			isReply = replyState != 0;
		}
		byte flag = in.readByte();
		if(flag == 0){
			content = null;
		}
		else{
			content = in.readUTF();
		}
	}
	
	public void write(DataOutputStream out) throws IOException{
		out.writeLong(messageID);
		out.writeLong(receiver);
		out.writeBoolean(isReceived);
		byte replyState = -1;
		if(isReply == null){
			replyState = -1;
		}
		else{
			replyState = isReply ? (byte)1 : 0;
		}
		out.writeByte(replyState);
		if(content == null){
			out.writeByte(0);
		}
		else{
			// 非零标志表示后面跟有内容
			out.writeByte(1);
			out.writeUTF(content);
		}
	}

}
