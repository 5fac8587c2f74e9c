/*
 * Shows a tree of TreeNode objects as a flat, indented list in which only expanded subtrees are
 * visible, and lets the user check nodes. The constructor flattens the whole tree once into
 * allNodes. It builds visibleNodes by walking from the root through expanded nodes, and every
 * expand or collapse rebuilds that list and refreshes the view. Leaf rows show a name and a
 * checkbox. Group rows also get an expand arrow and a selection count. A row tap checks or
 * unchecks the node through TreeCheckHelper, but only after group, per-index and organisation
 * limits pass; each rejection is reported to the Listener.
 */
package com.obnolio.xiaoxuntong.adapter2;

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
import com.obnolio.xiaoxuntong.adapter4.TreeCheckHelper;
import com.obnolio.xiaoxuntong.adapter4.TreeNode;

import java.util.ArrayList;
import java.util.List;

public class ContactTreeAdapter extends BaseAdapter {
	/**
	 * Every node under the root in depth-first pre-order, filled by addNode; countCheckedByIndex
	 * scans this list, so limits count checked nodes anywhere in the tree, not just visible ones.
	 */
	private List<TreeNode> allNodes = new ArrayList<TreeNode>();
	/**
	 * Rows currently on screen, in display order; every adapter position indexes into this list.
	 */
	private List<TreeNode> visibleNodes = new ArrayList<TreeNode>();
	private LayoutInflater inflater;
	private Context context;

	private Listener listener;

	/**
	 * Arrow drawables for expanded and collapsed group rows; the constructor swaps both when
	 * platformType is 1.
	 */
	private int closeArrowRes = AppResources.DrawableRes2.arrow_close_kid;
	private int openArrowRes = AppResources.DrawableRes2.arrow_open_kid;
	private boolean showRoot = false;
	private int avatarSize = 44;
	/**
	 * A value of zero in any of these four limit fields disables its check in the row click
	 * handler.
	 */
	private int maxTypeOneCount = 0;
	private int maxTypeTwoCount = 0;
	private long restrictGroupId = 0;
	private long restrictOrgId = 0;
	private TreeNode rootNode;

	public ContactTreeAdapter(Context context, TreeNode node, boolean showRoot) {
		if (UserInfoManager.getInstance().getUserInfo().platformType == 1) {
			closeArrowRes = AppResources.DrawableRes2.arrow_close_k12;
			openArrowRes = AppResources.DrawableRes2.arrow_open_k12;
		}
		this.context = context;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.avatarSize = this.context.getResources().getDimensionPixelSize(AppResources.DimenRes.forum_avatar_thumb_dimen);
		this.rootNode = node;
		this.showRoot = showRoot;
		// Flattening happens only here, so nodes added to the tree later are not counted by
		// countCheckedByIndex unless addNode is called for them.
		this.addNode(rootNode);
		this.rebuildVisibleList();
	}

	private void rebuildVisibleList() {
		visibleNodes.clear();
		this.collectVisible(rootNode);
	}

	private void collectVisible(TreeNode node) {
		// The root row is skipped unless showRoot is set, but its children are still walked, so a
		// hidden root still exposes its expanded subtree.
		if (showRoot || rootNode != node) {
			visibleNodes.add(node);
		}
		// Descends only into expanded non-leaf nodes. For example, with showRoot false, an
		// expanded root and children A (collapsed, three kids) and B (leaf), the list becomes [A,
		// B].
		if (node != null && node.isExpanded()
				&& !node.isLeaf() && node.getChildren() != null) {
			List<TreeNode> children = node.getChildren();
			int len = children.size();
			for (int i = 0; i < len; i++) {
				this.collectVisible(children.get(i));
			}
		}
	}

	private void toggleExpanded(TreeNode node) {
		node.setExpanded(!node.isExpanded());
	}

	public List<TreeNode> getAllNodes() {
		return allNodes;
	}

	public void setMaxTypeOneCount(int max) {
		this.maxTypeOneCount = max;
	}

	public void setRestrictGroupId(long restrictGroupId) {
		this.restrictGroupId = restrictGroupId;
	}

	public interface Listener {
		void onClick(TreeNode node, int position);

		void onGroupRestricted();

		void onTypeLimitReached();

