/*
 * Carries a contact-list sync between client and server over Data streams: the client sends only a
 * sync type and a push flag, and the server answers with classes, groups, teachers, parents,
 * public accounts, chat rooms and deleted contact IDs. Each pack method must match the unpack
 * method on the other side field by field, so clientPackImpl pairs with serverUnpackImpl and
 * serverPackImpl pairs with clientUnpackImpl. Every list goes out as an int count followed by
 * per-entry fields, taken from parallel arrays that share one index. The inherited pv value
 * decides, on both sides, whether parent states and the room section are on the wire.
 */
package com.obnolio.microschool.protocol.v2;

import com.obnolio.microschool.protocol.AbstractProtocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 传递教师和家长联系人信息
 */
public class ContactTeacherProtocol extends AbstractProtocol {

	/**
	 * Fixed value, so Java serialization of this object keeps matching even when the class shape
	 * changes.
	 */
	private static final long serialVersionUID = -3516261170513901222L;

	/**
	 * Written first by the client and read first by the server, as a single byte passed through
	 * unchanged.
	 */
	public byte synType;// 同步类型 0:全量数据，1：增量数据

	/**
	 * Written right after synType as one boolean byte and read back in the same position.
	 */
	public boolean bPush;// 是否为推送 true表示服务器主动推送过来的

	/**
	 * Class arrays are parallel: entry i of classIDs, classTypes, classNames and classUserIDs
	 * describes one class. The server sends classIDs.length entries, so the other three arrays
	 * need at least that many slots.
	 */
	public long[] classIDs;// 所有非公共区的班级ID列表
	public byte[] classTypes;// 0：家校版，1:教室版
	public String[] classNames;// 班级名称
	/**
	 * Inner arrays hold member account IDs. On the client an inner entry stays null when its class
	 * had zero members, so callers must check it before reading its length.
	 */
	public long[][] classUserIDs;// 班级所有成员列表

	/**
	 * Same parallel layout and wire format as the class arrays, with groupIDs.length driving the
	 * count.
	 */
	public long[] groupIDs;// 群组ID
	public byte[] groupTypes;// 群组类型 1-普通群 2-功能群 3-部门群
	public String[] groupNames;// 群组名称
	public long[][] groupUserIDs;// 群成员的账号id

	/**
	 * Teacher arrays are parallel by index. The server takes the entry count from teacherIDs, not
	 * from this array, so every teacher array needs at least teacherIDs.length slots.
	 */
	public byte[] teacherTypes;// 教师类型0：非公共区的教师，1：公共区的教师
	public long[] teacherContactIDs;// 教师联系人ID
	public long[] teacherIDs;
	public String[] teacherAvatarURLs;// 教师方头像 非公共区为相对路径，公共区为绝对路径
	public String[] teacherNames;// 教师方显示名
	public byte[] teacherSexs;// 教师方性别：0-男，1-女
	public String[] teacherBirthdays;// 教师方生日的月和日，包括闰月的计算，格式为"MMDD"。
	public int[] teacherLevels;// 教师等级
	public String[] teacherSignatures;// 个人签名
	public String[] teacherAliases;// 备注名
	public String[] teacherAliasesPY;// 备注名拼音
	public byte[] teacherFriendState;// 0：未通过 1：申请成功；2：申请中 3：被人申请 4：黑名单
	public byte[] teacherPreset;
	public String[] teacherVerifyText;// 验证申请
	public String[] teacherPhones;// 手机信息
	/**
	 * Gates the last two teacher fields: teacherHonorInfos and teacherClassInfos are sent only
	 * when this is true, so for a hidden teacher the client leaves those entries null.
	 */
	public boolean[] teacherVisibles;// 表示该联系人是否对当前用户可见
	public String[] teacherHonorInfos;// 教师荣誉信息列表
	public String[][] teacherClassInfos;// 相关班级信息列表

