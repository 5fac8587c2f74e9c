/*
 * Carries favorite-folder operations between client and server. The leading operaType byte selects
 * which fields follow in each direction. A request is written by clientPackImpl and read by
 * serverUnpackImpl, and the reply is written by serverPackImpl and read by clientUnpackImpl, so
 * each pair must keep the same field order for every operaType. One instance holds both the
 * request fields and the reply arrays. Lists go on the wire as an int count followed by that many
 * values, and a null list is sent as count 0. An operaType with no case sends nothing after the
 * type byte.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

public class UserFavoriteProtocol extends AbstractProtocol {
	private static final long	serialVersionUID	= -9110109967706885452L;

	/**
	 * Must be set before packing, and each unpack overwrites it with the byte it reads first.
	 */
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
	/**
	 * Indexed like favoriteIDs, so messageIDs[i] lists the messages of folder favoriteIDs[i]; an
	 * entry stays null when the reply gave that folder zero messages.
	 */
	public long[][]				messageIDs;									// 消息ID列表

	// 返回客户端的其他数据
	public byte[][]				messageUserIdentitys;
	public long[][]				contactUserIDs;
	public String[][]			contactUserAvatarURLs;						// 头像
	public String[][]			contactUserAlias;							// 昵称
	public byte[][]				types;										// 消息类型
	public int[][]				contentLengths;								// 消息长度
	public Date[][]				dateTimes;									// 创建时间
	/**
	 * A null or empty body is sent as length 0 and comes back from clientUnpackImpl as null.
	 */
	public byte[][][]			contents;									// 内容
	public String[]				favoriteNames;								// 收藏夹名称
	public byte[]				favoritePreset;								// 是否预设的

	public UserFavoriteProtocol() {}

	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		// Operation 1 sends only the type byte, and 2 sends the favoriteIDs list.
		dos.writeByte(operaType);
		switch (operaType) {
		case 1:
			break;
		case 2:
			int count = 0;
			if (favoriteIDs != null) {
				count = favoriteIDs.length;
			}
			dos.writeInt(count);
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					dos.writeLong(favoriteIDs[i]);
				}
			}
			break;
		// Case 4 falls through into case 3, so its request is the folder ID followed by the name,
		// while case 3 sends the name alone.
		case 4:
			dos.writeLong(favoriteID);
		case 3:
			// writeUTF throws on null, so favoriteName must be set for operations 3 and 4.
			dos.writeUTF(favoriteName);
			break;
		case 5:
			dos.writeLong(favoriteID);
			break;
		case 6:
			dos.writeLong(favoriteID);
			dos.writeLong(messageID);
			// messageType is part of the request only; the case 6 reply echoes just the two IDs.
			dos.writeByte(messageType);
			break;
		case 7:
			dos.writeLong(favoriteID);
			// count was declared under case 2, but the whole switch body is one scope, so it is
			// reassigned here before use.
			count = 0;
			if (messageDelIDs != null) {
				count = messageDelIDs.length;
			}
			dos.writeInt(count);
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					dos.writeLong(messageDelIDs[i]);
				}
			}
			break;
		case 8:
			dos.writeLong(srcFavoriteID);
			dos.writeLong(destFavoriteID);
			count = 0;
			if (messageReAllotIDs != null) {
				count = messageReAllotIDs.length;
			}
			dos.writeInt(count);
			if (count > 0) {
				for (int i = 0; i < count; i++) {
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
		// Must mirror serverPackImpl field by field for each operaType.
		operaType = dis.readByte();
		switch (operaType) {
		case 1:
			int count = dis.readInt();
			// A count of zero or less leaves favoriteIDs and messageIDs unchanged, which is null
			// on a fresh instance.
			if (count > 0) {
				favoriteIDs = new long[count];
				messageIDs = new long[count][];
				for (int i = 0; i < count; i++) {
					favoriteIDs[i] = dis.readLong();
					int messageCount = dis.readInt();
					if (messageCount > 0) {
						messageIDs[i] = new long[messageCount];
						for (int j = 0; j < messageCount; j++) {
							messageIDs[i][j] = dis.readLong();
						}
					}
				}
			}
			break;
		case 2:
			count = dis.readInt();
			if (count > 0) {
				favoriteIDs = new long[count];
				favoriteNames = new String[count];
				favoritePreset = new byte[count];
				messageIDs = new long[count][];
				messageUserIdentitys = new byte[count][];
				contactUserIDs = new long[count][];
				contactUserAvatarURLs = new String[count][];
				contactUserAlias = new String[count][];
				types = new byte[count][];
				contentLengths = new int[count][];
				dateTimes = new Date[count][];
				contents = new byte[count][][];
				// Each folder record is its ID, name and preset flag, then a message count and
				// that many message records.
				for (int i = 0; i < count; i++) {
					favoriteIDs[i] = dis.readLong();
					favoriteNames[i] = dis.readUTF();
					favoritePreset[i] = dis.readByte();
					int messageCount = dis.readInt();
					if (messageCount > 0) {
						messageIDs[i] = new long[messageCount];
						messageUserIdentitys[i] = new byte[messageCount];
						contactUserIDs[i] = new long[messageCount];
						contactUserAvatarURLs[i] = new String[messageCount];
						contactUserAlias[i] = new String[messageCount];
						types[i] = new byte[messageCount];
						contentLengths[i] = new int[messageCount];
						dateTimes[i] = new Date[messageCount];
						contents[i] = new byte[messageCount][];
						for (int j = 0; j < messageCount; j++) {
							messageIDs[i][j] = dis.readLong();
							messageUserIdentitys[i][j] = dis.readByte();
							contactUserIDs[i][j] = dis.readLong();
							contactUserAvatarURLs[i][j] = dis.readUTF();
							contactUserAlias[i][j] = dis.readUTF();
							types[i][j] = dis.readByte();
							// This stored length is read before the real body-length prefix below;
							// the two values are kept separately and not compared.
							contentLengths[i][j] = dis.readInt();
							dateTimes[i][j] = new Date(dis.readLong());
							// The body-length prefix decides how many bytes follow; zero or
							// negative means no bytes and a null slot.
							int contentLength = dis.readInt();
							if (contentLength > 0) {
								contents[i][j] = new byte[contentLength];
								// readFully waits for all contentLength bytes, or throws
								// EOFException if the stream ends first.
								dis.readFully(contents[i][j]);
							} else {
								contents[i][j] = null;
							}
						}
					}
				}
			}
			break;
		// The replies to operations 3, 4 and 5 share one layout: a single folder ID.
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
			count = dis.readInt();
			if (count > 0) {
				messageDelIDs = new long[count];
				for (int i = 0; i < count; i++) {
					messageDelIDs[i] = dis.readLong();
				}
			}
			break;
		case 8:
			srcFavoriteID = dis.readLong();
			destFavoriteID = dis.readLong();
			count = dis.readInt();
			if (count > 0) {
				messageReAllotIDs = new long[count];
				for (int i = 0; i < count; i++) {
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
		// Writes the reply that clientUnpackImpl reads. The order here is the wire format.
		dos.writeByte(operaType);
		int count = 0;
		switch (operaType) {
		case 1:
			if (favoriteIDs == null) {
				count = 0;
			} else {
				count = favoriteIDs.length;
			}
			dos.writeInt(count);
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					dos.writeLong(favoriteIDs[i]);
					int messageCount = 0;
					// messageIDs needs at least favoriteIDs.length entries; a null entry is
					// written as zero messages.
					if (messageIDs[i] != null) {
						messageCount = messageIDs[i].length;
					}
					dos.writeInt(messageCount);
					if (messageCount > 0) {
						for (int j = 0; j < messageCount; j++) {
							dos.writeLong(messageIDs[i][j]);
						}
					}
				}
			}
			break;
		case 2:
			if (favoriteIDs == null) {
				count = 0;
			} else {
				count = favoriteIDs.length;
			}
			dos.writeInt(count);
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					dos.writeLong(favoriteIDs[i]);
					// Null strings go out as empty strings because writeUTF rejects null, so the
					// client receives "" instead of null.
					dos.writeUTF(favoriteNames[i] == null ? "" : favoriteNames[i]);
					dos.writeByte(favoritePreset[i]);

					int messageCount = 0;
					if (messageIDs[i] != null) {
						messageCount = messageIDs[i].length;
					}
					dos.writeInt(messageCount);
					if (messageCount > 0) {
						for (int j = 0; j < messageCount; j++) {
							dos.writeLong(messageIDs[i][j]);
							dos.writeByte(messageUserIdentitys[i][j]);
							dos.writeLong(contactUserIDs[i][j]);
							dos.writeUTF(contactUserAvatarURLs[i][j] == null ? "" : contactUserAvatarURLs[i][j]);
							dos.writeUTF(contactUserAlias[i][j] == null ? "" : contactUserAlias[i][j]);
							dos.writeByte(types[i][j]);
							dos.writeInt(contentLengths[i][j]);
							// Each dateTimes entry must be non-null. It is sent as epoch
							// milliseconds, and the client rebuilds it with new Date.
							dos.writeLong(dateTimes[i][j].getTime());
							// Writes the same body-length prefix that clientUnpackImpl reads, with
							// 0 standing for no body.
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
			count = 0;
			if (messageDelIDs != null) {
				count = messageDelIDs.length;
			}
			dos.writeInt(count);
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					dos.writeLong(messageDelIDs[i]);
				}
			}
			break;
		case 8:
			dos.writeLong(srcFavoriteID);
			dos.writeLong(destFavoriteID);
			count = 0;
			if (messageReAllotIDs != null) {
				count = messageReAllotIDs.length;
			}
			dos.writeInt(count);
			if (count > 0) {
				for (int i = 0; i < count; i++) {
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
		// Mirrors clientPackImpl, so case 4 again falls through to read the name after the folder
		// ID.
		operaType = dis.readByte();
		int count = 0;
		switch (operaType) {
		case 1:
			break;
		case 2:
			count = dis.readInt();
			if (count > 0) {
				// A count of zero or less leaves the list field as it was instead of storing an
				// empty array.
				favoriteIDs = readLongs(dis, count);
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
			count = dis.readInt();
			if (count > 0) {
				messageDelIDs = readLongs(dis, count);
			}
			break;
		case 8:
			srcFavoriteID = dis.readLong();
			destFavoriteID = dis.readLong();
			count = dis.readInt();
			if (count > 0) {
				messageReAllotIDs = readLongs(dis, count);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reads n longs into an array that starts at min(n, 1024) slots and doubles only as values
	 * actually arrive, so a large count is never allocated in one step before its data exists. For
	 * n = 3000 the array starts at 1024, grows to 2048 at i = 1024 and to 3000 at i = 2048, and
	 * the min keeps the final length exactly n. If the stream ends early, readLong throws
	 * EOFException.
	 */
	private static long[] readLongs(DataInputStream dis, int n) throws IOException {
		long[] values = new long[Math.min(n, 1024)];
		for (int i = 0; i < n; i++) {
			if (i == values.length) {
				// The doubling is done in long, so a length near Integer.MAX_VALUE cannot overflow
				// before Math.min caps it at n.
				values = Arrays.copyOf(values, (int) Math.min(n, (long) values.length * 2));
			}
			values[i] = dis.readLong();
		}
		return values;
	}
}
