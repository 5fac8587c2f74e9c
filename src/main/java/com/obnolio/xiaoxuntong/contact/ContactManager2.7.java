package com.obnolio.xiaoxuntong.contact;

import android.content.ContentValues;
import android.database.Cursor;
import com.obnolio.microschool.protocol.ContactTeacherProtocol;
import com.obnolio.xiaoxuntong.message.MessageManager;
import com.obnolio.xiaoxuntong.message.Topic;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.DefaultAESUtil;
import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Keeps the current user's contacts, groups and classes in memory and writes contact protocol data
 * into a shared SQLCipher database.
 */
public class ContactManager2 {

	static ContactManager2 instance = null;
	
	Vector<ContactGroup2> groups = new Vector<ContactGroup2>();
	Vector<ClassContactGroup> accountList = new Vector<ClassContactGroup>();
	Vector<SchoolContactGroup> classes = new Vector<SchoolContactGroup>();
	Vector<SchoolContactGroup> archivedClasses = new Vector<SchoolContactGroup>();

	private ContactGroup2 currentGroup = null;
	Vector<Contact> contacts = new Vector<Contact>();
	Vector<Contact> blockedContacts = new Vector<Contact>();
	
	/**
	 * The handle is static, so every instance uses the same database. It must be open before
	 * saveContacts runs.
	 */
	private static SQLiteDatabase database = null;
	
	Vector<ListContact> memberList = new Vector<ListContact>();
	Vector<StudentContact> parents = new Vector<StudentContact>();

	Vector<Contact> newContacts = new Vector<Contact>();
	
