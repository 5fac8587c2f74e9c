package com.obnolio.xiaoxuntong.contact;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obnolio.microschool.protocol.ContactParentProtocol;
import com.obnolio.microschool.protocol.ContactTeacherProtocol;
import com.obnolio.xiaoxuntong.message.ChatMessage;
import com.obnolio.xiaoxuntong.message.MessageManager;
import com.obnolio.xiaoxuntong.message.Topic;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.DefaultAESUtil;
import java.util.Date;
import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Holds the contact lists for the current user and merges records from ContactParentProtocol and
 * ContactTeacherProtocol into them, reading extra details from the local database. The overloads
 * for the two protocols have identical bodies, so a change to one usually belongs in both.
 */
public class ContactManager2 {

    static ContactManager2 instance;
    Vector<Contact> allContacts = new Vector<Contact>();

    Contact selectedContact;

    /**
     * Merges pub account entry i. A contact not yet known is created and added to blockedContacts
     * only; a known one keeps its list membership and has its fields overwritten. Every protocol
     * array read here must hold at least i + 1 entries.
     */
    private void updatePubAccount(ContactParentProtocol protocol, int i) {
        ContactManager2 cm = ContactManager2.getInstance2();
        Contact pubAccount = cm.findContactById(protocol.pubAccountIDs[i]);
        if (pubAccount == null) {
            pubAccount = new TeacherContact();
            blockedContacts.add(pubAccount);
        }

        pubAccount.userId = protocol.pubAccountIDs[i];
        pubAccount.timestamp = protocol.pubAccountContactIDs[i];
        pubAccount.phone = protocol.pubAccountNames[i];
        pubAccount.note = protocol.pubAccountNamesPY[i];
        pubAccount.gender = 1;
        pubAccount.email = "";
        pubAccount.sortOrder = 0;
        pubAccount.schoolName = protocol.pubAccountSignatures[i];
        pubAccount.className = protocol.pubAccountNames[i];
        pubAccount.position = "";
        pubAccount.displayName = "";
        // A null avatar URL is stored as "", so account is never null after this call.
        pubAccount.account = protocol.pubAccountAvatarURLs[i] == null ? "" : protocol.pubAccountAvatarURLs[i];
        pubAccount.role = 0;
        pubAccount.remark = "";
        pubAccount.online = true;
    }

