/*
 * Lets the user pick inspection recipients from a checkable tree of one school's groups and
 * members, shown through AddressBookTreeAdapter. onCreateView reads userType and binds the views.
 * loadInitialSelection then either reuses the tree AckContactManager holds for that userType or
 * builds one with buildContactTree, and ticks any user ids passed in a "client_template" argument.
 * Only after that is the adapter created over rootItem. Every tree click and every onResume runs
 * refreshSelection, which walks the tree, rewrites the summary and count, feeds class and teacher
 * totals and selectedId back to the adapter, and stores the tree and count in AckContactManager.
 */
package com.obnolio.xiaoxuntong.screens.inspection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnolio.microschool.protocol.notice.ContactGroup;
import com.obnolio.microschool.protocol.notice.SchoolGroup;
import com.obnolio.microschool.protocol.notice.UserInfo;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.ack.inspection.AckTemplateItem;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.notice.AckContactManager;
import com.obnolio.xiaoxuntong.notice.NoticeContactDao;
import com.obnolio.xiaoxuntong.adapter4.AddressBookTreeAdapter;
import com.obnolio.xiaoxuntong.adapter4.TreeNode;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/** 巡检收件人用户选择界面
 *
 */
public class ContactSelectScreen extends BaseScreenFragment {

    protected AckContactManager contactManager;
    public static final String className = ContactSelectScreen.class.getCanonicalName();
    private AddressBookTreeAdapter contactAdapter;
	private ListView contactListView;
	private TextView selectedView;
    private Button confirmButton;
    /**
     * Member ids already counted in the current refreshSelection pass, so a member reached through
     * two groups is named and counted once; replaced by a new set on every pass.
     */
    private HashSet<Long> selectedIds;
	private View emptyView;
	/**
	 * Every member node created by buildContactTree; cleared before a fresh tree is built, but not
	 * when a cached tree is reused.
	 */
	private List<TreeNode> memberItems = new ArrayList<>();
	private List<TreeNode> itemBuffer = new ArrayList<>();
	private int userType;//用户类型区别（老师和家长）
	/**
	 * Recomputed from scratch by each refreshSelection and handed to the adapter through
	 * setLimitKind1; classSelectCount goes through setLimitKind2.
	 */
	private int teacherSelectCount = 0;// 老师全选或部分选择的数量
	private int classSelectCount = 0;// 班级全选或部分选择的数量
	// 被选中的成员数量（注意：选中班级的时候也统计在其中）
	protected int selectedCount = 0;
	/**
	 * Timestamp of the last class or teacher item counted by countSelectedItem; reset to 0 when
	 * nothing is selected, passed to the adapter as its group id and saved as the preferred school
	 * id on confirm.
	 */
	private long selectedId = 0;
	protected int selectionMode = 0;
	//树节点
	protected TreeNode rootItem = null;

	/**
	 * Must run before loadInitialSelection, which uses emptyView, and before any refreshSelection,
	 * which writes selectedView and confirmButton. The confirm button is hidden here, yet
	 * refreshSelection still keeps its label current.
	 */
	private void bindViews(View view) {
		contactListView = (ListView) view.findViewById(AppResources.IdRes.contact_listview);
        confirmButton = (Button) view.findViewById(AppResources.IdRes.btn_confirm);
        confirmButton.setVisibility(View.GONE);
        selectedView = (TextView) view.findViewById(AppResources.IdRes.contacts_select_view);
        selectedView.setMinLines(1);
        selectedView.setSingleLine(true);
        emptyView = view.findViewById(AppResources.IdRes.empty_view);
	}

