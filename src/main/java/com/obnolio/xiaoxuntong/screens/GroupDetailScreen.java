/*
 * Shows the current default group: its name, a member count line, a grid of at most eight member
 * avatars, and a button that deletes the group. Deletion runs in two steps. The confirmation
 * dialog sends a ContactGroupDeleteProtocol request through engine and shows a progress indicator.
 * When that protocol arrives in handleMessage, the screen deletes the group's rows from the local
 * database, drops the group from ContactManager2, removes its message topic and leaves the screen.
 * Tapping a member cell makes that contact current and opens another screen, and the group name
 * and all-receivers rows each open their own screen.
 */
package com.obnolio.xiaoxuntong.screens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.ContactGroupDeleteProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.AppResources.StringRes2;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.contact.Contact;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.message.MessageManager;
import com.obnolio.xiaoxuntong.message.Topic;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.widget.TopBar;

import net.sqlcipher.database.SQLiteDatabase;

public class GroupDetailScreen  extends BaseScreenFragment
{			
	public static final String className = GroupDetailScreen.class.getCanonicalName();
	
	private ContactManager2 contactManager;
	/**
	 * Opened in onCreateView and used only by handleMessage for the two deletes.
	 */
	private SQLiteDatabase database;
	private GridView memberGrid;
	private Button deleteButton;
	private TextView receiversText;
	/**
	 * Set twice in onCreateView. The first value, from the inflated view, formats the member
	 * label. The second, from the container, is what refresh hands to the adapter.
	 */
	Context context;
	
	public class GroupMemberAdapter extends BaseAdapter
	{
		/**
		 * Shared by all getView calls and reassigned on each one.
		 */
		ContactViewHolder  holder = null;
		private LayoutInflater inflater;
		public GroupMemberAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		public int getCount()
		{
			// The count is capped at eight. For example, 12 members give 8 cells and 5 members
			// give 5 cells. Members past the eighth are not drawn here.
			int count = contactManager.getDefaultGroup().members.size();
			
			return (count > 8 ? 8 : count);
		}

		public Object getItem(int position)
		{
			return null;
		}

		public long getItemId(int position) { return 0; }

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				holder = new ContactViewHolder();
				convertView = inflater.inflate(AppResources.LayoutRes2.topic_detail_contact_item, null);