    /**
     * Merges teacher entry i, runs it through applyFriendState, then reloads its honor and class
     * entries from teacher_info_table.
     */
    private void updateTeacher(ContactParentProtocol protocol, int i, boolean isSync) {
        ContactManager2 cm = ContactManager2.getInstance2();
        Contact teacher = cm.findContactById(protocol.teacherIDs[i]);
        // Any nonzero value counts as preset. It decides memberList membership for new contacts
        // and is copied into online.
        boolean preset = protocol.teacherPreset[i] != 0;
        byte friendState = protocol.teacherFriendState[i];
        if (teacher == null) {
            teacher = new ListContact();
            if (preset) {
                memberList.add((ListContact) teacher);
            }
            // Only a newly created contact can be promoted here. Friend state 1, not preset,
            // during a sync becomes 3, so applyFriendState posts the greeting message. A contact
            // already known takes no such path, so syncing it again posts nothing.
            if (protocol.teacherFriendState[i] == 1 && protocol.teacherPreset[i] == 0 && isSync) {
                friendState = 3;
            }
        }

        teacher.userId = protocol.teacherIDs[i];
        teacher.timestamp = protocol.teacherContactIDs[i];
        teacher.phone = protocol.teacherNames[i];
        teacher.note = protocol.teacherAliasesPY[i];
        teacher.gender = protocol.teacherSexs[i];
        teacher.email = protocol.teacherBirthdays[i]; //生日
        teacher.sortOrder = protocol.teacherLevels[i];
        teacher.schoolName = protocol.teacherSignatures[i];//签名
        teacher.className = protocol.teacherAliases[i];//别名
        teacher.position = protocol.teacherPhones[i];//手机号
        teacher.displayName = "";
        teacher.account = protocol.teacherAvatarURLs[i] == null ? "" : protocol.teacherAvatarURLs[i];
        // role keeps the raw protocol friend state, not the promoted value. applyFriendState
        // checks role == 0 to decide whether the new-contact count grows.
        teacher.role = protocol.teacherFriendState[i];
        teacher.remark = protocol.teacherVerifyText[i];
        teacher.online = preset;

        // Must run after the fields are set, since applyFriendState reads userId, timestamp, role
        // and className from the contact.
        applyFriendState(teacher, friendState);

        long currentUserID = AccountManager.getInstance().getCurrentUser().getUserId();

        // Rows are keyed by both the current user and the contact's userId.
        Cursor teacherCursor = database.rawQuery("select * from teacher_info_table where userId=?  and contact_id=? ", new String[]{currentUserID + "", teacher.userId + ""});
        if (teacherCursor != null) {
            // Existing items are dropped only when rows exist. With no rows, the items from an
            // earlier merge are kept.
            if (teacherCursor.getCount() > 0) {
                ((ListContact) teacher).items.clear();
            }
            // On an empty cursor isAfterLast is already true, so the loop body is skipped.
            teacherCursor.moveToFirst();

            while (!teacherCursor.isAfterLast()) {

                ((ListContact) teacher).listName = teacherCursor.getString(teacherCursor.getColumnIndex("teacher_honor"));
                // Example: "a||b||c" adds "a", "b" and "c"; "a" adds just "a"; "a||" adds "a" and
                // "". Each row appends to items, while listName and marked end up from the last
                // row.
                String teacher_class_info = teacherCursor.getString(teacherCursor.getColumnIndex("teacher_class_info"));

                // entries are stored joined by "||"
                while (teacher_class_info.contains("||")) {
                    ((ListContact) teacher).items.add(teacher_class_info.substring(0, teacher_class_info.indexOf("||")));
                    // The +2 skips both characters of the separator.
                    teacher_class_info = teacher_class_info.substring(teacher_class_info.indexOf("||") + 2);
                }
                ((ListContact) teacher).items.add(teacher_class_info);
                ((ListContact) teacher).marked = teacherCursor.getInt(teacherCursor.getColumnIndex("teacher_info_visible")) == 0 ? false : true;
                teacherCursor.moveToNext();
            }
            teacherCursor.close();
        }
    }

    /**
     * Same steps as the ContactParentProtocol overload above.
     */
    private void updatePubAccount(ContactTeacherProtocol protocol, int i) {
        ContactManager2 cm = ContactManager2.getInstance2();
        Contact pubAccount = cm.findContactById(protocol.pubAccountIDs[i]);
        if (pubAccount == null) {
            pubAccount = new TeacherContact();
            blockedContacts.add(pubAccount);
        }

        pubAccount.userId = protocol.pubAccountIDs[i];
        pubAccount.timestamp = protocol.pubAccountContactIDs[i];
        pubAccount.phone = protocol.pubAccountNames[i];
        pubAccount.note = protocol.pubAccountNamesPY[i];
        pubAccount.gender = 1;
        pubAccount.email = "";
        pubAccount.sortOrder = 0;
        pubAccount.schoolName = protocol.pubAccountSignatures[i];
        pubAccount.className = protocol.pubAccountNames[i];
        pubAccount.position = "";
        pubAccount.displayName = "";
        pubAccount.account = protocol.pubAccountAvatarURLs[i] == null ? "" : protocol.pubAccountAvatarURLs[i];
        pubAccount.role = 0;
        pubAccount.remark = "";
        pubAccount.online = true;
    }

