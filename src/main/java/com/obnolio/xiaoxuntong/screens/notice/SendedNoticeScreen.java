/*
 * Shows the notices or homework the current user has sent; messageType, read from preferences,
 * picks which kind. onCreateView runs initViews, bindListeners and loadNotices in that order.
 * Cached items from NoticeStore2 are shown at once and, when online, the server is asked for data.
 * Replies reach handleMessage as NoticeSendedMessageProtocol. handleSentList saves the user's own
 * messages, then either reloads the whole list or appends an older page, depending on
 * showNextPage. Paging starts from the footer or from scrolling to the bottom, and returnCount
 * decides whether the footer stays.
 */
package com.obnolio.xiaoxuntong.screens.notice;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.notice.DeleteNoticeProtocol;
import com.obnolio.microschool.protocol.notice.NoticeSendedMessageProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.AppResources.IdRes;
import com.obnolio.xiaoxuntong.AppResources.LayoutRes;
import com.obnolio.xiaoxuntong.AppResources.StringRes;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.notice.NoticeStore2;
import com.obnolio.xiaoxuntong.adapter4.NoticeMessage;
import com.obnolio.xiaoxuntong.adapter4.SentNoticeAdapter;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.obnolio.xiaoxuntong.widget.TopicListFooterView;

import java.util.ArrayList;
import java.util.List;

/**
 * 已发送通知列表
 *
 */
public class SendedNoticeScreen extends BaseScreenFragment implements AbsListView.OnScrollListener,SentNoticeAdapter.OnNoticeActionListener {

    private View rootView = null;
    private TopBar topBar = null;
    private ListView listView = null;
    private View emptyView;
    /**
     * Set true by a footer click or a bottom scroll and reset by initViews; handleSentList reads
     * it to choose appending over a full reload.
     */
    private boolean showNextPage = false; // 是否是加载下一页的结果
    private List<NoticeMessage> noticeList = null;
    /**
     * Drives paging: a positive multiple of 15 counts as a full page, so the footer stays; zero
     * blocks scroll paging.
     */
    private int returnCount = 0; // 本次返回的记录数
    /**
     * Cleared when a scroll starts a load, so repeated scroll callbacks do not send more requests;
     * set back to true by a non-empty reply.
     */
    public boolean loadEnabled = true; // 是否允许滑到底部时加载下一页
    private SentNoticeAdapter adapter = null;
    private TopicListFooterView footerView = null;
    /**
     * Last state from onScrollStateChanged; onScroll ignores bottom hits while idle, such as right
     * after layout.
     */
    private int scrollState = 0;
    /**
     * 1 means notices and 2 means homework, per the tab labels; it must be read before initViews
     * runs.
     */
    private int messageType = 0;
    private void initViews() {
        topBar = (TopBar) rootView.findViewById(IdRes.top_bar);
        topBar.setMode(3);
        topBar.getTitle().setText(StringRes.notice_received_title_text);
        topBar.getRightBtn().setVisibility(View.GONE);
        //通知tab
        if(messageType == 1) {
            topBar.getPageTabCbLeft().setText(getString(StringRes.tab_send_notice_text));
            topBar.getPageTabCbRight().setText(getString(StringRes.tab_sended_notice_text));
        }else if(messageType == 2){//作业
            topBar.getPageTabCbLeft().setText(getString(StringRes.tab_send_homework_text));
            topBar.getPageTabCbRight().setText(getString(StringRes.tab_sended_homework_text));
        }


        // This screen is the "sent" tab, so the right tab starts checked and cannot be clicked.
        switchTab(topBar.getPageTabCbRight());

        listView = (ListView) rootView.findViewById(IdRes.data_listview);
        listView.setAdapter(null); // clear.
        listView.setOnScrollListener(this);

        noticeList = new ArrayList<>();
        showNextPage = false;
        emptyView = rootView.findViewById(IdRes.empty_view);

    }

    /**
     * position indexes NoticeStore2's shared list rather than noticeList. The item is deleted from
     * the store by receiver id and from the server by notice id, then removed from the list. The
     * local removal happens even when deleteNotice returns early because the device is offline.
     */
    @Override
    public void onDeleteClick(View v,int position) {
        long id  = NoticeStore2.getInstance().getNoticeList().get(position).getNoticeId();
        long clientId = NoticeStore2.getInstance().getNoticeList().get(position).getReceiverId();
        NoticeStore2.getInstance().deleteNotice(clientId);
        deleteNotice(id);
        NoticeStore2.getInstance().getNoticeList().remove(position);
        adapter.notifyDataSetChanged();
    }

