/*
 * Carries a contact-sync exchange in one message object: the client packs a small request of
 * synType and bPush, which serverUnpackImpl reads, and the server packs a full contact snapshot,
 * which clientUnpackImpl reads back into public parallel arrays. The snapshot is a fixed sequence
 * of sections: classes, groups, teachers, parents with one child each, public accounts, students,
 * then contact IDs to delete. Each section starts with an int count, followed by that many records
 * whose fields are written and read in the same order. Every pack method must stay in step, field
 * by field, with its matching unpack method, or all later sections are read from the wrong bytes.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 拉取后台老师联系人
 *
 */
public class ContactTeacherProtocol extends AbstractProtocol {
	/**
	 * 序列号
	 */
	private static final long serialVersionUID = -3516261170513901222L;
	
	//---------------------------------------------------------------------------------------------------------------
	public byte 	synType;		// 同步类型
	public boolean bPush;           // 推送标志
	/**
	 * Entry i of classTypes, classIDs, classNames and classUserIDs describes the same class;
	 * clientUnpackImpl sizes all four from one count, and serverPackImpl takes that count from
	 * classIDs.length.
	 */
	public byte[]	classTypes;		// 班级类型
	public long[]	classIDs;		// 班级ID
	public String[] classNames;		// 班级名称
	public long[][] classUserIDs;	// 班级用户ID
	/**
	 * Group arrays follow the same parallel layout as the class arrays, with groupIDs.length
	 * giving the count when packing.
	 */
	public byte[] 	groupTypes;		// 群组类型
	public long[]	groupIDs;		// 群组ID
	public String[] groupNames;		// 群组名称
	public long[][] groupUserIDs;	// 群组用户列表
	/**
	 * Teacher arrays are parallel by contact index; serverPackImpl takes the count from
	 * teacherIDs.length, so every other teacher array must be at least that long or packing throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public byte[] 	teacherTypes;		// 老师账户类型
	public long[] 	teacherContactIDs;	// 联系人ID
	public long[]	teacherIDs;			// 用户ID
	public String[] teacherAvatarURLs;	// 用户头像
	public String[] teacherNames;		// 用户真实姓名
	public byte[]   teacherSexs;       // 性别
	public String[] teacherBirthdays;   // 生日
	public int[] 	teacherLevels;		// 等级
	public String[] teacherSignatures;	// 个性签名
	//对用户信息的冗余
	public String[] teacherAliases;		// 备注名字
	public String[] teacherAliasesPY;	// 备注名字的拼音
	public byte[] 	teacherFriendState;	//好友状态
	public byte[]   teacherPreset; //添加好友的方式
	public String[] teacherVerifyText;   //验证信息
	public String[] teacherPhones;       //联系手机
	/**
	 * A true flag makes the record carry a tail of honor text and class-info strings; when it is
	 * false, teacherHonorInfos[i] and teacherClassInfos[i] are neither sent nor filled.
	 */
	public boolean[] teacherVisibles;	// 详细资料可见标志
	public String[] teacherHonorInfos;	// 荣誉称号
	public String[][] teacherClassInfos; // 教授班级
	
	/**
	 * Parent arrays share their index with the child arrays below, and parentIDs.length sets the
	 * count when packing.
	 */
	public byte[] 	parentTypes;		// 家长账户类型
	public long[] 	parentContactIDs;	// 联系人ID
	public long[]	parentIDs;			// 父母ID
	public String[] parentAvatarURLs;	// 父母头像
	public String[] parentNames;		// 父母真实姓名
	public byte[]   parentSexs;       // 性别
	public String[] parentBirthdays;   // 父母生日
	public int[] 	parentLevels;		// 等级
	public String[] parentSignatures;	// 父母个性签名
	//对用户信息的冗余
	public String[] parentAliases;		// 备注名字
	public String[] parentAliasesPY;	// 备注名字的拼音
	public byte[] 	parentFriendState;	//好友状态
	public byte[]   parentPreset; //添加好友的方式
	public String[] parentVerifyText;   //验证信息
	public String[] parentPhones;       //联系手机
	/**
	 * Each parent record also carries one child; childAvatarURLs is always sent, while the rest of
	 * the child block is sent only when childVisibles is true.
	 */
	public String[] childAvatarURLs;	//孩子头像
	
