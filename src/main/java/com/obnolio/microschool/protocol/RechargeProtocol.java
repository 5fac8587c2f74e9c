/*
 * Submits a recharge and returns its outcome, with the body layout in both directions chosen by
 * the channel byte. For channel 2 the request carries a serial and password and the reply an
 * expire time. For channel 3 the request adds a denomination id and a provider, and the reply
 * carries a status code followed by either an expire time or a description. Any other channel
 * sends only the channel byte, plus the id in the reply.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class RechargeProtocol extends DefaultProtocol {

	private static final long serialVersionUID = -6792505212018476601L;
	
    //client
    public byte   channel       = 0;
	public int    denominationID;
    public byte   provider;
    public String serial        = null;
    public String passwd        = null;
    
    //server
    public long   id            = 0;
    public short  code          = 0;
    public String desc          = null;
    public Date   expireTime    = null;
    
	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
        dos.writeByte(channel);
        // The cases here must match serverUnpackImpl field for field, since the reader has no
        // other way to know which fields follow.
        switch(channel) {
            case 2:
                dos.writeUTF(this.serial);
                dos.writeUTF(this.passwd);
                break;
            case 3:
                dos.writeInt(this.denominationID);
                dos.writeUTF(this.serial);
                dos.writeUTF(this.passwd);
                dos.writeByte(this.provider);
                break;
        }		
	}

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
        this.id = dis.readLong();
        this.channel = dis.readByte();
        switch(this.channel) {
            case 2:
                long time = dis.readLong();
                this.expireTime = time == 0 ? null : new Date(time);
                break;
            case 3:
                this.code = dis.readShort();
                // Only code 200 is followed by a time; any other code is followed by a UTF string
                // instead, mirroring serverPackImpl.
                if(this.code==200){
                	time = dis.readLong();
                	this.expireTime = time == 0 ? null : new Date(time);
                }else{
                	this.desc = dis.readUTF();
                }
                break;
        }		
	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		dos.writeLong(this.id);
        dos.writeByte(this.channel);
        long time;
        switch(this.channel) {
            case 2:
                // A null expire time goes out as 0, and clientUnpackImpl turns 0 back into null.
                time = expireTime == null ? 0 : expireTime.getTime();
                dos.writeLong(time);
                break;
            case 3:
                dos.writeShort(this.code);
                if(this.code==200){
                	time = expireTime == null ? 0 : expireTime.getTime();
                	dos.writeLong(time);
                }else{
                	// desc must be non-null when code is not 200, because writeUTF does not accept
                	// null.
                	dos.writeUTF(this.desc);
                }
                break;
        }
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		this.channel = dis.readByte();
        switch(this.channel) {
            case 2:
                this.serial = dis.readUTF();
                this.passwd = dis.readUTF();
                break;
            case 3:
            	this.denominationID = dis.readInt();
                this.serial = dis.readUTF();
                this.passwd = dis.readUTF();
                this.provider = dis.readByte();
                break;
        }
	}

}