				holder.avatar = (ImageView) convertView.findViewById(AppResources.IdRes2.topic_contact_avatar);
				holder.name = (TextView) convertView.findViewById(AppResources.IdRes2.topic_contact_name);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ContactViewHolder) convertView.getTag();
			}

			// A position past the current member count returns the cell without binding it, so a
			// cell is never bound to a member that no longer exists.
			if(position < contactManager.getDefaultGroup().members.size())
			{
				// The group entry's user id is resolved to the manager's contact. The result is
				// used without a check, so the id must resolve.
				final Contact localContact = ContactManager2.getInstance2().findContactById(contactManager.getDefaultGroup().members.get(position).getUserId());
				setAvatar(localContact, holder.avatar, AppResources.DrawableRes2.avatar_default_mid);
				holder.name.setVisibility(View.VISIBLE);
				holder.name.setText(localContact.getClassName());			
				
				convertView.setOnClickListener(new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						// The current contact is set before the screen switch so it is already in
						// place when screen 6 is shown.
						ContactManager2.getInstance2().setCurContact(localContact);
						engine.showScreen(6);						
					}
				});
			}
			
			return convertView;
		}	
	}	
	
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		contactManager = ContactManager2.getInstance2();
		database = MicroSchoolDatabase.getDatabase();
		
		View mainView = inflater.inflate(AppResources.LayoutRes2.group_detail, container, false);
		context = mainView.getContext();
		TopBar bar = (TopBar) mainView.findViewById(AppResources.IdRes2.top_bar);	
		bar.setMode(1);
		bar.getTitle().setText(StringRes2.group_detail) ;
		
		bar.getRightBtn().setVisibility(View.GONE);
		bar.getLeftLayout().setOnClickListener(new OnClickListener()
		{					
			@Override
			public void onClick(View v) 
			{
				engine.goBack();					
			}
		});
		
		memberGrid = (GridView) mainView.findViewById(AppResources.IdRes2.contact_grid_view);		
		
		deleteButton = (Button) mainView.findViewById(AppResources.IdRes2.delete_group);
		deleteButton.setOnClickListener(new OnClickListener()
		{					
			@Override
			public void onClick(View v) 
			{
				// Nothing is sent until the user confirms. The null negative listener just
				// dismisses the dialog.
				new AlertDialog.Builder(v.getContext()).setTitle(StringRes2.tip).setMessage(StringRes2.check_delete_group)
				.setPositiveButton(StringRes2.yes, new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						//delete group
						ContactGroupDeleteProtocol deleteReq = new ContactGroupDeleteProtocol();
						deleteReq.command = 4673;
						// The group id is read when Yes is tapped, not when the screen was built.
						deleteReq.groupId = contactManager.getDefaultGroup().groupId;
						// The reply comes back later through handleMessage. The progress indicator
						// stays up until that reply is handled.
						engine.sendRequest(new ServiceRequest(1, 0L, deleteReq.clientPack()));
						
						showInProgress(StringRes2.wait, true, true);
					}
				})
				.setNegativeButton(StringRes2.no, null)
				.show();
			}
		});
		
		RelativeLayout rl1 = (RelativeLayout) mainView.findViewById(AppResources.IdRes2.group_all_receivers_btn);
		RelativeLayout rl2 = (RelativeLayout) mainView.findViewById(AppResources.IdRes2.group_title_btn);
		rl2.setOnClickListener(new OnClickListener()
		{					
			@Override
			public void onClick(View v) 
			{
				engine.showScreen(90);
			}
		});
		
		rl1.setOnClickListener(new OnClickListener()
		{					
			@Override
			public void onClick(View v) 
			{
				engine.showScreen(9);
			}
		});
		
		TextView tv1 = (TextView) mainView.findViewById(AppResources.IdRes2.group_title);
		tv1.setText(contactManager.getDefaultGroup().groupName);
		
		// Computed once at creation, so the text is not updated by refresh. With a group named
		// "Class A" and 12 members, the text is "Class A" followed by the member label and "(12)".
		int count = contactManager.getDefaultGroup().members.size();
		receiversText = (TextView) mainView.findViewById(AppResources.IdRes2.group_all_receivers_text);
		String text = contactManager.getDefaultGroup().groupName + context.getString(StringRes2.member) + "(" + count + ")";
		receiversText.setText(text);
		
		context = container.getContext();		
		// Builds the grid adapter. The force flag is not read by refresh.
		refresh(false);
		
		return mainView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

	}

	@Override
	public void handleMessage(Bundle message)
	{
		// The reply is read from the "pack" entry. Only a ContactGroupDeleteProtocol is acted on,
		// and any other protocol is ignored.
		AbstractProtocol protocol = (AbstractProtocol) message.get("pack");
		// The signed-in user's id is the second key in both deletes, so only this user's rows for
		// the group are removed.
		final long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
		
		
		if(protocol instanceof ContactGroupDeleteProtocol)
		{
			// Captured before the current group is cleared below, because the topic lookup after
			// that still needs the id.
			long groupId = contactManager.getDefaultGroup().groupId;
			
			String sql = "delete from group_member_table where group_id=? and userId=? ";
			String[] whereArgs = new String[]{"" + groupId, "" + userId};
					
			// Member rows are deleted first, then the group row. Both statements bind the same
			// group id and user id.
			database.execSQL(sql, whereArgs);
			
			sql = "delete from group_table where group_id=? and userId=? ";				
			database.execSQL(sql, whereArgs);				
			
			// This has to come before setCurrentGroup(null), because the argument is read through
			// getDefaultGroup.
			contactManager.getGroups().remove(contactManager.getDefaultGroup());
			contactManager.setCurrentGroup(null);
			
			// The group's topic is found by its id with receiver type 1, and that result is passed
			// to removeTopic.
			Topic topic = MessageManager.getInstance().getTopicByReceiver(groupId, (short) 1);
			MessageManager.getInstance().removeTopic(topic);
						
			cancelInProgress();
			// The progress indicator is dismissed before navigating away.
			engine.backToScreen(3, false);			
		}		
	}

	@Override
	public void refresh(boolean force)
	{
		// A new adapter on each refresh makes the grid read the member count and rows again.
		GroupMemberAdapter adapter = new GroupMemberAdapter(context);
		memberGrid.setAdapter(adapter);
	}

    /**
     * Caches the avatar and name views of one grid cell.
     */
    static class ContactViewHolder {
        android.widget.ImageView avatar;
        android.widget.TextView name;
    }
}