    /** 删除通知 */
    private void deleteNotice(long id) {
        if (!checkNetworkConnected(true)) {
            return;
        }
        showInProgress(StringRes.data_loading, true, true);

        DeleteNoticeProtocol deleteActivity = new DeleteNoticeProtocol();
        deleteActivity.command = 24851;
        // Long.parseLong throws NumberFormatException if the stored id is not numeric.
        deleteActivity.xxtid = Long.parseLong(UserInfoManager.getInstance().getUserInfo().getXxtId());


        deleteActivity.originateMessageIDs = new long[]{id};
        byte[] bytes = deleteActivity.clientPack();
        // A null pack means no request is sent and no reply will come, so the progress dialog is
        // closed here.
        if (bytes != null) {
            ServiceRequest serviceRequest = new ServiceRequest(1, 0L, bytes);
            engine.sendMessage(serviceRequest);
        } else {
            cancelInProgress();
        }
    }

    /**
     * The chosen tab becomes checked and unclickable and the other becomes clickable, so clicking
     * the active tab fires nothing; any other view is ignored.
     */
    private synchronized void switchTab(View tab) {
        if (tab == topBar.getPageTabCbLeft()) {
            tab.setClickable(false);
            topBar.getPageTabCbRight().setClickable(true);

            topBar.getPageTabCbLeft().setChecked(true);
            topBar.getPageTabCbRight().setChecked(false);
        } else if (tab == topBar.getPageTabCbRight()) {
            tab.setClickable(false);
            topBar.getPageTabCbLeft().setClickable(true);

            topBar.getPageTabCbLeft().setChecked(false);
            topBar.getPageTabCbRight().setChecked(true);
        }
    }

