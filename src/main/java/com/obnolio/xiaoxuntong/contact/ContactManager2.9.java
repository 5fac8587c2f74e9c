package com.obnolio.xiaoxuntong.contact;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.message.ChatMessage;
import com.obnolio.xiaoxuntong.message.MessageManager;
import com.obnolio.xiaoxuntong.message.Topic;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.DefaultAESUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Holds the logged-in user's contacts, groups and classes in memory, loaded from the encrypted
 * database by loadContacts.
 */
public class ContactManager2 {
    static ContactManager2 instance;
    /**
     * Refreshed from MicroSchoolDatabase at the start of each load and clear, so it is not read
     * before one of them has run.
     */
    private static SQLiteDatabase database;
    private ContactGroup2 currentGroup;
    private Contact currentContact;
    private Context context;
    Vector<Contact> contacts = new Vector<Contact>();
    Vector<Contact> blockedContacts = new Vector<Contact>();

    Vector<TagContact> contactClasses = new Vector<TagContact>();
    Vector<StudentContact> parents = new Vector<StudentContact>();
    Vector<Contact> newContacts = new Vector<Contact>();
    Vector<Contact> otherContacts = new Vector<Contact>();
    Contact selectedContact;
    ContactGroup2 defaultGroup;
    /**
     * Number of role-0 contacts found by the last load, plus explicit increments.
     */
    int count;
    Vector<ClassContactGroup> accountList = new Vector<ClassContactGroup>();
    Vector<ContactGroup2> groups = new Vector<ContactGroup2>();
    Vector<SchoolContactGroup> classes = new Vector<SchoolContactGroup>();
    Vector<SchoolContactGroup> archivedClasses = new Vector<SchoolContactGroup>();
    Vector<ListContact> memberList = new Vector<ListContact>();
    Vector<Contact> allContacts = new Vector<>();

    /**
     * Returns defaultGroup; getDefaultGroup returns currentGroup instead.
     */
    public ContactGroup2 getSelectedGroup() {
        return defaultGroup;
    }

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
     * Searches contacts, then blockedContacts, then newContacts, and returns the first match, or
     * null. Later loaders rely on this to attach info rows, so a contact must already sit in one
     * of these lists.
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

    public boolean isFriendsEmpty() {
        if (null == contacts) {
            return true;
        } else {
            return 0 == contacts.size();
        }
    }

