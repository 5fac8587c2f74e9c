/*
 * Keeps the current user's contact book in memory and mirrors it in SQLCipher tables, where every
 * row carries the owner's userId: contact_table, the teacher, parent, student and pub-account
 * detail tables, classes, custom groups and their member tables. The singleton's constructor runs
 * loadContacts, which builds every vector from those tables. saveContacts, syncContacts and
 * cacheContactProtocol take a ContactParentProtocol or ContactTeacherProtocol from the server and
 * insert or update rows; some of these also refresh in-memory objects through the update and load
 * helpers. applyParentProtocol, applyTeacherProtocol and the deleteUnnecessary methods remove
 * contacts, classes and groups the server no longer sends, together with their message topics.
 * Friend state decides where a contact lives: 0 and 2 go to newContacts and other states to
 * contacts, and state 3 also creates a greeting chat and is written back as 1.
 */
package com.obnolio.xiaoxuntong.contact;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import com.obnolio.microschool.protocol.ContactParentProtocol;
import com.obnolio.microschool.protocol.ContactTeacherProtocol;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.message.ChatMessage;
import com.obnolio.xiaoxuntong.message.MessageManager;
import com.obnolio.xiaoxuntong.message.Topic;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.DefaultAESUtil;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import net.sqlcipher.database.SQLiteDatabase;




/**
 * Reached through getInstance2 or getInstance. clearAll drops the instance, so the next call
 * builds a fresh manager that reloads everything from the database. All vectors below are returned
 * live by their getters, so callers see later changes.
 */
public class ContactManager2 {

    /**
     * Created lazily by getInstance2 and set back to null by clearAll.
     */
    static ContactManager2 instance;
    /**
     * Holds whatever vector setSearchResults last passed in. The reference itself is stored, so
     * later changes the caller makes to that vector show through getAllContacts.
     */
    Vector<Contact> allContacts = new Vector<Contact>();

    Contact selectedContact;

    /**
     * Creates or refreshes the in-memory object for public account i after cacheContactProtocol
     * has written its rows. A new account becomes a TeacherContact and is placed only in
     * blockedContacts, where findContactById will find it on later calls. Fields the protocol
     * lacks for accounts get fixed values: gender 1, sortOrder 0, role 0 and empty strings. online
     * is always true. The name goes into both phone and className, the pinyin into note, the
     * signature into schoolName and the avatar URL into account, with null turned into an empty
     * string.
     */
    private void updatePubAccount(ContactParentProtocol protocol, int i) {
        ContactManager2 cm = ContactManager2.getInstance2();
        // The lookup covers contacts, blockedContacts and newContacts. An account already known in
        // any of them is updated in place and not duplicated; only a miss creates a new object.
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
        // A null avatar URL becomes an empty string, so later equalsIgnoreCase calls on account
        // cannot meet a null receiver.
        pubAccount.account = protocol.pubAccountAvatarURLs[i] == null ? "" : protocol.pubAccountAvatarURLs[i];
        pubAccount.role = 0;
        pubAccount.remark = "";
        pubAccount.online = true;
    }

