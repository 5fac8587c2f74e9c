/*
 * Lists the user's contact groups from the shared contact manager, opens a group on tap, and
 * offers deletion through a long-press context menu. Deletion is a round trip. After the user
 * confirms, deleteGroup sends a delete command and shows a progress dialog. When handleMessage
 * receives the delete protocol reply, it removes the group's rows from the local database, drops
 * the group from the in-memory list, removes its message topic and refreshes. The waitingDelete
 * flag is shared by the send, a ten-second timeout and the reply; the reply clears it so that the
 * timeout stays silent. The adapter reads the manager's group list directly, so list changes show
 * after a notify.
 */
package com.obnolio.xiaoxuntong.screens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.ContactGroupDeleteProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.contact.ContactBase;
import com.obnolio.xiaoxuntong.contact.ContactGroup2;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.contact.SchoolContactGroup;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.message.MessageManager;
import com.obnolio.xiaoxuntong.message.Topic;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.widget.TopBar;

import net.sqlcipher.database.SQLiteDatabase;

public class GroupListScreen extends BaseScreenFragment {
	private GroupAdapter adapter;
	private ListView listView;
	private ContactManager2 contacts;
	private Context context;
	private SQLiteDatabase database;
	/**
	 * True from sending a delete until either the reply or the timeout clears it.
	 */
	boolean waitingDelete = false;
	/**
	 * Runs the delete timeout on the thread that created this fragment.
	 */
	private final Handler handler = new Handler();

