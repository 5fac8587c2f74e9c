/*
 * Shows a settings page for the topic that MessageManager holds as current: a grid of up to eight
 * receivers, a pin toggle, and rows to rename, save as a group, clear messages or delete the
 * session. onCreateView wires the views and picks labels by the topic's receiver type, then
 * refresh installs the member adapter. User actions either open another screen through
 * engine.showScreen, or pack a protocol request, send it through engine.sendRequest and show a
 * progress indicator. handleMessage later gets the reply from the Bundle under "pack", updates the
 * database and the manager's topic list, and closes the progress indicator.
 */
package com.obnolio.xiaoxuntong.screens;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.ContactQuickGroupCreateProtocol;
import com.obnolio.microschool.protocol.DeleteMessageProtocol;
import com.obnolio.microschool.protocol.SessionPair;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.contact.Contact;
import com.obnolio.xiaoxuntong.contact.ContactGroup2;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.message.GroupMessage;
import com.obnolio.xiaoxuntong.message.MessageManager;
import com.obnolio.xiaoxuntong.message.MessageSendInfo;
import com.obnolio.xiaoxuntong.message.MessageSyncSessionManager;
import com.obnolio.xiaoxuntong.message.Topic;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.widget.TopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class TopicDetailScreen extends BaseScreenFragment {
	public static final String TAG = TopicDetailScreen.class.getCanonicalName();
	/**
	 * Set from the container in onCreateView; the adapter, the toasts and the save-success dialog
	 * in handleMessage use it, so it is null until the view has been created.
	 */
	Context context;
	private CheckBox setTopCheckBox;
	private MessageManager topicManager;
	/**
	 * Encrypted SQLCipher handle shared by the raw queries and updates in handleMessage and
	 * deleteMessages.
	 */
	private SQLiteDatabase database;
	private GridView gridView;
	private Button deleteButton;
	TopBar topBar;

	@Override
	public View onCreateView(LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		topicManager = MessageManager.getInstance();
		database = MicroSchoolDatabase.getDatabase();
		View view = inflater.inflate(AppResources.LayoutRes.topic_detail, container, false);
		topBar = (TopBar) view.findViewById(AppResources.IdRes2.top_bar);
		topBar.setMode(1);
		final TextView title = topBar.getTitle();
		title.setText(AppResources.StringRes2.topic_msg_detail);
		topBar.getRightBtn().setVisibility(View.GONE);
		topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				engine.back();
			}
		});
		// Read once for the initial layout only; the listeners below call getCurrentTopic again,
		// because a save-as-group reply replaces the current topic with a new GroupMessage.
		final Topic topic = topicManager.getCurrentTopic();
		gridView = (GridView) view
				.findViewById(AppResources.IdRes2.contact_grid_view);
		gridView.setClickable(false);

		deleteButton = (Button) view
				.findViewById(AppResources.IdRes2.topic_detail_delete_topic);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// The label is chosen from the receiver type (type 100 gets one label, every other
				// type the other) and formatted into the confirmation text.
				String tag = "", message;
				if (topicManager.getCurrentTopic().mReceiverType == 100)
					tag = "聊天";
				else
					tag = "通知";
				message = getString(AppResources.StringRes2.check_delete_topic,
						tag);
				new AlertDialog.Builder(view.getContext())
						.setTitle(AppResources.StringRes2.tip)
						.setMessage(message)
						.setPositiveButton(AppResources.StringRes2.yes,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Reads the current topic when the user confirms, not when
										// the dialog was built.
										deleteSession(topicManager
												.getCurrentTopic());
									}
								})
						.setNegativeButton(AppResources.StringRes2.no, null)
						.show();
			}

		});

		RelativeLayout allReceiversBtn = (RelativeLayout) view
				.findViewById(AppResources.IdRes2.topic_detail_all_receivers_btn);
		RelativeLayout titleBtn = (RelativeLayout) view
				.findViewById(AppResources.IdRes2.topic_detail_topic_title_btn);
		RelativeLayout saveBtn = (RelativeLayout) view
				.findViewById(AppResources.IdRes2.topic_detail_topic_save_btn);
		RelativeLayout topBtn = (RelativeLayout) view
				.findViewById(AppResources.IdRes2.topic_detail_topic_top_btn);
		RelativeLayout setBgBtn = (RelativeLayout) view
				.findViewById(AppResources.IdRes2.topic_detail_topic_set_bg_btn);
		RelativeLayout emptyBtn = (RelativeLayout) view
				.findViewById(AppResources.IdRes2.topic_detail_topic_empty_btn);

		TextView allReceiversTv = (TextView) view
				.findViewById(AppResources.IdRes2.topic_detail_all_receivers_tv);
		// The full receiver count is formatted into the label, even though the grid itself shows
		// at most eight.
		allReceiversTv.setText(this.getString(
				AppResources.StringRes2.look_all_receivers, topicManager
						.getCurrentTopic().getReceiverCount()));

		TextView topicTitleTv = (TextView) view
				.findViewById(AppResources.IdRes2.topic_detail_topic_title);
		TextView topicSaveTv = (TextView) view
				.findViewById(AppResources.IdRes2.topic_detail_topic_save);
		TextView topicTopTv = (TextView) view
				.findViewById(AppResources.IdRes2.topic_detail_topic_top_tv);
		TextView topicEmptyTv = (TextView) view
				.findViewById(AppResources.IdRes2.topic_detail_topic_empty_tv);
		TextView topicTitle = (TextView) view
				.findViewById(AppResources.IdRes2.topic_detail_topic_title_tv);
		// The title row and the save row both show the same display name; an untitled topic shows
		// no_name in both.
		if (topic.hasTopicTitle()) {
			topicTitleTv.setText(topic.getDisplayName(view.getContext()));
			topicSaveTv.setText(topic.getDisplayName(view.getContext()));
		} else {
			topicTitleTv.setText(AppResources.StringRes2.no_name);
			topicSaveTv.setText(AppResources.StringRes2.no_name);
		}

		setTopCheckBox = (CheckBox) view
				.findViewById(AppResources.IdRes2.topic_detail_set_top);
		// topic group 5 marks a topic pinned to the top
		if (topic.mTopicGroup == 5)
			setTopCheckBox.setChecked(true);
		else
			setTopCheckBox.setChecked(false);

		// Registered after the initial checked state is set, so loading the state from mTopicGroup
		// calls neither setTopTopic nor untopTopic.
		setTopCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// setChecked below only re-fires this listener when the state actually
						// changes: if setTopTopic fails, setChecked(false) runs this listener
						// again with isChecked false, which calls untopTopic on the same topic.
						Topic topic = topicManager.getCurrentTopic();
						if (isChecked) {
							boolean success = topicManager.setTopTopic(topic);
							setTopCheckBox.setChecked(success);
							if (!success) {
								new AlertDialog.Builder(buttonView.getContext())
										.setTitle(AppResources.StringRes2.tip)
										.setMessage(
												AppResources.StringRes2.max_top_topic)
										.setNegativeButton(
												AppResources.StringRes2.yes,
												null).show();
							}
						} else {
							topicManager.untopTopic(topic);
							setTopCheckBox.setChecked(false);
						}
					}
				});

		// Each row gets its own listener instance; the listener tells the rows apart only by view
		// id.
		allReceiversBtn.setOnClickListener(new TopicDetailClickListener());
		titleBtn.setOnClickListener(new TopicDetailClickListener());
		saveBtn.setOnClickListener(new TopicDetailClickListener());
		setBgBtn.setOnClickListener(new TopicDetailClickListener());
		emptyBtn.setOnClickListener(new TopicDetailClickListener());
		topBtn.setOnClickListener(new TopicDetailClickListener());

		// With more than eight receivers the "all receivers" row is shown above the grid. The row
		// and the grid are restyled as the first and last items of one group, with matching side
		// padding and no top margin between them. For example, 12 receivers show the row, and the
		// grid shows 8 cells because the adapter caps its count.
		if (topic.getReceiverCount() > 8) {
			allReceiversBtn.setVisibility(View.VISIBLE);
			int left = allReceiversBtn.getPaddingLeft();
			allReceiversBtn.setBackgroundResource(AppResources.DrawableRes2.is_preference_first_item);
			allReceiversBtn.setPadding(left, 0, left, 0);

			gridView.setBackgroundResource(AppResources.DrawableRes2.is_preference_last_item);
			gridView.setPadding(left, 0, left, 0);

			ViewGroup.MarginLayoutParams params;
			params = (ViewGroup.MarginLayoutParams) gridView.getLayoutParams();
			params.topMargin = 0;
			gridView.setLayoutParams(params);
		} else {
			allReceiversBtn.setVisibility(View.GONE);
		}

		// For receiver type 100 the title and save rows are hidden, so the pin row is restyled as
		// a single item. Its padding is taken from the receivers row.
		if (topic.mReceiverType == 100) {
			titleBtn.setVisibility(View.GONE);
			saveBtn.setVisibility(View.GONE);
			int left = allReceiversBtn.getPaddingLeft();
			topBtn.setBackgroundResource(AppResources.DrawableRes2.is_preference_single_item);
			topBtn.setPadding(left, 0, left, 0);
		}

		// The container must be non-null here, since its context is stored for later dialogs and
		// toasts.
		context = container.getContext();

		int titleRes2;
		if (topic.mReceiverType == 100) {
			title.setText(AppResources.StringRes2.topic_msg_detail);
			topicTopTv.setText(AppResources.StringRes2.top_msg);
			topicEmptyTv.setText(AppResources.StringRes2.clear_msg_record);
			deleteButton.setText(AppResources.StringRes2.delete_msg);
			titleRes2 = AppResources.StringRes2.topic_detail_msg_title;
		} else {
			title.setText(AppResources.StringRes2.topic_notification_detail);
			topicTopTv.setText(AppResources.StringRes2.top_notification);
			topicEmptyTv
					.setText(AppResources.StringRes2.clear_notification_record);
			deleteButton.setText(AppResources.StringRes2.delete_notification);
			titleRes2 = AppResources.StringRes2.topic_detail_notification_title;
		}
		topicTitle.setText(titleRes2);

		// Installs the member adapter once the views are set up.
		refresh(false);
		return view;
	}

	/**
	 * The id checks are separate ifs rather than else-ifs, but each view has one id, so only one
	 * branch runs per click.
	 */
	class TopicDetailClickListener implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
			final Topic topic = topicManager.getCurrentTopic();
			if (v.getId() == AppResources.IdRes2.topic_detail_all_receivers_btn) {
				engine.showScreen(29);
			}

			if (v.getId() == AppResources.IdRes2.topic_detail_topic_title_btn) {
				editTopicTitle(v);
			}

			if (v.getId() == AppResources.IdRes2.topic_detail_topic_save_btn) {
				// Receiver types 0 and 1 are refused with topic_already_save before any request is
				// built.
				if (topic.mReceiverType == 0
						|| topic.mReceiverType == 1) {
					new AlertDialog.Builder(v.getContext())
							.setTitle(AppResources.StringRes2.tip)
							.setMessage(
									AppResources.StringRes2.topic_already_save)
							.setNegativeButton(AppResources.StringRes2.yes,
									null).show();
					return;
				}

				ContactQuickGroupCreateProtocol groupCreatePro = new ContactQuickGroupCreateProtocol();
				groupCreatePro.command = 4645;
				String name = v.getContext().getString(
						AppResources.StringRes2.group_message);
				// An untitled topic is given the group_message string as its title, so the group
				// name and the later topic name agree.
				if (!topic.hasTopicTitle())
					topic.setTopicTitle(name);
				else
					name = topic.getDisplayName(engine.getContext());
				groupCreatePro.groupName = name;
				long[] receiverIds = topic.getReceiverIds();

				// Receiver ids are resolved to known contacts and unknown ids are dropped. For
				// example, ids {11, 12, 13} with 12 unknown give contactIds {11, 13}; if none
				// resolve, topic_save_error1 is shown and nothing is sent.
				if (receiverIds != null && receiverIds.length > 0) {
					List<Contact> validContacts = new ArrayList<Contact>();
					int validCount = 0;
					for (int i = 0; i < receiverIds.length; ++i) {
						Contact contact = ContactManager2.getInstance2()
								.findContactById(receiverIds[i]);
						if (contact == null)
							continue;
						++validCount;
						validContacts.add(contact);
					}

					if (validCount <= 0) {
						new AlertDialog.Builder(v.getContext())
								.setTitle(AppResources.StringRes2.tip)
								.setMessage(
										AppResources.StringRes2.topic_save_error1)
								.setNegativeButton(
										AppResources.StringRes2.yes, null)
								.show();
						return;
					}
					final long[] contactIds = new long[validCount];
					for (int i = 0; i < contactIds.length; ++i)
						contactIds[i] = validContacts.get(i).getUserId();
					groupCreatePro.contactIds = contactIds;
					byte[] data = groupCreatePro.clientPack();
					ServiceRequest request = new ServiceRequest(
							1, 0L, data);
					engine.sendRequest(request);
					// The progress indicator stays up until handleMessage calls cancelInProgress
					// for the ContactQuickGroupCreateProtocol reply.
					showInProgress(AppResources.StringRes2.creating_group,
							true, true);
				} else {
					new AlertDialog.Builder(v.getContext())
							.setTitle(AppResources.StringRes2.tip)
							.setMessage(
									AppResources.StringRes2.topic_save_error1)
							.setNegativeButton(AppResources.StringRes2.yes,
									null).show();
				}
			}

			if (v.getId() == AppResources.IdRes2.topic_detail_topic_set_bg_btn) {
				// no action for the background button
			}

			// Clearing only asks for confirmation here; deleteMessages does the database read and
			// the request.
			if (v.getId() == AppResources.IdRes2.topic_detail_topic_empty_btn) {
				String tag = "", message;
				if (topic.mReceiverType == 100)
					tag = "聊天";
				else
					tag = "通知";
				message = getString(
						AppResources.StringRes2.check_delete_topic_message, tag);
				new AlertDialog.Builder(v.getContext())
						.setTitle(AppResources.StringRes2.tip)
						.setMessage(message)
						.setPositiveButton(AppResources.StringRes2.yes,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Topic cur = topicManager
												.getCurrentTopic();
										deleteMessages(cur);
									}
								})
						.setNegativeButton(AppResources.StringRes2.no, null)
						.show();
			}

			// Toggling the checkbox through code still fires its change listener, so tapping the
			// pin row takes the same setTopTopic and untopTopic path as tapping the box.
			if (v.getId() == AppResources.IdRes2.topic_detail_topic_top_btn) {
				if (!setTopCheckBox.isChecked()) {
					setTopCheckBox.setChecked(true);
				} else {
					setTopCheckBox.setChecked(false);
				}
			}
		}
	}

	/**
	 * Topics with receiver type 0 cannot be renamed and get an explanatory dialog; all other types
	 * open the title editing screen.
	 */
	private void editTopicTitle(View view) {
		if (topicManager.getCurrentTopic().mReceiverType == 0) {
			new AlertDialog.Builder(view.getContext())
					.setTitle(AppResources.StringRes2.tip)
					.setMessage(
							AppResources.StringRes2.dialog_tip_can_not_modify_class_topic_title)
					.setPositiveButton(AppResources.StringRes2.iknow,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
			return;
		}
		engine.showScreen(17);
	}

	/**
	 * Grid adapter that reads receivers straight from the current topic on every call instead of
	 * keeping its own list.
	 */
	public class TopicMemberAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		/**
		 * Shared field that each getView call overwrites; it is only valid while that call is
		 * running.
		 */
		ContactViewHolder viewHolder = null;

		public TopicMemberAdapter(Context context) {
			super();
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			final int receiverCount = topicManager.getCurrentTopic()
					.getReceiverCount();
			// The count is capped at eight: 3 receivers give 3 cells, 20 give 8.
			return receiverCount > 8 ? 8
					: receiverCount;
		}

		@Override
		public Object getItem(int position) {
			// The grid never asks for items or ids, so null and zero are returned.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The view holder is stored in the tag so recycled cells skip findViewById.
			if (convertView == null) {
				viewHolder = new ContactViewHolder();
				convertView = inflater.inflate(
						AppResources.LayoutRes.topic_detail_contact_item, null);
				viewHolder.avatarView = (ImageView) convertView
						.findViewById(AppResources.IdRes2.topic_contact_avatar);
				viewHolder.nameView = (TextView) convertView
						.findViewById(AppResources.IdRes2.topic_contact_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ContactViewHolder) convertView.getTag();
			}

			final int receiverCount = topicManager.getCurrentTopic()
					.getReceiverCount();
			// This guards the receiverIds index against the count changing between getCount and
			// getView.
			if (position < receiverCount) {
				Contact contact = null;
				final long[] receiverIds = topicManager.getCurrentTopic()
						.getReceiverIds();
				if (receiverIds != null)
					contact = ContactManager2.getInstance2().findContactById(
							receiverIds[position]);
				// When the id does not resolve to a contact, the view is returned without binding
				// an avatar, a name or a click listener.
				if (contact == null)
					return convertView;
				setAvatar(
						contact,
						viewHolder.avatarView,
						AppResources.DrawableRes2.avatar_default_mid);
				viewHolder.nameView.setVisibility(View.VISIBLE);

				viewHolder.nameView.setText(contact.getDisplayName());

				final Contact clickedContact = contact;

				// The tapped contact is made the manager's current contact before the contact
				// screen opens, since that screen reads it from there.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ContactManager2.getInstance2().setCurContact(
								clickedContact);
						engine.showScreen(6);
					}
				});
			}

			return convertView;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void refresh(boolean isSwitch) {
		// A new adapter is built each time, so the grid shows the receivers of whatever topic is
		// current at refresh.
		gridView.setAdapter(new TopicMemberAdapter(context));
	}

	@Override
	public void handleMessage(Bundle data) {
		// The reply protocol object arrives in the Bundle under "pack"; only the group-create and
		// delete-message replies are handled.
		AbstractProtocol basePro = (AbstractProtocol) data.get("pack");
		long userId = UserInfoManager.getInstance().getCurrentUser().getUserId();
		if (basePro instanceof ContactQuickGroupCreateProtocol) {
			ContactQuickGroupCreateProtocol pro = (ContactQuickGroupCreateProtocol) basePro;
			if (pro.errorCode == 0) {
				String[] columns = { pro.groupId + "", userId + "" };
				Cursor cursor = database.rawQuery(
						"select * from group_table where group_id = ? and userId=? ",
						columns);
				Topic topic = topicManager.getCurrentTopic();
				// The rows are written only when the user has no row yet for this group id; an
				// existing row means the group was already saved.
				if (cursor.getCount() == 0) {
					String groupName = topic.getDisplayName(engine.getContext());
					Object[] args = { pro.groupId, groupName,
							AppUtils.toPinyin(groupName), userId };
					database.execSQL(
							"insert into group_table(group_id,group_name,group_pinyin_name, userId) values (?,?,?,?)",
							args);
					// The in-memory group lists only contacts that resolve, but a member row is
					// inserted into the database for every receiver id.
					ContactGroup2 group = new ContactGroup2(pro.groupId,
							groupName, (byte) 1, AppUtils.toPinyin(groupName));
					for (int i = 0; i < topic.getReceiverCount(); i++) {
						Object[] insertMemberArgs = { pro.groupId,
								topic.getReceiverIds()[i], userId };
						database.execSQL(
								"insert into group_member_table(group_id,group_member_id,userId)values (?,?,?)",
								insertMemberArgs);
						Contact contact = ContactManager2.getInstance2()
								.findContactById(topic.getReceiverIds()[i]);
						if (contact != null)
							group.members.add(contact);
					}
					ContactManager2.getInstance2().getGroups().add(group);

					// The existing topic row is rewritten to point at the new group with receiver
					// type 1. Its per-receiver rows are then deleted, because the group member
					// table now holds the membership.
					ContentValues cv = new ContentValues();
					cv.put("topic_name",
							topic.getDisplayName(engine.getContext()));
					cv.put("topic_receiver_id",
							Long.valueOf(pro.groupId));
					cv.put("topic_receiver_type",
							Short.valueOf((short) 1));
					String[] meg = { topic.mTopicId + "", userId + "" };
					database.update("topic_table", cv,
							"topic_id =?  and userId=? ", meg);
					database.execSQL(
							"delete from topic_receiver_table where topic_id = ?  and userId=? ",
							meg);

					// The replacement group topic keeps the old topic's id, creation time, title
					// and topic group, so it takes the old topic's place in the list.
					GroupMessage groupMsg = new GroupMessage(pro.groupId,
							(short) 1);
					groupMsg.mTopicId = topic.mTopicId;
					groupMsg.mCreateTime = topic.mCreateTime;
					groupMsg.setTopicTitle(topic.getDisplayName(engine.getContext()));
					groupMsg.mTopicGroup = topic.mTopicGroup;

					MessageManager.saveTopic(database, groupMsg);
					// The pin is cleared on the old topic before it is removed and set again on
					// the replacement after it is added. The list is then re-sorted and the
					// replacement made current, so later handlers on this screen act on it.
					topicManager.untopTopic(topic);
					topicManager.getTopics().remove(topic);
					topicManager.addTopic(groupMsg);
					if (5 == groupMsg.mTopicGroup)
						topicManager.setTopTopic(groupMsg);
					topicManager.sortTopicList();
					topicManager.setCurrentTopic(groupMsg);
					cancelInProgress();
					new AlertDialog.Builder(context)
							.setTitle(AppResources.StringRes2.tip)
							.setMessage(
									AppResources.StringRes2.topic_save_success)
							.setNegativeButton(AppResources.StringRes2.yes,
									null).show();
				} else {
					// Nothing is written in this case; only the progress indicator is closed.
					AppLog.warn("LXC", "the group has exit");
					cancelInProgress();
					// 以前已经创建了一个相同的group.
				}
				// The cursor is closed on both success paths; the error branch below opens no
				// cursor.
				cursor.close();
			} else {
				cancelInProgress();
				// The server's error text is shown as it was received.
				showNotifiyDialog(pro.errorInfo);
			}
		} else if (basePro instanceof DeleteMessageProtocol) {
			DeleteMessageProtocol pro = (DeleteMessageProtocol) basePro;
			AppLog.info("dcc",
					"DeleteMessageProtocol handleMessage pro.error_code="
							+ (int) pro.errorCode + ", pro.errorInfo="
							+ pro.errorInfo);
			cancelInProgress();
			int resId = 0;
			if (pro.errorCode == 0) {
				Topic topic = topicManager.getCurrentTopic();
				// A non-empty sessionResults marks the reply to deleteSession: the topic is
				// removed and the screen leaves at once with its own toast. Otherwise the reply is
				// taken as a message clear and only the topic's messages are cleared.
				if (pro.sessionResults != null && pro.sessionResults.size() > 0) {
					topicManager.removeTopic(topic);
					resId = AppResources.StringRes2.tip_delete_msg_success;
					Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
					engine.backToScreen(2, false);
					return;
				}
				topicManager.clearTopicMessages(topic);
				resId = AppResources.StringRes2.tip_delete_msg_success;
			} else {
				resId = AppResources.StringRes2.tip_delete_msg_failed;
			}
			// Shared toast for a completed clear or a failed delete.
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void checkCurState() {
		// If the current topic is no longer in the manager's list, for example after another
		// screen deleted it, this screen leaves instead of showing stale data.
		Topic curTopic = MessageManager.getInstance().getCurrentTopic();
		Topic temp = MessageManager.getInstance().getTopicById(
				curTopic.mTopicId);
		if (temp == null)
			engine.backToScreen(149, false);
	}

	@Override
	public void onBack() {
		// Routes the back key through the top bar's left button, so both paths end in engine.back.
		topBar.getLeftLayout().performClick();
	}

	/**
	 * Returns quietly when there is no network or no sync session for this user and topic; the
	 * progress indicator is shown only after both checks pass.
	 */
	public void deleteSession(Topic topic) {
		AppLog.info("dcc", "requestDeleteSession() TopicScreen");
		if (!checkNetConnected()) {
			return;
		}
		long userId = UserInfoManager.getInstance().getCurrentUser().getUserId();
		MessageSendInfo session = MessageSyncSessionManager.getInstance()
				.getSessionByTopic(userId, topic.mTopicId);
		if (session == null)
			return;
		showInProgress(AppResources.StringRes2.submit_loading_tip, true, true);
		SessionPair sPair;
		sPair = new SessionPair();
		// The session's count and state are copied into the pair's id and type fields as they are.
		sPair.sessionID = session.getCount();
		sPair.sessionType = session.getState();
		SessionPair sessions[] = { sPair };
		DeleteMessageProtocol pro;
		pro = new DeleteMessageProtocol();
		pro.command = 8475;
		pro.sessions = sessions;
		byte[] data = pro.clientPack();
		if (data != null) {
			ServiceRequest request = new ServiceRequest(
					1, 0L, data);
			engine.sendRequest(request);
		}
	}

	/**
	 * Reads the topic's messages for the current user and splits their originate ids by sender:
	 * messages the user sent go to originateMessageIDs and received ones to terminateMessageIDs.
	 * With no matching rows it shows a toast and sends nothing.
	 */
	public void deleteMessages(Topic topic) {
		AppLog.info("dcc", "requestDeleteMessage() MessageListScreen");
		if (!checkNetConnected()) {
			return;
		}
		long userId = UserInfoManager.getInstance().getCurrentUser().getUserId();
		String sql = "select * from message_table where message_topic_id = ?  and userId=? ";
		String[] columns = { topic.mTopicId + "", userId + "" };
		Cursor cursor = database.rawQuery(sql, columns);
		if (cursor == null || cursor.getCount() <= 0) {
			Toast.makeText(context, AppResources.StringRes2.no_msg_to_delete_tip,
					Toast.LENGTH_SHORT).show();
			if (cursor != null)
				cursor.close();
			return;
		}
		int selfCount = 0, othersCount = 0;
		long originateId = 0;
		int selfIndex = 0, othersIndex = 0;
		// first pass counts own and received messages to size the id arrays
		while (cursor.moveToNext()) {
			originateId = cursor
					.getLong(cursor
							.getColumnIndex("message_originate_id"));
			if (userId == cursor.getLong(cursor
					.getColumnIndex("message_sender_id"))) {
				++selfCount;
			} else {
				++othersCount;
			}
		}
		long[] selfMsgIds = null, othersMsgIds = null;
		// Rewinds to before the first row so the second pass sees every row. For example, 5 rows
		// with 2 sent by the user give selfMsgIds of length 2 and othersMsgIds of length 3.
		cursor.moveToPosition(-1);
		// An array is left null when its count is zero, and the matching protocol field below is
		// then left unset.
		if (selfCount > 0)
			selfMsgIds = new long[selfCount];
		if (othersCount > 0)
			othersMsgIds = new long[othersCount];
		while (cursor.moveToNext()) {
			originateId = cursor
					.getLong(cursor
							.getColumnIndex("message_originate_id"));
			if (userId == cursor.getLong(cursor
					.getColumnIndex("message_sender_id"))) {
				selfMsgIds[selfIndex++] = originateId;
			} else {
				othersMsgIds[othersIndex++] = originateId;
			}
		}
		cursor.close();
		showInProgress(AppResources.StringRes2.submit_loading_tip, true, true);
		DeleteMessageProtocol pro;
		pro = new DeleteMessageProtocol();
		pro.command = 8475;
		if (selfCount > 0) {
			pro.originateMessageIDs = selfMsgIds;
		}
		if (othersCount > 0) {
			pro.terminateMessageIDs = othersMsgIds;
		}
		byte[] data = pro.clientPack();
		if (data != null) {
			ServiceRequest request = new ServiceRequest(
					1, 0L, data);
			engine.sendRequest(request);
		}
	}

	@Override
	protected void onSaveInstanceMap(HashMap<String, Object> map) {
		AppLog.info("dcc", "TopicScreen onSaveInstanceMap()");
		MessageManager.getInstance().saveCurrentTopic(map);
	}

	@Override
	protected void onRestoreInstanceMap(HashMap<String, Object> map) {
		AppLog.info("dcc", "TopicScreen onRestoreInstanceMap()");
		MessageManager.getInstance().restoreCurrentTopic(map);
	}

    /**
     * Holds the avatar and name views of one grid cell for reuse through the view tag.
     */
    static class ContactViewHolder {
        android.widget.ImageView avatarView;
        android.widget.TextView nameView;
    }
}
