/*
 * Shows the user's friends from ContactManager2 in a list with a search bar that narrows it by
 * each contact's class name, and tapping a row opens a conversation with that contact. The
 * TextWatcher moves the adapter between the full friends list and the filteredContacts vector,
 * which filterContacts empties and refills in place. Because the adapter keeps a reference to that
 * same vector, each new result appears after notifyDataSetChanged. The adapter rows hide their
 * check boxes, and student rows show a class label taken from the first memo. onCreateView must
 * run before filterContacts does anything, because it creates both the adapter and
 * filteredContacts.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obnolio.microschool.protocol.CMD;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.contact.Contact;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.contact.ListContact;
import com.obnolio.xiaoxuntong.contact.StudentContact;
import com.obnolio.xiaoxuntong.message.MessageManager;
import com.obnolio.xiaoxuntong.message.Topic;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.widget.TopBar;

import java.util.Date;
import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

public class ReceiverContactSelectScreen extends BaseScreenFragment implements CMD{
	public static final String TAG = ReceiverContactSelectScreen.class.getCanonicalName();
	private ReceiverContactAdapter adapter;
	private ContactManager2 contactManager;
	private Context context;
	private SQLiteDatabase database;
	private ListView listView;
	private TextView noResultView = null;
	BaseScreenFragment self;
	private EditText searchBar;
	private Button clearButton;
	
	/**
	 * Starts at 30 and is replaced in onCreateView by the pixel size of classes_icon_dimen;
	 * getView uses it for both sides of the multi-class icon.
	 */
	private int iconSize = 30;
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void handleMessage(Bundle data) {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		self = this;
	
		database = MicroSchoolDatabase.getDatabase();
		contactManager = ContactManager2.getInstance2();
		
		View rootView = inflater.inflate(AppResources.LayoutRes.reciver_contact_list, container, false);
		context = rootView.getContext();
		
		TopBar topBar = (TopBar)rootView.findViewById(AppResources.IdRes2.top_bar);
		topBar.getTitle().setText(AppResources.StringRes2.select_contact_receivers_txt);
		topBar.getRightBtn().setVisibility(View.GONE);
		topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				engine.goBackDefault();
			}
		});
		
		iconSize = getResources().getDimensionPixelSize(AppResources.DimenRes.classes_icon_dimen);
		
		// The list starts with the full friends list, and the text watcher later swaps it.
		adapter = new ReceiverContactAdapter(container.getContext(), contactManager.getFriends());
		listView = (ListView) rootView.findViewById(AppResources.IdRes2.reciver_group_list);
		listView.setAdapter(adapter);
		
		clearButton = (Button) rootView.findViewById(AppResources.IdRes2.search_clear_btn);
		clearButton.setVisibility(View.GONE);
		
		searchBar = (EditText) rootView.findViewById(AppResources.IdRes2.reciver_search_bar);
		// This vector is created here, before the watcher is attached, and is then reused for
		// every search: filterContacts clears and refills it rather than replacing it.
		filteredContacts = new Vector<Contact>();
		
		noResultView = (TextView) rootView.findViewById(AppResources.IdRes2.no_search_result_tv);
		
		searchBar.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Non-empty text means search mode (mode 1, searching on, filtered list). Empty
				// text restores the friends list in mode 0 and hides both the clear button and the
				// no-result label.
				if(s.length() != 0){
					clearButton.setVisibility(View.VISIBLE);
					// 根据条件进行搜索并显示
					filterContacts(s.toString());
					// The "no result" label shows only when the filtered vector is empty, for
					// example when no class name contains the typed text.
					if((filteredContacts != null) && (filteredContacts.size() > 0)){
						noResultView.setVisibility(View.GONE);
					}else{
						noResultView.setVisibility(View.VISIBLE);
					}
					adapter.setContacts(filteredContacts);
					adapter.setSearching(true); // 表示在搜索模式显示
					adapter.setMode(1);
					adapter.notifyDataSetChanged();
				}else{
					clearButton.setVisibility(View.GONE);
					adapter.setContacts(contactManager.getFriends());
					adapter.setSearching(false);
					adapter.setMode(0);
					adapter.notifyDataSetChanged();
					
					noResultView.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// searchBar.setText("") runs the watcher's empty branch at once, which sets mode 0. The
		// lines after it then run last, so the adapter ends on the friends list in mode 1 with
		// searching on.
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearButton.setVisibility(View.GONE);
				searchBar.setText("");
				adapter.setContacts(contactManager.getFriends());
				adapter.setMode(1);
				adapter.setSearching(true);
				adapter.notifyDataSetChanged();
			}
		});
		
		// Setting empty text after the watcher is attached runs its empty branch once, so the view
		// starts in mode 0 with the full list.
		searchBar.setText("");
		
		
		return rootView;
	}

	@Override
	public void refresh(boolean isLoadMore) {
		
	}
	
	/**
	 * Keeps the friends whose class name contains the criteria as a substring, using
	 * case-sensitive String.contains: "3" matches "Class 3" but "class" does not. It returns with
	 * nothing changed if the adapter is not built yet or the friends list is empty.
	 */
	public void filterContacts(String criteria){
		if(adapter == null) return;
		Vector<Contact> allContacts = contactManager.getFriends();
		final int size = allContacts.size();
		if(size == 0) return ;
		filteredContacts.clear();
		for(int i = 0; i < size; i++){
			Contact contact = allContacts.get(i);
			if(contact.getClassName().contains(criteria)){
				filteredContacts.add(contact);
			}
		}
	}
	
	/** 条件过滤到的联系人列表*/
	public Vector<Contact> filteredContacts = null;
	
	public class ReceiverContactAdapter extends BaseContactAdapter {

		public ReceiverContactAdapter(Context context,
				Vector<Contact> data) {
			super(context, data);
		}

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			View rst = super.getView(position, convertView, parent);
			// The contact comes from the adapter's current list, which is either the friends list
			// or the filtered results, depending on the search state.
			Contact contact = contacts.get(position);
			// This relies on the row view returned by the base adapter carrying a ContactHolder as
			// its tag.
			ContactHolder holder = (ContactHolder) rst.getTag();
			// The check box is always hidden, because tapping a row opens a conversation instead
			// of selecting the contact.
			holder.checkBox.setVisibility(View.GONE);
			// A ListContact never gets the class label, even when it is also a StudentContact.
			if(!(contact instanceof ListContact) && contact instanceof StudentContact){
				
				StudentContact studentContact = (StudentContact) contact;
				
				holder.extraText.setVisibility(View.VISIBLE);
				// With two or more memos, the icon is drawn to the right of the label as an
				// iconSize square. Otherwise the drawable is cleared, so a reused row view does
				// not keep an icon from another contact.
				if(studentContact.memos.size() > 1){
					Drawable drawable = getResources().getDrawable(AppResources.DrawableRes2.multi_classes_info_icon);
					drawable.setBounds(0, 0, iconSize, iconSize);
					holder.extraText.setCompoundDrawables(null, null, drawable, null);
				}else{
					holder.extraText.setCompoundDrawables(null, null, null, null);
				}				
				
				String className = "";
				// The memo is split on "-" and the second part is shown, e.g. "a-b-c" shows "b". A
				// missing memo, or one without a second part, hides the label.
				if((studentContact.memos.size() > 0) && (studentContact.memos.get(0) != null) && (studentContact.memos.get(0).split("-").length > 1)){
					className = studentContact.memos.get(0).split("-")[1]; 
					holder.extraText.setText(className);
				}else{
					holder.extraText.setVisibility(View.GONE);
				}
				
			}else{
				holder.extraText.setVisibility(View.GONE);
			}
			
			// Each call attaches a fresh listener bound to this position's contact, which replaces
			// any listener left on a reused view.
			rst.setOnClickListener(new ContactClickListener(contact));
			
			return rst;
		}
		
	}
	
	public class ContactClickListener implements View.OnClickListener {

		Contact contact;

		public ContactClickListener(Contact contact) {
			super();
			this.contact = contact;
		}

		@Override
		public void onClick(View view) {
			// Clearing the search first runs the watcher's empty branch, which restores the
			// friends list before the screen changes.
			searchBar.setText("");
			clearButton.setVisibility(View.GONE);
			openConversation(contact);
		}

	}
	 
	/**
	 * 与联系人进行会话
	 * 
	 * @param contact
	 */
	public void openConversation(Contact contact) {

		// Looks up an existing topic of type 100 for this user. If none is found, a new one is
		// built in memory, titled with the contact's class name and stamped with the current time
		// as both creation and latest-receive time.
		Topic topic = MessageManager.getInstance().getTopicByReceiver(contact.getUserId(),
				 (short) 100);
		if (topic == null) {
			topic = new Topic(contact.getUserId(), (short) 100);
			topic.setTopicTitle(contact.getClassName());
			topic.mLatestRecTime = new Date(System.currentTimeMillis());
			topic.mCreateTime = new Date(System.currentTimeMillis());
		}

		// The topic is handed over as the current topic, and then screen 10 is shown with history
		// so that back returns here.
		MessageManager.getInstance().setCurrentTopic(topic);
		engine.showScreenWithHistory(10);

	}
	

}