	@Override
	public void refresh(boolean cascade) {
		// Only re-reads the shared group list. Before onCreateView has built the adapter, this
		// does nothing.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View view = inflater.inflate(AppResources.LayoutRes.contact_group_list, parent, false);

		context = view.getContext();

		database = MicroSchoolDatabase.getDatabase();
		contacts = ContactManager2.getInstance2();
		// Groups are sorted before the adapter is built, so row positions, click positions and
		// context-menu positions all index the same sorted order.
		contacts.sortGroups();

		listView = (ListView) view.findViewById(AppResources.IdRes2.contact_group_lv);
		TopBar topBar = (TopBar) view.findViewById(AppResources.IdRes2.top_bar);
		topBar.setMode(1);
		topBar.getTitle().setText(AppResources.StringRes2.group_notification_txt);
		topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				engine.goBackDefault();
			}
		});

		topBar.getRightBtn().setVisibility(View.GONE);

		// Long-pressing a row now calls onCreateContextMenu.
		registerForContextMenu(listView);

		adapter = new GroupAdapter(view.getContext());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the same list that the adapter displays.
				ContactGroup2 group = contacts.getGroups().get(position);
				contacts.setCurrentGroup(group);
				engine.showScreenWithHistory(4);
			}
		});

		return view;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		ContactBase item = (ContactBase) adapter.getItem(info.position);
		// Only level-0 items get the delete entry. Level 1 and 2 items return with an empty menu,
		// and any other level also gets nothing.
		if (item.getLevel() == 2) {
			return;
		} else if (item.getLevel() == 1) {
			return;
		} else if (item.getLevel() == 0) {
			ContactGroup2 group = (ContactGroup2) item;
			menu.setHeaderTitle(group.groupName);
			// Item id 2 is the id matched in onContextItemSelected.
			menu.add(0, 2, 0, AppResources.StringRes2.delete_group);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		final ContactBase contactItem = (ContactBase) adapter.getItem(info.position);
		// Returns true for every item, so all selections are consumed here.
		switch (item.getItemId()) {
		case 2:
			if (contactItem.getLevel() == 0) {
				AlertDialog.Builder builder = null;
				// Groups of type SchoolContactGroup only get a tip whose yes button does nothing,
				// so they cannot be deleted from this screen. Other groups get a confirm and
				// cancel dialog.
				if (contactItem instanceof SchoolContactGroup) {
					builder = new AlertDialog.Builder(context).setTitle(AppResources.StringRes2.tip).setMessage(AppResources.StringRes2.delete_preset_class_contact_tip)
							.setPositiveButton(AppResources.StringRes2.yes, null);
				} else {
					final ContactGroup2 group = (ContactGroup2) contactItem;
					builder = new AlertDialog.Builder(engine.getActivity()).setTitle(getString(AppResources.StringRes2.tip))
							.setMessage(AppResources.StringRes2.confirm_delete_group)
							.setPositiveButton(getString(AppResources.StringRes2.confirm), new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int whichButton) {
									deleteGroup(group);
									dialog.dismiss();
								}
							}).setNegativeButton(getString(AppResources.StringRes2.cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
							});
				}
				builder.show();
			}
		}
		return true;
	}

	private void deleteGroup(final ContactGroup2 group) {
		// When checkNetConnected() returns false, this method sends nothing and never sets
		// waitingDelete.
		if (checkNetConnected()) {
			ContactGroupDeleteProtocol protocol = new ContactGroupDeleteProtocol();
			protocol.command = 4673;
			protocol.groupId = group.groupId;
			ServiceRequest request = new ServiceRequest(1, 0L, protocol.clientPack());
			engine.sendMessage(request);
			// Set after the send; both the delayed check below and handleMessage read it.
			waitingDelete = true;

			showInProgress(AppResources.StringRes2.wait, true, true);
			// give up waiting for the server reply after ten seconds
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// The timeout acts only if no reply has arrived yet. It shows the network
					// toast only while the progress dialog is still showing.
					if (waitingDelete) {
						waitingDelete = false;
						if (isProgressDialogShow()) {
							Toast.makeText(engine.getActivity(), getString(AppResources.StringRes2.network_disable), Toast.LENGTH_SHORT).show();
							cancelInProgress();
						}
					}
				}
			}, 10000L);
		}
	}

	@Override
	public void handleMessage(Bundle message) {
		// The reply protocol is read from the "pack" key; this screen ignores every other protocol
		// type.
		AbstractProtocol pack = (AbstractProtocol) message.get("pack");
		// The user id scopes both deletes, so rows stored for other users in the same tables
		// remain.
		long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
		if (pack instanceof ContactGroupDeleteProtocol) {
			waitingDelete = false;
			ContactGroupDeleteProtocol subPack = (ContactGroupDeleteProtocol) pack;
			// Member rows are deleted before the group row, and both ids are bound as strings.
			database.execSQL("delete from group_member_table where group_id=? and userId=? ",
					new Object[] { subPack.groupId + "", userId + "" });
			database.execSQL("delete from group_table where group_id=? and userId=? ",
					new Object[] { subPack.groupId + "", userId + "" });
			// Removes the group from the same list the adapter reads; refresh below makes the row
			// disappear.
			contacts.getGroups().remove(contacts.getGroupById(subPack.groupId));
			// The group's message topic is looked up by its group id and removed as well.
			Topic topic = MessageManager.getInstance().getTopicByReceiver(subPack.groupId, (short) 1);
			MessageManager.getInstance().removeTopic(topic);

			// This runs even when the timeout has already fired, so a late reply still deletes the
			// group locally.
			cancelInProgress();
			refresh(true);
		}
	}

	/**
	 * Reads the manager's group list live on each call instead of keeping its own copy; every item
	 * id is 0.
	 */
	public class GroupAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public GroupAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return contacts.getGroups().size();
		}

		public Object getItem(int position) {
			return contacts.getGroups().get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the holder; the title and signature views are hidden once, when
			// the row is created.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(AppResources.LayoutRes.contact_list_item, null);
				holder.avatar = (ImageView) convertView.findViewById(AppResources.IdRes2.contact_avatar);
				holder.name = (TextView) convertView.findViewById(AppResources.IdRes2.contact_name);

				holder.titleLayout = (LinearLayout) convertView.findViewById(AppResources.IdRes2.list_title);
				holder.titleLayout.setVisibility(View.GONE);

				holder.signature = (TextView) convertView.findViewById(AppResources.IdRes2.contact_signature);
				holder.signature.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ContactGroup2 group = contacts.getGroups().get(position);
			// A group with 5 members shows as its name followed by "(5", the localized person
			// string and ")".
			holder.name.setText(group.groupName + "(" + group.members.size() + getString(AppResources.StringRes2.person) + ")");
			// Hidden again on every bind, not only when the row is created.
			holder.signature.setVisibility(View.GONE);
			holder.avatar.setImageResource(AppResources.DrawableRes2.group_avatar_default_mid);
			return convertView;
		}

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

    /**
     * Caches the child views of a row so that recycled rows skip the findViewById calls.
     */
    static class ViewHolder {
        android.widget.ImageView avatar;
        android.widget.TextView name;
        android.widget.LinearLayout titleLayout;
        android.widget.TextView signature;
    }
}