	/**
	 * 解析收到的联系人信息，存入数据库
	 * @param pro  联系人协议包
	 * @param serverPush  服务器主动推送
	 * @return 本次处理的联系人ID列表
	 */
	public Vector<Long> saveContacts(ContactTeacherProtocol pro, boolean serverPush) {
		// Every select, insert, update and delete below is filtered by this user ID, so rows
		// stored under any other userId are never read or changed.
		long myID = UserInfoManager.getInstance().getUserInfo().getUserId();
		Vector<Long> newAddContactIDs = new Vector<Long>();
		
		//保存公众账号信息
		if(pro.pubAccountIDs != null) {
			// The name, pinyin, contact ID, preset, visibility, signature and avatar arrays are
			// indexed in parallel with pubAccountIDs and must be at least as long. The same holds
			// for each section below.
			int labelsLen = pro.pubAccountIDs.length;
			AppLog.info("公众账号个数:" + labelsLen);
			for(int i = 0; i < labelsLen; i++) {
				if(serverPush) {
					//服务器推送
					AppLog.verbose("newContact222 服务器推送联系人 公众", " Preset="+pro.pubAccountPreset[i]
							+ " name="+pro.pubAccountNames[i] + " id="+pro.pubAccountIDs[i]
							+ " relationId="+pro.pubAccountContactIDs[i]);
				}
				
				newAddContactIDs.add(pro.pubAccountIDs[i]);
				String sql = "select * from contact_table where contact_id = ? and userId=? ";
				String[] args = new String[] {
						pro.pubAccountIDs[i] + "",
						myID + ""
					};
				Cursor cursor = database.rawQuery(sql, args);
				if (cursor.getCount() == 0) {// 不存在
					AppLog.info("公众账号名称:"+pro.pubAccountNames[i]);
					
					sql = "insert into contact_table(contact_id,contact_server_id,contact_name,contact_pinyin_name,contact_sex,contact_aliass,contact_friend_state," +
							"contact_preset,contact_verify,contact_level,contact_phone_number,contact_signature,contact_student_birthday,contact_avatar,contact_avatar_url,contact_type,userId)" +
							"values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
					// contact_type codes as written in this method are 4 for a public account, 1
					// for a teacher, 2 for a parent and 3 for a student.
					Object[] args0 = new Object[] {
							pro.pubAccountIDs[i],
							pro.pubAccountContactIDs[i], 
							DefaultAESUtil.INSTANCE.encrypt(pro.pubAccountNames[i], 2),
							DefaultAESUtil.INSTANCE.encrypt(pro.pubAccountNamesPY[i], 2),
							 "", 
							DefaultAESUtil.INSTANCE.encrypt(pro.pubAccountNames[i], 2),
							"", 
							pro.pubAccountPreset[i], 
							"", 
							"", 
							DefaultAESUtil.INSTANCE.encrypt("", 2),
							DefaultAESUtil.INSTANCE.encrypt(pro.pubAccountSignatures[i], 2),
							DefaultAESUtil.INSTANCE.encrypt("", 2), 
							"", 
							pro.pubAccountAvatarURLs[i]==null?"":pro.pubAccountAvatarURLs[i], 
							4,
							myID
					};
					AppLog.info("INSERT_CONTACT_INFO:" + sql);
					database.execSQL(sql, args0);
					sql = "insert into pubaccount_info_table(contact_id,pubaccount_info_visible,userId)values (?,?,?)";
					Object[] args1 = new Object[] {pro.pubAccountIDs[i],pro.pubAccountVisibles[i], myID};
					database.execSQL(sql, args1);
				} else {// 修改
					AppLog.info("公众账号名称:"+pro.pubAccountNames[i]);
					AppLog.info("公众账号名称:"+AppUtils.toPinyin(pro.pubAccountNames[i]));
					
					cursor.moveToFirst();
					cursor.getString(cursor.getColumnIndex("contact_avatar"));
					ContentValues values0 = new ContentValues();
					values0.put("contact_server_id", pro.pubAccountContactIDs[i]);
					values0.put("contact_name", DefaultAESUtil.INSTANCE.encrypt(pro.pubAccountNames[i], 2));
					values0.put("contact_signature", DefaultAESUtil.INSTANCE.encrypt(pro.pubAccountSignatures[i], 2));
					// On update the pinyin name is recomputed from the name with
					// AppUtils.toPinyin. The insert branch stores the pushed pubAccountNamesPY
					// value instead.
					values0.put("contact_pinyin_name", DefaultAESUtil.INSTANCE.encrypt(AppUtils.toPinyin(pro.pubAccountNames[i]), 2));
					values0.put("contact_avatar", "");
					values0.put("contact_avatar_url", pro.pubAccountAvatarURLs[i]==null?"":pro.pubAccountAvatarURLs[i]);
					values0.put("contact_type", 4);
					values0.put("contact_preset", pro.pubAccountPreset[i]);
					// args holds the contact ID and user ID as strings. It is reused as the
					// where-clause arguments for both updates.
					database.update("contact_table", values0, "contact_id =?  and userId=? ", args);
					ContentValues values1 = new ContentValues();
					values1.put("pubaccount_info_visible", pro.pubAccountVisibles[i]);
					database.update("pubaccount_info_table", values1, "contact_id =?  and userId=? ", args);
				}

				cursor.close();
				// updatePubAccount(pro, i) is called for every entry, inserted or updated, after
				// that entry's rows are written.
				updatePubAccount(pro, i);
			}
		}
		
		//保存老师信息
		if(pro.teacherIDs != null) {
			for(int i = 0; i < pro.teacherIDs.length; i++) {
				if(serverPush) {
					AppLog.verbose("newContact222 服务器推送联系人 老师", " Preset="+pro.teacherPreset[i]
							+ " FriendState[i]="+pro.teacherFriendState[i]
							+ " name="+pro.teacherNames[i] + " id="+pro.teacherIDs[i]
							+ " relationId="+pro.teacherContactIDs[i]);
				}
				
				// A negative teacher ID is skipped entirely: no row is written, updateTeacher is
				// not called and the ID is not returned. Public accounts have no such check.
				if(pro.teacherIDs[i] < 0) {
					continue;
				}
				
				newAddContactIDs.add(pro.teacherIDs[i]);
				String sql = "select * from contact_table where contact_id = ? and userId=? ";
				String[] args = new String[] {
						pro.teacherIDs[i] + "",
						myID + ""
					};
				Cursor cursor = database.rawQuery(sql, args);
				if (cursor.getCount() == 0) {// 不存在
					int friendState = pro.teacherFriendState[i];
					// 服务器推送的非预置联系人，好友状态1记为3
					if((pro.teacherPreset[i]) == 0 && true == serverPush){
						if(pro.teacherFriendState[i]== 1)
						{
							AppLog.verbose("newContact222", " Preset="+pro.teacherPreset[i]
									+ " FriendState[i]="+pro.teacherFriendState[i]
									+ " name="+pro.teacherNames[i] + " id="+pro.teacherIDs[i]
									+ " phone="+pro.teacherPhones[i]+" friendState=3");
							friendState = 3;
						}
					}
					sql = "insert into contact_table(contact_id,contact_server_id,contact_name,contact_pinyin_name,contact_sex,contact_aliass,contact_friend_state," +
							"contact_preset,contact_verify,contact_level,contact_phone_number,contact_signature,contact_student_birthday,contact_avatar,contact_avatar_url,contact_type,userId)" +
							"values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
					Object[] args0 = new Object[] {
							pro.teacherIDs[i], 
							pro.teacherContactIDs[i],
							DefaultAESUtil.INSTANCE.encrypt(pro.teacherNames[i], 2),
							DefaultAESUtil.INSTANCE.encrypt(pro.teacherAliasesPY[i], 2),
							pro.teacherSexs[i],
							DefaultAESUtil.INSTANCE.encrypt(pro.teacherAliases[i], 2),
							friendState,
							pro.teacherPreset[i], 
							pro.teacherVerifyText[i], 
							pro.teacherLevels[i], 
							DefaultAESUtil.INSTANCE.encrypt(pro.teacherPhones[i], 2),
							DefaultAESUtil.INSTANCE.encrypt(pro.teacherSignatures[i], 2),
							DefaultAESUtil.INSTANCE.encrypt(pro.teacherBirthdays[i], 2), 
							"", 
							pro.teacherAvatarURLs[i]==null?"":pro.teacherAvatarURLs[i], 
							1,
							myID
					};
					database.execSQL(sql, args0);
					String classInfo = "";
					if(pro.teacherClassInfos != null && pro.teacherClassInfos[i] != null) {
						// The first entry starts the string and each later one is appended after
						// "||", so {"A","B","C"} gives "A||B||C". An inner array of length zero
						// makes index 0 throw ArrayIndexOutOfBoundsException.
						classInfo = pro.teacherClassInfos[i][0];
						if(pro.teacherClassInfos[i].length > 1) {
							for(int j = 1; j < pro.teacherClassInfos[i].length; j++) {
								classInfo = classInfo + "||" + pro.teacherClassInfos[i][j];
							}
						}
					}
					sql = "insert into teacher_info_table(contact_id,teacher_honor,teacher_class_info,teacher_info_visible,userId)values (?,?,?,?,?)";
					Object[] args1 = new Object[] {
							pro.teacherIDs[i],
							pro.teacherHonorInfos[i],
							classInfo,
							pro.teacherVisibles[i], 
							myID
					};
					database.execSQL(sql, args1);
				} else { // 修改
					cursor.moveToFirst();
					cursor.getString(cursor.getColumnIndex("contact_avatar"));
					
					AppLog.verbose("newContact222", "teacherFriendState="+pro.teacherFriendState[i]
							+ " releationId="+pro.teacherContactIDs[i]);
					
					ContentValues values0 = new ContentValues();
					values0.put("contact_server_id", pro.teacherContactIDs[i]);
					values0.put("contact_name", DefaultAESUtil.INSTANCE.encrypt(pro.teacherNames[i], 2));
					values0.put("contact_pinyin_name", DefaultAESUtil.INSTANCE.encrypt(pro.teacherAliasesPY[i], 2));
					values0.put("contact_sex", pro.teacherSexs[i]);
					values0.put("contact_aliass", DefaultAESUtil.INSTANCE.encrypt(pro.teacherAliases[i], 2));
					values0.put("contact_friend_state", pro.teacherFriendState[i]);
					values0.put("contact_preset", pro.teacherPreset[i]);
					values0.put("contact_verify", pro.teacherVerifyText[i]);
					values0.put("contact_level", pro.teacherLevels[i]);
					values0.put("contact_phone_number", DefaultAESUtil.INSTANCE.encrypt(pro.teacherPhones[i], 2));
					values0.put("contact_signature", DefaultAESUtil.INSTANCE.encrypt(pro.teacherSignatures[i], 2));
					values0.put("contact_student_birthday", DefaultAESUtil.INSTANCE.encrypt(pro.teacherBirthdays[i], 2));
					values0.put("contact_avatar", "");
					values0.put("contact_avatar_url", pro.teacherAvatarURLs[i]==null?"":pro.teacherAvatarURLs[i]);
					values0.put("contact_type", 1);
					database.update("contact_table", values0, "contact_id =?  and userId=? ", args);
					
					String classInfo = "";
					if(pro.teacherClassInfos != null && pro.teacherClassInfos[i] != null) {
						classInfo = pro.teacherClassInfos[i][0];
						if(pro.teacherClassInfos[i].length > 1) {
							for(int j = 1; j < pro.teacherClassInfos[i].length; j++)
								classInfo = classInfo + "||" + pro.teacherClassInfos[i][j];
						}
					}
					ContentValues values1 = new ContentValues();
					values1.put("teacher_honor", pro.teacherHonorInfos[i]);
					values1.put("teacher_class_info", classInfo);
					values1.put("teacher_info_visible", pro.teacherVisibles[i]);
					database.update("teacher_info_table", values1, "contact_id =?  and userId=? ", args);
				}
				cursor.close();
				updateTeacher(pro, i, serverPush);
			}
		}
		
		//保存家长信息
		if(pro.parentIDs != null) {
			for(int i = 0; i < pro.parentIDs.length; i++) {
				if(serverPush) {
					AppLog.verbose("newContact222 服务器推送联系人 家长", " Preset="+pro.parentPreset[i]
							+ "frientState="+pro.parentFriendState[i]
							+ " name="+pro.parentNames[i] + " id="+pro.parentIDs[i]
							+ " relationId="+pro.parentContactIDs[i]);
				}
				if(pro.parentIDs[i] < 0) {
					continue;
				}
				
				newAddContactIDs.add(pro.parentIDs[i]);
				// A parent counts as existing only when both a parent_info_table row and a
				// contact_table row match this contact_id under the same userId. If either row is
				// absent, the insert branch runs for both tables.
				String sql = "select * from parent_info_table a , contact_table b where a.contact_id = b.contact_id and a.contact_id = ? and a.userId=? and a.userId=b.userId";
				String[] args = new String[]{pro.parentIDs[i] + "", myID + ""};
				Cursor cursor = database.rawQuery(sql, args);
				if (cursor.getCount() == 0) {// 不存在
					int newParentIRF = pro.parentFriendState[i];
					// 服务器推送的非预置联系人，好友状态1记为3
					if(pro.parentPreset[i] == 0 && true == serverPush){
						if(pro.parentFriendState[i] == 1 && true == serverPush)
						{
							newParentIRF = 3;
						}
					}
					sql = "insert into contact_table(contact_id,contact_server_id,contact_name,contact_pinyin_name,contact_sex,contact_aliass,contact_friend_state,contact_preset,contact_verify,contact_level," +
						"contact_phone_number,contact_signature,contact_student_birthday,contact_avatar,contact_avatar_url,contact_type,userId)" +
						"values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
					Object[] args0 = new Object[] {
							pro.parentIDs[i], 
							pro.parentContactIDs[i], 
							DefaultAESUtil.INSTANCE.encrypt(pro.parentNames[i], 2),
							DefaultAESUtil.INSTANCE.encrypt(pro.parentAliasesPY[i], 2),
							 pro.parentSexs[i], 
							DefaultAESUtil.INSTANCE.encrypt(pro.parentAliases[i], 2),
							newParentIRF,
							pro.parentPreset[i], 
							pro.parentVerifyText[i], 
							pro.parentLevels[i], 
							DefaultAESUtil.INSTANCE.encrypt(pro.parentPhones[i], 2),
							DefaultAESUtil.INSTANCE.encrypt(pro.childSignatures[i], 2),//签名放在小孩那边了
							DefaultAESUtil.INSTANCE.encrypt(pro.parentBirthdays[i], 2), 
							"", 
							"", 
							2,
							myID
					};
					
					database.execSQL(sql, args0);
					String classInfo = "";
					if(pro.childClassInfos != null && pro.childClassInfos[i] != null) {
						classInfo = pro.childClassInfos[i][0];
						if(pro.childClassInfos[i].length > 1) {
							for(int j = 1; j < pro.childClassInfos[i].length; j++)
								classInfo = classInfo + "||" + pro.childClassInfos[i][j];
						}
					}
					sql = "insert into parent_info_table(contact_id,child_id,child_avatar,child_avatar_url,child_name,child_sex," +
							"child_birthday,child_class_info,child_info_visible,userId)" +
							"values (?,?,?,?,?,?,?,?,?,?)";
					// Unlike teachers and students, the parent's joined class info is encrypted
					// before it is stored in child_class_info.
					Object[] args1 = new Object[] {
							pro.parentIDs[i],
							pro.childIDs[i],
							"",
							pro.childAvatarURLs[i]==null?"":pro.childAvatarURLs[i],
							DefaultAESUtil.INSTANCE.encrypt(pro.childNames[i], 2),
							pro.childSexs[i],
							DefaultAESUtil.INSTANCE.encrypt(pro.childBirthdays[i], 2), 
							DefaultAESUtil.INSTANCE.encrypt(classInfo, 2),
							pro.childVisibles[i], 
							myID
							};
					database.execSQL(sql, args1);
				} else { // 修改
					cursor.moveToFirst();
					ContentValues values0 = new ContentValues();
					values0.put("contact_server_id", pro.parentContactIDs[i]);
					values0.put("contact_name", DefaultAESUtil.INSTANCE.encrypt(pro.parentNames[i], 2));
					values0.put("contact_pinyin_name", DefaultAESUtil.INSTANCE.encrypt(pro.parentAliasesPY[i], 2));
					values0.put("contact_sex", pro.parentSexs[i]);
					values0.put("contact_aliass", DefaultAESUtil.INSTANCE.encrypt(pro.parentAliases[i], 2));
					values0.put("contact_friend_state", pro.parentFriendState[i]);
					values0.put("contact_preset", pro.parentPreset[i]);
					values0.put("contact_verify", pro.parentVerifyText[i]);
					values0.put("contact_level", pro.parentLevels[i]);
					values0.put("contact_phone_number", DefaultAESUtil.INSTANCE.encrypt(pro.parentPhones[i], 2));
					values0.put("contact_signature", DefaultAESUtil.INSTANCE.encrypt(pro.childSignatures[i], 2));
					values0.put("contact_student_birthday", DefaultAESUtil.INSTANCE.encrypt(pro.parentBirthdays[i], 2));
					values0.put("contact_avatar", "");
					values0.put("contact_type", 2);
					// The parent update leaves contact_avatar_url as it is, and the insert branch
					// stores it empty. The child's avatar URL goes to parent_info_table.
					database.update("contact_table", values0, "contact_id =?  and userId=? ", args);
					
					String classInfo = "";
					if(pro.childClassInfos != null && pro.childClassInfos[i] != null) {
						classInfo = pro.childClassInfos[i][0];
						if(pro.childClassInfos[i].length > 1) {
							for(int j = 1; j < pro.childClassInfos[i].length; j++)
								classInfo = classInfo + "||" + pro.childClassInfos[i][j];
						}
					}
					ContentValues values1 = new ContentValues();
					values1.put("child_id", pro.childIDs[i]);
					values1.put("child_avatar", "");
					values1.put("child_avatar_url", pro.childAvatarURLs[i]==null?"":pro.childAvatarURLs[i]);
					values1.put("child_name", DefaultAESUtil.INSTANCE.encrypt(pro.childNames[i], 2));
					values1.put("child_sex", pro.childSexs[i]);
					values1.put("child_birthday", DefaultAESUtil.INSTANCE.encrypt(pro.childBirthdays[i], 2));
					values1.put("child_class_info", DefaultAESUtil.INSTANCE.encrypt(classInfo, 2));
					values1.put("child_info_visible", pro.childVisibles[i]);
					database.update("parent_info_table", values1, "contact_id =?  and userId=? ", args);
				}
				cursor.close();
				updateParent(pro, i, serverPush);
			}
		}
		
		//保存班级信息
		if(pro.classIDs != null) {
			for(int i = 0; i < pro.classIDs.length; i++) { 
				if(serverPush) {
					AppLog.verbose("newContact222 服务器推送联系人 班级",
							"name="+pro.classNames[i]
							+ " id="+pro.classIDs[i]); 
				}
				
				String pinyinName = "";
				String sql = "select * from class_table where class_id = ? and userId=? ";
				String[] args = new String[] {
						pro.classIDs[i] + "",
						myID + ""
				}; 
				Cursor cursor = database.rawQuery(sql, args);
				if (cursor.getCount() == 0) {// 不存在
					sql = "insert into class_table(class_id,class_name,class_pinyin_name,userId)" +
						"values (?,?,?,?)";
					 
					// Class and group names are stored in clear text with a locally computed
					// pinyin name, unlike contact names, which are encrypted.
					pinyinName = AppUtils.toPinyin(pro.classNames[i]);
					Object[] args0 = new Object[] {
							pro.classIDs[i], pro.classNames[i], pinyinName , myID
					};
					database.execSQL(sql, args0);
				} else {// 修改
					ContentValues values0 = new ContentValues();
					values0.put("class_name", pro.classNames[i]);
					pinyinName = AppUtils.toPinyin(pro.classNames[i]);
					values0.put("class_pinyin_name", pinyinName);
					database.update("class_table", values0, "class_id=? and userId=? ", args);
				}
				cursor.close();
				// classUserIDs[i] is read without a null check, so every class in the message
				// needs a member array. Group member arrays below may be null.
				for(int j = 0; j < pro.classUserIDs[i].length; j++) {
					sql = "select * from class_member_table where class_id = ? and class_member_id = ?  and userId=? ";
					String[] args1 = new String[] {
							pro.classIDs[i] + "",
							pro.classUserIDs[i][j] + "",
							myID + ""
						};
					cursor = database.rawQuery(sql, args1);
					// Membership is only ever added here. Members already stored but absent from
					// this message stay in class_member_table; the same holds for groups.
					if (cursor.getCount() == 0) {// 不存在
						sql = "insert into class_member_table(class_id,class_member_id,userId)values (?,?,?)";
						Object[] args2 = new Object[] {
								pro.classIDs[i], pro.classUserIDs[i][j], myID
						};
						database.execSQL(sql, args2);
					}
					cursor.close();
				}
				updateClass(pro, i);
			}
		}
		
		//保存自定义组信息
		if(pro.groupIDs != null) {
			for(int i = 0; i < pro.groupIDs.length; i++) { 
				if(serverPush) {
					AppLog.verbose("newContact222 服务器推送联系人 自定义组", 
							"name="+pro.groupNames[i] + " id="+pro.groupIDs[i]);
				}
				
				String pinyinName = "";
				String sql = "select * from group_table where group_id = ? and userId=? ";
				String[] args = new String[] {
						pro.groupIDs[i] + "",
						myID + ""
					};
				Cursor cursor = database.rawQuery(sql, args);
				if (cursor.getCount() == 0) {// 不存在
					sql = "insert into group_table(group_id,group_name,group_pinyin_name, userId) values (?,?,?,?)";
					pinyinName = AppUtils.toPinyin(pro.groupNames[i]);
					Object[] args0 = new Object[] {
							pro.groupIDs[i], pro.groupNames[i], pinyinName,myID
							};
					database.execSQL(sql, args0);
				} else {// 修改
					ContentValues values0 = new ContentValues();
					values0.put("group_name", pro.groupNames[i]);
					pinyinName = AppUtils.toPinyin(pro.groupNames[i]);
					values0.put("group_pinyin_name", pinyinName);
					database.update("group_table", values0, "group_id=? and userId=? ", args);
				}
				cursor.close();
				// A group without a member array still gets its name updated but receives no
				// membership rows.
				if(pro.groupUserIDs[i] != null) {
					for(int j = 0; j < pro.groupUserIDs[i].length; j++) {
						sql = "select * from group_member_table where group_id = ? and group_member_id = ?  and userId=? ";
						String[] args1 = new String[] {
								pro.groupIDs[i] + "",
								pro.groupUserIDs[i][j] + "",
								myID + ""
							};
						cursor = database.rawQuery(sql, args1);
						if (cursor.getCount() == 0) {// 不存在
							sql = "insert into group_member_table(group_id,group_member_id,userId)values (?,?,?)";
							Object[] args2 = new Object[] {
									pro.groupIDs[i], pro.groupUserIDs[i][j], myID
									};
							database.execSQL(sql, args2);
						}
						cursor.close();
					}
				}
				loadGroup(pro, i);
			}
		}
		
		//保存学生信息
		if(pro.studentIDs != null) {
			for(int i = 0; i < pro.studentIDs.length; i++) {
				if(serverPush) {
					AppLog.verbose("newContact222 服务器推送联系人 学生", " Preset="+pro.studentPreset[i]
							+ " FriendState[i]="+pro.studentFriendState[i]
							+ " name="+pro.studentNames[i] + " id="+pro.studentIDs[i]
							+ " relationId="+pro.studentContactIDs[i]);
				}
				
				if(pro.studentIDs[i] < 0) {
					continue;
				}
				
				newAddContactIDs.add(pro.studentIDs[i]);
				String sql = "select * from contact_table where contact_id = ? and userId=? ";
				String[] args = new String[] {
						pro.studentIDs[i] + "",
						myID + ""
					};
				Cursor cursor = database.rawQuery(sql, args);
				if (cursor.getCount() == 0) {// 不存在
					int friendState = pro.studentFriendState[i];
					// 非服务器推送的非预置联系人，好友状态1记为3
					if(pro.studentPreset[i] == 0 && false == serverPush){
						if(pro.studentFriendState[i] == 1)
						{
							friendState = 3;
						}
					}
					sql = "insert into contact_table(contact_id,contact_server_id,contact_name,contact_pinyin_name,contact_sex,contact_aliass,contact_friend_state," +
							"contact_preset,contact_verify,contact_level,contact_phone_number,contact_signature,contact_student_birthday,contact_avatar,contact_avatar_url,contact_type,userId)" +
							"values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
					Object[] args0 = new Object[] {
							pro.studentIDs[i], 
							pro.studentContactIDs[i], 
							DefaultAESUtil.INSTANCE.encrypt(pro.studentNames[i], 2),
							DefaultAESUtil.INSTANCE.encrypt(pro.studentAliasesPY[i], 2),
							pro.studentSexs[i], 
							DefaultAESUtil.INSTANCE.encrypt(pro.studentAliases[i], 2),
							friendState,
							pro.studentPreset[i],
							pro.studentVerifyText[i], 
							pro.studentLevels[i], 
							DefaultAESUtil.INSTANCE.encrypt(pro.studentPhones[i], 2),
							DefaultAESUtil.INSTANCE.encrypt(pro.studentSignatures[i], 2),
							DefaultAESUtil.INSTANCE.encrypt(pro.studentBirthdays[i], 2), 
							"", 
							pro.studentAvatarURLs[i]==null?"":pro.studentAvatarURLs[i], 
							3,
							myID
					};
					database.execSQL(sql, args0);
					String classInfo = "";
					if(pro.studentClassInfos != null && pro.studentClassInfos[i] != null) {
						classInfo = pro.studentClassInfos[i][0];
						if(pro.studentClassInfos[i].length > 1) {
							for(int j = 1; j < pro.studentClassInfos[i].length; j++)
								classInfo = classInfo + "||" + pro.studentClassInfos[i][j];
						}
					}
					sql = "insert into student_info_table(contact_id,student_honor,student_class_info,student_info_visible,userId)values (?,?,?,?,?)";
					Object[] args1 = new Object[] {
							pro.studentIDs[i],
							pro.studentHonorInfos[i],
							classInfo,
							pro.studentVisibles[i], 
							myID
					};
					database.execSQL(sql, args1); 
				} else { // 修改
					cursor.moveToFirst();
					cursor.getString(cursor.getColumnIndex("contact_avatar"));
					
					ContentValues values0 = new ContentValues();
					values0.put("contact_server_id", pro.studentContactIDs[i]);
					values0.put("contact_name", DefaultAESUtil.INSTANCE.encrypt(pro.studentNames[i], 2));
					values0.put("contact_pinyin_name", DefaultAESUtil.INSTANCE.encrypt(pro.studentAliasesPY[i], 2));
					values0.put("contact_sex", pro.studentSexs[i]);
					values0.put("contact_aliass", DefaultAESUtil.INSTANCE.encrypt(pro.studentAliases[i], 2));
					values0.put("contact_friend_state", pro.studentFriendState[i]);
					values0.put("contact_preset", pro.studentPreset[i]);
					values0.put("contact_verify", pro.studentVerifyText[i]);
					values0.put("contact_level", pro.studentLevels[i]);
					values0.put("contact_phone_number", DefaultAESUtil.INSTANCE.encrypt(pro.studentPhones[i], 2));
					values0.put("contact_signature", DefaultAESUtil.INSTANCE.encrypt(pro.studentSignatures[i], 2));
					values0.put("contact_student_birthday", DefaultAESUtil.INSTANCE.encrypt(pro.studentBirthdays[i], 2));
					values0.put("contact_avatar", "");
					values0.put("contact_avatar_url", pro.studentAvatarURLs[i]==null?"":pro.studentAvatarURLs[i]);
					values0.put("contact_type", 3);
					database.update("contact_table", values0, "contact_id =?  and userId=? ", args);
					String classInfo = "";
					if(pro.studentClassInfos != null && pro.studentClassInfos[i] != null) {
						classInfo = pro.studentClassInfos[i][0];
						if(pro.studentClassInfos[i].length > 1) {
							for(int j = 1; j < pro.studentClassInfos[i].length; j++)
								classInfo = classInfo + "||" + pro.studentClassInfos[i][j];
						}
					}
					ContentValues values1 = new ContentValues();
					values1.put("student_honor", pro.studentHonorInfos[i]);
					values1.put("student_class_info", classInfo);
					values1.put("student_info_visible", pro.studentVisibles[i]);
					database.update("student_info_table", values1, "contact_id =?  and userId=? ", args);
				}
				cursor.close();
				loadTeacherStudent(pro, i, serverPush);
			}
		}
		
		//删除联系人信息
		if(pro.delContactIds != null) {
			for(int i = 0; i < pro.delContactIds.length; i++) {
				// Deleted IDs are added too, so the returned list holds every contact ID this call
				// handled, not only new ones. Class and group IDs are never added.
				newAddContactIDs.add(pro.delContactIds[i]);
				// Deletions arrive as contact_server_id values, so the local contact_id is looked
				// up first. Every delete below then uses that contact_id.
				String sql = "select * from contact_table where contact_server_id = ? and userId=? ";
				String[] args = new String[] {
						pro.delContactIds[i] + "",
						myID + ""
					};
				Cursor cursor = database.rawQuery(sql, args);
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					long deleteCID = cursor.getLong(cursor.getColumnIndex("contact_id"));
					
					args = new String[] {
							deleteCID + "",
							myID + ""
						};
					// Rows go from group membership, contact_table, teacher_info_table,
					// parent_info_table and class membership, each scoped to the current user.
					sql = "delete from group_member_table where group_member_id=? and userId=? ";
					database.execSQL(sql, args);
					sql = "delete from contact_table where contact_id=? and userId=? ";
					database.execSQL(sql, args);
					sql = "delete from teacher_info_table where contact_id=? and userId=? ";
					database.execSQL(sql, args);
					sql = "delete from parent_info_table where contact_id=? and userId=? ";
					database.execSQL(sql, args);
					sql = "delete from class_member_table where class_member_id=? and userId=? ";
					database.execSQL(sql, args);
					// The message topic whose receiver is the deleted contact is removed as well.
					Topic removeTopic = MessageManager.getInstance().getTopicByReceiver(deleteCID, (short) 100);
					MessageManager.getInstance().removeTopic(removeTopic);
				}
				cursor.close();
				//删除内存中的联系人信息
				Contact deleteContact = findContactByServerId(pro.delContactIds[i]);
				if(deleteContact == null)
					continue;
				if(contacts.contains(deleteContact))
					contacts.remove(deleteContact);
				if(blockedContacts.contains(deleteContact))
					blockedContacts.remove(deleteContact);
				if(newContacts.contains(deleteContact))
					newContacts.remove(deleteContact);
				
				for(ContactGroup2 ccg : groups) {
					if(ccg.members.contains(deleteContact))
						ccg.members.remove(deleteContact);
				}

				// Null classes and classes without a member list are skipped. Groups are expected
				// to always have a members list.
				for(SchoolContactGroup scg : classes) {
					if(scg != null && scg.members != null && scg.members.contains(deleteContact))
						scg.members.remove(deleteContact);
				}
			}
		}
		
		// This is called once after all sections, including when the message carried no lists at
		// all.
		addEmptyContact();
		
		return newAddContactIDs;
	}

}
