/*
 * Tells the client that a message was replied to, sending messageID and optional reply text. A
 * flag byte precedes the text, and 0 means no text follows, so a null content arrives as null
 * rather than as an empty string.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 服务器通知终端对方已经（手动或者自动）回复了消息
 *
 */
public class NoticeMessageRepliedProtocol extends DefaultProtocol {

	private static final long serialVersionUID = -2106819377386678482L;
	public long messageID = 0;
	public String content = null;
	
	@Override
	protected void clientUnpackImpl(DataInputStream in) throws IOException {
		messageID = in.readLong();
		byte flag = in.readByte();
		if(flag == 0){
			content = null;
		}
		else{
			content = in.readUTF();
		}
	}

	@Override
	protected void serverPackImpl(DataOutputStream out) throws IOException {
		out.writeLong(messageID);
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
