package com.obnolio.xiaoxuntong.contact;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import com.obnolio.microschool.protocol.ContactTeacherProtocol;
import com.obnolio.xiaoxuntong.message.MessageManager;
import com.obnolio.xiaoxuntong.message.Topic;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.DefaultAESUtil;
import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Keeps the signed-in user's contacts, groups and classes in the encrypted local database. Every
 * row it writes carries the current user's id, so several accounts can share the same tables.
 */
public class ContactManager2 {
	private static SQLiteDatabase database;
	static ContactManager2 instance;

	ContactGroup2 defaultGroup;
	private ContactGroup2 currentGroup;
	Vector<ContactGroup2> groups = new Vector<ContactGroup2>();
	Vector<SchoolContactGroup> archivedClasses = new Vector<SchoolContactGroup>();
	
	Vector<StudentContact> parents = new Vector<StudentContact>();


	/**
	 * @Description:服务器全量更新老师联系人信息
	 */
	public Vector<Long> syncContacts(final ContactTeacherProtocol protocol, boolean applyFirst) {

		// A local friend list that is empty marks this as a first sync. On a first sync, newly
		// inserted contacts keep the server's friend state unchanged.
		boolean isFriendEmpty = false;
		if (getFriends().size() == 0) {
			isFriendEmpty = true;
		} else if (applyFirst) {
				applyTeacherProtocol(protocol);
		}

		// This user id scopes every query, insert, update and delete below, so one account's rows
		// are never touched by another's sync.
		long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
		Vector<Long> resultList = new Vector<Long>();

		// All writes up to setTransactionSuccessful commit together. Returning early or throwing
		// before that point leaves nothing committed.
		database.beginTransaction();

		if (protocol.classIDs != null) {
			for (int i = 0; i < protocol.classIDs.length; i++) {
				AppLog.verbose("loadClassContactName","from Net groupId="+protocol.classNames[i]
						+" groupName="+protocol.classNames[i]
						+" PinYin="+AppUtils.toPinyin(protocol.classNames[i]));
				Cursor c = database.rawQuery(
						"select * from class_table where class_id = ? and userId=? ", new String[] { "" + protocol.classIDs[i],""+userId });
				// Classes are matched on class_id and userId. A new class is inserted, and a known
				// one gets its name and pinyin refreshed.
				if (c.getCount() == 0) {
					database.execSQL("insert into class_table(class_id,class_name,class_pinyin_name,userId)values (?,?,?,?)", new Object[] {
							protocol.classIDs[i], protocol.classNames[i], AppUtils.toPinyin(protocol.classNames[i]), userId });
				} else {
					ContentValues valuesClass = new ContentValues();
					valuesClass.put("class_name", protocol.classNames[i]);
					valuesClass.put("class_pinyin_name", AppUtils.toPinyin(protocol.classNames[i]));
					database.update("class_table", valuesClass, "class_id=? and userId=? ", new String[] { "" + protocol.classIDs[i],""+userId });
				}
				c.close();

				// Class members are only ever added here, and only when the (class, member, user)
				// row is missing. Members dropped by the server stay in class_member_table. Unlike
				// the group arrays, classUserIDs[i] is not null-checked, so it must be non-null.
				for (int j = 0; j < protocol.classUserIDs[i].length; j++) {
					Cursor cur = database.rawQuery("select * from class_member_table where class_id = ? and class_member_id = ?  and userId=? ", new String[] { "" + protocol.classIDs[i], "" + protocol.classUserIDs[i][j] ,""+userId});
					if (cur.getCount() == 0) {
						database.execSQL("insert into class_member_table(class_id,class_member_id,userId)values (?,?,?)",
								new Object[] { protocol.classIDs[i], protocol.classUserIDs[i][j] , userId});
					}
					cur.close();
				}
			}
		}

		if (protocol.groupIDs != null) {
			for (int i = 0; i < protocol.groupIDs.length; i++) {
				ContentValues valuesGroup = new ContentValues();
				valuesGroup.put("group_id", protocol.groupIDs[i]);
				valuesGroup.put("group_name", protocol.groupNames[i]);
				valuesGroup.put("group_pinyin_name", AppUtils.toPinyin(protocol.groupNames[i]));
				valuesGroup.put("userId", userId);
				// replace inserts the row, or overwrites it when a uniqueness constraint
				// conflicts. No prior lookup is needed for groups and their members.
				database.replace("group_table", null, valuesGroup);

				// A null member array still stores the group, just with no members added.
				if (protocol.groupUserIDs[i] != null) {
					for (int j = 0; j < protocol.groupUserIDs[i].length; j++) {
						AppLog.verbose("loadClassContactName","from Net groupId="+protocol.groupIDs[i]
								+"GROUPMEMBER="+protocol.groupUserIDs[i][j]
								+" groupName="+protocol.groupNames[i]
								+" PinYin="+AppUtils.toPinyin(protocol.groupNames[i]));
						ContentValues valueGroupMember = new ContentValues();
						valueGroupMember.put("group_id", protocol.groupIDs[i]);
						valueGroupMember.put("group_member_id", protocol.groupUserIDs[i][j]);
						valueGroupMember.put("userId", userId);

						database.replace("group_member_table", null, valueGroupMember);

					}
				}
			}
		}

		if (protocol.pubAccountIDs != null) {
			int length = protocol.pubAccountIDs.length;
			AppLog.info("公众账号个数:" + length);
			for (int i = 0; i < length; i++) {
				// Public account ids are added to the result before the lookup, so they appear
				// whether the row was inserted or updated. Unlike the other contact types, they
				// have no negative-id filter.
				resultList.add(protocol.pubAccountIDs[i]);

				Cursor c = database.rawQuery("select * from contact_table where contact_id = ? and userId=? ", new String[] { "" + protocol.pubAccountIDs[i],""+userId });
				if (c.getCount() == 0) {
					AppLog.info("INSERT_CONTACT_INFO:insert into contact_table(contact_id,contact_server_id,contact_name,contact_pinyin_name,contact_sex,contact_aliass,contact_friend_state,contact_preset,contact_verify,contact_level,contact_phone_number,contact_signature,contact_student_birthday,contact_avatar,contact_avatar_url,contact_type,userId)values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
					// New public accounts take their pinyin from pubAccountNamesPY, while updates
					// below recompute it from the name with toPinyin. The alias column is filled
					// with the encrypted name.
					database.execSQL(
							"insert into contact_table(contact_id,contact_server_id,contact_name,contact_pinyin_name,contact_sex,contact_aliass,contact_friend_state,contact_preset,contact_verify,contact_level,contact_phone_number,contact_signature,contact_student_birthday,contact_avatar,contact_avatar_url,contact_type,userId)values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { protocol.pubAccountIDs[i], protocol.pubAccountContactIDs[i], DefaultAESUtil.INSTANCE.encrypt(protocol.pubAccountNames[i],2), DefaultAESUtil.INSTANCE.encrypt(protocol.pubAccountNamesPY[i],2), "", DefaultAESUtil.INSTANCE.encrypt(protocol.pubAccountNames[i],2), "", protocol.pubAccountPreset[i], "", "", DefaultAESUtil.INSTANCE.encrypt("",2),DefaultAESUtil.INSTANCE.encrypt( protocol.pubAccountSignatures[i],2), DefaultAESUtil.INSTANCE.encrypt("",2), "",
									protocol.pubAccountAvatarURLs[i] == null ? "" : protocol.pubAccountAvatarURLs[i], 4, userId});

					database.execSQL("insert into pubaccount_info_table(contact_id,pubaccount_info_visible,userId)values (?,?,?)",
							new Object[] { protocol.pubAccountIDs[i], protocol.pubAccountVisibles[i], userId });
				} else {
					AppLog.info("公众账号名称:" + protocol.pubAccountNames[i]);
					AppLog.info("公众账号名称:" + AppUtils.toPinyin(protocol.pubAccountNames[i]));
					c.moveToFirst();
					String avatar_Path = c.getString(c.getColumnIndex("contact_avatar"));
					// contact_avatar is reset to an empty string on every update, leaving only
					// contact_avatar_url. The same reset happens for teachers, parents and
					// students.
					ContentValues contactValues = new ContentValues();
					contactValues.put("contact_server_id", protocol.pubAccountContactIDs[i]);
					contactValues.put("contact_name", DefaultAESUtil.INSTANCE.encrypt(protocol.pubAccountNames[i],2));
					contactValues.put("contact_signature",DefaultAESUtil.INSTANCE.encrypt( protocol.pubAccountSignatures[i],2));
					contactValues.put("contact_pinyin_name", DefaultAESUtil.INSTANCE.encrypt(AppUtils.toPinyin(protocol.pubAccountNames[i]),2));
					contactValues.put("contact_avatar", "");
					contactValues.put("contact_avatar_url", protocol.pubAccountAvatarURLs[i] == null ? "" : protocol.pubAccountAvatarURLs[i]);
					contactValues.put("contact_type", 4);
					contactValues.put("contact_preset", protocol.pubAccountPreset[i]);

					database.update("contact_table", contactValues, "contact_id =?  and userId=? ", new String[] { "" + protocol.pubAccountIDs[i],""+userId });

					ContentValues values = new ContentValues();
					values.put("pubaccount_info_visible", protocol.pubAccountVisibles[i]);

					database.update("pubaccount_info_table", values, "contact_id =?  and userId=? ", new String[] { "" + protocol.pubAccountIDs[i],""+userId });
				}
				c.close();
			}
		}

		if (protocol.teacherIDs != null) {
			for (int i = 0; i < protocol.teacherIDs.length; i++) {
				// Negative teacher ids are skipped completely: they are neither stored nor
				// returned.
				if (protocol.teacherIDs[i] >= 0) {
					resultList.add(protocol.teacherIDs[i]);

					Cursor c = database.rawQuery("select * from contact_table where contact_id = ? and userId=? ", new String[] { "" + protocol.teacherIDs[i],""+userId });
					if (c.getCount() == 0) {
						byte contact_friend_state = protocol.teacherFriendState[i];
						// This applies only to inserts outside a first sync. A non-preset contact
						// (preset 0) whose server friend state is 1 is stored with state 3.
						// Updates further down write the server state unchanged.
						if (protocol.teacherPreset[i] == 0 && !isFriendEmpty) {
							if (protocol.teacherFriendState[i] == 1) {
								contact_friend_state = 3;
							}
						}
						// The alias pinyin wins when it is non-empty; otherwise the pinyin is
						// built from the name.
						String pinyin = TextUtils.isEmpty(protocol.teacherAliasesPY[i]) ? AppUtils.toPinyin(protocol.teacherNames[i]) : protocol.teacherAliasesPY[i];
						// Name, pinyin, alias, phone, signature and birthday are stored encrypted.
						// Sex, preset, verify text, level and avatar URL are stored as plain
						// values. Readers must decrypt exactly these columns.
						database.execSQL(
								"insert into contact_table(contact_id,contact_server_id,contact_name,contact_pinyin_name,contact_sex,contact_aliass,contact_friend_state,contact_preset,contact_verify,contact_level,contact_phone_number,contact_signature,contact_student_birthday,contact_avatar,contact_avatar_url,contact_type,userId)values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
								new Object[] { protocol.teacherIDs[i], protocol.teacherContactIDs[i], DefaultAESUtil.INSTANCE.encrypt(protocol.teacherNames[i],2),DefaultAESUtil.INSTANCE.encrypt( pinyin,2), protocol.teacherSexs[i], DefaultAESUtil.INSTANCE.encrypt(protocol.teacherAliases[i],2), (int) contact_friend_state, protocol.teacherPreset[i],
										protocol.teacherVerifyText[i], protocol.teacherLevels[i], DefaultAESUtil.INSTANCE.encrypt(protocol.teacherPhones[i],2),
										DefaultAESUtil.INSTANCE.encrypt(  protocol.teacherSignatures[i],2), DefaultAESUtil.INSTANCE.encrypt(protocol.teacherBirthdays[i],2), "", protocol.teacherAvatarURLs[i] == null ? "" : protocol.teacherAvatarURLs[i],
										1, userId });

						// Class entries are joined with "||", so {"A","B","C"} becomes "A||B||C".
						// A null outer or inner array gives "". A non-null inner array must hold
						// at least one element, because index 0 is read without a length check.
						String classInfo = "";
						if (protocol.teacherClassInfos != null && protocol.teacherClassInfos[i] != null) {
							classInfo = protocol.teacherClassInfos[i][0];
							if (protocol.teacherClassInfos[i].length > 1) {
								for (int j = 1; j < protocol.teacherClassInfos[i].length; j++) {
									classInfo = classInfo + "||" + protocol.teacherClassInfos[i][j];
								}
							}
						}
						// The teacher's joined class info is stored unencrypted, while the
						// parent's child class info below is encrypted.
						database.execSQL("insert into teacher_info_table(contact_id,teacher_honor,teacher_class_info,teacher_info_visible,userId)values (?,?,?,?,?)",
								new Object[] { protocol.teacherIDs[i], protocol.teacherHonorInfos[i], classInfo, protocol.teacherVisibles[i], userId });

					} else {

						String pinyin = TextUtils.isEmpty(protocol.teacherAliasesPY[i]) ? AppUtils.toPinyin(protocol.teacherNames[i]) : protocol.teacherAliasesPY[i];
						c.moveToFirst();
						String avatar_Path = c.getString(c.getColumnIndex("contact_avatar"));
						ContentValues contactValues = new ContentValues();
						contactValues.put("contact_server_id", protocol.teacherContactIDs[i]);
						contactValues.put("contact_name",DefaultAESUtil.INSTANCE.encrypt(protocol.teacherNames[i],2) );
						contactValues.put("contact_pinyin_name",DefaultAESUtil.INSTANCE.encrypt( pinyin,2));
						contactValues.put("contact_sex", protocol.teacherSexs[i]);
						contactValues.put("contact_aliass", DefaultAESUtil.INSTANCE.encrypt( protocol.teacherAliases[i],2));
						contactValues.put("contact_friend_state", protocol.teacherFriendState[i]);
						contactValues.put("contact_preset", protocol.teacherPreset[i]);
						contactValues.put("contact_verify", protocol.teacherVerifyText[i]);
						contactValues.put("contact_level", protocol.teacherLevels[i]);
						contactValues.put("contact_phone_number", DefaultAESUtil.INSTANCE.encrypt( protocol.teacherPhones[i],2));
						contactValues.put("contact_signature", DefaultAESUtil.INSTANCE.encrypt(  protocol.teacherSignatures[i],2));
						contactValues.put("contact_student_birthday",DefaultAESUtil.INSTANCE.encrypt( protocol.teacherBirthdays[i],2));
						contactValues.put("contact_avatar", "");
						contactValues.put("contact_avatar_url", protocol.teacherAvatarURLs[i] == null ? "" : protocol.teacherAvatarURLs[i]);
						contactValues.put("contact_type", 1);
						database.update("contact_table", contactValues, "contact_id =?  and userId=? ", new String[] { "" + protocol.teacherIDs[i],""+userId });

						String classInfo = "";
						if (protocol.teacherClassInfos != null && protocol.teacherClassInfos[i] != null) {
							classInfo = protocol.teacherClassInfos[i][0];
							if (protocol.teacherClassInfos[i].length > 1) {
								for (int j = 1; j < protocol.teacherClassInfos[i].length; j++) {
									classInfo = classInfo + "||" + protocol.teacherClassInfos[i][j];
								}
							}
						}

						ContentValues teacherValues = new ContentValues();
						teacherValues.put("teacher_honor", protocol.teacherHonorInfos[i]);
						teacherValues.put("teacher_class_info", classInfo);
						teacherValues.put("teacher_info_visible", protocol.teacherVisibles[i]);
						database.update("teacher_info_table", teacherValues, "contact_id =?  and userId=? ", new String[] { "" + protocol.teacherIDs[i],""+userId });
					}

					c.close();
				}
			}
		}

		if (protocol.parentIDs != null) {
			for (int i = 0; i < protocol.parentIDs.length; i++) {
				if (protocol.parentIDs[i] >= 0) {
					resultList.add(protocol.parentIDs[i]);

					// A parent counts as existing only when both its contact_table row and its
					// parent_info_table row exist for this user. If either row is missing, the
					// insert branch runs.
					Cursor parentCursor = database.rawQuery("select * from parent_info_table a , contact_table b where a.contact_id = b.contact_id and a.contact_id = ? and a.userId=? and a.userId=b.userId",
							new String[] { "" + protocol.parentIDs[i],""+userId });
					if (parentCursor.getCount() == 0) {
						byte contact_friend_state = protocol.parentFriendState[i];
						if (protocol.parentPreset[i] == 0 && !isFriendEmpty) {
							if (protocol.parentFriendState[i] == 1) {
								contact_friend_state = 3;
							}
						}
						// Parent pinyin comes straight from parentAliasesPY, with no fallback to
						// the name. The contact signature is taken from childSignatures, and the
						// avatar URL is always stored as "".
						database.execSQL(
								"insert into contact_table(contact_id,contact_server_id,contact_name,contact_pinyin_name,contact_sex,contact_aliass,contact_friend_state,contact_preset,contact_verify,contact_level,contact_phone_number,contact_signature,contact_student_birthday,contact_avatar,contact_avatar_url,contact_type,userId)values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
								new Object[] { protocol.parentIDs[i], protocol.parentContactIDs[i], DefaultAESUtil.INSTANCE.encrypt(protocol.parentNames[i],2),DefaultAESUtil.INSTANCE.encrypt( protocol.parentAliasesPY[i],2),
										protocol.parentSexs[i], DefaultAESUtil.INSTANCE.encrypt(protocol.parentAliases[i],2), (int)contact_friend_state, protocol.parentPreset[i],
										protocol.parentVerifyText[i], protocol.parentLevels[i], DefaultAESUtil.INSTANCE.encrypt(protocol.parentPhones[i],2),
										DefaultAESUtil.INSTANCE.encrypt(  protocol.childSignatures[i],2), DefaultAESUtil.INSTANCE.encrypt(protocol.parentBirthdays[i],2), "", "",
										2, userId });

						String classInfo = "";
						if (protocol.childClassInfos != null && protocol.childClassInfos[i] != null) {
							classInfo = protocol.childClassInfos[i][0];
							if (protocol.childClassInfos[i].length > 1) {
								for (int j = 1; j < protocol.childClassInfos[i].length; j++) {
									classInfo = classInfo + "||" + protocol.childClassInfos[i][j];
								}
							}
						}
						database.execSQL(
								"insert into parent_info_table(contact_id,child_id,child_avatar,child_avatar_url,child_name,child_sex,child_birthday,child_class_info,child_info_visible,userId)values (?,?,?,?,?,?,?,?,?,?)",
								new Object[]{protocol.parentIDs[i], protocol.childIDs[i], "", protocol.childAvatarURLs[i] == null ? "" : protocol.childAvatarURLs[i],DefaultAESUtil.INSTANCE.encrypt( protocol.childNames[i],2), protocol.childSexs[i],DefaultAESUtil.INSTANCE.encrypt( protocol.childBirthdays[i],2), DefaultAESUtil.INSTANCE.encrypt(classInfo,2),
										protocol.childVisibles[i], userId });
					} else {

						parentCursor.moveToFirst();

						// The parent update writes no contact_avatar_url, so whatever value the
						// row already holds is kept.
						ContentValues contactValues = new ContentValues();
						contactValues.put("contact_server_id", protocol.parentContactIDs[i]);
						contactValues.put("contact_name", DefaultAESUtil.INSTANCE.encrypt( protocol.parentNames[i],2));
						contactValues.put("contact_pinyin_name",DefaultAESUtil.INSTANCE.encrypt( protocol.parentAliasesPY[i],2));
						contactValues.put("contact_sex", protocol.parentSexs[i]);
						contactValues.put("contact_aliass", DefaultAESUtil.INSTANCE.encrypt( protocol.parentAliases[i],2));
						contactValues.put("contact_friend_state", protocol.parentFriendState[i]);
						contactValues.put("contact_preset", protocol.parentPreset[i]);
						contactValues.put("contact_verify", protocol.parentVerifyText[i]);
						contactValues.put("contact_level", protocol.parentLevels[i]);
						contactValues.put("contact_phone_number", DefaultAESUtil.INSTANCE.encrypt(protocol.parentPhones[i],2));
						contactValues.put("contact_signature", DefaultAESUtil.INSTANCE.encrypt(protocol.childSignatures[i],2));
						contactValues.put("contact_student_birthday", DefaultAESUtil.INSTANCE.encrypt(protocol.parentBirthdays[i],2));
						contactValues.put("contact_avatar", "");
						contactValues.put("contact_type", 2);
						database.update("contact_table", contactValues, "contact_id =?  and userId=? ", new String[] { "" + protocol.parentIDs[i],""+userId });

						String classInfo = "";
						if (protocol.childClassInfos != null && protocol.childClassInfos[i] != null) {
							classInfo = protocol.childClassInfos[i][0];
							if (protocol.childClassInfos[i].length > 1) {
								for (int j = 1; j < protocol.childClassInfos[i].length; j++) {
									classInfo = classInfo + "||" + protocol.childClassInfos[i][j];
								}
							}
						}

						ContentValues childValues = new ContentValues();
						childValues.put("child_id", protocol.childIDs[i]);
						childValues.put("child_avatar", "");
						childValues.put("child_avatar_url", protocol.childAvatarURLs[i]==null ? "" : protocol.childAvatarURLs[i]);
						childValues.put("child_name", DefaultAESUtil.INSTANCE.encrypt(protocol.childNames[i],2));
						childValues.put("child_sex", protocol.childSexs[i]);
						childValues.put("child_birthday", DefaultAESUtil.INSTANCE.encrypt(protocol.childBirthdays[i],2));

						childValues.put("child_class_info", DefaultAESUtil.INSTANCE.encrypt(  classInfo,2));
						childValues.put("child_info_visible", protocol.childVisibles[i]);
						database.update("parent_info_table", childValues, "contact_id =?  and userId=? ", new String[] { "" + protocol.parentIDs[i],""+userId });
					}
					parentCursor.close();
				}
			}
		}

		if (protocol.studentIDs != null) {
			for (int i = 0; i < protocol.studentIDs.length; i++) {
				if (protocol.studentIDs[i] >= 0) {
					resultList.add(protocol.studentIDs[i]);

					Cursor studentCursor = database.rawQuery("select * from contact_table where contact_id = ? and userId=? ", new String[] { "" + protocol.studentIDs[i],""+userId });
					if (studentCursor.getCount() == 0) {
						// Students follow the same friend-state rule as teachers and parents. The
						// rewrite to 3 happens only on insert.
						byte contact_friend_state = protocol.studentFriendState[i];
						if (protocol.studentPreset[i] == 0 && !isFriendEmpty) {
							if (protocol.studentFriendState[i] == 1) {
								contact_friend_state = 3;
							}
						}
						database.execSQL(
								"insert into contact_table(contact_id,contact_server_id,contact_name,contact_pinyin_name,contact_sex,contact_aliass,contact_friend_state,contact_preset,contact_verify,contact_level,contact_phone_number,contact_signature,contact_student_birthday,contact_avatar,contact_avatar_url,contact_type,userId)values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
								new Object[] { protocol.studentIDs[i], protocol.studentContactIDs[i], DefaultAESUtil.INSTANCE.encrypt(protocol.studentNames[i],2), DefaultAESUtil.INSTANCE.encrypt(protocol.studentAliasesPY[i],2),
										protocol.studentSexs[i], DefaultAESUtil.INSTANCE.encrypt(protocol.studentAliases[i],2), (int) contact_friend_state, protocol.studentPreset[i],
										protocol.studentVerifyText[i], protocol.studentLevels[i], DefaultAESUtil.INSTANCE.encrypt(protocol.studentPhones[i],2),
										DefaultAESUtil.INSTANCE.encrypt(  protocol.studentSignatures[i],2), DefaultAESUtil.INSTANCE.encrypt(protocol.studentBirthdays[i],2), "",
										protocol.studentAvatarURLs[i] == null ? "" : protocol.studentAvatarURLs[i], 3,
												userId });
						String classInfos = "";
						if (protocol.studentClassInfos != null && protocol.studentClassInfos[i] != null) {
							classInfos = protocol.studentClassInfos[i][0];
							if (protocol.studentClassInfos[i].length > 1) {
								for (int j = 1; j < protocol.studentClassInfos[i].length; j++) {
									classInfos = classInfos + "||" + protocol.studentClassInfos[i][j];
								}
							}
						}
						database.execSQL("insert into student_info_table(contact_id,student_honor,student_class_info,student_info_visible,userId)values (?,?,?,?,?)",
								new Object[] { protocol.studentIDs[i], protocol.studentHonorInfos[i], classInfos, protocol.studentVisibles[i], userId });
					} else {
						studentCursor.moveToFirst();
						String avatar_Path = studentCursor.getString(studentCursor.getColumnIndex("contact_avatar"));

						ContentValues contactValues = new ContentValues();
						contactValues.put("contact_server_id", protocol.studentContactIDs[i]);
						contactValues.put("contact_name", DefaultAESUtil.INSTANCE.encrypt(protocol.studentNames[i],2));
						contactValues.put("contact_pinyin_name", DefaultAESUtil.INSTANCE.encrypt(protocol.studentAliasesPY[i],2));
						contactValues.put("contact_sex", protocol.studentSexs[i]);
						contactValues.put("contact_aliass", DefaultAESUtil.INSTANCE.encrypt(protocol.studentAliases[i],2));
						contactValues.put("contact_friend_state", protocol.studentFriendState[i]);
						contactValues.put("contact_preset", protocol.studentPreset[i]);
						contactValues.put("contact_verify", protocol.studentVerifyText[i]);
						contactValues.put("contact_level", protocol.studentLevels[i]);
						contactValues.put("contact_phone_number",DefaultAESUtil.INSTANCE.encrypt( protocol.studentPhones[i],2));
						contactValues.put("contact_signature", DefaultAESUtil.INSTANCE.encrypt(  protocol.studentSignatures[i],2));
						contactValues.put("contact_student_birthday", DefaultAESUtil.INSTANCE.encrypt(protocol.studentBirthdays[i],2));
						contactValues.put("contact_avatar", "");
						contactValues.put("contact_avatar_url", protocol.studentAvatarURLs[i] == null ? "" : protocol.studentAvatarURLs[i]);
						contactValues.put("contact_type", 3);
						database.update("contact_table", contactValues, "contact_id =?  and userId=? ", new String[] { "" + protocol.studentIDs[i],""+userId });

						String classInfos = "";
						if (protocol.studentClassInfos != null && protocol.studentClassInfos[i] != null) {
							classInfos = protocol.studentClassInfos[i][0];
							if (protocol.studentClassInfos[i].length > 1) {
								for (int j = 1; j < protocol.studentClassInfos[i].length; j++) {
									classInfos = classInfos + "||" + protocol.studentClassInfos[i][j];
								}
							}
						}

						ContentValues values5 = new ContentValues();
						values5.put("student_honor", protocol.studentHonorInfos[i]);
						values5.put("student_class_info", classInfos);
						values5.put("student_info_visible", protocol.studentVisibles[i]);
						database.update("student_info_table", values5, "contact_id =?  and userId=? ", new String[] { "" + protocol.studentIDs[i],""+userId });
					}
					studentCursor.close();
				}
			}
		}

		// Deletions are matched on contact_server_id rather than contact_id. Each value is added
		// to the result whether or not a local row is found.
		if (protocol.delContactIds != null) {
			for (int i = 0; i < protocol.delContactIds.length; i++) {
				resultList.add(protocol.delContactIds[i]);
				Cursor contactCur = database.rawQuery("select * from contact_table where contact_server_id = ? and userId=? ", new String[] { "" + protocol.delContactIds[i],""+userId });
				if (contactCur.getCount() > 0) {
					// Only the first matching row is deleted, even if several rows share this
					// server id.
					contactCur.moveToFirst();
					long localID = contactCur.getLong(contactCur.getColumnIndex("contact_id"));

					// The contact's group memberships, contact row, teacher info and parent info
					// are removed under its local contact_id.
					database.execSQL("delete from group_member_table where group_member_id=? and userId=? ", new Object[] { "" + localID ,""+userId});
					database.execSQL("delete from contact_table where contact_id=? and userId=? ", new Object[] { "" + localID ,""+userId});
					database.execSQL("delete from teacher_info_table where contact_id=? and userId=? ", new Object[] { "" + localID ,""+userId});
					database.execSQL("delete from parent_info_table where contact_id=? and userId=? ", new Object[] { "" + localID ,""+userId});
					// Any message topic for this contact is removed through MessageManager, which
					// sits outside this database transaction.
					Topic topic = MessageManager.getInstance().getTopicByReceiver(localID, (short) 100);
					MessageManager.getInstance().removeTopic(topic);
				}
				contactCur.close();
			}
		}
		// Reached only when every step above finished without throwing. This call is what makes
		// endTransaction commit rather than roll back.
		database.setTransactionSuccessful();
		database.endTransaction();
		return resultList;
	}
}
