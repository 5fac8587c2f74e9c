/*
 * Keeps check states consistent across a tree. setNodeChecked sets a node and its whole subtree,
 * then walks up and recomputes each ancestor.
 */
package com.obnolio.xiaoxuntong.adapter4;

public class TreeCheckHelper {
	/**
	 * A parent is checked only if every child is checked, and one unchecked child unchecks it. The
	 * walk repeats up to the root.
	 */
	private static void updateParentState(TreeNode  n){
		//注意子结点的checked状态与父结点的checked状态的联系
		if(!n.isRoot()) {
			TreeNode parent = n.getParent();
			boolean shouldSelectParent = true;

			for(TreeNode  item: parent.getChildren()) {
				if (!item.isChecked()){
					shouldSelectParent = false;

					break;
				}
			}

			if (shouldSelectParent) {
				parent.setChecked(true);
			}else {
				parent.setChecked(false);
			}

			updateParentState(parent);
		}
	}

	public static void setNodeChecked(TreeNode node , boolean checked){
		node.setChecked(checked);
		setChildrenChecked(node, checked);
		updateParentState(node);
	}

	private static void setChildrenChecked(TreeNode  n, boolean checked) {
		n.setChecked(checked);

		if (n.isLeaf()) return;

		for (TreeNode  item: n.getChildren()) {
			setChildrenChecked(item, checked);
		}
	}
}
