/*
 * Opens and shares one SQLCipher-encrypted database for the whole app, defines its full table
 * schema, and logs the user out whenever local data is wiped. The key is rebuilt on each open from
 * the package name and this class's canonical name through AesCipher. The static helper and
 * connection are created lazily by getDatabase(Context), and later calls reuse them. If the file
 * cannot be opened, it is deleted and rebuilt empty. A version upgrade drops every table and
 * recreates the schema, so no local data survives either path, and resetLoginState then forces a
 * fresh login.
 */
package com.obnolio.xiaoxuntong.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.MSApplication;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.notice.NoticeContactDao;
import com.obnolio.xiaoxuntong.util.AesCipher;
import com.obnolio.xiaoxuntong.util.AppLog;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * A subclass of the SQLCipher open helper: opening a connection runs onCreate on a file with no
 * schema and onUpgrade when the stored version is lower than DATABASE_VERSION.
 */
public class MicroSchoolDatabase extends SQLiteOpenHelper {
	/**
	 * Helper created on the first getDatabase(Context) call; until then getDatabase() returns
	 * null.
	 */
	private static MicroSchoolDatabase instance;
	/**
	 * Cached open connection shared by every caller; once it is non-null, both getDatabase methods
	 * return it without reopening or checking the key again.
	 */
	private static SQLiteDatabase database;
	
	/**
	 * Stored in the file and compared on open; a file saved at 269 makes the open call
	 * onUpgrade(db, 269, 270), which wipes all tables, so raising this number discards every
	 * user's local data.
	 */
	private static final int DATABASE_VERSION = 270;
	/**
	 * Plain file name; the helper places it in the app's databases directory, and the recovery
	 * paths below build the same location by hand to delete it.
	 */
	private static final String DATABASE_NAME = "microschool_v2.db";
	
	/**
	 * Only records name and version; nothing is opened or created on disk until
	 * getReadableDatabase is called.
	 */
	protected MicroSchoolDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * 首先必须调用这个方法，创建数据库实例，再通过getDatabase()方法获得数据库实例。
	 */
	public static SQLiteDatabase getDatabase(Context context) {
		// The context is used only on the first call, so later calls with another context still
		// use the helper made here.
		if (instance == null) {
			instance = new MicroSchoolDatabase(context);
		}
		// The key is recomputed from the same two strings on each open, so each open passes the
		// same password as long as the cipher's output for them stays the same.
		if (database == null) {
			String passwordStr = AesCipher.getDefault().encryptNoWrap(MSApplication.getInstance().getPackageName() + MicroSchoolDatabase.class.getCanonicalName());
			try {
				// Opening may run onCreate or onUpgrade inside this call; onUpgrade assigns
				// database itself before this assignment repeats it.
				database = instance.getReadableDatabase(passwordStr);
			} catch (SQLiteException e) {
				// A file that cannot be opened with this key is treated as unusable: it is deleted
				// and a new empty file is created with the same key.
				File databasePath = new File("data/data/".concat(context.getPackageName()).concat("/databases/").concat(DATABASE_NAME));
				databasePath.delete();
				// A fresh helper opens the recreated file at version 0, so onCreate runs and
				// onUpgrade does not, which is why the login reset is called explicitly below.
				instance = new MicroSchoolDatabase(context);
				// This retry sits outside the try block, so a second SQLiteException reaches the
				// caller.
				database = instance.getReadableDatabase(passwordStr);
				// resetLoginState saves the account through the database passed to it, so it does not
				// reopen the file.
				instance.resetLoginState(database);
			}
		}
		// Either the cached connection or the one just opened; callers share it and must not
		// assume a private handle.
		return database;
	}

	/**
	 * Context-free variant for code running after startup: it returns null until
	 * getDatabase(Context) has built the helper, and otherwise opens and recovers exactly like it.
	 */
	public static SQLiteDatabase getDatabase() {
		if(instance == null) {
			return null;
		}
		
		if (database == null) {
			// Same key inputs as the Context overload, so both overloads open the file with an
			// identical password.
			String passwordStr = AesCipher.getDefault().encryptNoWrap(MSApplication.getInstance().getPackageName() + MicroSchoolDatabase.class.getCanonicalName());
			try {
				database = instance.getReadableDatabase(passwordStr);
			} catch (SQLiteException e) {
				// The package name here comes from the application object instead of a passed
				// context; both must name the same app for the path to match.
				File databasePath = new File("data/data/".concat(MSApplication.getInstance().getPackageName()).concat("/databases/").concat(DATABASE_NAME));
				databasePath.delete();
				instance = new MicroSchoolDatabase(MSApplication.getInstance());
				database = instance.getReadableDatabase(passwordStr);
				// database is already assigned on the previous line, which resetLoginState needs
				// because NoticeContactDao reads through getDatabase().
				instance.resetLoginState(database);
			}
		}
		return database;
	}
	