    private void bindListeners() {
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                engine.goBackDefault();
            }
        });
        topBar.getPageTabCbLeft().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before moving to the compose screen, the current notice and the stored client id
                // are cleared so that screen starts fresh.
                switchTab(v);
                NoticeStore2.getInstance().setCurrentNotice(null);
                PreferenceUtil.getInstance(getActivity()).setPreNoticeClientId(0L);
                // Type 1 opens screen 119; any other type, including 0, opens 128.
                if(messageType == 1){
                    engine.showScreen(119, false);
                }else{
                    engine.showScreen(128, false);
                }
            }
        });

        topBar.getPageTabCbRight().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchTab(v);
            }
        });
    }
    /**
     * Clears the shared store list, then shows cached notices of this type. When online, it
     * requests the newest page; when offline with nothing cached, it shows the empty view.
     */
    private void loadNotices() {
        //每次进来重新清空一下list
        NoticeStore2.getInstance().getNoticeList().clear();
        noticeList = NoticeStore2.getInstance().loadNoticesByType(messageType);
        returnCount = noticeList == null ? 0 : noticeList.size();

        if (checkNetConnected(false)) {
            NoticeStore2.getInstance().requestNotices(true, messageType);
        } else {
            if (returnCount <= 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
        AppLog.info("mStaticsInfoList", "init returnCount=" + returnCount + " mStaticsInfoList.size()=" + noticeList.size()
            + " showNextPage=" + showNextPage);
        refreshList();
    }

    /**
     * The adapter is built once, using the screen width, and later calls only swap its items. The
     * footer is inflated once and added before setAdapter, as older ListView versions require.
     * updateFooter may then remove it again.
     */
    private void refreshList() {
        if (listView == null) {
            return;
        }
        if (adapter == null) {
            DisplayMetrics dm = new DisplayMetrics();
            engine.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            adapter = new SentNoticeAdapter(getActivity(), dm.widthPixels, noticeList);
            adapter.setItemActionListener(this);
        } else {
            adapter.setItems(noticeList);
            adapter.notifyDataSetChanged();
        }

        //footerView
        if (footerView == null) {
            footerView = (TopicListFooterView) engine.getActivity().getLayoutInflater().inflate(LayoutRes.forum_pull_listview_footer, null);
        }
        if (listView.getFooterViewsCount() <= 0) {
            listView.addFooterView(footerView);
        }

        listView.setAdapter(adapter);

        // Shows the loading state, then reverts to "more" if offline. Otherwise it sets
        // showNextPage so the reply is appended rather than replacing the list.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                footerView.setMoreTextContent(getString(StringRes.text_loading));
                footerView.setProgressBarVisible(View.VISIBLE);
                AppLog.info("listFooter", "line 263 加载中..");
                boolean b = checkNetConnected(true);
                if (!b) {
                    footerView.setMoreTextContent(getString(StringRes.more));
                    AppLog.info("listFooter", "line 266 更多..");
                    footerView.setProgressBarVisible(View.GONE);
                    return;
                }
                showNextPage = true;
                NoticeStore2.getInstance().requestNotices(false, messageType);
            }
        });

        updateFooter();
    }

    /**
     * Used after a next-page reply: the adapter already sees the enlarged list, so only a redraw
     * and a footer check are needed.
     */
    private void appendPage() {
        adapter.notifyDataSetChanged();
        if (listView.getFooterViewsCount() <= 0) {
            listView.addFooterView(footerView);
        }
        updateFooter();
    }

    private void updateFooter() {
        // For example, 15 or 30 keeps the loading footer, while 14 or 0 hides it and removes it
        // from the list.
        if (returnCount > 0 && (returnCount % 15 == 0)) { // 显示查看更多
            footerView.setMoreTextContent(getString(StringRes.text_loading));
            AppLog.info("listFooter", "line 289 加载中..returnCount=" + returnCount);
            footerView.setProgressBarVisible(View.VISIBLE);
            footerView.setSelfVisible(View.VISIBLE);
            listView.setFooterDividersEnabled(true);
        } else {
            footerView.setSelfVisible(View.GONE);
            listView.setFooterDividersEnabled(false);
            listView.removeFooterView(footerView);
        }
    }

    /**
     * Uses the send date of the last shown item as the cursor for older cached notices; an empty
     * list gives an empty date. The result is appended to the store's shared list, and noticeList
     * then points at that list.
     */
    private void loadNextPage() {
        String date  = "";
        if(noticeList != null && noticeList.size() > 0) {
            NoticeMessage notice = noticeList.get(noticeList.size() - 1);
            date = AppUtils.formatDateWithPattern(notice.getSendDate(),"yyyy-MM-dd HH:mm:ss");
        }

        List<NoticeMessage> list = NoticeStore2.getInstance().loadOlderNotices(messageType, date);
        returnCount = list == null ?  0 : list.size();
        NoticeStore2.getInstance().getNoticeList().addAll(list);

        noticeList = NoticeStore2.getInstance().getNoticeList();
    }

    @Override
    public void handleMessage(Bundle bundle) {
        AppLog.info("dcc", "SendNotificationScreen handleMessage");
        // Only NoticeSendedMessageProtocol replies are handled; for any other pack the progress
        // dialog stays open.
        AbstractProtocol pack = (AbstractProtocol) bundle.get("pack");
        if (pack instanceof NoticeSendedMessageProtocol) {
            cancelInProgress();
            NoticeSendedMessageProtocol data = (NoticeSendedMessageProtocol) pack;
            handleSentList(data);
        }
    }
    public void saveSentMessage(NoticeSendedMessageProtocol.Message data) {
        NoticeMessage notice = new NoticeMessage();

        notice.setNoticeId(data.sendMessageID);
        notice.setGroupId(data.sender);
        notice.setContent(AppUtils.bytesToStringSafe(data.content));
        notice.setSendDate(data.createtime);
        // The fixed count of 1 is what onContentClick checks to open the sent-notice detail
        // screen.
        notice.setAttachmentCount(1);
        notice.setReadCount(data.isReceiptNum);
        notice.setReceiptState(data.homeworkType);
        notice.setSystemType(data.systemType);
        // A negative isReceiptNum gives an unread count of 0; any other value gives 1.
        notice.setUnreadCount(data.isReceiptNum < 0 ? 0 : 1);
        notice.setSendTarget(data.receiverName);
        notice.setMaxLength(data.type);
        notice.setPriority(data.isSchedule);
        NoticeStore2.getInstance().saveNotice(notice);

    }

    public void handleSentList(NoticeSendedMessageProtocol data) {
        AppLog.info("dcc", "processSendedEvaluationListData");

        // Id of the logged-in user; only messages it sent are stored.
        long uid = Long.parseLong(UserInfoManager.getInstance().getUserInfo().getXxtId());

        if (data.messages != null && data.messages.size() > 0) {
            emptyView.setVisibility(View.GONE);
            for (int i = 0; i < data.messages.size(); i++) {
                NoticeSendedMessageProtocol.Message message = data.messages.get(i);
                if(message.sender == uid) {
                    saveSentMessage(data.messages.get(i)); // 保存数据到数据库
                }

            }

            // showNextPage= true时加载下一页,否则查询所有
            if (!showNextPage) {
                noticeList = NoticeStore2.getInstance().loadNoticesByType(messageType);
                returnCount = noticeList.size();
                AppLog.info("mStaticsInfoList", "processSendedNotice showNextPage=false returnCount=" + returnCount + " mStaticsInfoList.size()=" + noticeList.size());
            } else {
                //表示不是第一次进来,需要加载更多
                loadNextPage();
                AppLog.info("mStaticsInfoList", "processSendedNotice showNextPage=true returnCount=" + returnCount + " mStaticsInfoList.size()=" + noticeList.size());
            }
            loadEnabled = true;
        } else {
            // An empty reply during paging only shows a toast and keeps the list; on first load it
            // shows the empty view. In both cases loadEnabled stays false.
            if (showNextPage) {
                Toast.makeText(engine.getActivity(), getString(StringRes.tip_no_more_data), Toast.LENGTH_SHORT).show();
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        // The same flag picks a rebuild of the list or a plain redraw with the new page appended.
        if (!showNextPage) {
            refreshList();
        } else {
            appendPage();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (engine.getActivity() != null) {
            // Keeps the keyboard hidden and lets the window resize; it is set before
            // super.onCreate while the activity is present.
            engine.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Read before initViews because the tab labels and the left tab's target screen depend on
        // it.
        messageType = PreferenceUtil.getInstance().getPreNoticeType();

        rootView = inflater.inflate(AppResources.LayoutRes.sended_notification_list, container, false); // id, ViewGroup
        // root, boolean attachToRoot
        mContext = container.getContext();
        initViews();
        bindListeners();
        loadNotices();
        return rootView;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Fires when the last row is visible while the user is scrolling, a page has come back and
        // no load is pending. For example, with first 5, visible 10 and total 15, the sum equals
        // the total, so a load starts.
        if ((firstVisibleItem + visibleItemCount) == totalItemCount && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && returnCount > 0 && (loadEnabled == true)) {

            showNextPage = true;
            // Blocks further loads until a non-empty reply sets it back.
            loadEnabled = false;

            boolean b = checkNetConnected(true);
            if (!b) {
                // Offline: the footer goes back to "more" without sending a request.
                footerView.setMoreTextContent(getString(StringRes.more));
                AppLog.info("listFooter", "line 437 加载中..returnCount=" + returnCount);
                footerView.setProgressBarVisible(View.GONE);
            } else {
                showNextPage = true;
                NoticeStore2.getInstance().requestNotices(false,messageType);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Stored for onScroll, which receives no state itself.
        this.scrollState = scrollState;
    }

    @Override
    public void onContentClick(View itemView, int position) {
        // position comes from the adapter built on noticeList, so the two must stay in step.
        if(noticeList == null || noticeList.get(position) == null)
            return;
        NoticeMessage notice = noticeList.get(position);
        if(notice == null)
            return;
        // Count 1 (sent) opens the detail, 117. Other counts also store the receiver id and open screen 118.
        if(notice.getAttachmentCount() == 1){
            NoticeStore2.getInstance().setCurrentNotice(noticeList.get(position));
            engine.showScreenWithHistory(117);
        }else{
            NoticeStore2.getInstance().setCurrentNotice(noticeList.get(position));
            PreferenceUtil.getInstance(getActivity()).setPreNoticeClientId(noticeList.get(position).getReceiverId());
            engine.showScreenWithHistory(118);
        }
    }

    @Override
    protected void screenTrack() {
        super.screenTrack();

        engine.trackEvent("/home/notice/noticerecord", "通知记录");
    }

    @Override
	public void refresh(boolean fromCache) {
        // Closes any progress dialog, appends older cached notices after the last shown item and
        // then rebuilds the list.
        cancelInProgress();

        loadNextPage();
        AppLog.info("mStaticsInfoList", "refresh  returnCount=" + returnCount + " mStaticsInfoList.size()=" + noticeList.size() + " showNextPage=" + showNextPage);
        refreshList();
    }


}
