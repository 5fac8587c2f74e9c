/*
 * Shows a grid of four sending types and opens the matching compose screen when one is tapped. A
 * click first sends guests to screen 1, then checks the type's preconditions (operate limit,
 * non-empty XxtId), records a notice type where needed, and opens the target screen with history.
 * onCreateView runs onInitData before onInitEvent, so the grid has its items and adapter before
 * the listeners are set. The static shortVersion flag is handed to MessageListScreen3 on back and
 * then reset.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obnolio.xiaoxuntong.AppResources.DrawableRes2;
import com.obnolio.xiaoxuntong.AppResources.IdRes2;
import com.obnolio.xiaoxuntong.AppResources.LayoutRes;
import com.obnolio.xiaoxuntong.AppResources.StringRes2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.evaluation.EvaluationMsgDao;
import com.obnolio.xiaoxuntong.evaluation.EvaluationReplyDao;
import com.obnolio.xiaoxuntong.notice.NoticeStore2;
import com.obnolio.xiaoxuntong.adapter4.NoticeMessage;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.widget.CheckableTextView;
import com.obnolio.xiaoxuntong.widget.MSGridView;
import com.obnolio.xiaoxuntong.widget.TopBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送消息的类型选择
 *
 */
public class SendingTypeSelectScreen extends BaseScreenFragment {

	public static final String TAG = SendingTypeSelectScreen.class
			.getCanonicalName();
	private MSGridView gridView;
	private SendingTypeAdapter adapter;
	/**
	 * The order of this list sets the grid positions, and onItemClick looks up the tapped type by
	 * that position.
	 */
	private List<SendingType> items = new ArrayList<SendingType>();
	private Context context;
	/**
	 * Static, so it is shared by all instances; onBack reads it and then sets it back to false.
	 */
	public static boolean shortVersion = false;
	private TopBar topBar;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void refresh(boolean isLoadMore) {

	}

	@Override
	public void handleMessage(Bundle data) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = container.getContext();
		View v = inflater.inflate(LayoutRes.sending_type_select, container,
				false);

		topBar = (TopBar) v.findViewById(IdRes2.top_bar);
		topBar.setMode(1);
		topBar.getTitle().setText(StringRes2.select_sending_type_txt);

		gridView = (MSGridView) v.findViewById(IdRes2.gv_sending_types);
		
		onInitData();
		
		onInitEvent();

