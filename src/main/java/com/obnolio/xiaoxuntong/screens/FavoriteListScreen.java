/*
 * Lists the messages in `FavoriteCache`'s current folder, and a tap on a row records that message
 * as current and switches to screen 67. While the view is created it checks the cache for a
 * pending add (a single message with action 1) or a pending move (a list of messages with action
 * 2). When one is set and the folder asks for the added tip, it offers a dialog whose confirm runs
 * `addFavoriteMsg` or `reAllotFavoriteMsg`. A second dialog then shows the result, and its button
 * clears the pending state. `refresh` switches between the empty-folder layout and the list, and
 * sets whether the edit button shows.
 */
package com.obnolio.xiaoxuntong.screens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.adapter5.TopicViewHolder;
import com.obnolio.xiaoxuntong.AppResources.DrawableRes2;
import com.obnolio.xiaoxuntong.AppResources.StringRes2;
import com.obnolio.xiaoxuntong.contact.Contact;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.contact.TeacherContact;
import com.obnolio.xiaoxuntong.message.FavoriteCache;
import com.obnolio.xiaoxuntong.message.FavoriteMessage;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.widget.TopBar;

public class FavoriteListScreen extends BaseScreenFragment {
	public static final String TAG=FavoriteListScreen.class.getCanonicalName();
	LinearLayout synLayout, noMsgLayout;
	FavoriteCache messageManager;
	RelativeLayout listBg;
	ListView listView;
	FavoriteListAdapter adapter;
	ImageView favoriteIcon;
	TopBar topBar;
	Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.messageManager = FavoriteCache.getInstance();
		View content = inflater.inflate(AppResources.LayoutRes.favorite_msg_list, container,false);
		context = content.getContext();
		this.topBar = (TopBar)content.findViewById(AppResources.IdRes2.top_bar);
		topBar.setMode(1);
		topBar.getTitle().setText(messageManager.getCurrentFavorite().getFolderName());
		// The edit button's click is wired to the right layout and switches to screen 61.
		topBar.getRightBtn().setBackgroundResource(DrawableRes2.title_btn_edit);
		topBar.getRightLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				engine.switchScreen(61);
			}
		});
		// Hiding the button here is temporary, since the `refresh` call below makes it visible
		// when the folder has messages and invisible when it is empty.
		topBar.getRightBtn().setVisibility(View.GONE);
		topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				engine.switchScreen(63);
			}
		});
		
		noMsgLayout = (LinearLayout) content
				.findViewById(AppResources.IdRes2.favorite_no_msg);
		favoriteIcon = (ImageView) content.findViewById(AppResources.IdRes2.favorite_icon);
		listBg = (RelativeLayout) content
				.findViewById(AppResources.IdRes2.favorite_list_bg);
		listView = (ListView)content.findViewById(AppResources.IdRes2.favorite_list);
		adapter = new FavoriteListAdapter(content.getContext());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View item, int position,
					long id) {
				long messageId = messageManager.getCurrentFavorite().getItemId(position);
				FavoriteMessage msg = messageManager.findMessageById(messageId);
				//记录选中的消息并跳转
				messageManager.setCurrentMessage(msg);
				engine.switchScreen(67);
			}
		});
		// Must run after `noMsgLayout`, `listBg`, `topBar` and `adapter` are assigned, because
		// `refresh` touches all four.
		refresh(false);

		
		//添加收藏成功
		if (((messageManager.getPendingMessage() != null
				&& messageManager.getPendingAction() == 1) 
				|| (messageManager.getPendingMessages() != null
				&& messageManager.getPendingMessages().size()>0 
				&& messageManager.getPendingAction() == 2))
				&& messageManager.getCurrentFavorite().needsAddedTip()) {
				// Shown only when a pending add or move is set and the folder is flagged for the
				// added tip. The negative button returns to the folders (63) so another folder can be
				// picked.
				new AlertDialog.Builder(content.getContext())
				.setTitle(StringRes2.tip)
				.setMessage(StringRes2.add_favorite_suceess)
				.setPositiveButton(StringRes2.add_to_favorite, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						AlertDialog.Builder adb=null;
						int leftBtnStr = -1;
						DialogInterface.OnClickListener leftListener = null;
						
						// Action 1 adds the single pending message to this folder. A return of -1
						// shows the standard success text.
						if(messageManager.getPendingMessage() != null && messageManager.getPendingAction() == 1){
							int ret = addFavoriteMsg(messageManager
									.getCurrentFavorite());
							if (ret == -1) {
								adb = new AlertDialog.Builder(context)
										.setTitle(StringRes2.tip)
										.setMessage(StringRes2.favorite_msg_suceess);
								leftBtnStr = StringRes2.confirm;
								leftListener = new AlertDialog.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										messageManager.setPendingMessage(null);
										messageManager.setPendingAction((byte) 0);
										// Clearing the pending state before `refresh` stops a
										// later view of this screen from offering the add dialog
										// again, and the refresh shows the newly added row.
										refresh(false);
									}
								};
							} else {
								// Any return value other than -1 is passed to `setMessage` as a
								// string resource id. Its dialog clears the same pending fields as
								// the success case.
								adb = new AlertDialog.Builder(context)
										.setTitle(StringRes2.tip)
										.setMessage(ret);
								leftBtnStr = StringRes2.confirm;
								leftListener = new AlertDialog.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										FavoriteCache.getInstance().setPendingMessage(null);
										FavoriteCache.getInstance().setPendingAction((byte) 0);
										refresh(false);
									}
								};

							}
						}else if (messageManager.getPendingMessages() != null && messageManager.getPendingMessages().size() > 0
								&& messageManager.getPendingAction() == 2) {
							// Action 2 moves the pending messages from the previous folder into
							// the current one.
							reAllotFavoriteMsg(messageManager
									.getPreviousFavorite(), messageManager
									.getCurrentFavorite());
							adb = new AlertDialog.Builder(context)
							.setTitle(StringRes2.tip)
							.setMessage(StringRes2.favorite_msg_suceess);
							leftBtnStr = StringRes2.confirm;
							leftListener = new AlertDialog.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									messageManager.setPendingMessages(null);
									messageManager.setPendingAction((byte) 0);
									// After a move, the pending list and action are cleared and
									// the screen leaves to 64 rather than staying on this folder.
									engine.switchScreen(64);
									dialog.dismiss();
								}
							};
		}else{
			// This is reached when the pending state no longer matches either case by the time of
			// the click. Returning here keeps `adb`, which is still null, from being used.
			return;
		}
						
						// The result dialog's only button goes in the negative slot, with the
						// label and handler chosen above.
						adb.setNegativeButton(leftBtnStr, leftListener).show();
					}
				}).setNegativeButton(StringRes2.reallot_favorite, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						engine.switchScreen(63);
					}
				}).show();
			
			// The tip flag is cleared as soon as the dialog is shown, so the plain success tip
			// below does not show as well.
			messageManager.getCurrentFavorite().setNeedsAddedTip(false);
		}
		//收藏成功弹出
		if (messageManager.getCurrentFavorite().needsAddedTip()) {
				new AlertDialog.Builder(content.getContext())
				.setTitle(StringRes2.tip)
				.setMessage(StringRes2.add_favorite_suceess_1)
				.setPositiveButton(StringRes2.confirm, null).show();
			messageManager.getCurrentFavorite().setNeedsAddedTip(false);
		}
		synLayout = (LinearLayout) content
				.findViewById(AppResources.IdRes2.favorite_syn_bg);
		synLayout.setVisibility(View.GONE);
		return content;
	}

	@Override
	public void handleMessage(Bundle msg) {
		
	}

	@Override
	public void refresh(boolean deep) {
		// An empty folder shows the no-message layout, hides the list and makes the edit button
		// invisible, because there is nothing to edit.
		if (messageManager.getCurrentFavorite().getCount() == 0) {
			noMsgLayout.setVisibility(View.VISIBLE);
			listBg.setVisibility(View.GONE);
			topBar.getRightBtn().setVisibility(View.INVISIBLE);
		} else {
			noMsgLayout.setVisibility(View.GONE);
			topBar.getRightBtn().setVisibility(View.VISIBLE);
			listBg.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	@Override
	public void onBack() {
		// Back goes to screen 63, the same target as the top bar's left button.
		engine.switchScreen(63);
	}

	public class FavoriteListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public FavoriteListAdapter(Context c) {
			super();
			inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			// The count is read from the current folder on each call, so `notifyDataSetChanged`
			// picks up added or moved messages.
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
			TopicViewHolder holder;
			if (convertView == null) {
				holder = new TopicViewHolder();
				convertView = inflater.inflate(
						AppResources.LayoutRes.topic_list_item, null);
				holder.avatar = (ImageView) convertView.findViewById(AppResources.IdRes2.topic_contact_avatar);
				holder.name = (TextView) convertView.findViewById(AppResources.IdRes2.topic_contact_name);
				holder.count = (TextView) convertView.findViewById(AppResources.IdRes2.topic_contact_count);
				holder.time = (TextView) convertView.findViewById(AppResources.IdRes2.topic_contact_time);
				holder.unreadMsg = (TextView) convertView.findViewById(AppResources.IdRes2.topic_unread_msg);
				holder.titleBar = (LinearLayout) convertView.findViewById(AppResources.IdRes2.topic_title_bar);
				holder.preview = (TextView) convertView.findViewById(AppResources.IdRes2.topic_contact_preview);
				// These row parts of the shared topic layout are hidden once at inflation.
				// Recycled rows keep them hidden, because nothing in `getView` shows them again.
				holder.titleBar.setVisibility(View.GONE);
				holder.unreadMsg.setVisibility(View.GONE);
				holder.count.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (TopicViewHolder) convertView.getTag();
			}

			long messageId = messageManager.getCurrentFavorite().getItemId(position);
			FavoriteMessage msg = messageManager.findMessageById(messageId);
			// When no message is found for the id, the row is returned as inflated or recycled,
			// with no fields updated.
			if(msg==null)
				return convertView;
			if (msg != null && msg.getContactId() != 0) {
				long contactId = msg.getContactId();
				Contact contact = ContactManager2.getInstance2()
						.findContactById(contactId);

				int defaultAvatar = DrawableRes2.avatar_default_mid;
				if (contact != null && (contact instanceof TeacherContact)) {
					defaultAvatar = DrawableRes2.pub_account_2x;
				}

				setAvatar(msg.getAvatarUrl(), holder.avatar, defaultAvatar);
				holder.name.setText(msg.getAlias());
			} else {
				holder.avatar.setImageResource(DrawableRes2.group_avatar_default_mid);
				holder.name.setText(StringRes2.group_message);
			}
			// This list also labels content type 8 as a flower. Types 1, 2 and 4 are handled as in
			// the edit screen.
			if (msg.getContentType() == 1) {
				holder.preview.setText(msg.getLocalContentUrl());
			} else if (msg.getContentType() == 2) {
				holder.preview.setText(StringRes2.picture);
			} else if (msg.getContentType() == 4) {
				holder.preview.setText(StringRes2.audio);
			} else if (msg.getContentType() == 8) {
				holder.preview.setText(StringRes2.flower);
			}
			holder.time.setText(msg.formatDate(convertView.getContext()));

			return convertView;
		}
	}
}
