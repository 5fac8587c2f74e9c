/*
 * Lists every member of the current default group in order, with section headers, a side letter
 * index and a floating letter overlay. Headers come from comparing each row's
 * StringUtils.capitalizeFirst result with the previous row's. The index gets its entries from
 * getLetters and jumps with findPosition, and both collapse digit-initial notes into "#". The
 * adapter does not sort, so headers and jumps only line up when the members are already ordered by
 * note. The overlay TextView is added straight to the WindowManager in onCreateView and removed in
 * onDestroyView. Each successful letter touch shows it and hides it through a Handler 1500 ms
 * later. Save and restore go entirely through ContactManager2.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnolio.microschool.protocol.CMD;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.AppResources.StringRes2;
import com.obnolio.xiaoxuntong.contact.Contact;
import com.obnolio.xiaoxuntong.contact.ContactBase;
import com.obnolio.xiaoxuntong.contact.ContactGroup2;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.contact.ListContact;
import com.obnolio.xiaoxuntong.message.GroupMessage;
import com.obnolio.xiaoxuntong.message.MessageManager;
import com.obnolio.xiaoxuntong.message.Topic;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.StringUtils;
import com.obnolio.xiaoxuntong.widget.MyLetterListView;
import com.obnolio.xiaoxuntong.widget.TopBar;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

public class GroupMemberListScreen extends BaseScreenFragment implements CMD
{	
	public static final String className = GroupMemberListScreen.class.getCanonicalName();
	
	private ContactManager2 contactManager;
	private Context context;
	private Button sendButton;
	/**
	 * Created in onCreateView on the thread running it, so the hide task runs on that thread's
	 * looper.
	 */
	private Handler handler;
	private TextView overlayView;
	private ListView listView;
	/**
	 * A single instance is reused, so removeCallbacks can cancel an earlier pending hide.
	 */
	private OverlayHideTask hideOverlayTask;
	private ContactListAdapter adapter;
	private MyLetterListView letterListView;
	
	public class ContactListAdapter extends BaseAdapter
	{	
		private LayoutInflater inflater;
			
		public ContactListAdapter(Context context)
		{
			this.inflater = LayoutInflater.from(context);
		}
		
		/**
		 * Walks the members in list order and returns the index of the first one whose note starts
		 * with the letter, ignoring case. "#" matches the first note accepted by
		 * allStartWithDigit. The result is an index into the full members list, which is also the
		 * ListView position, so setSelection lands on the right row. For example, with notes "Amy"
		 * and "bob", the letter "B" returns 1. When nothing matches, it returns -1.
		 */
		public int findPosition(String letter)
		{			
			for(ContactBase base : contactManager.getDefaultGroup().members)
			{
				Contact c;
				// Only level 1 entries are treated as contacts. Others are skipped.
				if(base.getLevel() == 1)
				{
					c = (Contact) base;
				}
				else
				{
					continue;
				}
				
				// Online ListContacts are skipped unless the engine includes list contacts. They
				// still appear in the list, since getCount counts all members.
				if(!engine.includesListContacts() && c.isOnline() && c instanceof ListContact)
				{
					continue;
				}
				
				// An empty note has no first character to match, so the member is skipped.
				if(c.getNote().length() < 1)
				{
					continue;
				}

				String letterTemp = c.getNote().substring(0, 1);
				if("#".equalsIgnoreCase(letter) && AppUtils.allStartWithDigit(new String[]{letterTemp}))
				{
				    return contactManager.getDefaultGroup().members.indexOf(base);
				}
				if(c.getNote().substring(0, 1).equalsIgnoreCase(letter))
				{
				    return contactManager.getDefaultGroup().members.indexOf(base);
				}
			}
			
			return -1;
		}
		
		/**
		 * Builds the distinct first characters of the members' notes, upper-cased with the default
		 * locale, in the order they first appear, with every digit-initial note mapped to a single
		 * "#". The same filters as findPosition apply. For example, the notes "9x", "Amy", "7y"
		 * and "bob" give "#", "A", "B".
		 */
		public Vector<String> getLetters()
		{
			Vector<String> letters = new Vector<String>();
			
			int size = contactManager.getDefaultGroup().members.size();
			for(int i=0; i<size; i++)
			{
				ContactBase base = contactManager.getDefaultGroup().members.get(i);
				
				Contact c;
				if(base.getLevel() == 1)
				{
					c = (Contact) base;
				}
				else
				{
					continue;
				}
				
				if(!engine.includesListContacts() && c.isOnline() && c instanceof ListContact)
				{
					continue;
				}
				
				if(c.getNote().length() < 1)
				{
					continue;
				}

				String letterTemp = c.getNote().substring(0, 1).toUpperCase(Locale.getDefault());
				
				// The first digit-initial note adds "#", and later ones are skipped by the
				// contains check.
				if(AppUtils.allStartWithDigit(new String[]{letterTemp}))
				{
				    if(letters.contains("#"))
				    {
				    	continue;
				    }
				    
				    letterTemp = "#";
				}
				else
				{
					 if(letters.contains(letterTemp))
					 {
						 continue;
					 }
				}
				
				letters.add(letterTemp);				
			}
			
			return letters;
		}

		public int getCount()
		{
			return contactManager.getDefaultGroup().members.size();
		}

		public Object getItem(int position)
		{
			return null;
		}

		public long getItemId(int position)
		{
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// The header visibility and text are set in every branch, because a recycled view
			// still holds the previous row's state.
			ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(AppResources.LayoutRes2.contact_list_item, null);
				holder.avatar = (ImageView) convertView.findViewById(AppResources.IdRes2.contact_avatar);
				holder.name = (TextView) convertView.findViewById(AppResources.IdRes2.contact_name);
				holder.alpha = (TextView) convertView.findViewById(AppResources.IdRes2.alpha);
				holder.titleLayout = (LinearLayout) convertView.findViewById(AppResources.IdRes2.list_title);
				holder.signature = (TextView) convertView.findViewById(AppResources.IdRes2.contact_signature);
				// The signature is hidden once at inflation and never shown again, so recycled
				// rows keep it hidden.
				holder.signature.setVisibility(View.GONE);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			Contact contact = contactManager.getDefaultGroup().members.get(position);

			// set letter
			ContactBase lastBase = null;
			if(position > 0)
			{
				lastBase = contactManager.getDefaultGroup().members.get(position - 1);
			}
			
			// The first row always shows a header.
			if (lastBase == null)
			{
				holder.titleLayout.setVisibility(View.VISIBLE);
				String initialsTemp = StringUtils.capitalizeFirst(contact.getNote());
				if(AppUtils.allStartWithDigit(new String[]{initialsTemp}))
				{
					initialsTemp = "#";
				}
				
				holder.alpha.setText(initialsTemp);
			}
			else
			{
				final String current = StringUtils.capitalizeFirst(contact.getNote());
				// The previous entry is cast to Contact, so every member before this row must be a
				// Contact.
				final String previous = StringUtils.capitalizeFirst(((Contact) lastBase).getNote());
				// The header is hidden when this row's value matches the previous one ignoring
				// case, or when allStartWithDigit accepts both, so a run of digit-initial notes
				// shares one "#" header.
				if (current.compareToIgnoreCase(previous) == 0 || AppUtils.allStartWithDigit(new String[]{previous, current}))
				{
					holder.titleLayout.setVisibility(View.GONE);
				}
				else
				{
					if (AppUtils.allStartWithDigit(new String[]{current}))
					{
						holder.titleLayout.setVisibility(View.VISIBLE);
						holder.alpha.setText("#");
					}
					else
					{
						holder.titleLayout.setVisibility(View.VISIBLE);
						holder.alpha.setText(current);
					}
				}
			}
			
			setAvatar(contact, holder.avatar, AppResources.DrawableRes2.avatar_default_mid);

			holder.name.setText(contact.getClassName());
			
			return convertView;
		}	
	}	
	
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		context = container.getContext();
		contactManager = ContactManager2.getInstance2();
		View mainView = inflater.inflate(AppResources.LayoutRes2.contact_group_member_list, container, false);
		TopBar bar = (TopBar) mainView.findViewById(AppResources.IdRes2.top_bar);
		bar.setMode(1);
		// Shows the group name, then the member count with the person label in parentheses. It is
		// computed once here.
		bar.getTitle().setText(contactManager.getDefaultGroup().groupName + "(" + contactManager.getDefaultGroup().members.size() + mainView.getContext().getString(StringRes2.person) + ")");
		sendButton = (Button) mainView.findViewById(AppResources.IdRes2.send_group_msg_btn);

		bar.getRightBtn().setVisibility(View.GONE);
		bar.getLeftLayout().setOnClickListener(new OnClickListener()
		{					
			@Override
			public void onClick(View v)
			{
				// The current group is cleared before going back.
				contactManager.setCurrentGroup(null);
				engine.goBack();
			}
		});

		letterListView = (MyLetterListView) mainView.findViewById(AppResources.IdRes2.letter_list_view);
		letterListView.setOnTouchingLetterChangedListener(new LetterTouchListener());
		listView = (ListView) mainView.findViewById(AppResources.IdRes2.contact_group_member_list);
		// Inflated without a parent and added to the window as its own view, outside the
		// fragment's layout.
		overlayView = (TextView) inflater.inflate(AppResources.LayoutRes2.overlay, null);
		overlayView.setVisibility(View.INVISIBLE);
		// Wraps its content in an application window. It is not touchable or focusable, so touches
		// pass through it to the list, and it is translucent.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// A failure to add the overlay is printed, and setup of the screen carries on.
		try
		{
			windowManager.addView(overlayView, params);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		handler = new Handler();
		hideOverlayTask = new OverlayHideTask();

		adapter = new ContactListAdapter(container.getContext());
		// The index letters are computed once here. Later changes to the group do not update them.
		letterListView.setLetter(adapter.getLetters());
		listView.setAdapter(adapter);

		//send group message click listener
		sendButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// An empty group shows a toast instead of opening a topic.
				if (contactManager.getDefaultGroup().members.size() == 0)
				{
					Toast.makeText(context, StringRes2.group_no_memebers_tip, Toast.LENGTH_SHORT).show();
				}
				else
				{
					ContactGroup2 group = contactManager.getDefaultGroup();
					// The group's existing topic is reused when one is found. Otherwise a
					// GroupMessage is built with the group name as title and both times set to
					// now, and here it is only passed to setCurrentTopic.
					Topic topic = MessageManager.getInstance().getTopicByReceiver(group.groupId, (short) group.groupType);
					if (topic == null)
					{
						topic = new GroupMessage(group.groupId, (short) group.groupType);
						topic.setTopicTitle(group.groupName);
						topic.mLatestRecTime = new Date(System.currentTimeMillis());
						topic.mCreateTime = new Date(System.currentTimeMillis());
					}
					MessageManager.getInstance().setCurrentTopic(topic);
					engine.showScreen(10);
				}
			}
		});

		//listitem click listener
		listView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The ListView position indexes the members list directly, because the adapter has
				// one row per member.
				Contact contact = contactManager.getDefaultGroup().members.get(position);					

				if (contact != null)
				{
					ContactManager2.getInstance2().setCurContact(contact);
					engine.showScreen(6);
				}
			}
		});

		return mainView;
	}
	
	private class LetterTouchListener implements MyLetterListView.OnLetterChangedListener 
	{
		@Override
		public void onLetterChanged(String letter)
		{
			int position = adapter.findPosition(letter);
			
			// When no row matches, the list does not scroll and no overlay is shown.
			if (position != -1)
			{
				listView.setSelection(position);
				overlayView.setText(letter);
				overlayView.setVisibility(View.VISIBLE);
				// Removing the pending hide first restarts the 1500 ms timer, so the overlay hides
				// 1.5 s after the last letter touch.
				handler.removeCallbacks(hideOverlayTask);
				handler.postDelayed(hideOverlayTask, 1500);
			}
		}
	}
	
	private class OverlayHideTask implements Runnable 
	{
		@Override
		public void run()
		{
			overlayView.setVisibility(View.GONE);
		}
	}	
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		// The overlay is only hidden here. It is removed from the window in onDestroyView. The
		// null check covers a screen whose view was never created.
		if (overlayView != null)
		{
			overlayView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if (overlayView != null)
		{
			try
			{
				((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(overlayView);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

	}
	
	@Override
	protected void onRestoreInstanceMap(HashMap<String,Object> map)
	{
		// Restoring is left wholly to ContactManager2. The screen puts nothing of its own in the
		// map.
		ContactManager2.getInstance2().restoreState(map);
	}
	
	@Override
	protected void onSaveInstanceMap(HashMap<String,Object> map)
	{
		ContactManager2.getInstance2().saveState(map);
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
     * Caches the child views of one list row, including the section header layout and its letter.
     */
    static class ViewHolder {
        android.widget.ImageView avatar;
        android.widget.TextView name;
        android.widget.TextView alpha;
        android.widget.LinearLayout titleLayout;
        android.widget.TextView signature;
    }
}