    /**
     * Mirrors teacher i into memory and then reloads its rows from teacher_info_table. A new
     * teacher is a ListContact and joins memberList only when it is preset; applyFriendState
     * decides between contacts and newContacts. isSync is the caller's flag (add or serverPush). A
     * teacher that is new, not preset and in state 1 passes state 3 on when isSync is true. For
     * example, preset 0, state 1 and isSync true give 3, which makes applyFriendState create the
     * greeting chat. Contacts that already exist keep the server state.
     */
    private void updateTeacher(ContactParentProtocol protocol, int i, boolean isSync) {
        ContactManager2 cm = ContactManager2.getInstance2();
        Contact teacher = cm.findContactById(protocol.teacherIDs[i]);
        // Any non-zero preset byte counts as preset.
        boolean preset = protocol.teacherPreset[i] != 0;
        // friendState only feeds applyFriendState. role below always gets the raw server value, so
        // a promoted contact still holds role 1 in memory while state 3 drives the side effects.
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
        // online mirrors the preset flag for teachers, parents and students, while
        // updatePubAccount always sets it to true.
        teacher.online = preset;

        // Runs before the detail query, so the contact is already in contacts or newContacts by
        // then. For state 3 it also writes a topic, a message and the contact row; see
        // applyFriendState.
        applyFriendState(teacher, friendState);

        // Detail rows are filtered by the logged-in account's id as well as by contact id, because
        // every table holds rows for several accounts.
        long currentUserID = AccountManager.getInstance().getCurrentUser().getUserId();

        Cursor teacherCursor = database.rawQuery("select * from teacher_info_table where userId=?  and contact_id=? ", new String[]{currentUserID + "", teacher.userId + ""});
        if (teacherCursor != null) {
            // items is cleared only when detail rows exist. A teacher without a row keeps the
            // items it had; with rows, a repeated call does not append duplicates.
            if (teacherCursor.getCount() > 0) {
                ((ListContact) teacher).items.clear();
            }
            // moveToFirst on an empty cursor leaves it after the last row, so the loop body does
            // not run when nothing matched.
            teacherCursor.moveToFirst();

            while (!teacherCursor.isAfterLast()) {

                ((ListContact) teacher).listName = teacherCursor.getString(teacherCursor.getColumnIndex("teacher_honor"));
                // The class string is split on "||". For example, "A||B||C" adds "A" and "B"
                // inside the loop and "C" after it. A string without a separator is added whole as
                // one item, and an empty string adds one empty item. The casts require that a
                // contact already stored under this id is a ListContact.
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

    /**
     * The same mapping as the ContactParentProtocol overload above, reading the pubAccount arrays
     * of a ContactTeacherProtocol. saveContacts(ContactTeacherProtocol, boolean) calls it after
     * each account's rows are written.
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
     * The same flow as the ContactParentProtocol overload: lookup, an optional memberList entry,
     * state promotion for a new non-preset contact in state 1, the field copy, applyFriendState,
     * and then items reloaded from teacher_info_table. saveContacts(ContactTeacherProtocol,
     * boolean) passes serverPush as isSync.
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
            // Promotion only happens for a contact that was not found in memory. A teacher that is
            // already loaded and arrives in state 1 passes 1, which moves it to contacts without a
            // greeting.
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

        // The query joins on contact id only, so several rows for one contact are possible; each
        // row rewrites listName and marked and appends its own class entries.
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

    /**
     * Shared by every instance and by the static clearUserData. loadContacts and clearNewContacts
     * assign it from MicroSchoolDatabase. The other methods use it without a null check, so
     * loadContacts must have succeeded before any save, sync or delete method runs.
     */
    static private SQLiteDatabase database;
    private Context context;

    /**
     * Custom groups: group_table rows whose id is not -1, plus groups that loadGroup creates from
     * a protocol. They are sorted by GroupComparator and matched against protocol groupIDs.
     */
    Vector<ContactGroup2> groups = new Vector<ContactGroup2>();
    /**
     * Groups read from group_table with id -1, built as ClassContactGroup. Their members come from
     * group_member_table rows with group_id -1. findDepartment and getSchoolGroups read this
     * vector.
     */
    Vector<ClassContactGroup> accountList = new Vector<ClassContactGroup>();
    /**
     * Classes from class_table or from protocol classIDs, each holding the member contacts that
     * could be resolved from memory.
     */
    Vector<SchoolContactGroup> classes = new Vector<SchoolContactGroup>();
    /**
     * Filled by loadContacts with a class once per membership row that resolved. A class with
     * three resolved members therefore appears three times. findClassWithMembers searches it.
     */
    Vector<SchoolContactGroup> archivedClasses = new Vector<SchoolContactGroup>();
    /**
     * Friends. loadContacts and applyFriendState put a contact here when its state is other than 0
     * or 2. getFriends returns this vector, and several methods treat an empty one as a first sync
     * and skip their pruning.
     */
    Vector<Contact> contacts = new Vector<Contact>();
    /**
     * Official accounts (contact_type 4, the pubAccount arrays), returned by getOfficialContacts.
     * This class does not place them in contacts or newContacts.
     */
    Vector<Contact> blockedContacts = new Vector<Contact>();

    ContactGroup2 defaultGroup;
    /**
     * Set by setCurrentGroup and restoreState, saved by saveState and returned by getDefaultGroup.
     */
    private ContactGroup2 currentGroup;
    /**
     * Set by setCurContact and restoreState, saved by saveState and returned by
     * getSelectedContact.
     */
    private Contact currentContact;

    /**
     * Preset type 1 contacts (ListContact), also returned by getSections. A contact here is also
     * held in contacts or newContacts, so removals must touch both.
     */
    Vector<ListContact> memberList = new Vector<ListContact>();
    /**
     * Preset type 3 contacts (TagContact), returned by getTeachers and getContactClasses.
     */
    Vector<TagContact> contactClasses = new Vector<TagContact>();

    /**
     * Preset type 2 contacts (StudentContact).
     */
    Vector<StudentContact> parents = new Vector<StudentContact>();
    /**
     * Contacts in friend state 0 or 2. applyFriendState takes them out once state 1 or 3 arrives
     * with a positive relation id.
     */
    Vector<Contact> newContacts = new Vector<Contact>();
    Vector<Contact> otherContacts = new Vector<Contact>();

    /**
     * Counts state 0 contacts added to newContacts since the last reset; state 2 contacts are not
     * counted. getNewContactCount exposes it.
     */
    int count;

    /**
     * Loads everything from the database at construction. A failed load is only logged and leaves
     * an instance with empty vectors, which the sync methods then treat as a first sync.
     */
    protected ContactManager2() {
        if (!loadContacts()) {
            AppLog.error("peng", "load contact fail");
        }
    }

    /**
     * Places a contact according to _friendState and runs the side effects of acceptance. States 0
     * and 2 add the contact to newContacts once, thanks to the contains check. Any other state
     * adds it to contacts; with a positive relation id and state 1 or 3 it also leaves
     * newContacts. State 3 additionally saves a type 100 chat topic titled with className and a
     * fixed greeting message from the contact, shows it, and rewrites contact_friend_state to 1.
     * The greeting is therefore produced once and not again on the next load.
     */
    private void applyFriendState(Contact contact, int _friendState) {

        long currentUserID = AccountManager.getInstance().getCurrentUser().getUserId();

        if (_friendState == 0 || _friendState == 2) {

            // This branch only adds. A contact that was already in contacts stays there as well.
            if (!newContacts.contains(contact)) {
                newContacts.add(contact);
                AppLog.verbose("newContact222", " !mNewContacts.contains(c) mNewContacts.add(c)" + contact.getPosition());


                // Here role equals _friendState, because promotion only turns 1 into 3. The count
                // therefore grows for state 0 and not for state 2.
                if (contact.role == 0) {
                    incrementNewContactCount();
                }

            }
        } else {
            if (!contacts.contains(contact)) {
                contacts.add(contact);
            }

            // timestamp holds the server relation id. A contact with no id (zero or less) stays in
            // newContacts as well as joining contacts.
            if (contact.timestamp > 0 && (_friendState == 1 || _friendState == 3)) {
                if (newContacts.contains(contact)) {
                    newContacts.remove(contact);
                    AppLog.verbose("newContact222", " mNewContacts.remove" + contact.getPhone() + " FriendState=" + (int) contact.getRole() + " contactRelaID=" + contact.timestamp);
                }
            }

            if (_friendState == 3) {

                // A type 100 topic keyed by the contact's user id is the one-to-one chat. The
                // deletion paths look it up with the same pair of values.
                Topic topic = new Topic(contact.getUserId(), (short) 100);
                topic.setTopicTitle(contact.getClassName());
                topic.mLatestRecTime = new Date(System.currentTimeMillis());
                topic.mCreateTime = new Date(System.currentTimeMillis());
                // saveTopic returns the stored topic id, and the message below must carry it to
                // belong to this chat.
                topic.mTopicId = MessageManager.saveTopic(database, topic);
                ChatMessage message = new ChatMessage();
                message.mRecvTime = new Date(System.currentTimeMillis());
                message.mSenderId = contact.getUserId();
                message.mTopicId = topic.mTopicId;
                message.mType = 1;
                message.mContent = "你好，我通过了你的好友验证请求，现在我们可以开始对话啦。";
                message.mTopicType = 100;
                MessageManager.saveMessage(database, message);
                MessageManager.getInstance().showTopicMessage(topic, message, true);
                ContentValues values = new ContentValues();
                values.put("contact_friend_state", Integer.valueOf(1));
                // Writes state 1 to the stored row, so later loads treat the contact as an
                // ordinary friend. The in-memory role is left unchanged.
                database.update("contact_table", values, "contact_id =?  and userId=? ", new String[]{contact.getUserId() + "", currentUserID + ""});
            }
        }

        AppLog.verbose("newContact222", " mNewContacts.size=" + newContacts.size());
    }

    /**
     * Deletes the current account's rows from eight tables and leaves rows of other accounts
     * untouched. The in-memory vectors are not touched here; clearAll handles those. The account
     * lookup runs before the null check, so a current user must exist even when db is null.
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
     * Finds or creates the in-memory class for classIDs[i], refreshes its name and adds listed
     * members that are already in memory and not yet in the class. Unknown member ids are skipped.
     * Members no longer listed stay, and the pinyin is computed only when the class is created.
     * For example, members {A} with listed ids [A, B, X], where X is not loaded, give {A, B}.
     */
    private void updateClass(ContactParentProtocol protocol, int i) {
        SchoolContactGroup contactGroup = findClassById(protocol.classIDs[i]);
        if (contactGroup == null) {
            contactGroup = new SchoolContactGroup(protocol.classIDs[i], protocol.classNames[i],
                    AppUtils.toPinyin(protocol.classNames[i]));
            classes.add(contactGroup);
        }
        contactGroup.groupName = protocol.classNames[i];
        // A class may arrive with a null member array; it is then only created or renamed.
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
     * The parent counterpart of updateTeacher. A new parent becomes a StudentContact, kept in
     * parents when preset, and state 1 is promoted to 3 under the same rule. Fields are copied,
     * applyFriendState runs, and child details are filled from parent_info_table. The signature
     * comes from childSignatures and account is always empty. Encrypted columns are decrypted with
     * decryptNoWrap, while child_avatar and child_avatar_url are read as stored.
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
        // The parent's own signature is taken from the child signature array, matching what the
        // save methods write to contact_signature.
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

                // memos is cleared again for every row, so when several detail rows exist only the
                // last row's classes remain. The decrypted string is split as in updateTeacher:
                // "A||B" gives memos [A, B].
                String parentClassInfo = DefaultAESUtil.INSTANCE.decryptNoWrap(parentCursor.getString(parentCursor.getColumnIndex("child_class_info")));
                ((StudentContact) parent).memos.clear();

                // entries are stored joined by "||"
                while (parentClassInfo.contains("||")) {
                    ((StudentContact) parent).memos.add(parentClassInfo.substring(0, parentClassInfo.indexOf("||")));
                    // The column mapping is fixed by the save methods: child_id to studentId,
                    // child_avatar to nickname, child_avatar_url to accountNumber, child_name to
                    // studentName, child_sex to gradeLevel, child_birthday to studentNo and
                    // child_info_visible to pinned.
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
     * The same as the ContactParentProtocol overload. saveContacts(ContactTeacherProtocol,
     * boolean) calls it after the class row and its member rows are written.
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
     * The same as the ContactParentProtocol overload for the parent arrays of a
     * ContactTeacherProtocol. saveContacts(ContactTeacherProtocol, boolean) calls it with
     * serverPush as isSync, after parent_info_table has been written, because the child details
     * are read back from there.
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

        // Reads the detail row of the current account only; a parent without a row keeps its
        // earlier memos.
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




	/**
	 * The student counterpart of updateTeacher for a ContactParentProtocol, called by
	 * cacheContactProtocol after the student rows are written. A new student becomes a TagContact,
	 * kept in contactClasses when preset, and merge acts as the promotion flag. Unlike the teacher
	 * and parent helpers, it leaves account untouched and returns early when the query yields no
	 * cursor. tags are replaced only when student_info_table has rows, and tagName and checked
	 * come from the last row.
	 */
	private void loadParentStudent(ContactParentProtocol pro, int index, boolean merge) {
		Contact contact = ContactManager2.getInstance2().findContactById(pro.studentIDs[index]);
		boolean preset = false;
		if(pro.studentPreset[index] == 0 )
			preset = false;
		else 
			preset = true;
		// verifyState starts as the server state and differs from it only for the promotion case
		// below.
		byte verifyState = pro.studentFriendState[index];
		if (contact == null) {
			contact = new TagContact();
			if(preset)
				contactClasses.add((TagContact) contact);
			if (pro.studentFriendState[index] == (byte)1
				&& pro.studentPreset[index] == 0
				&& merge) {
				// Only the state passed to applyFriendState changes here; contact.role
				// below still keeps the server value.
				verifyState = (byte)3; //合并时，待确认的非预制联系人直接改为状态3
			}
		}
		contact.userId = pro.studentIDs[index];
		contact.timestamp = pro.studentContactIDs[index];
		contact.phone = pro.studentNames[index];
		contact.note = pro.studentAliasesPY[index];
		contact.gender = pro.studentSexs[index];
		contact.email = pro.studentBirthdays[index];
		contact.sortOrder = pro.studentLevels[index];
		contact.schoolName = pro.studentSignatures[index];
		contact.className = pro.studentAliases[index];
		contact.position = pro.studentPhones[index];
		contact.displayName = "";
		contact.role = pro.studentFriendState[index];
		contact.remark = pro.studentVerifyText[index];
		contact.online = preset;
		
		// applyFriendState runs before the detail query, as in the other helpers, so the student
		// is already in contacts or newContacts when its tags are read.
		applyFriendState(contact, verifyState);
		
		long user_id = AccountManager.getInstance().getCurrentUser().getUserId();
		Cursor cursor = ContactManager2.database
				.rawQuery(
						"select * from student_info_table where userId=?  and contact_id=? ",
						new String[] { user_id + "", contact.userId + "" });
		// With no cursor the tags keep their earlier contents and the method ends without reading
		// details.
		if (cursor == null)
			return;
		else if (cursor.getCount() > 0)
			((TagContact) contact).tags.clear();
		// The for header moves to the first row and stops after the last. With zero rows the body
		// is skipped and the tags stay as they were.
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			TagContact tagContact = (TagContact) contact;
			tagContact.tagName = cursor.getString(cursor.getColumnIndex("student_honor"));
			String class_info = cursor.getString(cursor
					.getColumnIndex("student_class_info"));

			// For example, "A||B" adds tag "A" in the loop and "B" after it. The cast requires
			// that a contact already stored under this id is a TagContact.
			while (class_info.contains("||")) {
				tagContact.tags.add(class_info.substring(0,
						class_info.indexOf("||")));
				class_info = class_info.substring(class_info.indexOf("||") + 2);
			}
			tagContact.tags.add(class_info);
			tagContact.checked = cursor.getInt(cursor
					.getColumnIndex("student_info_visible")) == 0 ? false : true;
		}
		cursor.close();
	}

	/**
	 * Finds or creates the custom group for groupIDs[index] with type byte 1 and pinyin computed
	 * from the name, renames it, and adds listed members that are already in memory. It is called
	 * after the group and member rows are saved. Missing members are skipped and earlier members
	 * are kept.
	 */
	private void loadGroup(ContactTeacherProtocol pro, int index) {
		ContactGroup2 group = getGroupById(pro.groupIDs[index]);
		if (group == null) {
			group = new ContactGroup2(pro.groupIDs[index], pro.groupNames[index], 
					(byte)1, AppUtils.toPinyin(pro.groupNames[index]));
			groups.add(group);
		}
		group.groupName = pro.groupNames[index];
		// A null member array leaves the group's members as they are.
		if (pro.groupUserIDs[index] != null) {
			for (int i = 0; i < pro.groupUserIDs[index].length; i++) {
				Contact contact = findContactById(pro.groupUserIDs[index][i]);
				if(contact == null) 
					continue;
				if (!group.members.contains(contact)) {
					group.members.add(contact);
				}
			}
		}
	}

	/**
	 * The same as loadParentStudent for a ContactTeacherProtocol.
	 * saveContacts(ContactTeacherProtocol, boolean) calls it with serverPush as merge, after the
	 * student rows are written.
	 */
	private void loadTeacherStudent(ContactTeacherProtocol pro, int index,
			boolean merge) {
		Contact contact = ContactManager2.getInstance2().findContactById(pro.studentIDs[index]);
		boolean preset = false;
		if(pro.studentPreset[index] == 0 )
			preset = false;
		else 
			preset = true;
		// verifyState is what applyFriendState sees; contact.role below keeps the server value.
		byte verifyState = pro.studentFriendState[index];
		if (contact == null) {
			contact = new TagContact();
			if(preset)
				contactClasses.add((TagContact) contact);
			if (pro.studentFriendState[index] == (byte)1
				&& pro.studentPreset[index] == 0
				&& merge) {
				verifyState = (byte)3; //合并时，待确认的非预制联系人直接改为状态3
			}
		}
		
		contact.userId = pro.studentIDs[index];
		contact.timestamp = pro.studentContactIDs[index];
		contact.phone = pro.studentNames[index];
		contact.note = pro.studentAliasesPY[index];
		contact.gender = pro.studentSexs[index];
		contact.email = pro.studentBirthdays[index];
		contact.sortOrder = pro.studentLevels[index];
		contact.schoolName = pro.studentSignatures[index];
		contact.className = pro.studentAliases[index];
		contact.position = pro.studentPhones[index];
		contact.displayName = "";
		contact.role = pro.studentFriendState[index];
		contact.remark = pro.studentVerifyText[index];
		contact.online = preset;
		
		applyFriendState(contact, verifyState);
		
		long user_id = AccountManager.getInstance().getCurrentUser().getUserId();
		Cursor cursor = ContactManager2.database
				.rawQuery(
						"select * from student_info_table where userId=?  and contact_id=? ",
						new String[] { user_id + "", contact.userId + "" });
		// Returns without reading details when the query gives no cursor, leaving the tags as they
		// were.
		if (cursor == null)
			return;
		else if (cursor.getCount() > 0)
			((TagContact) contact).tags.clear();
		// Each row replaces tagName and checked and appends its class entries to tags.
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			TagContact tagContact = (TagContact) contact;
			tagContact.tagName = cursor.getString(cursor
					.getColumnIndex("student_honor"));
			String class_info = cursor.getString(cursor
					.getColumnIndex("student_class_info"));

			while (class_info.contains("||")) {
				tagContact.tags.add(class_info.substring(0,
						class_info.indexOf("||")));
				class_info = class_info.substring(class_info.indexOf("||") + 2);
			}
			tagContact.tags.add(class_info);
			tagContact.checked = cursor.getInt(cursor
					.getColumnIndex("student_info_visible")) == 0 ? false : true;
		}
		cursor.close();
	}

	/**
	 * Creates the manager on first use. The constructor loads all contacts from the database, so a
	 * logged-in account must exist before the first call.
	 */
	public static ContactManager2 getInstance2() {
		if (instance == null) {
			instance = new ContactManager2();
		}
		return instance;
	}

	/**
	 * A linear search of custom groups only. Classes and the -1 groups in accountList are not
	 * searched.
	 */
	public ContactGroup2 getGroupById(long groupId) {
		for (ContactGroup2 group : groups) {
			if (group.groupId == groupId) {
				return group;
			}
		}
		return null;
	}

	/**
	 * Type 0 selects a class and type 1 a custom group, matching the topic types used for their
	 * chats. Any other type gives null.
	 */
	public ContactGroup2 getGroupByType(long id, short type) {
		if(type == 0)
			return  findClassById(id);
		else if(type == 1)
			return getGroupById(id);
		
		return null;
	}

	/**
	 * Returns the first custom group whose name matches ignoring case. Classes are not searched.
	 */
	public ContactGroup2 getGroupByName(String name) {
		for (ContactGroup2 group : groups) {
			if (group.groupName.equalsIgnoreCase(name)) {
				return group;
			}
		}
		return null;
	}

	/**
	 * Returns the live memberList vector, not a copy.
	 */
	public Vector<ListContact> getSections() {
		return memberList;
	}

	// 将服务器下发的联系人数据保存到数据库，返回涉及到的联系人id
	public Vector<Long> saveContacts(ContactParentProtocol pro, boolean fromServer) {
		// Writes a ContactParentProtocol to the tables in one transaction. In-memory objects
		// change only through applyParentProtocol. userId comes from UserInfoManager and scopes
		// every row. firstSync is true while no friend is loaded; then applyParentProtocol is
		// skipped and state 1 contacts are stored as 1, while later syncs store new non-preset
		// state 1 contacts as 3. When applyParentProtocol has run, unchanged teachers, students
		// and parents hold id -1 and are skipped below. The returned vector holds pub account,
		// teacher, parent and student ids plus the raw delContactIds values.
		long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
		boolean firstSync = false;
		{

			Vector<Contact> fs = getFriends();
			if( fs.size() == 0)
				firstSync = true;

		}

		// Pruning and change marking run only for server data after the first sync. With
		// fromServer false, every entry is written whether or not it changed.
		if (fromServer && (!firstSync)){
			this.applyParentProtocol(pro);
		}

		Vector<Long> cids = new Vector<Long>();

		// One transaction covers every write below and is committed at the end of the method. The
		// cursors are opened and closed inside it.
		database.beginTransaction();

		if (pro.classIDs != null) {// 班级的基本信息和成员信息保存到数据库中。
			for (int i = 0; i < pro.classIDs.length; i++) {
				// print fromNet
				AppLog.verbose("loadClassContactName","from Net classIDs=" + pro.classIDs[i] +"className=" + pro.classNames[i]
						+" PinYin=" + AppUtils.toPinyin(pro.classNames[i]));

				String[] args = {pro.classIDs[i] +"", userId+""};
				// Insert-or-update by class id and account. The pinyin is recomputed from the name
				// on both paths, so a renamed class also sorts under its new name.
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

				// Member links are only added in this loop. The loop condition tolerates a class
				// whose member array is null.
				for ( int j = 0; pro.classUserIDs[i] != null && j < pro.classUserIDs[i].length; j++){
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
			// Pub account ids are not checked for negative values, because applyParentProtocol
			// does not mark them.
			for (int i = 0; i < pubNum; i++) {
				cids.add(pro.pubAccountIDs[i]);

				String[] args = {pro.pubAccountIDs[i]+"", userId+""};

				AppLog.verbose("OfficalAccounts formServer count:" + pubNum);
				Cursor cursor = database.rawQuery("select * from contact_table where contact_id = ? and userId=? ", args);

				AppLog.verbose("OfficalAccounts  pubaccount=" + pro.pubAccountIDs[i] + "查表数" + cursor.getCount());
				if (cursor.getCount() == 0) {
					// Accounts are stored with contact_type 4 and an empty friend state.
					// loadContacts routes type 4 to blockedContacts before it looks at the state.
					// The name is written both as contact_name and as contact_aliass, and the text
					// columns are encrypted through DefaultAESUtil.
					Object[] args3 = {pro.pubAccountIDs[i], pro.pubAccountContactIDs[i] ,DefaultAESUtil.INSTANCE.encrypt(pro.pubAccountNames[i], 2), DefaultAESUtil.INSTANCE.encrypt(pro.pubAccountNamesPY[i], 2) ,"", DefaultAESUtil.INSTANCE.encrypt(pro.pubAccountNames[i], 2),"", pro.pubAccountPreset[i],"","",DefaultAESUtil.INSTANCE.encrypt("", 2),DefaultAESUtil.INSTANCE.encrypt(pro.pubAccountSignatures[i], 2),DefaultAESUtil.INSTANCE.encrypt("", 2),"", pro.pubAccountAvatarURLs[i]==null ? "":pro.pubAccountAvatarURLs[i], 4,userId};
					database.execSQL("insert into contact_table(contact_id,contact_server_id,contact_name,contact_pinyin_name,contact_sex,contact_aliass,contact_friend_state,contact_preset,contact_verify,contact_level,contact_phone_number,contact_signature,contact_student_birthday,contact_avatar,contact_avatar_url,contact_type,userId)values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", args3);

					Object[] args2 = {pro.pubAccountIDs[i], pro.pubAccountVisibles[i],userId};
					database.execSQL("insert into pubaccount_info_table(contact_id,pubaccount_info_visible,userId)values (?,?,?)", args2);
				}else{
					cursor.moveToFirst();
					String avatarPath = cursor.getString(cursor.getColumnIndex("contact_avatar"));
					ContentValues values = new ContentValues();

					values.put ( "contact_server_id", pro.pubAccountContactIDs[i]);

					values.put ( "contact_name", DefaultAESUtil.INSTANCE.encrypt(pro.pubAccountNames[i], 2));
					values.put ( "contact_signature", DefaultAESUtil.INSTANCE.encrypt(pro.pubAccountSignatures[i], 2));
					values.put ( "contact_pinyin_name", DefaultAESUtil.INSTANCE.encrypt ( AppUtils.toPinyin ( pro.pubAccountNames[i]), 2));
					// An update clears contact_avatar and writes only the avatar URL.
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
				// Entries set to -1 by applyParentProtocol are unchanged and skipped. They are
				// also left out of the returned ids.
				if(pro.teacherIDs[i] < 0)
					continue;
				//首选查询query contact表
				cids.add(pro.teacherIDs[i]);
				String[] args = new String[]{pro.teacherIDs[i] + "",  userId + ""};
				Cursor cursor = database.rawQuery("select * from contact_table where contact_id = ? and userId=? ", args);

				if (cursor.getCount() == 0) {//如果是第一次新增则insert此联系人进contact_table
					byte friendState = pro.teacherFriendState[i];
					// The promotion rule for new rows: after the first sync, a non-preset contact
					// arriving in state 1 is stored as 3, so the next loadContacts creates its
					// greeting chat. For example, preset 0, state 1 and firstSync false give 3,
					// while preset 1 keeps 1.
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
					// Class names are joined with "||" for storage: ["A","B","C"] becomes
					// "A||B||C", and a null entry leaves an empty string. The first element is
					// read without a length check, so each non-null entry needs at least one
					// element. Teacher class strings are stored unencrypted.
					if (pro.teacherClassInfos != null && pro.teacherClassInfos[i] != null) {
						classInfo = pro.teacherClassInfos[i][0];
						if (pro.teacherClassInfos[i].length > 1){
							for (int j = 1; j < pro.teacherClassInfos[i].length; j++){
								classInfo = classInfo + "||" + pro.teacherClassInfos[i][j];
							}
						}
					}

					Object[] args2 = {pro.teacherIDs[i], pro.teacherHonorInfos[i], classInfo, pro.teacherVisibles[i],userId};
					database.execSQL("insert into teacher_info_table(contact_id,teacher_honor,teacher_class_info,teacher_info_visible,userId)values (?,?,?,?,?)",
							args2);
				} else {
					// Existing rows take the server friend state as it arrives. Promotion applies
					// to new rows only.
					cursor.moveToFirst();
					//已存在则更新此联系人的信息
					String avatarPath = cursor.getString(cursor.getColumnIndex("contact_avatar"));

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
				// Existence needs both a parent_info_table row and a contact_table row for the
				// same account and contact. If either is missing, the insert path runs.
				Cursor cursor = database.rawQuery("select * from parent_info_table a , contact_table b where a.contact_id = b.contact_id and a.contact_id = ? and a.userId=? and a.userId=b.userId", args);

				if (cursor.getCount() == 0) {  		//如果是第一次新增则插入此联系人

					//插入联系人进contact_table
					byte friendState = pro.parentFriendState[i];
					if(firstSync == false && pro.parentPreset[i] == 0) {
						if(pro.parentFriendState[i] == 1) {
							friendState = 3;
						}
					}
					// Parents are stored with contact_type 2, the child signature as the contact
					// signature, and empty avatar columns.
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

					// A null child name or birthday becomes an empty string before encryption.
					// child_class_info is encrypted here, whereas teacher and student class
					// strings are stored as plain text.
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
					// The parent update writes no contact_avatar_url, so that column keeps
					// whatever the insert stored.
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
					// The same promotion rule as for teachers and parents, applied to new student
					// rows stored with contact_type 3.
					if(firstSync == false && pro.studentPreset[i] == 0) {
						if(pro.studentFriendState[i] == 1) {
							friendState = 3;
						}
					}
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
					// The student class string is stored as plain text, like the teacher one;
					// loadParentStudent and loadTeacherStudent split it on "||".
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
			// delContactIds are matched against contact_server_id, the relation id, not against
			// contact_id. The local contact_id found is what the detail rows and the chat topic
			// are keyed by. Ids with no matching row are still added to the result.
			for (int i = 0; i < pro.delContactIds.length; i++) {
				cids.add(pro.delContactIds[i]);
				String[] args = new String[] {pro.delContactIds[i]+ ""  ,  userId + ""};
				Cursor cursor = database.rawQuery("select * from contact_table where contact_server_id = ? and userId=? ", args);
				if(cursor.getCount() > 0){
					cursor.moveToFirst();
					// Only the first matching row is deleted. Its detail rows go with it, and so
					// does the type 100 topic for that contact.
					long mId = cursor.getLong(cursor.getColumnIndex("contact_id"));
					args = new String[] {mId+ ""  ,  userId + ""};
					database.execSQL("delete from contact_table where contact_id=? and userId=? ", args);
					database.execSQL("delete from teacher_info_table where contact_id=? and userId=? ", args);
					database.execSQL("delete from parent_info_table where contact_id=? and userId=? ", args);
					database.execSQL("delete from student_info_table where contact_id=? and userId=? ", args);

					Topic topic = MessageManager.getInstance().getTopicByReceiver(mId, (short) 100);
					MessageManager.getInstance().removeTopic(topic);
				}
				cursor.close();
			}
		}
		database.setTransactionSuccessful();
		database.endTransaction();

		// Ids are appended in processing order without de-duplication, so an id repeated in the
		// protocol appears twice.
		return cids;
	}

	/**
	 * @Description:服务器全量更新老师联系人信息
	 */
	public Vector<Long> syncContacts(final ContactTeacherProtocol protocol, boolean applyFirst) {

		// Fully updates the teacher-side contact book. It writes classes, groups, pub accounts,
		// teachers, parents and students, then deletes the relation ids in delContactIds, all in
		// one transaction that is ended in finally. When friends are loaded and applyFirst is
		// true, applyTeacherProtocol first prunes stale data and marks unchanged teachers,
		// students and parents with -1 so they are skipped. isFriendEmpty plays the role of
		// firstSync: new non-preset state 1 contacts are stored as 3 only when it is false. Apart
		// from that pruning, memory is not updated here.
		boolean isFriendEmpty = false;
		if (getFriends().size() == 0) {
			isFriendEmpty = true;
		} else if (applyFirst) {
				applyTeacherProtocol(protocol);
		}

		long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
		Vector<Long> resultList = new Vector<Long>();

		database.beginTransaction();
		// The finally block always ends the transaction. If a write throws before
		// setTransactionSuccessful, everything done inside it is rolled back.
		try {

		if (protocol.classIDs != null) {
			for (int i = 0; i < protocol.classIDs.length; i++) {
				AppLog.verbose("loadClassContactName","from Net groupId="+protocol.classNames[i]
						+" groupName="+protocol.classNames[i]
						+" PinYin="+AppUtils.toPinyin(protocol.classNames[i]));
				Cursor c = database.rawQuery(
						"select * from class_table where class_id = ? and userId=? ", new String[] { "" + protocol.classIDs[i],""+userId });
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

				// The member array is read without a null check, so every class in this protocol
				// needs a non-null member list.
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
				// replace inserts or overwrites according to the table's unique constraint, so
				// groups need no prior select, unlike classes. Membership rows are handled the
				// same way below.
				database.replace("group_table", null, valuesGroup);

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
				resultList.add(protocol.pubAccountIDs[i]);

				Cursor c = database.rawQuery("select * from contact_table where contact_id = ? and userId=? ", new String[] { "" + protocol.pubAccountIDs[i],""+userId });
				if (c.getCount() == 0) {
					AppLog.info("INSERT_CONTACT_INFO:insert into contact_table(contact_id,contact_server_id,contact_name,contact_pinyin_name,contact_sex,contact_aliass,contact_friend_state,contact_preset,contact_verify,contact_level,contact_phone_number,contact_signature,contact_student_birthday,contact_avatar,contact_avatar_url,contact_type,userId)values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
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
				if (protocol.teacherIDs[i] >= 0) {
					resultList.add(protocol.teacherIDs[i]);

					Cursor c = database.rawQuery("select * from contact_table where contact_id = ? and userId=? ", new String[] { "" + protocol.teacherIDs[i],""+userId });
					if (c.getCount() == 0) {
						byte contact_friend_state = protocol.teacherFriendState[i];
						// New rows only. An existing contact gets the raw server state in the
						// update branch.
						if (protocol.teacherPreset[i] == 0 && !isFriendEmpty) {
							if (protocol.teacherFriendState[i] == 1) {
								contact_friend_state = 3;
							}
						}
						// Teacher pinyin falls back to a conversion of the name when the alias
						// pinyin is null or empty. For example, an empty alias pinyin gives
						// AppUtils.toPinyin of the teacher name.
						String pinyin = TextUtils.isEmpty(protocol.teacherAliasesPY[i]) ? AppUtils.toPinyin(protocol.teacherNames[i]) : protocol.teacherAliasesPY[i];
						database.execSQL(
								"insert into contact_table(contact_id,contact_server_id,contact_name,contact_pinyin_name,contact_sex,contact_aliass,contact_friend_state,contact_preset,contact_verify,contact_level,contact_phone_number,contact_signature,contact_student_birthday,contact_avatar,contact_avatar_url,contact_type,userId)values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
								new Object[] { protocol.teacherIDs[i], protocol.teacherContactIDs[i], DefaultAESUtil.INSTANCE.encrypt(protocol.teacherNames[i],2),DefaultAESUtil.INSTANCE.encrypt( pinyin,2), protocol.teacherSexs[i], DefaultAESUtil.INSTANCE.encrypt(protocol.teacherAliases[i],2), (int) contact_friend_state, protocol.teacherPreset[i],
										protocol.teacherVerifyText[i], protocol.teacherLevels[i], DefaultAESUtil.INSTANCE.encrypt(protocol.teacherPhones[i],2),
										DefaultAESUtil.INSTANCE.encrypt(  protocol.teacherSignatures[i],2), DefaultAESUtil.INSTANCE.encrypt(protocol.teacherBirthdays[i],2), "", protocol.teacherAvatarURLs[i] == null ? "" : protocol.teacherAvatarURLs[i],
										1, userId });

						String classInfo = "";
						if (protocol.teacherClassInfos != null && protocol.teacherClassInfos[i] != null) {
							classInfo = protocol.teacherClassInfos[i][0];
							if (protocol.teacherClassInfos[i].length > 1) {
								for (int j = 1; j < protocol.teacherClassInfos[i].length; j++) {
									classInfo = classInfo + "||" + protocol.teacherClassInfos[i][j];
								}
							}
						}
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

					// As in the other save methods, a parent counts as present only when both the
					// parent_info_table row and the contact_table row exist for this account.
					Cursor parentCursor = database.rawQuery("select * from parent_info_table a , contact_table b where a.contact_id = b.contact_id and a.contact_id = ? and a.userId=? and a.userId=b.userId",
							new String[] { "" + protocol.parentIDs[i],""+userId });
					if (parentCursor.getCount() == 0) {
						byte contact_friend_state = protocol.parentFriendState[i];
						if (protocol.parentPreset[i] == 0 && !isFriendEmpty) {
							if (protocol.parentFriendState[i] == 1) {
								contact_friend_state = 3;
							}
						}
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
						// Child name and birthday are encrypted as they arrive here, without the
						// null-to-empty step used in saveContacts(ContactParentProtocol, boolean).
						database.execSQL(
								"insert into parent_info_table(contact_id,child_id,child_avatar,child_avatar_url,child_name,child_sex,child_birthday,child_class_info,child_info_visible,userId)values (?,?,?,?,?,?,?,?,?,?)",
								new Object[]{protocol.parentIDs[i], protocol.childIDs[i], "", protocol.childAvatarURLs[i] == null ? "" : protocol.childAvatarURLs[i],DefaultAESUtil.INSTANCE.encrypt( protocol.childNames[i],2), protocol.childSexs[i],DefaultAESUtil.INSTANCE.encrypt( protocol.childBirthdays[i],2), DefaultAESUtil.INSTANCE.encrypt(classInfo,2),
										protocol.childVisibles[i], userId });
					} else {

						parentCursor.moveToFirst();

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

		// Deletion removes the contact's custom-group memberships, its contact row and its teacher
		// and parent details, then its type 100 chat topic.
		if (protocol.delContactIds != null) {
			for (int i = 0; i < protocol.delContactIds.length; i++) {
				resultList.add(protocol.delContactIds[i]);
				Cursor contactCur = database.rawQuery("select * from contact_table where contact_server_id = ? and userId=? ", new String[] { "" + protocol.delContactIds[i],""+userId });
				if (contactCur.getCount() > 0) {
					contactCur.moveToFirst();
					long localID = contactCur.getLong(contactCur.getColumnIndex("contact_id"));

					database.execSQL("delete from group_member_table where group_member_id=? and userId=? ", new Object[] { "" + localID ,""+userId});
					database.execSQL("delete from contact_table where contact_id=? and userId=? ", new Object[] { "" + localID ,""+userId});
					database.execSQL("delete from teacher_info_table where contact_id=? and userId=? ", new Object[] { "" + localID ,""+userId});
					database.execSQL("delete from parent_info_table where contact_id=? and userId=? ", new Object[] { "" + localID ,""+userId});
					Topic topic = MessageManager.getInstance().getTopicByReceiver(localID, (short) 100);
					MessageManager.getInstance().removeTopic(topic);
				}
				contactCur.close();
			}
		}
		database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		return resultList;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Compares the in-memory book with a full ContactParentProtocol before it is saved, prunes
	 * what the server dropped and marks unchanged entries. Nothing happens while no friend is
	 * loaded. Each class in the protocol loses, in the table, every local member it does not list,
	 * and is taken out of the classes vector. Classes left in the vector afterwards lose their
	 * rows and their type 0 topic. Teachers, students and parents found in memory are kept; when
	 * every compared field is equal, their protocol id becomes -1.
	 */
	public void applyParentProtocol(ContactParentProtocol parentProtocol) {
		long myAdminID = AccountManager.getInstance().getCurrentUser().getUserId();
		
		if(getFriends().size() == 0) return ;
				
		// Starts as a copy of every friend, and each friend found in the protocol is removed from
		// it. What remains is deleted at the end: friends {A, B, C} with A and C listed deletes B.
		// Contacts only in newContacts or blockedContacts are never candidates.
		Vector<Contact> deleteContacts = new Vector<Contact>();
		

		for (Contact contact : this.contacts) {
			deleteContacts.add(contact);
		}
		// 处理班图关系
		if (parentProtocol.classIDs != null) {
			for (int i = 0; i < parentProtocol.classIDs.length; i++) {
				SchoolContactGroup classGroup = findClassById(parentProtocol.classIDs[i]);
				if(classGroup !=null ){
					if(parentProtocol.classUserIDs[i]!=null){
						for (int j = 0; j < parentProtocol.classUserIDs[i].length; j++) {
							// Listed members are taken out of the class's member vector, so the
							// loop below sees only members the server no longer lists. For
							// example, members {A, B, C} with [A, C] listed delete only B's link.
							// The vector keeps just the unlisted members afterwards.
							Contact member = classGroup.findMember(parentProtocol.classUserIDs[i][j]);
							if (member != null) {
								classGroup.members.remove(member);
							}
						}
						
						if(classGroup.members.size()> 0){
							for (Contact member : classGroup.members) {
								String[] values = new String[] {
										member.userId+"", classGroup.groupId+"",myAdminID+""
								};
								database.execSQL(
										"delete from class_member_table where class_member_id=? and class_id=?  and userId=? ",
										values);
							}
						}
					}
					// Removing matched classes leaves only unmatched ones in this.classes for the
					// pass below. Those are deleted from the tables but remain in the vector.
					this.classes.remove(classGroup);
					
				}
			}
			// The vector is iterated here and not modified inside the loop, so the Vector iterator
			// does not fail.
			if(this.classes.size()>0){
				for (SchoolContactGroup classGroup : this.classes) {
					String[] values = new String[] {
							 classGroup.groupId+"",myAdminID+""
					};
					database.execSQL(
							"delete from class_member_table where class_id=?  and userId=? ", values);
					database.execSQL(
							"delete from class_table where class_id=?  and userId=? ", values);
					
					Topic topic = MessageManager.getInstance().findTopicInList(classGroup.groupId,
							(short) 0);
					if (topic != null) {
						MessageManager.getInstance().removeTopic(topic);
					}
				}
			}
			
		}else{
			//说明 班图关系都没了
			if(this.classes.size()>0){
				// A protocol with no class list means every local class is dropped from the tables
				// along with its type 0 topic.
				for (SchoolContactGroup classGroup : this.classes) {
					String[] values = new String[] {
							 classGroup.groupId+"",myAdminID+""
					};
					database.execSQL(
							"delete from class_member_table where class_id=?  and userId=? ", values);
					database.execSQL(
							"delete from class_table where class_id=?  and userId=? ", values);
					
					Topic topic = MessageManager.getInstance().findTopicInList(classGroup.groupId,
							(short) 0);
					if (topic != null) {
						MessageManager.getInstance().removeTopic(topic);
					}
				}
			}
			
		}
		
	
		
			
		if (parentProtocol.teacherIDs !=null ) {
			
			for (int i = 0; i < parentProtocol.teacherIDs.length; i++) {
				Contact contact = findContactById(parentProtocol.teacherIDs[i]);
				if (contact != null) {
					// Fields are compared ignoring case, and a null protocol string never compares
					// equal, so such an entry is not marked and is rewritten by the save. The
					// mapping matches updateTeacher: phone against the name, note the alias
					// pinyin, className the alias, position the phone, email the birthday and
					// account the avatar URL.
					if (contact.timestamp == parentProtocol.teacherContactIDs[i]
							&& contact.phone.equalsIgnoreCase(parentProtocol.teacherNames[i])
							&& contact.note.equalsIgnoreCase(parentProtocol.teacherAliasesPY[i])
							&& contact.gender == parentProtocol.teacherSexs[i] 
									&&contact.className.equalsIgnoreCase(parentProtocol.teacherAliases[i])
									&&contact.role == parentProtocol.teacherFriendState[i]
									&&contact.remark.equalsIgnoreCase(parentProtocol.teacherVerifyText[i])
									&&contact.position.equalsIgnoreCase(parentProtocol.teacherPhones[i])
									&&contact.email.equalsIgnoreCase(parentProtocol.teacherBirthdays[i])
									&&contact.account.equalsIgnoreCase(parentProtocol.teacherAvatarURLs[i])
							) {
						// This changes the caller's protocol, and the save loops skip negative
						// ids. For example, teacherIDs [5, 7] with 5 unchanged becomes [-1, 7],
						// and only 7 is written.
						parentProtocol.teacherIDs[i] = -1;
					}
					// A found contact leaves the deletion set whether or not it changed.
					deleteContacts.remove(contact);
				}
			}
		}
		
		
		
		
		if (parentProtocol.studentIDs !=null ) {
			
			for (int i = 0; i < parentProtocol.studentIDs.length; i++) {
				Contact contact = findContactById(parentProtocol.studentIDs[i]);
				if (contact != null) {
					if (contact.timestamp == parentProtocol.studentContactIDs[i]
							&& contact.phone.equalsIgnoreCase(parentProtocol.studentNames[i])
							&& contact.note.equalsIgnoreCase(parentProtocol.studentAliasesPY[i])
							&& contact.gender == parentProtocol.studentSexs[i] 
									&&contact.className.equalsIgnoreCase(parentProtocol.studentAliases[i])
									&&contact.role == parentProtocol.studentFriendState[i]
									&&contact.remark.equalsIgnoreCase(parentProtocol.studentVerifyText[i])
									&&contact.position.equalsIgnoreCase(parentProtocol.studentPhones[i])
									&&contact.email.equalsIgnoreCase(parentProtocol.studentBirthdays[i])
									&&contact.account.equalsIgnoreCase(parentProtocol.studentAvatarURLs[i])
							) {
						parentProtocol.studentIDs[i] = -1;
					}
					deleteContacts.remove(contact);
				}
			}
		}
		
		
		
		
		
		if (parentProtocol.parentIDs !=null ) {
			
			for (int i = 0; i < parentProtocol.parentIDs.length; i++) {
				Contact contact = findContactById(parentProtocol.parentIDs[i]);
				if (contact != null) {
					if (contact.timestamp == parentProtocol.parentContactIDs[i]
							&& contact.phone.equalsIgnoreCase(parentProtocol.parentNames[i])
							&& contact.note.equalsIgnoreCase(parentProtocol.parentAliasesPY[i])
							&& contact.gender == parentProtocol.parentSexs[i] 
									&&contact.className.equalsIgnoreCase(parentProtocol.parentAliases[i])
									&&contact.role == parentProtocol.parentFriendState[i]
									&&contact.remark.equalsIgnoreCase(parentProtocol.parentVerifyText[i])
									&&contact.position.equalsIgnoreCase(parentProtocol.parentPhones[i])
									&&contact.email.equalsIgnoreCase(parentProtocol.parentBirthdays[i])
									&&contact.account.equalsIgnoreCase(parentProtocol.parentAvatarURLs[i])
							) {
						parentProtocol.parentIDs[i] = -1;
					}
					deleteContacts.remove(contact);
				}
			}
		}
		
		
		
		
		
		
		if (deleteContacts.size()>0) {
		
			for (Contact contact : deleteContacts) {
				String[] values = new String[] {
						contact.userId + "",myAdminID+""
				};
				// The contact is removed from every in-memory list it can belong to before its
				// rows are deleted. Class and group member vectors are not touched here.
				this.contacts.remove(contact);
				
				if(contact instanceof ListContact ){
					this.memberList.remove(contact);
				}
				
				if(contact instanceof TagContact){
					this.contactClasses.remove(contact);
				}
				
				if(contact instanceof StudentContact){
					this.parents.remove(contact);
				}
	
				database.execSQL("delete from contact_table where contact_id=? and userId=? ",
						values);
				database.execSQL(
						"delete from teacher_info_table where contact_id=? and userId=? ",
						values);
				
				database.execSQL(
						"delete from parent_info_table where contact_id=? and userId=? ",
						values);
				
				// findTopicInList with type 100 finds the one-to-one chat; a contact without one
				// just has its rows removed.
				Topic topic = MessageManager.getInstance().findTopicInList(contact.userId,
						(short) 100);
				if (topic != null) {

					MessageManager.getInstance().removeTopic(topic);
				}
			}
			
		}
		
		
		deleteContacts.clear();

	}

	/**
	 * The teacher-side version of applyParentProtocol. It uses the same class handling, applies
	 * the same scheme to custom groups (group_member_table, group_table, topic type 1), and
	 * deletes friends the protocol no longer lists. syncContacts runs it when applyFirst is set.
	 * Unchanged teachers, students and parents are marked -1 in the protocol, so the following
	 * save skips them.
	 */
	public void applyTeacherProtocol(ContactTeacherProtocol teacherProtocol) {
		long myAdminID = AccountManager.getInstance().getCurrentUser().getUserId();
		
		if(getFriends().size() == 0) return ;
				
		Vector<Contact> deleteContacts = new Vector<Contact>();
		

		for (Contact contact : this.contacts) {
			deleteContacts.add(contact);
		}
		// 处理班图关系
		if (teacherProtocol.classIDs != null) {
			for (int i = 0; i < teacherProtocol.classIDs.length; i++) {
				// As in applyParentProtocol, matched classes leave this.classes and the unmatched
				// ones left behind are deleted from the tables.
				SchoolContactGroup classGroup = findClassById(teacherProtocol.classIDs[i]);
				if(classGroup !=null ){
					if(teacherProtocol.classUserIDs[i]!=null){
						for (int j = 0; j < teacherProtocol.classUserIDs[i].length; j++) {
							Contact member = classGroup.findMember(teacherProtocol.classUserIDs[i][j]);
							if (member != null) {
								classGroup.members.remove(member);
							}
						}
						
						if(classGroup.members.size()> 0){
							for (Contact member : classGroup.members) {
								String[] values = new String[] {
										member.userId+"", classGroup.groupId+"",myAdminID+""
								};
								database.execSQL(
										"delete from class_member_table where class_member_id=? and class_id=?  and userId=? ",
										values);
							}
						}
					}
					this.classes.remove(classGroup);
					
				}
			}
			if(this.classes.size()>0){
				for (SchoolContactGroup classGroup : this.classes) {
					String[] values = new String[] {
							 classGroup.groupId+"",myAdminID+""
					};
					database.execSQL(
							"delete from class_member_table where class_id=?  and userId=? ", values);
					database.execSQL(
							"delete from class_table where class_id=?  and userId=? ", values);
					
					Topic topic = MessageManager.getInstance().findTopicInList(classGroup.groupId,
							(short) 0);
					if (topic != null) {
						MessageManager.getInstance().removeTopic(topic);
					}
				}
			}
			
		}else{
			//说明 班图关系都没了
			if(this.classes.size()>0){
				for (SchoolContactGroup classGroup : this.classes) {
					String[] values = new String[] {
							 classGroup.groupId+"",myAdminID+""
					};
					database.execSQL(
							"delete from class_member_table where class_id=?  and userId=? ", values);
					database.execSQL(
							"delete from class_table where class_id=?  and userId=? ", values);
					
					Topic topic = MessageManager.getInstance().findTopicInList(classGroup.groupId,
							(short) 0);
					if (topic != null) {
						MessageManager.getInstance().removeTopic(topic);
					}
				}
			}
			
		}
		
		
		// 处理圈图关系
		if (teacherProtocol.groupIDs != null) {
			for (int i = 0; i < teacherProtocol.groupIDs.length; i++) {
				// The same two-step pruning as for classes. Unlisted members lose their rows,
				// matched groups leave the groups vector, and whatever stays in it is then deleted
				// with its type 1 topic.
				ContactGroup2 group = getGroupById(teacherProtocol.groupIDs[i]);
				if(group!=null){
					if(teacherProtocol.groupUserIDs[i]!=null){
						for (int j = 0; j < teacherProtocol.groupUserIDs[i].length; j++) {
							Contact member = group.findMember(teacherProtocol.groupUserIDs[i][j]);
							if (member != null) {
								group.members.remove(member);
							}
						}
						
						if(group.members.size() >0 ){
							for (Contact member : group.members) {
								String[] values = new String[] {
										member.userId+"", group.groupId+"",myAdminID+""
								};
								database.execSQL(
										"delete from group_member_table where group_member_id=? and group_id=? and userId=? ",
										values);
							}
						}
					}
					// After this removal the groups vector holds only groups absent from the
					// protocol, until a later load or save adds them back.
					groups.remove(group);
				}
			}
			
			
			
			if(this.groups.size() > 0){
				for (ContactGroup2 group : this.groups) {
					String[] values = new String[] {
							group.groupId+"",myAdminID+""
					};
					database.execSQL(
							"delete from group_member_table where group_id=? and userId=? ", values);
					database.execSQL(
							"delete from group_table where group_id=? and userId=? ", values);
					Topic topic = MessageManager.getInstance().findTopicInList(group.groupId,
							(short) 1);
					
					if (topic != null) {
						
						MessageManager.getInstance().removeTopic(topic);
					}
				}
			}
			
		}else{
			// A protocol with no group list drops every local custom group and its chat.
			if(this.groups.size() > 0  ){
				for (ContactGroup2 group : this.groups) {
					String[] values = new String[] {
							group.groupId+"",myAdminID+""
					};
					database.execSQL(
							"delete from group_member_table where group_id=? and userId=? ", values);
					database.execSQL(
							"delete from group_table where group_id=? and userId=? ", values);
					
					Topic topic = MessageManager.getInstance().findTopicInList(group.groupId,
							(short) 1);
					
					if (topic != null) {
						
						MessageManager.getInstance().removeTopic(topic);
					}
				}
			}
			
		}
		
		
		if (teacherProtocol.teacherIDs !=null ) {
			
			for (int i = 0; i < teacherProtocol.teacherIDs.length; i++) {
				Contact contact = findContactById(teacherProtocol.teacherIDs[i]);
				if (contact != null) {
					// Same field comparison as for parents; a mismatch leaves the id in place, so
					// the save rewrites that teacher.
					if (contact.timestamp == teacherProtocol.teacherContactIDs[i]
							&& contact.phone.equalsIgnoreCase(teacherProtocol.teacherNames[i])
							&& contact.note.equalsIgnoreCase(teacherProtocol.teacherAliasesPY[i])
							&& contact.gender == teacherProtocol.teacherSexs[i] 
									&&contact.className.equalsIgnoreCase(teacherProtocol.teacherAliases[i])
									&&contact.role == teacherProtocol.teacherFriendState[i]
									&&contact.remark.equalsIgnoreCase(teacherProtocol.teacherVerifyText[i])
									&&contact.position.equalsIgnoreCase(teacherProtocol.teacherPhones[i])
									&&contact.email.equalsIgnoreCase(teacherProtocol.teacherBirthdays[i])
									&&contact.account.equalsIgnoreCase(teacherProtocol.teacherAvatarURLs[i])
							) {
						teacherProtocol.teacherIDs[i] = -1;
					}
					deleteContacts.remove(contact);
				}
			}
		}
		
		
		
		
		if (teacherProtocol.studentIDs !=null ) {
			
			for (int i = 0; i < teacherProtocol.studentIDs.length; i++) {
				Contact contact = findContactById(teacherProtocol.studentIDs[i]);
				if (contact != null) {
					if (contact.timestamp == teacherProtocol.studentContactIDs[i]
							&& contact.phone.equalsIgnoreCase(teacherProtocol.studentNames[i])
							&& contact.note.equalsIgnoreCase(teacherProtocol.studentAliasesPY[i])
							&& contact.gender == teacherProtocol.studentSexs[i] 
									&&contact.className.equalsIgnoreCase(teacherProtocol.studentAliases[i])
									&&contact.role == teacherProtocol.studentFriendState[i]
									&&contact.remark.equalsIgnoreCase(teacherProtocol.studentVerifyText[i])
									&&contact.position.equalsIgnoreCase(teacherProtocol.studentPhones[i])
									&&contact.email.equalsIgnoreCase(teacherProtocol.studentBirthdays[i])
									&&contact.account.equalsIgnoreCase(teacherProtocol.studentAvatarURLs[i])
							) {
						teacherProtocol.studentIDs[i] = -1;
					}
					deleteContacts.remove(contact);
				}
			}
		}
		
		
		
		
		
		if (teacherProtocol.parentIDs !=null ) {
			
			for (int i = 0; i < teacherProtocol.parentIDs.length; i++) {
				Contact contact = findContactById(teacherProtocol.parentIDs[i]);
				if (contact != null) {
					if (contact.timestamp == teacherProtocol.parentContactIDs[i]
							&& contact.phone.equalsIgnoreCase(teacherProtocol.parentNames[i])
							&& contact.note.equalsIgnoreCase(teacherProtocol.parentAliasesPY[i])
							&& contact.gender == teacherProtocol.parentSexs[i] 
									&&contact.className.equalsIgnoreCase(teacherProtocol.parentAliases[i])
									&&contact.role == teacherProtocol.parentFriendState[i]
									&&contact.remark.equalsIgnoreCase(teacherProtocol.parentVerifyText[i])
									&&contact.position.equalsIgnoreCase(teacherProtocol.parentPhones[i])
									&&contact.email.equalsIgnoreCase(teacherProtocol.parentBirthdays[i])
									&&contact.account.equalsIgnoreCase(teacherProtocol.parentAvatarURLs[i])
							) {
						teacherProtocol.parentIDs[i] = -1;
					}
					deleteContacts.remove(contact);
				}
			}
		}
		
		
		
		
		
		
		if (deleteContacts.size()>0) {
		
			// Deletes friends absent from every teacher, student and parent array, removing them
			// from memory, from contact_table and the teacher and parent detail tables, and from
			// the chat list.
			for (Contact contact : deleteContacts) {
				String[] values = new String[] {
						contact.userId + "",myAdminID+""
				};
				this.contacts.remove(contact);
				
				if(contact instanceof ListContact ){
					this.memberList.remove(contact);
				}
				
				if(contact instanceof TagContact){
					this.contactClasses.remove(contact);
				}
				
				if(contact instanceof StudentContact){
					this.parents.remove(contact);
				}
	
				database.execSQL("delete from contact_table where contact_id=? and userId=? ",
						values);
				database.execSQL(
						"delete from teacher_info_table where contact_id=? and userId=? ",
						values);
				
				database.execSQL(
						"delete from parent_info_table where contact_id=? and userId=? ",
						values);
				
				Topic topic = MessageManager.getInstance().findTopicInList(contact.userId,
						(short) 100);
				if (topic != null) {

					MessageManager.getInstance().removeTopic(topic);
				}
			}
			
		}
		
		
		deleteContacts.clear();

		
	}

	public void setCurrentContact(Contact curContact) {
		this.selectedContact = curContact;
	}

	public void setCurrentGroup(ContactGroup2 curGroup) {
		this.currentGroup = curGroup;
	}

	/**
	 * Sorts in place the friend list, the preset lists, the official accounts and the members of
	 * every group and class. newContacts, accountList and archivedClasses keep their order.
	 * Collections.sort is stable, so contacts with equal keys keep their previous order.
	 */
	public void sortContacts( Comparator<Contact> comparator ){
		Collections.sort(contacts, comparator);
		
		Collections.sort(memberList, comparator);
		
		Collections.sort(contactClasses, comparator);
		
		Collections.sort(parents, comparator);
		
		Collections.sort(blockedContacts, comparator);
		
		for (ContactGroup2 group : groups) {
			Collections.sort(group.members, comparator);
		}
		
		for (SchoolContactGroup schoolContactGroup : classes) {
			Collections.sort(schoolContactGroup.members, comparator);
		}
	}

	/**
	 * Writes ids under fixed keys for restoreState. current_contact_id is written when there is a
	 * current contact. The current group goes under current_class_id when it is a
	 * SchoolContactGroup and under current_group_id otherwise. Nothing is written for a null
	 * field, so keys left in the map by an earlier save remain.
	 */
	public void saveState(HashMap<String, Object> bundle) {
		if (this.currentContact != null) {
			AppLog.info("dcc", "onSaveInstance mCurContact.contactID=" + currentContact.userId);
			bundle.put("current_contact_id", currentContact.userId);
		}

		AppLog.info("dcc", "onSaveInstance mCurGroup=" + this.currentGroup);
		
		
		
		// The null test is needed only for the log line. instanceof is already false for null.
		if (this.currentGroup !=null && this.currentGroup instanceof SchoolContactGroup) {
			
			AppLog.info("dcc", "onSaveInstance mCurGroup.mGroupID=" + this.currentGroup.groupId);
			bundle.put("current_class_id", this.currentGroup.groupId);
		}else if(this.currentGroup != null ){
			AppLog.info("dcc", "onSaveInstance mCurGroup.mGroupID=" + this.currentGroup.groupId);
			bundle.put("current_group_id", this.currentGroup.groupId);
		}

		
	}

	/**
	 * Stores the caller's vector itself, so later edits to it show through getAllContacts.
	 */
	public void setSearchResults(Vector<Contact> tempResult) {
		this.allContacts =tempResult;
	}

	/**
	 * Searches accountList. loadContacts adds only groups with id -1 to it, so only that id can
	 * match.
	 */
	public ClassContactGroup findDepartment(long tempAccountID) {

		for (ClassContactGroup classContactGroup : accountList) {
			if (classContactGroup.groupId == tempAccountID ) {
				return classContactGroup;
			}
		}

		return null;
	}

	/**
	 * Returns contactClasses, the preset type 3 contacts, as a live vector.
	 */
	public Vector<TagContact> getTeachers(){
		return this.contactClasses;
	}

	/*-----------------------------服务器异步添加联系人-----------------------------------*/
	/**
	 * 接收联系人请求
	 * 
	 * @param slz
	 */
	public Vector<Long> cacheContactProtocol(ContactParentProtocol slz,
											 boolean add) {
		// Applies a pushed ContactParentProtocol to both the tables and memory, entry by entry and
		// without a transaction. Pub accounts, teachers, parents, students and classes are each
		// upserted and then mirrored through the matching update or load helper. Deletions by
		// relation id follow, then addEmptyContact. add is passed on as the promotion flag. The
		// returned ids cover pub accounts, non-negative teacher, parent and student ids, and the
		// raw delContactIds.
		AppLog.info("dcc", "modifyParentContact2Cache");
		// 写联系人数据
		long userId = AccountManager.getInstance().getCurrentUser().getUserId();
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
				// Insert-or-update keyed by contact id and account, the same scheme as the other
				// save methods.
				if (cursor.getCount() == 0) {// 如果没有重复的联系人，将数据插入

					AppLog.info("公众账号名称:" + slz.pubAccountNames[index]);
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
					contentValues
							.put("contact_server_id",
									slz.pubAccountContactIDs[index]);
					contentValues.put("contact_name",
							DefaultAESUtil.INSTANCE.encrypt(slz.pubAccountNames[index], 2));
					contentValues.put("contact_signature",
							DefaultAESUtil.INSTANCE.encrypt(
									slz.pubAccountSignatures[index], 2));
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
					database.update("pubaccount_info_table", pubInfoValues,
							"contact_id =?  and userId=? ", params);

				}
				cursor.close();
				// Memory is refreshed after the rows are written and the cursor is closed, so the
				// object reflects this call's values.
				updatePubAccount(slz, index);
			}
		}
		// -----------------------------
		if (slz.teacherIDs != null) {
			for (int index = 0; index < slz.teacherIDs.length; index++) {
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

					// Teachers promote a new non-preset state 1 row to 3 when add is true; parents
					// below do the same.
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
				// updateTeacher reloads items from teacher_info_table, so it must run after the
				// insert or update above.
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

				String[] params = {slz.parentIDs[index] + "", userId + ""};
				// 检查本地数据库是否已经有重复的家长
				Cursor cursor = database
						.rawQuery("select * from parent_info_table a , contact_table b "
								+ "where a.contact_id = b.contact_id and a.contact_id = ? and a.userId=? and a.userId=b.userId", params);
				// The join makes a parent count as present only when both its detail row and its
				// contact row exist for this account.
				if (cursor.getCount() == 0) {// 如果没有重复的联系人，将数据插入
					byte frientState = slz.parentFriendState[index];
					if (slz.parentPreset[index] == 0 && add) {
						if (slz.parentFriendState[index] == 1) {
							frientState = 3;// 验证成功
						}
					}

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

				// Runs after the rows are written, because updateParent reads the child details
				// back from parent_info_table.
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
					// For students, the stored promotion applies when add is false, the reverse of
					// the teacher and parent sections.
					if (slz.studentPreset[index] == 0 && !add) {

						if (slz.studentFriendState[index] == 1) {
							frientState = 3;// 验证成功
						}
					}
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
				// loadParentStudent reads student_info_table back, so it has to follow the writes.
				loadParentStudent(slz, index, add);

			}
		}

		// -----------------------------
		if (slz.classIDs != null) {
			for (int index = 0; index < slz.classIDs.length; index++) {
				if (add) {
					AppLog.verbose("newContact222 服务器推送联系人 班级",
							"name=" + slz.classNames[index] + " id="
									+ slz.classIDs[index]);
				}
				String[] params = {slz.classIDs[index] + "", userId + ""};
				// 检查本地数据库是否已经有重复的班级
				Cursor cursor = database.rawQuery(
						"select * from class_table where class_id = ? and userId=? ", params);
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

				// Requires a non-null member array for every class in the protocol.
				for (int i = 0; i < slz.classUserIDs[index].length; i++) {
					String[] strings = {
							slz.classIDs[index] + "", slz.classUserIDs[index][i] + ""  ,userId+""};

					// 查找班级和成员的对应关系是否已经存在
					Cursor cursor1 = database
							.rawQuery(
									"select * from class_member_table where class_id = ? and class_member_id = ?  and userId=? ",
									strings);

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
				// updateClass resolves members from memory. Classes come after the contact
				// sections, so teachers, parents and students loaded by this call are found.
				updateClass(slz, index);

			}
		}

		// -----------------------------
		if (slz.delContactIds != null) {
			for (int index = 0; index < slz.delContactIds.length; index++) {
				// The raw relation id is returned even when no local row matches it.
				ids.add(slz.delContactIds[index]);
				String[] params = new String[]{slz.delContactIds[index] + "", userId+""};
				Cursor cursor = database.rawQuery(
						"select * from contact_table where contact_server_id = ? and userId=? ", params);
				if (cursor.getCount() > 0) {

					cursor.moveToFirst();
					long contactId = cursor.getLong(cursor.getColumnIndex("contact_id"));

					String[] params2 = new String[]{contactId + "", userId + ""};
					String sql = "delete from contact_table where contact_id=? and userId=? ";
					database.execSQL(sql, params2);

					sql = "delete from teacher_info_table where contact_id=? and userId=? ";// 老师扩展表
					database.execSQL(sql, params2);

					sql = "delete from parent_info_table where contact_id=? and userId=? ";// 家长扩展表
					database.execSQL(sql, params2);

					sql = "delete from student_info_table where contact_id=? and userId=? ";// 学生扩展表
					database.execSQL(sql, params2);

					Topic topic = MessageManager.getInstance().getTopicByReceiver(
							contactId, (short) 100);
					MessageManager.getInstance().removeTopic(topic);// 删除该联系人对应的话题

				}
				cursor.close();
				// findContactByServerId searches contacts and newContacts. A contact it finds is
				// then taken out of every list that holds it, including blockedContacts.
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

		// Gives every group and class a member vector before callers iterate them.
		addEmptyContact();
		return ids;

	}

	/**
	 * 解析收到的联系人信息，存入数据库
	 * @param pro  联系人协议包
	 * @param serverPush  服务器主动推送
	 * @return 本次处理的联系人ID列表
	 */
	public Vector<Long> saveContacts(ContactTeacherProtocol pro, boolean serverPush) {
		// Applies a ContactTeacherProtocol to both the tables and memory, section by section and
		// without a transaction. The order is pub accounts, teachers, parents, classes, custom
		// groups, students, then deletions, and each upsert is followed by its in-memory helper.
		// myID from UserInfoManager scopes every row. Negative teacher, parent and student ids, as
		// applyTeacherProtocol marks them, are skipped after their log line. serverPush is passed
		// to the helpers as the promotion flag.
		long myID = UserInfoManager.getInstance().getUserInfo().getUserId();
		Vector<Long> newAddContactIDs = new Vector<Long>();
		
		//保存公众账号信息
		if(pro.pubAccountIDs != null) {
			int labelsLen = pro.pubAccountIDs.length;
			AppLog.info("公众账号个数:" + labelsLen);
			for(int i = 0; i < labelsLen; i++) {
				// The log lines are written only for pushed data, and only at verbose level.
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
					values0.put("contact_pinyin_name", DefaultAESUtil.INSTANCE.encrypt(AppUtils.toPinyin(pro.pubAccountNames[i]), 2));
					values0.put("contact_avatar", "");
					values0.put("contact_avatar_url", pro.pubAccountAvatarURLs[i]==null?"":pro.pubAccountAvatarURLs[i]);
					values0.put("contact_type", 4);
					values0.put("contact_preset", pro.pubAccountPreset[i]);
					database.update("contact_table", values0, "contact_id =?  and userId=? ", args);
					ContentValues values1 = new ContentValues();
					values1.put("pubaccount_info_visible", pro.pubAccountVisibles[i]);
					database.update("pubaccount_info_table", values1, "contact_id =?  and userId=? ", args);
				}

				cursor.close();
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
				
				// Negative ids are checked after logging, so a skipped entry still produces its
				// log line when pushed.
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
				// updateTeacher reads teacher_info_table back, so it runs once this teacher's rows
				// are written.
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
				String sql = "select * from parent_info_table a , contact_table b where a.contact_id = b.contact_id and a.contact_id = ? and a.userId=? and a.userId=b.userId";
				String[] args = new String[]{pro.parentIDs[i] + "", myID + ""};
				Cursor cursor = database.rawQuery(sql, args);
				// Present only when both the detail row and the contact row exist, as in the other
				// parent sections.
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
				// Runs after parent_info_table is written, because updateParent reads the child
				// details from it.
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
				// A class sent with no members has a null member array, as for the groups below.
				for(int j = 0; pro.classUserIDs[i] != null && j < pro.classUserIDs[i].length; j++) {
					sql = "select * from class_member_table where class_id = ? and class_member_id = ?  and userId=? ";
					String[] args1 = new String[] {
							pro.classIDs[i] + "",
							pro.classUserIDs[i][j] + "",
							myID + ""
						};
					cursor = database.rawQuery(sql, args1);
					if (cursor.getCount() == 0) {// 不存在
						sql = "insert into class_member_table(class_id,class_member_id,userId)values (?,?,?)";
						Object[] args2 = new Object[] {
								pro.classIDs[i], pro.classUserIDs[i][j], myID
						};
						database.execSQL(sql, args2);
					}
					cursor.close();
				}
				// Classes come after teachers and parents, so members of those kinds loaded
				// earlier in this call resolve. Students are written later in this method and are
				// linked in memory only if they were already loaded.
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
				// Groups use select-then-insert-or-update here, while syncContacts uses replace
				// for the same table.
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
				// A null member array links no members, and existing links are kept.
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
				// loadGroup resolves members from memory after the rows are saved; members not
				// loaded yet are skipped.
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
					// New student rows get the promotion described in the comment below only for
					// data that was not pushed.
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
				// loadTeacherStudent reads student_info_table back, so it runs after this
				// student's rows are written.
				loadTeacherStudent(pro, i, serverPush);
			}
		}
		
		//删除联系人信息
		if(pro.delContactIds != null) {
			// Deletion here also drops group and class memberships by local id, both in the tables
			// and in every loaded group and class.
			for(int i = 0; i < pro.delContactIds.length; i++) {
				newAddContactIDs.add(pro.delContactIds[i]);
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
					Topic removeTopic = MessageManager.getInstance().getTopicByReceiver(deleteCID, (short) 100);
					MessageManager.getInstance().removeTopic(removeTopic);
				}
				cursor.close();
				//删除内存中的联系人信息
				Contact deleteContact = findContactByServerId(pro.delContactIds[i]);
				// An id not loaded in contacts or newContacts needs no memory cleanup.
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

				for(SchoolContactGroup scg : classes) {
					// The null checks tolerate classes without a member vector; addEmptyContact
					// below gives them one.
					if(scg != null && scg.members != null && scg.members.contains(deleteContact))
						scg.members.remove(deleteContact);
				}
			}
		}
		
		// Runs after every section, so callers can iterate members of new groups and classes
		// without null checks.
		addEmptyContact();
		
		return newAddContactIDs;
	}

    /**
     * Prunes the loaded book against a full ContactParentProtocol in one transaction. Unfollowed
     * pub accounts, dropped classes and friends no longer listed are deleted from the tables, from
     * memory and from the message list, with their chats' unread counts passed to decreaseUnread
     * first. Classes that are still listed have their member links cleared in the table and in
     * memory, so the next save's member inserts define membership afresh. Nothing happens while no
     * friend is loaded, and the protocol is left unchanged.
     */
    public void deleteUnnecessaryParentContacts(ContactParentProtocol pro) {

        AppLog.info("XXT", "===================delUnnecessaryContact() parent begin");
        long curUserId = AccountManager.getInstance().getCurrentUser().getUserId();
        if (getFriends().size() == 0){ // 0： 列表为空
            return;
        }

        //校验联系人
        Vector<Contact> tmp = new Vector<Contact>();
        // tmp starts as a copy of the friends, and each friend found in the protocol is taken out
        // of it. The rest are deleted at the end.
        for (Contact c : contacts) {
            tmp.add(c);
        }

        // Everything up to setTransactionSuccessful is committed together.
        database.beginTransaction();
        //公众号被取消关注
        if (blockedContacts.size() > 0) {
            // Removals are collected first because removing from blockedContacts while iterating
            // it would make the Vector iterator fail.
            Vector<Contact> pubToRemove = new Vector<>();
            if (pro.pubAccountIDs != null) {
                int i;
                // An account is dropped when a full scan of pubAccountIDs ends without a match,
                // which shows as i reaching the array length. For example, ids [3, 8] and account
                // 5 scan to i == 2.
                for (Contact c : blockedContacts) {
                    for (i = 0; i < pro.pubAccountIDs.length; ++i) {
                        AppLog.info("XXT", "c.getContactID()=" + c.getUserId() + ", pro.pubAccountIDs[" + i + "]=" + pro.pubAccountIDs[i] + ", pro.pubAccountNames[" + i + "]=" + pro.pubAccountNames[i]);
                        if (c.getUserId() == pro.pubAccountIDs[i]) {
                            break;
                        }
                    }
                    AppLog.info("XXT", "#### i=" + i + ", pro.pubAccountIDs.length=" + pro.pubAccountIDs.length);
                    if (i == pro.pubAccountIDs.length) {
                        AppLog.info("XXT", "OfficalAccount add delete contact " + c.getPhone());
                        pubToRemove.add(c);
                    }
                }
            }
            else {/***服务端返回关注的公众号列表为空，表间联系人数据***/
                // A null list means the server follows no account, so every official account is
                // dropped.
                for (Contact c : blockedContacts) {
                    pubToRemove.add(c);
                }
            }

            //删除联系人
            for (Contact c : pubToRemove) {
                // Only contact_table is cleared for an account. The chat's unread count goes to
                // decreaseUnread before removeTopic.
                String[] selKey = new String[]{c.userId + "", curUserId + ""};
                database.execSQL("delete from contact_table where contact_id=? and userId=? ", selKey);
                //删除会话前必须保证其他关联表数据已删除
                Topic topicToRemove = MessageManager.getInstance().getTopicByReceiver(c.userId, (short) 100);
                if (topicToRemove != null) {
                    if (topicToRemove.unReadMsg > 0) {
                        MessageManager.getInstance().decreaseUnread(topicToRemove.unReadMsg);
                    }
                    MessageManager.getInstance().removeTopic(topicToRemove);
                }
                blockedContacts.remove(c);
            }
            pubToRemove.clear();
        }
        //班级处理
        if (classes.size() > 0) {
            Vector<SchoolContactGroup> classToRemove = new Vector<>();
            if (pro.classIDs!=null) {
                int i;
                long cid;
                for (SchoolContactGroup sc : classes) {
                    if (sc == null) {
                        continue;
                    }
                    cid = sc.groupId;
                    AppLog.info("XXT", "pro.classIDs.length=" + pro.classIDs.length);
                    for (i = 0; i < pro.classIDs.length; ++i) {
                        AppLog.info("XXT", "sc.mGroupID()=" + sc.groupId + ", pro.classIDs[" + i + "]=" + pro.classIDs[i] + ", pro.classNames[" + i + "]=" + pro.classNames[i]);
                        if (cid == pro.classIDs[i]) {
							// A matching class keeps its class row but loses all member links, in
							// the table and in memory, when it had members.
							if (sc.members != null && sc.members.size() > 0) {
                                String[] selKey = new String[]{sc.groupId + "", curUserId + ""};
                                database.execSQL("delete from class_member_table where class_id=?  and userId=? ", selKey);
                                sc.members.clear();
                            }
                            break;
                        }
                    }
                    // i equal to the length means no protocol class matched this one.
                    if (i == pro.classIDs.length) {
                        AppLog.info("XXT", "class add delete class " + sc.groupName);
                        String[] selKey = new String[]{sc.groupId + "", curUserId + ""};
                        database.execSQL("delete from class_member_table where class_id=?  and userId=? ", selKey);
                        database.execSQL("delete from class_table where class_id=?  and userId=? ", selKey);
                        Topic topicToRemove = MessageManager.getInstance().getTopicByReceiver(sc.groupId, (short) 0);
                        if (topicToRemove != null) {
                            if (topicToRemove.unReadMsg > 0) {
                                MessageManager.getInstance().decreaseUnread(topicToRemove.unReadMsg);
                            }
                            MessageManager.getInstance().removeTopic(topicToRemove);
                        }
                        classToRemove.add(sc);
                    }
                }
            }
			else {/***服务端返回班级列表为空，表间联系人数据***/
                for (SchoolContactGroup sc : classes) {
                    String[] selKey = new String[]{sc.groupId + "", curUserId + ""};
                    database.execSQL("delete from class_member_table where class_id=?  and userId=? ", selKey);
                    database.execSQL("delete from class_table where class_id=?  and userId=? ", selKey);
                    Topic topicToRemove = MessageManager.getInstance().getTopicByReceiver(sc.groupId, (short) 0);
                    if (topicToRemove != null) {
                        if (topicToRemove.unReadMsg > 0) {
                            MessageManager.getInstance().decreaseUnread(topicToRemove.unReadMsg);
                        }
                        MessageManager.getInstance().removeTopic(topicToRemove);
                    }
                    classToRemove.add(sc);
                }
            }

            // Removal is deferred until the iteration over classes ends, for the same reason as
            // pubToRemove.
            for (SchoolContactGroup g : classToRemove) {
                classes.remove(g);
            }
            classToRemove.clear();
        }
        //校验老师
        if (pro.teacherIDs!=null) {
            int i;
            // Each teacher id that resolves to a loaded contact keeps that contact. Ids not in
            // memory change nothing.
            for (i = 0; i < pro.teacherIDs.length; i++) {
                Contact c = findContactById(pro.teacherIDs[i]);
                if (c != null) {
                    tmp.remove(c);
                }
            }
        }

        //校验学生
        if (pro.studentIDs != null){
            int i;
            for (i = 0; i < pro.studentIDs.length; i++) {
                Contact c = findContactById(pro.studentIDs[i]);
                if (c != null) {
                    tmp.remove(c);
                }
            }
        }

        //校验家长
        if (pro.parentIDs != null){
            int i;
            for (i = 0; i < pro.parentIDs.length; i++) {
                Contact c = findContactById(pro.parentIDs[i]);
                if (c != null) {
                    tmp.remove(c);
                }
            }
        }

        // Friends left in tmp appear in none of the teacher, student or parent arrays. They leave
        // every in-memory list, their contact, teacher and parent rows, and their chat.
        if (tmp.size() > 0) {
            for (Contact c : tmp) {
                String[] selKey = new String[]{c.userId + "", curUserId + ""};
                contacts.remove(c);
                if (c instanceof ListContact) {
                    memberList.remove((ListContact) c);
                }
                if (c instanceof TagContact) {
                    contactClasses.remove((TagContact) c);
                }
                if (c instanceof StudentContact) {
                    parents.remove((StudentContact) c);
                }
                database.execSQL("delete from contact_table where contact_id=? and userId=? ", selKey);
                database.execSQL("delete from teacher_info_table where contact_id=? and userId=? ", selKey);
                database.execSQL("delete from parent_info_table where contact_id=? and userId=? ", selKey);

                //删除会话前必须保证其他关联表数据已删除
                Topic topicToRemove = MessageManager.getInstance().getTopicByReceiver(c.userId, (short) 100);
                if (topicToRemove != null) {
                    if (topicToRemove.unReadMsg > 0) {
                        MessageManager.getInstance().decreaseUnread(topicToRemove.unReadMsg);
                    }
                    MessageManager.getInstance().removeTopic(topicToRemove);
                }
            }
        }

        database.setTransactionSuccessful();
        database.endTransaction();

        tmp.clear();
        AppLog.info("XXT", "delUnnecessaryContact() parent end");
    }

    //老师版更新联系人列表
    public void deleteUnnecessaryTeacherContacts(ContactTeacherProtocol pro) {
        // The teacher-side version of deleteUnnecessaryParentContacts. It works the same way for
        // accounts, classes and friends and adds the same treatment for custom groups: unlisted
        // groups are deleted with their type 1 chat, and listed groups have their member links
        // cleared.
        AppLog.info("XXT", "===================delUnnecessaryContact() teacher begin");
        long curUserId = AccountManager.getInstance().getCurrentUser().getUserId();
        if (getFriends().size() == 0){ // 0： 列表为空
            return;
        }

        //校验联系人
        Vector<Contact> tmp = new Vector<Contact>();
        for (Contact c : contacts) {
            tmp.add(c);
        }
        // The transaction begins only after the early return, so an empty friend list opens none.
        database.beginTransaction();
        //公众号被取消关注
        if (blockedContacts.size() > 0) {
            Vector<Contact> pubToRemove = new Vector<>();
            if (pro.pubAccountIDs != null) {
                int i;
                for (Contact c : blockedContacts) {
                    for (i = 0; i < pro.pubAccountIDs.length; ++i) {
                        AppLog.info("XXT", "c.getContactID()=" + c.getUserId() + ", pro.pubAccountIDs[" + i + "]=" + pro.pubAccountIDs[i] + ", pro.pubAccountNames[" + i + "]=" + pro.pubAccountNames[i]);
                        if (c.getUserId() == pro.pubAccountIDs[i]) {
                            break;
                        }
                    }
                    AppLog.info("XXT", "#### i=" + i + ", pro.pubAccountIDs.length=" + pro.pubAccountIDs.length);
                    if (i == pro.pubAccountIDs.length) {
                        AppLog.info("XXT", "OfficalAccount add delete contact " + c.getPhone());
                        pubToRemove.add(c);
                    }
                }
            }
            else {/***服务端返回关注的公众号列表为空，表间联系人数据***/
                for (Contact c : blockedContacts) {
                    pubToRemove.add(c);
                }
            }

            //删除联系人
            for (Contact c : pubToRemove) {
                String[] selKey = new String[]{c.userId + "", curUserId + ""};
                database.execSQL("delete from contact_table where contact_id=? and userId=? ", selKey);

                //删除会话前必须保证其他关联表数据已删除
                Topic topicToRemove = MessageManager.getInstance().getTopicByReceiver(c.userId, (short) 100);
                if (topicToRemove != null) {
                    if (topicToRemove.unReadMsg > 0) {
                        MessageManager.getInstance().decreaseUnread(topicToRemove.unReadMsg);
                    }
                    MessageManager.getInstance().removeTopic(topicToRemove);
                }
                blockedContacts.remove(c);
            }
            pubToRemove.clear();
        }
        //班级处理
        if (classes.size() > 0) {
            Vector<SchoolContactGroup> classToRemove = new Vector<SchoolContactGroup>();

            if (pro.classIDs != null) {
                int i;
                long cid;
                for (SchoolContactGroup sc : classes) {
                    if (sc == null) {
                        continue;
                    }
                    cid = sc.groupId;
                    AppLog.info("XXT", "pro.classIDs.length=" + pro.classIDs.length);
                    for (i = 0; i < pro.classIDs.length; ++i) {
                        AppLog.info("XXT", "sc.mGroupID()=" + sc.groupId + ", pro.classIDs[" + i + "]=" + pro.classIDs[i] + ", pro.classNames[" + i + "]=" + pro.classNames[i]);
                        if (cid == pro.classIDs[i]) {
                            if (sc.members != null && sc.members.size() > 0) {
                                String[] selKey = new String[]{sc.groupId + "", curUserId + ""};
                                database.execSQL("delete from class_member_table where class_id=?  and userId=? ", selKey);
                                sc.members.clear();
                            }
                            break;
                        }
                    }
                    if (i == pro.classIDs.length) {
                        AppLog.info("XXT", "class add delete class " + sc.groupName);
                        String[] selKey = new String[]{sc.groupId + "", curUserId + ""};
                        database.execSQL("delete from class_member_table where class_id=?  and userId=? ", selKey);
                        database.execSQL("delete from class_table where class_id=?  and userId=? ", selKey);
                        Topic topicToRemove = MessageManager.getInstance().getTopicByReceiver(sc.groupId, (short) 0);
                        if (topicToRemove != null) {
                            if (topicToRemove.unReadMsg > 0) {
                                MessageManager.getInstance().decreaseUnread(topicToRemove.unReadMsg);
                            }
                            MessageManager.getInstance().removeTopic(topicToRemove);
                        }
                        classToRemove.add(sc);
                    }
                }
            }else {/***服务端返回班级列表为空，表间联系人数据***/
                for (SchoolContactGroup sc : classes) {
                    String[] selKey = new String[]{sc.groupId + "", curUserId + ""};
                    database.execSQL("delete from class_member_table where class_id=?  and userId=? ", selKey);
                    database.execSQL("delete from class_table where class_id=?  and userId=? ", selKey);
                    Topic topicToRemove = MessageManager.getInstance().getTopicByReceiver(sc.groupId, (short) 0);
                    if (topicToRemove != null) {
                        if (topicToRemove.unReadMsg > 0) {
                            MessageManager.getInstance().decreaseUnread(topicToRemove.unReadMsg);
                        }
                        MessageManager.getInstance().removeTopic(topicToRemove);
                    }
                    classToRemove.add(sc);
                }
            }

            for (SchoolContactGroup g : classToRemove) {
                classes.remove(g);
            }
            classToRemove.clear();
        }

        //群组处理
        if (groups.size() > 0) {
            // Removals are collected first so that groups is not changed while it is being
            // iterated.
            Vector<ContactGroup2> groupToRemove = new Vector<ContactGroup2>();

            if (pro.groupIDs != null) {
                int i;
                long gid;
                for (ContactGroup2 g : groups) {
                    gid = g.groupId;
                    for (i = 0; i < pro.groupIDs.length; ++i) {
                        AppLog.info("XXT", "g.mGroupID()=" + g.groupId + ", pro.groupIDs[" + i + "]=" + pro.groupIDs[i] + ", pro.groupNames[" + i + "]=" + pro.groupNames[i]);
                        if (gid == pro.groupIDs[i]) {
                            // A matched group always loses its in-memory members, but its table
                            // rows are deleted only when the vector was non-empty.
                            if (g.members.size() > 0) {
                                String[] selKey = new String[]{g.groupId + "", curUserId + ""};
                                database.execSQL("delete from group_member_table where group_id=? and userId=? ", selKey);
                            }
                            g.members.clear();
                            break;
                        }
                    }

                    // No protocol group matched, so the group, its links and its chat are removed.
                    if (i == pro.groupIDs.length) {
                        AppLog.info("XXT", "group add delete group " + g.groupName);
                        String[] selKey = new String[]{g.groupId + "", curUserId + ""};
                        database.execSQL("delete from group_member_table where group_id=? and userId=? ", selKey);
                        database.execSQL("delete from group_table where group_id=? and userId=? ", selKey);
                        Topic topicToRemove = MessageManager.getInstance().getTopicByReceiver(g.groupId, (short) 1);
                        if (topicToRemove != null) {
                            if (topicToRemove.unReadMsg > 0) {
                                MessageManager.getInstance().decreaseUnread(topicToRemove.unReadMsg);
                            }
                            MessageManager.getInstance().removeTopic(topicToRemove);
                        }
                        groupToRemove.add(g);
                    }
                }
            }else {/***服务端返回群组列表为空，表间联系人数据***/
                // A null group list drops every local custom group.
                for (ContactGroup2 g : groups) {
                    String[] selKey = new String[]{g.groupId + "", curUserId + ""};
                    database.execSQL("delete from group_member_table where group_id=? and userId=? ", selKey);
                    database.execSQL("delete from group_table where group_id=? and userId=? ", selKey);
                    Topic topicToRemove = MessageManager.getInstance().getTopicByReceiver(g.groupId, (short) 1);
                    if (topicToRemove != null) {
                        if (topicToRemove.unReadMsg > 0) {
                            MessageManager.getInstance().decreaseUnread(topicToRemove.unReadMsg);
                        }
                        MessageManager.getInstance().removeTopic(topicToRemove);
                    }
                    groupToRemove.add(g);
                }
            }

            for (ContactGroup2 g : groupToRemove) {
                groups.remove(g);
            }
            groupToRemove.clear();

        }

        //校验老师
        if (pro.teacherIDs != null) {
            int i;
            for (i = 0; i < pro.teacherIDs.length; i++) {
                Contact c = findContactById(pro.teacherIDs[i]);
                if (c != null) {
                    tmp.remove(c);
                }
            }
        }

        //校验学生
        if (pro.studentIDs != null){
            int i;
            for (i = 0; i < pro.studentIDs.length; i++) {
                Contact c = findContactById(pro.studentIDs[i]);
                if (c != null) {
                    tmp.remove(c);
                }
            }
        }

        //校验家长
        if (pro.parentIDs != null){
            int i;
            for (i = 0; i < pro.parentIDs.length; i++) {
                Contact c = findContactById(pro.parentIDs[i]);
                if (c != null) {
                    tmp.remove(c);
                }
            }
        }

        // Same final pass as the parent version: every friend not listed by the protocol is
        // removed from memory, its rows and its chat.
        if (tmp.size() > 0) {
            for (Contact c : tmp) {
                String[] selKey = new String[]{c.userId + "", curUserId + ""};
                contacts.remove(c);
                if (c instanceof ListContact) {
                    memberList.remove((ListContact) c);
                }
                if (c instanceof TagContact) {
                    contactClasses.remove((TagContact) c);
                }
                if (c instanceof StudentContact) {
                    parents.remove((StudentContact) c);
                }
                database.execSQL("delete from contact_table where contact_id=? and userId=? ", selKey);
                database.execSQL("delete from teacher_info_table where contact_id=? and userId=? ", selKey);
                database.execSQL("delete from parent_info_table where contact_id=? and userId=? ", selKey);

                //删除会话前必须保证其他关联表数据已删除
                Topic topicToRemove = MessageManager.getInstance().getTopicByReceiver(c.userId, (short) 100);
                if (topicToRemove != null) {
                    if (topicToRemove.unReadMsg > 0) {
                        MessageManager.getInstance().decreaseUnread(topicToRemove.unReadMsg);
                    }
                    MessageManager.getInstance().removeTopic(topicToRemove);
                }
            }
        }

        database.setTransactionSuccessful();
        database.endTransaction();

        tmp.clear();
        AppLog.info("XXT", "delUnnecessaryContact() teacher end");
    }

    public void setCurContact(Contact curContact) {
        this.currentContact = curContact;
    }

    /**
     * Reverses saveState by resolving the stored ids against the loaded vectors, so it must run
     * after loadContacts. The class id is read after the group id and wins when both are present.
     * A contact id of zero or less is ignored. Any exception, such as a value that is not a Long,
     * is printed and leaves the fields set so far.
     */
    public void restoreState(HashMap<String, Object> savedInstanceState) {
        try {
            Object o = savedInstanceState.get("current_contact_id");
            if (o != null) {
                long contactId = (Long) o;
                AppLog.info("dcc", "onRestoreInstance contactId=" + contactId);
                // An id that no longer resolves sets currentContact to null.
                if (contactId > 0) {
                    currentContact = findContactById(contactId);
                    AppLog.info("dcc", "mCurContact=" + currentContact);
                }
            }
            o = savedInstanceState.get("current_group_id");
            if (o != null) {
                long groupId = (Long) o;
                AppLog.info("dcc", "onRestoreInstance groupId=" + groupId);
                currentGroup = getGroupById(groupId);
                AppLog.info("dcc", "mCurGroup=" + currentGroup);
            }
            // Overrides any group restored just above.
            o = savedInstanceState.get("current_class_id");
            if (o != null) {
                long groupId = (Long) o;
                AppLog.info("dcc", "onRestoreInstance classId=" + groupId);
                currentGroup = findClassById(groupId);
                AppLog.info("dcc", "mCurGroup=" + currentGroup);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public ContactGroup2 getSelectedGroup() {
        return defaultGroup;
    }

    /**
     * A linear search of classes; returns the first match or null.
     */
    public SchoolContactGroup findClassById(long classId) {
        Iterator<SchoolContactGroup> iterator = classes.iterator();
        while (iterator.hasNext()) {
            SchoolContactGroup next = iterator.next();
            if (next.groupId == classId) {
                return next;
            }
        }
        return null;
    }

    /**
     * Searches archivedClasses, which hold only classes that had at least one resolved member when
     * loadContacts ran.
     */
    public SchoolContactGroup findClassWithMembers(long classId) {
        Iterator<SchoolContactGroup> iterator = archivedClasses.iterator();
        while (iterator.hasNext()) {
            SchoolContactGroup next = iterator.next();
            if (next.groupId == classId) {
                return next;
            }
        }
        return null;
    }

    /**
     * Searches contacts, then blockedContacts, then newContacts, and returns the first match, so a
     * contact present in two vectors resolves to the earlier one. Every entry checked in the last
     * two vectors writes a verbose log line.
     */
    public Contact findContactById(long contactId) {
        Iterator<Contact> iterator = contacts.iterator();
        while (iterator.hasNext()) {
            Contact contact = iterator.next();
            if (contact.userId == contactId)
                return contact;
        }

        iterator = blockedContacts.iterator();
        while (iterator.hasNext()) {
            Contact contact = iterator.next();
            AppLog.verbose("getContact mOffical name=" + contact.phone + " contactType=" + contact.type);
            if (contact.userId == contactId)
                return contact;
        }
        iterator = newContacts.iterator();
        while (iterator.hasNext()) {
            Contact contact = iterator.next();
            AppLog.verbose("getContact New name=" + contact.phone + " contactType=" + contact.type);
            if (contact.userId == contactId)
                return contact;
        }

        return null;
    }

    /**
     * While contacts is non-null, this gives the same answer as getFriends().size() == 0.
     */
    public boolean isFriendsEmpty() {
        if (null == contacts) {
            return true;
        } else {
            return 0 == contacts.size();
        }
    }

    /**
     * Matches the relation id held in timestamp, searching contacts and then newContacts. Official
     * accounts are not searched.
     */
    public Contact findContactByServerId(long relationId) {
        Iterator<Contact> iterator = contacts.iterator();
        while (iterator.hasNext()) {
            Contact contact = iterator.next();
            if (contact.timestamp == relationId)
                return contact;
        }

        iterator = newContacts.iterator();
        while (iterator.hasNext()) {
            Contact contact = iterator.next();
            if (contact.timestamp == relationId)
                return contact;
        }

        return null;
    }

    /**
     * Called by applyFriendState and loadContacts for each state 0 contact they add to
     * newContacts.
     */
    public void incrementNewContactCount() {
        count++;
    }

    /**
     * Looks only in contacts and returns phone, the field filled from the protocol name. An
     * unknown id gives a fixed placeholder string, never null.
     */
    public String getFriendName(long friendId) {
        Iterator<Contact> iterator = contacts.iterator();
        while (iterator.hasNext()) {
            Contact contact = iterator.next();
            if (contact.getUserId() == friendId)
                return contact.getPhone();
        }
        return "未知联系人";
    }

    public void resetNewContactCount() {
        count = 0;
    }

    /**
     * Returns className, filled from the protocol alias, searching friends first and then official
     * accounts. If the id is the current user's own, the user's name is returned; otherwise the
     * same placeholder as getFriendName.
     */
    public String getFriendDisplayName(long friendId) {
        Iterator<Contact> iterator = contacts.iterator();

        while (iterator.hasNext()) {
            Contact contact = iterator.next();
            if (contact.getUserId() == friendId) {
                return contact.getClassName();
            }
        }
        iterator = blockedContacts.iterator();
        while (iterator.hasNext()) {
            Contact contact = iterator.next();
            if (contact.getUserId() == friendId) {
                return contact.getClassName();
            }
        }
        // 判断是否为自己
        if (friendId == AccountManager.getInstance().getUserInfo().getUserId()) {
            return AccountManager.getInstance().getUserInfo().getUserName();
        }

        return "未知联系人";
    }

    /**
     * Reopens the shared database handle, then deletes the rows of contacts still pending (role 0
     * or 2) from contact_table and the three detail tables. Other entries in newContacts only
     * leave memory. The list and the count are then reset.
     */
    public void clearNewContacts() {
        database = MicroSchoolDatabase.getDatabase();
        long userid = AccountManager.getInstance().getUserInfo().getUserId();
        Iterator<Contact> iterator = newContacts.iterator();
        while (iterator.hasNext()) {
            Contact member = iterator.next();
            // Role is the stored server state, so a contact that applyFriendState promoted out of
            // 1 is not deleted here.
            if (member.getRole() == 0 || member.getRole() == 2) {
                String sql = "delete from contact_table where contact_id=? and userId=? ";
                String[] param = {"" + member.userId, "" + userid};
                database.execSQL(sql, param);
                sql = "delete from teacher_info_table where contact_id=? and userId=? ";
                database.execSQL(sql, param);
                sql = "delete from student_info_table where contact_id=? and userId=? ";
                database.execSQL(sql, param);
                sql = "delete from parent_info_table where contact_id=? and userId=? ";
                database.execSQL(sql, param);
            }
        }
        newContacts.clear();
        resetNewContactCount();
        AppLog.verbose("NewContact222 clearNewContact" + newContacts.size());
    }

    /**
     * Returns the found friend's type byte, not its role. Ids not among the friends give 2.
     */
    public byte getFriendState(long friendId) {
        Iterator<Contact> iterator = contacts.iterator();
        while (iterator.hasNext()) {
            Contact contact = iterator.next();
            if (contact.getUserId() == friendId)
                return contact.type;
        }
        return 2;
    }

    /**
     * Rebuilds every in-memory vector from the current account's rows. Returns false, leaving the
     * vectors untouched, when no database is available. Otherwise it clears them, reads
     * contact_table, then the teacher and parent details, classes, groups and the membership
     * tables, and finally sorts. contact_type picks the object: 1 ListContact, 2 StudentContact, 3
     * TagContact, 4 TeacherContact; rows of any other type are skipped.
     */
    public boolean loadContacts() {

        AppLog.verbose("getInstance() ", "loadContact");
        long userid = AccountManager.getInstance().getUserInfo().getUserId();

        database = MicroSchoolDatabase.getDatabase();
        // The early return comes before the clears below, so a failed reload keeps the previous
        // contents.
        if (null == database) {
            return false;
        }
        accountList.clear();
        groups.clear();
        contacts.clear();
        classes.clear();
        archivedClasses.clear();
        blockedContacts.clear();
        memberList.clear();
        contactClasses.clear();
        parents.clear();
        newContacts.clear();
        resetNewContactCount();

        ContactComparator comparator = new ContactComparator();
        String sql = "select * from contact_table where userId=? ";
        String[] param = {"" + userid};
        Cursor c = database.rawQuery(sql, param);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            // contact_type selects the object class and the preset list; a row with an unknown
            // type builds no object and is skipped.
            byte contactType = (byte) c.getInt(c.getColumnIndex("contact_type"));
            long contactId = c.getLong(c.getColumnIndex("contact_id"));
            // pres ==0 false
            boolean preset = 0 == c.getInt(c.getColumnIndex("contact_preset")) ? false : true;
            Contact person = null;
            if (contactType == 1) {
                person = new ListContact();
                if (preset) {
                    memberList.add((ListContact) person);
                }
            } else if (contactType == 2) {
                person = new StudentContact();
                if (preset) {
                    parents.add((StudentContact) person);
                }
            } else if (contactType == 4) {
                // 官方账号, 老师等.
                person = new TeacherContact();
            } else if (contactType == 3) {
                person = new TagContact();
                if (preset) {
                    contactClasses.add((TagContact) person);
                }
            }
            if (null != person) {
                person.userId = contactId;
                person.timestamp = c.getLong(c.getColumnIndex("contact_server_id"));
                person.phone = DefaultAESUtil.INSTANCE.decryptNoWrap(c.getString(c.getColumnIndex("contact_name")));
                person.note = DefaultAESUtil.INSTANCE.decryptNoWrap(c.getString(c.getColumnIndex("contact_pinyin_name")));
                person.gender = (byte) c.getInt(c.getColumnIndex("contact_sex"));
                person.email = DefaultAESUtil.INSTANCE.decryptNoWrap(c.getString(c.getColumnIndex("contact_student_birthday")));
                person.sortOrder = c.getInt(c.getColumnIndex("contact_level"));
                person.schoolName = DefaultAESUtil.INSTANCE.decryptNoWrap(c.getString(c.getColumnIndex("contact_signature")));
                person.className = DefaultAESUtil.INSTANCE.decryptNoWrap(c.getString(c.getColumnIndex("contact_aliass")));

                person.position = DefaultAESUtil.INSTANCE.decryptNoWrap(c.getString(c.getColumnIndex("contact_phone_number")));

                person.displayName = c.getString(c.getColumnIndex("contact_avatar"));

                person.account = c.getString(c.getColumnIndex("contact_avatar_url"));

                person.role = (byte) c.getInt(c.getColumnIndex("contact_friend_state"));

                person.remark = c.getString(c.getColumnIndex("contact_verify"));

                person.online = preset;
                AppLog.verbose("processLogin", "contactLogin load contactID=" + person.userId + " contactRelaID=" + person.timestamp + " name=" + person.phone);
                // Type 4 is routed before the state check, so official accounts never land in
                // newContacts or contacts.
                if (contactType == 4) {
                    blockedContacts.add(person);
                } else {
                    if (person.role == 0
                            || 2 == person.role) {
                        newContacts.add(person);
                        if (person.role == 0) {
                            incrementNewContactCount();
                        }
                    } else {
                        contacts.add(person);
                        // A state 3 row gets the greeting chat once. The row is rewritten to state
                        // 1 below, while the in-memory role stays 3 until the next load.
                        if (person.role == 3) {
                            // 增加一个与新添加好友/官方账号的对话记录
                            Topic topic = new Topic(person.getUserId(), (short) 100);
                            // 这里显示对方的用户名.
                            topic.setTopicTitle(person.getClassName());
                            topic.mLatestRecTime = new Date(System.currentTimeMillis());
                            topic.mCreateTime = new Date(System.currentTimeMillis());
                            // The topic id returned here links the greeting message below to this
                            // chat.
                            topic.mTopicId = MessageManager.saveTopic(database, topic);

                            ChatMessage message = new ChatMessage();
                            message.mRecvTime = new Date(System.currentTimeMillis());
                            // 这里放对方的用户ID.
                            message.mSenderId = person.getUserId();
                            message.mTopicId = topic.mTopicId;
                            message.mType = 1;

                            message.mContent = "你好，我通过了你的好友验证请求，现在我们可以开始对话啦。";
                            message.mTopicType = 100;

                            MessageManager.saveMessage(database, message);

                            MessageManager.getInstance().showTopicMessage(topic, message, true);

                            // reset the contact state in contact table.
                            ContentValues contact_values = new ContentValues();
                            contact_values.put("contact_friend_state", Integer.valueOf(1));
                            String[] param1 = {"" + person.getUserId(), "" + userid};
                            // Only the stored state changes. A crash before this update would
                            // produce the greeting again on the next load.
                            database.update("contact_table", contact_values, "contact_id =?  and userId=? ", param1);
                        }
                    }
                }
            }
            c.moveToNext();
        }
        c.close();

        sql = "select * from teacher_info_table where userId=? ";
        param = new String[]{"" + userid};
        c = database.rawQuery(sql, param);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            long contactId = c.getLong(c.getColumnIndex("contact_id"));
            // The cast requires that a contact with a teacher_info_table row is a ListContact.
            // Rows whose contact was not loaded are skipped.
            ListContact mark = (ListContact) findContactById(contactId);
            if (null != mark) {
                mark.listName = c.getString(c.getColumnIndex("teacher_honor"));
                String classes = c.getString(c.getColumnIndex("teacher_class_info"));
                // Splits the stored string as in updateTeacher: "A||B" gives items [A, B].
                while (classes.contains("||")) {
                    mark.items.add(classes.substring(0, classes.indexOf("||")));
                    classes = classes.substring(classes.indexOf("||") + "||".length());
                }
                mark.items.add(classes);
                mark.marked = 0 == c.getInt(c.getColumnIndex("teacher_info_visible")) ? false : true;
            }
            c.moveToNext();
        }
        c.close();

        sql = "select * from parent_info_table where userId=? ";
        param = new String[]{"" + userid};
        c = database.rawQuery(sql, param);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            long contactId = c.getLong(c.getColumnIndex("contact_id"));
            // The cast requires that a contact with a parent_info_table row is a StudentContact.
            // Unlike updateParent, memos is not cleared per row here.
            StudentContact parent = (StudentContact) findContactById(contactId);
            if (null != parent) {
                // The child class string is the one detail column that is decrypted before
                // splitting; teacher class strings are stored as plain text.
                String classes = DefaultAESUtil.INSTANCE.decryptNoWrap(c.getString(c.getColumnIndex("child_class_info")));
                while (classes.contains("||")) {
                    parent.memos.add(classes.substring(0, classes.indexOf("||")));
                    classes = classes.substring(classes.indexOf("||") + "||".length());
                }
                if (null != classes) {
                    parent.memos.add(classes);
                }

                parent.studentId = c.getLong(c.getColumnIndex("child_id"));
                parent.nickname = c.getString(c.getColumnIndex("child_avatar"));

                parent.accountNumber = c.getString(c.getColumnIndex("child_avatar_url"));

                parent.studentName = DefaultAESUtil.INSTANCE.decryptNoWrap(c.getString(c.getColumnIndex("child_name")));

                parent.gradeLevel = (byte) c.getInt(c.getColumnIndex("child_sex"));

                parent.studentNo = DefaultAESUtil.INSTANCE.decryptNoWrap(c.getString(c.getColumnIndex("child_birthday")));

                parent.pinned = 0 == c.getInt(c.getColumnIndex("child_info_visible")) ? false : true;
            }
            c.moveToNext();
        }
        c.close();

        sql = "select * from class_table where userId=? ";
        param = new String[]{"" + userid};
        c = database.rawQuery(sql, param);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            // Class and group ids are read as int here, while the protocols carry long ids.
            int groupId = c.getInt(c.getColumnIndex("class_id"));
            String groupName = c.getString(c.getColumnIndex("class_name"));
            String pingyinName = c.getString(c.getColumnIndex("class_pinyin_name"));
            AppLog.verbose("loadClassContactName=" + groupName + " className=" + groupName + " classPinyin=" + pingyinName);
            SchoolContactGroup group = new SchoolContactGroup(groupId, groupName, pingyinName);
            classes.add(group);
            c.moveToNext();
        }
        c.close();
        sql = "select * from group_table where userId=? ";
        param = new String[]{"" + userid};
        c = database.rawQuery(sql, param);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            int groupId = c.getInt(c.getColumnIndex("group_id"));
            String groupName = c.getString(c.getColumnIndex("group_name"));
            String pingyinName = c.getString(c.getColumnIndex("group_pinyin_name"));
            ContactGroup2 group = null;
            // A group id of -1 becomes a ClassContactGroup in accountList; every other id becomes
            // a type 1 ContactGroup2 in groups.
            if (groupId == -1) {
                group = new ClassContactGroup(groupId, groupName, pingyinName
                );
                accountList.add((ClassContactGroup) group);
            } else {
                group = new ContactGroup2(groupId, groupName, (byte) 1, pingyinName
                );
                groups.add(group);
            }
            c.moveToNext();
        }
        c.close();

        // Members of the -1 group are attached through findDepartment, and the cast requires them
        // to be ListContact objects.
        sql = "select * from group_member_table where userId=? and group_id=? ";
        param = new String[]{"" + userid, "-1"};
        c = database.rawQuery(sql, param);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            int groupId = c.getInt(c.getColumnIndex("group_id"));
            ListContact member = (ListContact) findContactById(c.getInt(c.getColumnIndex("group_member_id")));
            ClassContactGroup group = findDepartment(groupId);
            if (group != null && member != null) {
                group.members.add(member);
                AppLog.verbose("GET_SCHOOL_TEACHER_MEMBER", "from database c.name" + member.phone + " PingName=" + member.note);
            }
            c.moveToNext();
        }
        c.close();

        sql = "select * from class_member_table where userId=? ";
        param = new String[]{"" + userid};
        c = database.rawQuery(sql, param);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            int groupId = c.getInt(c.getColumnIndex("class_id"));
            // Memberships whose class or contact is not loaded are skipped.
            int contactId = c.getInt(c.getColumnIndex("class_member_id"));
            AppLog.info("classid = " + groupId);
            Contact member = findContactById(contactId);
            SchoolContactGroup group = findClassById(groupId);
            if (group != null && member != null) {
                group.members.add(member);
                // archivedClasses receives the class once per resolved membership row.
                archivedClasses.add(group);
            }
            c.moveToNext();
        }
        c.close();
        // All membership rows are read again, but getGroupById searches only groups, so the -1
        // rows find no group here.
        sql = "select * from group_member_table where userId=? ";
        param = new String[]{"" + userid};
        c = database.rawQuery(sql, param);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            int groupId = c.getInt(c.getColumnIndex("group_id"));
            Contact member = findContactById(c.getInt(c.getColumnIndex("group_member_id")));
            ContactGroup2 group = getGroupById(groupId);
            if (group != null && member != null) {
                group.members.add(member);
                AppLog.verbose("GET_GROUP_MEMBER", "c.name" + member.phone);
            }
            c.moveToNext();
        }
        c.close();
        // Sorting runs last so that group and class members added above are ordered too.
        sortContacts(comparator);

        sortGroups();
        return true;
    }

    public void sortContacts() {
        sortContacts(new ContactComparator());
    }

    /**
     * Orders custom groups by groupRemark using GroupComparator; classes and accountList are not
     * sorted here.
     */
    public void sortGroups() {
        Comparator comparator = new GroupComparator();
        Collections.sort(groups, comparator);
    }

    /**
     * Orders groups by groupRemark, comparing upper-cased chars by their UTF-16 value. A remark
     * that is a prefix of the other sorts first. A null group or remark compares equal to
     * anything, so such entries keep their place in a stable sort. For example, "ab" against "AC"
     * has an equal first char and 'B' < 'C', giving -1; "ab" against "abc" also gives -1.
     */
    public class GroupComparator implements Comparator {

        @Override
        public int compare(Object object1, Object object2)// 实现接口中的方法
        {
            return compareGroups((ContactGroup2) object1, (ContactGroup2) object2); // 调用排序方法
        }

        public int compareGroups(ContactGroup2 group1, ContactGroup2 group2) {
            if (null != group1 && null != group2) {
                if (null != group1.groupRemark && null != group2.groupRemark) {
                    char[] array1 = group1.groupRemark.toUpperCase().toCharArray();
                    char[] array2 = group2.groupRemark.toUpperCase().toCharArray();
                    int min = Math.min(array1.length, array2.length);
                    for (int i = 0; i < min; i++) {
                        if (array1[i] < array2[i]) {
                            return -1;
                        } else if (array1[i] > array2[i]) {
                            return 1;
                        }
                    }
                    if (array1.length < array2.length) {
                        return -1;
                    } else if (array1.length > array2.length) {
                        return 1;
                    }
                }

            }

            return 0;
        }

    }

    // 按拼音名比较联系人
    public class ContactComparator implements Comparator {

        @Override
        public int compare(Object object1, Object object2) {
            return compareContacts((Contact) object1, (Contact) object2);
        }

        /**
         * Orders contacts by note, the pinyin field, using the same char-by-char rule as
         * GroupComparator. Digits sort before letters, and chars outside ASCII sort after them. A
         * null contact or note compares equal to anything, so it keeps its relative place.
         */
        public int compareContacts(Contact contact1, Contact contact2) {
            if (null != contact1 && null != contact2) {
                if (null != contact1.note && null != contact2.note) {
                    char[] array1 = contact1.note.toUpperCase().toCharArray();
                    char[] array2 = contact2.note.toUpperCase().toCharArray();
                    int min = Math.min(array1.length, array2.length);
                    for (int i = 0; i < min; i++) {
                        if (array1[i] < array2[i]) {
                            return -1;
                        } else if (array1[i] > array2[i]) {
                            return 1;
                        }
                    }
                    if (array1.length < array2.length) {
                        return -1;
                    } else if (array1.length > array2.length) {
                        return 1;
                    }
                }

            }

            return 0;
        }

    }

    public Vector<ContactGroup2> getGroups() {
        return groups;
    }

    public Vector<ClassContactGroup> getSchoolGroups() {
        return accountList;
    }

    public Vector<SchoolContactGroup> getClasses() {
        return classes;
    }

    public Vector<Contact> getFriends() {
        return contacts;
    }

    public Vector<Contact> getNewContacts() {
        return newContacts;
    }

    public Vector<TagContact> getContactClasses() {
        return contactClasses;
    }

    public Vector<Contact> getOfficialContacts() {
        return blockedContacts;
    }

    /**
     * Returns currentGroup, set by setCurrentGroup or restoreState.
     */
    public ContactGroup2 getDefaultGroup() {
        return currentGroup;
    }

    public Contact getSelectedContact() {
        return currentContact;
    }

    /**
     * Empties the main vectors and the new-contact count, then drops the singleton so the next
     * getInstance2 builds a manager that reloads from the database. accountList, archivedClasses
     * and allContacts are not cleared, but the new instance starts with its own vectors. Callers
     * still holding a vector from a getter keep the old, now emptied, one.
     */
    public void clearAll() {
        if (groups != null)
            groups.clear();
        if (contacts != null)
            contacts.clear();
        if (classes != null)
            classes.clear();
        if (memberList != null)
            memberList.clear();
        if (contactClasses != null)
            contactClasses.clear();
        if (parents != null)
            parents.clear();
        if (newContacts != null)
            newContacts.clear();
        if (blockedContacts != null)
            blockedContacts.clear();
        resetNewContactCount();
        instance = null;
    }

    public Vector<Contact> getAllContacts() {
        return allContacts;
    }

    public int getNewContactCount() {
        return count;
    }

    public static ContactManager2 getInstance() {
        return getInstance2();
    }

    public Contact getContact(long contactId) {
        return findContactById(contactId);
    }

    /** The type of the contact (Contact.type: 1 teacher, 2 parent, ...), 0 when it is unknown. */
    public byte getContactType(long contactId) {
        Contact contact = findContactById(contactId);
        return contact == null ? 0 : contact.getType();
    }

    /** Gives every class and group that has no member list an empty one. */
    public void addEmptyContact() {
        // Runs at the end of cacheContactProtocol and saveContacts(ContactTeacherProtocol,
        // boolean), after those methods may have created groups and classes.
        for (ContactGroup2 group : groups) {
            if (group.members == null) {
                group.members = new Vector<Contact>();
            }
        }
        for (SchoolContactGroup group : classes) {
            if (group.members == null) {
                group.members = new Vector<Contact>();
            }
        }
    }
}
