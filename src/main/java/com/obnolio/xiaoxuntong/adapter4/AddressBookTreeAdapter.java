/*
 * Shows a tree of contact groups and users as a flat ListView with expandable group rows and check
 * boxes. The constructor flattens the whole tree into allNodes and builds visibleNodes, the
 * pre-order list of nodes reached through expanded parents, which getCount, getItem and getView
 * index by position. Toggling a node rebuilds visibleNodes and refreshes the list. Row clicks pass
 * group and limit rules, then check or uncheck through TreeCheckHelper and report to the
 * OnTreeSelectListener.
 */
package com.obnolio.xiaoxuntong.adapter4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;

import java.util.ArrayList;
import java.util.List;

public class AddressBookTreeAdapter extends BaseAdapter {
	/**
	 * Callbacks from a row click: onGroupMismatch and onLimitReached when a new check is refused,
	 * onClick after a check state has changed.
	 */
	public interface OnTreeSelectListener{
		public abstract void onLimitReached();
		public abstract void onGroupMismatch();
		public abstract void onClick(TreeNode node, int index);
	}

	public class TreeViewHolder {
		CheckBox checkBox;
		TextView nameView;
		ImageView expandIcon;
		TextView countView;

		LinearLayout blankLayout;
		LinearLayout contentLayout;
	}

	private List<TreeNode> allNodes = new ArrayList<>();
	/**
	 * Nodes in display order, rebuilt by rebuildVisibleNodes whenever expansion changes, so a
	 * position is only valid until the next rebuild.
	 */
	private List<TreeNode> visibleNodes = new ArrayList<>();
	private TreeNode rootNode;

	private OnTreeSelectListener selectListener;
	private Context context;
	private LayoutInflater inflater;
	private int closedArrowRes = AppResources.DrawableRes2.arrow_close_kid;
	private int openArrowRes = AppResources.DrawableRes2.arrow_open_kid;

	private boolean showRoot = false;
	private int avatarSize = 44;
	/**
	 * When positive, any attempt to check a node whose index is 1 (or 2, for limitKind2) is
	 * refused with onLimitReached; zero places no limit.
	 */
	private int limitKind1 = 0;
	private int limitKind2 = 0;
	/**
	 * Zero or less disables the group rule; otherwise only nodes whose timestamp equals this value
	 * may be newly checked.
	 */
	private long groupId = 0;

	public AddressBookTreeAdapter(Context context, TreeNode rootNode, boolean showRoot) {
		// 如果是k12，则使用另外的图标
		if (UserInfoManager.getInstance().getUserInfo().productType == 1) {
			closedArrowRes = AppResources.DrawableRes2.arrow_close_k12;
			openArrowRes = AppResources.DrawableRes2.arrow_open_k12;
		}
		this.context = context;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.avatarSize = this.context.getResources().getDimensionPixelSize(AppResources.DimenRes.forum_avatar_thumb_dimen);
		this.rootNode = rootNode;
		this.showRoot = showRoot;
		addNode(this.rootNode);
		rebuildVisibleNodes();
	}

	public void setLimitKind1(int num) {
		limitKind1 = num;
	}

	public void setLimitKind2(int num) {
		limitKind2 = num;
	}

	public void setGroupId(long id) {
		groupId = id;
	}

	private void rebuildVisibleNodes() {
		visibleNodes.clear();
		collectVisibleNodes(rootNode);
	}

	/**
	 * Pre-order walk: the node is listed, then its children only if it is expanded and not a leaf,
	 * so a collapsed group hides its whole subtree. The root is listed only when showRoot is set.
	 */
	private void collectVisibleNodes(TreeNode node) {
		if( this.showRoot || rootNode != node) visibleNodes.add(node);

		if (node == null) return;

		if (node.isExpanded() && !node.isLeaf() && node.getChildren() != null){
			List<TreeNode> children = node.getChildren();
			for (int i = 0, size = children.size(); i < size; i++) {
				collectVisibleNodes(children.get(i));
			}
		}
	}

	private void flipExpanded(TreeNode node) {
		node.setExpanded(!node.isExpanded());
	}

	public List<TreeNode> getAllNodes(){
		return allNodes;
	}

	/**
	 * Appends the node and then, recursively, all its descendants in pre-order. Repeats are not
	 * checked, so adding the same subtree twice lists it twice.
	 */
	public void addNode(TreeNode node) {
		if (node == null) return;

		allNodes.add(node);

		if (node.isLeaf()) return;

		List<TreeNode> children = node.getChildren();
		for (int i = 0, size = children.size(); i < size; ++i) {
			addNode(children.get(i));
		}
	}

	public void setSelectListener(OnTreeSelectListener listener){
		this.selectListener = listener;
	}

	/**
	 * Runs only while the root is expanded. Each collapsed direct child is toggled open, and each
	 * toggle rebuilds the list and notifies once.
	 */
	public void expandRootChildren(){
		// Expand all collapsed direct children of rootNode
		if (rootNode != null && rootNode.isExpanded())
		{
			List<TreeNode> list = rootNode.getChildren();
			if (list != null && list.size() > 0) {
				for(TreeNode n: list) {
					if (!n.isExpanded()) {
						toggleNodeExpanded(n);
					}
				}
			}
		}
	}

