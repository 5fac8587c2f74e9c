package com.obnolio.xiaoxuntong.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.CMD;
import com.obnolio.microschool.protocol.DeleteMessageProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.message.MessageManager;
import com.obnolio.xiaoxuntong.message.Topic;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.topic.OnItemClickListener;
import com.obnolio.xiaoxuntong.topic.TopicState;
import com.obnolio.xiaoxuntong.adapter5.TopicListAdapter;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.widget.MSBannerListView;
import com.obnolio.xiaoxuntong.widget.TopBar;

import net.sqlcipher.database.SQLiteDatabase;

public class MessageListScreen2 extends BaseScreenFragment implements CMD, OnItemClickListener<Topic>
{
    public static final String CLASS_NAME = MessageListScreen2.class.getCanonicalName();
    /**
     * Shared by all instances and reassigned on every load. onItemClick writes unread counts
     * through it.
     */
    private static SQLiteDatabase database;
    /**
     * Passed to the next screen on back and then reset, so a value set here applies to one return
     * only.
     */
    public static boolean shortVersion = false;
    TopBar topBar;
    private View rootView;
    private MSBannerListView topicList;
    private MessageManager messageManager;
    private TopicListAdapter adapter;

    // 弹出框
    private PopupWindow popupWindow = null;
    private View anchorView = null;

    private void initTopBar()
    {

        topBar = (TopBar) rootView.findViewById(AppResources.IdRes2.top_bar);
        topBar.setMode(1);
        topBar.getTitle().setText("互动");
        topBar.getRighTextView().setVisibility(View.VISIBLE);
        topBar.getRighTextView().setText("发消息");
        topBar.getRightLayout().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TopicState.getInstance().setEntryType(4);
                engine.showScreenWithHistory(9);
            }
        });
        topicList = (MSBannerListView) rootView.findViewById(AppResources.IdRes2.topic_list);
        topicList.setEmptyView(rootView.findViewById(AppResources.IdRes2.ll_empty_view));
    }

    /**
     * Must run after initTopBar, which assigns topicList. Builds a new adapter on each call: over
     * system topics in guest mode, over chat topics otherwise.
     */
    private void loadMessages()
    {
        database = MicroSchoolDatabase.getDatabase();
        messageManager = MessageManager.getInstance();
        // Called before the topics load; their return values are not used here.
        engine.getMessageService();
        ContactManager2.getInstance2();
        if (engine.isGuest())
        {
            messageManager.loadSystemTopics();
            adapter = new TopicListAdapter(this, mContext, messageManager.systemTopics, this);
        }
        else
        {
            messageManager.loadTopics();
            AppLog.verbose("zxo", "load chat Message" + messageManager.topics.size());
            adapter = new TopicListAdapter(this, mContext, messageManager.topics, this);
        }
        topicList.setAdapter(adapter);

    }

    private void bindBackButton()
    {
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBack();
            }
        });
    }

    @Override
    public void onItemClick(int position, final Topic topic)
    {
        AppLog.verbose("topic click before unRead=" + topic.unReadMsg);
        // Clears the unread count on the manager's topic of the same receiver type and on the
        // clicked topic, then persists it before the topic opens.
        messageManager.getTopicByType((int) topic.mReceiverType).clearUnreadCount();
        topic.clearUnreadCount();
        AppLog.verbose("topic click after unRead=" + topic.unReadMsg);
        MessageManager.updateTopicUnread(database, topic);
        // The current topic is set before navigating.
        messageManager.setCurrentTopic(topic);
        engine.showScreenWithHistory(10);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // container must be non-null. mContext is needed by loadMessages.
        mContext = container.getContext();
        cancelFullScreen();
        rootView = inflater.inflate(AppResources.LayoutRes.aggreate_chat_list_screen, container, false);
        // Order matters: initTopBar assigns topBar and topicList, which the next two calls use.
        initTopBar();
        loadMessages();
        bindBackButton();
        return rootView;
    }

    @Override
    public void handleMessage(Bundle bundle)
    {
        AppLog.info("dcc", "MessageListScreen handleMessage");
        AbstractProtocol pro = (AbstractProtocol) bundle.get("pack");

        if (pro instanceof DeleteMessageProtocol)
        {
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onBack()
    {
        // Read before the reset below, so the bundle carries the value currently in effect.
        boolean sVersion = shortVersion;
        Bundle messageScreenBundle = new Bundle();
        messageScreenBundle.putBoolean("shortVersion", sVersion);
        engine.putScreenArgs(messageScreenBundle, MessageListScreen3.TAG);
        engine.goBackDefault();
        shortVersion = false;
    }

    @Override
    public void refresh(boolean force)
    {
        loadMessages();
        if (topicList != null && adapter != null)
        {
            AppLog.info("peng", "notifyDataSetChanged");
            adapter.setTopics(messageManager.getTopics());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }
}
