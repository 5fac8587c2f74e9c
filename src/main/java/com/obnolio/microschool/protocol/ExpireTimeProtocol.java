/*
 * Sends one optional expiry time from server to client as a long of epoch milliseconds, with 0
 * standing for no expiry so that null survives the round trip.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class ExpireTimeProtocol extends DefaultProtocol {
	private static final long serialVersionUID = 1328345752750663084L;

	public Date expireTime = null;

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		long et = dis.readLong();
		expireTime = (et == 0L ? null : new Date(et));
	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		dos.writeLong(expireTime == null ? 0L : expireTime.getTime());
	}

}
