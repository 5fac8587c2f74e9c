/*
 * Carries a phone number and a one-byte type from client to server: clientPackImpl writes the
 * string then the byte, and serverUnpackImpl reads them back in that order.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ChildInfoModifySubmitProtocol extends DefaultProtocol {

	private static final long serialVersionUID = 7369382144595292655L;

	public String phoneNum;

	public byte type;

	@Override
	protected void clientPackImpl(DataOutputStream pack) throws IOException {
		// A null number goes out as an empty string, so the server side sees "" rather than null.
		pack.writeUTF(phoneNum == null ? "" : phoneNum);

		pack.writeByte(type);
	}

	@Override
	protected void serverUnpackImpl(DataInputStream pack) throws IOException {
		phoneNum = pack.readUTF();
		type = pack.readByte();
	}



}
