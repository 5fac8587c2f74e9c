/*
 * Lets the user tick messages in the current favorite folder and then delete them or pass them on
 * to be moved. The ticked messages live in `selectedMsgs`. Each click handler changes that vector
 * and then calls `refresh`, and the adapter re-reads it to set each row's checkbox. Deleting marks
 * rows in `favorite_detail_table` with upload action 3, drops them from the folder, the cache and
 * `favorite_msg_table`, and then sends one delete request with all their ids. Sorting stores the
 * selection in `FavoriteCache` as pending messages with action 2 and switches to screen 63;
 * `FavoriteListScreen` checks for that same pending action before calling `reAllotFavoriteMsg`.
 */
package com.obnolio.xiaoxuntong.screens;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnolio.microschool.protocol.UserFavoriteProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.AppResources.DrawableRes2;
import com.obnolio.xiaoxuntong.AppResources.StringRes2;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.contact.Contact;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.contact.TeacherContact;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.message.FavoriteCache;
import com.obnolio.xiaoxuntong.message.FavoriteMessage;
import com.obnolio.xiaoxuntong.message.FavoriteMessages;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.widget.TopBar;

import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

public class FavoriteEditScreen extends BaseScreenFragment {
	public static final String TAG=FavoriteEditScreen.class.getCanonicalName();
	Button selectAllBtn,deleteBtn,sortBtn;
	/**
	 * Shared singleton that supplies the current folder, looks up messages by id and carries
	 * pending messages and actions between screens.
	 */
	FavoriteCache messageManager;
	/**
	 * Holds the ticked messages. `contains` and `remove` use the `FavoriteMessage` objects
	 * returned by `findMessageById`. The select-all toggle compares its size with the folder
	 * count.
	 */
	private Vector<FavoriteMessage> selectedMsgs;
	FavoriteEditAdapter adapter;
	ListView listView;
	private SQLiteDatabase database;
	RelativeLayout listBg;
	Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both fields must be set before the adapter or any listener runs, because every row
		// lookup and the delete path read them.
		this.messageManager = FavoriteCache.getInstance();
		this.database = MicroSchoolDatabase.getDatabase();
		View content = inflater.inflate(AppResources.LayoutRes.favorite_edit, container,false);
		context = content.getContext();
		TopBar topBar = (TopBar)content.findViewById(AppResources.IdRes2.top_bar);
		topBar.setMode(1);
		topBar.getTitle().setText(messageManager.getCurrentFavorite().getFolderName());
		topBar.getRightBtn().setVisibility(View.GONE);
		topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				engine.switchScreen(64);
				
			}
		});
		selectedMsgs = new Vector<FavoriteMessage>();
		
		listBg = (RelativeLayout)content.findViewById(AppResources.IdRes2.favorite_list_bg);
		listView = (ListView)content.findViewById(AppResources.IdRes2.favorite_list);
		adapter= new FavoriteEditAdapter(content.getContext());
		listView.setAdapter(adapter);
		// The listeners below use `selectAllBtn`, `deleteBtn` and `sortBtn`, which are assigned
		// later in this method. That works because clicks can only arrive after `onCreateView` has
		// returned.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View item, int position,
					long id) {
				// The position is turned into a message id through the current folder rather than
				// through the adapter, because the adapter's `getItemId` always returns 0.
				long messageId = messageManager.getCurrentFavorite().getItemId(position);
				FavoriteMessage msg = messageManager.findMessageById(messageId);
				if(selectedMsgs.contains(msg)){
					selectedMsgs.remove(msg);
				}else{
					selectedMsgs.add(msg);
				}
				refresh(false);
				// Once every row is ticked, the label switches to the deselect text. For example,
				// in a folder of 3 messages the third distinct tap makes the size 3, which matches
				// the count of 3.
				if(messageManager.getCurrentFavorite().getCount() == selectedMsgs.size()){
					selectAllBtn.setText("取消全选");
				}else{
					selectAllBtn.setText("全选");
				}
				// Delete and sort stay enabled only while at least one message is ticked.
				// Untapping the last one disables both.
				if(selectedMsgs.size()>0){
					deleteBtn.setEnabled(true);
					sortBtn.setEnabled(true);
				}else{
					deleteBtn.setEnabled(false);
					sortBtn.setEnabled(false);
				}
			}
		});
		selectAllBtn = (Button)content.findViewById(AppResources.IdRes2.favorite_sel_all_btn);
		deleteBtn = (Button)content.findViewById(AppResources.IdRes2.favorite_del_btn);
		sortBtn = (Button)content.findViewById(AppResources.IdRes2.favorite_sort_btn);
		selectAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// If everything is already ticked, the selection is cleared. Otherwise every row's
				// message is added. The `contains` check keeps duplicates out, so after select-all
				// the size equals the count and the next press clears it.
				if(messageManager.getCurrentFavorite().getCount() == selectedMsgs.size()){
					selectedMsgs.removeAllElements();
					selectAllBtn.setText("全选");
				}else{
					for (int i = 0; i < adapter.getCount(); i++) {
						long messageId = messageManager.getCurrentFavorite().getItemId(i);
						FavoriteMessage msg = messageManager.findMessageById(messageId);
						if(!selectedMsgs.contains(msg))
							selectedMsgs.add(msg); 
					}
					selectAllBtn.setText("取消全选");
				}
				
				refresh(false);
				if(selectedMsgs.size()>0){
					deleteBtn.setEnabled(true);
					sortBtn.setEnabled(true);
				}else{
					deleteBtn.setEnabled(false);
					sortBtn.setEnabled(false);
				}
				
			}
		});
		
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This repeats the enabled-state rule, so an empty selection shows a tip instead
				// of opening the dialog.
				if(selectedMsgs==null || selectedMsgs.size()<=0){
					Toast.makeText(context, StringRes2.favorite_select_item_tip, Toast.LENGTH_SHORT).show();
					return;
				}
				// Nothing is deleted unless `checkNetConnected` reports true. The deletion is
				// local and remote together, so it stays behind this check.
				if(!checkNetConnected()){
					return ;
				}
				AlertDialog.Builder alert = new AlertDialog.Builder(v.getContext())
				.setTitle(AppResources.StringRes2.tip)
				.setMessage(AppResources.StringRes2.del_favorite_msg_tip)
				.setPositiveButton(AppResources.StringRes2.confirm,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletion runs only when the dialog is confirmed. Cancel leaves both the
						// selection and the data untouched.
						deleteFavoriteMsgs(messageManager
								.getCurrentFavorite(), selectedMsgs);
						refresh(false);
						// The selection is cleared after deleting because the deleted messages no
						// longer exist in the folder.
						selectedMsgs.removeAllElements();
						// If the folder is now empty, the screen returns to 64, the same target as
						// the top-bar back action.
						if (messageManager.getCurrentFavorite().getCount() <= 0)
							engine.switchScreen(64);
					}
				})
				.setNegativeButton(AppResources.StringRes2.cancel, null);
				alert.show();
			}
		});
		sortBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedMsgs == null || selectedMsgs.size() <= 0) {
					Toast.makeText(context, StringRes2.favorite_select_item_tip,
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (!checkNetConnected()) {
					return;
				}
				// Hands the selection to the cache as pending messages with action 2, which the
				// next screen reads to perform the move.
				messageManager.setPendingMessages(selectedMsgs);
				messageManager.setPendingAction((byte) 2);
				engine.switchScreen(63);
			}
		});
		return content;
	}
	
	/**
	 * Processes the items in order, and for each one updates the database, the folder and the
	 * cache before recording its id. The id array is sized to `items.size()`, so `i` never runs
	 * past it. With an empty vector no rows change, but a request with an empty id array is still
	 * built.
	 */
	public void deleteFavoriteMsgs(FavoriteMessages favoriteMsg,
			Vector<FavoriteMessage> items) {
		// The logged-in user's id scopes both the detail update and the message delete to that
		// user's rows.
		long id = UserInfoManager.getInstance().getUserInfo().getUserId();
		long []delMsgIDs = new long [items.size()];

		byte action;
		int i = 0;
		for (FavoriteMessage msg : items) {
			action = 3;

			ContentValues values = new ContentValues();
			// Action 3 is written to the detail row's upload-action column rather than deleting
			// the row. `favoriteMsg.getUserId()` fills the `favorite_id` placeholder, and the same
			// value is sent as `favoriteID` in the request below.
			values.put("favorite_detail_upload_action", action);
			database.update("favorite_detail_table",
					values,
					"favorite_id = ? and favorite_msg_id =? and userId=? ",
					new String[] { favoriteMsg.getUserId() + "",
							msg.getMessageId() + "" ,id+""});

			favoriteMsg.removeItem(msg.getMessageId());
			FavoriteCache.getInstance().removeFavoriteMessage(msg);

			// Unlike the detail table, the message row is removed outright, keyed by message id
			// and user id.
			database.execSQL("delete from favorite_msg_table where "
					+ "favorite_msg_id = ?  and userId=? ",
					new Object[] { msg.getMessageId(), id });

			delMsgIDs[i] = msg.getMessageId();
			i++;
		}
		
		//发送给服务器
		UserFavoriteProtocol protocol= new UserFavoriteProtocol();
		protocol.command= 4647;
		protocol.operaType = 7;
		protocol.favoriteID = favoriteMsg.getUserId();
		protocol.messageDelIDs=delMsgIDs;
		// The request is sent only when `clientPack` returns data. If it returns null, the local
		// deletions above stay in place and no request goes out.
		byte[]data= protocol.clientPack();
		if(data!=null)
			engine.sendRequest(new ServiceRequest(1,0L,data));
		}
	

	@Override
	public void handleMessage(Bundle msg) {
		
	}

	@Override
	public void refresh(boolean deep) {
		adapter.notifyDataSetChanged();
		AppLog.debug("dcc", "favorite msg edit refresh() selFavoriteMsg.size()= " + selectedMsgs.size());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	public class FavoriteEditAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public FavoriteEditAdapter(Context c) {
			super();
			inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			// The count comes from the current folder on every call, so rows removed by
			// `deleteFavoriteMsgs` disappear on the next redraw.
			return messageManager.getCurrentFavorite().getCount();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FavoriteViewHolder holder;
			if (convertView == null) {
				holder = new FavoriteViewHolder();
				convertView = inflater.inflate(
						AppResources.LayoutRes.favorite_edit_list_item, null);
				holder.avatar = (ImageView) convertView.findViewById(AppResources.IdRes2.topic_contact_avatar);
				holder.name = (TextView) convertView.findViewById(AppResources.IdRes2.topic_contact_name);
				holder.time = (TextView) convertView.findViewById(AppResources.IdRes2.topic_contact_time);
				holder.preview = (TextView) convertView.findViewById(AppResources.IdRes2.topic_contact_preview);
				holder.checkbox = (CheckBox) convertView.findViewById(AppResources.IdRes2.topic_chkbox);
				// Role 1 picks the blue checkbox drawable, and every other role gets the default
				// one.
				int role = UserInfoManager.getInstance().getUserInfo().getRole();
				boolean isTeacher = false;
				if(role == 1){
					isTeacher = true;
				}
				holder.checkbox.setBackground(mContext.getResources().getDrawable(isTeacher?DrawableRes2.pictures_select_icon_blue:DrawableRes2.pictures_select_icon));
				// The checkbox is not clickable, so a tap on it falls through to the list's item
				// listener, which owns the selection.
				holder.checkbox.setClickable(false);
				convertView.setTag(holder);
			} else {
				holder = (FavoriteViewHolder) convertView.getTag();
			}

			long messageId = messageManager.getCurrentFavorite().getItemId(position);
			FavoriteMessage msg = messageManager.findMessageById(messageId);
			// A message with a non-zero contact id shows its avatar and alias. A null message or a
			// contact id of 0 falls back to the group avatar and group label.
			if (msg != null && msg.getContactId() != 0) {
				long contactId = msg.getContactId();
				Contact contact = ContactManager2.getInstance2()
						.findContactById(contactId);

				int defaultAvatar = DrawableRes2.avatar_default_mid;
				// A sender found as a `TeacherContact` gets a different default avatar in case the
				// URL image is not available.
				if ((contact!=null && contact instanceof TeacherContact)) {
					defaultAvatar = DrawableRes2.pub_account_2x;
				}

				setAvatar(msg.getAvatarUrl(), holder.avatar, defaultAvatar);
				holder.name.setText(msg.getAlias());
			} else {
				holder.avatar.setImageResource(DrawableRes2.group_avatar_default_mid);
				holder.name.setText(StringRes2.group_message);
			}
			// Content type 1 shows the local content URL as text, 2 shows the picture label and 4
			// shows the audio label.
			if (msg == null) {
				holder.preview.setText("");
			} else if (msg.getContentType() == 1) {
				holder.preview.setText(msg.getLocalContentUrl());
			} else if (msg.getContentType() == 2) {
				holder.preview.setText(StringRes2.picture);
			} else if (msg.getContentType() == 4) {
				holder.preview.setText(StringRes2.audio);
			}
			holder.time.setText(msg == null ? "" : msg.formatDate(convertView.getContext()));
			// Set in both branches because rows are recycled, and a reused view would otherwise
			// keep its old tick.
			if (selectedMsgs.contains(msg)) {
				holder.checkbox.setChecked(true);
			} else {
				holder.checkbox.setChecked(false);
			}

			return convertView;
		}
	}

    /**
     * Caches a row's child views in the row's tag so `getView` skips `findViewById` on recycled
     * rows.
     */
    static class FavoriteViewHolder {
        android.widget.ImageView avatar;
        android.widget.TextView name;
        android.widget.TextView time;
        android.widget.TextView preview;
        android.widget.CheckBox checkbox;
    }
}
