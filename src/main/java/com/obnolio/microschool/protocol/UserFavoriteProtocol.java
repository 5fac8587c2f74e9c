package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

public class UserFavoriteProtocol extends AbstractProtocol {
	private static final long	serialVersionUID	= -9110109967706885452L;

	public byte					operaType;									// 操作类型，决定打包/解包的字段
	// 服务端请求发过来的数据
	public long					favoriteID;									// 要操作的收藏夹ID
	public String				favoriteName;								// 收藏夹名称
	public long					messageID;									// 消息ID
	public long[]				messageDelIDs;								// 消息ID
	public byte					messageType;								// 消息类型
	public long					srcFavoriteID;								// 被合并的收藏夹ID
	public long					destFavoriteID;								// 目标收藏夹ID
	public long[]				messageReAllotIDs;							// 移动/copy到目标收藏夹的消息ID列表

	// 返回的数据
	public long[]				favoriteIDs;								// 收藏夹ID列表
	public long[][]				messageIDs;									// 消息ID列表

	// 返回客户端的其他数据
	public byte[][]				messageUserIdentitys;
	public long[][]				contactUserIDs;
	public String[][]			contactUserAvatarURLs;						// 头像
	public String[][]			contactUserAlias;							// 昵称
	public byte[][]				types;										// 消息类型
	public int[][]				contentLengths;								// 消息长度
	public Date[][]				dateTimes;									// 创建时间
	public byte[][][]			contents;									// 内容
	public String[]				favoriteNames;								// 收藏夹名称
	public byte[]				favoritePreset;								// 是否预设的

