/*
 * Returns a list of ShenzhoufuResult items from server to client as a one-byte count followed by
 * each item's own encoding. Only this direction is overridden, so the request body is whatever the
 * inherited methods produce.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PullShenzhoufuResultProtocol extends DefaultProtocol {
	private static final long serialVersionUID = -4881002882641518011L;
	
	public ShenzhoufuResult[] results = null;

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		int byte_length = dis.readByte();
		// A count read as zero or below leaves results null instead of an empty array.
		if(byte_length > 0){
			results = new ShenzhoufuResult[byte_length];
			for(int i=0; i<byte_length;i++){
				results[i] = new ShenzhoufuResult();
				results[i].read(dis);
			}
		}else
			results = null;
	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		if(results==null){
			dos.writeByte(0);
		}else{
			dos.writeByte(results.length);
			for(ShenzhoufuResult item: results)
				item.write(dos);
		}
	}
}