	private void setupConfirmButton() {
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmSelection();
			}
		});
	}

	private void readArguments() {
        Bundle args = getArguments();
        // Defaults to 1 when absent; it selects which cached tree AckContactManager returns and
        // stores, so it is read before loadInitialSelection. Arguments must be set on the
        // fragment, as getArguments() is used without a null check.
        userType = args.getInt("userType", 1);
        AppLog.verbose("userType=" + userType);
	}

	/**
	 * Created after loadInitialSelection so the adapter receives the final rootItem, which stays
	 * null when no contacts could be shown. onLimitReached and onGroupMismatch only show dialogs;
	 * onClick recomputes totals and limits after each tap.
	 */
	private void setupAdapter() {
        contactAdapter = new AddressBookTreeAdapter(mContext, rootItem, false);
        contactAdapter.setSelectListener(new AddressBookTreeAdapter.OnTreeSelectListener() {
            @Override
            public void onLimitReached() {
                showTeacherStudentDialog();
            }

            @Override
            public void onGroupMismatch() {
                showTwoSchoolDialog();
            }

            @Override
            public void onClick(TreeNode node, int position) {
                refreshSelection();
            }
        });
        contactListView.setAdapter(contactAdapter);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contactManager = AckContactManager.getInstance(getActivity());
        View view = inflater.inflate(AppResources.LayoutRes.inspect_select_contact, container, false);
        mContext=view.getContext();
        // Schools are loaded from the database only when the manager's in-memory list is empty, so
        // a list already loaded is reused.
        if(contactManager.getSchools().size() == 0){
            contactManager.loadSchoolsFromDb();
        }

        // The order matters: userType and the bound views must exist before loadInitialSelection,
        // and the adapter is made last over the tree it produced. A refreshSelection triggered
        // from there skips the adapter update because contactAdapter is still null.
        readArguments();

        bindViews(view);

        setupConfirmButton();

        loadInitialSelection();



        setupAdapter();

        return view;
        
    }

    protected void leaveScreen() {
        engine.backToStack();
    }
    
    /**
     * With at least one selection, it saves selectedId as the preferred school id and hands the
     * tree and count to AckContactManager; with none, it shows a tip. Editing is switched off in
     * both cases, and the screen stays open.
     */
    protected void confirmSelection() {
        if (selectedCount > 0) {
            AckContactManager.getInstance(getActivity()).setEditing(false);
            saveSelection();
            contactManager.setNode(userType,rootItem);
            contactManager.setSelectedCount(selectedCount);
        } else {
            Toast.makeText(getActivity(), AppResources.StringRes2.select_recv_contact_tip, Toast.LENGTH_LONG).show();
        }
        AckContactManager.getInstance(getActivity()).setEditing(false);
    }
	
	protected void saveSelection() {
        PreferenceUtil.getInstance().setPreNoticeSelectedSchoolId(selectedId);
	}
	/**
	 * 刷新已选中的人数及名字
	 */
	private void refreshSelection() {
		// All totals are rebuilt from the tree on every call, so unchecking a node needs nothing
		// more than another pass. When rootItem is null it stops after zeroing, leaving the
		// summary, button label, adapter limits and manager as they were.
		selectedCount = 0;
		classSelectCount = 0;
        teacherSelectCount = 0;
		if(selectedIds != null){
			selectedIds.clear();
		}
		selectedIds = new HashSet<Long>();
        StringBuilder selectedBuilder = new StringBuilder();
        selectedBuilder.append("已选择：");
        if(rootItem == null){
        	return;
        }
        if(rootItem.getChildren() != null && rootItem.getChildren().size()>0){
            for (TreeNode item : rootItem.getChildren()){
                appendSelectedNames(selectedBuilder,item);
            }
        }
        
        SpannableString spanStr = new SpannableString(selectedBuilder.toString());
        // Greys only the first four characters, which are exactly the 已选择： prefix; changing the
        // prefix means changing the span end. Each name is followed by 、, so a non-empty list ends
        // in one.
        spanStr.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(AppResources.ColorRes2.grey)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		selectedView.setText(spanStr);

        String text = mContext.getString(AppResources.StringRes2.confirm);
        // With a count of 3 the label becomes the confirm string plus (3). With 0 the plain string
        // is shown and selectedId drops back to 0, so the adapter gets no group id.
        if(selectedCount > 0){
            text = text + "(" + selectedCount + ")";
        } else {
            selectedId = 0;
        }
        confirmButton.setText(text);
		// The null check covers the call made from loadInitialSelection before setupAdapter has
		// run.
		if (contactAdapter != null) {
            contactAdapter.setLimitKind1(teacherSelectCount);
            contactAdapter.setLimitKind2(classSelectCount);
            contactAdapter.setGroupId(selectedId);
		}
		// The tree and count are pushed to the manager on every refresh, not only on confirm, so
		// reopening the screen for the same userType resumes from this state.
		contactManager.setNode(userType, rootItem);
        contactManager.setSelectedCount(selectedCount);
	}

	/*
	 * 迭代遍历选中字符串
	 */
    public void appendSelectedNames(StringBuilder selectedBuilder, TreeNode rootItem) {
        if(rootItem == null){
            return;
        }
        // Nodes at depth 1 or less are only containers and are recursed into; each deeper child is
        // treated as a group whose children are members. How a checked group counts depends on
        // whether the logged-in user is a teacher. Example: a checked group 一班 with three members
        // adds 一班、 to the text and 1 to selectedCount for a teacher, but 3 for anyone else, and in
        // neither case are the member names listed.
        if(rootItem.getChildren() != null && rootItem.getChildren().size()>0){
            for (TreeNode item : rootItem.getChildren()){
                if (item.getDepth() <= 1) {
                    appendSelectedNames(selectedBuilder,item);
                    continue;
                }
                if(UserInfoManager.getInstance().getUserInfo().isTeacher()){//老师
                    if (item.isChecked()) {
                        selectedCount++;
                        countSelectedItem(item);
                        selectedBuilder.append(item.getName());
                        selectedBuilder.append("、");
                    } else {
                        if (item.getChildren() != null && item.getChildren().size() > 0) {
                            for (TreeNode member : item.getChildren()) {
                                if (member.isChecked()) {
                                    // For a teacher, members of an unchecked group are counted one
                                    // by one, skipping ids already seen in an earlier group.
                                    if (!selectedIds.contains(member.getId())) {
                                        selectedBuilder.append(member.getName());
                                        selectedBuilder.append("、");
                                        selectedIds.add(member.getId());
                                        countSelectedItem(member);
                                        selectedCount++;
                                    }
                                }
                            }
                        }
                    }
                }else{//家长
                    if (item.isChecked()) {
                        selectedBuilder.append(item.getName());
                        selectedBuilder.append("、");
                    }
                    // Each member is counted when either it or its group is checked, and its id is
                    // recorded so the same member in a later group is skipped.
                    for (TreeNode member : item.getChildren()) {
                        if ((item.isChecked() && !selectedIds.contains(member.getId()))
                                || (member.isChecked() && !selectedIds.contains(member.getId()))) {
                            // 整组选中时只显示组名
                            if (!item.isChecked()) {
                                selectedBuilder.append(member.getName());
                                selectedBuilder.append("、");
                            }
                            selectedIds.add(member.getId());
                            countSelectedItem(member);
                            selectedCount++;
                        }
                    }
                }
            }
        }
    }

	/*
	 * 统计已选中的班级和老师
	 */
	private void countSelectedItem(TreeNode item) {
		// Only items whose getIndex() is 1 or 2 change anything. For those, one is added to the
		// matching counter and selectedId takes the item's timestamp, so after a pass it holds
		// that of the last such item. Other items return without touching selectedId.
		if (item != null) {
			if(item.getIndex() == 1){//计算班级
				classSelectCount++;
			}else if(item.getIndex() == 2){//计算老师
				teacherSelectCount++;
			}else{
				return;
			}
			selectedId = item.getTimestamp();
		}
	}

	/**
	 * 从联系人列表取填充树形列表
	 * @param school
	 * @param schoolItem
	 */
	private void buildContactTree(SchoolGroup school, TreeNode schoolItem) {
		// Only groups with groupType 2 become branches, under the 教师组(全选) node. That node is added
		// to schoolItem on the first such group, so a school without any never shows it. The
		// 班级(全选) node is constructed with schoolItem as parent but is not passed to addChild here.
		if (school == null || school.groups == null || school.groups.size() <= 0) {
			return;
		}
		new TreeNode(schoolItem, "班级(全选)", 1,-2L,1,school.groupId);
		boolean hasTeacher = false;
		//教师组节点设置
        TreeNode tGroup = new TreeNode(schoolItem, "教师组(全选)",
				1,-3L,2,school.groupId);
		for (ContactGroup c : school.groups) {
		    AppLog.verbose("NoticeContact", "c.groupType=" + c.groupType);
			if (c.groupType != 2) {
				continue;
			}
			if (!hasTeacher) {
				schoolItem.addChild(tGroup);
				hasTeacher = true;
			}
            TreeNode tStudentGroup = new TreeNode(tGroup, c.groupName, 2
            		,c.groupId,c.groupType,school.groupId);
            //班级节点处理
            if (UserInfoManager.getInstance().getUserInfo().isTeacher()) {//教师
                if (c.members != null && c.members.size() > 0) {//1,班级成员是否为空
                    for (UserInfo member : c.members) {
                        TreeNode item = new TreeNode(tStudentGroup,
                                member.userName,
                                3, member.userId,c.groupType,member.avatar,school.groupId);
                        tStudentGroup.addChild(item);
                        memberItems.add(item);
                    }
                }
            } else {//家长
                if (c.members == null || c.members.size() <= 0) {//1,班级成员是否为空
                    continue;
                }
                for (UserInfo member : c.members) {
                    TreeNode item = new TreeNode(tStudentGroup,
                            member.userName,
                            3, member.userId,c.groupType,member.avatar,school.groupId);
                    tStudentGroup.addChild(item);
                    memberItems.add(item);
                }
            }
            tGroup.addChild(tStudentGroup);
        }
	}

    @Override
    public void refresh(boolean needRefresh) {
    }

    @Override
    public void handleMessage(Bundle data) {
    }

    @Override
    public void onBack() {
        leaveScreen();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
    
    
    /**
     * 加载制度内通信录初始选择
     */
    public void loadInitialSelection(){
        // A tree already stored for this userType, from an earlier refresh or confirm, is used
        // instead of a rebuild, so earlier checks are kept.
        TreeNode preTreeNode = AckContactManager.getInstance(getActivity()).getNode(userType);
        if (preTreeNode != null) {
            rootItem = preTreeNode;
        } else {
	        List<SchoolGroup> groups = null;
	        groups = contactManager.getSchools();
	        memberItems.clear();
	        // A fresh tree is built only when exactly one school is known and it has groups. Zero
	        // or several schools show the empty view with the no-contact tip and leave rootItem
	        // unset.
	        if (groups != null && groups.size() == 1 && groups.get(0).groups.size() > 0) {
	            rootItem = new TreeNode(null, "默认", 0, 0L, groups.get(0).groupId);
	            rootItem.setExpanded(true);
	            buildContactTree(groups.get(0), rootItem);
	        }else{
	            emptyView.setVisibility(View.VISIBLE);
	            ((TextView)emptyView.findViewById(AppResources.IdRes.tip_tv)).setText(getString(AppResources.StringRes2.no_contact));
	        }
        }
        //获取模板中的数据
        Bundle bundle = getArguments();
        // User ids from a "client_template" argument are ticked in the tree, and refreshSelection
        // runs only if at least one node matched. Ids are compared with every node's getId(),
        // group nodes included.
        if (bundle != null && bundle.containsKey("client_template")){
            AckTemplateItem ackTemplateItem = (AckTemplateItem) bundle.getSerializable("client_template");
            List<AckTemplateItem.UserList> userList = ackTemplateItem.userList;
            if (userList != null && userList.size()>0) {
                List<Long> ids = new ArrayList<>();
                for (AckTemplateItem.UserList userEntry : userList){
                    ids.add(userEntry.userId);
                }
                if (rootItem != null && restoreSelection(rootItem,ids)) {
                    refreshSelection();
                }
            }
        }
	}

	/**
	 * 恢复通信录中的被选人员
	 * @param ids
	 */
    private boolean restoreSelection(TreeNode preSelection, List<Long> ids){
        // Visits children before the node itself and returns true when this node or any descendant
        // matched. It only sets checks and never clears them, so checks already present in a
        // cached tree remain.
        boolean retVal = false;
        List<TreeNode> children = preSelection.getChildren();
        if (children != null && children.size() > 0) {
            for (TreeNode child : children) {
                if (restoreSelection(child, ids)) {
                    retVal = true;
                }
            }
        }
        if ((ids != null && ids.contains(preSelection.getId()))) {
            preSelection.setChecked(true);
            retVal = true;
        }
        return retVal;
    }

    /**
     * Shown when the adapter reports onLimitReached; it only informs, and its OK button takes no
     * action.
     */
    public void showTeacherStudentDialog() {
        Activity activity = getActivity();
        new AlertDialog.Builder(activity)
        .setTitle(AppResources.StringRes2.tip)
        .setMessage(AppResources.StringRes2.can_not_select_teacher_stu_one_time)
        .setPositiveButton(AppResources.StringRes2.confirm, null)
        .setCancelable(true)
        .show();
    }
    
    /**
     * Shown when the adapter reports onGroupMismatch; like the dialog above, it only informs.
     */
    public void showTwoSchoolDialog() {
        Activity activity = getActivity();
        new AlertDialog.Builder(activity)
        .setTitle(AppResources.StringRes2.tip)
        .setMessage(AppResources.StringRes2.can_not_select_two_school_one_time)
        .setPositiveButton(AppResources.StringRes2.confirm, null)
        .setCancelable(true)
        .show();
    }

    /**
     * Saving and restoring are delegated to NoticeContactDao; the tree and counters held in this
     * fragment's fields are not written to the map here.
     */
    @Override
    protected void onRestoreInstanceMap(HashMap<String, Object> map) {
        NoticeContactDao.getInstance(mContext).restoreState(map);
    }

    @Override
    protected void onSaveInstanceMap(HashMap<String, Object> map) {
        NoticeContactDao.getInstance(mContext).saveState(map);
    }

    @Override
    public void onResume() {
        // Runs after onCreateView, so contactAdapter exists. It expands the root's children and
        // recomputes totals, which now also reach the adapter's limits.
        super.onResume();
        contactAdapter.expandRootChildren();
        refreshSelection();
    }


}
