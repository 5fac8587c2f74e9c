package com.obnolio.xiaoxuntong.contact;

import com.obnolio.microschool.protocol.ContactParentProtocol;
import com.obnolio.microschool.protocol.ContactTeacherProtocol;
import com.obnolio.xiaoxuntong.message.MessageManager;
import com.obnolio.xiaoxuntong.message.Topic;
import com.obnolio.xiaoxuntong.util.AppLog;
import java.util.HashMap;
import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Keeps the in-memory contact, class, group and public-account lists next to their rows in the
 * shared encrypted database. The delete methods below keep the lists and the rows in step. Every
 * row they delete is keyed by the current user's id as well, so rows stored for other accounts in
 * the same database are left alone.
 */
public class ContactManager2 {
	
    /**
     * Static, so every instance writes through the same database handle.
     */
    private static SQLiteDatabase database;
	
	static ContactManager2 instance;

	
	private ContactGroup2 currentGroup;
	

	private Contact currentContact;
	Contact selectedContact;
	
	
	Vector<ContactGroup2> groups=new Vector<ContactGroup2>();
	
	Vector<ClassContactGroup> accountList=new Vector<ClassContactGroup>();
	Vector<SchoolContactGroup> classes=new Vector<SchoolContactGroup>();
	Vector<SchoolContactGroup> archivedClasses=new Vector<SchoolContactGroup>();
	Vector<Contact> contacts=new Vector<Contact>();
	Vector<Contact> blockedContacts=new Vector<Contact>();
	Vector<ListContact> memberList = new Vector<ListContact>();
	Vector<TagContact> contactClasses=new Vector<TagContact>();
	Vector<StudentContact> parents=new Vector<StudentContact>();
	Vector<Contact> otherContacts=new Vector<Contact>();
	
	int count;
	
	ContactGroup2 defaultGroup;
	
