/*
 * Uploads a forum post from client to server: a type byte, the forum id, the text, image suffixes,
 * length-prefixed image bodies and, when pv is at least 1.6, video and school fields.
 * serverUnpackImpl reads back exactly what clientPackImpl writes, in the same order and under the
 * same version test, so the two must change together. Byte arrays are read through readBytes.
 */
package com.obnolio.microschool.protocol;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ForumPublishTopicProtocol extends DefaultProtocol {

	private static final long serialVersionUID = -6673157225147178192L;

	public long forumId;

	public String text;

	public byte[][] image;

	public String[] imageSuffixs;

	public byte type = 1;

	public int sendType;
	public String videoSuffixs;
	public byte[] video;
	public int videoLength;
	public int syncSchoolForum;
	public long schoolId;

	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		dos.writeByte(type);

		dos.writeLong(forumId);

		dos.writeUTF(text == null ? "" : text);
		// 不发送文件名
		int len;
		// A null array goes out as a count of 0; every suffix must be non-null, since writeUTF
		// throws NullPointerException on null.
		if (imageSuffixs == null) {
			dos.writeInt(0);
		} else {
			len = imageSuffixs.length;
			dos.writeInt(len);
			for (int i = 0; i < len; i++) {
				dos.writeUTF(imageSuffixs[i]);
			}
		}

		if (image == null) {
			dos.writeInt(0);
		} else {
			len = image.length;
			dos.writeInt(len);
			for (int i = 0; i < len; i++) {
				dos.writeInt(image[i].length);
				dos.write(image[i]);
			}
		}

		if (pv >= 1.6) {
			dos.writeInt(sendType);
			if (videoSuffixs == null) {
				// Replacing null with "" changes the field itself, so the object keeps the empty
				// string after packing.
				videoSuffixs = "";
			}
			dos.writeUTF(videoSuffixs);
			// An empty array and null both encode as length 0, which the reader turns back into
			// null.
			if (video != null && video.length > 0) {
				dos.writeInt(video.length);
				dos.write(video);
			} else {
				dos.writeInt(0);
			}
			dos.writeInt(videoLength);
			dos.writeInt(syncSchoolForum);
			dos.writeLong(schoolId);
		}
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		type = dis.readByte();

		forumId = dis.readLong();

		text = dis.readUTF();

		int len;
		// 不发送文件名
		len = dis.readInt();
		if (len > 0) {
			List<String> suffixList = new ArrayList<String>();
			for (int i = 0; i < len; i++) {
				suffixList.add(dis.readUTF());
			}
			imageSuffixs = suffixList.toArray(new String[suffixList.size()]);
		}

		len = dis.readInt();
		if (len > 0) {
			List<byte[]> imageList = new ArrayList<byte[]>();
			for (int i = 0; i < len; i++) {
				int length = dis.readInt();
				imageList.add(readBytes(dis, length));
			}
			image = imageList.toArray(new byte[imageList.size()][]);
		}

		if (pv >= 1.6) {
			sendType = dis.readInt();
			videoSuffixs = dis.readUTF();
			len = dis.readInt();
			if (len > 0) {
				video = readBytes(dis, len);
			} else {
				video = null;
			}
			videoLength = dis.readInt();
			syncSchoolForum = dis.readInt();
			schoolId = dis.readLong();
		}
	}

	/**
	 * Reads exactly length bytes in chunks of at most 8192, so memory grows with the bytes
	 * actually received rather than the declared length; 20000 bytes with full reads arrive as
	 * 8192, 8192, then 3616. Zero gives an empty array, a negative length throws IOException, and
	 * an early end of stream throws EOFException.
	 */
	private static byte[] readBytes(DataInputStream dis, int length) throws IOException {
		if (length < 0) {
			throw new IOException("Invalid length: " + length);
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] buf = new byte[8192];
		int remaining = length;
		while (remaining > 0) {
			int n = dis.read(buf, 0, Math.min(buf.length, remaining));
			if (n < 0) {
				throw new EOFException();
			}
			bos.write(buf, 0, n);
			remaining -= n;
		}
		return bos.toByteArray();
	}
}