		void onOrgRestricted();
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Appends in pre-order and stops at leaves; a null node is ignored, and calling this again for
	 * a node already added appends it a second time.
	 */
	public void addNode(TreeNode node) {
		if (node == null) {
			return;
		}
		this.allNodes.add(node);
		if (node.isLeaf()) {
			return;
		}
		List<TreeNode> children = node.getChildren();
		int len = children.size();
		for (int i = 0; i < len; i++) {
			this.addNode(children.get(i));
		}
	}

	/**
	 * Acts only when the root itself is expanded, and opens each collapsed direct child; each
	 * toggleNode call rebuilds the visible list and notifies, once per child.
	 */
	public void expandRootChildren() {
		if (rootNode == null) {
			return;
		}
		if (!rootNode.isExpanded()) {
			return;
		}
		List<TreeNode> children = rootNode.getChildren();
		if (children == null || children.size() <= 0) {
			return;
		}
		for (TreeNode tn : children) {
			if (tn.isExpanded())
				continue;
			this.toggleNode(tn);
		}
	}

	public void setMaxTypeTwoCount(int count) {
		this.maxTypeTwoCount = count;
	}

	public void setRestrictOrgId(long orgId){
		this.restrictOrgId = orgId;
	}

	private int countCheckedByIndex(int index) {
		int count = 0;
		for (TreeNode tn : allNodes) {
			if (tn != null && tn.getIndex() == index && tn.isChecked()) {
				count++;
			}
		}
		return count;
	}