	public boolean[] childVisibles;	// 孩子详细资料可见标志
	public long[]	childIDs;		// 孩子UID
	public String[] childNames;		// 孩子真实姓名
	public byte[]   childSexs;       // 性别
	public String[] childBirthdays;   // 孩子生日
	public String[][] childClassInfos; // 孩子所在班级班牌
	public String[] childSignatures;    //孩子个性签名

	/**
	 * Public-account records have no optional tail: every field, including the visible flag and
	 * preset, is always on the wire, and pubAccountIDs.length sets the count.
	 */
	public byte[] 	pubAccountTypes;		// 公众号账号类型
	public long[] 	pubAccountContactIDs;	// 联系人ID
	public long[]	pubAccountIDs;		// 公众号UID
	public String[] pubAccountAvatarURLs;	// 头像
	public String[] pubAccountNames;		// 公众账号名称
	public String[] pubAccountNamesPY;	// 公众账号名称拼音
	public String[] pubAccountSignatures;	// 公众帐号个性签名
	//对用户信息的冗余
	public boolean[] pubAccountVisibles;	// 可见标志
	public byte[]   pubAccountPreset; //添加好友的方式

	/**
	 * Student arrays use the same layout and visible-gated tail as the teacher arrays, with
	 * studentIDs.length as the count.
	 */
	public byte[] 	studentTypes;		// 学生账户类型
	public long[] 	studentContactIDs;	// 联系人ID
	public long[]	studentIDs;			// 学生UID
	public String[] studentAvatarURLs;	// 学生头像
	public String[] studentNames;		// 学生真实姓名
	public byte[]   studentSexs;       // 性别
	public String[] studentBirthdays;   // 生日
	public int[] 	studentLevels;		// 等级
	public String[] studentSignatures;	// 个性签名
	//对用户信息的冗余
	public String[] studentAliases;		// 备注名字
	public String[] studentAliasesPY;	// 备注名字的拼音
	public byte[] 	studentFriendState;	//好友状态
	public byte[]   studentPreset; //添加好友的方式
	public String[] studentVerifyText;   //验证信息
	public String[] studentPhones;       //联系手机
	public boolean[] studentVisibles;	// 详细资料可见标志
	public String[] studentHonorInfos;	// 荣誉称号
	public String[][] studentClassInfos; // 学生所在班级班牌
	/**
	 * Sent as the last section, after all contact records, as a count followed by one long per ID.
	 */
	public long[] delContactIds; //删除联系人id

	@Override
	protected void serverUnpackImpl(DataInputStream in) throws IOException {
		// The request body is only these two values, read as a byte then a boolean to match the
		// order clientPackImpl writes them.
		synType = in.readByte();
		bPush = in.readBoolean();
	}

