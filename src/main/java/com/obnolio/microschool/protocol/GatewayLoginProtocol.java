/*
 * Carries a gateway login: the client sends the gateway address, port and session id plus the
 * client address and port, and the server answers with a session key and a user id. Each unpack
 * method reads fields in the exact order the matching pack method writes them.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GatewayLoginProtocol extends AbstractProtocol {
	private static final long serialVersionUID = 4178702524983969008L;

	// request
	public String gatewayAddr;

	public int gatewayPort;

	public int gatewaySessionId;
	
	public String clientAddr;
	
	public int clientPort;
	
	// response
	public long sessionKey;

	public long userId;

	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		// gatewayAddr and clientAddr must be non-null here, since writeUTF throws
		// NullPointerException on null.
		dos.writeUTF(gatewayAddr);
		dos.writeInt(gatewayPort);
		dos.writeInt(gatewaySessionId);
		dos.writeUTF(clientAddr);
		dos.writeInt(clientPort);
	}

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		sessionKey = dis.readLong();
		userId = dis.readLong();
	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		dos.writeLong(sessionKey);
		dos.writeLong(userId);
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		gatewayAddr = dis.readUTF();
		gatewayPort = dis.readInt();
		gatewaySessionId = dis.readInt();
		clientAddr = dis.readUTF();
		clientPort = dis.readInt();
	}
}
