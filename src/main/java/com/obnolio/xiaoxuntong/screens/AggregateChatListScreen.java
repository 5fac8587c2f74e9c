/*
 * Shows the attendance topics held by the message manager in a banner list and opens the tapped
 * topic on another screen. onCreateView inflates the layout and then runs initViews, initData and
 * initListeners in that order, because initData sets its adapter on the list view that initViews
 * finds, and initListeners uses the top bar. refresh runs initData again and then pushes the topic
 * list into the adapter. An item click stores the topic as the message manager's current topic
 * before switching screens, so the next screen can read it there. The database handle sits in a
 * static field that every instance shares.
 */
package com.obnolio.xiaoxuntong.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.CMD;
import com.obnolio.microschool.protocol.DeleteMessageProtocol;
import com.obnolio.xiaoxuntong.AppResources.IdRes2;
import com.obnolio.xiaoxuntong.AppResources.LayoutRes;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.message.MessageManager;
import com.obnolio.xiaoxuntong.message.Topic;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.topic.OnItemClickListener;
import com.obnolio.xiaoxuntong.adapter5.TopicListAdapter;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.widget.MSBannerListView;
import com.obnolio.xiaoxuntong.widget.TopBar;

import net.sqlcipher.database.SQLiteDatabase;

public class AggregateChatListScreen extends BaseScreenFragment implements CMD, OnItemClickListener<Topic> {

    public static final String TAG = AggregateChatListScreen.class.getCanonicalName();

    TopBar topBar;
    private View rootView;
    private MSBannerListView topicList;
    private TopicListAdapter adapter;
    private MessageManager messageManager;
    private static SQLiteDatabase database;

    /**
     * Must run after rootView is inflated in onCreateView, since both lookups go through it; the
     * title is blanked, the left button is shown, and mode 1 is passed as it stands.
     */
    private void initViews() {
        topBar = (TopBar) rootView.findViewById(IdRes2.top_bar);
        topBar.setMode(1);
        topBar.getTitle().setText("");
        topBar.getLeftBtn().setVisibility(View.VISIBLE);

        topicList = (MSBannerListView) rootView.findViewById(IdRes2.topic_list);
    }

    /**
     * refreshTopics runs before getAttendanceTopics so the adapter starts from the reloaded list;
     * every call builds a new adapter and sets it on the list, and this fragment is passed both as
     * owner and as the item click listener.
     */
    private void initData() {
        database = MicroSchoolDatabase.getDatabase();
        messageManager = MessageManager.getInstance();
        messageManager.refreshTopics();
        engine.updateUnreadCount();
        // Called only for its effect; the returned instance is not kept.
        ContactManager2.getInstance2();
        adapter = new TopicListAdapter(this, mContext, messageManager.getAttendanceTopics(), this);
        topicList.setAdapter(adapter);
    }

    private void initListeners() {
        topBar.getLeftLayout().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on a non-null container; a null container throws here.
        mContext = container.getContext();
        if (engine.getMainActivity() != null) {
            engine.getMainActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        // Forces the window out of fullscreen and clears the fullscreen flag, so this list shows
        // normally even if an earlier screen such as the video recorder or player set fullscreen;
        // requestLayout makes the change take effect.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().getDecorView().requestLayout();

        rootView = inflater.inflate(LayoutRes.aggreate_chat_list_screen, container, false);
        initViews();
        initData();
        initListeners();
        engine.updateUnreadCount();
        // A spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so the top bar measures to its own
        // wanted size before the first layout pass.
        topBar.measure(0, 0);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
    public void handleMessage(Bundle args) {
        AppLog.info("dcc", "MessageListScreen handleMessage");
        // Expects the packet under the key "pack"; an object of another type there throws
        // ClassCastException on this cast.
        AbstractProtocol result = (AbstractProtocol) args.get("pack");
        boolean deleteCallback = (result instanceof DeleteMessageProtocol);
    }

    @Override
    public void refresh(boolean isCamera) {
        initData();
        if (topicList != null && adapter != null) {
            AppLog.info("peng", "notifyDataSetChanged");
            adapter.setTopics(messageManager.getAttendanceTopics());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(int position, Topic data) {
        // Positions below the header count belong to list headers, so with one header position 0
        // is ignored and position 1 is the first topic.
        if (position < topicList.getHeaderViewsCount()) {
            return;
        }
        // The topic is stored before showScreen so screen 10 finds it as the current topic.
        messageManager.setCurrentTopic(data);
        engine.showScreen(10);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