	@Override
	protected void clientUnpackImpl(DataInputStream in) throws IOException {
		// count is reused by every section; each section begins with a 4-byte int, and a value of
		// zero or below skips the section, so its arrays keep their previous value, which is null
		// on a fresh object.
		int count = 0;
		
		//班级资料
		if ((count = in.readInt()) > 0) {
			// Example: a stream holding count 1, then long 7, byte 1, UTF "Art", int 2 and two
			// longs gives classIDs {7} and classUserIDs[0] of length 2; that record takes
			// 8+1+(2+3)+4+16 = 34 bytes.
			classIDs = new long[count];
			classTypes = new byte[count];
			classNames = new String[count];
			classUserIDs = new long[count][];
			for (int i = 0; i < count; i++) {
				classIDs[i] = in.readLong();
				classTypes[i] = in.readByte();
				classNames[i] = in.readUTF();
				int numOfUser = 0;
				// A user count of zero or less leaves classUserIDs[i] null rather than an empty
				// array, so code reading the rows must check each one for null.
				if ((numOfUser = in.readInt()) > 0) {
					classUserIDs[i] = new long[numOfUser];
					for (int j = 0; j < numOfUser; j++) {
						classUserIDs[i][j] = in.readLong();
					}
				}
			}
		}
		
		//群组资料
		if ((count = in.readInt()) > 0) {
			groupIDs = new long[count];
			groupTypes = new byte[count];
			groupNames = new String[count];
			groupUserIDs = new long[count][];
			for (int i = 0; i < count; i++) {
				groupIDs[i] = in.readLong();
				groupTypes[i] = in.readByte();
				groupNames[i] = in.readUTF();
				int numOfUser = 0;
				// Same rule as for classes: a group with no users ends up with a null row in
				// groupUserIDs.
				if ((numOfUser = in.readInt()) > 0) {
					groupUserIDs[i] = new long[numOfUser];
					for (int j = 0; j < numOfUser; j++) {
						groupUserIDs[i][j] = in.readLong();
					}
				}
			}
		}
		
		//老师联系人资料数目
		if ((count = in.readInt()) > 0) {
			teacherTypes = new byte[count];
			teacherContactIDs = new long[count];
			teacherIDs = new long[count];
			teacherAvatarURLs = new String[count];
			teacherNames = new String[count];
			teacherSexs = new byte[count];
			teacherBirthdays = new String[count];
			teacherLevels = new int[count];
			teacherSignatures = new String[count];
			teacherAliases = new String[count];
			teacherAliasesPY = new String[count];
			teacherFriendState = new byte[count];
			teacherPreset = new byte[count];
			teacherVerifyText = new String[count];
			teacherPhones = new String[count];
			teacherVisibles = new boolean[count];
			teacherHonorInfos = new String[count];
			// Only the outer array is allocated here; each row is created inside the loop, and
			// only for visible teachers whose class-info count is positive.
			teacherClassInfos = new String[count][];
			for (int i = 0; i < count; i++) {
				teacherTypes[i] = in.readByte();
				teacherContactIDs[i] = in.readLong();
				teacherIDs[i] = in.readLong();
				teacherAvatarURLs[i] = in.readUTF();
				teacherNames[i] = in.readUTF();
				teacherSexs[i]	= in.readByte();
				teacherBirthdays[i] = in.readUTF();
				teacherLevels[i] = in.readInt();
				teacherSignatures[i] = in.readUTF();
				teacherAliases[i] = in.readUTF();
				teacherAliasesPY[i] = in.readUTF();
				teacherFriendState[i] = in.readByte();
				teacherPreset[i] = in.readByte();
				teacherVerifyText[i]= in.readUTF();
				teacherPhones[i]= in.readUTF();
				teacherVisibles[i] = in.readBoolean();
				// The honor text and class-info list exist on the wire only when the flag just
				// read is true, so this check must come before any read of them.
				if (teacherVisibles[i]) {
					teacherHonorInfos[i] = in.readUTF();
					int classInfoCount = 0;
					if ((classInfoCount = in.readInt()) > 0) {
						teacherClassInfos[i] = new String[classInfoCount];
						for (int j = 0; j < classInfoCount; j++) {
							teacherClassInfos[i][j]= in.readUTF();
						}
					}
				}
			}
		}
		
		//家长联系人资料数目
		if ((count = in.readInt()) > 0) {
			parentTypes = new byte[count];
			parentContactIDs = new long[count];
			parentIDs = new long[count];
			parentAvatarURLs = new String[count];
			parentNames = new String[count];
			parentSexs = new byte[count];
			parentBirthdays = new String[count];
			parentLevels = new int[count];
			parentSignatures = new String[count];
			parentAliases = new String[count];
			parentAliasesPY = new String[count];
			parentFriendState = new byte[count];
			parentPreset = new byte[count];
			parentVerifyText = new String[count];
			parentPhones = new String[count];
			childVisibles = new boolean[count];
			childIDs = new long[count];	
			childAvatarURLs = new String[count];
			childNames = new String[count];
			childSexs = new byte[count];
			childBirthdays = new String[count];
			childSignatures = new String[count];
			childClassInfos = new String[count][];
			// Fields are read in exactly the order serverPackImpl writes them for parents; adding
			// or moving one field here without the same change there shifts every later byte.
			for (int i = 0; i < count; i++) {
				parentTypes[i] = in.readByte();
				parentContactIDs[i] = in.readLong();
				parentIDs[i] = in.readLong();
				parentAvatarURLs[i] = in.readUTF();
				parentNames[i] = in.readUTF();
				parentSexs[i] = in.readByte();
				parentBirthdays[i] = in.readUTF();
				parentLevels[i] = in.readInt();
				childSignatures[i] = in.readUTF();
				parentAliases[i]= in.readUTF();
				parentAliasesPY[i]= in.readUTF();
				parentFriendState[i] = in.readByte();
				parentPreset[i] = in.readByte();
				parentVerifyText[i]= in.readUTF();
				parentPhones[i] = in.readUTF();
				childAvatarURLs[i] = in.readUTF();
				// When the child flag is false, childIDs[i] stays 0 and childNames[i],
				// childBirthdays[i] and childClassInfos[i] stay null, since the server sends no
				// child block.
				childVisibles[i] = in.readBoolean();
				if (childVisibles[i]) {
					childIDs[i] = in.readLong();
					childNames[i] = in.readUTF();
					childSexs[i] = in.readByte();
					childBirthdays[i] = in.readUTF();
					int classInfoCount = 0;
					if ((classInfoCount = in.readInt()) > 0) {
						childClassInfos[i] = new String[classInfoCount];
						for (int j = 0; j < classInfoCount; j++) {
							childClassInfos[i][j]= in.readUTF();
						}
					}
				}
			}
		}
		
		//公共账号资料个数
		if ((count = in.readInt()) > 0) {
			pubAccountTypes = new byte[count];
			pubAccountContactIDs = new long[count];
			pubAccountIDs = new long[count];
			pubAccountAvatarURLs = new String[count];
			pubAccountNames = new String[count];
			pubAccountNamesPY = new String[count];
			pubAccountSignatures = new String[count];
			pubAccountVisibles = new boolean[count];
			pubAccountPreset = new byte[count];

			// Each record is a byte, two longs, four UTF strings, a boolean and a byte, with no
			// optional part.
			for (int i = 0; i < count; i++) {
				pubAccountTypes[i] = in.readByte();
				pubAccountContactIDs[i] = in.readLong();
				pubAccountIDs[i] = in.readLong();
				pubAccountAvatarURLs[i] = in.readUTF();
				pubAccountNames[i] = in.readUTF();
				pubAccountNamesPY[i] = in.readUTF();
				pubAccountSignatures[i] = in.readUTF();
				pubAccountVisibles[i] = in.readBoolean();
				pubAccountPreset[i] = in.readByte();
			}
		}
							
		//学生联系人资料数目
		if ((count = in.readInt()) > 0) {
			studentTypes = new byte[count];
			studentContactIDs = new long[count];
			studentIDs = new long[count];
			studentAvatarURLs = new String[count];
			studentNames = new String[count];
			studentSexs = new byte[count];
			studentBirthdays = new String[count];
			studentLevels = new int[count];
			studentSignatures = new String[count];
			studentAliases = new String[count];
			studentAliasesPY = new String[count];
			studentFriendState = new byte[count];
			studentPreset = new byte[count];
			studentVerifyText = new String[count];
			studentPhones = new String[count];
			studentVisibles = new boolean[count];
			studentHonorInfos = new String[count];
			studentClassInfos = new String[count][];
			// Student records mirror the teacher record layout field for field, including the
			// visible-gated honor and class-info tail.
			for (int i = 0; i < count; i++) {
				studentTypes[i] = in.readByte();
				studentContactIDs[i] = in.readLong();
				studentIDs[i] = in.readLong();
				studentAvatarURLs[i] = in.readUTF();
				studentNames[i] = in.readUTF();
				studentSexs[i]	= in.readByte();
				studentBirthdays[i] = in.readUTF();
				studentLevels[i] = in.readInt();
				studentSignatures[i] = in.readUTF();
				studentAliases[i] = in.readUTF();
				studentAliasesPY[i] = in.readUTF();
				studentFriendState[i] = in.readByte();
				studentPreset[i] = in.readByte();
				studentVerifyText[i]= in.readUTF();
				studentPhones[i]= in.readUTF();
				studentVisibles[i] = in.readBoolean();
				if (studentVisibles[i]) {
					studentHonorInfos[i] = in.readUTF();
					int classInfoCount = 0;
					if ((classInfoCount = in.readInt()) > 0) {
						studentClassInfos[i] = new String[classInfoCount];
						for (int j = 0; j < classInfoCount; j++) {
							studentClassInfos[i][j]= in.readUTF();
						}
					}
				}
			}
		}
		
		//需要删除的联系人ID
		if ((count = in.readInt()) > 0) {
			// A count of zero or less leaves delContactIds unchanged, null on a fresh object.
			delContactIds = new long[count];
			for (int j = 0; j < count; j++) {
				delContactIds[j] = in.readLong();
			}
		}
		
	}

