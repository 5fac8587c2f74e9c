/*
 * Carries a contact sync between the two ends of one connection. The request is only a sync type
 * byte and a push flag. The reply is six count-prefixed sections written by serverPackImpl and
 * read back by clientUnpackImpl in the same order: teachers, parents with one child each, pub
 * accounts, students, deleted contact IDs and classes. Each section is held in parallel arrays,
 * where index i of every array in the section describes the same entry. Optional fields follow a
 * visible flag and are only on the wire when that flag is true.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ContactParentProtocol extends AbstractProtocol {

	private static final long serialVersionUID = -5215524045708806537L;

	/**
	 * synType and bPush make up the whole request body. clientPackImpl writes them in this order
	 * and serverUnpackImpl reads them in the same order; the reply arrays below take no part in
	 * that exchange.
	 */
	public byte synType;
	public boolean bPush;

	/**
	 * The teacher arrays are parallel. When packing, their count is teacherIDs.length, so every
	 * other teacher array must be non-null and at least that long.
	 */
	public long[] teacherIDs;
	public byte[] teacherTypes;
	public long[] teacherContactIDs;
	public String[] teacherAvatarURLs;
	public String[] teacherNames;
	public byte[] teacherSexs;
	public String[] teacherBirthdays;
	public int[] teacherLevels;
	public String[] teacherSignatures;
	public String[] teacherAliases;
	public String[] teacherAliasesPY;
	public byte[] teacherFriendState;
	public byte[] teacherPreset;
	public String[] teacherVerifyText;
	public String[] teacherPhones;
	public boolean[] teacherVisibles;
	public String[] teacherHonorInfos;
	/**
	 * Each row holds one teacher's class info strings. A row is null when that teacher is not
	 * visible or had no class infos.
	 */
	public String[][] teacherClassInfos;
	public long[] parentIDs;
	public byte[] parentTypes;
	public long[] parentContactIDs;
	public String[] parentAvatarURLs;
	public String[] parentNames;
	public byte[] parentSexs;
	public String[] parentBirthdays;
	public int[] parentLevels;
	public String[] parentSignatures;
	public String[] parentAliases;
	public String[] parentAliasesPY;
	public byte[] parentFriendState;
	public byte[] parentPreset;
	public String[] parentVerifyText;
	public String[] parentPhones;
	/**
	 * The child arrays are indexed by parent entry, one child per parent record. Apart from
	 * childAvatarURLs and childSignatures, child fields are only carried when childVisibles[i] is
	 * true.
	 */
	public boolean[] childVisibles;
	public long[] childIDs;
	public String[] childAvatarURLs;
	public String[] childNames;
	public byte[] childSexs;
	public String[] childBirthdays;
	public String[] childSignatures;
	public String[][] childClassInfos;
	// 订阅号
	public byte[] pubAccountTypes;
	/**
	 * When packing, the pub account count is pubAccountIDs.length. pubAccountVisibles is sent like
	 * any other field and does not gate any other field.
	 */
	public long[] pubAccountContactIDs;
	public long[] pubAccountIDs;
	public String[] pubAccountAvatarURLs;
	public String[] pubAccountNames;
	public String[] pubAccountNamesPY;
	public String[] pubAccountSignatures;
	public boolean[] pubAccountVisibles;
	public byte[] pubAccountPreset;
	/**
	 * The student arrays follow the same record layout and visibility rule as the teacher arrays.
	 */
	public long[] studentIDs;
	public byte[] studentTypes;
	public long[] studentContactIDs;
	public String[] studentAvatarURLs;
	public String[] studentNames;
	public byte[] studentSexs;
	public String[] studentBirthdays;
	public int[] studentLevels;
	public String[] studentSignatures;
	public String[] studentAliases;
	public String[] studentAliasesPY;
	public byte[] studentFriendState;
	public byte[] studentPreset;
	public String[] studentVerifyText;
	public String[] studentPhones;
	public boolean[] studentVisibles;
	public String[] studentHonorInfos;
	public String[][] studentClassInfos;
	public long[] delContactIds;
	/**
	 * The class arrays are parallel. classUserIDs holds one row of member IDs per class.
	 */
	public long[] classIDs;
	public byte[] classTypes;
	public String[] classNames;
	public long[][] classUserIDs;

	@Override
	protected void clientPackImpl(DataOutputStream dos) throws IOException {
		dos.writeByte(synType);
		dos.writeBoolean(bPush);
	}

	@Override
	protected void clientUnpackImpl(DataInputStream dis) throws IOException {
		// size is reused for each section's count. Every count decides how many records follow, so
		// the sections must be read in exactly the order serverPackImpl writes them.
		int size = 0;
		// 老师
		size = dis.readInt();
		// A count of zero or below allocates nothing. The teacher arrays then keep their previous
		// values (null on a fresh instance) rather than being emptied.
		if (size > 0) {
			teacherTypes = new byte[size];
			teacherContactIDs = new long[size];
			teacherIDs = new long[size];
			teacherAvatarURLs = new String[size];
			teacherNames = new String[size];
			teacherSexs = new byte[size];
			teacherBirthdays = new String[size];
			teacherLevels = new int[size];
			teacherSignatures = new String[size];
			teacherAliases = new String[size];
			teacherAliasesPY = new String[size];
			teacherFriendState = new byte[size];
			teacherPreset = new byte[size];
			teacherVerifyText = new String[size];
			teacherPhones = new String[size];
			teacherVisibles = new boolean[size];
			teacherHonorInfos = new String[size];
			teacherClassInfos = new String[size][];
			// Fields are read in the order serverPackImpl writes them, not in the allocation order
			// above. Swapping any two reads here would misalign every byte after them.
			for (int i = 0; i < size; i++) {
				teacherTypes[i] = dis.readByte();
				teacherContactIDs[i] = dis.readLong();
				teacherIDs[i] = dis.readLong();
				teacherAvatarURLs[i] = dis.readUTF();
				teacherNames[i] = dis.readUTF();
				teacherSexs[i] = dis.readByte();
				teacherBirthdays[i] = dis.readUTF();
				teacherLevels[i] = dis.readInt();
				teacherSignatures[i] = dis.readUTF();
				teacherAliases[i] = dis.readUTF();
				teacherAliasesPY[i] = dis.readUTF();
				teacherFriendState[i] = dis.readByte();
				teacherPreset[i] = dis.readByte();
				teacherVerifyText[i] = dis.readUTF();
				teacherPhones[i] = dis.readUTF();
				teacherVisibles[i] = dis.readBoolean();
				// Honor info and class infos are on the wire only for visible teachers. For hidden
				// teachers these slots stay null.
				if (teacherVisibles[i]) {
					teacherHonorInfos[i] = dis.readUTF();
					int classInfoCount = dis.readInt();
					// A count of 0 leaves teacherClassInfos[i] null rather than an empty array, so
					// callers must null-check rows.
					if (classInfoCount > 0) {
						teacherClassInfos[i] = new String[classInfoCount];
						for (int j = 0; j < classInfoCount; j++) {
							teacherClassInfos[i][j] = dis.readUTF();
						}
					}
				}
			}
		}
		// 家长
		size = dis.readInt();
		// Parents use the same rule: a count of zero or below leaves every parent and child array
		// as it was.
		if (size > 0) {
			parentTypes = new byte[size];
			parentContactIDs = new long[size];
			parentIDs = new long[size];
			parentAvatarURLs = new String[size];
			parentNames = new String[size];
			parentSexs = new byte[size];
			parentBirthdays = new String[size];
			parentLevels = new int[size];
			parentSignatures = new String[size];
			parentAliases = new String[size];
			parentAliasesPY = new String[size];
			parentFriendState = new byte[size];
			parentPreset = new byte[size];
			parentVerifyText = new String[size];
			parentPhones = new String[size];
			childVisibles = new boolean[size];
			childIDs = new long[size];
			childAvatarURLs = new String[size];
			childNames = new String[size];
			childSexs = new byte[size];
			childBirthdays = new String[size];
			childSignatures = new String[size];
			childClassInfos = new String[size][];
			for (int i = 0; i < size; i++) {
				parentTypes[i] = dis.readByte();
				parentContactIDs[i] = dis.readLong();
				parentIDs[i] = dis.readLong();
				parentAvatarURLs[i] = dis.readUTF();
				parentNames[i] = dis.readUTF();
				parentSexs[i] = dis.readByte();
				parentBirthdays[i] = dis.readUTF();
				parentLevels[i] = dis.readInt();
				// The string after the level is stored in childSignatures. serverPackImpl writes
				// childSignatures in the same slot, so both sides stay aligned, and
				// parentSignatures is not filled by this exchange.
				childSignatures[i] = dis.readUTF();
				parentAliases[i] = dis.readUTF();
				parentAliasesPY[i] = dis.readUTF();
				parentFriendState[i] = dis.readByte();
				parentPreset[i] = dis.readByte();
				parentVerifyText[i] = dis.readUTF();
				parentPhones[i] = dis.readUTF();
				// The child avatar is always present and comes before the visible flag, unlike the
				// other child fields.
				childAvatarURLs[i] = dis.readUTF();
				childVisibles[i] = dis.readBoolean();
				// For a hidden child, childIDs[i] stays 0 and the child's name, birthday and class
				// info slots stay null.
				if (childVisibles[i]) {
					childIDs[i] = dis.readLong();
					childNames[i] = dis.readUTF();
					childSexs[i] = dis.readByte();
					childBirthdays[i] = dis.readUTF();
					int classInfoCount = dis.readInt();
					if (classInfoCount > 0) {
						childClassInfos[i] = new String[classInfoCount];
						for (int j = 0; j < classInfoCount; j++) {
							childClassInfos[i][j] = dis.readUTF();
						}
					}
				}
			}
		}
		// 订阅号
		size = dis.readInt();
		if (size > 0) {
			pubAccountTypes = new byte[size];
			pubAccountContactIDs = new long[size];
			pubAccountIDs = new long[size];
			pubAccountAvatarURLs = new String[size];
			pubAccountNames = new String[size];
			pubAccountNamesPY = new String[size];
			pubAccountSignatures = new String[size];
			pubAccountVisibles = new boolean[size];
			pubAccountPreset = new byte[size];
			// Pub account records have no optional part. With all four strings empty, a record
			// takes 1+8+8+4*2+1+1 = 27 bytes.
			for (int i = 0; i < size; i++) {
				pubAccountTypes[i] = dis.readByte();
				pubAccountContactIDs[i] = dis.readLong();
				pubAccountIDs[i] = dis.readLong();
				pubAccountAvatarURLs[i] = dis.readUTF();
				pubAccountNames[i] = dis.readUTF();
				pubAccountNamesPY[i] = dis.readUTF();
				pubAccountSignatures[i] = dis.readUTF();
				pubAccountVisibles[i] = dis.readBoolean();
				pubAccountPreset[i] = dis.readByte();
			}
		}
		// 学生
		size = dis.readInt();
		// Students use the same rule: a non-positive count leaves the student arrays as they were.
		if (size > 0) {
			studentTypes = new byte[size];
			studentContactIDs = new long[size];
			studentIDs = new long[size];
			studentAvatarURLs = new String[size];
			studentNames = new String[size];
			studentSexs = new byte[size];
			studentBirthdays = new String[size];
			studentLevels = new int[size];
			studentSignatures = new String[size];
			studentAliases = new String[size];
			studentAliasesPY = new String[size];
			studentFriendState = new byte[size];
			studentPreset = new byte[size];
			studentVerifyText = new String[size];
			studentPhones = new String[size];
			studentVisibles = new boolean[size];
			studentHonorInfos = new String[size];
			studentClassInfos = new String[size][];
			for (int i = 0; i < size; i++) {
				studentTypes[i] = dis.readByte();
				studentContactIDs[i] = dis.readLong();
				studentIDs[i] = dis.readLong();
				studentAvatarURLs[i] = dis.readUTF();
				studentNames[i] = dis.readUTF();
				studentSexs[i] = dis.readByte();
				studentBirthdays[i] = dis.readUTF();
				studentLevels[i] = dis.readInt();
				studentSignatures[i] = dis.readUTF();
				studentAliases[i] = dis.readUTF();
				studentAliasesPY[i] = dis.readUTF();
				studentFriendState[i] = dis.readByte();
				studentPreset[i] = dis.readByte();
				studentVerifyText[i] = dis.readUTF();
				studentPhones[i] = dis.readUTF();
				studentVisibles[i] = dis.readBoolean();
				// As with teachers, honor info and class infos appear only after a true visible
				// flag.
				if (studentVisibles[i]) {
					studentHonorInfos[i] = dis.readUTF();
					int classInfoCount = dis.readInt();
					if (classInfoCount > 0) {
						studentClassInfos[i] = new String[classInfoCount];
						for (int j = 0; j < classInfoCount; j++) {
							studentClassInfos[i][j] = dis.readUTF();
						}
					}
				}
			}
		}
		// Deleted contact IDs are a count followed by that many longs. For example, a count of 3
		// takes 4+24 = 28 bytes.
		size = dis.readInt();
		if (size > 0) {
			delContactIds = new long[size];
			for (int i = 0; i < size; i++) {
				delContactIds[i] = dis.readLong();
			}
		}
		// Each class record is its ID, type, name, member count and member IDs. A class with an
		// empty name and two members takes 8+1+2+4+16 = 31 bytes.
		size = dis.readInt();
		if (size > 0) {
			classIDs = new long[size];
			classTypes = new byte[size];
			classNames = new String[size];
			classUserIDs = new long[size][];
			for (int i = 0; i < size; i++) {
				classIDs[i] = dis.readLong();
				classTypes[i] = dis.readByte();
				classNames[i] = dis.readUTF();
				int userCount = dis.readInt();
				// A class with no members leaves classUserIDs[i] null.
				if (userCount > 0) {
					classUserIDs[i] = new long[userCount];
					for (int j = 0; j < userCount; j++) {
						classUserIDs[i][j] = dis.readLong();
					}
				}
			}
		}
	}

	@Override
	protected void serverPackImpl(DataOutputStream dos) throws IOException {
		// Writes the six sections in the order clientUnpackImpl reads them. When every section's
		// ID array is null, the body is six zero ints, which is 24 bytes.
		int size = 0;
		// 老师
		size = teacherIDs != null ? teacherIDs.length : 0;
		dos.writeInt(size);
		// The count comes from teacherIDs alone. Every other teacher array is indexed up to size-1
		// without its own length check.
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				dos.writeByte(teacherTypes[i]);
				dos.writeLong(teacherContactIDs[i]);
				dos.writeLong(teacherIDs[i]);
				// Null strings are written as "", so a null on this side comes back as "" on the
				// reading side, never as null. writeUTF throws UTFDataFormatException for a string
				// longer than 65535 encoded bytes.
				dos.writeUTF(teacherAvatarURLs[i] == null ? ""
						: teacherAvatarURLs[i]);
				dos.writeUTF(teacherNames[i] == null ? "" : teacherNames[i]);
				dos.writeByte(teacherSexs[i]);
				dos.writeUTF(teacherBirthdays[i] == null ? ""
						: teacherBirthdays[i]);
				dos.writeInt(teacherLevels[i]);
				dos.writeUTF(teacherSignatures[i] == null ? ""
						: teacherSignatures[i]);
				dos.writeUTF(teacherAliases[i] == null ? "" : teacherAliases[i]);
				dos.writeUTF(teacherAliasesPY[i] == null ? ""
						: teacherAliasesPY[i]);
				dos.writeByte(teacherFriendState[i]);
				dos.writeByte(teacherPreset[i]);
				dos.writeUTF(teacherVerifyText[i] == null ? ""
						: teacherVerifyText[i]);
				dos.writeUTF(teacherPhones[i] == null ? "" : teacherPhones[i]);
				// A hidden teacher with all strings empty takes 41 bytes. A visible one with empty
				// honor info and no class infos adds 2+4 bytes, for 47.
				dos.writeBoolean(teacherVisibles[i]);
				if (teacherVisibles[i]) {
					dos.writeUTF(teacherHonorInfos[i] == null ? ""
							: teacherHonorInfos[i]);
					// A null row and an empty row are both written as count 0, which the reading
					// side turns into a null row.
					int classInfoCount = teacherClassInfos[i] != null ? teacherClassInfos[i].length
							: 0;
					dos.writeInt(classInfoCount);
					if (classInfoCount > 0) {
						for (int j = 0; j < classInfoCount; j++) {
							dos.writeUTF(teacherClassInfos[i][j] == null ? ""
									: teacherClassInfos[i][j]);
						}
					}
				}
			}
		}
		// 家长
		size = parentIDs != null ? parentIDs.length : 0;
		dos.writeInt(size);
		// The count comes from parentIDs. The child arrays are read at the same indices, so they
		// must be at least as long.
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				dos.writeByte(parentTypes[i]);
				dos.writeLong(parentContactIDs[i]);
				dos.writeLong(parentIDs[i]);
				dos.writeUTF(parentAvatarURLs[i] == null ? ""
						: parentAvatarURLs[i]);
				dos.writeUTF(parentNames[i] == null ? "" : parentNames[i]);
				dos.writeByte(parentSexs[i]);
				dos.writeUTF(parentBirthdays[i] == null ? ""
						: parentBirthdays[i]);
				dos.writeInt(parentLevels[i]);
				// This slot carries childSignatures, matching the read in clientUnpackImpl.
				dos.writeUTF(childSignatures[i] == null ? ""
						: childSignatures[i]);
				dos.writeUTF(parentAliases[i] == null ? "" : parentAliases[i]);
				dos.writeUTF(parentAliasesPY[i] == null ? ""
						: parentAliasesPY[i]);
				dos.writeByte(parentFriendState[i]);
				dos.writeByte(parentPreset[i]);
				dos.writeUTF(parentVerifyText[i] == null ? ""
						: parentVerifyText[i]);
				dos.writeUTF(parentPhones[i] == null ? "" : parentPhones[i]);
				dos.writeUTF(childAvatarURLs[i] == null ? ""
						: childAvatarURLs[i]);
				dos.writeBoolean(childVisibles[i]);
				// The child's ID, name, sex, birthday and class infos are written only for a
				// visible child, mirroring the reading side.
				if (childVisibles[i]) {
					dos.writeLong(childIDs[i]);
					dos.writeUTF(childNames[i] == null ? "" : childNames[i]);
					dos.writeByte(childSexs[i]);
					dos.writeUTF(childBirthdays[i] == null ? ""
							: childBirthdays[i]);
					int classInfoCount = childClassInfos[i] != null ? childClassInfos[i].length
							: 0;
					dos.writeInt(classInfoCount);
					if (classInfoCount > 0) {
						for (int j = 0; j < classInfoCount; j++) {
							dos.writeUTF(childClassInfos[i][j] == null ? ""
									: childClassInfos[i][j]);
						}
					}
				}
			}
		}
		// 订阅号
		size = pubAccountIDs != null ? pubAccountIDs.length : 0;
		dos.writeInt(size);
		// The count comes from pubAccountIDs. The other pub account arrays must be non-null and at
		// least as long.
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				dos.writeByte(pubAccountTypes[i]);
				dos.writeLong(pubAccountContactIDs[i]);
				dos.writeLong(pubAccountIDs[i]);
				dos.writeUTF(pubAccountAvatarURLs[i] == null ? ""
						: pubAccountAvatarURLs[i]);
				dos.writeUTF(pubAccountNames[i] == null ? ""
						: pubAccountNames[i]);
				dos.writeUTF(pubAccountNamesPY[i] == null ? ""
						: pubAccountNamesPY[i]);
				dos.writeUTF(pubAccountSignatures[i] == null ? ""
						: pubAccountSignatures[i]);
				dos.writeBoolean(pubAccountVisibles[i]);
				dos.writeByte(pubAccountPreset[i]);
			}
		}
		// 学生
		size = studentIDs != null ? studentIDs.length : 0;
		dos.writeInt(size);
		// The count comes from studentIDs, with the same length requirement on the other student
		// arrays.
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				dos.writeByte(studentTypes[i]);
				dos.writeLong(studentContactIDs[i]);
				dos.writeLong(studentIDs[i]);
				dos.writeUTF(studentAvatarURLs[i] == null ? ""
						: studentAvatarURLs[i]);
				dos.writeUTF(studentNames[i] == null ? "" : studentNames[i]);
				dos.writeByte(studentSexs[i]);
				dos.writeUTF(studentBirthdays[i] == null ? ""
						: studentBirthdays[i]);
				dos.writeInt(studentLevels[i]);
				dos.writeUTF(studentSignatures[i] == null ? ""
						: studentSignatures[i]);
				dos.writeUTF(studentAliases[i] == null ? ""
						: studentAliases[i]);
				dos.writeUTF(studentAliasesPY[i] == null ? ""
						: studentAliasesPY[i]);
				dos.writeByte(studentFriendState[i]);
				dos.writeByte(studentPreset[i]);
				dos.writeUTF(studentVerifyText[i] == null ? ""
						: studentVerifyText[i]);
				dos.writeUTF(studentPhones[i] == null ? "" : studentPhones[i]);
				dos.writeBoolean(studentVisibles[i]);
				if (studentVisibles[i]) {
					dos.writeUTF(studentHonorInfos[i] == null ? ""
							: studentHonorInfos[i]);
					int classInfoCount = studentClassInfos[i] != null ? studentClassInfos[i].length
							: 0;
					dos.writeInt(classInfoCount);
					if (classInfoCount > 0) {
						for (int j = 0; j < classInfoCount; j++) {
							dos.writeUTF(studentClassInfos[i][j] == null ? ""
									: studentClassInfos[i][j]);
						}
					}
				}
			}
		}
		// A null delContactIds is written as an empty section.
		size = delContactIds == null ? 0 : delContactIds.length;
		dos.writeInt(size);
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				dos.writeLong(delContactIds[i]);
			}
		}
		// The count comes from classIDs. classTypes, classNames and classUserIDs must be at least
		// as long.
		size = classIDs != null ? classIDs.length : 0;
		dos.writeInt(size);
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				dos.writeLong(classIDs[i]);
				dos.writeByte(classTypes[i]);
				dos.writeUTF(classNames[i] == null ? "" : classNames[i]);
				// A null or empty member row is written as 0, and the reading side turns it into a
				// null row.
				int userCount = classUserIDs[i] != null ? classUserIDs[i].length
						: 0;
				dos.writeInt(userCount);
				if (userCount > 0) {
					for (int j = 0; j < userCount; j++) {
						dos.writeLong(classUserIDs[i][j]);
					}
				}
			}
		}
	}

	@Override
	protected void serverUnpackImpl(DataInputStream dis) throws IOException {
		// Reads the request in the order clientPackImpl writes it: the type byte first, then the
		// push flag.
		synType = dis.readByte();
		bPush = dis.readBoolean();
	}

}
