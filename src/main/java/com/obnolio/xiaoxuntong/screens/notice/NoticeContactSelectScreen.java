/*
 * Lets the user pick notice recipients from a tree of one school's classes and teacher groups,
 * with a search page for finding people by name. onCreateView binds views and listeners, then
 * loadContacts reuses a tree already held by NoticeContactDao or builds a new one, and only after
 * that are the tree and search adapters created. Every check change goes through
 * refreshSelectionText, which walks the tree to recount students, teachers and the chosen school
 * and pushes those limits back into the tree adapter. Confirming or going back while editing hands
 * the same rootItem object and the count to the DAO before leaving through the engine.
 */
package com.obnolio.xiaoxuntong.screens.notice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnolio.microschool.protocol.notice.ContactGroup;
import com.obnolio.microschool.protocol.notice.SchoolGroup;
import com.obnolio.microschool.protocol.notice.UserInfo;
import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.notice.NoticeContactDao;
import com.obnolio.xiaoxuntong.adapter4.AddressBookTreeAdapter;
import com.obnolio.xiaoxuntong.adapter4.ContactSearchAdapter;
import com.obnolio.xiaoxuntong.adapter4.TreeCheckHelper;
import com.obnolio.xiaoxuntong.adapter4.TreeNode;
import com.obnolio.xiaoxuntong.screens.MessageListScreen;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.widget.TopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class NoticeContactSelectScreen extends BaseScreenFragment {
    public static final String CLASS_NAME = NoticeContactSelectScreen.class
            .getCanonicalName();// 类名

    /**
     * Static, so it is shared by every instance. handleBack passes it to MessageListScreen under
     * "shortVersion" and then resets it to false.
     */
    public static boolean shortVersionFlag = false;

    private ListView contactListView;
    private AddressBookTreeAdapter contactAdapter;
    private Button confirmButton;
    private TextView selectedView;

    private ListView searchListView;
    private ContactSearchAdapter searchAdapter;
    private View searchLayout, searchPageLayout;
    private View searchCancelView;
    private EditText searchEditText;
    private View searchClearButton;
    private View emptyView;
    private TopBar topBar;

    /**
     * Total recipients found by the last refreshSelectionText walk; a checked group counts as one
     * entry in select-by-group mode.
     */
    protected int selectedCount = 0;
    /**
     * The teacher and student counts are recomputed on each refresh and make the two kinds
     * mutually exclusive: toggleItem and the tree adapter refuse to add one kind while the other
     * is nonzero.
     */
    private int teacherSelectedCount = 0;
    private int studentSelectedCount = 0;
    /**
     * Zero means no school is chosen yet; otherwise it is the school of the last node countItem
     * counted, and picks from any other school are refused.
     */
    private long selectedSchoolId = 0;
    /**
     * Replaced by a new set on every refresh; it dedupes people who appear in more than one group.
     */
    private HashSet<Long> selectedIds;
    /**
     * Holds only person nodes (level 3). It is filled when loadContacts builds or reuses the tree.
     */
    private List<TreeNode> allContacts = new ArrayList<TreeNode>();// 所有可搜索的联系人
    private List<TreeNode> searchResults = new ArrayList<TreeNode>();// 搜索结果
    protected NoticeContactDao contactManager;
    protected int noticeType = 0;
    /**
     * Level 0 of the tree; when it comes from the DAO it is the same object that confirm or back
     * stores into the DAO again.
     */
    protected TreeNode rootItem = null;

    /**
     * Must run before bindListeners, which attaches listeners to the fields assigned here.
     */
    private void bindViews(View view) {
        topBar = (TopBar) view.findViewById(R.id.top_bar);
        topBar.getTitle().setText(R.string.notice_received_title_text);

        boolean flagModify = NoticeContactDao.getInstance(getActivity())
                .isEditing();
        // In editing mode the top bar shows a plain title; otherwise it shows two tabs, and the
        // left one starts checked.
        if (flagModify) {
            topBar.setMode(1);
            topBar.getTitle()
                    .setText(R.string.modify_contact_receivers_txt);
        } else {
            topBar.setMode(3);
            onTabChecked(topBar.getPageTabCbLeft());

            if (noticeType == 1) {
                topBar.getPageTabCbLeft().setText(
                        getString(R.string.tab_send_notice_text));
                topBar.getPageTabCbRight().setText(
                        getString(R.string.tab_sended_notice_text));
            }
        }

        topBar.getRightBtn().setVisibility(View.GONE);

        contactListView = (ListView) view
                .findViewById(R.id.contact_listview);
        confirmButton = (Button) view.findViewById(R.id.btn_confirm);
        selectedView = (TextView) view
                .findViewById(R.id.contacts_select_view);
        // Keeps the selected-names line to one line, so a long list is cut off rather than growing
        // the view.
        selectedView.setMinLines(1);
        selectedView.setSingleLine(true);

        // 搜索
        searchLayout = view.findViewById(R.id.contact_search_rl);
        searchPageLayout = view.findViewById(R.id.contact_search_page_ll);
        searchCancelView = view.findViewById(R.id.search_cancel_tv);
        searchListView = (ListView) view.findViewById(R.id.search_listview);
        searchEditText = (EditText) view.findViewById(R.id.receiver_search_bar);
        searchClearButton = (Button) view.findViewById(R.id.search_clear_btn);
        emptyView = view.findViewById(R.id.empty_view);

        // Role type 0 only swaps the confirm button background.
        if (UserInfoManager.getInstance().getUserInfo().roleType == 0) {
            confirmButton
                    .setBackgroundResource(R.drawable.normal_btn_bg_kid);
        }

    }

    /**
     * Adds level-1 headers, level-2 groups and, where used, level-3 people under rootItem, and
     * puts every person node it creates into allContacts for search. A header is attached only
     * when the first group of its kind appears, so a school with no teacher groups shows no
     * teacher header. A null or empty group list adds nothing.
     */
    private void buildContactTree(SchoolGroup group, TreeNode rootItem) {
        if (group == null || group.groups == null || group.groups.size() <= 0) {
            return;
        }
        // The two headers use the negative ids -2 and -3, which stay apart from the positive ids
        // that groups and users get from the server.
        TreeNode classRootItem = new TreeNode(rootItem,
                "班级(全选)", 1, -2L,
                1, group.groupId);

        TreeNode teacherRootItem = new TreeNode(rootItem,
                "教师组(全选)", 1, -3L,
                2, group.groupId);
        boolean isAddClass = false;// 是否已添加'班级'的头
        boolean isAddTeacher = false;// 是否已添加'教师组'的头
        for (ContactGroup c : group.groups) {
            AppLog.verbose("NoticeContact", "c.groupType=" + c.groupType);
            if (c.groupType == 1) {// 如果是学生组
                if (!isAddClass) {
                    rootItem.addChild(classRootItem);
                    isAddClass = true;
                }
                TreeNode child = new TreeNode(classRootItem, c.groupName,
                        2, c.groupId, c.groupType, group.groupId);
                // In select-by-group mode a class is added without its members, so students never
                // reach allContacts and search cannot find them.
                if (UserInfoManager.getInstance().getUserInfo().isSelectByGroup()) {
                    classRootItem.addChild(child);
                } else {
                    // In per-person mode a class with no members is skipped entirely. Each student
                    // also stores childrenId, which appendSelectedNames uses to dedupe.
                    if (c.members != null && c.members.size() > 0) {
                        for (UserInfo user : c.members) {
                            TreeNode userChild = new TreeNode(child,
                                    user.userName,
                                    3, user.userId,
                                    1, user.avatar, group.groupId);

                            userChild.setChildrenId(user.childrenId);
                            child.addChild(userChild);
                            allContacts.add(userChild);
                        }
                        classRootItem.addChild(child);
                    }
                }

            } else if (c.groupType == 2) {
                if (!isAddTeacher) {
                    rootItem.addChild(teacherRootItem);
                    isAddTeacher = true;
                }
                TreeNode child = new TreeNode(teacherRootItem, c.groupName,
                        2, c.groupId, c.groupType, group.groupId);
                // In select-by-group mode a teacher group is added even when it has no members,
                // and its members are still added, so they stay searchable.
                if (UserInfoManager.getInstance().getUserInfo().isSelectByGroup()) {

                    if (c.members != null && c.members.size() > 0) {
                        for (UserInfo user : c.members) {
                            TreeNode userChild = new TreeNode(child,
                                    user.userName,
                                    3, user.userId,
                                    2, user.avatar, group.groupId);
                            child.addChild(userChild);
                            allContacts.add(userChild);
                        }
                    }

                    teacherRootItem.addChild(child);
                } else {
                    // In per-person mode an empty teacher group is left out, the same as an empty
                    // class.
                    if (c.members != null && c.members.size() > 0) {
                        for (UserInfo user : c.members) {
                            TreeNode userChild = new TreeNode(child,
                                    user.userName,
                                    3, user.userId,
                                    2, user.avatar, group.groupId);
                            child.addChild(userChild);
                            allContacts.add(userChild);
                        }

                        teacherRootItem.addChild(child);
                    }
                }
            }

        }

    }

    /**
     * Handles a tap on a search result. Checks apply only when the node is about to be checked, so
     * unchecking is always allowed. If both the school and the kind conflict, the school dialog
     * wins. Example: two teachers are checked (teacherSelectedCount is 2) and a student node is
     * tapped, so the teacher/student dialog appears and nothing changes.
     */
    private void toggleItem(TreeNode treeNode) {

        boolean wrongS = false;// 是否不能选中
        boolean schoolIdWrong = false;// 不同学校

        if (!treeNode.isChecked()) {// 要选中,检查是否可行
            if (selectedSchoolId > 0 && selectedSchoolId != treeNode.getSchoolId()) {
                wrongS = true;
                schoolIdWrong = true;
            }

            if (treeNode.getUserType() == 1 && teacherSelectedCount > 0) {
                wrongS = true;
            } else if (treeNode.getUserType() == 2
                    && studentSelectedCount > 0) {// 之前选了学生，现在要选老师
                wrongS = true;
            }

        }
        if (wrongS) {
            if (schoolIdWrong) {
                showSchoolLimitDialog();
            } else {
                showTeacherLimitDialog();
            }

        } else {
            // TreeCheckHelper applies the new state, presumably to the node's children as well;
            // the counts are then rebuilt by a full refresh, not adjusted in place.
            TreeCheckHelper.setNodeChecked(treeNode, !treeNode.isChecked());
            List<TreeNode> clickedNode = new ArrayList<TreeNode>();
            for (TreeNode item : contactAdapter.getAllNodes()) {
                if (item.isChecked())
                    clickedNode.add(item);
            }

            refreshSelectionText();
            contactAdapter.notifyDataSetChanged();

        }
    }

    /**
     * A case-sensitive substring match over person nodes only. An empty keyword clears the
     * results, and nodes that are null or have empty names are skipped. searchResults is the same
     * list object given to the search adapter, so it is cleared and refilled in place.
     */
    private void filterContacts(String keyword) {
        AppLog.info("YN", "keyword=" + keyword);
        if (TextUtils.isEmpty(keyword)) {
            searchResults.clear();
        } else {
            searchResults.clear();
            for (TreeNode eachContact : allContacts) {
                final String userName;
                if ((eachContact != null)
                        && (!TextUtils.isEmpty(userName = eachContact.getName()))) {
                    if (userName.contains(keyword)) {
                        searchResults.add(eachContact);
                    }
                }
            }
        }
        searchAdapter.setItems(searchResults);
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * The checked tab is made unclickable, so tapping it again does nothing until the other tab is
     * chosen.
     */
    private synchronized void onTabChecked(View target) {
        if (target == topBar.getPageTabCbLeft()) {
            target.setClickable(false);
            topBar.getPageTabCbRight().setClickable(true);
            topBar.getPageTabCbLeft().setChecked(true);
            topBar.getPageTabCbRight().setChecked(false);
        } else if (target == topBar.getPageTabCbRight()) {
            target.setClickable(false);
            topBar.getPageTabCbLeft().setClickable(true);
            topBar.getPageTabCbLeft().setChecked(false);
            topBar.getPageTabCbRight().setChecked(true);
        }
    }

    /**
     * Adds one to the student count for type 1 or the teacher count for type 2, and records that
     * node's school. A node of any other type leaves both the counts and selectedSchoolId
     * unchanged.
     */
    private void countItem(TreeNode treeNodeV) {
        if (treeNodeV == null) {
            return;
        }
        if (treeNodeV.getUserType() == 1) {
            studentSelectedCount++;
        } else if (treeNodeV.getUserType() == 2) {
            teacherSelectedCount++;
        } else {
            return;
        }
        selectedSchoolId = treeNodeV.getSchoolId();
    }

    private void bindListeners() {
        topBar.getLeftLayout().setOnClickListener(new  View.OnClickListener() {
            public void onClick(View v) {
                handleBack();
            }
        });
        topBar.getPageTabCbLeft().setOnClickListener(
                new  View.OnClickListener() {

                    public void onClick(View v) {
                        onTabChecked(v);
                    }
                });
        topBar.getPageTabCbRight().setOnClickListener(
                new  View.OnClickListener() {

                    public void onClick(View v) {
                        onTabChecked(v);
                        // The right tab switches the engine state only for notice type 1; for
                        // other types it just flips the tab check marks.
                        if (noticeType == 1) {
                            engine.changeState(118,
                                    false);
                        }
                    }
                });

        // Filtering runs on every edit, including the setText("") calls from the search bar and
        // clear button, which empty the result list.
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                filterContacts(s.toString());
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 确定按钮的处理
                onConfirm();
            }
        });

        // 搜索
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
                searchAdapter.notifyDataSetChanged();
                showSearchPage();
                searchEditText.requestFocus();// 自动获取焦点
                showKeyboard();
            }
        });
        searchCancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hiddenKeyboard();
                hideSearchPage();
            }
        });

        // Picking a result goes through the same limit checks as toggleItem and then closes the
        // search page, so the tree shows the new state.
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                hiddenKeyboard();
                TreeNode treeClickedNodeB = (TreeNode) searchAdapter.getItem(position);

                toggleItem(treeClickedNodeB);

                hideSearchPage();
            }
        });

        searchClearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchEditText.setText("");// 清空搜索框
            }
        });
    }

    /**
     * Needs rootItem from loadContacts first. When loadContacts shows the empty view, rootItem is
     * still null here. The adapter's limit and school-mismatch callbacks reuse this screen's
     * dialogs, and any other click just recounts.
     */
    private void initAdapter() {
        contactAdapter = new AddressBookTreeAdapter(mContext, rootItem, false);
        contactAdapter
                .setSelectListener(new  AddressBookTreeAdapter.OnTreeSelectListener() {
                    @Override
                    public void onLimitReached() {
                        showTeacherLimitDialog();
                    }

                    @Override
                    public void onClick(TreeNode clickedItem, int lastSelectPos) {
                        refreshSelectionText();
                    }

                    @Override
                    public void onGroupMismatch() {
                        showSchoolLimitDialog();
                    }

                });
        contactListView.setAdapter(contactAdapter);
    }

    /**
     * Rebuilds all counts from the tree's check states rather than from the last change, so it
     * stays correct after DAO restores and adapter-side toggles. If rootItem is null it returns
     * after resetting the counts, without touching the label or the adapter.
     */
    private void refreshSelectionText() {
        selectedCount = 0;
        studentSelectedCount = 0;
        teacherSelectedCount = 0;
        if (selectedIds != null) {
            selectedIds.clear();
        }
        selectedIds = new HashSet<Long>();
        StringBuilder sb = new StringBuilder();
        sb.append("已选择：");
        if (rootItem == null) {
            return;
        }
        final List<TreeNode> childRoots;
        if ((rootItem.getChildren() != null) && (rootItem.getChildren().size() > 0)) {
            childRoots = rootItem.getChildren();
            for (TreeNode childRoot : childRoots) {
                appendSelectedNames(sb, childRoot);
            }
        }

        // The grey span from 0 to 4 covers exactly the four-character prefix "已选择：". Each name is
        // followed by "、", including the last one.
        SpannableString strSpan = new SpannableString(sb.toString());
        strSpan.setSpan(new ForegroundColorSpan(mContext.getResources()
                .getColor(R.color.grey)), 0, 4,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        selectedView.setText(strSpan);
        String strConfirm = mContext.getString(R.string.confirm);
        // With nothing selected the school is cleared, so the next pick may come from any school.
        // Example: with 3 selected the button reads confirm label plus "(3)".
        if (selectedCount > 0) {
            strConfirm += "(" + selectedCount + ")";
        } else {
            selectedSchoolId = 0;
        }
        confirmButton.setText(strConfirm);
        // The adapter gets the teacher count as limit kind 1 and the student count as limit kind
        // 2, along with the school, so its own checks match toggleItem.
        if (contactAdapter != null) {
            contactAdapter.setLimitKind1(teacherSelectedCount);
            contactAdapter.setLimitKind2(studentSelectedCount);
            contactAdapter.setGroupId(selectedSchoolId);
        }
    }

    private void initSearchAdapter() {
        searchAdapter = new ContactSearchAdapter(getActivity(), searchResults);
        searchListView.setAdapter(searchAdapter);
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) engine.getCurrentActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void hideSearchPage() {
        searchPageLayout.setVisibility(View.GONE);
        topBar.getLeftBtn().setVisibility(View.VISIBLE);
    }

    private void showSearchPage() {
        searchPageLayout.setVisibility(View.VISIBLE);
        topBar.getLeftBtn().setVisibility(View.GONE);
    }

    /**
     * Runs on back while editing. It commits when there is a selection, or when editing even with
     * none, so clearing every recipient is also saved. Unlike onConfirm it does not write the
     * school id to preferences.
     */
    protected void finishSelection() {
        if (selectedCount > 0 || NoticeContactDao.getInstance(getActivity()).isEditing()) {
            NoticeContactDao.getInstance(getActivity()).setEditing(false);
            contactManager.setSelectedNode(rootItem);
            contactManager.setSelectedCount(selectedCount);
            if (noticeType == 1
                    || noticeType == 2) {
                engine.changeState(116,
                        false);
            }
        }
    }

    /**
     * Recurses through level 0 and 1 nodes and handles each level-2 group directly, adding to sb,
     * selectedIds and the counters. In select-by-group mode a checked group counts once under its
     * own name and its own type; otherwise each checked member counts once by id. In per-person
     * mode a checked group adds its name once and counts every member; otherwise checked members
     * are named. Members are deduped by childrenId when it is nonzero, else by id.
     */
    public void appendSelectedNames(StringBuilder sb, TreeNode currentNode) {
        if (currentNode == null) {
            return;
        }
        final List<TreeNode> childRoots;
        if (currentNode.getChildren() != null) {
            childRoots = currentNode.getChildren();
            for (TreeNode childRoot : childRoots) {
                if (childRoot.getLevel() > 1) {
                    if (UserInfoManager.getInstance().getUserInfo().isSelectByGroup()) {

                        if (childRoot.isChecked()) {
                            selectedCount++;
                            countItem(childRoot);// 学生或教师加1
                            sb.append(childRoot.getName()).append("、");
                        } else {
                            final List<TreeNode> childItems;
                            if (childRoot.getChildren() != null
                                    && childRoot.getChildren().size() > 0) {
                                childItems = childRoot.getChildren();
                                for (TreeNode childItem : childItems) {
                                    if (childItem.isChecked()
                                            && !selectedIds.contains(childItem
                                            .getId())) {
                                        sb.append(childItem.getName()).append("、");
                                        selectedIds.add(childItem.getId());
                                        countItem(childItem);// 学生或教师加1
                                        selectedCount++;
                                    }
                                }
                            }
                        }

                    } else {
                        if (childRoot.isChecked()) {
                            sb.append(childRoot.getName()).append("、");
                        }
                        final List<TreeNode> items;
                        items = childRoot.getChildren();
                        for (TreeNode item : items) {
                            boolean realChecked;

                            // Example in per-person mode: class A is checked with 3 members, and
                            // class B is unchecked with a checked member who is also in A under
                            // the same key. A adds 3 keys and 3 to the count; B's member is
                            // already in selectedIds and is skipped, so the total is 3 and the
                            // text reads "已选择：A、".
                            long key = (item.getChildrenId() != 0) ? item.getChildrenId() : item
                                    .getId();
                            if (childRoot.isChecked() && !selectedIds.contains(key)) {
                                selectedIds.add(key);
                                countItem(item);
                                selectedCount++;
                            } else {

                                realChecked = item.isChecked();
                                // Here the dedupe key is childrenId when it is nonzero, the same
                                // key as the checked-group branch above.
                                long id = (item.getChildrenId() != 0) ? item.getChildrenId() : item
                                        .getId();
                                boolean shouldBeFaded = selectedIds.contains(id);
                                if (realChecked && !shouldBeFaded) {
                                    sb.append(item.getName()).append("、");
                                    selectedIds.add(id);
                                    countItem(item);
                                    selectedCount++;
                                }
                            }
                        }
                    }
                } else {// 展开下一级目录节点
                    appendSelectedNames(sb, childRoot);
                }
            }
        }
    }

    /**
     * Commits only when something is selected. It saves the school to preferences and gives the
     * DAO the tree and the count, and only notice type 1 navigates back. With nothing selected it
     * shows a toast and stays. Editing mode is cleared in both cases.
     */
    protected void onConfirm() {
        if (selectedCount > 0) {
            NoticeContactDao.getInstance(getActivity()).setEditing(false);
            saveSelection();
            contactManager.setSelectedNode(rootItem);
            contactManager.setSelectedCount(selectedCount);

            if (noticeType == 1) {
                engine.goBack(116);
            }
        } else {
            Toast.makeText(getActivity(), R.string.select_recv_contact_tip,
                    Toast.LENGTH_LONG).show();
        }

        NoticeContactDao.getInstance(getActivity()).setEditing(false);
    }

    /**
     * Back first closes the search page. Otherwise it commits when editing, or returns to the
     * message list with the shortVersion flag, which is reset after use.
     */
    protected void handleBack() {
        if (searchPageLayout.getVisibility() == View.VISIBLE) {
            hideSearchPage();
        } else {
            boolean fromEdit = NoticeContactDao.getInstance(getActivity())
                    .isEditing();
            if (fromEdit) {
                finishSelection();
            } else {
                boolean shortVersion = shortVersionFlag;
                Bundle data = new Bundle();
                data.putBoolean("shortVersion", shortVersion);
                engine.putScreenArgs(data,
                        MessageListScreen.TAG);
                engine.goBackDefault();
                shortVersionFlag = false;
            }

        }
    }

    /**
     * Only the school id is saved to preferences; the tree itself goes to the DAO.
     */
    protected void saveSelection() {
        PreferenceUtil.getInstance().setPreNoticeSelectedSchoolId(selectedSchoolId);
    }

    public void showTeacherLimitDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tip)
                .setMessage(
                        R.string.can_not_select_teacher_stu_one_time)
                .setPositiveButton(R.string.confirm, null).setCancelable(true)
                .show();
    }

    public void showSchoolLimitDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tip)
                .setMessage(R.string.can_not_select_two_school_one_time)
                .setPositiveButton(R.string.confirm, null).setCancelable(true)
                .show();
    }

    /**
     * A tree already held by the DAO is reused as-is, keeping its check states, and nothing is
     * rebuilt. In that case allContacts is refilled from the reused tree.
     */
    public void loadContacts() {
        TreeNode selectedNode = NoticeContactDao.getInstance(getActivity())
                .getSelectedNode();
        if (selectedNode != null) {
            rootItem = selectedNode;
            allContacts.clear();
            collectContacts(selectedNode);
            return;
        }
        List<SchoolGroup> schoolGroups = contactManager.getSchools();
        allContacts.clear();
        if (schoolGroups == null || schoolGroups.size() != 1
                || schoolGroups.get(0).groups.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            TextView tipView = (TextView) emptyView.findViewById(R.id.tip_tv);
            tipView.setText(getString(R.string.no_contact));
            return;
        }

        // The root is given level 0 and id 0 and starts expanded, so its headers are visible at
        // once.
        rootItem = new TreeNode(null, "默认", 0,
                0L, schoolGroups.get(0).groupId);
        rootItem.setExpanded(true);
        buildContactTree(schoolGroups.get(0), rootItem);
    }

    /**
     * Collects level-3 nodes in depth-first order and recurses into every other level.
     */
    private void collectContacts(TreeNode node) {
        if (node == null || node.getChildren() == null) {
            return;
        }
        for (TreeNode child : node.getChildren()) {
            if (child.getLevel() == 3) {
                allContacts.add(child);
            } else {
                collectContacts(child);
            }
        }
    }

    @Override
    public void handleMessage(Bundle data) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onBack() {
        handleBack();
    }

    /**
     * The order matters: views before listeners, the tree before the adapter that wraps rootItem.
     * Schools are loaded from the database only when the DAO's list is empty.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contactManager = NoticeContactDao.getInstance(getActivity());
        View rootView = inflater.inflate(R.layout.notice_select_contact,
                container, false);
        mContext = rootView.getContext();
        noticeType = PreferenceUtil.getInstance().getPreNoticeType();
        List<SchoolGroup> schs = contactManager.getSchools();
        if (schs.size() == 0) {
            contactManager.loadSchoolsFromDb();
        }

        bindViews(rootView);
        bindListeners();
        loadContacts();
        initAdapter();
        initSearchAdapter();

        return rootView;
    }

    @Override
    public void refresh(boolean forced) {

    }

    @Override
    protected void screenTrack() {
        super.screenTrack();
        this.engine.trackPage("/home/notice/postnotice", "发布通知");
    }

    @Override
    protected void onRestoreInstanceMap(
            HashMap<String, Object> instanceMap) {
        NoticeContactDao.getInstance(mContext).restoreState(instanceMap);
    }

    /**
     * Recounts on every resume, because the DAO may have restored or changed the check states
     * while the screen was away.
     */
    @Override
    public void onResume() {
        super.onResume();
        contactAdapter.expandRootChildren();
        refreshSelectionText();// 重置所有的数量
    }

    @Override
    protected void onSaveInstanceMap(
            HashMap<String, Object> instanceMap) {
        NoticeContactDao.getInstance(mContext).saveState(instanceMap);
    }
}
