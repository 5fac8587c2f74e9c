/*
 * Shows the message topics held by MessageManager in a banner list and opens the chat screen for a
 * tapped topic. onCreateView inflates the layout and then runs initViews, initData and
 * bindListeners in that order, because initData hands its adapter to the topicList that initViews
 * looks up. initData reloads the topics before it reads them, so a new adapter always starts from
 * the manager's current list. refresh repeats initData and then pushes the latest topics into the
 * adapter. messageManager and adapter, set in initData, are shared by the click and refresh paths.
 */
package com.obnolio.xiaoxuntong.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.CMD;
import com.obnolio.microschool.protocol.DeleteMessageProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.message.MessageManager;
import com.obnolio.xiaoxuntong.message.Topic;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.topic.OnItemClickListener;
import com.obnolio.xiaoxuntong.adapter5.TopicListAdapter;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.widget.MSBannerListView;
import com.obnolio.xiaoxuntong.widget.TopBar;

import net.sqlcipher.database.SQLiteDatabase;

public class AggregateChatListScreen2 extends BaseScreenFragment implements CMD, OnItemClickListener<Topic> {

	public static final String TAG = AggregateChatListScreen2.class.getCanonicalName();
	/**
	 * Static, so every instance shares it; initData reassigns it on each call.
	 */
	private static SQLiteDatabase database;

	private View rootView;
	private MSBannerListView topicList;
	TopBar topBar;
	private TopicListAdapter adapter;
	private MessageManager messageManager;
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Must run after rootView is inflated, since every lookup reads from it.
	 */
	private void initViews() {
		topBar = (TopBar) rootView.findViewById(AppResources.IdRes2.top_bar);
		topBar.setMode(1);
		topBar.getTitle().setText("");
		topBar.getLeftBtn().setVisibility(View.VISIBLE);
		
		topicList = (MSBannerListView) rootView.findViewById(AppResources.IdRes2.topic_list);
	}

	/**
	 * Each call builds a new TopicListAdapter and sets it on topicList, replacing any earlier one.
	 */
	private void initData() {
		database = MicroSchoolDatabase.getDatabase();
		messageManager = MessageManager.getInstance();
		messageManager.refreshTopics();
		
		engine.resetBottomScreen();

		ContactManager2.getInstance2(); 
		
		adapter = new TopicListAdapter(AggregateChatListScreen2.this,mContext, messageManager.getConsumeTopics(), this);
		topicList.setAdapter(adapter);
	}

	private void bindListeners() {

		topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBack();
			}
		});
	}
	@Override
	public void onItemClick(int position, Topic topic) {
		// Header rows take the first positions, so they are not topics. With one header, position
		// 0 is ignored and position 1 is the first topic.
		if (position < topicList.getHeaderViewsCount())
		{
			return;
		}

		// The current topic is set before the screen switch so the next screen can read it.
		messageManager.setCurrentTopic(topic);
		engine.showScreenWithHistory(10);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reads the context from container, so this screen needs a non-null parent.
		mContext = container.getContext();
		if (engine.getActivity() != null) {
			engine.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
		cancelFullScreen();
		
		rootView = inflater.inflate(AppResources.LayoutRes.aggreate_chat_list_screen, container, false);
		initViews();
		initData();
		bindListeners();
		
		engine.resetBottomScreen();
		// Zero specs mean UNSPECIFIED, so the bar is measured at its natural size before layout.
		topBar.measure(0, 0);
		return rootView;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void refresh(boolean b) {
		// initData already builds an adapter from fresh topics, so the setTopics call below passes
		// it the same list again.
		initData();
		if (null != topicList && null != adapter) {
			AppLog.info("peng", "notifyDataSetChanged");
			adapter.setTopics(messageManager.getConsumeTopics());
			adapter.notifyDataSetChanged();
		}
	}





	@Override
	public void handleMessage(Bundle data) {
		AppLog.info("dcc", "MessageListScreen handleMessage");
		// The bundle must hold an AbstractProtocol under "pack", or the cast throws.
		AbstractProtocol pack = (AbstractProtocol) data.get("pack");
		boolean isDelete = (pack instanceof DeleteMessageProtocol);
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

}