	/**
	 * Parent arrays are parallel by index, with the count taken from parentIDs. The child arrays
	 * share the same index, giving one child record per parent entry.
	 */
	public long[] parentContactIDs;
	public byte[] parentTypes;
	/**
	 * On the wire only when pv is above 1; at lower pv the client never allocates this array.
	 */
	public byte[] parentStates;// 家长的蜂窝状态
	public long[] parentIDs;
	public String[] parentAvatarURLs;
	public String[] parentNames;// 名称 当是家长时优先取 家长的昵称，为空取自己手机的电话号码
	public byte[] parentSexs;// 0-男，1-女
	public String[] parentBirthdays;// 家长方生日的月和日，包括闰月的计算，格式为"MMDD"。
	public int[] parentLevels;// 家長等級
	public String[] parentSignatures;
	/**
	 * Carried in the string slot right after the parent level, on both sides.
	 */
	public String[] childSignatures;
	public String[] parentAliases;
	public String[] parentAliasesPY;
	public byte[] parentFriendState;
	public byte[] parentPreset;
	public String[] parentVerifyText;
	public String[] parentPhones;
	/**
	 * When false, only childAvatarURLs is sent for the child. On the client childIDs stays 0 and
	 * the other child fields stay null.
	 */
	public boolean[] childVisibles;
	public long[] childIDs;
	public String[] childAvatarURLs;
	public String[] childNames;
	public byte[] childSexs;// 0-男，1-女
	public String[] childBirthdays;// 小孩生日的月和日，包括闰月的计算，格式为"MMDD"。
	public String[][] childClassInfos;

	/**
	 * Public account arrays are parallel, with pubAccountIDs.length as the count. Unlike teachers
	 * and parents, every field is sent for each entry whatever its visibility flag.
	 */
	public long[] pubAccountContactIDs;
	public byte[] pubAccountTypes;// 公众账号分类,0-普通公众账号 1-服务类公众账号
	public long[] pubAccountIDs;
	public String[] pubAccountAvatarURLs;// 绝对路径
	public String[] pubAccountNames;// 名称
	public String[] pubAccountNamesPY;// 名称拼音
	public String[] pubAccountSignatures;// 个人简介
	public boolean[] pubAccountVisibles;
	public byte[] pubAccountPreset;// :0 不是预置公众号，1服务类预置公众号

	/**
	 * Room arrays are exchanged only when pv is above 1. The four member arrays share a second
	 * index j, one member per j within room i.
	 */
	public byte[] roomTypes;// 聊天室类型：1-活动聊天室 ，2-大课表聊天室，
	public long[] roomIds;
	public String[] roomNames;
	public long[][] roomMemmberIds;
	public String[][] roomMemmberNames;
	public String[][] roomMemberAliases;
	public String[][] roomMemberAvatarURLs;

	/**
	 * Sent last in the server reply as a count plus longs, at every pv.
	 */
	public long[] delContactIds;

	/* -----------------------------Client------------------------------------- */

	@Override
	protected void clientPackImpl(DataOutputStream output) throws IOException {
		// Order must mirror serverUnpackImpl: one byte for the sync type, then one boolean byte,
		// two bytes in all.
		output.writeByte(this.synType);
		output.writeBoolean(this.bPush);
	}

