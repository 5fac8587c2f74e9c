/*
 * Carries a third-party login: the client sends the user id, token, version, device and client
 * details, an optional role and a uuid. The server answers with login state such as the last
 * device and last login time. Each unpack method mirrors the opposite pack method field for field.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * 用户第三方登录协议
 */
public class TokenLoginProtocol extends UserLoginProtocol {
	private static final long serialVersionUID = -6298825801292688709L;
	public String token;
	public String uuid;
	
	@Override
	protected void clientPackImpl(DataOutputStream out) throws IOException {
		out.writeLong(userId);
        out.writeUTF(token);
        out.writeInt(version);
        out.writeUTF(currentDeviceId == null ? "" : currentDeviceId);
        out.writeUTF(clientVersion == null ? "" : clientVersion);
        out.writeUTF(phoneModel == null ? "" : phoneModel);
        out.writeUTF(systemVersion == null ? "" : systemVersion);
        // The role byte is sent only when pv is above 1.1, and serverUnpackImpl applies the same
        // test, so both sides need the same pv or the uuid that follows is misread.
        if(pv > 1.1){
        	out.writeByte(role);
        }
        out.writeUTF(uuid == null ? "" : uuid);
	}
	
	@Override
	protected void clientUnpackImpl(DataInputStream in) throws IOException {
		userId = in.readLong();
		exp = in.readInt();
		level = in.readInt();
		bSynSign = in.readBoolean();
		hiden = in.readByte();
		lastDeviceId = in.readUTF();
		long time = in.readLong();
		// Zero on the wire means no last login time. serverPackImpl writes 0 for null, so a null
		// Date comes back as null, and a Date at epoch zero also comes back as null.
		lastLoginTime = (time == 0 ? null : new Date(time));
		bSameDevice = in.readBoolean();
		relation = in.readInt();
		bSynContactSign = in.readBoolean();
		userstatus = in.readInt();
	}
	
	@Override
	protected void serverPackImpl(DataOutputStream out) throws IOException {
		out.writeLong(userId);
		out.writeInt(exp);
		out.writeInt(level);
		out.writeBoolean(bSynSign);
		out.writeByte(hiden);
		out.writeUTF(lastDeviceId == null ? "" : lastDeviceId);
		out.writeLong((lastLoginTime == null ? 0 : lastLoginTime.getTime()));
		out.writeBoolean(bSameDevice);
		out.writeInt(relation);
		out.writeBoolean(bSynContactSign);
		out.writeInt(userstatus);
	}

	@Override
	protected void serverUnpackImpl(DataInputStream in) throws IOException {
		userId = in.readLong();
		token = in.readUTF();
		version = in.readInt();
		currentDeviceId = in.readUTF();
		clientVersion = in.readUTF();
		phoneModel = in.readUTF();
		systemVersion = in.readUTF();
		if(pv > 1.1){
			role = in.readByte();
		}
		uuid = in.readUTF();
	}

}
