/*
 * Sends a list of contact ids from the client to the server, and the reply carries no payload. The
 * client writes a count followed by each id as a long, and the server reads them back in that
 * order.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class ContactSignProtocol extends AbstractProtocol{

	private static final long serialVersionUID = -5202102664697477697L;
	public long [] contactIds;
	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		// A null array is sent as a count of zero.
		int size = contactIds == null? 0 : contactIds.length;
		dos.writeInt(size);
		if(size > 0){
			for (int i = 0; i < size; i++) {
				dos.writeLong(contactIds[i]);
			}
		}
	}

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {

	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {

	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		int size = dis.readInt();
		// With a count of zero or less, contactIds keeps its previous value, which may be null.
		if(size > 0){
			contactIds = readLongs(dis, size);
		}
	}

	private static long[] readLongs(DataInputStream dis, int size) throws IOException {
		// Starts with at most 1024 slots and doubles as ids are read, capped at size. For example,
		// size 3000 grows 1024 to 2048 to 3000. The long multiply keeps the doubling from
		// overflowing an int.
		long[] values = new long[Math.min(size, 1024)];
		for (int i = 0; i < size; i++) {
			if (i == values.length) {
				values = Arrays.copyOf(values, (int) Math.min(size, values.length * 2L));
			}
			values[i] = dis.readLong();
		}
		return values;
	}

}