		return v;
	}

	@Override
	protected void onInitEvent() {

		topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBack();
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Guests are redirected before any type is examined, so none of the checks below
				// run for them.
				if (engine.isGuest()) {
					engine.showScreen(1, true);
					return;
				}

				// 下面根据不同的类型进行相应的操作
				int targetScreenId;
				SendingType selectedType = items.get(position);
				switch (selectedType.getType()) {
				// Notice needs both the operate-limit check and a non-empty XxtId. It records type
				// 1 and clears any earlier draft state before opening screen 119.
				case SendingType.NOTICE:
					// 检查注册用户是否能发通知
					if (UserInfoManager.getInstance().checkOperateLimit()) {
						showShortToast("注册用户，不能发通知");
						return;
					}
					// 检查校讯通ID是否为空
					if (TextUtils.isEmpty(UserInfoManager.getInstance()
							.getUserInfo().getXxtId())) {
						showShortToast("校讯通Id为空，请确认");
						return;
					}
					PreferenceUtil.getInstance().setPreNoticeType(1);
					resetSendingState();
					targetScreenId = 119;
					break;
				// Check-on only needs a non-empty XxtId. It records type 4 and, unlike notice,
				// leaves the earlier sending state untouched.
				case SendingType.CHECK_ON:
					// 检查校讯通ID是否为空
					if (TextUtils.isEmpty(UserInfoManager.getInstance()
							.getUserInfo().getXxtId())) {
						showShortToast("校讯通Id为空，请确认");
						return;
					}
					PreferenceUtil.getInstance().setPreNoticeType(4);
					targetScreenId = 127;
					break;
				// Homework and chat open their screens without any precondition.
				case SendingType.HOMEWORK:
					targetScreenId = 138;
					break;
				case SendingType.CHAT:
					targetScreenId = 9;
					break;
				// A type not listed here ignores the tap.
				default:
					return;
				}

				engine.showScreenWithHistory(targetScreenId);
			}
		});

	}
	
	@Override
	public void onBack() {
		// The value is captured before the reset below and passed under "shortVersion" to
		// MessageListScreen3's arguments. It is then cleared so a later back does not reuse it.
		boolean shouldShowFavoriteInfo = shortVersion; //被修改之前记录值
		
		Bundle args = new Bundle();
		args.putBoolean("shortVersion", shouldShowFavoriteInfo);
		engine.putScreenArgs(args, MessageListScreen3.TAG);
		engine.goBackDefault();
		
		shortVersion = false; //跳转出去之后，将此修改为false
	}
	
	/**
	 * 清空之前的发送状态
	 */
	private void resetSendingState(){
		// Clears the current notice, reply and evaluation notice and sets the stored client id to
		// 0, so none of the earlier values remain set when screen 119 opens.
		NoticeStore2.getInstance().setCurrentNotice(null);
		EvaluationReplyDao.getInstance().setCurrentReply((NoticeMessage) null);
		EvaluationMsgDao.getInstance().setCurrentNotice((NoticeMessage) null);
		PreferenceUtil.getInstance(getActivity()).setPreNoticeClientId(0L);
	}

	@Override
	protected void onInitData() {
		initItems();
		// At most four columns: with the four items from initItems this gives 4, and a shorter
		// list would give one column per item.
		gridView.setNumColumns(Math.min(items.size(), 4));
		adapter = new SendingTypeAdapter();
		gridView.setAdapter(adapter);

		// The first grid item, notice, starts checked.
		gridView.setItemChecked(0, true);
	}

	private void initItems() {
		SendingType schoolNotice = new SendingType(SendingType.NOTICE,
				DrawableRes2.topic_school_icon, "通知");
		items.add(schoolNotice);
		SendingType homework = new SendingType(SendingType.HOMEWORK,
				DrawableRes2.topic_homework_mark_icon, "作业");
		items.add(homework);
		SendingType signOn = new SendingType(SendingType.CHECK_ON,
				DrawableRes2.topic_check_on_icon, "评语");
		items.add(signOn);
		SendingType chatTopic = new SendingType(SendingType.CHAT,
				DrawableRes2.topic_chat_icon, "聊天");
		items.add(chatTopic);
	}

	private class SendingTypeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0, and the click handler uses position, not id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call, so the 1.25 scaling below always starts from
			// the layout's own size: 40 px becomes 50 px and does not grow on later calls.
			View retView = LayoutInflater.from(mContext).inflate(
					LayoutRes.main_func_item, parent, false);
			SendingType item = items.get(position);

			ImageView icon = (ImageView) retView.findViewById(IdRes2.func_iv);
			icon.setImageResource(item.getIconRes());

			CheckableTextView label = (CheckableTextView) retView
					.findViewById(IdRes2.func_name_tv);
			label.setText(item.getLabel());

			View unread = retView.findViewById(IdRes2.dot_unread);
			unread.setVisibility((item.getUnreadCount() > 0) ? View.VISIBLE
					: View.GONE);

			int iconWidth = icon.getLayoutParams().width;
			int iconHeight = icon.getLayoutParams().height;
			icon.getLayoutParams().width = (int) (1.25f * iconWidth);
			icon.getLayoutParams().height = (int) (1.25f * iconHeight);

			return retView;
		}

	}

	private class SendingType {

		private String label;
		private int iconRes;
		private int type;

		/**
		 * There is no setter and it is never assigned, so it stays 0 and getView hides the unread
		 * dot.
		 */
		private int unreadCount;

		/**
		 * These codes are only compared in the click switch; they are separate from the values 1
		 * and 4 stored with setPreNoticeType.
		 */
		protected static final int NOTICE = 1;
		protected static final int HOMEWORK = 2;
		protected static final int CHECK_ON = 3;
		protected static final int CHAT = 4;

		protected SendingType(int type, int iconRes, String label) {
			this.type = type;
			this.iconRes = iconRes;
			this.label = label;
		}

		public int getIconRes() {
			return iconRes;
		}

		public String getLabel() {
			return label;
		}

		public int getType() {
			return type;
		}

		public int getUnreadCount() {
			return unreadCount;
		}

	}

}