    /**
     * Same steps as the ContactParentProtocol overload above.
     */
    private void updateTeacher(ContactTeacherProtocol protocol, int i, boolean isSync) {
        ContactManager2 cm = ContactManager2.getInstance2();
        Contact teacher = cm.findContactById(protocol.teacherIDs[i]);
        boolean preset = protocol.teacherPreset[i] != 0;
        byte friendState = protocol.teacherFriendState[i];
        if (teacher == null) {
            teacher = new ListContact();
            if (preset) {
                memberList.add((ListContact) teacher);
            }
            if (protocol.teacherFriendState[i] == 1 && protocol.teacherPreset[i] == 0 && isSync) {
                friendState = 3;
            }
        }

        teacher.userId = protocol.teacherIDs[i];
        teacher.timestamp = protocol.teacherContactIDs[i];
        teacher.phone = protocol.teacherNames[i];
        teacher.note = protocol.teacherAliasesPY[i];
        teacher.gender = protocol.teacherSexs[i];
        teacher.email = protocol.teacherBirthdays[i]; //生日
        teacher.sortOrder = protocol.teacherLevels[i];
        teacher.schoolName = protocol.teacherSignatures[i];//签名
        teacher.className = protocol.teacherAliases[i];//别名
        teacher.position = protocol.teacherPhones[i];//手机号
        teacher.displayName = "";
        teacher.account = protocol.teacherAvatarURLs[i] == null ? "" : protocol.teacherAvatarURLs[i];
        teacher.role = protocol.teacherFriendState[i];
        teacher.remark = protocol.teacherVerifyText[i];
        teacher.online = preset;

        applyFriendState(teacher, friendState);

        long currentUserID = AccountManager.getInstance().getCurrentUser().getUserId();

        Cursor teacherCursor = database.rawQuery("select * from teacher_info_table where userId=?  and contact_id=? ", new String[]{currentUserID + "", teacher.userId + ""});
        if (teacherCursor != null) {
            if (teacherCursor.getCount() > 0) {
                ((ListContact) teacher).items.clear();
            }
            teacherCursor.moveToFirst();

            while (!teacherCursor.isAfterLast()) {

                ((ListContact) teacher).listName = teacherCursor.getString(teacherCursor.getColumnIndex("teacher_honor"));
                String teacher_class_info = teacherCursor.getString(teacherCursor.getColumnIndex("teacher_class_info"));

                // entries are stored joined by "||"
                while (teacher_class_info.contains("||")) {
                    ((ListContact) teacher).items.add(teacher_class_info.substring(0, teacher_class_info.indexOf("||")));
                    teacher_class_info = teacher_class_info.substring(teacher_class_info.indexOf("||") + 2);
                }
                ((ListContact) teacher).items.add(teacher_class_info);
                ((ListContact) teacher).marked = teacherCursor.getInt(teacherCursor.getColumnIndex("teacher_info_visible")) == 0 ? false : true;
                teacherCursor.moveToNext();
            }
            teacherCursor.close();
        }
    }

    static private SQLiteDatabase database;
    private Context context;

    Vector<ContactGroup2> groups = new Vector<ContactGroup2>();
    Vector<ClassContactGroup> accountList = new Vector<ClassContactGroup>();
    Vector<SchoolContactGroup> classes = new Vector<SchoolContactGroup>();
    Vector<SchoolContactGroup> archivedClasses = new Vector<SchoolContactGroup>();
    Vector<Contact> contacts = new Vector<Contact>();
    /**
     * Newly seen pub accounts are added here.
     */
    Vector<Contact> blockedContacts = new Vector<Contact>();

    ContactGroup2 defaultGroup;
    private ContactGroup2 currentGroup;
    private Contact currentContact;

    /**
     * Newly seen preset teachers are added here.
     */
    Vector<ListContact> memberList = new Vector<ListContact>();
    Vector<TagContact> contactClasses = new Vector<TagContact>();

    /**
     * Newly seen preset parents are added here.
     */
    Vector<StudentContact> parents = new Vector<StudentContact>();
    /**
     * Contacts in friend state 0 or 2 wait here until a later state 1 or 3 with a positive
     * timestamp removes them.
     */
    Vector<Contact> newContacts = new Vector<Contact>();
    Vector<Contact> otherContacts = new Vector<Contact>();

    int count;

    /**
     * A failed load is only logged; the instance is still created.
     */
    protected ContactManager2() {
        if (!loadContacts()) {
            AppLog.error("peng", "load contact fail");
        }
    }

