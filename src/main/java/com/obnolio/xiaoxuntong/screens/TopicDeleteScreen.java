/*
 * Lets the user tick several topics from the message manager's topic list and delete them.
 * Selection lives in two fields shared by the click listener and the adapter: selectedTopics holds
 * the ticked Topic objects and checkedStates maps each topic id to its checkbox state. Confirming
 * in the top bar dialog shows a progress dialog and calls requestDeleteSessions. That method
 * deletes topics without a sync session locally and sends the rest as session pairs in a
 * DeleteMessageProtocol request. The reply reaches handleMessage, which passes it to
 * onDeleteSessionsResult to remove confirmed topics and reset the selection.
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
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.CMD;
import com.obnolio.microschool.protocol.DeleteMessageProtocol;
import com.obnolio.microschool.protocol.SessionPair;
import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.message.MessageManager;
import com.obnolio.xiaoxuntong.message.MessageSendInfo;
import com.obnolio.xiaoxuntong.message.MessageSyncSessionManager;
import com.obnolio.xiaoxuntong.message.Topic;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.ui.adapter.TopicListAdapter;
import com.obnolio.xiaoxuntong.adapter5.TopicViewHolder;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.widget.TopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

public class TopicDeleteScreen extends BaseScreenFragment implements CMD {
	public static final String TAG = TopicDeleteScreen.class.getCanonicalName();
	private static SQLiteDatabase database;
	private MessageManager topicManager;
	private ListView listView;
	private TopicDeleteAdapter adapter;
	/**
	 * Ticked topics; the contains checks before add and remove keep each topic in it at most once.
	 */
	private Vector<Topic> selectedTopics;
	/**
	 * Topic id to checked flag. getView unboxes the value, so every topic drawn by the adapter
	 * needs an entry or that line throws a NullPointerException.
	 */
	private Map<Long, Boolean> checkedStates = null;
	private ContactManager2 contactManager;
	private Context context;
	private TopBar topBar;

	@Override
	public void refresh(boolean isRefresh) {

	}

	@Override
	public void handleMessage(Bundle data) {
		AppLog.info("dcc", "MessageListScreen handleMessage");
		AbstractProtocol pro = (AbstractProtocol) (data.get("pack"));
		// Closes the progress dialog for any reply, even one that is not a delete result.
		cancelInProgress();
		if (pro instanceof DeleteMessageProtocol) {
			DeleteMessageProtocol resultProto = (DeleteMessageProtocol) pro;
			AppLog.info("dcc","DeleteMessageProtocol handleMessage pro.error_code="+resultProto.errorCode+", pro.errorInfo="+resultProto.errorInfo);
			onDeleteSessionsResult((DeleteMessageProtocol) pro);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// All fields are set up here, so the other methods expect onCreateView to have run first.
		database = MicroSchoolDatabase.getDatabase();
		topicManager = MessageManager.getInstance();
		contactManager = ContactManager2.getInstance2();
		selectedTopics = new Vector<Topic>();
		checkedStates = new HashMap<Long, Boolean>();
		View rootView = inflater.inflate(R.layout.topic_delete_list, container, false);
		context = rootView.getContext();
		topBar = (TopBar) rootView.findViewById(R.id.top_bar);
		topBar.setMode(1);
		topBar.getTitle().setText(R.string.mult_detete);
		topBar.getRightBtn().setBackgroundResource(R.drawable.title_btn_del);
		topBar.getRightLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				new AlertDialog.Builder(v.getContext())
				.setTitle(R.string.tip)
				.setMessage(R.string.del_topics_tip)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The dialog stays up until handleMessage or the local-only branch of
						// requestDeleteSessions closes it.
						showInProgress(R.string.wait, true, true);
						requestDeleteSessions();
					}
				}).setNegativeButton(R.string.cancel, null).show();
			}
		});
		topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				engine.back();
			}
		});
		
		listView = (ListView) rootView.findViewById(R.id.topic_delete_list);
		// Seeds every current topic as unchecked so that getView always finds an entry.
		for (Topic topic : topicManager.getTopics()) {
			checkedStates.put(topic.mTopicId, false);
		}
		adapter = new TopicDeleteAdapter(container.getContext(),topicManager.getTopics());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				CheckBox chkbox = ((CheckBox) view.findViewById(R.id.topic_chkbox));
				// Rows are shown in reverse order, as in the adapter: with 5 topics, position 0
				// maps to index 4 and position 4 to index 0.
				int index = topicManager.getTopics().size() - 1;
				Topic topic = topicManager.getTopics().get(index - position);
				// Toggles the row's checkbox directly and mirrors the new state into both
				// selectedTopics and checkedStates.
				if(chkbox.isChecked()) {
					chkbox.setChecked(false);
					if(selectedTopics.contains(topic)) {
						selectedTopics.remove(topic);
						checkedStates.put(topic.mTopicId, false);
					}
				} else {
					chkbox.setChecked(true);
					if(!selectedTopics.contains(topic)) {
						selectedTopics.add(topic);
						checkedStates.put(topic.mTopicId, true);
					}
				}

				updateRightButton();
			}
		});

		updateRightButton();// 初始化右侧按钮状态
		return rootView;
	}

	/**
	 * The delete button is enabled only while at least one topic is ticked.
	 */
	public void updateRightButton() {
		if (selectedTopics.size() > 0) {
			topBar.getRightBtn().setEnabled(true);
		} else {
			topBar.getRightBtn().setEnabled(false);
		}
	}

	public void requestDeleteSessions(){
		AppLog.info("dcc", "requestDeleteSessions() TopicDeleteScreen");
		// Without a network connection nothing is deleted, either locally or on the server.
		if(!checkNetConnected()){
			return;
		}
		long ownerId = UserInfoManager.getInstance().getUserInfo().getUserId();
		// An empty selection sends nothing.
		if (selectedTopics == null || selectedTopics.size() == 0) {
			return;
		}
		List<Topic> localTopics = new ArrayList<Topic>();
		Vector<SessionPair> sessionVector = new Vector<SessionPair>();
		// Splits the selection: a topic with a sync session becomes a SessionPair built from
		// getCount and getState, and the others are handled locally.
		for(Topic topic : selectedTopics){
			MessageSendInfo msgSendInfo = MessageSyncSessionManager
					.getInstance().getSessionByTopic(ownerId,
							topic.mTopicId);
			if (msgSendInfo != null) {
				SessionPair s = new SessionPair();
				s.sessionID = msgSendInfo.getCount();
				s.sessionType = msgSendInfo.getState();
				sessionVector.add(s);
			} else {
				localTopics.add(topic);
			}
		}
		
		// Topics without a server session are only deleted locally
		for(Topic topic : localTopics){
			// Removing local topics from the selection leaves only server-bound topics for
			// onDeleteSessionsResult to match.
			topicManager.removeTopic(topic);
			selectedTopics.remove(topic);
		}

		// When every ticked topic was local-only, the work ends here: the dialog closes, the list
		// refreshes and success is reported without any request. In a mixed selection the local
		// topics are already gone, and the rest wait for the server reply.
		if(sessionVector.size() <= 0 && localTopics.size() > 0){
			cancelInProgress();
			selectedTopics.clear();// 删除话题后清空列表
			adapter.notifyDataSetChanged();
			updateRightButton();
			Toast.makeText(this.context, R.string.tip_delete_msg_success,
					Toast.LENGTH_SHORT).show();
			return;
		}
		localTopics.clear();

		DeleteMessageProtocol protocol = new DeleteMessageProtocol();
		protocol.command = 8475;

		// **********以下为有网络的情况****************
		SessionPair[] sessions = new SessionPair[sessionVector.size()];
		int i = 0;
		for(SessionPair s : sessionVector){
			sessions[i++] = s;
		}
		protocol.sessions = sessions;
		byte[] packs = protocol.clientPack();
		ServiceRequest request = null;
		// A request goes out only when packing produced bytes.
		if (packs != null) {
			request = new ServiceRequest(1, 0L, packs);
			engine.sendRequest(request);
		}
	}

	/**
	 * Reuses the parent's row view, then adds a day-group header, the checkbox state and a
	 * formatted time label.
	 */
	public class TopicDeleteAdapter extends TopicListAdapter {
		public TopicDeleteAdapter(Context context, Vector<Topic> topics) {
			super(context, topics);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View ret = super.getView(position, convertView, parent);
			TopicViewHolder holder = (TopicViewHolder) ret.getTag();
			// Uses the same reverse index mapping as the click listener; after is the topic shown
			// one row above, at index - position + 1.
			int index = messages.size() - 1;
			Topic after;
			Topic topic = messages.get(index - position);
			AppLog.info("item" + position + "===" + topic.mTopicId + "=="+ checkedStates.get(topic.mTopicId));
			after = null;

			// Position 0 has no row above it, so after stays null and the header is always shown
			// there.
			if (position > 0) {
				after = messages.get(index - position + 1);				
			}
			CharSequence timeLabel=null;
			Context context=ret.getContext();
			// Group codes 1 to 5 pick a header string. Any other value leaves timeLabel null.
			if (topic.mTopicGroup == 1) {
				timeLabel=context.getText(R.string.topic_of_today);
			} else if (topic.mTopicGroup == 2) {
				timeLabel=context.getText(R.string.topic_of_yestoday);
			} else if (topic.mTopicGroup== 3) {
				timeLabel=context.getText(R.string.topic_of_the_day_before_yestoday);
			} else if (topic.mTopicGroup == 4) {
				timeLabel=context.getText(R.string.topic_of_several_days_ago);
			}else if (topic.mTopicGroup== 5) {
				timeLabel=context.getText(R.string.top_topic);
			}
			
			// A header starts each run of equal groups. For example, groups [5,5,1] by position
			// give headers at positions 0 and 2 only.
			if (after == null || (topic.mTopicGroup != after.mTopicGroup)) {
				holder.headerText.setText(timeLabel);
				holder.headerLayout.setVisibility(View.VISIBLE);
			} else {
				holder.headerLayout.setVisibility(View.GONE);
			}

			holder.checkBox.setVisibility(View.VISIBLE);
			// Reflects the stored state rather than the recycled view's old checkbox state.
			if (checkedStates.get(topic.mTopicId)) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			// Builds a zero-padded HH:mm string, e.g. 9 hours 5 minutes becomes "09:05", using the
			// Date getters in the local time zone.
			String timeStr = (topic.mLatestRecTime.getHours() > 9 ? ""
					: "0")
					+ topic.mLatestRecTime.getHours()
					+ ":"
					+ (topic.mLatestRecTime.getMinutes() > 9 ? ""
							: "0")
					+ topic.mLatestRecTime.getMinutes();
			// A pinned topic (group 5) is relabelled by the day its latest message arrived, so its
			// time text follows the same rules as the other groups.
			short topicGroup = topic.mTopicGroup;
			// Pinned topics are labelled by the day of their latest message
			if(topic.mTopicGroup == 5){
				topicGroup = topic.computeTopicGroup(topic.mLatestRecTime);
			}
			// Group 1 shows the time. Group 4 shows month and day, adding 1 because Date months
			// start at 0, so March 7 becomes "3月7日". Groups 2 and 3 prefix the time with a day
			// word. Any other value leaves timeText unchanged.
			if(topicGroup == 1){
				holder.timeText.setText(timeStr);
			} else if(topicGroup == 4){
				holder.timeText.setText((topic.mLatestRecTime.getMonth()+1)+"月"+topic.mLatestRecTime.getDate()+"日");
			} else if(topicGroup == 2){
				holder.timeText.setText("昨天 "+timeStr);
			} else if(topicGroup == 3){
				holder.timeText.setText("前天 "+timeStr);
			}
			return ret;
		}
	}
	// 处理删除回调
	private void onDeleteSessionsResult(DeleteMessageProtocol proto) {
		// Matches each per-session result against the selected topics by looking up each topic's
		// session again and comparing its id and type.
		AppLog.info("dcc","dealDeleteSessionsResult TopicDeleteScreen");
		int deleteFalseNum = 0;
		// When sessionResults is null, nothing changes: the selection stays and no toast appears.
		if (proto.sessionResults != null) {
			for (Map.Entry<SessionPair, Byte> entry : proto.sessionResults.entrySet()) {
				SessionPair sessionPair = entry.getKey();
				// Codes 0 and 3 count as success; any other code counts as a failure.
				byte isDeleteSuccess = entry.getValue().byteValue();
				AppLog.info("dcc","sessionPair.sessionID="+sessionPair.sessionID+", sessionPair.sessionType="+sessionPair.sessionType+", isDeleteSuccess="+isDeleteSuccess);
				long ownerId = UserInfoManager.getInstance().getUserInfo().getUserId();
				// On a successful match, the topic and its session are removed and the loop
				// breaks. The break is needed because the topic was just removed from
				// selectedTopics, and continuing the same for-each would throw
				// ConcurrentModificationException.
				for (Topic topic : selectedTopics) {
					MessageSendInfo session = MessageSyncSessionManager.getInstance().getSessionByTopic(ownerId, topic.mTopicId);
					if (null != session && session.getCount() == sessionPair.sessionID && session.getState() == sessionPair.sessionType && 
							(isDeleteSuccess == 0 || isDeleteSuccess == 3 )) {
						AppLog.info("dcc","session.getSessionIndex()="+session.getCount()+", session.getSessionType()="+session.getState());
						topicManager.removeTopic(topic);
						MessageSyncSessionManager.getInstance().deleteSession(session);
						MessageSyncSessionManager.getInstance().removeSession(session);
						selectedTopics.remove(topic);
						break;
					} else if (null != session && session.getCount() == sessionPair.sessionID && session.getState() == sessionPair.sessionType && isDeleteSuccess != 0 && isDeleteSuccess != 3) {
						deleteFalseNum++;
					}
				}
			}
			
			// Topics still selected here were not deleted, so they are shown unchecked again.
			for (Topic topic : selectedTopics) {
				checkedStates.put(topic.mTopicId, false);
			}
			selectedTopics.clear();// 删除话题后清空列表
			adapter.notifyDataSetChanged();
			updateRightButton();
			// Success is reported only when no matched session failed.
			if(deleteFalseNum <=0){
				Toast.makeText(this.context, R.string.tip_delete_msg_success, Toast.LENGTH_SHORT).show();
			} else{
				Toast.makeText(this.context, R.string.tip_delete_msg_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