	/**
	 * Leaves and null are ignored; the result is true in every case.
	 */
	public boolean toggleNodeExpanded(TreeNode n){
		if (n != null && !n.isLeaf()) {
			flipExpanded(n);
			rebuildVisibleNodes();
			notifyDataSetChanged();
		}
		return true;
	}

	@Override
	public int getCount() {
		return visibleNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return visibleNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is not reused: each call inflates the leaf or group layout afresh and builds
		// a new holder.
		final TreeNode node = visibleNodes.get(position);
		if (node == null) return null;
		String name = "";
		final TreeViewHolder holder = new TreeViewHolder();
		if (node.isLeaf()) {
			convertView = inflater.inflate(AppResources.LayoutRes.addrbook_user_item, null);
			holder.nameView = (TextView) convertView.findViewById(AppResources.IdRes2.addrbook_username);
			holder.checkBox = (CheckBox) convertView.findViewById(AppResources.IdRes2.addrbook_user_cb);
			holder.checkBox.setButtonDrawable(UserInfoManager.getInstance().getUserInfo().productType == 1 ? AppResources.DrawableRes2.pictures_select_icon_blue:AppResources.DrawableRes2.checkbox_treenode_kid);
			name = node.getName();
		}
		else {
			convertView = inflater.inflate(AppResources.LayoutRes.addrbook_group_item, null);
			holder.blankLayout = (LinearLayout) convertView.findViewById(AppResources.IdRes2.lay_blank);
			holder.contentLayout = (LinearLayout) convertView.findViewById(AppResources.IdRes2.lay_tv_content);
			holder.expandIcon = (ImageView) convertView.findViewById(AppResources.IdRes2.iv_expanded);
			holder.nameView = (TextView) convertView.findViewById(AppResources.IdRes2.addrbook_group_name);
			holder.countView = (TextView) convertView.findViewById(AppResources.IdRes2.selected_count);
			holder.checkBox = (CheckBox) convertView.findViewById(AppResources.IdRes2.addrbook_user_cb);
			holder.checkBox.setButtonDrawable(UserInfoManager.getInstance().getUserInfo().productType == 1 ? AppResources.DrawableRes2.pictures_select_icon_blue:AppResources.DrawableRes2.checkbox_treenode_kid);
			name = node.getName();
			String countText = "";
			// Groups at depth 1 or less show no count. For example, a depth-2 group with 5
			// children, 2 of them counted by countCheckedLeaves, shows "(2/5)".
			if (node.getDepth() > 1) {
				countText = "(" + node.countCheckedLeaves() + "/" + node.getChildren().size() + ")";
			}
			holder.countView.setText(countText);

			// Depth-0 rows get the page background and no check box, and their clicks are ignored
			// below.
			if (node.getDepth() < 1){
				convertView.setBackgroundColor(context.getResources().getColor(AppResources.ColorRes2.notice_page_bg));
				holder.checkBox.setVisibility(View.GONE);
			}else {
				convertView.setBackgroundColor(context.getResources().getColor(AppResources.ColorRes2.white));
				holder.checkBox.setVisibility(View.VISIBLE);
			}

			if (!node.isLeaf()) {
				holder.expandIcon.setImageResource(node.isExpanded()? closedArrowRes : openArrowRes);
				holder.expandIcon.setVisibility(View.VISIBLE);
			}else {
				holder.expandIcon.setVisibility(View.GONE);
			}

			holder.expandIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The node is looked up again by position at click time, from visibleNodes as
					// it stands then.
					TreeNode n = visibleNodes.get(position);
					toggleNodeExpanded(n);
				}
			});
		}

		holder.nameView.setText(name);
		holder.checkBox.setChecked(node.isChecked());
		// 如果是k12，则看是否需要使用另外的图标
		if (UserInfoManager.getInstance().getUserInfo().productType == 1) {
			holder.checkBox.setButtonDrawable(AppResources.DrawableRes2.checkbox_treenode_k12);
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 已经选中，则直接取消，不受限制
				if (node.getDepth() < 1) {
					return;
				}
				// Unchecking is never restricted; only a new check goes through the group and
				// limit rules.
				if (node.isChecked() == false) {
					// 只能选择同一分组中的节点
					if (groupId > 0 && groupId != node.getTimestamp()) {
						if (selectListener != null) {
							selectListener.onGroupMismatch();
						}
						return;
					}
					// 按节点类型检查选择上限
					if (node.getIndex() == 1 && limitKind1 > 0) {
						if (selectListener != null) {
							selectListener.onLimitReached();
						}
						return;
					}else if (node.getIndex() == 2 && limitKind2 > 0) {
						if (selectListener != null) {
							selectListener.onLimitReached();
						}
						return;
					}
				}
				// Sets the whole subtree and recomputes the ancestors, then redraws so that boxes
				// and counts match.
				TreeCheckHelper.setNodeChecked(node, !node.isChecked());
				if (selectListener != null) {
					selectListener.onClick(node, position);
				}
				notifyDataSetChanged();
			}
		});
		convertView.setTag(holder);
		// The indent grows 30 px per depth level, so a depth-2 row starts 60 px in.
		convertView.setPadding(node.getDepth() * 30, 5, 5, 5);
		return convertView;
	}
}