	public UserFavoriteProtocol() {}

	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		dos.writeByte(operaType);
		switch (operaType) {
		case 1:
			break;
		case 2:
			int nl = 0;
			if (favoriteIDs != null) {
				nl = favoriteIDs.length;
			}
			dos.writeInt(nl);
			if (nl > 0) {
				for (int i = 0; i < nl; i++) {
					dos.writeLong(favoriteIDs[i]);
				}
			}
			break;
		case 4:
			dos.writeLong(favoriteID);
		case 3:
			dos.writeUTF(favoriteName);
			break;
		case 5:
			dos.writeLong(favoriteID);
			break;
		case 6:
			dos.writeLong(favoriteID);
			dos.writeLong(messageID);
			dos.writeByte(messageType);
			break;
		case 7:
			dos.writeLong(favoriteID);
			nl = 0;
			if (messageDelIDs != null) {
				nl = messageDelIDs.length;
			}
			dos.writeInt(nl);
			if (nl > 0) {
				for (int i = 0; i < nl; i++) {
					dos.writeLong(messageDelIDs[i]);
				}
			}
			break;
		case 8:
			dos.writeLong(srcFavoriteID);
			dos.writeLong(destFavoriteID);
			nl = 0;
			if (messageReAllotIDs != null) {
				nl = messageReAllotIDs.length;
			}
			dos.writeInt(nl);
			if (nl > 0) {
				for (int i = 0; i < nl; i++) {
					dos.writeLong(messageReAllotIDs[i]);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		operaType = dis.readByte();
		switch (operaType) {
		case 1:
			int nl = dis.readInt();
			if (nl > 0) {
				favoriteIDs = new long[nl];
				messageIDs = new long[nl][];
				for (int i = 0; i < nl; i++) {
					favoriteIDs[i] = dis.readLong();
					int ml = dis.readInt();
					if (ml > 0) {
						messageIDs[i] = new long[ml];
						for (int j = 0; j < ml; j++) {
							messageIDs[i][j] = dis.readLong();
						}
					}
				}
			}
			break;
		case 2:
			nl = dis.readInt();
			if (nl > 0) {
				favoriteIDs = new long[nl];
				favoriteNames = new String[nl];
				favoritePreset = new byte[nl];
				messageIDs = new long[nl][];
				messageUserIdentitys = new byte[nl][];
				contactUserIDs = new long[nl][];
				contactUserAvatarURLs = new String[nl][];
				contactUserAlias = new String[nl][];
				types = new byte[nl][];
				contentLengths = new int[nl][];
				dateTimes = new Date[nl][];
				contents = new byte[nl][][];
				for (int i = 0; i < nl; i++) {
					favoriteIDs[i] = dis.readLong();
					favoriteNames[i] = dis.readUTF();
					favoritePreset[i] = dis.readByte();
					int ml = dis.readInt();
					if (ml > 0) {
						messageIDs[i] = new long[ml];
						messageUserIdentitys[i] = new byte[ml];
						contactUserIDs[i] = new long[ml];
						contactUserAvatarURLs[i] = new String[ml];
						contactUserAlias[i] = new String[ml];
						types[i] = new byte[ml];
						contentLengths[i] = new int[ml];
						dateTimes[i] = new Date[ml];
						contents[i] = new byte[ml][];
						for (int j = 0; j < ml; j++) {
							messageIDs[i][j] = dis.readLong();
							messageUserIdentitys[i][j] = dis.readByte();
							contactUserIDs[i][j] = dis.readLong();
							contactUserAvatarURLs[i][j] = dis.readUTF();
							contactUserAlias[i][j] = dis.readUTF();
							types[i][j] = dis.readByte();
							contentLengths[i][j] = dis.readInt();
							dateTimes[i][j] = new Date(dis.readLong());
							int llen = dis.readInt();
							if (llen > 0) {
								contents[i][j] = new byte[llen];
								dis.readFully(contents[i][j]);
							} else {
								contents[i][j] = null;
							}
						}
					}
				}
			}
			break;
		case 3:
		case 4:
		case 5:
			favoriteID = dis.readLong();
			break;
		case 6:
			favoriteID = dis.readLong();
			messageID = dis.readLong();
			break;
		case 7:
			favoriteID = dis.readLong();
			nl = dis.readInt();
			if (nl > 0) {
				messageDelIDs = new long[nl];
				for (int i = 0; i < nl; i++) {
					messageDelIDs[i] = dis.readLong();
				}
			}
			break;
		case 8:
			srcFavoriteID = dis.readLong();
			destFavoriteID = dis.readLong();
			nl = dis.readInt();
			if (nl > 0) {
				messageReAllotIDs = new long[nl];
				for (int i = 0; i < nl; i++) {
					messageReAllotIDs[i] = dis.readLong();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		dos.writeByte(operaType);
		int nl = 0;
		switch (operaType) {
		case 1:
			if (favoriteIDs == null) {
				nl = 0;
			} else {
				nl = favoriteIDs.length;
			}
			dos.writeInt(nl);
			if (nl > 0) {
				for (int i = 0; i < nl; i++) {
					dos.writeLong(favoriteIDs[i]);
					int ml = 0;
					if (messageIDs[i] != null) {
						ml = messageIDs[i].length;
					}
					dos.writeInt(ml);
					if (ml > 0) {
						for (int j = 0; j < ml; j++) {
							dos.writeLong(messageIDs[i][j]);
						}
					}
				}
			}
			break;
		case 2:
			if (favoriteIDs == null) {
				nl = 0;
			} else {
				nl = favoriteIDs.length;
			}
			dos.writeInt(nl);
			if (nl > 0) {
				for (int i = 0; i < nl; i++) {
					dos.writeLong(favoriteIDs[i]);
					dos.writeUTF(favoriteNames[i] == null ? "" : favoriteNames[i]);
					dos.writeByte(favoritePreset[i]);

					int ml = 0;
					if (messageIDs[i] != null) {
						ml = messageIDs[i].length;
					}
					dos.writeInt(ml);
					if (ml > 0) {
						for (int j = 0; j < ml; j++) {
							dos.writeLong(messageIDs[i][j]);
							dos.writeByte(messageUserIdentitys[i][j]);
							dos.writeLong(contactUserIDs[i][j]);
							dos.writeUTF(contactUserAvatarURLs[i][j] == null ? "" : contactUserAvatarURLs[i][j]);
							dos.writeUTF(contactUserAlias[i][j] == null ? "" : contactUserAlias[i][j]);
							dos.writeByte(types[i][j]);
							dos.writeInt(contentLengths[i][j]);
							dos.writeLong(dateTimes[i][j].getTime());
							if (contents[i][j] != null && contents[i][j].length > 0) {
								dos.writeInt(contents[i][j].length);
								dos.write(contents[i][j]);
							} else {
								dos.writeInt(0);
							}
						}
					}
				}
			}
			break;
		case 3:
		case 4:
		case 5:
			dos.writeLong(favoriteID);
			break;
		case 6:
			dos.writeLong(favoriteID);
			dos.writeLong(messageID);
			break;
		case 7:
			dos.writeLong(favoriteID);
			nl = 0;
			if (messageDelIDs != null) {
				nl = messageDelIDs.length;
			}
			dos.writeInt(nl);
			if (nl > 0) {
				for (int i = 0; i < nl; i++) {
					dos.writeLong(messageDelIDs[i]);
				}
			}
			break;
		case 8:
			dos.writeLong(srcFavoriteID);
			dos.writeLong(destFavoriteID);
			nl = 0;
			if (messageReAllotIDs != null) {
				nl = messageReAllotIDs.length;
			}
			dos.writeInt(nl);
			if (nl > 0) {
				for (int i = 0; i < nl; i++) {
					dos.writeLong(messageReAllotIDs[i]);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		operaType = dis.readByte();
		int nl = 0;
		switch (operaType) {
		case 1:
			break;
		case 2:
			nl = dis.readInt();
			if (nl > 0) {
				favoriteIDs = readLongs(dis, nl);
			}
			break;
		case 4:
			favoriteID = dis.readLong();
		case 3:
			favoriteName = dis.readUTF();
			break;
		case 5:
			favoriteID = dis.readLong();
			break;
		case 6:
			favoriteID = dis.readLong();
			messageID = dis.readLong();
			messageType = dis.readByte();
			break;
		case 7:
			favoriteID = dis.readLong();
			nl = dis.readInt();
			if (nl > 0) {
				messageDelIDs = readLongs(dis, nl);
			}
			break;
		case 8:
			srcFavoriteID = dis.readLong();
			destFavoriteID = dis.readLong();
			nl = dis.readInt();
			if (nl > 0) {
				messageReAllotIDs = readLongs(dis, nl);
			}
			break;
		default:
			break;
		}
	}

	private static long[] readLongs(DataInputStream dis, int n) throws IOException {
		long[] values = new long[Math.min(n, 1024)];
		for (int i = 0; i < n; i++) {
			if (i == values.length) {
				values = Arrays.copyOf(values, (int) Math.min(n, (long) values.length * 2));
			}
			values[i] = dis.readLong();
		}
		return values;
	}
}
