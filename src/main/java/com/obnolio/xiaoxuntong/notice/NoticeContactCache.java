/*
 * Caches notice-contact selection in one shared instance: the root of the selected contact tree,
 * the selected count, an editing flag and the schools read from the database. When schools are
 * loaded, only class rows with class_type 1 are attached, each with its members. getSelectedNames
 * walks the selected tree into a display string of group and member names. saveState and
 * restoreState carry the count and editing flag through a map, and restoreState reloads schools
 * from the database only when none are loaded yet.
 */
package com.obnolio.xiaoxuntong.notice;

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

public class NoticeContactCache
{
    /**
     * Set by setSelectedNode and read by getSelectedNames; while it is null, getSelectedNames
     * returns an empty string.
     */
    private TreeNode selectedNode = null;// 联系人树顶节点

    private List<SchoolGroup> schools = new ArrayList<SchoolGroup>();

    private int selectedContactCount = 0;// 选中的联系人的数量

    /**
     * Created on the first getInstance call; later calls reuse it and ignore their Context.
     */
    private static NoticeContactCache instance = null;

    private SQLiteDatabase database = null;

    /**
     * Only read by saveState, which writes its groupId when it is non-null.
     */
    private SchoolGroup selectedSchool;

    private boolean editingContact = false;

    private NoticeContactCache(Context context)
    {
        this.database = MicroSchoolDatabase.getDatabase(context);
    }

    public static NoticeContactCache getInstance(Context context)
    {
        if (NoticeContactCache.instance == null)
        {
            NoticeContactCache.instance = new NoticeContactCache(context);
        }
        return NoticeContactCache.instance;
    }

    /**
     * Appends, without clearing school.groups first, the school's classes with class_type 1, and
     * loads each one's members right away.
     */
    private void loadGroups(SchoolGroup school)
    {

        final String sql = "select * from notice_contact_class_table where school_id=? " + " and class_type=? ";
        String[] selectionArgs =
        { school.groupId + "", "1" };

        Cursor cursor = this.database.rawQuery(sql, selectionArgs);
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                ContactGroup contactGroup = new ContactGroup();
                contactGroup.groupId = cursor.getLong(cursor.getColumnIndex("class_id"));
                contactGroup.groupName = cursor.getString(cursor.getColumnIndex("class_name"));
                contactGroup.groupType = (byte) cursor.getInt(cursor.getColumnIndex("class_type"));
                school.groups.add(contactGroup);
                loadMembers(contactGroup);
            }
            cursor.close();
        }
    }

    /**
     * Appends every member row with this class_id onto group.members, without clearing the list
     * first.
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
     * Appends selected names to names, each followed by "、". A child at depth below 1 is recursed
     * into. For any deeper node, each checked group child adds its own name. For non-admin users,
     * it also adds checked members of unchecked groups, each counted once. A member's key is
     * getOrder when that is non-zero, otherwise getId.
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
                        // User info is fetched again for each group node, so the admin check
                        // reflects its value at that moment.
                        UserInfo2 userInfo2 = UserInfoManager.getInstance().getUserInfo();

                        // 非管理员时逐个列出选中的成员
                        if (!userInfo2.isAdmin())
                        {
                            final List<TreeNode> items = noticeNode.getChildren();
                            if (items != null)
                            {
                                for (TreeNode cnode : items)
                                {
                                    // Example: an unchecked group holds a checked member with
                                    // order 0 and id 42. Key 42 is added and the member's name is
                                    // appended. The same member under another unchecked group is
                                    // then skipped. Members of a checked group are never listed
                                    // one by one, because the group name already stands for them.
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
    }

    public TreeNode getSelectedNode()
    {
        return this.selectedNode;
    }

    /**
     * Drops the trailing separator: "A、B、" becomes "A、B". It returns "" when nothing is checked or
     * no tree is set.
     */
    public String getSelectedNames()
    {
        StringBuffer names = new StringBuffer();
        List<Long> userIds = new ArrayList<Long>();
        final TreeNode selectedNode = this.getSelectedNode();
        this.appendNames(userIds, selectedNode, names);
        if (names.length() > 0)
        {
            return names.substring(0, names.length() - 1);
        }

        return "";
    }

    public int getSelectedContactCount()
    {
        return this.selectedContactCount;
    }

    public void setSelectedContactCount(int count)
    {
        this.selectedContactCount = count;
    }

    public void setSelectedNode(TreeNode selectedNode)
    {
        this.selectedNode = selectedNode;
    }

    /**
     * Writes the count and editing flag under fixed keys; select_school_id is added only when a
     * school is set, and restoreState does not read it.
     */
    public void saveState(HashMap<String, Object> objFieldMaps)
    {
        objFieldMaps.put("select_contact_cnt", this.selectedContactCount);
        objFieldMaps.put("is_edit_contact", this.editingContact);
        if (this.selectedSchool != null)
        {
            objFieldMaps.put("select_school_id", this.selectedSchool.groupId);
        }
    }

    public void setEditingContact(boolean b)
    {
        this.editingContact = b;
    }

    public boolean isEditingContact()
    {
        return this.editingContact;
    }

    public List<SchoolGroup> getSchools()
    {
        return schools;
    }

    /**
     * The map must hold both keys that saveState writes; if either is missing, unboxing the null
     * value throws a NullPointerException.
     */
    public void restoreState(HashMap<String, Object> objFieldMaps)
    {
        this.selectedContactCount = (Integer) objFieldMaps.get("select_contact_cnt");
        AppLog.info("YN", "onRestoreInstance selectedContactCnt=" + this.selectedContactCount);
        this.editingContact = (Boolean) objFieldMaps.get("is_edit_contact");
        // Reloads only when the cache is empty, so schools already loaded are kept as they are.
        if (schools == null || schools.size() <= 0)
        {
            AppLog.info("YN", "onRestoreInstance getSchoolContactInfoInDB");
            loadSchoolsFromDb();
        }
    }

    /**
     * Rebuilds schools from the rows for the current user id and xxtId. There is no try/catch
     * here, so database exceptions reach the caller.
     */
    public void loadSchoolsFromDb()
    {

        UserInfo2 userInfo2 = UserInfoManager.getInstance().getUserInfo();
        long userId = userInfo2.getUserId();
        String xxtId = userInfo2.getXxtId();
        AppLog.verbose("getSchoolContactInfoInDB", "userId=" + userId + " xxtId=" + xxtId);
        String sql = "select * from notice_contact_school_table" + " where userId=?" + " and xxtId=?";
        String[] args =
        { userId + "", xxtId };
        Cursor cursor = this.database.rawQuery(sql, args);
        if (cursor != null)
        {
            this.schools.clear();
            while (cursor.moveToNext())
            {

                SchoolGroup schoolGroup = new SchoolGroup();
                schoolGroup.groupId = cursor.getLong(cursor.getColumnIndex("school_id"));
                schoolGroup.groupName = cursor.getString(cursor.getColumnIndex("school_name"));
                schools.add(schoolGroup);
                loadGroups(schoolGroup);

            }
            cursor.close();
        }

    }
}
