package com.obnolio.xiaoxuntong.contact;

import android.content.ContentValues;
import android.database.Cursor;

import com.obnolio.microschool.protocol.ContactParentProtocol;
import com.obnolio.xiaoxuntong.message.MessageManager;
import com.obnolio.xiaoxuntong.message.Topic;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.DefaultAESUtil;
import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Keeps the contact screen's in-memory lists and writes server-pushed contact data into the local
 * SQLCipher database. Every table row carries the current user's id, so lookups, updates and
 * deletes all filter on userId as well as the record id.
 */
public class ContactManager2 {

	static ContactManager2 instance = null;
	/**
	 * Shared by every caller; it must be open before cacheContactProtocol runs, because that
	 * method uses it without a null check.
	 */
	private static SQLiteDatabase database;

	/**
	 * 通讯录界面数据结构
	 */
	Vector<ContactGroup2> groups = new Vector<ContactGroup2>();
	Vector<ClassContactGroup> accountList = new Vector<ClassContactGroup>();
	Vector<SchoolContactGroup> archivedClasses = new Vector<SchoolContactGroup>();
	Vector<Contact> contacts = new Vector<Contact>();

	/**
	 * 屏蔽联系人
	 */
	Vector<Contact> blockedContacts = new Vector<Contact>();

	Vector<ListContact> memberList = new Vector<ListContact>();// 班级成员列表

	Vector<StudentContact> parents = new Vector<StudentContact>();
	private ContactGroup2 currentGroup;

	/**
	 * Deletions in cacheContactProtocol remove a contact from this list as well as from contacts
	 * and blockedContacts.
	 */
	Vector<Contact> newContacts = new Vector<Contact>();

