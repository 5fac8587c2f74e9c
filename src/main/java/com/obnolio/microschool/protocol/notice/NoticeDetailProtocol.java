/*
 * Fetches one notice's detail. The client sends an owner id plus sent and received message ids.
 * The server returns those ids, receipts, creation time, content, names, image and voice links,
 * schedule data and system type. serverPackImpl and clientUnpackImpl must keep the same field
 * order, and the two trailing counters exist only when the inherited pv exceeds 1.9 on both ends.
 */
package com.obnolio.microschool.protocol.notice;

import com.obnolio.microschool.protocol.DefaultProtocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * 通知详情获取
 */
public class NoticeDetailProtocol extends DefaultProtocol {
	
	private static final long serialVersionUID = -4343345269462438634L;
	
	public long xxtid;
	public long sendMessageID;
	public long recvMessageID;
	public NoticeReceipt[] noticeReceipts;
	public Date createtime;
	public byte[] content;
	
	public String receiverName = null;
	
	public int isReceipt;
	public int isReceiptNum;
	
	//真实姓名
	public String senderName;
	
	//图片数量
	public byte imgCount;
	public String[] thumbUrl;
	public String[] imgUrl;
	
	public String voiceUrl;
	public int voiceLength;
	
	public int isSchedule;
	public long scheduleTime;
	//系统类型
	public int systemType;

	/**
	 * pv大于1.9时包含以下字段
	 */
	public int sendedCount;
	public int readedCount;
	
	public NoticeDetailProtocol() {
		super();
		this.createtime = null;
		this.content = null;
		this.receiverName = null;
	}
	
	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		dos.writeLong(xxtid);
		dos.writeLong(sendMessageID);
		dos.writeLong(recvMessageID);
	}
	

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		this.sendMessageID = dis.readLong();
		this.recvMessageID = dis.readLong();
		// The receipt count is read unsigned, so 0 to 255 receipts fit the single byte
		// serverPackImpl writes. A count of 0 leaves noticeReceipts null rather than empty.
		int noticeReceiptsLength = dis.readUnsignedByte();
		if (noticeReceiptsLength > 0) {
			this.noticeReceipts = new NoticeReceipt[noticeReceiptsLength];
			for (int i = 0; i < noticeReceiptsLength; ++i) {
				this.noticeReceipts[i] = new NoticeReceipt();
				this.noticeReceipts[i].read(dis);
			}
		} else {
			this.noticeReceipts = null;
		}

		long time = dis.readLong();
		// A timestamp of 0 means no creation time and maps to null, the same value serverPackImpl
		// writes for a null date.
		this.createtime = time == 0 ? null : new Date(time);

		int len = dis.readInt();
		if (len > 0) {
			this.content = new byte[len];
			dis.readFully(this.content);
		} else {
			this.content = null;
		}

		this.receiverName = dis.readUTF();
		if (this.receiverName == null) {
			this.receiverName = "";
		}

		this.isReceipt = dis.readInt();
		this.isReceiptNum = dis.readInt();
		
		this.senderName = dis.readUTF();
		if(this.senderName == null){
			this.senderName = "";
		}
		this.imgCount = dis.readByte();
		// imgCount is a signed byte, so the loop runs only for 1 to 127. Each image contributes a
		// thumbnail URL, then a full URL.
		if(this.imgCount > 0){
			thumbUrl = new String[this.imgCount];
			imgUrl = new String[this.imgCount];
			
			for(int i = 0; i < this.imgCount; ++i){
				thumbUrl[i] = dis.readUTF();
				imgUrl[i] = dis.readUTF();
			}
		}
		
		this.voiceUrl = dis.readUTF();
		this.voiceLength = dis.readInt();
		this.isSchedule = dis.readInt();
		this.scheduleTime = dis.readLong();
		this.systemType = dis.readInt();
		System.out.println("=====test===pv=="+pv);
		// With pv at 1.9 or below, sendedCount and readedCount are neither written nor read and
		// keep their default of 0.
		if(this.pv>1.9){			
			this.sendedCount = dis.readInt();
			this.readedCount = dis.readInt();
		}
	}

	@Override
	public void serverUnpackImpl(DataInputStream dis) throws IOException {
		this.xxtid = dis.readLong();
		this.sendMessageID = dis.readLong();
		this.recvMessageID = dis.readLong();
	}

	@Override
	public void serverPackImpl(DataOutputStream dos) throws IOException {
		dos.writeLong(this.sendMessageID);
		dos.writeLong(this.recvMessageID);
		if (this.noticeReceipts == null) {
			dos.writeByte(0);
		} else {
			// writeByte keeps only the low 8 bits of the length, so the array must hold at most
			// 255 receipts to match the unsigned read.
			dos.writeByte(this.noticeReceipts.length);
			for (NoticeReceipt receipt : this.noticeReceipts) {
				receipt.write(dos);
			}
		}
		
		dos.writeLong(this.createtime == null ? 0 : this.createtime.getTime());
		if (this.content == null || this.content.length <= 0) {
			dos.writeInt(0);
		} else {
			dos.writeInt(this.content.length);
			dos.write(this.content);
		}
		
		dos.writeUTF(this.receiverName == null ? "" : this.receiverName);
		dos.writeInt(this.isReceipt);
		dos.writeInt(this.isReceiptNum);
		
		dos.writeUTF(this.senderName == null ? "" : this.senderName);
		dos.writeByte(this.imgCount);
		if(this.imgCount > 0){
			for(int i = 0; i < this.imgCount; ++i){
				// thumbUrl and imgUrl must each hold at least imgCount non-null entries, since
				// writeUTF receives them directly.
				dos.writeUTF(this.thumbUrl[i]);
				dos.writeUTF(this.imgUrl[i]);
			}
		}
		
		dos.writeUTF(this.voiceUrl == null ? "" : this.voiceUrl);
		dos.writeInt(this.voiceLength);
		dos.writeInt(this.isSchedule);
		dos.writeLong(this.scheduleTime);
		dos.writeInt(this.systemType);
		System.out.println("=====test===pv=="+pv);
		if(this.pv>1.9){
			dos.writeInt(this.sendedCount);
			dos.writeInt(this.readedCount);
		}
	}

}
