/*
 * Changes a single user attribute per exchange, selected by type. Type 1 is an avatar upload (file
 * name, int length, raw bytes), 2 a name, 3 a birthday, 4 a sex byte and 5 a signature.
 * clientPackImpl writes only the matching field and serverUnpackImpl reads it back in the same
 * order. The reply is the type byte, followed by the avatar URL only when type is 1; unlisted
 * types send nothing after the type.
 */
package com.obnolio.microschool.protocol;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * 
 * 本协议用户修改用户的信息
 * 
 */
public class UserInfoUpdateProtocol extends AbstractProtocol {

	private static final long	serialVersionUID	= 625899298699615569L;

	public byte					type;				// 类型 是头像 还是 昵称 等等 1： 头像， 2： 昵称 3：生日4:性别 5:个性签名
	public String				filename;
	public byte[]				content;
	public String				avatarURL;
	public String				userName;
	public String				birthday;
	public byte					sex;				// 性别

	public String				signature;			// 个性签名

	/**
	 * Set to empty so an avatar upload can be packed even when no file name was given.
	 */
	public UserInfoUpdateProtocol() {
		filename = "";
	}

	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		// write(int) emits the low byte of type, matching the readByte in serverUnpackImpl.
		dos.write(type);
		if (type == 1) { // 1： 头像
			dos.writeUTF(filename);
			// A null or empty content is announced as length 0, and the server then stores null.
			if (content == null || content.length <= 0) {
				dos.writeInt(0);
			} else {
				dos.writeInt(content.length);
				dos.write(content);
			}
		} else if (type == 2) { // 2： 昵称
			// writeUTF throws on null, so userName, birthday or signature must be non-null when
			// its type is chosen.
			dos.writeUTF(userName);
		} else if (type == 3) { // 3：生日
			dos.writeUTF(birthday);
		} else if (type == 4) { // 4:性别
			dos.writeByte(sex);
		} else if (type == 5) { // 5:个性签名
			dos.writeUTF(signature);
		}
	}

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		type = dis.readByte();
		if (type == 1) { // 头像地址
			avatarURL = dis.readUTF();
		}
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		type = dis.readByte();
		if (type == 1) { // 头像

			filename = dis.readUTF();
			int len = dis.readInt();
			if (len <= 0) {
				content = null;
			} else {
				content = readBytes(dis, len);
			}
		} else if (type == 2) { // 昵称
			userName = dis.readUTF();
		} else if (type == 3) { // 生日
			birthday = dis.readUTF();
		} else if (type == 4) { // 4:性别
			sex = dis.readByte();
		} else if (type == 5) { // 5:个性签名
			signature = dis.readUTF();
		}
	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		dos.writeByte(type);
		if (type == 1) { // 头像地址
			dos.writeUTF(avatarURL == null ? "" : avatarURL);
		}
	}

	/**
	 * Reads len bytes in pieces no larger than 8192 and appends them to a growing buffer, so no
	 * array of the full declared length is made before the bytes arrive. With len = 10000 it
	 * requests 8192 and then 1808 bytes, repeating whenever read returns fewer. A return below
	 * zero means the stream ended early and raises EOFException.
	 */
	private static byte[] readBytes(DataInputStream dis, int len) throws IOException {
		byte[] buf = new byte[Math.min(len, 8192)];
		ByteArrayOutputStream bos = new ByteArrayOutputStream(buf.length);
		int remaining = len;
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
