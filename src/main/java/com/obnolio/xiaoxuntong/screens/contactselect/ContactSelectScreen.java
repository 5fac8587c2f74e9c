/*
 * Lets a teacher pick the receivers of a homework or evaluation from a checkable tree of one
 * school's classes, then passes the checked tree and its count on. loadContacts either reuses a
 * tree kept by HomeworkManager or NoticeContactCache, or builds a fresh one with buildGroupNodes.
 * Every check change, whether from the tree adapter, the search page or onResume, ends in
 * updateSelectionText. That method walks the tree again to rebuild the selected-names line, the
 * count on the confirm button and the school the selection is locked to. submit and handleBack
 * hand the result to whichever flow opened the screen.
 */
package com.obnolio.xiaoxuntong.screens.contactselect;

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
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.manager.homework.HomeworkManager;
import com.obnolio.xiaoxuntong.notice.NoticeContactCache;
import com.obnolio.xiaoxuntong.adapter4.AddressBookTreeAdapter;
import com.obnolio.xiaoxuntong.adapter4.ContactSearchAdapter;
import com.obnolio.xiaoxuntong.adapter4.TreeCheckHelper;
import com.obnolio.xiaoxuntong.adapter4.TreeNode;
import com.obnolio.xiaoxuntong.screens.MessageListScreen;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.screens.notice.PinyinComparator;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.widget.TopBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Fragment screen whose views and adapters are created in onCreateView; most methods assume
 * initViews has already run.
 */
public class ContactSelectScreen extends BaseScreenFragment {
    public static final String TAG = ContactSelectScreen.class.getCanonicalName();

    protected NoticeContactCache contactCache;
    /**
     * Static flag that survives across instances; handleBack passes it to MessageListScreen as
     * "shortVersion" and then resets it to false.
     */
    public static boolean shortVersion = false;
    private TopBar topBar;
    private ListView contactListView;
    private TextView selectedView;
    private Button confirmButton;
    private AddressBookTreeAdapter contactAdapter;

    /**
     * Keys of students already counted in the current pass of appendSelectedNames. It is recreated
     * on every updateSelectionText so the same student reached through two classes counts once.
     */
    private HashSet<Long> selectedIds;
    private EvaluationTipDialog loadingDialog;
    private AlertDialog mDialog;

    //搜索相关
    private View contactSearchLayout;
    private View searchPageLayout;
    private View searchCancelView;
    private View searchClearButton;
    private EditText searchInput;
    private ListView searchListView;
    private ContactSearchAdapter searchAdapter;

    private View emptyView;

    /**
     * Filled only by buildGroupNodes in per-student mode, so search finds nothing when the tree is
     * reused or selection is by group.
     */
    private List<TreeNode> allContacts = new ArrayList<TreeNode>();    //所有联系人列表
    private List<TreeNode> searchResults = new ArrayList<TreeNode>();
    /**
     * School key of the current selection, set from a depth-1 node's getTimestamp; 0 means nothing
     * is selected and any school may be picked.
     */
    private long selectedGroupId = 0;

    protected int selectedCount = 0;    //选学生个数
    protected TreeNode rootItem = null;

    protected int pageType = 0;    //2: 作业, 4: 评语

