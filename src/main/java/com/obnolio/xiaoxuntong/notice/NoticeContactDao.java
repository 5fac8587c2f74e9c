/*
 * Stores and reads notice contacts in the three notice_contact tables, and also holds the
 * selection state used when picking recipients. saveSchools empties the tables, then writes every
 * member, class and school inside one transaction. It also stores the admin flag and sender name
 * on the current user, then reloads through loadSchoolsFromDb. loadSchoolsFromDb rebuilds schools
 * for the current user, with classes ordered by auto_key_id and their members. findUserById reads
 * a single member row. getSelectedNames walks the selected tree into a display string, and
 * saveState and restoreState carry the count and editing flag through a map.
 */
package com.obnolio.xiaoxuntong.notice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obnolio.microschool.protocol.notice.ContactGroup;
import com.obnolio.microschool.protocol.notice.SchoolGroup;
import com.obnolio.microschool.protocol.notice.UserInfo;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.adapter4.TreeNode;
import com.obnolio.xiaoxuntong.util.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class NoticeContactDao
{

    /**
     * Set by setSelectedNode and walked by getSelectedNames.
     */
    private TreeNode selectedNode = null;// 联系人树顶节点

    private List<SchoolGroup> schools = new ArrayList<SchoolGroup>();

    private int selectedCount = 0;// 选中的联系人的数量

    /**
     * Created on the first getInstance call; later calls reuse it and ignore their Context.
     */
    private static NoticeContactDao instance;

    private SchoolGroup selectedSchool;

    protected SQLiteDatabase database = null;

    private boolean editing = false;

    /**
     * Protected rather than private, so subclasses in other packages can call it.
     */
    protected NoticeContactDao(Context context)
    {
        this.database = MicroSchoolDatabase.getDatabase(context);
    }

    public static NoticeContactDao getInstance(Context context)
    {

        if (instance == null)
        {
            instance = new NoticeContactDao(context);
        }
        return instance;
    }

    /**
     * Replaces school.groups with the school's class rows of every class_type, in auto_key_id
     * order, loading each class's members as it is added.
     */
    private void loadGroups(SchoolGroup school)
    {
        final String sql = "select * from notice_contact_class_table where school_id=? " + " order by auto_key_id asc";
        String[] selectionArgs =
        { school.groupId + "" };

        Cursor cursor = this.database.rawQuery(sql, selectionArgs);
        school.groups.clear();
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                ContactGroup contactGroup = new ContactGroup();
                contactGroup.groupId = cursor.getLong(cursor.getColumnIndex("class_id"));
                contactGroup.groupName = cursor.getString(cursor.getColumnIndex("class_name"));
                contactGroup.groupType = (byte) cursor.getInt(cursor.getColumnIndex("class_type"));
                AppLog.verbose("getClassInDB", "get contactGroup=" + contactGroup.groupName);
                school.groups.add(contactGroup);
                loadMembers(contactGroup);
            }
            cursor.close();
        }
    }

    /**
     * Appends every member row for this class_id; loadGroups calls it only on groups it has just
     * created.
     */
    private void loadMembers(ContactGroup group)
    {
        final String sql = "select * from notice_contact_user_info_table where class_id=? ";
        String[] selectionArgs =
        { "" + group.groupId };

        Cursor cursor = this.database.rawQuery(sql, selectionArgs);
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                UserInfo member = new UserInfo();
                member.userId = cursor.getLong(cursor.getColumnIndex("user_id"));
                member.childrenId = cursor.getLong(cursor.getColumnIndex("children_id"));
                member.userName = cursor.getString(cursor.getColumnIndex("user_name"));
                member.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
                member.pingyin = cursor.getString(cursor.getColumnIndex("pinyin"));
                group.members.add(member);
            }
            cursor.close();
        }
    }

    /**
     * Builds the same "、"-separated list of checked groups plus checked members of unchecked
     * groups. Here the individual members are listed for every user, with no admin check. Each
     * member is keyed by getOrder when that is non-zero, otherwise by getId, so the same person
     * under two unchecked groups appears once.
     */
    private void appendNames(List<Long> userIds, TreeNode root, StringBuffer names)
    {
        if (root == null)
        {
            return;
        }
        List<TreeNode> nodes = root.getChildren();
        for (TreeNode node : nodes)
        {
            if (node.getDepth() < 1)
            {
                this.appendNames(userIds, node, names);
            }
            else
            {
                List<TreeNode> children = node.getChildren();

                if (children != null)
                {
                    for (TreeNode noticeNode : children)
                    {
                        if (noticeNode.isChecked())
                        {
                            names.append(noticeNode.getName()).append("、");
                        }
                        final List<TreeNode> items = noticeNode.getChildren();
                        if (items != null)
                        {
                            for (TreeNode cnode : items)
                            {
                                boolean parentChecked = noticeNode.isChecked();
                                boolean childChecked = cnode.isChecked();
                                boolean hasKey = cnode.getOrder() != 0;
                                long id = hasKey ? cnode.getOrder() : cnode.getId();
                                boolean containsKey = userIds.contains(id);
                                if (!parentChecked && childChecked && !containsKey)
                                {
                                    userIds.add(id);
                                    names.append(cnode.getName()).append("、");
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the first row matching the user id, or null when there is none. A user stored under
     * several classes has one row per class, so classId and role come from whichever row the query
     * returns first. Unlike loadMembers, this also reads class_id and role.
     */
    public UserInfo findUserById(long senderUserId)
    {
        final String sql = "select * from notice_contact_user_info_table where user_id=? ";
        String[] selectionArgs =
        { senderUserId + "" };
        Cursor cursor = this.database.rawQuery(sql, selectionArgs);
        UserInfo userInfo = null;
        if (cursor != null)
        {
            if (cursor.moveToNext())
            {
                userInfo = new UserInfo();
                userInfo.userId = cursor.getLong(cursor.getColumnIndex("user_id"));
                userInfo.childrenId = cursor.getLong(cursor.getColumnIndex("children_id"));
                userInfo.userName = cursor.getString(cursor.getColumnIndex("user_name"));
                userInfo.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
                userInfo.pingyin = cursor.getString(cursor.getColumnIndex("pinyin"));

                userInfo.classId = cursor.getLong(cursor.getColumnIndex("class_id"));
                userInfo.role = cursor.getInt(cursor.getColumnIndex("role"));
            }
            cursor.close();
        }
        return userInfo;
    }

    public TreeNode getSelectedNode()
    {
        return this.selectedNode;
    }

    public int getSelectedCount()
    {
        return this.selectedCount;
    }

    public void setSelectedCount(int count)
    {
        this.selectedCount = count;
    }

    public void setSelectedNode(TreeNode selectedNode)
    {
        this.selectedNode = selectedNode;
    }

    /**
     * Same keys as restoreState reads; select_school_id is written only when selectedSchool is
     * set.
     */
    public void saveState(HashMap<String, Object> objFieldMaps)
    {
        objFieldMaps.put("select_contact_cnt", this.selectedCount);
        objFieldMaps.put("is_edit_contact", this.editing);
        if (this.selectedSchool != null)
        {
            objFieldMaps.put("select_school_id", this.selectedSchool.groupId);
        }
    }

    /**
     * Deletes all three tables before beginTransaction, so the deletes are not part of the
     * transaction that writes the new rows. Each member row is inserted under its class's id, and
     * each class and school row is written with replace, which overwrites a row that conflicts on
     * a unique key. The method finishes by reloading schools from what was stored.
     */
    public void saveSchools(List<SchoolGroup> schools)
    {
        AppLog.verbose("zxo", "save send notice contact");
        this.clearTables();
        UserInfo2 userInfo2 = UserInfoManager.getInstance().getUserInfo();
        long userId = userInfo2.getUserId();
        String xxtId = userInfo2.getXxtId();
        database.beginTransaction();
        for (int i = 0; i < schools.size(); ++i)
        {
            SchoolGroup sg = schools.get(i);
            // Overwritten for each school, so the last school's values remain. For example,
            // schools [A with isMaster true, B with isMaster false] leave the user as non-admin,
            // and that value is what updateAdminAndSendName persists.
            userInfo2.setIsAdmin(sg.isMaster);
            userInfo2.setSendName(sg.senderName);
            for (ContactGroup grp : sg.groups)
            {
                for (UserInfo user : grp.members)
                {
                    AppLog.verbose("NoticeContactManager", "user.name=" + user.userName + " user.id=" + user.userId);
                    ContentValues values = new ContentValues();
                    values.put("class_id", Long.valueOf(grp.groupId));
                    values.put("user_id", Long.valueOf(user.userId));
                    values.put("children_id", Long.valueOf(user.childrenId));
                    values.put("user_name", user.userName);
                    values.put("role", Integer.valueOf(user.role));
                    values.put("avatar", user.avatar);
                    values.put("pinyin", user.pingyin);
                    database.insert("notice_contact_user_info_table", null, values);
                }
                ContentValues values = new ContentValues();
                values.put("class_id", Long.valueOf(grp.groupId));
                values.put("class_name", grp.groupName);
                values.put("class_type", Integer.valueOf(grp.groupType));
                // Every class row takes the id of the school it belongs to.
                values.put("school_id", Long.valueOf(sg.groupId));
                database.replace("notice_contact_class_table", null, values);
                AppLog.verbose("NoticeContactManager ", "getClassInDB save contactGroup=" + grp.groupName);
            }
            ContentValues values = new ContentValues();
            values.put("school_id", Long.valueOf(sg.groupId));
            values.put("school_name", sg.groupName);
            values.put("userId", Long.valueOf(userId));
            values.put("xxtId", xxtId);
            // replace returns the new row id, or -1 on failure, which is what gets logged here.
            long rc = database.replace("notice_contact_school_table", null, values);
            AppLog.info("dcc", "contact saved schoolId=" + rc);
        }
        // Receives the same database while the transaction is still open, before it is marked
        // successful and ended.
        userInfo2.updateAdminAndSendName(database);
        database.setTransactionSuccessful();
        database.endTransaction();
        // Re-reading makes schools reflect the stored rows, with classes in auto_key_id order,
        // rather than the list that was passed in.
        this.loadSchoolsFromDb();
    }

    public void setEditing(boolean b)
    {
        this.editing = b;
    }

    public boolean isEditing()
    {
        return this.editing;
    }

    public List<SchoolGroup> getSchools()
    {
        return schools;
    }

    /**
     * Both keys must be present, because a null value fails when it is unboxed. Unlike a lazy
     * load, it reloads schools every time.
     */
    public void restoreState(HashMap<String, Object> objFieldMaps)
    {
        this.selectedCount = (Integer) objFieldMaps.get("select_contact_cnt");
        AppLog.info("reestore", "onRestoreInstance selectedContactCnt=" + this.selectedCount);
        this.editing = (Boolean) objFieldMaps.get("is_edit_contact");
        this.loadSchoolsFromDb();
    }

    /**
     * A fresh id list is used on each call, so repeated members are filtered within one call only.
     * The last "、" is removed, and "" is returned when nothing is selected or no tree is set.
     */
    public String getSelectedNames()
    {
        StringBuffer names = new StringBuffer();
        this.appendNames(new ArrayList<Long>(), this.getSelectedNode(), names);
        if (names.length() > 0)
        {
            return names.substring(0, names.length() - 1);
        }

        return "";
    }

    /**
     * Clears schools only once a cursor is obtained, and prints and swallows any exception,
     * keeping the schools added before the failure.
     */
    public void loadSchoolsFromDb()
    {
        UserInfo2 userInfo2 = UserInfoManager.getInstance().getUserInfo();
        long userId = userInfo2.getUserId();
        String xxtId = userInfo2.getXxtId();
        try
        {
            String[] args =
            { userId + "", xxtId };
            final String sql = "select * from notice_contact_school_table"
                    + " where userId=?" + " and xxtId=?";

            Cursor cursor = this.database.rawQuery(sql, args);
            if (cursor != null)
            {
                this.schools.clear();
                while (cursor.moveToNext())
                {

                    SchoolGroup schoolGroup = new SchoolGroup();
                    schoolGroup.groupId = cursor.getLong(cursor
                            .getColumnIndex("school_id"));
                    schoolGroup.groupName = cursor.getString(cursor
                            .getColumnIndex("school_name"));
                    schools.add(schoolGroup);
                    loadGroups(schoolGroup);

                }
                cursor.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every row in the three tables, whatever user they belong to; saveSchools calls this
     * before writing.
     */
    public void clearTables()
    {
        database.execSQL("delete from notice_contact_school_table");
        database.execSQL("delete from notice_contact_class_table");
        database.execSQL("delete from notice_contact_user_info_table");
    }
}
