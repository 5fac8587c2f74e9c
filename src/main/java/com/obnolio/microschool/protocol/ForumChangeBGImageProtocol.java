/*
 * Uploads a forum background image from client to server as forum id, file suffix, then the image
 * bytes prefixed by their int length. There is no reply payload.
 */
package com.obnolio.microschool.protocol;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class ForumChangeBGImageProtocol extends AbstractProtocol {
	private static final long serialVersionUID = -7387757387146065057L;

	public String imageSuffix;

	public long forumId;

	public byte[] image;

	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		dos.writeLong(forumId);
		dos.writeUTF(imageSuffix);
		dos.writeInt(image.length);
		dos.write(image);
	}

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		forumId = dis.readLong();
		imageSuffix = dis.readUTF();
		image = readImage(dis);
	}

	/**
	 * Reads exactly the declared length, looping because read may return fewer bytes than asked.
	 * For example, 20000 bytes take at least three reads: 8192, 8192 and 3616. A negative length
	 * is rejected, and zero gives an empty array.
	 */
	private static byte[] readImage(DataInputStream dis) throws IOException {
		int length = dis.readInt();
		if (length < 0) {
			throw new IOException("Invalid image length: " + length);
		}
		// The initial capacity is capped, so a large declared length does not reserve memory
		// before any bytes arrive.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] buffer = new byte[8192];
		int remaining = length;
		while (remaining > 0) {
			int n = dis.read(buffer, 0, Math.min(remaining, buffer.length));
			if (n < 0) {
				throw new EOFException();
			}
			bos.write(buffer, 0, n);
			remaining -= n;
		}
		return bos.toByteArray();
	}

}