	// 升级数据库后，需要退出登陆
	private void resetLoginState(SQLiteDatabase db)
	{
		// Puts the app into a logged-out guest state after local data is lost: the current account
		// is flagged as needing login and saved, the cached school list is emptied, the engine's
		// service and socket are stopped, and two per-user kick flags are cleared.
		Engine engine = Engine.getInstance();
		
		// 退出
		UserInfo2 account = UserInfoManager.getInstance().getUserInfo();
		// The account object comes from memory, so the flag is written back into tables that were
		// just dropped or recreated.
		account.setNeedLogin(1);
		// Writes through the handle passed in rather than the static field, because during
		// onUpgrade that handle belongs to a connection still being opened.
		account.save(db,false);
		// Clears the in-memory list returned by getSchools; the notice_contact_school_table rows
		// were already removed with the dropped or deleted file.
		NoticeContactDao.getInstance(MSApplication.getInstance()).getSchools().clear();
		engine.setServiceEnabled(false);
		engine.shutDownSocket();
		// Guest mode is switched on only after the service is disabled and the socket is shut
		// down.
		engine.setIsGuest(true);
		// Settings are stored outside the database, so they survive the wipe and have to be reset
		// here by hand.
		SharedPreferences loginSp = MSApplication.getInstance().getSharedPreferences( "login_Preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor loginEditor = loginSp.edit();
		// Keys are the user id plus a suffix, so user 1001 gets "1001show_kick_dialog" and, on the
		// next line, "1001_kick_out"; only the second suffix starts with an underscore.
		loginEditor.putBoolean(UserInfoManager.getInstance().getUserInfo().getUserId()+"show_kick_dialog", false);
		loginEditor.putBoolean(UserInfoManager.getInstance().getUserInfo().getUserId()+"_kick_out", false);
		// commit writes synchronously, so the flags are stored before the caller continues; its
		// boolean result is ignored.
		loginEditor.commit();
	}

	/**
	 * Removes every table that onCreate makes; "if exists" lets the drop succeed on older files
	 * that lack some tables, and indexes go with their tables. A table added to onCreate must also
	 * be dropped here, or "create table if not exists" keeps its old columns and rows after an
	 * upgrade.
	 */
	public void dropAllTables(SQLiteDatabase db) {
		db.execSQL("drop table if exists user_info_table");
		db.execSQL("drop table if exists contact_table");
		db.execSQL("drop table if exists group_table");
		db.execSQL("drop table if exists message_table");
		db.execSQL("drop table if exists message_state_table");
		db.execSQL("drop table if exists topic_table");
		db.execSQL("drop table if exists class_table");
		db.execSQL("drop table if exists class_member_table");
		db.execSQL("drop table if exists teacher_info_table");
		db.execSQL("drop table if exists student_info_table");
		db.execSQL("drop table if exists parent_info_table");
		db.execSQL("drop table if exists group_member_table");
		db.execSQL("drop table if exists topic_receiver_table");
		db.execSQL("drop table if exists favorite_table");
		db.execSQL("drop table if exists favorite_msg_table");
		db.execSQL("drop table if exists favorite_detail_table");
		db.execSQL("drop table if exists teach_info_table");
		db.execSQL("drop table if exists general_info_table");
		db.execSQL("drop table if exists privacy_info_table");
		db.execSQL("drop table if exists privacy_info_table");
		db.execSQL("drop table if exists forum_table");
		db.execSQL("drop table if exists forum_speaker_table");
		db.execSQL("drop table if exists forum_topic_table");
		db.execSQL("drop table if exists forum_image_table");
		db.execSQL("drop table if exists forum_comment_table");
		db.execSQL("drop table if exists forum_speaker_info_table");
		db.execSQL("drop table if exists forum_notice_comment_table");
		db.execSQL("drop table if exists pubaccount_info_table");
		db.execSQL("drop table if exists message_sync_session_table");
		db.execSQL("drop table if exists forum_notice_topic_table");
		db.execSQL("drop table if exists recharge_table");
		db.execSQL("drop table if exists version_info_table");
		db.execSQL("drop table if exists tab_url_info_table");
		db.execSQL("drop table if exists pb_class_table");
		db.execSQL("drop table if exists pb_class_member_table");
		db.execSQL("drop table if exists pb_school_member_table");
		db.execSQL("drop table if exists carousel_diagram_table");
		db.execSQL("drop table if exists security_ec_table");
		db.execSQL("drop table if exists notice_contact_school_table");
		db.execSQL("drop table if exists notice_contact_class_table");
		db.execSQL("drop table if exists notice_contact_user_info_table");
		
		// Sent and received notice and evaluation messages.
		db.execSQL("drop table if exists evaluation_msg_table");
		db.execSQL("drop table if exists evaluation_rev_msg_table");
		db.execSQL("drop table if exists notice_msg_table");
		db.execSQL("drop table if exists notice_rev_msg_table");
		
		// Image and audio attachments of sent and received notices.
		db.execSQL("drop table if exists notice_send_image_table");
		db.execSQL("drop table if exists notice_send_audio_table");
		db.execSQL("drop table if exists notice_recv_image_table");
		db.execSQL("drop table if exists notice_recv_audio_table");
		
		db.execSQL("drop table if exists forum_like_table");
	}

	/**
	 * Runs on a file without a schema and again after dropAllTables during onUpgrade. Most tables
	 * carry a userId column, so rows of several accounts share one table and many composite keys
	 * include userId.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// No primary key is declared, so nothing in the schema stops duplicate rows; any
		// uniqueness depends on the code that saves accounts.
		db.execSQL("create table if not exists user_info_table(userId integer, xxtId text, schoolId text, schoolName text, userName text, sendName text, userRole integer, "
				+"password text,phoneNumber text,sex integer,exp integer,level integer,birthday text,"
				+"isCharge integer,signature text,child_name text,child_sex integer,child_class_info text,avatar text,avatar_url text,tip_flag integer, "
				+"need_login integer, time text, identity integer, ad_time text, phone_book_state integer, ec_code text, is_admin integer, is_showsafeprotocol integer,is_k12 integer)");
		// Including userId in the key lets the same group id exist once per logged-in account.
		db.execSQL("create table if not exists group_table(group_id integer, group_name text, group_pinyin_name text, userId integer ,primary KEY(group_id, userId) )");
		
		db.execSQL("create table if not exists contact_table(contact_id integer, contact_server_id integer, contact_name text, contact_pinyin_name text, contact_sex integer, contact_aliass text, contact_friend_state integer, "
				+"contact_preset integer, contact_verify text, contact_level integer, contact_phone_number text, contact_signature text, contact_student_birthday text, "
				+"contact_avatar text, contact_avatar_url text, contact_type integer,userId integer,  primary KEY(contact_id, userId))");		
		
		// In SQLite, an "integer PRIMARY KEY" column is the rowid itself, so message_id must be
		// unique across all accounts.
		db.execSQL("create table if not exists message_table(message_id integer PRIMARY KEY, message_originate_id integer, message_sender_id integer, message_topic_id integer, "
				+"message_content text, message_content_url text, message_content_type integer, message_recive_time text, message_audio_len integer, "
				+"message_is_mute integer,message_reply_content text, userId integer, message_download_progress integer, message_client_unique_str text ,message_topic_type integer )");		
		// No key is declared, so one message_id can have several rows, one per state entry.
		db.execSQL("create table if not exists message_state_table(message_id integer, message_terminate_id integer, message_receiver_user_id integer, "
				+"message_state integer,message_reply_content text,userId integer )");
		db.execSQL("create table if not exists topic_table(topic_id integer PRIMARY KEY, topic_name text, topic_receiver_id integer, topic_receiver_type integer, "
				+"topic_create_time text, topic_is_top integer,userId integer, topic_is_unread integer )");
		
		// Class and class-member tables declare no keys, so repeated inserts add duplicate rows.
		db.execSQL("create table if not exists class_table(class_id integer, class_name text, class_pinyin_name text, userId integer )");
		db.execSQL("create table if not exists class_member_table(class_id integer, class_member_id integer, userId integer )");
		
		db.execSQL("create table if not exists teacher_info_table(contact_id integer, teacher_honor text, teacher_class_info text, teacher_info_visible integer,userId integer )");
		db.execSQL("create table if not exists student_info_table(contact_id integer, student_honor text, student_class_info text, student_info_visible integer,userId integer )");
		db.execSQL("create table if not exists parent_info_table(contact_id integer, child_id integer, child_avatar text, "
				+"child_avatar_url text, child_name text, child_sex integer, child_birthday text, child_class_info text, child_info_visible integer,userId integer, "
				+"primary KEY(contact_id, child_id, userId))");
		
		db.execSQL("create table if not exists group_member_table(group_id integer, group_member_id integer, userId integer , primary KEY(group_id, group_member_id, userId))");
		db.execSQL("create table if not exists topic_receiver_table(topic_id integer, topic_receiver_uid integer,userId integer )");
		
		db.execSQL("create table if not exists favorite_table ( "
			        +"favorite_id integer, "
			        +"favorite_name text, "
			        +"favorite_prsete integer, "
			        +"favorite_detail_upload_action integer, "
			        +"userId integer )" );
		
		db.execSQL("create table if not exists favorite_msg_table ( "
				+"favorite_msg_id integer, "
				+"favorite_msg_user_flag integer, "
				+"favorite_msg_contact_id integer, "
				+"favorite_msg_avatar text, "
				+"favorite_msg_alias text, "
				+"favorite_msg_content_type integer, "
				+"favorite_msg_content text, "
				+"favorite_msg_audio_len integer, "
				+"favorite_msg_content_url text, "
				+"favorite_msg_time text," 
			    +"userId integer )" );
		
		db.execSQL("create table if not exists favorite_detail_table ( "
				+"favorite_id integer, "
				+"favorite_msg_id integer, "
				+"favorite_detail_upload_action integer, "
				+"userId integer )" );
		
		// AUTOINCREMENT gives each row a new _id that is never reused, even after deletes.
		db.execSQL("create table if not exists teach_info_table("
				+"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+"userId integer,"
				+"act_teacher_classes text, "
				+"act_course_classes text, "
				+"act_subjects text, "
				+"act_school text)" );
		// userId is the key, so each account has a single settings row.
		db.execSQL("create table if not exists general_info_table("
				+"userId integer PRIMARY KEY,"
				+"filter_msg_flag integer, "
				+"tone1_pos integer, "
				+"tone1_name text, "
				+"tone1_uri text, "
				+"tone2_pos integer, "
				+"tone2_name text, "
				+"tone2_uri text, "
				+"all_day_remind_flag integer, "
				+"remind_start_time text, "
				+"remind_end_time text, "
				+"font_size_pos integer, "
				+"font_name text )" );
		
		// One privacy row per account, keyed by userId.
		db.execSQL("create table if not exists privacy_info_table("
				+"userId integer PRIMARY KEY,"
				+"add_me_flag integer, "
				+"search_me_flag integer, "
				+"look_me_flag integer )" );
		
		// forum_id alone is the key, so a forum row is shared across accounts and the latest write
		// of a forum wins.
		db.execSQL("create table if not exists forum_table("
				+"userId integer KEY,"
				+"forum_id integer PRIMARY KEY, "
				+"forum_name text, "
				+"forum_last_speaker_id integer, "
				+"forum_last_speaker_name text, "
				+"forum_last_speaker_url text, "
				+"forum_last_content text, "
				+"forum_background text, "
				+"forum_background_local_path text, "
				+"forum_role integer, "
				+"forum_commit_limit integer, "
				+"forum_type integer, "
				+"school_id integer, "
				+"class_id integer )" );
		
		db.execSQL("create table if not exists forum_speaker_table("
				+"forum_speaker_id integer PRIMARY KEY, "
				+"forum_speaker_name text, "
				+"forum_speaker_avatar_url text, "
				+"forum_speaker_avatar_path text )" );		
		
		// A topic is identified by its id together with its forum, so equal topic ids in different
		// forums do not collide.
		db.execSQL("create table if not exists forum_topic_table("
				+"forum_topic_id integer, "
				+"forum_id integer, "
				+"forum_topic_author_id integer, "
				+"forum_topic_author_name text, "
				+"forum_topic_author_url text, "
				+"forum_topic_content text, "
				+"forum_topic_imgCount integer, "
				+"forum_topic_time text, "
				+"forum_topic_type integer, "
				+"forum_topic_video_url text, "
				+"forum_topic_video_path text, "
				+"forum_topic_video_preview_url text, "
				+"forum_topic_video_preview_path text, "
				+"forum_topic_video_duration integer, "
				+" primary KEY(forum_topic_id, forum_id))" );	
		
		db.execSQL("create table if not exists forum_image_table("
				+"forum_image_id integer PRIMARY KEY, "
				+"forum_id integer, "
				+"forum_topic_id integer, "
				+"forum_image_url text, "
				+"forum_image_path text, "
				+"forum_image_thumb_url text, "
				+"forum_image_thumb_path text )" );	
		
		// Comments are keyed by forum, topic and comment id together.
		db.execSQL("create table if not exists forum_comment_table("
				+"forum_comment_id integer, "
				+"forum_id integer, "
				+"forum_topic_id integer, "
				+"forum_comment_author_id integer, "
				+"forum_comment_author_name text, "
				+"forum_comment_reply_id integer, "
				+"forum_comment_reply_name text, "
				+"forum_comment_content text, "
				+"forum_comment_time text, "
				+" primary KEY(forum_id, forum_topic_id, forum_comment_id))" );	
		
		db.execSQL("create table if not exists forum_speaker_info_table("
				+"forum_speaker_info_id integer PRIMARY KEY, "
				+"forum_speaker_info_name text, "
				+"forum_speaker_info_avatar_url text, "
				+"forum_speaker_info_avatar_path text, "
				+"forum_speaker_info_background_url text, "
				+"forum_speaker_info_background_path text, "
				+"forum_speaker_info_is_changed_bg integer )" );
		
		// Keyed by forum, topic and comment id; userId is stored but is not part of the key.
		db.execSQL("create table if not exists forum_notice_comment_table("
				+"forum_notice_comment_id integer, "
				+"forum_topic_id integer, "
				+"forum_notice_comment_author_id integer, "
				+"forum_notice_comment_author_name text, "
				+"forum_notice_comment_reply_id integer, "
				+"forum_notice_comment_reply_name text, "
				+"forum_notice_comment_content text, "
				+"forum_notice_comment_time text, "
				+"forum_notice_comment_isread text, "
				+"forum_notice_comment_avatar text, "
				+"forum_notice_comment_reply_comment_id integer, "
				+"userId integer, "
				+"forum_id integer, "
				+"forum_notice_comment_topic_content_type integer, "
				+"forum_notice_comment_topic_content text, "
				+" primary KEY(forum_id, forum_topic_id, forum_notice_comment_id))" );	
		
		db.execSQL("create table if not exists pubaccount_info_table(contact_id integer, "
				+"pubaccount_info_visible integer, "
				+"userId integer )" );
		
		// The text key is the only uniqueness rule; the index and topic id columns may repeat.
		db.execSQL("create table if not exists message_sync_session_table(userId integer, message_sync_session_index integer, "
				+"message_sync_session_type integer, message_sync_session_topic_id integer, message_sync_session_key text PRIMARY KEY )" );
		// These two indexes lack "if not exists"; they can be created only because onCreate runs
		// on an empty schema or after dropAllTables, which removes them with their tables.
		db.execSQL("create index idx_id on message_table(message_id)");
		db.execSQL("create index idx_id1 on message_state_table(message_id)");
		
		db.execSQL("create table if not exists forum_notice_topic_table(userId integer KEY, "
				+"forum_id integer KEY, "
				+"forum_notice_topic_id integer PRIMARY KEY, "
				+"forum_notice_topic_isread integer )" );
		
		// One expiry date per account.
		db.execSQL("create table if not exists recharge_table(userId integer PRIMARY KEY, "
				+"recharge_expire_date text )" );
		
		// Keyed by a text column rather than by userId, so a row is independent of which account
		// is logged in.
		db.execSQL("create table if not exists version_info_table(mac_address_key text PRIMARY KEY, "
				+"cancel_update_count integer ,"
				+"last_cancel_date text )" );
		
		// Four URL columns in rows addressed by row_id.
		db.execSQL("create table if not exists tab_url_info_table("
				+"row_id integer PRIMARY KEY, "
				+"url_1 text, "
				+"url_2 text, "
				+"url_3 text, "
				+"url_4 text )" );
		
		db.execSQL("create table if not exists pb_class_table("
				+"class_id integer , "
				+"class_name text, "
				+"userId integer, "
				+" PRIMARY KEY(class_id, userId) )" );
		
		// SQLite compares column names case-insensitively, so PB_CLASS_MEMBER_CLASSID in the key
		// refers to pb_class_member_classId.
		db.execSQL("create table if not exists pb_class_member_table("
				+"pb_class_member_classId integer , "
				+"pb_class_member_userId integer , "
				+"pb_class_member_username text, "
				+"pb_class_member_pinyin text, "
				+"pb_class_member_mobile text, "
				+"pb_class_member_orderflag integer, "
				+"pb_class_member_active_time text, "
				+"userId integer, "
				+" primary KEY(pb_class_member_userId,PB_CLASS_MEMBER_CLASSID, userId))" );
		
		db.execSQL("create table if not exists pb_school_member_table("
				+"pb_school_member_userId integer , "
				+"pb_school_member_username text, "
				+"pb_school_member_pinyin text, "
				+"pb_school_member_mobile text, "
				+"pb_school_member_orderflag integer, "
				+"pb_school_member_active_time text, "
				+"pb_school_member_role integer, "
				+"userId integer,  "
				+" PRIMARY KEY(pb_school_member_userId, userId))" );
		
		// No key is declared, so each insert adds a row.
		db.execSQL("create table if not exists carousel_diagram_table("
				+"carousel_diagram_imageUrl text, "
				+"carousel_diagram_linkUrl text, "
				+"carousel_diagram_type integer, "
				+"userId integer )" );
		
		db.execSQL("create table if not exists security_ec_table(security_ec_school_Id text PRIMARY KEY, "
				+"security_ec_school_name text , "
				+"userId integer KEY )" );
		
		// school_id alone is the key, so one school row is shared across accounts.
		db.execSQL("create table if not exists notice_contact_school_table("
				+"school_id integer PRIMARY KEY, "
				+"school_name text, "
				+"userId integer, "
				+" xxtId text )" );
		// AUTOINCREMENT supplies the key, so the same class_id may appear under several schools or
		// be inserted more than once.
		db.execSQL("create table if not exists notice_contact_class_table("
				+"class_id integer, "
				+"class_name text, "
				+"class_type integer, "
				+"school_id integer, "
				+"auto_key_id integer PRIMARY KEY AUTOINCREMENT )" );
		// A user may appear once per class and child, since the key is user, class and child
		// together.
		db.execSQL("create table if not exists notice_contact_user_info_table("
				+"user_id integer, "
				+"children_id integer, "
				+"user_name text, "
				+"pinyin text, "
				+"role integer, "
				+"class_id integer, "
				+"avatar text,  "
				+" PRIMARY KEY(user_id, class_id, children_id))" );
		
		// notice_id is a locally generated key that never repeats; msg_id is a separate column
		// with no uniqueness rule. SQLite accepts the boolean type name and stores such values as
		// numbers.
		db.execSQL("create table if not exists notice_msg_table ( "
				+"notice_id integer PRIMARY KEY AUTOINCREMENT, "
				+"msg_id integer, "
				+"author_id integer, "
				+"author_name text, "
				+"title text, "
				+"avatar_url text, "
				+"content text, "
				+"time text, "
				+"notice_type integer,"
				+"receipt_num integer,"
				+"send_state integer, "
				+"notice_receiver_cnt integer, "
				+"notice_receiver_json text, "
				+"notice_job_type integer, "
                +"eva_recipients text, " // 评价接收人
                +"notice_is_need_receipt integer, " // 是否需要查阅回执
                +"notice_hide_prefix boolean, "
                +"notice_send_at_time integer, " //定时发送时间
                +"notice_schedule_finish integer, "
                +"notice_receivers text, "
                +"notice_system_type integer, "
				+"userId integer, "
				+"xxtId text, "
				+"notice_is_intransit integer )" );
		
		// Received notices are unique per message id and account.
		db.execSQL("create table if not exists notice_rev_msg_table ( "
				+"msg_id integer, "
				+"content_id integer, "
				+"author_id integer, "
				+"author_name text, "
				+"title text, "
				+"avatar_url text, "
				+"content text, "
				+"time text, "
				+"read_state integer,"
				+"notice_type integer,"
				+"userId integer, "
				+"xxtId text, "
				+"is_receipt integer, "
				+"notice_job_type integer, "
				+" PRIMARY KEY (msg_id,userId ) )" );
		
		// Same key scheme as notice_msg_table: an AUTOINCREMENT notice_id with msg_id kept as a
		// plain column.
		db.execSQL("create table if not exists evaluation_msg_table ( "
				+"notice_id integer PRIMARY KEY AUTOINCREMENT, "
				+"msg_id integer, "
				+"author_id integer, "
				+"author_name text, "
				+"title text, "
				+"avatar_url text, "
				+"content text, "
				+"time text, "
				+"send_state integer, "
				+"eva_type integer, "
                +"eva_recipients text, " // 评价接收人
                +"eva_mapid integer, "
				+"notice_receiver_cnt integer, "
				+"notice_receiver_json text, "
				+"userId integer, "
				+"xxtId text )" );
		
		// Received evaluations are unique per message id and account, like received notices.
		db.execSQL("create table if not exists evaluation_rev_msg_table ( "
				+"msg_id integer, "
				+"author_id integer, "
				+"author_name text, "
				+"title text, "
				+"avatar_url text, "
				+"content text, "
				+"time text, "
				+"read_state integer, "
				+"eva_type integer, "
                +"eva_recipients text, " // 评价接收人
                +"eva_mapid integer, "
				+"userId integer, "
				+"xxtId text, "
				+" PRIMARY KEY (msg_id,userId ) )" );
		
		// Sent-notice attachments use a notice_id column, the name of notice_msg_table's key,
		// while received attachments below use msg_id.
		db.execSQL("create table if not exists notice_send_image_table("
				+"notice_image_id integer PRIMARY KEY, "
				+"notice_id integer, " // 资源通知记录
				+"notice_image_url text, " // 服务器资源路径
				+"notice_image_path text, "
				+"notice_image_thumb_url text, "
				+"notice_image_thumb_path text )" );
		
		db.execSQL("create table if not exists notice_send_audio_table("
				+"notice_audio_id integer PRIMARY KEY, "
				+"notice_id integer, " // 资源通知记录
				+"notice_audio_url text, " // 服务器资源路径
				+"notice_audio_length integer )" );
		
		db.execSQL("create table if not exists notice_recv_image_table("
				+"notice_image_id integer PRIMARY KEY, "
				+"msg_id integer, " // 资源通知记录
				+"notice_image_url text, " // 服务器资源路径
				+"notice_image_path text, "
				+"notice_image_thumb_url text, "
				+"notice_image_thumb_path text )" );
		
		db.execSQL("create table if not exists notice_recv_audio_table("
				+"notice_audio_id integer PRIMARY KEY, "
				+"msg_id integer, " // 资源通知记录
				+"notice_audio_url text, " // 服务器资源路径
				+"notice_audio_length integer )" );
		
		// One row per author per topic and forum, so a repeated like from the same author fails on
		// insert unless it is replaced.
		db.execSQL("create table if not exists forum_like_table("
				+"forum_id integer, "
				+"forum_topic_id integer, "
				+"forum_comment_author_id integer, "
				+"forum_comment_author_name text, "
				+"forum_like_time text, "
				+" PRIMARY KEY (forum_topic_id,forum_id,forum_comment_author_id ) )" );	
		

	}

	/**
	 * Ignores both version numbers and always wipes and rebuilds: with a stored 269 and a current
	 * 270, every table is dropped, recreated empty, and the user is logged out.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		dropAllTables(db);
		onCreate(db);
		// Logs only a fixed tag and message; neither version number is written out.
		AppLog.debug("YN", "db update");
		// resetLoginState reaches NoticeContactDao, which reads the database through getDatabase().
		database = db;
		resetLoginState(db); // 数据库升级，强制重新登陆
	}
}
