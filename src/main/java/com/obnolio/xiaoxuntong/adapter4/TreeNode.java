/*
 * A node of a serializable tree. It holds a name, a parent link, a child list created lazily, and
 * checked and expanded flags. Depth and the checked-leaf count are computed by recursion over
 * parent and child links. addChild adds only the downward link; a node's parent comes from its
 * constructor and is not set by addChild.
 */
package com.obnolio.xiaoxuntong.adapter4;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * tree node
 */
public class TreeNode implements Serializable {
	private String name; // node display name
	private TreeNode parent; // parent node

	private List<TreeNode> children; // children nodes

	private String separator = "#";
	private boolean expanded = false;
	private boolean checked = false;
	private int type = 0;
	private long id;
	private int index;
	private String path;
	private long order;
	private long timestamp;

	public TreeNode() {
	}

	public TreeNode(TreeNode parent, String name, int type, long id, int index, long timestamp) {
		// Chains to the full constructor with a null path; the shortest constructor below also
		// passes index 0.
		this(parent, name, type, id, index, null, timestamp);
	}

	public TreeNode(TreeNode parent, String name, int type, long id, int index, String path, long timestamp) {
		this.name = name;
		this.parent = parent;
		this.id = id;
		this.type = type;
		this.index = index;
		this.path = path;
		this.timestamp = timestamp;
	}

	public TreeNode(TreeNode parent, String name, int type, long id, long timestamp) {
		this(parent, name, type, id, 0, null, timestamp);
	}

	public String getName() {
		return name;
	}

	public void setOrder(long order) {
		this.order = order;
	}

	public void addChild(TreeNode node) {
		// Created on the first add, so a node with no children keeps a null list.
		if (children == null) {
			children = new ArrayList<TreeNode>();
		}
		children.add(node);
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isLeaf() {
		// Null and empty child lists both count as a leaf.
		return (children == null) || (children.size() == 0);
	}

	public int getDepth() {
		// Counts links up to the root: a root is 0, its child 1, a grandchild 2.
		return (parent == null) ? 0 : (parent.getDepth() + 1);
	}

	public boolean isExpanded() {
		return this.expanded;
	}

	public boolean isRoot() {
		return parent == null;
	}

	public final List<TreeNode> getChildren() {
		// Returns the live list, or null for a node that was never given a child.
		return children;
	}

	public int countCheckedLeaves() {
		int count = 0;
		if (isLeaf()) {
			// A leaf returns 0 even when it is itself checked; only leaves below this node are
			// counted.
			return 0;
		}
		if (children != null && children.size() > 0) {
			for (TreeNode child : children) {
				// An unchecked leaf child falls to the else branch and adds 0. For example, a root
				// with a checked leaf A and a child B that holds a checked leaf C and an unchecked
				// leaf D counts 1 + 1 = 2.
				if (child.isLeaf() && child.checked) {
					count++;
				} else {
					count += child.countCheckedLeaves();
				}
			}
		}
		return count;
	}

	public TreeNode getParent() {
		return parent;
	}

	public boolean isChecked() {
		return checked;
	}

	public long getId() {
		return id;
	}

	public int getIndex() {
		return index;
	}

	public long getTimestamp() {
		return this.timestamp;
	}

	public long getOrder() {
		return this.order;
	}

	/*
	 * Names the selection screens read the constructor's values under: the level is the node's
	 * type argument (2 a group, 3 a member), the user type is its index argument (1 a student or
	 * student group, 2 a teacher or teacher group) and the school id its timestamp argument.
	 */
	private long childrenId;

	public int getLevel() {
		return type;
	}

	public int getType() {
		// Returns index, the same as getUserType; the type field is read through getLevel.
		return index;
	}

	public int getUserType() {
		return index;
	}

	public long getSchoolId() {
		return timestamp;
	}

	public long getChildrenId() {
		// childrenId is set only through setChildrenId, and getChildId reads the same field.
		return childrenId;
	}

	public long getChildId() {
		return childrenId;
	}

	public void setChildrenId(long childrenId) {
		this.childrenId = childrenId;
	}
}
