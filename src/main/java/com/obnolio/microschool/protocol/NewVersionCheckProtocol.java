/*
 * Asks the server whether the terminal should upgrade. The client sends its numeric version and
 * version string. The server answers with bUpgrade and, only when it is true, the latest version,
 * prompt text and URL.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class NewVersionCheckProtocol extends AbstractProtocol {

	private static final long serialVersionUID = -3565212225899658107L;

	/** 当前版本号 */
	public int version;
	public String vesionNum;
	
	/** 终端是否需要升级 */
	public boolean bUpgrade;
	/** 最新版本号 */
	public String lastVesionNum;
	/** 终端升级提示文字 */
	public String upgradeText;
	/** 升级URL地址 */
	public String upgradeURL;
	
	@Override
	protected void clientPackImpl(DataOutputStream out) throws IOException {
		out.writeInt(version);
		// writeUTF needs a non-null vesionNum.
		out.writeUTF(vesionNum);
	}

	@Override
	protected void clientUnpackImpl(DataInputStream in) throws IOException {
		bUpgrade = in.readBoolean();
		// When bUpgrade is false the three upgrade strings are not read and keep their previous
		// values.
		if(bUpgrade){
			lastVesionNum = in.readUTF();
			upgradeText = in.readUTF();
			upgradeURL = in.readUTF();
		}
	}

	@Override
	protected void serverPackImpl(DataOutputStream out) throws IOException {
		out.writeBoolean(bUpgrade);
		if(bUpgrade){
			out.writeUTF(lastVesionNum);
			out.writeUTF(upgradeText);
			out.writeUTF(upgradeURL);
		}
	}

	@Override
	protected void serverUnpackImpl(DataInputStream in) throws IOException {
		version = in.readInt();
		vesionNum = in.readUTF();
	}

}
