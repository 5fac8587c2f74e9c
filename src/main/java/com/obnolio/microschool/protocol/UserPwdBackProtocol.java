/*
 * Drives a password recovery exchange keyed by operaType: 1 sends the phone number, 2 adds a
 * verify code, and 3 sends the phone number with the new password and its confirmation.
 * clientPackImpl and serverUnpackImpl branch on the same byte to decide which strings follow. The
 * reply in either direction is only the operaType byte.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class UserPwdBackProtocol extends AbstractProtocol{

	private static final long serialVersionUID = -7372275921333200332L;
	public byte operaType;
	
	public String phoneNum;
	public String verifyCode;
	public String newPwd;
	public String newPwdConfirm;
	
	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		this.operaType = dis.readByte();
		// Any operaType other than 1, 2 or 3 reads nothing further. This matches clientPackImpl,
		// which writes only the type byte for those values.
		switch (this.operaType) {
		case 1:
			this.phoneNum = dis.readUTF();
			break;
		case 2:
			this.phoneNum = dis.readUTF();
			this.verifyCode = dis.readUTF();
			break;
		case 3:
			this.phoneNum = dis.readUTF();
			this.newPwd = dis.readUTF();
			this.newPwdConfirm = dis.readUTF();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		dos.writeByte(this.operaType);
	}
	
	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		this.operaType = dis.readByte();
	}
	
	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		dos.writeByte(this.operaType);
		switch (this.operaType) {
		case 1:
			dos.writeUTF(this.phoneNum == null ? "" : this.phoneNum);
			break;
		case 2:
			dos.writeUTF(this.phoneNum == null ? "" : this.phoneNum);
			dos.writeUTF(this.verifyCode == null ? "" : this.verifyCode);
			break;
		case 3:
			dos.writeUTF(this.phoneNum == null ? "" : this.phoneNum);
			dos.writeUTF(this.newPwd == null ? "" : this.newPwd);
			dos.writeUTF(this.newPwdConfirm == null ? "" : this.newPwdConfirm);
			break;
		default:
			break;
		}
		
	}
}