    /**
     * States 0 and 2 put the contact in newContacts; every other state puts it in contacts.
     * Neither branch adds a duplicate.
     */
    private void applyFriendState(Contact contact, int _friendState) {

        long currentUserID = AccountManager.getInstance().getCurrentUser().getUserId();

        if (_friendState == 0 || _friendState == 2) {

            if (!newContacts.contains(contact)) {
                newContacts.add(contact);
                AppLog.verbose("newContact222", " !mNewContacts.contains(c) mNewContacts.add(c)" + contact.getPosition());


                // With the callers here, role holds the raw protocol state, so a contact in state
                // 2 joins newContacts without raising the count.
                if (contact.role == 0) {
                    incrementNewContactCount();
                }

            }
        } else {
            if (!contacts.contains(contact)) {
                contacts.add(contact);
            }

            // Removal from newContacts needs a positive timestamp, which holds the contact ID from
            // the protocol. With 0 the contact stays in both newContacts and contacts.
            if (contact.timestamp > 0 && (_friendState == 1 || _friendState == 3)) {
                if (newContacts.contains(contact)) {
                    newContacts.remove(contact);
                    AppLog.verbose("newContact222", " mNewContacts.remove" + contact.getPhone() + " FriendState=" + (int) contact.getRole() + " contactRelaID=" + contact.timestamp);
                }
            }

            // State 3 creates a topic, stores a fixed greeting as a message from the contact,
            // shows it, and writes state 1 back to contact_table.
            if (_friendState == 3) {

                Topic topic = new Topic(contact.getUserId(), (short) 100);
                topic.setTopicTitle(contact.getClassName());
                topic.mLatestRecTime = new Date(System.currentTimeMillis());
                topic.mCreateTime = new Date(System.currentTimeMillis());
                // The id returned by saveTopic goes into the message, so the topic must be saved
                // first.
                topic.mTopicId = MessageManager.saveTopic(database, topic);
                ChatMessage message = new ChatMessage();
                message.mRecvTime = new Date(System.currentTimeMillis());
                message.mSenderId = contact.getUserId();
                message.mTopicId = topic.mTopicId;
                message.mType = 1;
                message.mContent = "你好，我通过了你的好友验证请求，现在我们可以开始对话啦。";
                // Kept equal to the topic type used above.
                message.mTopicType = 100;
                MessageManager.saveMessage(database, message);
                MessageManager.getInstance().showTopicMessage(topic, message, true);
                ContentValues values = new ContentValues();
                values.put("contact_friend_state", Integer.valueOf(1));
                // Stores 1, not 3. The where clause matches the contact's userId against
                // contact_id and the current user against userId.
                database.update("contact_table", values, "contact_id =?  and userId=? ", new String[]{contact.getUserId() + "", currentUserID + ""});
            }
        }

        AppLog.verbose("newContact222", " mNewContacts.size=" + newContacts.size());
    }

    /**
     * Deletes every contact-related row of the current user from eight tables; rows of other users
     * stay. A null db deletes nothing.
     */
    public static void clearUserData(SQLiteDatabase db) {

        long currentUserID = AccountManager.getInstance().getCurrentUser().getUserId();


        if (db != null) {

            AppLog.info("dcc", "clear user data");
            db.execSQL("delete from contact_table where userId=? ", new String[]{currentUserID + ""});
            db.execSQL("delete from parent_info_table where userId=? ", new String[]{currentUserID + ""});
            db.execSQL("delete from teacher_info_table where userId=? ", new String[]{currentUserID + ""});
            db.execSQL("delete from pubaccount_info_table where userId=? ", new String[]{currentUserID + ""});
            db.execSQL("delete from class_table where userId=? ", new String[]{currentUserID + ""});
            db.execSQL("delete from group_table where userId=? ", new String[]{currentUserID + ""});
            db.execSQL("delete from class_member_table where userId=? ", new String[]{currentUserID + ""});
            db.execSQL("delete from group_member_table where userId=? ", new String[]{currentUserID + ""});
        }
    }

    /**
     * Creates the class on first sight, with pinyin taken from its name, and afterwards refreshes
     * only the name. Members are only added, never removed. Ids with no known contact are skipped,
     * so contacts must be merged before their classes to appear as members.
     */
    private void updateClass(ContactParentProtocol protocol, int i) {
        SchoolContactGroup contactGroup = findClassById(protocol.classIDs[i]);
        if (contactGroup == null) {
            contactGroup = new SchoolContactGroup(protocol.classIDs[i], protocol.classNames[i],
                    AppUtils.toPinyin(protocol.classNames[i]));
            classes.add(contactGroup);
        }
        contactGroup.groupName = protocol.classNames[i];
        // A null member array leaves the class's members unchanged.
        if (protocol.classUserIDs[i] != null) {
            for (int j = 0; j < protocol.classUserIDs[i].length; ++j) {
                Contact member = findContactById(protocol.classUserIDs[i][j]);
                if (!contactGroup.members.contains(member) && member != null) {
                    contactGroup.members.add(member);
                }
            }
        }
    }