    /**
     * Looks up every view and sets the top bar. Screens opened to edit receivers get a plain title
     * (mode 1); otherwise the bar shows two tabs (mode 3) labelled by pageType, with the left tab
     * active.
     */
    private void initViews(View view) {
        topBar = (TopBar) view.findViewById(AppResources.IdRes2.top_bar);
        topBar.getTitle().setText(AppResources.StringRes2.homework_received_title_text);
        if (HomeworkManager.getInstance().isPublishing() ||
            NoticeContactCache.getInstance(getActivity()).isEditingContact()) {
            topBar.setMode(1);
            topBar.getTitle().setText(AppResources.StringRes2.modify_contact_receivers_txt);
        } else {
            topBar.setMode(3);
            switchTab(topBar.getPageTabCbLeft());
            if (pageType == 2) {
                topBar.getPageTabCbLeft().setText(getString(AppResources.StringRes2.tab_send_homework_text));
                topBar.getPageTabCbRight().setText(getString(AppResources.StringRes2.tab_sended_homework_text));
                topBar.getTitle().setText(AppResources.StringRes2.homework_received_title_text);
            } else if (pageType == 4) {
                topBar.getPageTabCbLeft().setText(getString(AppResources.StringRes2.tab_send_evaluation_text));
                topBar.getPageTabCbRight().setText(getString(AppResources.StringRes2.tab_sended_evaluation_text));
                topBar.getTitle().setText(AppResources.StringRes2.tab_send_evaluation_text);
            }
        }
        topBar.getRighTextView().setVisibility(View.GONE);
        topBar.getRightBtn().setVisibility(View.GONE);

        contactListView = (ListView) view.findViewById(AppResources.IdRes2.contact_listview);
        confirmButton = (Button) view.findViewById(AppResources.IdRes2.btn_confirm);
        selectedView = (TextView) view.findViewById(AppResources.IdRes2.contacts_select_view);
        selectedView.setMinLines(1);
        selectedView.setSingleLine(true);
        contactSearchLayout = view.findViewById(AppResources.IdRes2.contact_search_rl);
        searchPageLayout = view.findViewById(AppResources.IdRes2.contact_search_page_ll);
        searchCancelView = view.findViewById(AppResources.IdRes2.search_cancel_tv);
        searchListView = (ListView) view.findViewById(AppResources.IdRes2.search_listview);
        searchInput = (EditText) view.findViewById(AppResources.IdRes2.receiver_search_bar);
        searchClearButton = (Button) view.findViewById(AppResources.IdRes2.search_clear_btn);
        emptyView = view.findViewById(AppResources.IdRes2.empty_view);

        // themeType 0 swaps the confirm button to the kid-style background; other themes keep the
        // layout's background.
        if (UserInfoManager.getInstance().getUserInfo().themeType == 0) {
            confirmButton.setBackgroundResource(AppResources.DrawableRes2.normal_btn_bg_kid);
        }
    }

    /**
     * Builds depth 1 "班级" under the root and one depth 2 node per class-type group (groupType 1);
     * other group types are ignored.
     */
    private void buildGroupNodes(SchoolGroup school, TreeNode rootItem) {
        TreeNode classNode =  new TreeNode(rootItem, "班级", 1, -2L, school.groupId);
        TreeNode teacherNode = new TreeNode(rootItem, "教师组", 1, -3L, school.groupId);
        boolean classHasMember = false;
        for (ContactGroup group : school.groups) {
            if (group.groupType == 1) {
                if (!classHasMember) { //遇到第一个班级时添加班级节点;
                    classHasMember = true;
                    rootItem.addChild(classNode);
                }

                TreeNode groupItem = new TreeNode(classNode, group.groupName, 2, group.groupId, group.groupType, school.groupId);
                // In group mode a class is a selectable leaf with no student children, so it is
                // added even when it has no members.
                if (UserInfoManager.getInstance().getUserInfo().isSelectByGroup()) {

                    classNode.addChild(groupItem);
                } else {
                    // In per-student mode a class with no members is skipped entirely, so it never
                    // appears in the tree.
                    if (group.members == null || group.members.size() <= 0) {
                        continue;
                    }
                    PinyinComparator c = new PinyinComparator();
                    // Sorts the school's own member list in place, so the cached SchoolGroup keeps
                    // this order afterwards.
                    Collections.sort(group.members, c);

                    TreeNode childItem = null;
                    for (UserInfo user : group.members) {
                        childItem = new TreeNode(groupItem, user.userName, 3, user.userId, 1, user.avatar, school.groupId);
                        // The student's childrenId becomes the node's order, which
                        // appendSelectedNames prefers over the userId as the dedupe key.
                        childItem.setOrder(user.childrenId);
                        groupItem.addChild(childItem);

                        allContacts.add(childItem);
                    }
                    classNode.addChild(groupItem);
                }
            }
        }
    }

