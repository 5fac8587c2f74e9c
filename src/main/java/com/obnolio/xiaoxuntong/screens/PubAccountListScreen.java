/*
 * Shows the official contacts from the shared contact manager in a searchable list, opens a
 * contact on tap, and opens another screen from the top-bar add button. The adapter holds one item
 * vector at a time. That is the full list while the search box is empty, or filteredContacts while
 * it holds text; filter() refills filteredContacts with each contact whose getPhone() value
 * contains the typed text. Typing, erasing and the clear button each swap the adapter's vector and
 * notify it. The no-result label shows only for non-empty text with zero matches.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obnolio.microschool.protocol.CMD;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.contact.Contact;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.widget.TopBar;

import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

public class PubAccountListScreen extends BaseScreenFragment implements CMD {
	private PubAccountAdapter adapter;
	private ListView listView;
	private ContactManager2 contacts;
	private SQLiteDatabase database;
	private EditText searchBar;
	private Button clearButton;
	private TextView noResultView = null;
	/**
	 * Holds the vector returned by getOfficialContacts(); this screen reads it but never changes
	 * it.
	 */
	private Vector<Contact> allContacts;
	/**
	 * One vector is reused across searches; filter() clears and refills it, and the adapter may be
	 * pointing at it.
	 */
	public Vector<Contact> filteredContacts = null;

	@Override
	public void refresh(boolean cascade) {
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View view = inflater.inflate(AppResources.LayoutRes.contact_pubaccount_list_new, parent, false);
		database = MicroSchoolDatabase.getDatabase();
		contacts = ContactManager2.getInstance2();
		// Taken from parent, so this method needs a non-null parent.
		mContext = parent.getContext();
		listView = (ListView) view.findViewById(AppResources.IdRes2.contact_pubaccount_lv);
		TopBar topBar = (TopBar) view.findViewById(AppResources.IdRes2.top_bar);
		topBar.setMode(1);
		topBar.getTitle().setText(AppResources.StringRes2.pubaccount_txt);
		topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				engine.goBackDefault();
			}
		});

		topBar.getRightBtn().setVisibility(View.VISIBLE);
		topBar.getRightBtn().setBackgroundResource(AppResources.DrawableRes2.title_btn_add_kind_normal);

		topBar.getRightLayout().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				engine.showScreenWithHistory(62);
			}
		});

		allContacts = contacts.getOfficialContacts();
		adapter = new PubAccountAdapter(view.getContext());

		// Items must be set before setAdapter, because getCount dereferences items without a null
		// check.
		adapter.setItems(allContacts);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes from the adapter, so while a search is active the position refers
				// to the filtered list.
				Contact contact = (Contact) adapter.getItem(position);

				AppLog.verbose("Contact list  id=" + contact.getUserId() + ";realid=" + contact.getTimestamp());

				contacts.setCurContact(contact);
				engine.showScreenWithHistory(6);
			}
		});

		noResultView = (TextView)view.findViewById(AppResources.IdRes2.no_search_result_tv);
		// 搜索初始化
		filteredContacts = new Vector<Contact>();

		searchBar = (EditText) view.findViewById(AppResources.IdRes2.contact_search_bar);
		// This runs before the text listener is attached, so it does not trigger a filter pass.
		searchBar.setText("");

		clearButton = (Button) view.findViewById(AppResources.IdRes2.search_clear_btn);
		clearButton.setVisibility(View.GONE);
		searchBar.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int i, int i1, int i2) {
				if (s.length() != 0) {
					clearButton.setVisibility(View.VISIBLE);

					// filter() must finish refilling filteredContacts before the adapter is
					// switched to it below.
					filter(s.toString());
					// When allContacts is empty, filter() returns early and leaves the vector
					// empty, so the no-result label appears.
					if(filteredContacts != null && filteredContacts.size() > 0){
						noResultView.setVisibility(View.GONE);
					}else{
						noResultView.setVisibility(View.VISIBLE);
					}

					// The adapter now shares the filtered vector, and later filter() calls change
					// it in place.
					adapter.setItems(filteredContacts);
					adapter.notifyDataSetChanged();
				} else {
					clearButton.setVisibility(View.GONE);
					adapter.setItems(allContacts);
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

		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearButton.setVisibility(View.GONE);
				adapter.setItems(allContacts);
				adapter.notifyDataSetChanged();
				// Clearing the text last fires onTextChanged with empty input, which resets the
				// items and hides the label again.
				searchBar.setText("");
			}
		});

		return view;
	}

	public class PubAccountAdapter extends BaseAdapter {
		private Vector<Contact> items;
		private LayoutInflater inflater;

		public PubAccountAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		/**
		 * Stores the reference without copying it, so later changes to the vector show on the next
		 * notify.
		 */
		public void setItems(Vector<Contact> items) {
			this.items = items;
		}

		public int getCount() {
			return this.items.size();
		}

		public Object getItem(int position) {
			return this.items.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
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
			Contact contact = this.items.get(position);
			setAvatar(contact, holder.avatar, AppResources.DrawableRes2.pub_account);
			// The row label uses getPhone(), the same value the search matches against.
			holder.name.setText(contact.getPhone());
			return convertView;
		}
	}

	@Override
	public void handleMessage(Bundle message) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * The match uses case-sensitive String.contains. For example, with getPhone() values "Math
	 * Office" and "Library", the text "Lib" keeps only the second. The method returns without
	 * touching filteredContacts when the adapter is null or allContacts is empty.
	 */
	public void filter(String text) {
		if (adapter == null) {
			return;
		}
		int length = allContacts.size();
		if (length == 0)
			return;
		filteredContacts.clear();
		for (int i = 0; i < length; i++) {
			Contact entity = allContacts.get(i);
			if (entity.getPhone().contains(text)) {
				filteredContacts.add(entity);
			}
		}
	}

    /**
     * Same row holder shape as in the group list; the title and signature views are hidden once,
     * at row creation.
     */
    static class ViewHolder {
        android.widget.ImageView avatar;
        android.widget.TextView name;
        android.widget.LinearLayout titleLayout;
        android.widget.TextView signature;
    }
}
