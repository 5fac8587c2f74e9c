/*
 * Searches the server for public accounts by name and lists the results. The search button sends a
 * request with the typed text. handleMessage turns each result into a TeacherContact, refills the
 * accounts list the adapter draws from, and passes the list to the contact manager as the search
 * results. Tapping a row makes that contact current in the manager and opens another screen.
 * Typing into an empty box clears the old results.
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

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.CMD;
import com.obnolio.microschool.protocol.PubAccountSearchProtocol;
import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.contact.Contact;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.contact.TeacherContact;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.widget.TopBar;

import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

public class SearchOfficialAccountScreen extends BaseScreenFragment implements CMD {

	/**
	 * Draws the accounts list as contact rows, showing the avatar and the class name and hiding
	 * the group title and signature.
	 */
	public class SearchResultAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Vector<Contact> items;

		public SearchResultAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Needs setItems to have been called with a non-null list, or this throws; onCreateView
		 * sets it before the list can draw.
		 */
		public int getCount() {
			return items.size();
		}

		public Object getItem(int pos) {
			return items.get(pos);
		}

		public long getItemId(int pos) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view = convertView;
			if (convertView == null) {
				holder = new ViewHolder();
				// Each new row hides its title and signature once. Recycled rows keep that state,
				// so getView does not hide them again.
				view = inflater.inflate(R.layout.contact_list_item, null);
				holder.avatarView = (ImageView) view.findViewById(R.id.contact_avatar);// 头像
				holder.nameView = (TextView) view.findViewById(R.id.contact_name);// 联系人姓名
				holder.titleLayout = (LinearLayout) view.findViewById(R.id.list_title);
				holder.titleLayout.setVisibility(View.GONE); // 搜索界面分组隐藏
				holder.signatureView = (TextView) view.findViewById(R.id.contact_signature);// 个性签名
				holder.signatureView.setVisibility(View.GONE);// 搜索界面个性签名隐藏
				view.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every item is cast to TeacherContact, which holds for rows built in handleMessage;
			// the avatar falls back to the pub_account drawable.
			TeacherContact contact = (TeacherContact) items.get(position);
			setAvatar(contact, holder.avatarView, R.drawable.pub_account);
			holder.nameView.setText(contact.getClassName());
			return view;
		}

		public void setItems(Vector<Contact> items) {
			this.items = items;
		}
	}

	Context context;

	private SearchResultAdapter adapter;
	/**
	 * Starts as the manager's all-contacts list and is cleared and refilled in place on each
	 * search, so the adapter's reference stays valid.
	 */
	public Vector<Contact> accounts = null;
	private ListView contactListView;
	private ContactManager2 contactManager;
	private SQLiteDatabase database;
	private int position;
	private EditText searchInput;
	private Button searchButton;

	/**
	 * The typed text is sent as it is, even when empty. Nothing is sent if clientPack returns
	 * null.
	 */
	protected void searchAccounts(String search) {
		PubAccountSearchProtocol pack = new PubAccountSearchProtocol();

		pack.command = 4727;
		pack.searchName = search;
		byte[] buf = pack.clientPack();
		if (buf != null) {
			ServiceRequest sr = new ServiceRequest(1,
					0L, buf);
			engine.sendRequest(sr);
		}
	}

	@Override
	public void handleMessage(Bundle msg) {
		AbstractProtocol pack = (AbstractProtocol) msg.get("pack");
		UserInfoManager.getInstance().getUserInfo().getUserId();

		if (pack instanceof PubAccountSearchProtocol) {
			cancelInProgress();
			PubAccountSearchProtocol resp = (PubAccountSearchProtocol) pack;
			// Old results are dropped before the new ones are added, so a reply with no accounts
			// leaves the list empty.
			accounts.clear();
			for (PubAccountSearchProtocol.PubAccountInfo info : resp.PubAccountInfoList) {
				TeacherContact contact = new TeacherContact(info.pubAccount,
						info.avatarURL, info.phoneNumber, info.userName,
						info.role, info.signature, info.bExist);
				accounts.add(contact);
			}

			adapter.notifyDataSetChanged();
			// The results are handed to the manager, and the box is cleared for the next query.
			// That clearing does not empty the list, since the watcher only reacts when the box
			// was already empty.
			contactManager.setSearchResults(accounts);
			searchInput.setText("");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent Data) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contactManager = ContactManager2.getInstance2();
		database = MicroSchoolDatabase.getDatabase();
		View view = inflater.inflate(R.layout.serch_offical_account_list,
				container, false);
		context = view.getContext();
		TopBar topBar = (TopBar) view.findViewById(R.id.top_bar);
		topBar.setMode(1);
		topBar.getTitle().setText(R.string.serch_remote_official_accounts_title);
		topBar.getRightBtn().setVisibility(View.GONE);
		topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving clears the manager's all-contacts list, so the next visit starts with no
				// results.
				contactManager.getAllContacts().clear();
				engine.back();
			}
		});

		accounts = contactManager.getAllContacts();
		contactListView = (ListView) view.findViewById(R.id.contact_group_list);

		adapter = new SearchResultAdapter(container.getContext());
		adapter.setItems(accounts);
		contactListView.setAdapter(adapter);
		contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Contact c = (Contact) adapter.getItem(position);
				AppLog.verbose("Contact serch  id="
						+ c.getUserId() + ";realid="
						+ c.getTimestamp());
				// The tapped contact becomes the manager's current contact before screen 6 opens,
				// which presumably reads it from there.
				contactManager.setCurContact(c);
				engine.showScreen(6);
			}
		});
		// If the manager returned no list, a new empty one is used and given to the adapter again,
		// because the call above may have passed null.
		if (accounts == null) {
			accounts = new Vector<Contact>();
		}
		adapter.setItems(accounts);

		searchInput = (EditText) view.findViewById(R.id.contact_search_bar);
		searchInput.setText("");
		searchButton = (Button) view.findViewById(R.id.search_btn);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchAccounts(searchInput.getText().toString());
			}
		});

		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// For example, when the box is empty and "a" is typed, s is "" and after is 1, so
				// the previous results are cleared as a new query starts.
				if (s.toString().equals("") && after > 0) {
					accounts.clear();
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		engine.resetBottomScreen();

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the position field under the key "pos".
		outState.putInt("pos", position);
	}

	@Override
	public void refresh(boolean bStart) {
	}

    /**
     * Caches each row's child views in the row's tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        android.widget.ImageView avatarView;
        android.widget.TextView nameView;
        android.widget.LinearLayout titleLayout;
        android.widget.TextView signatureView;
    }
}
