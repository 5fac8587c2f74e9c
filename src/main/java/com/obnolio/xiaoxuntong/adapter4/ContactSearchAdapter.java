/*
 * Binds a list of TreeNode objects to search-result rows, and reuses row views through a
 * ViewHolder stored in each row's tag. getCount and getItem read the current list. setItems swaps
 * that list without notifying the view. getView shows each node's name, its parent's name and its
 * checked state.
 */
package com.obnolio.xiaoxuntong.adapter4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;

import java.util.List;

/**
 * List adapter for address-book search results, each row showing a node's name, its parent's name and a check box.
 */
public class ContactSearchAdapter extends BaseAdapter {
	private List<TreeNode> items;
	private Context context = null;
	private LayoutInflater inflater;
	/**
	 * The constructor overwrites this with the pixel size of forum_avatar_thumb_dimen.
	 */
	private int itemHeight = 44; // default height in px

	public class ViewHolder {
		TextView nameText;
		TextView groupText;
		CheckBox checkBox;
	}

	public ContactSearchAdapter(final Context context, List<TreeNode> items) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);

		itemHeight = this.context.getResources().getDimensionPixelSize(R.dimen.forum_avatar_thumb_dimen);
	}

	public void setItems(List<TreeNode> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is not asked for any position.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent, so the row takes no layout params from the list.
			convertView = inflater.inflate(R.layout.addrbook_search_item, null);

			holder.nameText = (TextView) convertView.findViewById(R.id.addrbook_username);
			holder.groupText = (TextView) convertView.findViewById(R.id.addrbook_group_name);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.addrbook_user_cb);
			// This runs only when a row is first inflated, so a reused row keeps the drawable it
			// got then.
			if (UserInfoManager.getInstance().getUserInfo().isK12 == 1) {
				holder.checkBox.setButtonDrawable(R.drawable.checkbox_treenode_k12);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TreeNode node = (TreeNode) getItem(position);
		holder.nameText.setText(node.getName());
		// Every node in the list needs a non-null parent, or this line throws.
		holder.groupText.setText(node.getParent().getName());
		// Both branches set the box, so a reused row never keeps the previous node's state.
		if (node.isChecked()) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}

		return convertView;
	}
}
