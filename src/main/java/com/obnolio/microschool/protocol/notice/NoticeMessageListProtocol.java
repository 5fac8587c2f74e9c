/*
 * Pages through notice messages. The client sends an owner id, a mode, a starting message id (0 by
 * default), a page size (10 by default) and a type. The server returns the mode, a message count
 * with each message packed by NoticeMessageProtocol itself, the unread count and the type.
 */
package com.obnolio.microschool.protocol.notice;

import com.obnolio.microschool.protocol.DefaultProtocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NoticeMessageListProtocol extends DefaultProtocol{
	private static final long serialVersionUID = -3845739633533703160L;
	
	public long xxtid;
	public byte mode;
	public long msgId = 0;
	public byte count = 10;
	
	public List<NoticeMessageProtocol> messages = new ArrayList<NoticeMessageProtocol>();
	/**
	 * 未读消息数量
	 */
	public int noReadNum = 0;
	
	/**
	 * 消息类型
	 */
	public int type = 0;
	
	public NoticeMessageListProtocol() {
		super();
		messages = new ArrayList<NoticeMessageProtocol>();
	}

	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		dos.writeLong(xxtid);
		dos.writeByte(mode);
		dos.writeLong(msgId);
		dos.writeByte(count);
		dos.writeInt(type);
	}

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		mode = dis.readByte();
		// The count travels as one signed byte, so only counts 0 to 127 round-trip through
		// serverPackImpl's writeByte and this readByte.
		int size = dis.readByte();
		if (size > 0) {
			NoticeMessageProtocol msg;
			for (int i = 0; i < size; ++i) {
				msg = new NoticeMessageProtocol();
				msg.unpack(dis);
				this.messages.add(msg);
			}
		}
		this.noReadNum = dis.readInt();
		this.type = dis.readInt();
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		this.xxtid = dis.readLong();
		this.mode = dis.readByte();
		this.msgId = dis.readLong();
		this.count = dis.readByte();
		this.type = dis.readInt();
	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		dos.writeByte(this.mode);
		
		int size = this.messages.size();
		dos.writeByte(size);
		if (size > 0) {
			for (NoticeMessageProtocol msg : this.messages) {
				msg.pack(dos);
			}
			// The list is cleared after packing, so a second pack of the same object sends no
			// messages.
			this.messages.clear();
		}
		dos.writeInt(this.noReadNum);
		dos.writeInt(this.type);
	}
}