    /**
     * Parent counterpart of updateTeacher. Newly seen preset parents go into parents, and child
     * details come from parent_info_table.
     */
    private void updateParent(ContactParentProtocol protocol, int i, boolean isSync) {
        ContactManager2 cm = ContactManager2.getInstance2();
        Contact parent = cm.findContactById(protocol.parentIDs[i]);
        boolean preset = protocol.parentPreset[i] != 0;
        byte friendState = protocol.parentFriendState[i];
        if (parent == null) {
            parent = new StudentContact();
            if (preset) {
                parents.add((StudentContact) parent);
            }

            if (protocol.parentFriendState[i] == 1 && protocol.parentPreset[i] == 0 && isSync) {
                friendState = 3;
            }
        }

        parent.userId = protocol.parentIDs[i];
        parent.timestamp = protocol.parentContactIDs[i];
        parent.phone = protocol.parentNames[i];
        parent.note = protocol.parentAliasesPY[i];
        parent.gender = protocol.parentSexs[i];
        parent.email = protocol.parentBirthdays[i];
        parent.sortOrder = protocol.parentLevels[i];
        // The signature comes from the childSignatures array.
        parent.schoolName = protocol.childSignatures[i];//签名
        parent.className = protocol.parentAliases[i];
        parent.position = protocol.parentPhones[i];
        parent.displayName = "";
        // account is always "" for parents.
        parent.account = "";
        parent.role = protocol.parentFriendState[i];
        parent.remark = protocol.parentVerifyText[i];
        parent.online = preset;

        applyFriendState(parent, friendState);


        long currentUserID = AccountManager.getInstance().getCurrentUser().getUserId();

        Cursor parentCursor = database.rawQuery("select * from parent_info_table where userId=?  and contact_id=? ", new String[]{currentUserID + "", parent.userId + ""});
        if (parentCursor != null) {
            if (parentCursor.getCount() > 0) {
                ((StudentContact) parent).memos.clear();
            }
            parentCursor.moveToFirst();

            while (!parentCursor.isAfterLast()) {

                // Class info, child name and child_birthday are decrypted through DefaultAESUtil;
                // the other columns are read as stored. memos is cleared for every row, so after
                // the loop it holds only the last row's entries, and the other child fields also
                // come from the last row.
                String parentClassInfo = DefaultAESUtil.INSTANCE.decryptNoWrap(parentCursor.getString(parentCursor.getColumnIndex("child_class_info")));
                ((StudentContact) parent).memos.clear();

                // entries are stored joined by "||"
                while (parentClassInfo.contains("||")) {
                    ((StudentContact) parent).memos.add(parentClassInfo.substring(0, parentClassInfo.indexOf("||")));
                    parentClassInfo = parentClassInfo.substring(parentClassInfo.indexOf("||") + 2);
                }
                ((StudentContact) parent).memos.add(parentClassInfo);
                ((StudentContact) parent).studentId = parentCursor.getLong(parentCursor.getColumnIndex("child_id"));

                ((StudentContact) parent).nickname = parentCursor.getString(parentCursor.getColumnIndex("child_avatar"));
                ((StudentContact) parent).accountNumber = parentCursor.getString(parentCursor.getColumnIndex("child_avatar_url"));

                ((StudentContact) parent).studentName = DefaultAESUtil.INSTANCE.decryptNoWrap(parentCursor.getString(parentCursor.getColumnIndex("child_name")));
                ((StudentContact) parent).gradeLevel = (byte) parentCursor.getInt(parentCursor.getColumnIndex("child_sex"));

                ((StudentContact) parent).studentNo = DefaultAESUtil.INSTANCE.decryptNoWrap(parentCursor.getString(parentCursor.getColumnIndex("child_birthday")));

                ((StudentContact) parent).pinned = parentCursor.getInt(parentCursor.getColumnIndex("child_info_visible")) == 0 ? false : true;
                parentCursor.moveToNext();
            }
            parentCursor.close();
        }
    }

