/*
 * Base for binary frames exchanged between client and server, where each subclass writes and reads
 * its own payload through DataOutputStream and DataInputStream. The two directions use different
 * headers. A client frame is command followed by the version pv. A server frame is command
 * followed by errorCode, then either the subclass payload or, on error, an errorInfo string. Each
 * pack method on one side must match the unpack method on the other byte for byte.
 */
package com.obnolio.microschool.protocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

public abstract class AbstractProtocol implements Serializable {
	private static final long serialVersionUID = -8705775947752908827L;

	public short command ;
	public short errorCode ;
	public String errorInfo;
	/**
	 * Version written into every client frame. serverUnpack replaces it with the value the client
	 * sent.
	 */
	public double pv  = 2.0;

	public byte[] clientPack() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(64);
		DataOutputStream dos = null;

		try {
			dos = new DataOutputStream(baos);
			dos.writeShort(command);
			dos.writeDouble(pv);
			clientPackImpl(dos);
			if(command != CMD.GATEWAY_REQ_HEARTBEAT) {
				System.out.println("clientPack  command 0x=" + Integer.toHexString(command));
			}
			return baos.toByteArray();
		} catch (IOException e) {
			// An IOException yields null instead of a frame, so callers must check the result
			// before sending.
			e.printStackTrace();
			return null;
		}finally{
			if (dos != null) {
				try {
					dos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (baos != null) {
				try {
					baos.close();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	protected abstract void clientPackImpl(DataOutputStream dos) throws IOException;

	public void clientUnpack(byte[] buf) {
		
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(buf);
			DataInputStream dis = new DataInputStream(bais);

			command = dis.readShort();
			errorCode = dis.readShort();
			// The payload is read only for a success code; any other code means the rest of the
			// frame is a writeUTF string. Truncated input raises EOFException, which is rethrown
			// as IllegalArgumentException.
			if (errorCode == CMD.ERROR_NONE) {
				clientUnpackImpl(dis);
			} else {
				errorInfo = dis.readUTF();
			}

			bais.close();
			dis.close();
		} catch (IOException e) {
			throw new IllegalArgumentException("Malformed server frame", e);
		}
	}

	protected abstract void clientUnpackImpl(DataInputStream dis) throws IOException;

	public byte[] serverPack() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream(64);
			DataOutputStream dos = new DataOutputStream(baos);

			dos.writeShort(command);
			dos.writeShort(errorCode);
			if (errorCode == CMD.ERROR_NONE) {
				serverPackImpl(dos);
			} else {
				dos.writeUTF(errorInfo);
			}
			// Closing flushes the DataOutputStream into baos. Closing a ByteArrayOutputStream has
			// no effect, so toByteArray still returns the bytes.
			dos.close();
			baos.close();
			return baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	protected abstract void serverPackImpl(DataOutputStream dos) throws IOException;

	public void serverUnpack(byte[] buf) {
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(buf);
			DataInputStream dis = new DataInputStream(bais);

			command = dis.readShort();
			pv = dis.readDouble();
			serverUnpackImpl(dis);

			bais.close();
			dis.close();
		} catch (IOException e) {
			throw new IllegalArgumentException("Malformed client frame", e);
		}
	}

	protected abstract void serverUnpackImpl(DataInputStream dis) throws IOException;
}
