/*
 * Lets the user pick several contacts from allContacts, with a confirm button that shows how many
 * are picked. The picks live in selectedContacts and are changed from three places: the row check
 * boxes (this fragment is passed to the adapter as their OnCheckedChangeListener), row taps in
 * search mode, and confirm. Search mode lists filteredContacts in mode 1, where tapping an
 * unselected row adds it and switches back to the full list in mode 0. Confirm passes the picks to
 * callback, and a true return drops them.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obnolio.microschool.protocol.CMD;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.contact.Contact;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.widget.TopBar;

import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

public class ReceiverGroupSelectScreen extends BaseScreenFragment implements CompoundButton.OnCheckedChangeListener, CMD{
	public static final String TAG = ReceiverGroupSelectScreen.class.getCanonicalName();
	private ReceiverGroupAdapter adapter;
	private ContactManager2 contactManager;
	private Context context;
	private SQLiteDatabase database;
	/**
	 * Both start empty and are copied into the top bar title and the tip view in onCreateView.
	 */
	private String title = "";
	private String tip = "";
	private ListView listView;
	private Button confirmButton;
	private SelectionCallback callback;
	/**
	 * The source for both the normal list and filterContacts, read in onCreateView and in the
	 * listeners.
	 */
	private Vector<Contact> allContacts;
	/**被选中的班级成员*/
	private Vector<Contact> selectedContacts;
	private TextView tipView;
	private Button clearButton;
	private EditText searchBar;
	BaseScreenFragment self;
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void refresh(boolean isLoadMore) {
		
	}

	@Override
	public void handleMessage(Bundle data) {
		
	}
	
	/**
	 * Returning true makes the screen discard its selection by setting it to null. The next check
	 * or tap then starts a new empty vector.
	 */
	public interface SelectionCallback{
		public boolean confirm(Vector<Contact> selected);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The selection may be null after a confirm, so it is recreated before use.
		if(selectedContacts == null) selectedContacts = new Vector<Contact>();

		// The check box's tag holds its contact. The contains checks keep each contact at most
		// once and make a repeated uncheck do nothing.
		Object group = buttonView.getTag();
		if(isChecked){
			if(!selectedContacts.contains(group)){
				selectedContacts.add((Contact) group);
			}
		} else {
			if(selectedContacts.contains(group)){
				selectedContacts.remove(group);
			}
		}
		// The label is rebuilt from the current count; with three picks it reads the confirm
		// string followed by "(3)".
		String old = context.getString(AppResources.StringRes2.confirm) + "(" + selectedContacts.size() + ")";
		confirmButton.setText(old);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		self = this;
	
		database = MicroSchoolDatabase.getDatabase();
		contactManager = ContactManager2.getInstance2();
		
		View rootView = inflater.inflate(AppResources.LayoutRes.reciver_list, container, false);
		context = rootView.getContext();
		
		TopBar topBar = (TopBar)rootView.findViewById(AppResources.IdRes2.top_bar);
		topBar.setMode(1);
		topBar.getTitle().setText(title);
		topBar.getRightBtn().setVisibility(View.GONE);
		topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				engine.goBackDefault();
			}
		});
		
		// Each view creation starts with an empty selection, so the label first reads "(0)".
		selectedContacts = new Vector<Contact>();
		
		confirmButton = (Button)rootView.findViewById(AppResources.IdRes2.recive_sel_ok);
		confirmButton.setBackgroundResource(AppResources.DrawableRes2.default_btn);
		String old = rootView.getContext().getString(AppResources.StringRes2.confirm) + "(" + selectedContacts.size() + ")";
		confirmButton.setText(old);

		tipView = (TextView)rootView.findViewById(AppResources.IdRes2.recive_sel_tip);
		tipView.setText(tip);
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing happens while the selection is null. When the callback returns false,
				// the picks are kept so the user can adjust them and confirm again.
				if(selectedContacts != null && callback.confirm(selectedContacts)){
					selectedContacts = null;
				}
			}
		});
		
		// This fragment is passed as the check listener, so check box changes reach
		// onCheckedChanged.
		adapter = new ReceiverGroupAdapter(container.getContext(), this, allContacts);
		listView = (ListView) rootView.findViewById(AppResources.IdRes2.reciver_group_list);
		listView.setAdapter(adapter);
	
		
		clearButton = (Button) rootView.findViewById(AppResources.IdRes2.search_clear_btn);
		clearButton.setVisibility(View.GONE);
		
		searchBar = (EditText) rootView.findViewById(AppResources.IdRes2.reciver_search_bar);
		
		filteredContacts = new Vector<Contact>();
		searchBar.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() != 0 ){
					clearButton.setVisibility(View.VISIBLE);
					// 根据条件进行搜索并显示
					filterContacts(s.toString());
					adapter.setContacts(filteredContacts);
					adapter.setMode(1);
					adapter.setSearching(true); // 表示在搜索模式显示
				}else{
					clearButton.setVisibility(View.GONE);
					adapter.setContacts(allContacts);
					adapter.setMode(0);
					adapter.setSearching(false); // 对搜对进行取消
				}
				// Runs in both branches, so the list redraws whether the search was entered or
				// cleared.
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearButton.setVisibility(View.GONE);
				searchBar.setText("");
				adapter.setContacts(allContacts);
				adapter.setMode(0);
				adapter.setSearching(false);
				adapter.notifyDataSetChanged();
			}
		});
		
		// Runs the watcher's empty branch once, so the screen starts on allContacts in mode 0.
		searchBar.setText("");
		
		return rootView;
	}
	
	
	/**
	 * Keeps the entries of allContacts whose class name contains the criteria, case-sensitive. It
	 * leaves filteredContacts as it was when the adapter is missing or allContacts is empty.
	 */
	public void filterContacts(String criteria){
		if(adapter == null) return;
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
	
	public class ReceiverGroupAdapter extends BaseContactAdapter {
		
		public ReceiverGroupAdapter(Context context,
				android.widget.CompoundButton.OnCheckedChangeListener l,
				Vector<Contact> data) {
			super(context, l, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rst = super.getView(position, convertView, parent);
			ContactHolder holder = (ContactHolder)rst.getTag();
			Contact contact = contacts.get(position);
			
			// In mode 0 the check box mirrors membership in the selection. In mode 1 a selected
			// contact shows its extra text and gets no click listener, while an unselected one
			// gets a listener that adds it.
			if(selectedContacts != null && selectedContacts.contains(contact)){
				
				if(mode == 0){
					holder.checkBox.setChecked(true);
				} else {
					holder.extraText.setVisibility(View.VISIBLE);
				}
				
			} else {
				if(mode == 0){
					holder.checkBox.setChecked(false);
				} else {
					holder.extraText.setVisibility(View.GONE);
					rst.setOnClickListener(new ContactClickListener(contact));
				}
			}
			return rst;
		}
		
	}
	
	public class ContactClickListener implements View.OnClickListener{
		
		Contact contact;
		
		public ContactClickListener(Contact contact) {
			super();
			this.contact = contact;
		}

		@Override
		public void onClick(View view) {
			
			// The selection may have been nulled by confirm, so it is recreated before adding.
			if(selectedContacts == null) selectedContacts = new Vector<Contact>();
			selectedContacts.add(contact);
			
			// Clearing the text also runs the watcher's empty branch. The explicit adapter reset
			// below leaves the list on allContacts in mode 0 either way.
			searchBar.setText("");
			clearButton.setVisibility(View.GONE);
			
			adapter.setContacts(allContacts);
			adapter.setSearching(false);
			adapter.setMode(0);
			adapter.notifyDataSetChanged();
		}
		
	}
	

}