    /**
     * Reconciles local data with the server's lists in pro. Blocked contacts absent from
     * pubAccountIDs are dropped, then classes absent from classIDs. Last, every contact not found
     * through teacherIDs, studentIDs or parentIDs is dropped. A null ID list counts as empty: with
     * all three null, every contact is deleted.
     */
    public void deleteUnnecessaryParentContacts(ContactParentProtocol pro) {

        AppLog.info("XXT", "===================delUnnecessaryContact() parent begin");
        long curUserId = AccountManager.getInstance().getCurrentUser().getUserId();
        // Returns before the transaction opens, so nothing is deleted while getFriends() is empty.
        if (getFriends().size() == 0){ // 0： 列表为空
            return;
        }

        //校验联系人
        Vector<Contact> tmp = new Vector<Contact>();
        // Works on a copy because matched contacts are taken out of tmp, and leftovers are removed
        // from contacts while tmp is iterated. Removing from contacts during its own for-each
        // would throw ConcurrentModificationException.
        for (Contact c : contacts) {
            tmp.add(c);
        }

        // All table deletes from here to setTransactionSuccessful are committed together by
        // endTransaction.
        database.beginTransaction();
        //公众号被取消关注
        if (blockedContacts.size() > 0) {
            Vector<Contact> pubToRemove = new Vector<>();
            if (pro.pubAccountIDs != null) {
                int i;
                for (Contact c : blockedContacts) {
                    for (i = 0; i < pro.pubAccountIDs.length; ++i) {
                        // The log reads pubAccountNames[i] for every i it checks, so
                        // pubAccountNames must be at least as long as pubAccountIDs.
                        AppLog.info("XXT", "c.getContactID()=" + c.getUserId() + ", pro.pubAccountIDs[" + i + "]=" + pro.pubAccountIDs[i] + ", pro.pubAccountNames[" + i + "]=" + pro.pubAccountNames[i]);
                        if (c.getUserId() == pro.pubAccountIDs[i]) {
                            break;
                        }
                    }
                    AppLog.info("XXT", "#### i=" + i + ", pro.pubAccountIDs.length=" + pro.pubAccountIDs.length);
                    // i reaches the array length only when no id matched and the loop ran out
                    // without break. An empty array therefore marks every blocked contact for
                    // removal.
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
                // Bind arguments are strings, so both long ids are turned into text. Example:
                // userId 42 and current user 7 give {"42", "7"}.
                String[] selKey = new String[]{c.userId + "", curUserId + ""};
                database.execSQL("delete from contact_table where contact_id=? and userId=? ", selKey);
                //删除会话前必须保证其他关联表数据已删除
                Topic topicToRemove = MessageManager.getInstance().getTopicByReceiver(c.userId, (short) 100);
                if (topicToRemove != null) {
                    // The unread total is lowered by this topic's count before the topic goes, so
                    // the global badge does not keep counting messages that no longer exist.
                    if (topicToRemove.unReadMsg > 0) {
                        MessageManager.getInstance().decreaseUnread(topicToRemove.unReadMsg);
                    }
                    MessageManager.getInstance().removeTopic(topicToRemove);
                }
                // Safe here because the loop runs over pubToRemove, not blockedContacts.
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
							// A class the server still lists keeps its class_table row. Only its
							// members are cleared, both in class_member_table and in memory.
							if (sc.members != null && sc.members.size() > 0) {
                                String[] selKey = new String[]{sc.groupId + "", curUserId + ""};
                                database.execSQL("delete from class_member_table where class_id=?  and userId=? ", selKey);
                                sc.members.clear();
                            }
                            break;
                        }
                    }
                    // Same sentinel as above: no break means the class id is absent from classIDs.
                    // The class row, its members and its topic are all removed.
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
                // Every local class is dropped when the server sends no class list.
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

            // Removal is deferred to here because classes cannot be changed while the loops above
            // iterate it.
            for (SchoolContactGroup g : classToRemove) {
                classes.remove(g);
            }
            classToRemove.clear();
        }
        //校验老师
        if (pro.teacherIDs!=null) {
            int i;
            // Vector.remove uses equals and drops only the first match, so an id repeated in the
            // array, or an id with no local contact, leaves tmp unchanged.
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

        // What is left in tmp is every local contact that none of the three server ID lists
        // mentions.
        if (tmp.size() > 0) {
            for (Contact c : tmp) {
                String[] selKey = new String[]{c.userId + "", curUserId + ""};
                contacts.remove(c);
                // These checks are separate ifs rather than else-if, so an object of several of
                // these types leaves every list it is in.
                if (c instanceof ListContact) {
                    memberList.remove((ListContact) c);
                }
                if (c instanceof TagContact) {
                    contactClasses.remove((TagContact) c);
                }
                if (c instanceof StudentContact) {
                    parents.remove((StudentContact) c);
                }
                // Info rows in both the teacher and parent tables are deleted whatever the
                // contact's type, so no orphan row survives under the same contact_id.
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

        // Marks success; endTransaction below then commits every delete issued since
        // beginTransaction.
        database.setTransactionSuccessful();
        database.endTransaction();

        tmp.clear();
        AppLog.info("XXT", "delUnnecessaryContact() parent end");
    }
    //老师版更新联系人列表
    public void deleteUnnecessaryTeacherContacts(ContactTeacherProtocol pro) {
        // Teacher-side counterpart of deleteUnnecessaryParentContacts. It runs the same steps and
        // adds a pass over groups against pro.groupIDs before the contact check.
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
            // Groups follow the class rules. A listed group loses only its members, an unlisted
            // one loses its group_table row and topic too, and a null groupIDs drops all groups.
            Vector<ContactGroup2> groupToRemove = new Vector<ContactGroup2>();

            if (pro.groupIDs != null) {
                int i;
                long gid;
                for (ContactGroup2 g : groups) {
                    gid = g.groupId;
                    for (i = 0; i < pro.groupIDs.length; ++i) {
                        AppLog.info("XXT", "g.mGroupID()=" + g.groupId + ", pro.groupIDs[" + i + "]=" + pro.groupIDs[i] + ", pro.groupNames[" + i + "]=" + pro.groupNames[i]);
                        if (gid == pro.groupIDs[i]) {
                            if (g.members.size() > 0) {
                                String[] selKey = new String[]{g.groupId + "", curUserId + ""};
                                database.execSQL("delete from group_member_table where group_id=? and userId=? ", selKey);
                            }
                            // Unlike the class branch, in-memory members are cleared even when the
                            // list is already empty, and members is assumed non-null.
                            g.members.clear();
                            break;
                        }
                    }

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
     * Restores the selection from saved state. Each value must be a Long, because the casts below
     * throw for any other type.
     */
    public void restoreState(HashMap<String, Object> savedInstanceState) {
        try {
            Object o = savedInstanceState.get("current_contact_id");
            if (o != null) {
                // A ClassCastException here is caught below and skips the remaining keys, so
                // restoration can stop partway.
                long contactId = (Long) o;
                AppLog.info("dcc", "onRestoreInstance contactId=" + contactId);
                // Ids of zero or less are ignored and currentContact keeps its previous value.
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
            o = savedInstanceState.get("current_class_id");
            if (o != null) {
                long groupId = (Long) o;
                AppLog.info("dcc", "onRestoreInstance classId=" + groupId);
                // Classes and groups share currentGroup, so when both ids were saved the class,
                // read last, wins.
                currentGroup = findClassById(groupId);
                AppLog.info("dcc", "mCurGroup=" + currentGroup);
            }
        } catch (Exception e) {
            // Any failure is only printed; whatever was assigned before it stays in place.
            e.printStackTrace();
        }

    }
	
	
}
