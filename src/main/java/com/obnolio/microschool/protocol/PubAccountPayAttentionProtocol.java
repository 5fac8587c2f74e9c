/*
 * Sends the guest ID as one long, which the server reads back unchanged. The responses in both
 * directions carry no fields.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PubAccountPayAttentionProtocol extends AbstractProtocol {

	private static final long serialVersionUID = 1L;
	
	public long guest;

	@Override
	protected void clientPackImpl(DataOutputStream out) throws IOException {
		out.writeLong(guest);
	}

	@Override
	protected void clientUnpackImpl(DataInputStream in) throws IOException {
	}

	@Override
	protected void serverPackImpl(DataOutputStream out) throws IOException {
	}

	@Override
	protected void serverUnpackImpl(DataInputStream in) throws IOException {
		guest = in.readLong();
	}

}
