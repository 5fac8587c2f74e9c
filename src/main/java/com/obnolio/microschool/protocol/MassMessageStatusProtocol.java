/*
 * Carries a mass-message status query and its answer. The client sends messageID and umid, and
 * serverUnpackImpl reads them back in the same order. The server answers with messageID and a
 * count-prefixed list of MessageStatus records.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MassMessageStatusProtocol extends DefaultProtocol{

	private static final long serialVersionUID = -7410003420461465695L;

	public long messageID = 0;
	public String umid;
	public MessageStatus[] status = null;
	
	@Override
	protected void clientPackImpl(DataOutputStream out) throws IOException {
		out.writeLong(messageID);
		// A null umid is sent as an empty string, so the receiver gets "" instead of null.
		out.writeUTF(umid == null ? "" : umid);
	}

	@Override
	protected void clientUnpackImpl(DataInputStream in) throws IOException {
		messageID = in.readLong();
		int cnt = in.readInt();
		// A count of 0 maps back to a null array, mirroring serverPackImpl, which writes 0 for
		// null. A negative count skips the loop and yields an empty array.
		if(cnt == 0){
			status = null;
		}
		else{
			java.util.List<MessageStatus> list = new java.util.ArrayList<MessageStatus>();
			for(int x = 0; x < cnt; ++x){
				MessageStatus m = new MessageStatus();
				m.read(in);
				list.add(m);
			}
			status = list.toArray(new MessageStatus[list.size()]);
		}
	}

	@Override
	protected void serverPackImpl(DataOutputStream out) throws IOException {
		out.writeLong(messageID);
		if(status == null){
			out.writeInt(0);
		}
		else{
			out.writeInt(status.length);
			for(MessageStatus m : status){
				m.write(out);
			}
		}
	}

	@Override
	protected void serverUnpackImpl(DataInputStream in) throws IOException {
		messageID = in.readLong();
		umid = in.readUTF();
	}

}