	/**
	 * Reads sections in the fixed order class, group, teacher, parent, public account, room,
	 * deleted IDs. Field order must mirror serverPackImpl exactly, because one misread shifts
	 * every later field.
	 */
	@Override
	protected void clientUnpackImpl(DataInputStream input) throws IOException {
		int size = 0;
		/*
		 * class
		 */
		size = input.readInt();
		// A zero or negative count skips the section, leaving its fields as they were, which is
		// null on a new object.
		if (size > 0) {
			this.classIDs = new long[size];
			this.classTypes = new byte[size];
			this.classNames = new String[size];
			this.classUserIDs = new long[size][];

			// Example: one class named "A" with two members takes 8 (ID) + 1 (type) + 3 (two-byte
			// length plus one UTF byte) + 4 (member count) + 16 (two longs) = 32 bytes after the
			// section count.
			for (int i = 0; i < size; i++) {
				this.classIDs[i] = input.readLong();
				this.classTypes[i] = input.readByte();
				this.classNames[i] = input.readUTF();

				int userNum = input.readInt();
				if (userNum > 0) {
					this.classUserIDs[i] = new long[userNum];
					for (int j = 0; j < userNum; j++) {
						this.classUserIDs[i][j] = input.readLong();
					}
				}
			}
		}
		/*
		 * group
		 */
		size = input.readInt();
		if (size > 0) {
			this.groupIDs = new long[size];
			this.groupTypes = new byte[size];
			this.groupNames = new String[size];
			this.groupUserIDs = new long[size][];

			for (int i = 0; i < size; i++) {
				this.groupIDs[i] = input.readLong();
				this.groupTypes[i] = input.readByte();
				this.groupNames[i] = input.readUTF();

				int userNum = input.readInt();
				if (userNum > 0) {
					this.groupUserIDs[i] = new long[userNum];
					for (int j = 0; j < userNum; j++) {
						this.groupUserIDs[i][j] = input.readLong();
					}
				}
			}
		}
		/*
		 * teacher
		 */
		size = input.readInt();
		// Teacher entries carry sixteen fixed fields before the visibility-dependent tail; all
		// eighteen arrays are sized to the one count.
		if (size > 0) {
			this.teacherTypes = new byte[size];
			this.teacherContactIDs = new long[size];
			this.teacherIDs = new long[size];
			this.teacherAvatarURLs = new String[size];
			this.teacherNames = new String[size];
			this.teacherSexs = new byte[size];
			this.teacherBirthdays = new String[size];
			this.teacherLevels = new int[size];
			this.teacherSignatures = new String[size];
			this.teacherAliases = new String[size];
			this.teacherAliasesPY = new String[size];
			this.teacherFriendState = new byte[size];
			this.teacherPreset = new byte[size];
			this.teacherVerifyText = new String[size];
			this.teacherPhones = new String[size];
			this.teacherVisibles = new boolean[size];
			this.teacherHonorInfos = new String[size];
			this.teacherClassInfos = new String[size][];
			for (int i = 0; i < size; i++) {
				this.teacherTypes[i] = input.readByte();
				this.teacherContactIDs[i] = input.readLong();
				this.teacherIDs[i] = input.readLong();
				this.teacherAvatarURLs[i] = input.readUTF();
				this.teacherNames[i] = input.readUTF();
				this.teacherSexs[i] = input.readByte();
				// 生日的月和日
				this.teacherBirthdays[i] = input.readUTF();
				this.teacherLevels[i] = input.readInt();
				this.teacherSignatures[i] = input.readUTF();
				this.teacherAliases[i] = input.readUTF();
				this.teacherAliasesPY[i] = input.readUTF();
				this.teacherFriendState[i] = input.readByte();
				this.teacherPreset[i] = input.readByte();
				this.teacherVerifyText[i] = input.readUTF();
				this.teacherPhones[i] = input.readUTF();
				this.teacherVisibles[i] = input.readBoolean();

				// Honor text and the class list follow only for visible teachers, mirroring the
				// server's test on the same flag. Reading them for a hidden teacher would consume
				// the next teacher's bytes.
				if (this.teacherVisibles[i]) {
					this.teacherHonorInfos[i] = input.readUTF();
					int teacherNum = input.readInt();
					if (teacherNum > 0) {
						this.teacherClassInfos[i] = new String[teacherNum];
						for (int j = 0; j < teacherNum; j++) {
							this.teacherClassInfos[i][j] = input.readUTF();
						}
					}
				}
			}
		}
		/*
		 * parent
		 */
		size = input.readInt();
		if (size > 0) {
			this.parentTypes = new byte[size];
			// Allocated only under the same pv test that guards its read below, so at pv 1 or less
			// parentStates stays null and must not be indexed.
			if (this.pv > 1d) {
				this.parentStates = new byte[size];
			}
			this.parentContactIDs = new long[size];
			this.parentIDs = new long[size];
			this.parentAvatarURLs = new String[size];
			this.parentNames = new String[size];
			this.parentSexs = new byte[size];
			this.parentBirthdays = new String[size];
			this.parentLevels = new int[size];
			this.parentSignatures = new String[size];
			this.parentAliases = new String[size];
			this.parentAliasesPY = new String[size];
			this.parentFriendState = new byte[size];
			this.parentPreset = new byte[size];
			this.parentVerifyText = new String[size];
			this.parentPhones = new String[size];
			this.childVisibles = new boolean[size];
			this.childIDs = new long[size];
			this.childAvatarURLs = new String[size];
			this.childNames = new String[size];
			this.childSexs = new byte[size];
			this.childBirthdays = new String[size];
			this.childSignatures = new String[size];
			this.childClassInfos = new String[size][];

			for (int i = 0; i < size; i++) {
				this.parentTypes[i] = input.readByte();
				if (this.pv > 1d) {
					this.parentStates[i] = input.readByte();
				}
				this.parentContactIDs[i] = input.readLong();
				this.parentIDs[i] = input.readLong();
				this.parentAvatarURLs[i] = input.readUTF();
				this.parentNames[i] = input.readUTF();
				this.parentSexs[i] = input.readByte();
				// 生日的月和日
				this.parentBirthdays[i] = input.readUTF();
				this.parentLevels[i] = input.readInt();
				// The string after the level lands in childSignatures, matching what
				// serverPackImpl writes in this slot.
				this.childSignatures[i] = input.readUTF();
				this.parentAliases[i] = input.readUTF();
				this.parentAliasesPY[i] = input.readUTF();
				this.parentFriendState[i] = input.readByte();
				this.parentPreset[i] = input.readByte();
				this.parentVerifyText[i] = input.readUTF();
				this.parentPhones[i] = input.readUTF();
				// The child avatar is read before the visibility flag, so it is present for every
				// parent entry, whether the child is hidden or not.
				this.childAvatarURLs[i] = input.readUTF();
				this.childVisibles[i] = input.readBoolean();

				// ID, name, sex, birthday and class list come only for a visible child, in the
				// same order the server writes them.
				if (this.childVisibles[i]) {
					this.childIDs[i] = input.readLong();
					this.childNames[i] = input.readUTF();
					this.childSexs[i] = input.readByte();
					// 生日的月和日
					this.childBirthdays[i] = input.readUTF();
					int classNum = input.readInt();
					if (classNum > 0) {
						this.childClassInfos[i] = new String[classNum];
						for (int j = 0; j < classNum; j++) {
							this.childClassInfos[i][j] = input.readUTF();
						}
					}
				}
			}
		}
		/*
		 * public account
		 */
		size = input.readInt();
		if (size > 0) {
			this.pubAccountTypes = new byte[size];
			this.pubAccountContactIDs = new long[size];
			this.pubAccountIDs = new long[size];
			this.pubAccountAvatarURLs = new String[size];
			this.pubAccountNames = new String[size];
			this.pubAccountNamesPY = new String[size];
			this.pubAccountSignatures = new String[size];
			this.pubAccountVisibles = new boolean[size];
			this.pubAccountPreset = new byte[size];

			for (int i = 0; i < size; i++) {
				this.pubAccountTypes[i] = input.readByte();
				this.pubAccountContactIDs[i] = input.readLong();
				this.pubAccountIDs[i] = input.readLong();
				this.pubAccountAvatarURLs[i] = input.readUTF();
				this.pubAccountNames[i] = input.readUTF();
				this.pubAccountNamesPY[i] = input.readUTF();
				this.pubAccountSignatures[i] = input.readUTF();
				this.pubAccountVisibles[i] = input.readBoolean();
				this.pubAccountPreset[i] = input.readByte();
			}
		}
		/*
		 * room
		 */
		size = (this.pv > 1d) ? input.readInt() : 0;
		if (size > 0) {
			this.roomTypes = new byte[size];
			this.roomIds = new long[size];
			this.roomNames = new String[size];
			this.roomMemmberIds = new long[size][];
			this.roomMemmberNames = new String[size][];
			this.roomMemberAliases = new String[size][];
			this.roomMemberAvatarURLs = new String[size][];

			for (int i = 0; i < size; i++) {
				this.roomTypes[i] = input.readByte();
				this.roomIds[i] = input.readLong();
				this.roomNames[i] = input.readUTF();
				// Each member is four fields in a row, so one member with one-character name,
				// alias and avatar costs 8 + 3 + 3 + 3 = 17 bytes.
				int userNum = input.readInt();
				if (userNum > 0) {
					this.roomMemmberIds[i] = new long[userNum];
					this.roomMemmberNames[i] = new String[userNum];
					this.roomMemberAliases[i] = new String[userNum];
					this.roomMemberAvatarURLs[i] = new String[userNum];
					// 每个成员：ID、名称、备注名、头像
					for (int j = 0; j < userNum; j++) {
						this.roomMemmberIds[i][j] = input.readLong();
						this.roomMemmberNames[i][j] = input.readUTF();
						this.roomMemberAliases[i][j] = input.readUTF();
						this.roomMemberAvatarURLs[i][j] = input.readUTF();
					}
				}
			}
		}
		/*
		 * delContactIds
		 */
		size = input.readInt();
		// Deleted contact IDs are the final section; nothing is read after them.
		if (size > 0) {
			this.delContactIds = new long[size];
			for (int i = 0; i < size; i++) {
				this.delContactIds[i] = input.readLong();
			}
		}
	}