    /**
     * Same steps as the ContactParentProtocol overload above.
     */
    private void updateClass(ContactTeacherProtocol protocol, int i) {
        SchoolContactGroup contactGroup = findClassById(protocol.classIDs[i]);
        if (contactGroup == null) {
            contactGroup = new SchoolContactGroup(protocol.classIDs[i], protocol.classNames[i],
                    AppUtils.toPinyin(protocol.classNames[i]));
            classes.add(contactGroup);
        }
        contactGroup.groupName = protocol.classNames[i];
        if (protocol.classUserIDs[i] != null) {
            for (int j = 0; j < protocol.classUserIDs[i].length; ++j) {
                Contact member = findContactById(protocol.classUserIDs[i][j]);
                if (!contactGroup.members.contains(member) && member != null) {
                    contactGroup.members.add(member);
                }
            }
        }
    }

    /**
     * Same steps as the ContactParentProtocol overload above.
     */
    private void updateParent(ContactTeacherProtocol protocol, int i, boolean isSync) {
        ContactManager2 cm = ContactManager2.getInstance2();
        Contact parent = cm.findContactById(protocol.parentIDs[i]);
        boolean preset = protocol.parentPreset[i] != 0;
        byte friendState = protocol.parentFriendState[i];
        if (parent == null) {
            parent = new StudentContact();
            if (preset) {
                parents.add((StudentContact) parent);
            }

            if (protocol.parentFriendState[i] == 1 && protocol.parentPreset[i] == 0 && isSync) {
                friendState = 3;
            }
        }

        parent.userId = protocol.parentIDs[i];
        parent.timestamp = protocol.parentContactIDs[i];
        parent.phone = protocol.parentNames[i];
        parent.note = protocol.parentAliasesPY[i];
        parent.gender = protocol.parentSexs[i];
        parent.email = protocol.parentBirthdays[i];
        parent.sortOrder = protocol.parentLevels[i];
        parent.schoolName = protocol.childSignatures[i];//签名
        parent.className = protocol.parentAliases[i];
        parent.position = protocol.parentPhones[i];
        parent.displayName = "";
        parent.account = "";
        parent.role = protocol.parentFriendState[i];
        parent.remark = protocol.parentVerifyText[i];
        parent.online = preset;

        applyFriendState(parent, friendState);


        long currentUserID = AccountManager.getInstance().getCurrentUser().getUserId();

        Cursor parentCursor = database.rawQuery("select * from parent_info_table where userId=?  and contact_id=? ", new String[]{currentUserID + "", parent.userId + ""});
        if (parentCursor != null) {
            if (parentCursor.getCount() > 0) {
                ((StudentContact) parent).memos.clear();
            }
            parentCursor.moveToFirst();

            while (!parentCursor.isAfterLast()) {

                String parentClassInfo = DefaultAESUtil.INSTANCE.decryptNoWrap(parentCursor.getString(parentCursor.getColumnIndex("child_class_info")));
                ((StudentContact) parent).memos.clear();

                // entries are stored joined by "||"
                while (parentClassInfo.contains("||")) {
                    ((StudentContact) parent).memos.add(parentClassInfo.substring(0, parentClassInfo.indexOf("||")));
                    parentClassInfo = parentClassInfo.substring(parentClassInfo.indexOf("||") + 2);
                }
                ((StudentContact) parent).memos.add(parentClassInfo);
                ((StudentContact) parent).studentId = parentCursor.getLong(parentCursor.getColumnIndex("child_id"));

                ((StudentContact) parent).nickname = parentCursor.getString(parentCursor.getColumnIndex("child_avatar"));
                ((StudentContact) parent).accountNumber = parentCursor.getString(parentCursor.getColumnIndex("child_avatar_url"));

                ((StudentContact) parent).studentName = DefaultAESUtil.INSTANCE.decryptNoWrap(parentCursor.getString(parentCursor.getColumnIndex("child_name")));
                ((StudentContact) parent).gradeLevel = (byte) parentCursor.getInt(parentCursor.getColumnIndex("child_sex"));
                ((StudentContact) parent).studentNo = DefaultAESUtil.INSTANCE.decryptNoWrap(parentCursor.getString(parentCursor.getColumnIndex("child_birthday")));

                ((StudentContact) parent).pinned = parentCursor.getInt(parentCursor.getColumnIndex("child_info_visible")) == 0 ? false : true;
                parentCursor.moveToNext();
            }
            parentCursor.close();
        }
    }



}