	/*-----------------------------服务器异步添加联系人-----------------------------------*/
	/**
	 * 接收联系人请求
	 * 
	 * @param slz
	 */
	public Vector<Long> cacheContactProtocol(ContactParentProtocol slz,
											 boolean add) {
		// Writes one protocol message into the database in a fixed order: public accounts,
		// teachers, parents, students, classes, then deletions. Each record is looked up by id and
		// userId, then updated if found and inserted if not. The per-index arrays of each section
		// are read in step with that section's id array, so each must be at least as long or the
		// loop throws. No transaction wraps the writes, so an exception leaves the rows written so
		// far in place.
		AppLog.info("dcc", "modifyParentContact2Cache");
		// 写联系人数据
		long userId = AccountManager.getInstance().getCurrentUser().getUserId();
		// Collects every id the message touches, in processing order, including the server ids of
		// deletions. An id that appears in more than one list is added more than once.
		Vector<Long> ids = new Vector<Long>();

		// -----------------------------
		if (slz.pubAccountIDs != null) {
			int count = slz.pubAccountIDs.length;
			AppLog.info("公众账号个数:" + count);
			for (int index = 0; index < count; index++) {
				ids.add(slz.pubAccountIDs[index]);
				String[] params = {slz.pubAccountIDs[index] + "", userId + ""};

				// 检查本地数据库是否已经有重复的联系人
				Cursor cursor = database.rawQuery(
						"select * from contact_table where contact_id = ? and userId=? ", params);
				// A count of zero means this user has no row for the id yet, so both the contact
				// row and its public-account row are inserted.
				if (cursor.getCount() == 0) {// 如果没有重复的联系人，将数据插入

					AppLog.info("公众账号名称:" + slz.pubAccountNames[index]);
					// The values must follow the 17-column order of the insert below. Public
					// accounts store their name as both name and alias, store encrypted empty
					// strings for phone and birthday, and use contact type 4.
					Object[] Args = {
							slz.pubAccountIDs[index],// id 0
							slz.pubAccountContactIDs[index],// contactid1
							DefaultAESUtil.INSTANCE.encrypt(slz.pubAccountNames[index], 2),
							DefaultAESUtil.INSTANCE.encrypt(slz.pubAccountNamesPY[index],
									2),// 拼音2
							"",// 性别3
							DefaultAESUtil.INSTANCE.encrypt(
									slz.pubAccountNames[index], 2), // 备注4
							"", // 好友状态5
							slz.pubAccountPreset[index], // 联系人分类6
							"",// 验证条件7
							"",// 联系人等级8
							DefaultAESUtil.INSTANCE.encrypt("", 2),// 联系人手机号9
							DefaultAESUtil.INSTANCE.encrypt(
									slz.pubAccountSignatures[index], 2),// 联系人签名10
							DefaultAESUtil.INSTANCE.encrypt("", 2),// 联系人生日已经加密
							"", // 头像
							slz.pubAccountAvatarURLs[index] == null ? ""
									: slz.pubAccountAvatarURLs[index], 4, userId 	// 联系人类型, 用户id
					};
					database.execSQL("insert into contact_table(contact_id,contact_server_id,contact_name,contact_pinyin_name,contact_sex,contact_aliass,contact_friend_state,contact_preset,contact_verify,contact_level,contact_phone_number,contact_signature,contact_student_birthday,contact_avatar,contact_avatar_url,contact_type,userId)"
							+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", Args);

					// -----------------------------
					// 存储公众账号信息
					Object[] pubInfoArgs = {slz.pubAccountIDs[index],
							slz.pubAccountVisibles[index] // visible
							, userId	// 用户id
					};
					database.execSQL(
							"insert into pubaccount_info_table(contact_id,pubaccount_info_visible,userId)"
									+ "values (?,?,?)", pubInfoArgs);

				} else {
					AppLog.info("公众账号名称:" + slz.pubAccountNames[index]);
					AppLog.info("公众账号名称:"
							+ AppUtils
							.toPinyin(slz.pubAccountNames[index]));
					cursor.moveToFirst();
					cursor.getString(cursor
							.getColumnIndex("contact_avatar"));

					// 已存在相同id号的公众账号，修改信息
					ContentValues contentValues = new ContentValues();
					// Updates rewrite the name, pinyin, signature, preset, type and avatar URL.
					// Sex, alias, phone and friend state keep their stored values, and the cached
					// avatar is cleared.
					contentValues
							.put("contact_server_id",
									slz.pubAccountContactIDs[index]);
					contentValues.put("contact_name",
							DefaultAESUtil.INSTANCE.encrypt(slz.pubAccountNames[index], 2));
					contentValues.put("contact_signature",
							DefaultAESUtil.INSTANCE.encrypt(
									slz.pubAccountSignatures[index], 2));
					// On update the pinyin is computed locally from the name; the insert path uses
					// the pinyin array sent by the server.
					contentValues.put("contact_pinyin_name",
							DefaultAESUtil.INSTANCE
									.encrypt(AppUtils.toPinyin(slz.pubAccountNames[index]), 2));
					contentValues.put("contact_avatar", "");
					contentValues.put("contact_avatar_url",
							slz.pubAccountAvatarURLs[index] == null ? ""
									: slz.pubAccountAvatarURLs[index]);
					contentValues.put("contact_type",
							4);
					contentValues.put("contact_preset",
							slz.pubAccountPreset[index]);

					database.update("contact_table", contentValues,
							"contact_id =?  and userId=? ", params);

					// 存储公众账号信息
					ContentValues pubInfoValues = new ContentValues();
					pubInfoValues.put("pubaccount_info_visible",
							slz.pubAccountVisibles[index]);
					// Only updates an existing public-account row. If the contact row exists
					// without one, this update affects no rows and no row is inserted.
					database.update("pubaccount_info_table", pubInfoValues,
							"contact_id =?  and userId=? ", params);

				}
				cursor.close();
				// Runs after the database write for this index, whichever branch was taken.
				updatePubAccount(slz, index);
			}
		}
		// -----------------------------
		if (slz.teacherIDs != null) {
			for (int index = 0; index < slz.teacherIDs.length; index++) {
				// Negative ids are skipped completely: nothing is written and the id is left out
				// of the returned list.
				if (slz.teacherIDs[index] < 0) {
					continue;
				}
				ids.add(slz.teacherIDs[index]);
				String[] params = {slz.teacherIDs[index] + "", userId + ""};

				// 检查本地数据库是否已经有重复的联系人
				Cursor cursor = database.rawQuery(
						"select * from contact_table where contact_id = ? and userId=? ", params);
				if (cursor.getCount() == 0) {// 如果没有重复的联系人，将数据插入
					byte frientState = slz.teacherFriendState[index];
					AppLog.info("teacherFriendState:"
							+ slz.teacherFriendState[index]);

					// Only on insert, and only when add is true and the preset is 0, a pushed
					// friend state of 1 is stored as 3. The update branch stores the server value
					// unchanged.
					if (slz.teacherPreset[index] == 0 && add) {
						if (slz.teacherFriendState[index] == 1) {
							frientState = 3;// 验证成功
						}
					}

					Object[] Args = {
							slz.teacherIDs[index],// id 0
							slz.teacherContactIDs[index],// contactid1
							DefaultAESUtil.INSTANCE.encrypt(slz.teacherNames[index], 2),
							DefaultAESUtil.INSTANCE.encrypt(
									slz.teacherAliasesPY[index], 2),// 拼音2
							slz.teacherSexs[index],// 性别3
							DefaultAESUtil.INSTANCE.encrypt(
									slz.teacherAliases[index], 2), // 备注4
							(int) frientState, // 好友状态5
							slz.teacherPreset[index], // 联系人分类6
							slz.teacherVerifyText[index],// 验证条件7
							slz.teacherLevels[index],// 联系人等级8
							DefaultAESUtil.INSTANCE.encrypt(
									slz.teacherPhones[index], 2),// 联系人手机号9
							DefaultAESUtil.INSTANCE.encrypt(
									slz.teacherSignatures[index], 2),// 联系人签名10
							DefaultAESUtil.INSTANCE.encrypt(
									slz.teacherBirthdays[index], 2),// 联系人生日,已经加密
							"", // 空的头像
							slz.teacherAvatarURLs[index] == null ? ""
									: slz.teacherAvatarURLs[index],
							// 联系人类型, 用户id
							1 ,userId	};
					database.execSQL("insert into contact_table(contact_id,contact_server_id,contact_name,contact_pinyin_name,contact_sex,contact_aliass,contact_friend_state,contact_preset,contact_verify,contact_level,contact_phone_number,contact_signature,contact_student_birthday,contact_avatar,contact_avatar_url,contact_type,userId)"
							+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", Args);

					// 教师信息
					String teacherClassInfo = "";
					// Joins a teacher's class entries with "||". For example, {"A","B","C"}
					// becomes "A||B||C". A null outer array or a null entry gives "", and an empty
					// entry throws on [0].
					if (slz.teacherClassInfos != null
							&& slz.teacherClassInfos[index] != null) {
						teacherClassInfo = slz.teacherClassInfos[index][0];
						if (slz.teacherClassInfos[index].length > 1) {
							for (int index2 = 1; index2 < slz.teacherClassInfos[index].length; index2++) {
								teacherClassInfo += "||"
										+ slz.teacherClassInfos[index][index2];
							}
						}

					}

					// Teacher class info is stored as plain text. Child class info in the parent
					// section is encrypted.
					Object[] teacherInfoArgs = {slz.teacherIDs[index],// id 0
							slz.teacherHonorInfos[index],
							teacherClassInfo, // 班级情况
							slz.teacherVisibles[index], userId	// 用户id
					};
					database.execSQL(
							"insert into teacher_info_table(contact_id,teacher_honor,teacher_class_info,teacher_info_visible,userId)"
									+ "values (?,?,?,?,?)", teacherInfoArgs);

				} else {

					cursor.moveToFirst();
					cursor.getString(cursor
							.getColumnIndex("contact_avatar"));

					// 已存在相同id号的联系人，修改信息
					ContentValues contentValues = new ContentValues();
					contentValues
							.put("contact_server_id",
									slz.teacherContactIDs[index]);
					contentValues.put("contact_name",
							DefaultAESUtil.INSTANCE.encrypt(slz.teacherNames[index], 2));
					contentValues.put("contact_pinyin_name",
							DefaultAESUtil.INSTANCE.encrypt(
									slz.teacherAliasesPY[index], 2));
					contentValues.put("contact_sex",
							slz.teacherSexs[index]);
					contentValues.put("contact_aliass",
							DefaultAESUtil.INSTANCE.encrypt(
									slz.teacherAliases[index], 2));
					// Stores the raw server friend state, without the 1-to-3 change made on
					// insert.
					contentValues.put("contact_friend_state",
							slz.teacherFriendState[index]);
					contentValues.put("contact_preset",
							slz.teacherPreset[index]);
					contentValues.put("contact_verify",
							slz.teacherVerifyText[index]);
					contentValues.put("contact_level",
							slz.teacherLevels[index]);
					contentValues.put(
							"contact_phone_number",
							DefaultAESUtil.INSTANCE.encrypt(slz.teacherPhones[index], 2));
					contentValues.put("contact_signature",
							DefaultAESUtil.INSTANCE.encrypt(
									slz.teacherSignatures[index], 2));
					contentValues.put("contact_student_birthday",
							DefaultAESUtil.INSTANCE.encrypt(
									slz.teacherBirthdays[index], 2));
					contentValues.put("contact_avatar", "");
					contentValues
							.put("contact_avatar_url",
									slz.teacherAvatarURLs[index] == null ? ""
											: slz.teacherAvatarURLs[index]);
					contentValues.put("contact_type",
							1);

					database.update("contact_table", contentValues,
							"contact_id =?  and userId=? ", params);

					// 教师信息
					String teacherClassInfo = "";
					if (slz.teacherClassInfos != null
							&& slz.teacherClassInfos[index] != null) {
						teacherClassInfo = slz.teacherClassInfos[index][0];
						if (slz.teacherClassInfos[index].length > 1) {
							for (int index2 = 1; index2 < slz.teacherClassInfos[index].length; index2++) {
								teacherClassInfo += "||"
										+ slz.teacherClassInfos[index][index2];
							}
						}

					}
					ContentValues contentValues2 = new ContentValues();
					// 存储老师的详细信息
					contentValues2.put("teacher_honor",
							slz.teacherHonorInfos[index]);
					contentValues2.put("teacher_class_info", teacherClassInfo);

					contentValues2.put("teacher_info_visible",
							slz.teacherVisibles[index]);

					database.update("teacher_info_table", contentValues2,
							"contact_id =?  and userId=? ", params);

				}
				cursor.close();
				updateTeacher(slz, index, add);

			}
		}
		// -----------------------------
		if (slz.parentIDs != null) {
			for (int index = 0; index < slz.parentIDs.length; index++) {
				if (slz.parentIDs[index] < 0) {
					continue;
				}
				ids.add(slz.parentIDs[index]);

				// A parent counts as existing only if the join finds both a parent_info_table row
				// and a contact_table row for this user. A contact_table row on its own still
				// leads to the insert path.
				String[] params = {slz.parentIDs[index] + "", userId + ""};
				// 检查本地数据库是否已经有重复的家长
				Cursor cursor = database
						.rawQuery("select * from parent_info_table a , contact_table b "
								+ "where a.contact_id = b.contact_id and a.contact_id = ? and a.userId=? and a.userId=b.userId", params);
				if (cursor.getCount() == 0) {// 如果没有重复的联系人，将数据插入
					byte frientState = slz.parentFriendState[index];
					if (slz.parentPreset[index] == 0 && add) {
						if (slz.parentFriendState[index] == 1) {
							frientState = 3;// 验证成功
						}
					}

					// Parent rows take contact_signature from childSignatures, store an empty
					// avatar URL, and use contact type 2.
					Object[] Args = {
							slz.parentIDs[index],// id 0
							slz.parentContactIDs[index],// contactid1
							DefaultAESUtil.INSTANCE.encrypt(slz.parentNames[index], 2),
							DefaultAESUtil.INSTANCE.encrypt(
									slz.parentAliasesPY[index], 2),// 拼音2
							slz.parentSexs[index],// 性别3
							DefaultAESUtil.INSTANCE.encrypt(
									slz.parentAliases[index], 2), // 备注4
							(int) frientState, // 好友状态5
							slz.parentPreset[index], // 联系人分类6
							slz.parentVerifyText[index],// 验证条件7
							slz.parentLevels[index],// 联系人等级8
							DefaultAESUtil.INSTANCE.encrypt(
									slz.parentPhones[index], 2),// 联系人手机号9
							DefaultAESUtil.INSTANCE.encrypt(
									slz.childSignatures[index], 2),// 联系人签名10
							DefaultAESUtil.INSTANCE.encrypt(
									slz.parentBirthdays[index], 2),// 联系人生日,已经加密
							"", // 空的头像
							"",
							2, 	userId };
					database.execSQL(
							"insert into contact_table(contact_id,contact_server_id,contact_name,contact_pinyin_name,contact_sex,contact_aliass,contact_friend_state,contact_preset,contact_verify,contact_level,contact_phone_number,contact_signature,contact_student_birthday,contact_avatar,contact_avatar_url,contact_type,userId)"
									+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
							Args);

					// 保存孩子班级信息
					String childClassInfo = "";
					if (slz.childClassInfos != null
							&& slz.childClassInfos[index] != null) {
						childClassInfo = slz.childClassInfos[index][0];
						if (slz.childClassInfos[index].length > 1) {
							for (int index2 = 1; index2 < slz.childClassInfos[index].length; index2++) {
								childClassInfo += "||"
										+ slz.childClassInfos[index][index2];
							}
						}

					}

					// A null child name or birthday becomes "" before encryption, so these two
					// fields are never encrypted as null.
					String childName = "";
					if (slz.childNames[index] != null) {
						childName = slz.childNames[index];
					}
					String childBirthday = "";
					if (slz.childBirthdays[index] != null) {
						childBirthday = slz.childBirthdays[index];

					}
					Object[] studentInfoArgs = {slz.parentIDs[index],// 家长id
							slz.childIDs[index],// child_id
							"", // avatar
							slz.childAvatarURLs[index] == null ? ""
									: slz.childAvatarURLs[index],// avatar_url
							DefaultAESUtil.INSTANCE.encrypt(childName, 2),// childName
							slz.childSexs[index],// sex
							DefaultAESUtil.INSTANCE.encrypt(childBirthday, 2),// birth
							DefaultAESUtil.INSTANCE.encrypt(childClassInfo, 2),// child class info
							slz.childVisibles[index], // child_info_visble
							userId
					};
					database.execSQL(
							"insert into parent_info_table(contact_id,child_id,child_avatar,child_avatar_url,child_name,child_sex,child_birthday,child_class_info,child_info_visible,userId)"
									+ "values (?,?,?,?,?,?,?,?,?,?)",
							studentInfoArgs);

				} else {
					// 已存在相同id号的家长，修改信息
					cursor.moveToFirst();

					// The parent update never touches contact_avatar_url, so whatever value is
					// stored stays.
					ContentValues contentValues = new ContentValues();
					contentValues
							.put("contact_server_id",
									slz.parentContactIDs[index]);
					contentValues.put("contact_name",
							DefaultAESUtil.INSTANCE.encrypt(slz.parentNames[index], 2));
					contentValues.put("contact_pinyin_name",
							DefaultAESUtil.INSTANCE.encrypt(
									slz.parentAliasesPY[index], 2));
					contentValues.put("contact_sex",
							slz.parentSexs[index]);
					contentValues.put("contact_aliass",
							DefaultAESUtil.INSTANCE.encrypt(
									slz.parentAliases[index], 2));
					contentValues.put("contact_friend_state",
							slz.parentFriendState[index]);
					contentValues.put("contact_preset",
							slz.parentPreset[index]);
					contentValues.put("contact_verify",
							slz.parentVerifyText[index]);
					contentValues.put("contact_level",
							slz.parentLevels[index]);
					contentValues.put(
							"contact_phone_number",
							DefaultAESUtil.INSTANCE.encrypt(slz.parentPhones[index], 2));
					contentValues.put("contact_signature",
							DefaultAESUtil.INSTANCE.encrypt(
									slz.childSignatures[index], 2));
					contentValues.put("contact_student_birthday",
							DefaultAESUtil.INSTANCE.encrypt(
									slz.parentBirthdays[index], 2));
					contentValues.put("contact_avatar", "");
					contentValues.put("contact_type",
							2);

					database.update("contact_table", contentValues,
							"contact_id =?  and userId=? ", params);

					// 保存孩子班级信息
					String childClassInfo = "";
					if (slz.childClassInfos != null
							&& slz.childClassInfos[index] != null) {
						childClassInfo = slz.childClassInfos[index][0];
						if (slz.childClassInfos[index].length > 1) {
							for (int index2 = 1; index2 < slz.childClassInfos[index].length; index2++) {
								childClassInfo += "||"
										+ slz.childClassInfos[index][index2];
							}
						}

					}

					String childName = "";
					if (slz.childNames[index] != null) {
						childName = slz.childNames[index];
					}
					String childBirthday = "";
					if (slz.childBirthdays[index] != null) {
						childBirthday = slz.childBirthdays[index];

					}
					// Child details are replaced in full. The child's name, birthday and class
					// info are re-encrypted exactly as on insert.
					ContentValues contentValues3 = new ContentValues();
					contentValues3.put("child_id",
							slz.childIDs[index]);
					contentValues3.put("child_avatar", "");
					contentValues3.put("child_avatar_url",
							slz.childAvatarURLs[index] == null ? ""
									: slz.childAvatarURLs[index]);
					contentValues3.put("child_name",
							DefaultAESUtil.INSTANCE.encrypt(childName, 2));
					contentValues3.put("child_sex",
							slz.childSexs[index]);
					contentValues3.put("child_birthday",
							DefaultAESUtil.INSTANCE.encrypt(childBirthday, 2));
					contentValues3.put("child_class_info",
							DefaultAESUtil.INSTANCE.encrypt(childClassInfo, 2));

					contentValues3.put("child_info_visible",
							slz.childVisibles[index]); // child_info_visble

					database.update("parent_info_table", contentValues3,
							"contact_id =?  and userId=? ", params);

				}
				cursor.close();

				updateParent(slz, index, add);

			}
		}

		// -----------------------------
		if (slz.studentIDs != null) {
			for (int index = 0; index < slz.studentIDs.length; index++) {
				if (slz.studentIDs[index] < 0) {
					continue;
				}
				ids.add(slz.studentIDs[index]);
				String[] params = {slz.studentIDs[index] + "", userId + ""};

				// 检查本地数据库是否已经有重复的联系人
				Cursor cursor = database.rawQuery(
						"select * from contact_table where contact_id = ? and userId=? ", params);
				if (cursor.getCount() == 0) {// 如果没有重复的联系人，将数据插入
					byte frientState = slz.studentFriendState[index];
					// Unlike the teacher and parent sections, the 1-to-3 friend-state change here
					// applies when add is false.
					if (slz.studentPreset[index] == 0 && !add) {

						if (slz.studentFriendState[index] == 1) {
							frientState = 3;// 验证成功
						}
					}
					// Students use contact type 3. The values follow the same 17-column order as
					// the other contact inserts.
					Object[] Args = {
							slz.studentIDs[index],// id 0
							slz.studentContactIDs[index],// contactid1
							DefaultAESUtil.INSTANCE.encrypt(slz.studentNames[index], 2),
							DefaultAESUtil.INSTANCE.encrypt(
									slz.studentAliasesPY[index], 2),// 拼音2
							slz.studentSexs[index],// 性别3
							DefaultAESUtil.INSTANCE.encrypt(
									slz.studentAliases[index], 2), // 备注4
							(int) frientState, // 好友状态5
							slz.studentPreset[index], // 联系人分类6
							slz.studentVerifyText[index],// 验证条件7
							slz.studentLevels[index],// 联系人等级8
							DefaultAESUtil.INSTANCE.encrypt(
									slz.studentPhones[index], 2),// 联系人手机号9
							DefaultAESUtil.INSTANCE.encrypt(
									slz.studentSignatures[index], 2),// 联系人签名10
							DefaultAESUtil.INSTANCE.encrypt(
									slz.studentBirthdays[index], 2),// 联系人生日,已经加密
							"", // 空的头像
							slz.studentAvatarURLs[index] == null ? ""
									: slz.studentAvatarURLs[index],
							// 联系人类型, 用户id
							3	, userId};
					database.execSQL(
							"insert into contact_table(contact_id,contact_server_id,contact_name,contact_pinyin_name,contact_sex,contact_aliass,contact_friend_state,contact_preset,contact_verify,contact_level,contact_phone_number,contact_signature,contact_student_birthday,contact_avatar,contact_avatar_url,contact_type,userId)"
									+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
							Args);

					// 学生信息
					String studentClassInfo = "";
					if (slz.studentClassInfos != null
							&& slz.studentClassInfos[index] != null) {
						studentClassInfo = slz.studentClassInfos[index][0];
						if (slz.studentClassInfos[index].length > 1) {
							for (int index2 = 1; index2 < slz.studentClassInfos[index].length; index2++) {
								studentClassInfo += "||"
										+ slz.studentClassInfos[index][index2];
							}
						}

					}

					Object[] classInfoArgs = {slz.studentIDs[index],// id 0
							slz.studentHonorInfos[index],
							studentClassInfo, // 班级情况
							slz.studentVisibles[index], userId };
					database.execSQL(
							"insert into student_info_table(contact_id,student_honor,student_class_info,student_info_visible,userId)"
									+ "values (?,?,?,?,?)", classInfoArgs);

				} else {

					// 已存在相同id号的联系人，修改信息
					cursor.moveToFirst();
					cursor.getString(cursor
							.getColumnIndex("contact_avatar"));

					ContentValues contentValues = new ContentValues();
					contentValues
							.put("contact_server_id",
									slz.studentContactIDs[index]);
					contentValues.put("contact_name",
							DefaultAESUtil.INSTANCE.encrypt(slz.studentNames[index], 2));
					contentValues.put("contact_pinyin_name",
							DefaultAESUtil.INSTANCE.encrypt(
									slz.studentAliasesPY[index], 2));
					contentValues.put("contact_sex",
							slz.studentSexs[index]);
					contentValues.put("contact_aliass",
							DefaultAESUtil.INSTANCE.encrypt(
									slz.studentAliases[index], 2));
					contentValues.put("contact_friend_state",
							slz.studentFriendState[index]);
					contentValues.put("contact_preset",
							slz.studentPreset[index]);
					contentValues.put("contact_verify",
							slz.studentVerifyText[index]);
					contentValues.put("contact_level",
							slz.studentLevels[index]);
					contentValues.put(
							"contact_phone_number",
							DefaultAESUtil.INSTANCE.encrypt(
									slz.studentPhones[index], 2));
					contentValues.put("contact_signature",
							DefaultAESUtil.INSTANCE.encrypt(
									slz.studentSignatures[index], 2));
					contentValues.put("contact_student_birthday",
							DefaultAESUtil.INSTANCE.encrypt(
									slz.studentBirthdays[index], 2));
					contentValues.put("contact_avatar", "");
					contentValues
							.put("contact_avatar_url",
									slz.studentAvatarURLs[index] == null ? ""
											: slz.studentAvatarURLs[index]);
					contentValues.put("contact_type",
							3);

					database.update("contact_table", contentValues,
							"contact_id =?  and userId=? ", params);

					// 学生信息
					String studentClassInfo = "";
					if (slz.studentClassInfos != null
							&& slz.studentClassInfos[index] != null) {
						studentClassInfo = slz.studentClassInfos[index][0];
						if (slz.studentClassInfos[index].length > 1) {
							for (int index2 = 1; index2 < slz.studentClassInfos[index].length; index2++) {
								studentClassInfo += "||"
										+ slz.studentClassInfos[index][index2];
							}
						}

					}
					ContentValues contentValues4 = new ContentValues();
					contentValues4.put("student_honor",
							slz.studentHonorInfos[index]);
					contentValues4.put("student_class_info",
							studentClassInfo);

					contentValues4.put("student_info_visible",
							slz.studentVisibles[index]);

					database.update("student_info_table", contentValues4,
							"contact_id =?  and userId=? ", params);

				}
				cursor.close();
				loadParentStudent(slz, index, add);

			}
		}

		// -----------------------------
		if (slz.classIDs != null) {
			for (int index = 0; index < slz.classIDs.length; index++) {
				// Logging only. Classes are written the same way whether add is true or false.
				if (add) {
					AppLog.verbose("newContact222 服务器推送联系人 班级",
							"name=" + slz.classNames[index] + " id="
									+ slz.classIDs[index]);
				}
				String[] params = {slz.classIDs[index] + "", userId + ""};
				// 检查本地数据库是否已经有重复的班级
				Cursor cursor = database.rawQuery(
						"select * from class_table where class_id = ? and userId=? ", params);
				// Class names are stored as plain text, and their pinyin is always derived locally
				// with AppUtils.toPinyin.
				if (cursor.getCount() == 0) {// 如果没有重复的班级，将数据插入
					Object[] args = {
							slz.classIDs[index],// id 0
							slz.classNames[index],// name1
							AppUtils.toPinyin(slz.classNames[index]),
							userId};
					database.execSQL(
							"insert into class_table(class_id,class_name,class_pinyin_name,userId)"
									+ "values (?,?,?,?)", args);

				} else {
					ContentValues contentValues = new ContentValues();
					contentValues.put("class_name", slz.classNames[index]);
					contentValues.put("class_pinyin_name", AppUtils.toPinyin(slz.classNames[index]));
					database.update("class_table", contentValues,
							"class_id=? and userId=? ", params);
				}
				cursor.close();

				// Member links are only ever added: a member missing from this message keeps its
				// existing link. classUserIDs[index] must not be null.
				for (int i = 0; i < slz.classUserIDs[index].length; i++) {
					String[] strings = {
							slz.classIDs[index] + "", slz.classUserIDs[index][i] + ""  ,userId+""};

					// 查找班级和成员的对应关系是否已经存在
					Cursor cursor1 = database
							.rawQuery(
									"select * from class_member_table where class_id = ? and class_member_id = ?  and userId=? ",
									strings);

					// Skips a link already present for this class, member and user, so a repeated
					// message adds no duplicate rows.
					if (cursor1.getCount() == 0) {// 如果班级和成员的对应关系不存在，将该对应关系插入
						Object[] classMemberArgs = {
								slz.classIDs[index],// class_id
								slz.classUserIDs[index][i],// class_member_id
								userId
						};
						database.execSQL(
								"insert into class_member_table(class_id,class_member_id,userId)"
										+ "values (?,?,?)",
								classMemberArgs);
					}
					cursor1.close();
				}
				updateClass(slz, index);

			}
		}

		// -----------------------------
		if (slz.delContactIds != null) {
			// Deletion ids are server ids. Each is mapped to the local contact_id through
			// contact_server_id, and only the first matching row is used.
			for (int index = 0; index < slz.delContactIds.length; index++) {
				// Added to the result even when no local row matches.
				ids.add(slz.delContactIds[index]);
				String[] params = new String[]{slz.delContactIds[index] + "", userId+""};
				Cursor cursor = database.rawQuery(
						"select * from contact_table where contact_server_id = ? and userId=? ", params);
				if (cursor.getCount() > 0) {

					cursor.moveToFirst();
					long contactId = cursor.getLong(cursor.getColumnIndex("contact_id"));

					String[] params2 = new String[]{contactId + "", userId + ""};
					String sql = "delete from contact_table where contact_id=? and userId=? ";
					// Removes the contact row and its teacher, parent and student extension rows.
					// pubaccount_info_table and class_member_table are not changed here.
					database.execSQL(sql, params2);

					sql = "delete from teacher_info_table where contact_id=? and userId=? ";// 老师扩展表
					database.execSQL(sql, params2);

					sql = "delete from parent_info_table where contact_id=? and userId=? ";// 家长扩展表
					database.execSQL(sql, params2);

					sql = "delete from student_info_table where contact_id=? and userId=? ";// 学生扩展表
					database.execSQL(sql, params2);

					// Also removes the conversation topic found for this contact with type 100.
					Topic topic = MessageManager.getInstance().getTopicByReceiver(
							contactId, (short) 100);
					MessageManager.getInstance().removeTopic(topic);// 删除该联系人对应的话题

				}
				cursor.close();
				// The in-memory lists are pruned whether or not a database row was found, so
				// memory and storage stay in step even for ids that were already gone.
				Contact contactById = findContactByServerId(slz.delContactIds[index]);
				if (contactById != null) {
					if (contacts.contains(contactById)) {
						contacts.remove(contactById);
					}
					if (blockedContacts.contains(contactById)) {
						blockedContacts.remove(contactById);
					}
					if (newContacts.contains(contactById)) {
						newContacts.remove(contactById);
					}
				}

			}
		}

		// Runs after every section, including for a message that carries no lists at all.
		addEmptyContact();
		return ids;

	}



}
