/*
 * Carries a login exchange: the client sends user id, password, protocol version and device and
 * client details, and the server answers with exp, level, sync flags, last device, last login
 * time, relation and status. clientPackImpl writes exactly what serverUnpackImpl reads, in the
 * same order, and serverPackImpl mirrors clientUnpackImpl the same way. A field added on one side
 * must therefore be added at the same position on the other. The trailing role byte exists only
 * when the inherited pv is above 1.1 on both ends.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class UserLoginProtocol extends AbstractProtocol {
	private static final long serialVersionUID = -6298825801292688709L;

	public String phoneModel;
	public String systemVersion;
	public long userId;
	public String password;
	public int version;
	public String currentDeviceId;
	public String clientVersion;
	public String lastDeviceId;
	public Date lastLoginTime;
	public boolean bSameDevice;
	public int relation;
	public int exp;
	public int level;
	public boolean bSynSign;
	public byte hiden;
	public boolean bSynContactSign;
	//用户状态
	public int userstatus;

	public byte role;

	public UserLoginProtocol() {
		super();
		role = 0;
		exp = 0;
		level = 0;
		bSynSign = false;
		hiden = 0;
		bSynContactSign = false;
	}
	
	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		dos.writeLong(userId);
		// Unlike the strings below, password has no empty-string fallback, and writeUTF throws
		// NullPointerException on null, so it must be set before packing.
		dos.writeUTF(password);
		dos.writeInt(version);
		dos.writeUTF(this.currentDeviceId == null ? "" : this.currentDeviceId);
		dos.writeUTF(this.clientVersion == null ? "" : this.clientVersion);
		dos.writeUTF(this.phoneModel == null ? "" : this.phoneModel);
		dos.writeUTF(this.systemVersion == null ? "" : this.systemVersion);
		
		// Both ends compare pv against 1.1. At pv 1.1 or lower neither side writes nor reads role,
		// which then keeps the constructor's 0.
		if (this.pv > 1.1) {
			dos.writeByte(role);
		}
	}

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		this.userId = dis.readLong();
		this.exp = dis.readInt();
		this.level = dis.readInt();
		this.bSynSign = dis.readBoolean();
		this.hiden = dis.readByte();
		this.lastDeviceId = dis.readUTF();
		long loginTime = dis.readLong();
		// A wire value of 0 means no previous login and becomes null. serverPackImpl writes 0 for
		// a null date, so null survives the round trip.
		this.lastLoginTime = loginTime == 0 ? null : new Date(loginTime);
		this.bSameDevice = dis.readBoolean();
		this.relation = dis.readInt();
		this.bSynContactSign = dis.readBoolean();
		this.userstatus = dis.readInt();
	}
	
	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		dos.writeLong(userId);
		dos.writeInt(exp);
		dos.writeInt(level);
		dos.writeBoolean(bSynSign);
		dos.writeByte(hiden);
		dos.writeUTF(this.lastDeviceId == null ? "" : this.lastDeviceId);
		dos.writeLong(this.lastLoginTime == null ? 0: this.lastLoginTime.getTime());
		dos.writeBoolean(this.bSameDevice);
		dos.writeInt(this.relation);
		dos.writeBoolean(this.bSynContactSign);
		dos.writeInt(this.userstatus);
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		this.userId = dis.readLong();
		this.password = dis.readUTF();
		this.version = dis.readInt();
		this.currentDeviceId = dis.readUTF();
		this.clientVersion = dis.readUTF();
		this.phoneModel = dis.readUTF();
		this.systemVersion = dis.readUTF();
		
		if (this.pv > 1.1) {
			this.role = dis.readByte();
		}
	}
}