    /**
     * Matches on timestamp, which holds contact_server_id after loading. Unlike findContactById it
     * does not search blockedContacts.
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

    public void incrementNewContactCount() {
        count++;
    }

    /**
     * Returns the phone field, which holds the decrypted contact_name. Only contacts is searched,
     * not blocked or new contacts.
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
     * Returns the className field, which holds the decrypted contact_aliass. If no friend or
     * official contact matches, the current user's own name is returned for their id, else the
     * fallback text.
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
     * Deletes rows only for members in role 0 or 2. The same contact_id/userId pair is used for
     * all four tables, so a contact's info rows go with it. The list is cleared and the count
     * reset even when nothing matched.
     */
    public void clearNewContacts() {
        database = MicroSchoolDatabase.getDatabase();
        long userid = AccountManager.getInstance().getUserInfo().getUserId();
        Iterator<Contact> iterator = newContacts.iterator();
        while (iterator.hasNext()) {
            Contact member = iterator.next();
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
     * Returns the contact's type, or 2 when friendId is not in contacts.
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
     * Rebuilds all in-memory lists for the logged-in user from the database. Returns false only
     * when no database is available; otherwise lists are cleared first, so a reload replaces
     * rather than appends.
     */
    public boolean loadContacts() {

        AppLog.verbose("getInstance() ", "loadContact");
        long userid = AccountManager.getInstance().getUserInfo().getUserId();

        database = MicroSchoolDatabase.getDatabase();
        if (null == database) {
            return false;
        }
        accountList.clear();
        groups.clear();
        contacts.clear();
        classes.clear();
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
        // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
        // runs.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            byte contactType = (byte) c.getInt(c.getColumnIndex("contact_type"));
            long contactId = c.getLong(c.getColumnIndex("contact_id"));
            // pres ==0 false
            boolean preset = 0 == c.getInt(c.getColumnIndex("contact_preset")) ? false : true;
            Contact person = null;
            // Type 1 is ListContact, 2 StudentContact, 3 TagContact and 4 TeacherContact. Any
            // other type leaves person null and the row is skipped.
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
                // Text columns read through decryptNoWrap are stored encrypted. Avatar, avatar URL
                // and verify columns are read as stored.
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
                // Routing order: type 4 always goes to blockedContacts whatever its role. Roles 0
                // and 2 go to newContacts, but only role 0 raises the new-contact count. Every
                // other role goes to contacts.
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
                        // Accepting a contact in role 3 opens a topic of type 100 and stores a
                        // greeting message. Row state is then set to 1 so later loads put the
                        // contact in contacts without repeating the greeting. Without that update,
                        // every reload would create another topic and message.
                        if (person.role == 3) {
                            // 增加一个与新添加好友/官方账号的对话记录
                            Topic topic = new Topic(person.getUserId(), (short) 100);
                            // 这里显示对方的用户名.
                            topic.setTopicTitle(person.getClassName());
                            topic.mLatestRecTime = new Date(System.currentTimeMillis());
                            topic.mCreateTime = new Date(System.currentTimeMillis());
                            // The topic is saved first because the message needs the returned
                            // topic id; reversing these steps would store the message with an
                            // unset topic id.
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
                            database.update("contact_table", contact_values, "contact_id =?  and userId=? ", param1);
                        }
                    }
                }
            }
            c.moveToNext();
        }
        c.close();

        // Must run after the contact_table pass, since rows are matched through findContactById.
        // The matched contact has to be a ListContact (type 1) for the cast to hold.
        sql = "select * from teacher_info_table where userId=? ";
        param = new String[]{"" + userid};
        c = database.rawQuery(sql, param);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            long contactId = c.getLong(c.getColumnIndex("contact_id"));
            ListContact mark = (ListContact) findContactById(contactId);
            if (null != mark) {
                mark.listName = c.getString(c.getColumnIndex("teacher_honor"));
                String classes = c.getString(c.getColumnIndex("teacher_class_info"));
                // Splits on "||": "A||B||C" gives items A, B and C. The last piece is always
                // added, so a value without "||" adds one item and an empty value adds one empty
                // item.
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
            StudentContact parent = (StudentContact) findContactById(contactId);
            if (null != parent) {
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

        // Classes are loaded before class_member_table is read, because members are attached
        // through findClassById, which only searches classes.
        sql = "select * from class_table where userId=? ";
        param = new String[]{"" + userid};
        c = database.rawQuery(sql, param);
        c.moveToFirst();
        while (!c.isAfterLast()) {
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
            // Rows with group_id -1 become ClassContactGroup entries in accountList. Any other id
            // becomes a plain ContactGroup2 in groups.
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

        // Reads only the -1 group's members, after both group lists are built. Matched members
        // must be ListContact instances for the cast to hold.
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
            int contactId = c.getInt(c.getColumnIndex("class_member_id"));
            AppLog.info("classid = " + groupId);
            Contact member = findContactById(contactId);
            SchoolContactGroup group = findClassById(groupId);
            if (group != null && member != null) {
                group.members.add(member);
                // The group is added once per matched member row, so the same group can appear
                // here several times; findClassWithMembers returns the first.
                archivedClasses.add(group);
            }
            c.moveToNext();
        }
        c.close();
        // This query has no group_id filter, so the -1 rows are read again and handed to
        // getGroupById.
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
        // Sorting comes last, after every list and group has been filled.
        sortContacts(comparator);

        sortGroups();
        return true;
    }

    public void sortContacts() {
        sortContacts(new ContactComparator());
    }

    public void sortGroups() {
        Comparator comparator = new GroupComparator();
        Collections.sort(groups, comparator);
    }

    public class GroupComparator implements Comparator {

        @Override
        public int compare(Object object1, Object object2)// 实现接口中的方法
        {
            return compareGroups((ContactGroup2) object1, (ContactGroup2) object2); // 调用排序方法
        }

        /**
         * Same ordering as ContactComparator, applied to groupRemark. A null group or null remark
         * on either side yields 0.
         */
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
         * Orders by note, which holds the pinyin name, uppercased and compared by UTF-16 code unit
         * rather than locale collation. A shorter prefix sorts first, so "AB" comes before "ABC".
         * A null contact or null note on either side yields 0.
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

    public ContactGroup2 getDefaultGroup() {
        return currentGroup;
    }

    public Contact getSelectedContact() {
        return currentContact;
    }

    /**
     * Clears the main lists and the new-contact count, and drops the static instance reference.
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

}