	@Override
	protected void clientPackImpl(DataOutputStream out) throws IOException {
		// Written as a byte then a boolean, the order serverUnpackImpl reads them.
		out.writeByte(synType);
		out.writeBoolean(bPush);
	}

	@Override
	protected void serverPackImpl(DataOutputStream out) throws IOException {
		//班级个数
		int count = classIDs != null ? classIDs.length : 0;
		out.writeInt(count);
		if (count > 0) {//班级资料	
			for (int i = 0; i < count; i++) {
				out.writeLong(classIDs[i]);
				out.writeByte(classTypes[i]);
				// Null names are written as "" because DataOutputStream.writeUTF throws
				// NullPointerException on null; the client therefore receives "" rather than null,
				// and any string longer than 65535 encoded bytes throws UTFDataFormatException.
				out.writeUTF(classNames[i] == null ? "" : classNames[i]);
				// A null user row is sent as count 0, which the client reads back as a null row,
				// so null and empty rows cannot be told apart after the round trip.
				int numOfUser = classUserIDs[i]!=null?classUserIDs[i].length:0;
				out.writeInt(numOfUser);
				if (numOfUser > 0) {
					for (int j = 0; j < numOfUser; j++)
						out.writeLong(classUserIDs[i][j]);
				}
			}
		}

		//群组个数
		count = groupIDs!=null?groupIDs.length:0;
		out.writeInt(count);
		if (count > 0) {//群组资料
			for (int i = 0; i < count; i++) {
				out.writeLong(groupIDs[i]);
				out.writeByte(groupTypes[i]);
				out.writeUTF(groupNames[i] == null ? "" : groupNames[i]);
				// Null group user rows are written as count 0, the same way as class user rows.
				int numOfUser = groupUserIDs[i]!=null?groupUserIDs[i].length:0;
				out.writeInt(numOfUser);
				if (numOfUser > 0) {
					for (int j = 0; j < numOfUser; j++)
						out.writeLong(groupUserIDs[i][j]);
				}
			}
		}

		//老师联系人资料数目
		count = teacherIDs!=null?teacherIDs.length:0;
		out.writeInt(count);
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				out.writeByte(teacherTypes[i]);
				out.writeLong(teacherContactIDs[i]);
				out.writeLong(teacherIDs[i]);
				out.writeUTF(teacherAvatarURLs[i] == null ? "" : teacherAvatarURLs[i]);
				out.writeUTF(teacherNames[i] == null ? "" : teacherNames[i]);
				out.writeByte(teacherSexs[i]);
				out.writeUTF(teacherBirthdays[i] == null ? "" : teacherBirthdays[i]);
				out.writeInt(teacherLevels[i]);
				out.writeUTF(teacherSignatures[i] == null ? "" : teacherSignatures[i]);
				out.writeUTF(teacherAliases[i] == null ? "" : teacherAliases[i]);
				out.writeUTF(teacherAliasesPY[i] == null ? "" : teacherAliasesPY[i]);
				out.writeByte(teacherFriendState[i]);
				out.writeByte(teacherPreset[i]);
				out.writeUTF(teacherVerifyText[i] == null ? "" : teacherVerifyText[i]);
				out.writeUTF(teacherPhones[i] == null ? "" : teacherPhones[i]);
				out.writeBoolean(teacherVisibles[i]);
				// With the flag false nothing more is written for this teacher, matching the
				// reader, which then skips the honor and class-info reads.
				if (teacherVisibles[i]) {
					out.writeUTF(teacherHonorInfos[i] == null ? "" : teacherHonorInfos[i]);
					// A null class-info row is written as count 0; null entries inside a row are
					// written as "".
					int classInfoCount = teacherClassInfos[i] != null ? teacherClassInfos[i].length : 0;
					out.writeInt(classInfoCount);
					if (classInfoCount > 0) {
						for (int j = 0; j < classInfoCount; j++) {
							out.writeUTF(teacherClassInfos[i][j] == null ? "" : teacherClassInfos[i][j]);
						}
					}
				}
				
			}
		}
		
		//家长联系人资料数目
		count = parentIDs!=null?parentIDs.length:0;
		out.writeInt(count);
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				out.writeByte(parentTypes[i]);
				out.writeLong(parentContactIDs[i]);
				out.writeLong(parentIDs[i]);
				out.writeUTF(parentAvatarURLs[i] == null ? "" : parentAvatarURLs[i]);
				out.writeUTF(parentNames[i] == null ? "" : parentNames[i]);
				out.writeByte(parentSexs[i]);
				out.writeUTF(parentBirthdays[i] == null ? "" : parentBirthdays[i]);
				out.writeInt(parentLevels[i]);
				out.writeUTF(childSignatures[i] == null ? "" : childSignatures[i]);
				out.writeUTF(parentAliases[i] == null ? "" : parentAliases[i]);
				out.writeUTF(parentAliasesPY[i] == null ? "" : parentAliasesPY[i]);
				out.writeByte(parentFriendState[i]);
				out.writeByte(parentPreset[i]);
				out.writeUTF(parentVerifyText[i] == null ? "" : parentVerifyText[i]);
				out.writeUTF(parentPhones[i] == null ? "" : parentPhones[i]);
				out.writeUTF(childAvatarURLs[i] == null ? "" : childAvatarURLs[i]);
				out.writeBoolean(childVisibles[i]);
				// The child block is written only under this flag, in the order long ID, name,
				// sex, birthday, class-info count and strings, the order clientUnpackImpl reads
				// them in.
				if (childVisibles[i]) {
					out.writeLong(childIDs[i]);
					out.writeUTF(childNames[i] == null ? "" : childNames[i]);
					out.writeByte(childSexs[i]);
					out.writeUTF(childBirthdays[i] == null ? "" : childBirthdays[i]);
					int classInfoCount = childClassInfos[i] != null ? childClassInfos[i].length : 0;
					out.writeInt(classInfoCount);
					if (classInfoCount > 0) {
						for (int j = 0; j < classInfoCount; j++) {
							out.writeUTF(childClassInfos[i][j] == null ? "" : childClassInfos[i][j]);
						}
					}
				}
			}
		}

		//公共账号个数
		count = pubAccountIDs != null ? pubAccountIDs.length : 0;
		out.writeInt(count);
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				out.writeByte(pubAccountTypes[i]);
				out.writeLong(pubAccountContactIDs[i]);
				out.writeLong(pubAccountIDs[i]);
				out.writeUTF(pubAccountAvatarURLs[i] == null ? "" : pubAccountAvatarURLs[i]);
				out.writeUTF(pubAccountNames[i] == null ? "" : pubAccountNames[i]);
				out.writeUTF(pubAccountNamesPY[i] == null ? "" : pubAccountNamesPY[i]);
				out.writeUTF(pubAccountSignatures[i] == null ? "" : pubAccountSignatures[i]);
				out.writeBoolean(pubAccountVisibles[i]);
				out.writeByte(pubAccountPreset[i]);
			}
		}
				
		//学生联系人资料数目
		count = studentIDs!=null?studentIDs.length:0;
		out.writeInt(count);
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				out.writeByte(studentTypes[i]);
				out.writeLong(studentContactIDs[i]);
				out.writeLong(studentIDs[i]);
				out.writeUTF(studentAvatarURLs[i] == null ? "" : studentAvatarURLs[i]);
				out.writeUTF(studentNames[i] == null ? "" : studentNames[i]);
				out.writeByte(studentSexs[i]);
				out.writeUTF(studentBirthdays[i] == null ? "" : studentBirthdays[i]);
				out.writeInt(studentLevels[i]);
				out.writeUTF(studentSignatures[i] == null ? "" : studentSignatures[i]);
				out.writeUTF(studentAliases[i] == null ? "" : studentAliases[i]);
				out.writeUTF(studentAliasesPY[i] == null ? "" : studentAliasesPY[i]);
				out.writeByte(studentFriendState[i]);
				out.writeByte(studentPreset[i]);
				out.writeUTF(studentVerifyText[i] == null ? "" : studentVerifyText[i]);
				out.writeUTF(studentPhones[i] == null ? "" : studentPhones[i]);
				out.writeBoolean(studentVisibles[i]);
				// When studentVisibles[i] is false, studentHonorInfos and studentClassInfos are
				// not written for this record.
				if (studentVisibles[i]) {
					out.writeUTF(studentHonorInfos[i] == null ? "" : studentHonorInfos[i]);
					int classInfoCount = studentClassInfos[i] != null ? studentClassInfos[i].length : 0;
					out.writeInt(classInfoCount);
					if (classInfoCount > 0) {
						for (int j = 0; j < classInfoCount; j++) {
							out.writeUTF(studentClassInfos[i][j] == null ? "" : studentClassInfos[i][j]);
						}
					}
				}
			}
		}
		
		//需要删除的联系人ID
		count = delContactIds == null ? 0 : delContactIds.length;
		out.writeInt(count);
		if (count > 0) {
			for (int j = 0; j < count; j++) {
				out.writeLong(delContactIds[j]);
			}
		}
	}
}