	/* -----------------------------Server------------------------------------- */

	@Override
	protected void serverPackImpl(DataOutputStream output) throws IOException {
		// Every section is written even when empty, as a zero count, so the client always reads
		// the same sequence of counts. Null strings go out as "" because writeUTF throws on null,
		// so the client never gets null for a string that was sent.
		int size = 0;
		/*
		 * class
		 */
		size = (classIDs != null ? classIDs.length : 0);
		output.writeInt(size);
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				output.writeLong(this.classIDs[i]);
				output.writeByte(this.classTypes[i]);
				// writeUTF prefixes a two-byte length, so a name whose encoded form exceeds 65535
				// bytes throws UTFDataFormatException and aborts the whole pack.
				output.writeUTF((this.classNames[i] == null ? "" : this.classNames[i]));

				// A null member array is sent as count 0, which the client turns back into a null
				// entry.
				int userNum = (this.classUserIDs[i] != null ? this.classUserIDs[i].length : 0);
				output.writeInt(userNum);
				if (userNum > 0) {
					for (int j = 0; j < userNum; j++) {
						output.writeLong(this.classUserIDs[i][j]);
					}
				}
			}
		}
		/*
		 * group
		 */
		size = (groupIDs != null ? groupIDs.length : 0);
		output.writeInt(size);
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				output.writeLong(this.groupIDs[i]);
				output.writeByte(this.groupTypes[i]);
				output.writeUTF((this.groupNames[i] == null ? "" : this.groupNames[i]));

				int userNum = (this.groupUserIDs[i] != null ? this.groupUserIDs[i].length : 0);
				output.writeInt(userNum);
				if (userNum > 0) {
					for (int j = 0; j < userNum; j++) {
						output.writeLong(this.groupUserIDs[i][j]);
					}
				}
			}
		}
		/*
		 * teacher
		 */
		size = (teacherIDs != null ? teacherIDs.length : 0);
		// The count comes from teacherIDs; if teacherIDs is null, zero teachers are sent even if
		// other teacher arrays are filled.
		output.writeInt(size);
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				output.writeByte(this.teacherTypes[i]);
				output.writeLong(this.teacherContactIDs[i]);
				output.writeLong(this.teacherIDs[i]);
				output.writeUTF((this.teacherAvatarURLs[i] == null ? "" : this.teacherAvatarURLs[i]));
				output.writeUTF((this.teacherNames[i] == null ? "" : this.teacherNames[i]));
				output.writeByte(this.teacherSexs[i]);
				// 生日的月和日
				output.writeUTF((this.teacherBirthdays[i] == null ? "" : this.teacherBirthdays[i]));
				output.writeInt(this.teacherLevels[i]);
				output.writeUTF((this.teacherSignatures[i] == null ? "" : this.teacherSignatures[i]));
				output.writeUTF((this.teacherAliases[i] == null ? "" : this.teacherAliases[i]));
				output.writeUTF((this.teacherAliasesPY[i] == null ? "" : this.teacherAliasesPY[i]));
				output.writeByte(this.teacherFriendState[i]);
				output.writeByte(this.teacherPreset[i]);
				output.writeUTF((this.teacherVerifyText[i] == null ? "" : this.teacherVerifyText[i]));
				output.writeUTF((this.teacherPhones[i] == null ? "" : this.teacherPhones[i]));
				output.writeBoolean(this.teacherVisibles[i]);

				// Visibility decides whether honor and class info are written. The client applies
				// the same test, so the two must stay in step.
				if (this.teacherVisibles[i]) {
					output.writeUTF((this.teacherHonorInfos[i] == null ? "" : this.teacherHonorInfos[i]));
					int classNum = (this.teacherClassInfos[i] != null ? this.teacherClassInfos[i].length
							: 0);
					output.writeInt(classNum);
					if (classNum > 0) {
						for (int j = 0; j < classNum; j++) {
							output.writeUTF((this.teacherClassInfos[i][j] == null ? ""
									: this.teacherClassInfos[i][j]));
						}
					}
				}
			}
		}
		/*
		 * parent
		 */
		size = (this.parentIDs != null ? parentIDs.length : 0);
		// The count comes from parentIDs; every parent and child array must have at least that
		// many entries.
		output.writeInt(size);
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				output.writeByte(this.parentTypes[i]);
				// Written only when pv is above 1, and then parentStates must hold an entry for
				// each parent.
				if (this.pv > 1d) {
					output.writeByte(this.parentStates[i]);
				}
				output.writeLong(this.parentContactIDs[i]);
				output.writeLong(this.parentIDs[i]);
				output.writeUTF((this.parentAvatarURLs[i] == null ? "" : this.parentAvatarURLs[i]));
				output.writeUTF((this.parentNames[i] == null ? "" : this.parentNames[i]));
				output.writeByte(this.parentSexs[i]);
				// 生日的月和日
				output.writeUTF((this.parentBirthdays[i] == null ? "" : this.parentBirthdays[i]));
				output.writeInt(this.parentLevels[i]);
				output.writeUTF((this.childSignatures[i] == null ? "" : this.childSignatures[i]));
				output.writeUTF((this.parentAliases[i] == null ? "" : this.parentAliases[i]));
				output.writeUTF((this.parentAliasesPY[i] == null ? "" : this.parentAliasesPY[i]));
				output.writeByte(this.parentFriendState[i]);
				output.writeByte(this.parentPreset[i]);
				output.writeUTF((this.parentVerifyText[i] == null ? "" : this.parentVerifyText[i]));
				output.writeUTF((this.parentPhones[i] == null ? "" : this.parentPhones[i]));
				output.writeUTF((this.childAvatarURLs[i] == null ? "" : this.childAvatarURLs[i]));
				output.writeBoolean(this.childVisibles[i]);

				// Child details and the class list are written only when the child is visible; the
				// avatar above is written either way.
				if (this.childVisibles[i]) {
					output.writeLong(this.childIDs[i]);
					output.writeUTF((this.childNames[i] == null ? "" : this.childNames[i]));
					output.writeByte(this.childSexs[i]);
					// 生日的月和日
					output.writeUTF((this.childBirthdays[i] == null ? "" : this.childBirthdays[i]));

					int classNum = (this.childClassInfos[i] != null ? this.childClassInfos[i].length
							: 0);
					output.writeInt(classNum);
					if (classNum > 0) {
						for (int j = 0; j < classNum; j++) {
							output.writeUTF((this.childClassInfos[i][j] == null ? ""
									: this.childClassInfos[i][j]));
						}
					}
				}
			}
		}
		/*
		 * public account
		 */
		size = (pubAccountIDs != null ? pubAccountIDs.length : 0);
		// Nine fields per account with no conditional parts, matching the client's fixed read.
		output.writeInt(size);
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				output.writeByte(this.pubAccountTypes[i]);
				output.writeLong(this.pubAccountContactIDs[i]);
				output.writeLong(this.pubAccountIDs[i]);
				output.writeUTF((this.pubAccountAvatarURLs[i] == null ? ""
						: this.pubAccountAvatarURLs[i]));
				output.writeUTF((this.pubAccountNames[i] == null ? "" : this.pubAccountNames[i]));
				output.writeUTF((this.pubAccountNamesPY[i] == null ? "" : this.pubAccountNamesPY[i]));
				output.writeUTF((this.pubAccountSignatures[i] == null ? ""
						: this.pubAccountSignatures[i]));
				output.writeBoolean(this.pubAccountVisibles[i]);
				output.writeByte(this.pubAccountPreset[i]);
			}
		}

		/*
		 * room
		 */
		if (this.pv > 1d) {
			size = (this.roomIds != null ? this.roomIds.length : 0);
			output.writeInt(size);
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					output.writeByte(this.roomTypes[i]);
					output.writeLong(this.roomIds[i]);
					output.writeUTF((this.roomNames[i] == null ? "" : this.roomNames[i]));
					int userNum = (this.roomMemmberIds[i] != null ? this.roomMemmberIds[i].length
							: 0);
					output.writeInt(userNum);
					if (userNum > 0) {
						for (int j = 0; j < userNum; j++) {
							output.writeLong(this.roomMemmberIds[i][j]);
							output.writeUTF((this.roomMemmberNames[i][j] == null ? ""
									: this.roomMemmberNames[i][j]));
							output.writeUTF((this.roomMemberAliases[i][j] == null ? ""
									: this.roomMemberAliases[i][j]));
							output.writeUTF((this.roomMemberAvatarURLs[i][j] == null ? ""
									: this.roomMemberAvatarURLs[i][j]));
						}
					}
				}
			}
		}

		/*
		 * delContactIds
		 */
		size = (delContactIds == null ? 0 : delContactIds.length);
		output.writeInt(size);
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				output.writeLong(this.delContactIds[i]);
			}
		}

	}

	/**
	 * Reads the two values clientPackImpl wrote, in the same order; nothing else is expected from
	 * the client.
	 */
	@Override
	protected void serverUnpackImpl(DataInputStream input) throws IOException {
		this.synType = input.readByte();
		this.bPush = input.readBoolean();
	}

}