	/**
	 * Returns true in every case; null nodes and leaves are left unchanged.
	 */
	public boolean toggleNode(TreeNode node) {
		if (node == null)
			return true;
		if (node.isLeaf())
			return true;
		this.toggleExpanded(node);
		this.rebuildVisibleList();
		this.notifyDataSetChanged();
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
		// The id is the position, so ids change when rows above are expanded or collapsed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final TreeNode node = visibleNodes.get(position);
		if (node == null) {
			return null;
		}
		// The row and holder are built fresh on every call and convertView is not reused.
		final ViewHolder holder = new ViewHolder();
		View rowView = null;
		String nameStr = null;
		if (node.isLeaf()) {
			rowView = inflater.inflate(AppResources.LayoutRes.addrbook_user_item, null);
			holder.nameView = (TextView) rowView.findViewById(AppResources.IdRes2.addrbook_username);
			holder.checkBox = (CheckBox) rowView.findViewById(AppResources.IdRes2.addrbook_user_cb);
			holder.checkBox.setButtonDrawable(UserInfoManager.getInstance().getUserInfo().platformType == 1 ? AppResources.DrawableRes2.pictures_select_icon_blue : AppResources.DrawableRes2.checkbox_treenode_kid);
			nameStr = node.getName();
		} else {
			rowView = inflater.inflate(AppResources.LayoutRes.addrbook_group_item, null);

			holder.blankLayout = (LinearLayout) rowView.findViewById(AppResources.IdRes2.lay_blank);
			holder.contentLayout = (LinearLayout) rowView.findViewById(AppResources.IdRes2.lay_tv_content);
			holder.expandIcon = (ImageView) rowView.findViewById(AppResources.IdRes2.iv_expanded);
			holder.nameView = (TextView) rowView.findViewById(AppResources.IdRes2.addrbook_group_name);
			holder.countView = (TextView) rowView.findViewById(AppResources.IdRes2.selected_count);
			holder.checkBox = (CheckBox) rowView.findViewById(AppResources.IdRes2.addrbook_user_cb);
			holder.checkBox.setButtonDrawable(UserInfoManager.getInstance().getUserInfo().platformType == 1 ? AppResources.DrawableRes2.pictures_select_icon_blue : AppResources.DrawableRes2.checkbox_treenode_kid);
			nameStr = node.getName();
			String countStr = "";
			// Only nodes deeper than 1 show a count, built from countCheckedLeaves over the number
			// of direct children. For example, 2 and 5 give "(2/5)".
			if (node.getDepth() > 1) {
				///显示机构选择情况
				countStr = "(" + node.countCheckedLeaves() + "/" + node.getChildren().size() + ")";
			}
			holder.countView.setText(countStr);

			///指定节点不可挂组
			if (node.getDepth() < 1) {
				rowView.setBackgroundColor(this.context.getResources().getColor(AppResources.ColorRes2.notice_page_bg));
				holder.checkBox.setVisibility(View.GONE);
			} else {
				rowView.setBackgroundColor(this.context.getResources().getColor(AppResources.ColorRes2.white));
				holder.checkBox.setVisibility(View.VISIBLE);
			}
			if (!node.isLeaf()) {
				int res = node.isExpanded() ? closeArrowRes : openArrowRes;
				holder.expandIcon.setImageResource(res);
				holder.expandIcon.setVisibility(View.VISIBLE);
			} else {
				holder.expandIcon.setVisibility(View.GONE);
			}
			holder.expandIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The node is looked up again by position when the click happens, using
					// whatever visibleNodes holds at that moment.
					TreeNode clickedNode = visibleNodes.get(position);
					ContactTreeAdapter.this.toggleNode(clickedNode);
				}
			});
		}
		holder.nameView.setText(nameStr);
		holder.checkBox.setChecked(node.isChecked());
		// For platformType 1 this replaces the button drawable chosen when the row was built.
		if (UserInfoManager.getInstance().getUserInfo().platformType == 1) {
			holder.checkBox.setButtonDrawable(AppResources.DrawableRes2.checkbox_treenode_k12);
		}

		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (node.getDepth() < 1)
					return;
				// The limits apply only when checking a node; unchecking always goes through.
				if (!node.isChecked()) {
					// A positive restrictGroupId is compared against the node's timestamp, not its
					// id.
					if (restrictGroupId > 0 && restrictGroupId != node.getTimestamp()) {
						if (listener != null) {
							listener.onGroupRestricted();
						}
						return;
					}
					// A positive limit rejects an index-1 node once that many index-1 nodes are
					// already checked.
					if (node.getIndex() == 1 && maxTypeOneCount > 0
							&& countCheckedByIndex(1) >= maxTypeOneCount) {
						if (listener != null) {
							listener.onTypeLimitReached();
						}
						return;
					}
					// Same rule as for index 1, using its own limit.
					if (node.getIndex() == 2 && maxTypeTwoCount > 0
							&& countCheckedByIndex(2) >= maxTypeTwoCount) {
						if (listener != null) {
							listener.onTypeLimitReached();
						}
						return;
					}
					/// 该机构下已有二级机构，不能再添加班级
					if (node.getOrder() != 0) { // 二级机构
						if (restrictOrgId > 0 && restrictOrgId != node.getParent().getId()) {
							if (listener != null) {
								listener.onOrgRestricted();
							}
							return;
						}
					} else {   // 子节点不为空，且第一个子节点order不为0，表明为三级机构
						List<TreeNode> child = node.getChildren();
						if(child != null && child.size() > 0) {
							if(child.get(0).getOrder() != 0 ) {
								// A node whose first child has non-zero order must itself carry
								// the restricted org id.
								if(restrictOrgId > 0 && restrictOrgId != node.getId()) {
									if (listener != null) {
										listener.onOrgRestricted();
									}
									return;
								}
							} else {  // 二级机构下子节点为班级，但是不能有两个或两个以上班级
								// When the first child has order zero, more than one child is
								// rejected whatever restrictOrgId holds.
								if(child.size() > 1) {
									if (listener != null) {
										listener.onOrgRestricted();
									}
									return;
								}
							}
						}
					}
				}
				// The check state flips before the listener runs, so onClick sees the new state;
				// the refresh then redraws counts and checkboxes.
				TreeCheckHelper.setNodeChecked(node, !node.isChecked());
				if (listener != null) {
					listener.onClick(node, position);
				}
				ContactTreeAdapter.this.notifyDataSetChanged();
			}
		});
		rowView.setTag(holder);
		// Indents 30 px per depth level, so a depth-2 node gets 60 px left padding.
		rowView.setPadding(node.getDepth() * 30, 5, 5, 5);

		return rowView;
	}

	public class ViewHolder {
		LinearLayout blankLayout;
		LinearLayout contentLayout;
		TextView nameView;
		TextView countView;
		CheckBox checkBox;
		ImageView expandIcon;
	}
}
