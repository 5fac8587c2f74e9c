/*
 * Encodes account operations chosen by operaType. The request carries only the strings that the
 * chosen operation needs, and the reply carries a result only for type 0x03. clientPackImpl and
 * serverUnpackImpl must agree, for each type, on which strings follow and in what order.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

//用户修改密码，修改手机号 忘记密码协议
public class UserAccountProtocol extends AbstractProtocol {
	

	private static final long serialVersionUID = 7002623310916824192L;
	public byte operaType;
	public String pwd;
	public String newPwd;
	public String newPhone;
	public String newConfirmPwd;
	public String verifyCode;
	public boolean bSuccess;
	public String resContent;
	@Override
	protected void clientPackImpl(DataOutputStream out) throws IOException {
		out.writeByte(operaType);
		// tempStr only holds the chosen field so that a null value can become an empty string
		// before writeUTF.
		String tempStr = "";
		switch(operaType){
			case 0x01:{
				tempStr = pwd;
				out.writeUTF((tempStr == null ? "" : tempStr));
			}
			break;
			case 0x02:
			case 0x05:{
				tempStr = newPhone;
				out.writeUTF((tempStr == null ? "" : tempStr));
			}
			break;
			case 0x03:
			case 0x06:{
				tempStr = verifyCode;
				out.writeUTF((tempStr == null ? "" : tempStr));	
			}
			break;
			// Type 0x04 sends the current password, the new password and the confirmation, and
			// serverUnpackImpl reads pwd and then falls into the 0x07 branch for the other two.
			case 0x04:{
				out.writeUTF(pwd == null ? "" : pwd);
				out.writeUTF(newPwd == null ? "" : newPwd);
				tempStr = newConfirmPwd;
				out.writeUTF((tempStr == null ? "" : tempStr));
			}
			break;
			case 0x07:{
				out.writeUTF(newPwd == null ? "" : newPwd);
				tempStr = newConfirmPwd;
				out.writeUTF((tempStr == null ? "" : tempStr));
			}
			break;
		}
	}
	
	@Override
	protected void clientUnpackImpl(DataInputStream in) throws IOException {
		operaType = in.readByte();
		// Only a 0x03 reply has a body: a success flag, followed by a message only when the
		// operation failed. For other types, bSuccess and resContent are left untouched.
		if(operaType == 0x03){
			bSuccess = in.readBoolean();
			if(!bSuccess){
				resContent = in.readUTF();
			}
		}
	}
	
	@Override
	protected void serverPackImpl(DataOutputStream out) throws IOException {
		out.writeByte(operaType);
		if(operaType == 0x03){
			out.writeBoolean(bSuccess);
			if(!bSuccess){
				out.writeUTF(resContent);
			}	
		}
	}

	@Override
	protected void serverUnpackImpl(DataInputStream in) throws IOException {
		operaType = in.readByte();
		// An operaType outside 0x01 to 0x07 reads nothing more, which matches clientPackImpl,
		// since it writes only the byte for such types.
		switch(operaType){
			case 0x01:
				pwd = in.readUTF();
			break;
			case 0x02:
			case 0x05:
				newPhone = in.readUTF();
			break;
			case 0x03:
			case 0x06:
				verifyCode = in.readUTF();
			break;
			case 0x04:
				pwd = in.readUTF();
				// falls through: type 4 also carries the new password pair
			case 0x07:{
				newPwd = in.readUTF();
				newConfirmPwd = in.readUTF();
			}
			break;
		}
	}
}
