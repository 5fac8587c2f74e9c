/*
 * Uploads a homepage background image from client to server as a file suffix followed by the
 * int-length-prefixed image bytes. Unlike the forum background upload, it carries no forum id.
 */
package com.obnolio.microschool.protocol;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class ForumChangeHomepageBGImageProtocol extends DefaultProtocol {

	private static final long serialVersionUID = -8226499691679509670L;

	public String imageSuffix;

	public byte[] image;

	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		dos.writeUTF(imageSuffix);
		dos.writeInt(image.length);
		dos.write(image);
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		imageSuffix = dis.readUTF();
		image = readImage(dis);
	}

	/**
	 * Reads the declared length in chunks of at most 8192 bytes until all have arrived. It rejects
	 * a negative length and throws EOFException if the stream ends first.
	 */
	private static byte[] readImage(DataInputStream dis) throws IOException {
		int length = dis.readInt();
		if (length < 0) {
			throw new IOException("Invalid image length: " + length);
		}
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
