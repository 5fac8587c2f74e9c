/*
 * Asks for a count tied to one parent id: the request body is that long and the reply body is a
 * single int, so each side packs exactly what the other side unpacks.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SafflowerCountProtocol extends DefaultProtocol {

	private static final long serialVersionUID = 7667496409833665052L;
	
    public long parentID = 0;
    public int totalCount = 0;
    
	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		dos.writeLong(parentID);
	}

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
        totalCount = dis.readInt();
	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		dos.writeInt(totalCount);
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		parentID = dis.readLong();
	}

}
