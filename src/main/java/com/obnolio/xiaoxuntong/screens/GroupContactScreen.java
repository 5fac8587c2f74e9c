/*
 * Shows the members of the current default group from ContactManager2 in a grid of avatar cells.
 * onCreateView copies the group's members into the contacts vector once, and the adapter reads
 * only that copy, so members added to or removed from the group later do not show until the view
 * is created again. Each ordinary cell takes its avatar and name from the contact found by user
 * id, while type 4 entries draw an add or delete image instead. The back area of the top bar
 * returns to the previous screen, and the send button in the shared layout is hidden.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Context;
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
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.AppResources.StringRes2;
import com.obnolio.xiaoxuntong.contact.Contact;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.contact.RankedContact;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.widget.TopBar;

import java.util.Vector;

// group contact screen
public class GroupContactScreen extends BaseScreenFragment
{
	public static final String className = GroupContactScreen.class.getCanonicalName();	

	/**
	 * Filled in onCreateView. Every adapter method reads it, so the grid must not ask for items
	 * before onCreateView has run.
	 */
	Vector<Contact> contacts;
	private ContactManager2 contactManager;
	/**
	 * Taken from the container in onCreateView. getView uses it to load the add and delete
	 * drawables.
	 */
	private Context context;
	
	public class GroupContactAdapter extends BaseAdapter
	{	
		/**
		 * Shared by all getView calls and reassigned on each one, so it only refers to the current
		 * cell while that call runs.
		 */
		ContactViewHolder holder = null;
		private LayoutInflater inflater;
			
		public GroupContactAdapter(Context context)
		{
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount()
		{
			return contacts.size();
		}

		public Object getItem(int position)
		{
			return contacts.get(position);
		}

		public long getItemId(int position)
		{
			// Every row reports id 0, so the position is the only key for an item.
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// A new cell is inflated once and its child views are cached in the tag. A recycled
			// cell reuses the cached holder and avoids repeated findViewById calls.
			if (convertView == null)
			{				
				holder = new ContactViewHolder();
				// With a null parent, the root layout params from the XML are not applied when
				// inflating.
				convertView = inflater.inflate(AppResources.LayoutRes2.topic_detail_contact_item, null);
				holder.avatar = (ImageView) convertView.findViewById(AppResources.IdRes2.topic_contact_avatar);
				holder.name = (TextView) convertView.findViewById(AppResources.IdRes2.topic_contact_name);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ContactViewHolder) convertView.getTag();
			}
			
			final Contact contact = (Contact) getItem(position);
			if(contact != null)
			{
				// Type 4 entries are RankedContact. Rank 1 draws the add button and any other rank
				// draws the delete button. The name label is hidden.
				if(contact.getType() == 4)
				{
					holder.name.setVisibility(View.GONE);
					final RankedContact rankedContact = (RankedContact) getItem(position);
					if(rankedContact.getRank() == 1)
					{
						holder.avatar.setImageDrawable(context.getResources().getDrawable(AppResources.DrawableRes2.groupinfo_add_btn));
					}
					else
					{
						holder.avatar.setImageDrawable(context.getResources().getDrawable(AppResources.DrawableRes2.groupinfo_delete_btn));
					}
				}
				else
				{
					// The manager's stored contact is looked up by user id rather than drawing the
					// group entry itself. The result is used directly, so every member's id must
					// resolve to a contact.
					Contact localContact = ContactManager2.getInstance2().findContactById(contact.getUserId());
					setAvatar(localContact, holder.avatar, AppResources.DrawableRes2.avatar_default_mid);
					// Visibility is set back to visible because a recycled cell may have come from
					// a type 4 entry that hid the label.
					holder.name.setVisibility(View.VISIBLE);
					holder.name.setText(localContact.getClassName());	
					
					convertView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
						}
					});
				}
			}

			return convertView;
		}	
	}	
	
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		contactManager = ContactManager2.getInstance2();
		// The container must be non-null here, since its context is read at once.
		context = container.getContext();
		contacts = new Vector<Contact>();
		// A fresh vector is built on each view creation, so the snapshot is always current as of
		// that moment.
		for(Contact member : contactManager.getDefaultGroup().members)
		{
			contacts.add(member);
		}
		
		View mainView = inflater.inflate(AppResources.LayoutRes2.topic_detail_contact_list, container, false);
		TopBar bar = (TopBar) mainView.findViewById(AppResources.IdRes2.top_bar);
		bar.setMode(1);
		bar.getTitle().setText(StringRes2.group_contact_title) ;
		
		bar.getRightBtn().setVisibility(View.GONE);
		bar.getLeftLayout().setOnClickListener(new OnClickListener()
		{					
			@Override
			public void onClick(View v) 
			{
				engine.goBack();				
			}
		});
		
		GridView grid = (GridView) mainView.findViewById(AppResources.IdRes2.all_contact_grid_view);
		grid.setAdapter(new GroupContactAdapter(mainView.getContext()));
		// Cells are not handled as grid item clicks. Only the per-cell listeners set in getView
		// receive taps.
		grid.setClickable(false);
		
		Button mSendMsgBtn = (Button)mainView.findViewById(AppResources.IdRes2.topic_detail_send_msg);
		mSendMsgBtn.setVisibility(View.GONE);
		return mainView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

	}

	@Override
	public void handleMessage(Bundle message)
	{
		
	}

	@Override
	public void refresh(boolean force)
	{
		
	}

    /**
     * Caches the avatar and name views of one cell, stored as the cell's tag.
     */
    static class ContactViewHolder {
        android.widget.ImageView avatar;
        android.widget.TextView name;
    }
}
