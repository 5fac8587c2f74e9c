/*
 * Keeps one shared set of contact-selection state for building acknowledgement templates: three
 * TreeNode roots, one per role; the schools read from the database; and score entries taken from a
 * ScoreSettingAdapter. loadSchoolsFromDb fills schools by chaining three queries: schools for the
 * current user, then each school's classes through loadGroups, then each class's members through
 * loadMembers. buildUserList reads the tree stored for a role and turns its checked leaf nodes
 * into UserList entries tagged with that role, skipping repeated ids. reset drops the three trees
 * and both score lists, but leaves the loaded schools in place.
 */
package com.obnolio.xiaoxuntong.notice;

import android.content.Context;
import android.database.Cursor;

import com.obnolio.microschool.protocol.notice.ContactGroup;
import com.obnolio.microschool.protocol.notice.SchoolGroup;
import com.obnolio.microschool.protocol.notice.UserInfo;
import com.obnolio.xiaoxuntong.ack.inspection.AckTemplateItem;
import com.obnolio.xiaoxuntong.constants.Constants2;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.inspection.adapter.ScoreSettingAdapter;
import com.obnolio.xiaoxuntong.model.tags.TagList;
import com.obnolio.xiaoxuntong.adapter4.TreeNode;
import com.obnolio.xiaoxuntong.util.AppLog;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class AckContactManager
{

    /**
     * Root used for Constants2.roleOne; getNode and setNode pick among the three root fields by
     * role id.
     */
    private TreeNode primaryNode = null;

    private TreeNode secondaryNode = null;

    /**
     * Catch-all slot: any role id that is neither roleOne nor roleTwo is stored here and read back
     * from here.
     */
    private TreeNode tertiaryNode = null;

    /**
     * Refilled by loadSchoolsFromDb and handed out as-is by getSchools, so callers hold the same
     * list object that later loads clear and refill.
     */
    private List<SchoolGroup> schools = new ArrayList<SchoolGroup>();

    private int selectedCount = 0;// 选中的联系人的数量

    private static AckContactManager instance;

    /**
     * Null until setScoreItems runs; reset checks for null before clearing it.
     */
    private List<TagList> scoreItems;

    protected SQLiteDatabase database = null;

    private boolean editing = false;

    public String sendTitle = "";

    /**
     * One Score per TagList from the last setScoreItems call, rebuilt from scratch each time; the
     * same list is returned by getScores.
     */
    public ArrayList<AckTemplateItem.Score> scores = new ArrayList<AckTemplateItem.Score>();

    /**
     * The Context is used only to open the database through MicroSchoolDatabase.
     */
    protected AckContactManager(Context context)
    {
        this.database = MicroSchoolDatabase.getDatabase(context);
    }

    /**
     * Creates the instance on the first call; later calls return it and ignore their Context
     * argument.
     */
    public static AckContactManager getInstance(Context context)
    {

        if (instance == null)
        {
            instance = new AckContactManager(context);
        }
        return instance;
    }

    /**
     * Replaces school.groups with this school's class rows, ordered by auto_key_id, and loads each
     * class's members right after adding it.
     */
    private void loadGroups(SchoolGroup school)
    {
        final String sql = "select * from notice_contact_class_table where school_id=? " + " order by auto_key_id asc";
        String[] selectionArgs =
        { school.groupId + "" };

        Cursor cursor = this.database.rawQuery(sql, selectionArgs);
        // Cleared before the cursor check, so a null cursor leaves the school with an empty group
        // list.
        school.groups.clear();
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                ContactGroup contactGroup = new ContactGroup();
                contactGroup.groupId = cursor.getLong(cursor.getColumnIndex("class_id"));
                contactGroup.groupName = cursor.getString(cursor.getColumnIndex("class_name"));
                // class_type is narrowed to a byte, so stored values outside -128..127 wrap
                // around.
                contactGroup.groupType = (byte) cursor.getInt(cursor.getColumnIndex("class_type"));
                AppLog.verbose("getClassInDB", "get contactGroup=" + contactGroup.groupName);
                school.groups.add(contactGroup);
                loadMembers(contactGroup);
            }
            cursor.close();
        }
    }

    /**
     * Appends, without clearing, every member row whose class_id matches; loadGroups calls it only
     * on ContactGroup objects it has just created.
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
     * Collects checked users under root into userLLists. A child at depth below 1 is a container
     * and is recursed into with the same lists; any deeper child is taken as a level whose
     * grandchildren are user nodes. userlistIds is shared across the recursion, so a user checked
     * under two classes yields one entry; for example, id 7 checked in class A and class B gives a
     * single UserList.
     */
    private void collectUsers(TreeNode root, int extrUserType, ArrayList<AckTemplateItem.UserList> userLLists,
            List<Long> userlistIds)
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
                // The same output lists are passed down, so entries from nested containers land in
                // one flat result.
                this.collectUsers(node, extrUserType, userLLists, userlistIds);
            }
            else
            {
                List<TreeNode> children = node.getChildren();
                for (TreeNode noticeNode : children)
                {
                    final List<TreeNode> items = noticeNode.getChildren();
                    if (items != null)
                    {
                        for (TreeNode cnode : items)
                        {
                            if (cnode.isChecked())
                            {
                                // 过滤重复节点
                                long id = cnode.getId();
                                // List.contains is a linear scan, so duplicate filtering costs
                                // grow with the square of the number of checked users.
                                if (!userlistIds.contains(id))
                                {
                                    userlistIds.add(id);
                                    final AckTemplateItem.UserList userlist = new AckTemplateItem.UserList();
                                    // The caller's role id is recorded on every entry, so all
                                    // users from one call share the same extrUserType.
                                    userlist.extrUserType = extrUserType;
                                    userlist.userId = cnode.getId();
                                    userlist.userName = cnode.getName();
                                    userLLists.add(userlist);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 通过身份角色获取treeNode
     */
    public TreeNode getNode(int roleId)
    {
        // roleOne maps to primaryNode, roleTwo to secondaryNode, and every other value to
        // tertiaryNode; setNode uses the same mapping.
        if (roleId == Constants2.roleOne)
        {
            return primaryNode;
        }
        else if (roleId == Constants2.roleTwo)
        {
            return secondaryNode;
        }
        return tertiaryNode;
    }

    public List<SchoolGroup> getSchools()
    {
        return schools;
    }

    public void setNode(int roleId, TreeNode root)
    {
        if (roleId == Constants2.roleOne)
        {
            primaryNode = root;
        }
        else if (roleId == Constants2.roleTwo)
        {
            secondaryNode = root;
        }
        else
        {
            tertiaryNode = root;
        }
    }

    /**
     * Clears scores and rebuilds one Score per TagList, with its name as title and getJoinedText
     * as values. The loop variable is also named scores and hides the field, which is why
     * this.scores is needed to add to the field.
     */
    public void setScoreItems(ScoreSettingAdapter adapter)
    {
        scores.clear();
        this.scoreItems = adapter.getScores();
        for (TagList scores : scoreItems)
        {
            AckTemplateItem.Score score = new AckTemplateItem.Score();
            score.title = scores.name;
            score.values = scores.getJoinedText();
            this.scores.add(score);
        }
    }

    public void setEditing(boolean b)
    {
        this.editing = b;
    }

    /**
     * Loads the current user's schools, matched on user id and xxtId, together with their classes
     * and members. schools is cleared only once a cursor is obtained. Any exception inside the try
     * is printed and swallowed, leaving whatever schools were already added.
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
            final String sql = "select * from notice_contact_school_table" + " where userId=?"
                    + " and xxtId=?";

            Cursor cursor = this.database.rawQuery(sql, args);
            if (cursor != null)
            {
                this.schools.clear();
                while (cursor.moveToNext())
                {

                    SchoolGroup schoolGroup = new SchoolGroup();
                    schoolGroup.groupId = cursor.getLong(cursor.getColumnIndex("school_id"));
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

    public void setSelectedCount(int selectedCount)
    {
        this.selectedCount = selectedCount;
    }

    public ArrayList<AckTemplateItem.Score> getScores()
    {
        return scores;
    }

    /**
     * Uses new id and result lists on each call, so repeats are filtered only within one role's
     * tree. A null root for the role gives an empty list.
     */
    public ArrayList<AckTemplateItem.UserList> buildUserList(int roleid)
    {
        ArrayList<AckTemplateItem.UserList> userLLists = new ArrayList<AckTemplateItem.UserList>();
        ArrayList<Long> userlistIds = new ArrayList<Long>();
        TreeNode node = getNode(roleid);
        if (node != null)
        {
            this.collectUsers(node, roleid, userLLists, userlistIds);
        }
        return userLLists;
    }

    /**
     * Clears the role trees and both score lists; schools, selectedCount, editing and sendTitle
     * keep their values.
     */
    public void reset()
    {
        secondaryNode = null;
        primaryNode = null;
        tertiaryNode = null;
        scores.clear();
        if (scoreItems != null)
        {
            scoreItems.clear();
        }
    }

    public List<TagList> getScoreItems()
    {
        return scoreItems;
    }
}