    /**
     * Used by the search page. A node can be checked only if no school is locked yet
     * (selectedGroupId 0) or its getTimestamp matches the locked school; unchecking is never
     * blocked.
     */
    private void toggleSelection(TreeNode node) {
        //只能选同一个学校;
        if (!node.isChecked() && selectedGroupId > 0 && selectedGroupId != node.getTimestamp()) {
            showSchoolConflictDialog();
            return;
        }
        // TreeCheckHelper applies the new state to the node; the tree is then redrawn so the main
        // list shows the change made on the search page.
        TreeCheckHelper.setNodeChecked(node, !node.isChecked());
        List<TreeNode> leaves = new ArrayList<TreeNode>(); //选中的student或群组
        List<TreeNode> allNodes = contactAdapter.getAllNodes();
        for (TreeNode child : allNodes) {
            if (child.isChecked()) leaves.add(child);
        }

        updateSelectionText();

        contactAdapter.notifyDataSetChanged();
    }

    /**
     * Case-sensitive substring match on node names. For example, "小" matches "小明" and "王小红", while
     * an empty tag clears the results. The results are the same TreeNode objects as in the tree,
     * so toggling one changes the tree itself.
     */
    private void filterContacts(String tag) {
        if (TextUtils.isEmpty(tag)) {
            searchResults.clear();
        } else {
            searchResults.clear();
            for (TreeNode contact : allContacts) {
                if (contact == null) continue;
                String name = contact.getName();

                if (!TextUtils.isEmpty(name)) {
                    if (name.contains(tag)) {
                        searchResults.add(contact);
                    }
                }
            }
        }
        searchAdapter.setItems(searchResults);
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * Makes the chosen tab checked and unclickable and the other clickable, so tapping the active
     * tab again has no effect.
     */
    private synchronized void switchTab(View view) {
        if (view == topBar.getPageTabCbLeft()) {
            view.setClickable(false);
            topBar.getPageTabCbRight().setClickable(true);
            topBar.getPageTabCbLeft().setChecked(true);
            topBar.getPageTabCbRight().setChecked(false);
        } else if (view == topBar.getPageTabCbRight()) {
            view.setClickable(false);
            topBar.getPageTabCbLeft().setClickable(true);
            topBar.getPageTabCbLeft().setChecked(false);
            topBar.getPageTabCbRight().setChecked(true);
        }

    }

    /**
     * Wires the top bar, tabs, search and confirm controls; it needs initViews to have found every
     * view first.
     */
    private void setListeners() {
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleBack();
            }
        });

        topBar.getPageTabCbLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(v);
            }
        });
        topBar.getPageTabCbRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the right tab, then opens another screen picked by pageType; other page
                // types only switch the tab.
                switchTab(v);
                if (pageType == 2) {
                    engine.showScreen(116, false);
                } else if (pageType == 4) {
                    engine.showScreen(125, false);
                }
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Runs on every edit, including the setText("") calls below, so clearing the input
            // also empties the result list.
            public void afterTextChanged(Editable arg0) {
                // filter your list from your input
                filterContacts(arg0.toString());
            }

        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        contactSearchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the input first means the search page always opens with no leftover
                // results from an earlier search.
                searchInput.setText("");
                searchAdapter.notifyDataSetChanged();
                showSearchPage();
                searchInput.requestFocus();
                showSoftKeyboard();
            }
        });

        searchCancelView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hiddenKeyboard();
                hideSearchPage();
            }
        });

        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped item goes through toggleSelection, so the one-school rule also
                // applies here.
                hiddenKeyboard();
                TreeNode item = (TreeNode) searchAdapter.getItem(position);
                toggleSelection(item);
                hideSearchPage();
            }
        });

        searchClearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                searchInput.setText("");
            }
        });
    }

    /**
     * The top bar's left button is hidden while the search page is up and shown again when it
     * closes.
     */
    private void hideSearchPage() {
        searchPageLayout.setVisibility(View.GONE);
        topBar.getLeftBtn().setVisibility(View.VISIBLE);
    }

    private void showSearchPage() {
        searchPageLayout.setVisibility(View.VISIBLE);
        topBar.getLeftBtn().setVisibility(View.GONE);
    }

    /**
     * The adapter shows rootItem, so loadContacts must run first; rootItem may be null when no
     * contacts were loaded. The adapter reports its own check changes through onClick, and
     * cross-school attempts through onGroupMismatch.
     */
    private void initContactAdapter() {
        contactAdapter = new AddressBookTreeAdapter(mContext, rootItem, false);
        contactAdapter.setSelectListener(new AddressBookTreeAdapter.OnTreeSelectListener() {
            @Override
            public void onLimitReached() {

            }

            @Override
            public void onGroupMismatch() {
                showSchoolConflictDialog();
            }

            @Override
            public void onClick(TreeNode node, int position) {
                updateSelectionText();
            }
        });
        contactListView.setAdapter(contactAdapter);
    }

    /**
     * Recomputes selectedCount, selectedIds and selectedGroupId from scratch on each call, so it
     * always matches the tree whatever changed it. When rootItem is null it returns before
     * updating the text or the button.
     */
    private void updateSelectionText() {
        selectedCount = 0;
        if (selectedIds != null)
            selectedIds.clear();
        selectedIds = new HashSet<Long>();
        //更新已选读者
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("已选中：");
        if (rootItem == null) {
            return;
        }
        List<TreeNode> schools = rootItem.getChildren();
        if (schools != null && schools.size() > 0) {
            for (TreeNode school : schools) {
                appendSelectedNames(strBuilder, school);
            }
        }
        final String text = strBuilder.toString();
        SpannableString spannableString = new SpannableString(text);
        // Greys the first four characters, which is exactly the "已选中：" label, and leaves the names
        // in the normal colour.
        spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(AppResources.ColorRes2.grey)), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        selectedView.setText(spannableString);

        String btnText = mContext.getString(AppResources.StringRes2.confirm);
        // For example, three students checked gives "确定(3)" when the confirm string is "确定"; with
        // none, the school lock is cleared.
        if (selectedCount > 0) {
            btnText += "(" + selectedCount + ")";
        } else {
            selectedGroupId = 0;
        }
        if (contactAdapter != null) {
            // The adapter gets the locked school so it can refuse nodes from another school and
            // call onGroupMismatch.
            contactAdapter.setGroupId(selectedGroupId);
        }
        confirmButton.setText(btnText);
    }

    private void initSearchAdapter() {
        searchAdapter = new ContactSearchAdapter(getActivity(), searchResults);
        searchListView.setAdapter(searchAdapter);
    }

    @Override
    public void handleMessage(Bundle msgBundle) {

    }

    /**
     * Back first closes the search page if it is open. Otherwise it returns to the flow that
     * opened the screen: homework publishing gets the tree and count back, editing calls the
     * onSubmit hook, and a fresh visit goes back to the message list.
     */
    private void handleBack() {
        if (searchPageLayout.getVisibility() == View.VISIBLE) {
            hideSearchPage();
        } else {
            if (HomeworkManager.getInstance().isPublishing()) {
                HomeworkManager.getInstance().openPage(rootItem, selectedCount);
            } else if (NoticeContactCache.getInstance(getActivity()).isEditingContact()) {
                onSubmit();
            } else {
                boolean lShortVersion = shortVersion;
                Bundle bundle = new Bundle();
                bundle.putBoolean("shortVersion", lShortVersion);
                engine.putScreenArgs(bundle, MessageListScreen.TAG);
                engine.goBackDefault();
                shortVersion = false;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onBack() {
        hideSoftKeyboard();
        handleBack();
    }

    /**
     * The order matters. pageType is read before initViews labels the tabs, schools are loaded
     * from the database before loadContacts reads them, and loadContacts needs emptyView from
     * initViews. The adapters are created only after rootItem exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.verbose("YN", "Instance onCreateView");
        contactCache = NoticeContactCache.getInstance(getActivity());
        View view = inflater.inflate(AppResources.LayoutRes.notice_select_contact, container, false);
        mContext = view.getContext();

        pageType = PreferenceUtil.getInstance().getPreNoticeType();
        NoticeContactCache.getInstance(getActivity()).loadSchoolsFromDb();
        initViews(view);
        setListeners();

        loadContacts();
        initContactAdapter();
        initSearchAdapter();

        // For the evaluation page, a one-time tip dialog is shown unless the preference says it
        // was already shown.
        if (pageType == 4) {
            showLoading();
        }
        return view;
    }

    @Override
    protected void onRestoreInstanceMap(HashMap<String, Object> saveInstanceMap) {
        AppLog.verbose("onRestoreInstanceMap", "saveInstanceMap=" + saveInstanceMap);
        NoticeContactCache.getInstance(mContext).restoreState(saveInstanceMap);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.verbose("YN", "Instance onResume");
        contactAdapter.expandRootChildren();

        updateSelectionText();
    }

    @Override
    public void refresh(boolean tag) {

    }

    /**
     * With nothing selected it only shows a toast. Homework publishing returns the tree to
     * HomeworkManager. Otherwise the school, tree and count are stored in NoticeContactCache and
     * the next screen is chosen by pageType.
     */
    protected void submit() {
        if (selectedCount > 0) {
            if (HomeworkManager.getInstance().isPublishing()) {
                HomeworkManager.getInstance().openPage(rootItem, selectedCount);
            } else {
                NoticeContactCache.getInstance(ContactSelectScreen.this.getActivity()).setEditingContact(false);
                saveSelectedGroup();
                contactCache.setSelectedNode(rootItem);
                contactCache.setSelectedContactCount(selectedCount);
                if (pageType == 2) {
                    engine.showScreenWithHistory(118);
                } else if (pageType == 4) {
                    engine.showScreenWithHistory(123);
                }
            }
        } else {
            Toast.makeText(mContext, AppResources.StringRes2.select_recv_contact_tip, Toast.LENGTH_LONG).show();
        }
        // The editing flag is cleared on every path, even when nothing was selected.
        NoticeContactCache.getInstance(ContactSelectScreen.this.getActivity()).setEditingContact(false);
    }

    @Override
    protected void onSaveInstanceMap(HashMap<String, Object> saveInstanceMap) {
        AppLog.verbose("onSaveInstanceMap", "saveInstanceMap=" + saveInstanceMap);
        NoticeContactCache.getInstance(mContext).saveState(saveInstanceMap);
    }

    private void hideSoftKeyboard() {
        ((InputMethodManager) engine.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchInput.getWindowToken(), 0); //隐藏键盘
    }

    /**
     * HIDE_NOT_ALWAYS lets the system hide the keyboard again if the user did not open it.
     */
    private void showSoftKeyboard() {
        ((InputMethodManager) engine.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void screenTrack() {
        super.screenTrack();

        // Logged under the comment-post path for every page type.
        engine.trackEvent("/home/comment/post", "发布评语");

    }

    /**
     * Walks nodes at depth 0 and 1 recursively and handles depth 2 class or group nodes directly.
     * Along the way it adds to selectedCount, records the school key from the parent depth-1 node
     * and appends "name、" for each selected entry.
     */
    public void appendSelectedNames(StringBuilder strBuilder, TreeNode item) {
        if (item == null) return;
        if (item.getChildren() != null) {
            for (TreeNode child : item.getChildren()) {
                if (child.getDepth() <= 1) {
                    appendSelectedNames(strBuilder, child);
                } else {
                    // In group mode each checked class counts as one receiver and is listed by its
                    // class name.
                    if (UserInfoManager.getInstance().getUserInfo().isSelectByGroup()) {
                        if (child.isChecked()) {
                            selectedGroupId = item.getTimestamp();
                            selectedCount++;
                            strBuilder.append(child.getName()).append("、");
                        }
                    } else {
                        // A checked class is listed once by its own name, but every student in it
                        // is still counted.
                        if (child.isChecked()) {
                            strBuilder.append(child.getName()).append("、");
                        }
                        for (TreeNode grandSon : child.getChildren()) {
                            // A checked group contributes its own name once, and each of its
                            // students is counted by the same key as below without listing the
                            // student's name.
                            if (child.isChecked()) {
                                // For example, class A is checked with students keyed 7 and 8, and
                                // class B is unchecked with a checked student keyed 7. The text
                                // shows only "A、", and the count is 2, because key 7 is already in
                                // selectedIds when class B is reached.
                                long key = grandSon.getOrder() != 0 ? grandSon.getOrder() : grandSon.getId();
                                if (selectedIds.contains(key)) {
                                    continue;
                                }
                                selectedIds.add(key);
                            } else {
                                // A student in an unchecked class is listed and counted only if it
                                // is checked and not already counted through another class.
                                long grandSonId = 0;
                                if (grandSon.getOrder() != 0) {
                                    grandSonId = grandSon.getOrder();
                                } else {
                                    grandSonId = grandSon.getId();
                                }
                                if (grandSon.isChecked() && !selectedIds.contains(grandSonId)) {
                                    strBuilder.append(grandSon.getName()).append("、");
                                    selectedIds.add(grandSonId);
                                } else {
                                    continue;
                                }
                            }
                            selectedGroupId = item.getTimestamp();
                            selectedCount++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Empty hook called by handleBack while receivers are being edited; subclasses may override
     * it.
     */
    protected void onSubmit() {

    }

    /**
     * Stores the locked school key in preferences as the evaluation school id.
     */
    protected void saveSelectedGroup() {
        PreferenceUtil.getInstance().setPreEvaluateSchoolId(selectedGroupId);
    }

    /**
     * A tree kept by the homework flow or the notice cache is reused as is, so earlier checks
     * survive. Otherwise a new tree is built, but only when there is exactly one school and it has
     * at least one group.
     */
    public void loadContacts() {
        TreeNode root = null;
        if (HomeworkManager.getInstance().isPublishing()) {
            root = HomeworkManager.getInstance().getPageHandler();
        } else {
            NoticeContactCache contactCache = NoticeContactCache.getInstance(getActivity());
            root = contactCache.getSelectedNode();
        }

        if (root != null) {
            rootItem = root;
            return;
        }

        List<SchoolGroup> schools = contactCache.getSchools();
        //是否只有一个学校;
        if (schools == null || schools.size() != 1 || schools.get(0).groups.size() <= 0) {
            // Leaves rootItem unchanged (null on a new screen) and shows the "no contact" tip
            // instead of a tree.
            emptyView.setVisibility(View.VISIBLE);
            TextView tipView = (TextView) emptyView.findViewById(AppResources.IdRes2.tip_tv);

            tipView.setText(getString(AppResources.StringRes2.no_contact));
            return;
        }

        // Depth 0 root, expanded so its class node shows at once; its last argument is the
        // school's groupId.
        rootItem = new TreeNode(null, "默认", 0, 0L, schools.get(0).groupId);
        rootItem.setExpanded(true);
        buildGroupNodes(schools.get(0), rootItem);
    }

    /**
     * Creates the dialog once as non-cancelable and does not show it again while it is already
     * showing.
     */
    public void showLoading() {
        if (PreferenceUtil.getInstance().isShowEvaDialog()) return;
        if (loadingDialog == null) {
            loadingDialog = new EvaluationTipDialog(getActivity());
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        } else if (loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.show();
    }

    /**
     * Shows a new dismissable alert each time it is called; the dialog is not kept in mDialog.
     */
    public void showSchoolConflictDialog() {
        mDialog = null;
        new AlertDialog.Builder(getActivity())
                .setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.can_not_select_two_school_one_time)
                .setPositiveButton(AppResources.StringRes2.confirm, null)
                .setCancelable(true)
                .show();
    }
}
