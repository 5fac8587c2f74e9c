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
 * Contact store for the logged-in user. Every row it writes carries the user's userId, and every
 * lookup filters on it, so several accounts can share the same tables.
 */
public class ContactManager2 {

	/**
	 * Shared handle used for every read and write in saveContacts. It must be set before any save
	 * runs.
	 */
	private static SQLiteDatabase database;

	static ContactManager2 instance;

	ContactGroup2 defaultGroup;

	private ContactGroup2 currentGroup;

	Vector<ContactGroup2> groups = new Vector<ContactGroup2>();

	Vector<SchoolContactGroup> archivedClasses = new Vector<SchoolContactGroup>();

	Vector<StudentContact2> parents = new Vector<StudentContact2>();

	// 将服务器下发的联系人数据保存到数据库，返回涉及到的联系人id
	public Vector<Long> saveContacts(ContactParentProtocol pro, boolean fromServer) {
		// An empty friend list counts as a first sync. A first sync skips applyParentProtocol and
		// stores server friend states unchanged.
		long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
		boolean firstSync = false;
		{

			Vector<StudentContact> fs = getFriends();
			if( fs.size() == 0)
				firstSync = true;

		}

		if (fromServer && (!firstSync)){
			this.applyParentProtocol(pro);
		}

		Vector<Long> cids = new Vector<Long>();

		// All table writes below share one transaction. They are committed only if execution
		// reaches setTransactionSuccessful.
		database.beginTransaction();

		// classNames and classUserIDs are indexed by the same i as classIDs.
		if (pro.classIDs != null) {// 班级的基本信息和成员信息保存到数据库中。
			for (int i = 0; i < pro.classIDs.length; i++) {
				// print fromNet
				AppLog.verbose("loadClassContactName","from Net classIDs=" + pro.classIDs[i] +"className=" + pro.classNames[i]
						+" PinYin=" + AppUtils.toPinyin(pro.classNames[i]));

				String[] args = {pro.classIDs[i] +"", userId+""};
				Cursor cursor = database.rawQuery("select * from class_table where class_id = ? and userId=? ", args);
				if (cursor.getCount() == 0) {
					Object[] args2 = {pro.classIDs[i], pro.classNames[i], AppUtils.toPinyin(pro.classNames[i]),userId};
					database.execSQL("insert into class_table(class_id,class_name,class_pinyin_name,userId)values (?,?,?,?)", args2);
				} else {
					ContentValues values = new ContentValues();
					values.put("class_name", pro.classNames[i]);
					values.put("class_pinyin_name", AppUtils.toPinyin(pro.classNames[i]));

					database.update("class_table", values, "class_id=? and userId=? ", args);
				}
				cursor.close();

				// Members are only ever inserted. Existing member rows are never updated or
				// removed here, so a repeated member ID is written once.
				for ( int j = 0; j < pro.classUserIDs[i].length; j++){
					args = new String[]{pro.classIDs[i] +"", pro.classUserIDs[i][j]+"", userId+""};
					cursor = database.rawQuery("select * from class_member_table where class_id = ? and class_member_id = ?  and userId=? ", args);
					if (cursor.getCount() == 0) {
						Object[] args2 = {pro.classIDs[i], pro.classUserIDs[i][j],userId};
						database.execSQL("insert into class_member_table(class_id,class_member_id,userId)values (?,?,?)", args2);
					}
					cursor.close();
				}


			}
		}

		if (pro.pubAccountIDs != null) {   //公众账号的基本信息保存到数据库中

			final int pubNum = pro.pubAccountIDs.length;
			AppLog.verbose("OfficalAccounts formServer count:" + pubNum);
			for (int i = 0; i < pubNum; i++) {
				// Added before the lookup, so every public account ID from the server is returned,
				// whether it was inserted or updated.
				cids.add((long) pro.pubAccountIDs[i]);

				String[] args = {pro.pubAccountIDs[i]+"", userId+""};

				AppLog.verbose("OfficalAccounts formServer count:" + pubNum);
				Cursor cursor = database.rawQuery("select * from contact_table where contact_id = ? and userId=? ", args);

				AppLog.verbose("OfficalAccounts  pubaccount=" + pro.pubAccountIDs[i] + "查表数" + cursor.getCount());
				if (cursor.getCount() == 0) {
					// A new public account gets contact_type 4 and an empty local avatar. A null
					// avatar URL is stored as "".
					Object[] args3 = {pro.pubAccountIDs[i], pro.pubAccountContactIDs[i] ,DefaultAESUtil.INSTANCE.encrypt(pro.pubAccountNames[i], 2), DefaultAESUtil.INSTANCE.encrypt(pro.pubAccountNamesPY[i], 2) ,"", DefaultAESUtil.INSTANCE.encrypt(pro.pubAccountNames[i], 2),"", pro.pubAccountPreset[i],"","",DefaultAESUtil.INSTANCE.encrypt("", 2),DefaultAESUtil.INSTANCE.encrypt(pro.pubAccountSignatures[i], 2),DefaultAESUtil.INSTANCE.encrypt("", 2),"", pro.pubAccountAvatarURLs[i]==null ? "":pro.pubAccountAvatarURLs[i], 4,userId};
					database.execSQL("insert into contact_table(contact_id,contact_server_id,contact_name,contact_pinyin_name,contact_sex,contact_aliass,contact_friend_state,contact_preset,contact_verify,contact_level,contact_phone_number,contact_signature,contact_student_birthday,contact_avatar,contact_avatar_url,contact_type,userId)values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", args3);

					// Visibility lives in a separate table, so inserts must write both rows for
					// the same contact_id.
					Object[] args2 = {pro.pubAccountIDs[i], pro.pubAccountVisibles[i],userId};
					database.execSQL("insert into pubaccount_info_table(contact_id,pubaccount_info_visible,userId)values (?,?,?)", args2);
				}else{
					cursor.moveToFirst();
					String avatarPath = cursor.getString(cursor.getColumnIndex("contact_avatar"));
					ContentValues values = new ContentValues();

					values.put ( "contact_server_id", pro.pubAccountContactIDs[i]);

					values.put ( "contact_name", DefaultAESUtil.INSTANCE.encrypt(pro.pubAccountNames[i], 2));
					values.put ( "contact_signature", DefaultAESUtil.INSTANCE.encrypt(pro.pubAccountSignatures[i], 2));
					// On update the pinyin is recomputed from the name; it is not taken from
					// pubAccountNamesPY as on insert.
					values.put ( "contact_pinyin_name", DefaultAESUtil.INSTANCE.encrypt ( AppUtils.toPinyin ( pro.pubAccountNames[i]), 2));
					// Clearing the local avatar path on every update keeps it from surviving a
					// change of avatar URL.
					values.put("contact_avatar", "");
					values.put("contact_avatar_url", pro.pubAccountAvatarURLs[i] == null ? ""
							: pro.pubAccountAvatarURLs[i]);
					values.put("contact_type", 4);
					values.put ( "contact_preset", pro.pubAccountPreset[i]);
					database.update("contact_table", values, "contact_id =?  and userId=? ", args);


					values = new ContentValues();
					values.put("pubaccount_info_visible", pro.pubAccountVisibles[i]);
					database.update("pubaccount_info_table", values, "contact_id =?  and userId=? ", args);



				}
				cursor.close();
			}
		}

		if (pro.teacherIDs != null) {//老师的基本信息保存到数据库中。

			for (int i = 0; i < pro.teacherIDs.length; i++) {
				// Negative IDs are skipped entirely: no row is written and nothing is added to the
				// returned list.
				if(pro.teacherIDs[i] < 0)
					continue;
				//首选查询query contact表
				cids.add(pro.teacherIDs[i]);
				String[] args = new String[]{pro.teacherIDs[i] + "",  userId + ""};
				Cursor cursor = database.rawQuery("select * from contact_table where contact_id = ? and userId=? ", args);

				if (cursor.getCount() == 0) {//如果是第一次新增则insert此联系人进contact_table
					byte friendState = pro.teacherFriendState[i];
					// The 1-to-3 remapping applies only on insert, and only for a non-preset
					// contact after the first sync. The update branch writes the server state as
					// is.
					if(firstSync == false && pro.teacherPreset[i] == 0) {
						if(pro.teacherFriendState[i] == 1) {
							friendState = 3;
						}
					}

					Object[] arg3 = {pro.teacherIDs[i], pro.teacherContactIDs[i]
							, DefaultAESUtil.INSTANCE.encrypt(pro.teacherNames[i], 2), DefaultAESUtil.INSTANCE.encrypt(pro.teacherAliasesPY[i], 2)
							, pro.teacherSexs[i], DefaultAESUtil.INSTANCE.encrypt(pro.teacherAliases[i], 2)
							, (int) friendState, pro.teacherPreset[i]
							, pro.teacherVerifyText[i], pro.teacherLevels[i]
							, DefaultAESUtil.INSTANCE.encrypt(pro.teacherPhones[i], 2), DefaultAESUtil.INSTANCE.encrypt(pro.teacherSignatures[i], 2)
							, DefaultAESUtil.INSTANCE.encrypt(pro.teacherBirthdays[i], 2), "", pro.teacherAvatarURLs[i] == null ? ""
							: pro.teacherAvatarURLs[i], 1, userId};
					database.execSQL("insert into contact_table(contact_id,contact_server_id,contact_name,contact_pinyin_name,contact_sex,contact_aliass,contact_friend_state,contact_preset,contact_verify,contact_level,contact_phone_number,contact_signature,contact_student_birthday,contact_avatar,contact_avatar_url,contact_type,userId)values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", arg3);


					//然后insert teacherInfo进teacher_info_table表
					String classInfo = "";   // 从二维的班级信息，构建成 一维的 班级信息, 中间用||分隔
					// Joins the class names with "||", e.g. {"A","B","C"} becomes "A||B||C". A
					// null row leaves "". A row of length zero would throw, because index 0 is
					// read unconditionally.
					if (pro.teacherClassInfos != null && pro.teacherClassInfos[i] != null) {
						classInfo = pro.teacherClassInfos[i][0];
						if (pro.teacherClassInfos[i].length > 1){
							for (int j = 1; j < pro.teacherClassInfos[i].length; j++){
								classInfo = classInfo + "||" + pro.teacherClassInfos[i][j];
							}
						}
					}

					// Teacher class info is stored in plain text, unlike the parent's
					// child_class_info, which is encrypted.
					Object[] args2 = {pro.teacherIDs[i], pro.teacherHonorInfos[i], classInfo, pro.teacherVisibles[i],userId};
					database.execSQL("insert into teacher_info_table(contact_id,teacher_honor,teacher_class_info,teacher_info_visible,userId)values (?,?,?,?,?)",
							args2);
				} else {
					cursor.moveToFirst();
					//已存在则更新此联系人的信息
					String avatarPath = cursor.getString(cursor.getColumnIndex("contact_avatar"));

					// Every column set on insert is overwritten here except contact_avatar, which
					// is reset to "".
					ContentValues values = new ContentValues();
					values.put("contact_server_id", pro.teacherContactIDs[i]);
                    values.put ( "contact_name", 		DefaultAESUtil.INSTANCE.encrypt(pro.teacherNames[i], 2));
					values.put ( "contact_pinyin_name", DefaultAESUtil.INSTANCE.encrypt(pro.teacherAliasesPY[i], 2));
					values.put ( "contact_sex", 		pro.teacherSexs[i]);
					values.put ( "contact_aliass", 		DefaultAESUtil.INSTANCE.encrypt(pro.teacherAliases[i], 2));
					values.put ( "contact_friend_state",pro.teacherFriendState[i]);
					values.put ( "contact_preset", 		pro.teacherPreset[i]);
					values.put ( "contact_verify", 		pro.teacherVerifyText[i]);
					values.put ( "contact_level", 		pro.teacherLevels[i]);
					values.put ( "contact_phone_number", DefaultAESUtil.INSTANCE.encrypt(pro.teacherPhones[i], 2));
					values.put ( "contact_signature", 	 DefaultAESUtil.INSTANCE.encrypt(pro.teacherSignatures[i], 2));
					values.put ( "contact_student_birthday", DefaultAESUtil.INSTANCE.encrypt(pro.teacherBirthdays[i], 2));
					values.put("contact_avatar", "");
					values.put("contact_avatar_url", pro.teacherAvatarURLs[i] == null ? ""
							: pro.teacherAvatarURLs[i]);
					values.put ( "contact_type", 1);
					database.update("contact_table", values, "contact_id =?  and userId=? ", args);

					String classInfo = "";
					if (pro.teacherClassInfos != null && pro.teacherClassInfos[i] != null) {
						classInfo = pro.teacherClassInfos[i][0];
						if (pro.teacherClassInfos[i].length > 1){
							for (int j = 1; j < pro.teacherClassInfos[i].length; j++){
								classInfo = classInfo + "||" + pro.teacherClassInfos[i][j];
							}
						}
					}
					values = new ContentValues();
					values.put ( "teacher_honor", 		pro.teacherHonorInfos[i]);
					values.put ( "teacher_class_info", 	classInfo);
					values.put ( "teacher_info_visible",	 pro.teacherVisibles[i]);

					database.update ( "teacher_info_table", values,
							"contact_id =?  and userId=? ", args);
				}

				cursor.close();
			}
		}

		if (pro.parentIDs != null) {
			//插入家长信息
			for (int i = 0; i < pro.parentIDs.length; i++) {
				if(pro.parentIDs[i] < 0)
					continue;
				//首选查询query contact表
				cids.add(pro.parentIDs[i]);
				String[] args = new String[] {pro.parentIDs[i] + "" ,userId+""};
				// Existence is checked through a join, so a parent counts as present only if both
				// its contact_table row and its parent_info_table row exist.
				Cursor cursor = database.rawQuery("select * from parent_info_table a , contact_table b where a.contact_id = b.contact_id and a.contact_id = ? and a.userId=? and a.userId=b.userId", args);

				if (cursor.getCount() == 0) {  		//如果是第一次新增则插入此联系人

					//插入联系人进contact_table
					byte friendState = pro.parentFriendState[i];
					if(firstSync == false && pro.parentPreset[i] == 0) {
						if(pro.parentFriendState[i] == 1) {
							friendState = 3;
						}
					}
					// A parent's contact_avatar_url is always "" on insert, and the update branch
					// never sets it. contact_signature is filled from childSignatures.
					Object[] arg3 = {pro.parentIDs[i], pro.parentContactIDs[i]
							, DefaultAESUtil.INSTANCE.encrypt(pro.parentNames[i], 2), DefaultAESUtil.INSTANCE.encrypt(pro.parentAliasesPY[i], 2)
							, pro.parentSexs[i], DefaultAESUtil.INSTANCE.encrypt(pro.parentAliases[i], 2)
							, (int) friendState, pro.parentPreset[i]
							, pro.parentVerifyText[i], pro.parentLevels[i]
							, DefaultAESUtil.INSTANCE.encrypt(pro.parentPhones[i], 2), DefaultAESUtil.INSTANCE.encrypt(pro.childSignatures[i], 2)
							, DefaultAESUtil.INSTANCE.encrypt(pro.parentBirthdays[i], 2), "", "", 2, userId};
					database.execSQL("insert into contact_table(contact_id,contact_server_id,contact_name,contact_pinyin_name,contact_sex,contact_aliass,contact_friend_state,contact_preset,contact_verify,contact_level,contact_phone_number,contact_signature,contact_student_birthday,contact_avatar,contact_avatar_url,contact_type,userId)values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", arg3);

					//插入小孩信息进parent_info_table表
					String classInfo = "";  // 从二维的班级信息，构建成 一维的 班级信息, 中间用||分隔
					if (pro.childClassInfos != null && pro.childClassInfos[i] != null) {
						classInfo = pro.childClassInfos[i][0];
						if (pro.childClassInfos[i].length > 1){
							for (int j = 1; j < pro.childClassInfos[i].length; j++){
								classInfo = classInfo + "||" + pro.childClassInfos[i][j];
							}
						}
					}

					// Null child name and birthday become "" before encryption.
					String childName = pro.childNames[i] == null ? "" : pro.childNames[i];
					String childBirthday = pro.childBirthdays[i] == null ? "" : pro.childBirthdays[i];
					Object[] args2 = {pro.parentIDs[i], pro.childIDs[i],"",pro.childAvatarURLs[i]==null?"":pro.childAvatarURLs[i], DefaultAESUtil.INSTANCE.encrypt(childName, 2), pro.childSexs[i],
							DefaultAESUtil.INSTANCE.encrypt(childBirthday,2), DefaultAESUtil.INSTANCE.encrypt(classInfo,2),pro.childVisibles[i],userId};
					database.execSQL("insert into parent_info_table(contact_id,child_id,child_avatar,child_avatar_url,child_name,child_sex,child_birthday,child_class_info,child_info_visible,userId)values (?,?,?,?,?,?,?,?,?,?)",
							args2);

				} else {
					//已存在则更新此联系人
					cursor.moveToFirst();
					String avatarPath = cursor.getString(cursor.getColumnIndex("child_avatar"));
					ContentValues values = new ContentValues();
					// Updates both tables keyed by the parent's contact_id. The child's local
					// avatar is cleared the same way as the contact avatar.
					values.put ( "contact_server_id", pro.parentContactIDs[i]);
					values.put ( "contact_name", 		DefaultAESUtil.INSTANCE.encrypt(pro.parentNames[i], 2));
					values.put ( "contact_pinyin_name", DefaultAESUtil.INSTANCE.encrypt(pro.parentAliasesPY[i], 2));
					values.put ( "contact_sex", 		pro.parentSexs[i]);
					values.put ( "contact_aliass", 		DefaultAESUtil.INSTANCE.encrypt(pro.parentAliases[i], 2));
					values.put ( "contact_friend_state",pro.parentFriendState[i]);
					values.put ( "contact_preset", 		pro.parentPreset[i]);
					values.put ( "contact_verify", 		pro.parentVerifyText[i]);
					values.put ( "contact_level", 		pro.parentLevels[i]);
					values.put ( "contact_phone_number", DefaultAESUtil.INSTANCE.encrypt(pro.parentPhones[i], 2));
					values.put ( "contact_signature", 	 DefaultAESUtil.INSTANCE.encrypt(pro.childSignatures[i], 2));
					values.put ( "contact_student_birthday", DefaultAESUtil.INSTANCE.encrypt(pro.parentBirthdays[i], 2));
					values.put("contact_avatar", "");
					values.put("contact_type", 2);
					database.update("contact_table", values, "contact_id =?  and userId=? ", args);

					String classInfo = "";
					if (pro.childClassInfos != null && pro.childClassInfos[i] != null) {
						classInfo = pro.childClassInfos[i][0];
						if (pro.childClassInfos[i].length > 1){
							for (int j = 1; j < pro.childClassInfos[i].length; j++){
								classInfo = classInfo + "||" + pro.childClassInfos[i][j];
							}
						}
					}

					String childName = pro.childNames[i] == null ? "" : pro.childNames[i];
					String childBirthday = pro.childBirthdays[i] == null ? "" : pro.childBirthdays[i];
					values = new ContentValues();
					values.put ( "child_id", 			pro.childIDs[i]);
					values.put ( "child_avatar", 		"");
					values.put ( "child_avatar_url", 	pro.childAvatarURLs[i]==null?"":pro.childAvatarURLs[i]);
					values.put ( "child_name", 			DefaultAESUtil.INSTANCE.encrypt(childName, 2));
					values.put ( "child_sex", 			pro.childSexs[i]);
					values.put ( "child_birthday", 		DefaultAESUtil.INSTANCE.encrypt(childBirthday, 2));
					values.put ( "child_class_info", 	DefaultAESUtil.INSTANCE.encrypt(classInfo, 2));
					values.put ( "child_info_visible",	pro.childVisibles[i]);
					database.update("parent_info_table", values, "contact_id =?  and userId=? ", args);


				}
				cursor.close();
			}
		}

		if (pro.studentIDs != null) {
			//插入学生信息
			AppLog.verbose("pro.studentIDs" + pro.studentIDs.length);
			for (int i = 0; i < pro.studentIDs.length; i++) {
				if(pro.studentIDs[i] < 0)
					continue;
				//首选查询query contact表
				cids.add(pro.studentIDs[i]);
				String[] args = new String[] {pro.studentIDs[i] + "" ,  userId + ""};
				Cursor cursor = database.rawQuery("select * from contact_table where contact_id = ? and userId=? ", args);

				if (cursor.getCount() == 0) {  		//如果是第一次新增则插入此联系人

					//插入联系人进contact_table
					byte friendState = pro.studentFriendState[i];
					// Same insert-only friend state rule as for teachers and parents.
					if(firstSync == false && pro.studentPreset[i] == 0) {
						if(pro.studentFriendState[i] == 1) {
							friendState = 3;
						}
					}
					// Students are stored with contact_type 3. Their class info stays unencrypted
					// in student_info_table.
					Object[] arg3 = {pro.studentIDs[i], pro.studentContactIDs[i]
							, DefaultAESUtil.INSTANCE.encrypt(pro.studentNames[i], 2), DefaultAESUtil.INSTANCE.encrypt(pro.studentAliasesPY[i], 2)
							, pro.studentSexs[i], DefaultAESUtil.INSTANCE.encrypt(pro.studentAliases[i], 2)
							, (int) friendState, pro.studentPreset[i]
							, pro.studentVerifyText[i], pro.studentLevels[i]
							, DefaultAESUtil.INSTANCE.encrypt(pro.studentPhones[i], 2), DefaultAESUtil.INSTANCE.encrypt(pro.studentSignatures[i], 2)
							, DefaultAESUtil.INSTANCE.encrypt(pro.studentBirthdays[i], 2),  "", pro.studentAvatarURLs[i] == null ? ""
							: pro.studentAvatarURLs[i] , 3, userId};
					database.execSQL("insert into contact_table(contact_id,contact_server_id,contact_name,contact_pinyin_name,contact_sex,contact_aliass,contact_friend_state,contact_preset,contact_verify,contact_level,contact_phone_number,contact_signature,contact_student_birthday,contact_avatar,contact_avatar_url,contact_type,userId)values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", arg3);


					//插入学生信息进student_info_table表
					String classInfo = "";  // 从二维的班级信息，构建成 一维的 班级信息, 中间用||分隔
					if (pro.studentClassInfos != null && pro.studentClassInfos[i] != null) {
						classInfo = pro.studentClassInfos[i][0];
						if (pro.studentClassInfos[i].length > 1){
							for (int j = 1; j < pro.studentClassInfos[i].length; j++){
								classInfo = classInfo + "||" + pro.studentClassInfos[i][j];
							}
						}
					}
					Object[]args2 = {pro.studentIDs[i], pro.studentHonorInfos[i], classInfo, pro.studentVisibles[i],userId} ;
					database.execSQL("insert into student_info_table(contact_id,student_honor,student_class_info,student_info_visible,userId)values (?,?,?,?,?)",
							args2);
				} else {
					//已存在则更新此联系人
					cursor.moveToFirst();
					String avatarPath = cursor.getString(cursor.getColumnIndex("contact_avatar"));
					ContentValues values = new ContentValues();
					values.put ( "contact_server_id", pro.studentContactIDs[i]);
					values.put ( "contact_name", 		DefaultAESUtil.INSTANCE.encrypt(pro.studentNames[i], 2));
					values.put ( "contact_pinyin_name", DefaultAESUtil.INSTANCE.encrypt(pro.studentAliasesPY[i], 2));
					values.put ( "contact_sex", 		pro.studentSexs[i]);
					values.put ( "contact_aliass", 		DefaultAESUtil.INSTANCE.encrypt(pro.studentAliases[i], 2));
					values.put ( "contact_friend_state",pro.studentFriendState[i]);
					values.put ( "contact_preset", 		pro.studentPreset[i]);
					values.put ( "contact_verify", 		pro.studentVerifyText[i]);
					values.put ( "contact_level", 		pro.studentLevels[i]);
					values.put ( "contact_phone_number", DefaultAESUtil.INSTANCE.encrypt(pro.studentPhones[i], 2));
					values.put ( "contact_signature", 	 DefaultAESUtil.INSTANCE.encrypt(pro.studentSignatures[i], 2));
					values.put ( "contact_student_birthday", DefaultAESUtil.INSTANCE.encrypt(pro.studentBirthdays[i], 2));
					values.put("contact_avatar", "");
					values.put("contact_avatar_url", pro.studentAvatarURLs[i] == null ? ""
							: pro.studentAvatarURLs[i]);
					values.put("contact_type", 3);
					database.update("contact_table", values, "contact_id =?  and userId=? ", args);
					String classInfo = "";
					if (pro.studentClassInfos != null && pro.studentClassInfos[i] != null) {
						classInfo = pro.studentClassInfos[i][0];
						if (pro.studentClassInfos[i].length > 1){
							for (int j = 1; j < pro.studentClassInfos[i].length; j++){
								classInfo = classInfo + "||" + pro.studentClassInfos[i][j];
							}
						}
					}
					values = new ContentValues();
					values.put ( "student_honor", 		   pro.studentHonorInfos[i]);
					values.put ( "student_class_info", 	   classInfo);
					values.put ( "student_info_visible",	pro.studentVisibles[i]);

					database.update ( "student_info_table", values,
							"contact_id =?  and userId=? ", args);

				}
				cursor.close();
			}
		}

		// 处理被删除的成员
		if (pro.delContactIds != null) {
			for (int i = 0; i < pro.delContactIds.length; i++) {
				cids.add((long)pro.delContactIds[i]);
				String[] args = new String[] {pro.delContactIds[i]+ ""  ,  userId + ""};
				// Matches on contact_server_id, not contact_id. Only the first matching row is
				// removed.
				Cursor cursor = database.rawQuery("select * from contact_table where contact_server_id = ? and userId=? ", args);
				if(cursor.getCount() > 0){
					cursor.moveToFirst();
					long mId = cursor.getLong(cursor.getColumnIndex("contact_id"));
					args = new String[] {mId+ ""  ,  userId + ""};
					// Removes the contact row and its rows in the teacher, parent and student info
					// tables, all in the same transaction.
					database.execSQL("delete from contact_table where contact_id=? and userId=? ", args);
					database.execSQL("delete from teacher_info_table where contact_id=? and userId=? ", args);
					database.execSQL("delete from parent_info_table where contact_id=? and userId=? ", args);
					database.execSQL("delete from student_info_table where contact_id=? and userId=? ", args);

					// The conversation topic for the removed contact is also dropped through
					// MessageManager. This happens outside the database transaction.
					Topic topic = MessageManager.getInstance().getTopicByReceiver(mId, (short) 100);
					MessageManager.getInstance().removeTopic(topic);
				}
				cursor.close();
			}
		}
		// Only reached if no earlier statement threw. Until then, nothing written since
		// beginTransaction is committed.
		database.setTransactionSuccessful();
		database.endTransaction();

		return cids;
	}
}
