/*
 * Lists the evaluations that the current user has sent, backed by the local EvaluationMsgDao store
 * and kept in step with the server. loadData shows the locally stored recent items at once and,
 * when online, asks the server for the first page. Each reply reaches handleMessage and then
 * handleSentNotices, which saves only the messages this user sent and then either reloads the
 * recent items or appends older cached ones, depending on loadingMore. Scrolling to the bottom or
 * tapping the footer asks for the next page, using the last shown item's id as the cursor.
 * Deleting removes the item from local storage and the shared list, and sends a delete request.
 */
package com.obnolio.xiaoxuntong.screens.contactselect;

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
import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.evaluation.EvaluationMsgDao;
import com.obnolio.xiaoxuntong.adapter3.SendEvaluationAdapter;
import com.obnolio.xiaoxuntong.notice.NoticeContactCache;
import com.obnolio.xiaoxuntong.adapter4.NoticeMessage;
import com.obnolio.xiaoxuntong.adapter4.TreeNode;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.obnolio.xiaoxuntong.widget.TopicListFooterView;

import java.util.ArrayList;
import java.util.List;

public class SentEvaluationScreen extends BaseScreenFragment implements
        AbsListView.OnScrollListener, SendEvaluationAdapter.SendEvaluationListener {
    private View rootView = null;
    private TopBar topBar = null;
    private ListView listView = null;
    /**
     * Chooses how handleSentNotices treats a reply: false replaces the list with the recent query,
     * true appends older cached items. Paging triggers set it, and only initViews resets it.
     */
    private boolean loadingMore = false;
    /**
     * Backs the adapter. It holds either a fresh recent query result or, after loadCachedNotices,
     * the DAO's shared list itself.
     */
    private List<NoticeMessage> notices = null;

    /**
     * Size of the last batch loaded, from either the recent query or an older cached batch. It
     * drives footer visibility and whether scrolling may page.
     */
    private int noticeCount = 0;
    /**
     * Stops repeated page requests from onScroll. It is cleared when a request goes out and
     * restored when the network check fails or a non-empty reply arrives.
     */
    public boolean canLoadMore = true;

    private SendEvaluationAdapter adapter = null;

    private TopicListFooterView footerView = null;

    /**
     * Last state reported by onScrollStateChanged. onScroll uses it to ignore reaching the bottom
     * while the list is idle, such as a first layout that already shows the last row.
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    private View emptyView;

    /**
     * Read from preferences in onCreateView and sent as the request type.
     */
    private int userRole = 0;

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Adjusts the host activity's keyboard mode before the fragment is created; this is
        // skipped when no main activity is available.
        if (engine.getMainActivity() != null) {
            engine.getMainActivity().getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        // Read before loadData so that the first request already carries the role.
        userRole = PreferenceUtil.getInstance().getPreNoticeType();

        rootView = inflater.inflate(R.layout.sended_notification_list,
                container, false);
        initViews();
        bindListeners();
        loadData();
        return rootView;
    }

    private void initViews() {
        topBar = (TopBar) rootView.findViewById(R.id.top_bar);
        topBar.setMode(3);
        // A userType of 1 gets the sent-evaluations title; every other type gets the received
        // title.
        if (UserInfoManager.getInstance().getUserInfo().userType == 1) {
        	topBar.getTitle().setText(R.string.tab_sended_evaluation_text);
            
        } else {
        	topBar.getTitle().setText(R.string.homework_received_title_text);
        }

        topBar.getRightBtn().setVisibility(View.GONE);
        topBar.getPageTabCbLeft().setText(
                getString(R.string.tab_send_evaluation_text));
        topBar.getPageTabCbRight().setText(
                getString(R.string.tab_sended_evaluation_text));
        // This screen is the sent list, so the right tab starts checked and cannot be clicked.
        selectTab(topBar.getPageTabCbRight());
        listView = (ListView) rootView.findViewById(R.id.data_listview);
        listView.setAdapter(null);
        listView.setOnScrollListener(this);
        notices = new ArrayList<NoticeMessage>();
        loadingMore = false;
        emptyView = rootView.findViewById(R.id.empty_view);
    }

    /**
     * Only sends the server delete; the caller handles local removal. It returns at once, after
     * the network check reports the problem, when offline.
     */
    private void deleteNotice(long msgId) {
        if (!checkNetworkConnected(true)) {
            return;
        }
        showInProgress(R.string.data_loading, true, true);
        DeleteNoticeProtocol protocol = new DeleteNoticeProtocol();
        protocol.command = (short) 0x6113;
        protocol.xxtid = Long.parseLong(UserInfoManager.getInstance()
                .getUserInfo().getXxtId());
        protocol.originateMessageIDs = new long[] { msgId };
        byte[] data = protocol.clientPack();
        // Nothing is sent when packing yields no bytes.
        if (data != null) {
            ServiceRequest request = new ServiceRequest(
                    1, 0L, data);
            engine.sendMessage(request);
        }
    }

    /**
     * The chosen tab becomes checked and unclickable, and the other becomes clickable and
     * unchecked; any other view leaves both unchanged.
     */
    private synchronized void selectTab(View view) {
        if (view == topBar.getPageTabCbLeft()) {
            view.setClickable(false);
            topBar.getPageTabCbRight().setClickable(true);
            topBar.getPageTabCbLeft().setChecked(true);
            topBar.getPageTabCbRight().setChecked(false);
        } else if (view == topBar.getPageTabCbRight()) {
            view.setClickable(false);
            topBar.getPageTabCbLeft().setClickable(true);
            topBar.getPageTabCbLeft().setChecked(false);
            topBar.getPageTabCbRight().setChecked(true);
        }
    }

    /**
     * A fresh request sends msgId 0 and mode 1. A paging request sends the last shown item's id
     * and mode 2; with 10 items whose last id is 5021, it sends msgId 5021. Either way it asks for
     * 10 items.
     */
    private void requestNotices(boolean requestFresh) {
        NoticeSendedMessageProtocol protocol = new NoticeSendedMessageProtocol();
        protocol.command = (short) 0x6109;

        // An empty list falls back to msgId 0 even when paging.
        if (notices != null && notices.size() > 0 && !requestFresh) {
            protocol.msgId = notices.get(notices.size() - 1).getNoticeId();
        } else {
            protocol.msgId = 0;
        }

        protocol.xxtid = Long.parseLong(UserInfoManager.getInstance()
                .getUserInfo().getXxtId());
        protocol.count = 10;
        protocol.type = userRole;

        protocol.mode = requestFresh ? (byte) 1 : (byte) 2;

        byte[] data = protocol.clientPack();
        if (data != null) {
            ServiceRequest request = new ServiceRequest(
                    1, 0L, data);
            engine.sendMessage(request);
        }
    }

    private void bindListeners() {
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                engine.showScreen(2, false);

            }
        });

        topBar.getPageTabCbLeft().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clears the notice selection held by the DAO and zeroes the stored client id
                // before leaving for the other tab's screen.
                EvaluationMsgDao.getInstance().setCurrentNotice((NoticeMessage) null);
                PreferenceUtil.getInstance(getActivity()).setPreNoticeClientId(
                        0L);
                selectTab(arg0);
                engine.showScreen(127, false);

            }

        });

        topBar.getPageTabCbRight()
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The right tab is this screen, so it only updates the tab states.
                        selectTab(arg0);
                    }

                });

    }

    /**
     * Clearing the DAO's shared list first means later loadCachedNotices calls append to an empty
     * list. refreshList runs whether or not a request was sent, so local items appear before any
     * reply.
     */
    private void loadData() {
        EvaluationMsgDao.getInstance().getNotices().clear();
        notices = EvaluationMsgDao.getInstance().queryRecentNotices();
        noticeCount = notices == null ? 0 : notices.size();

        if (checkNetConnected(false)) {
            requestNotices(true);
        } else {
            // The empty view is shown only when offline with nothing stored locally.
            if (noticeCount <= 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
        refreshList();
    }

    /**
     * Builds the adapter once, with the screen width in pixels, and later only swaps its data. The
     * footer is inflated once and added before setAdapter, the order older Android versions
     * require for footers. updateFooter then decides whether the footer stays.
     */
    private void refreshList() {
        if (listView == null) {
            return;
        }

        if (adapter == null) {
            DisplayMetrics dm = new DisplayMetrics();
            engine.getMainActivity().getWindowManager().getDefaultDisplay()
                    .getMetrics(dm);
            adapter = new SendEvaluationAdapter(getActivity(), dm.widthPixels, notices);
            adapter.setListener(this);
        } else {
            adapter.setComments(notices);
            adapter.notifyDataSetChanged();
        }

        if (footerView == null) {
            footerView = (TopicListFooterView) engine.getMainActivity()
                    .getLayoutInflater()
                    .inflate(R.layout.forum_pull_listview_footer, null);
        }

        if (listView.getFooterViewsCount() <= 0) {
            listView.addFooterView(footerView);
        }

        listView.setAdapter(adapter);

        // Each call replaces the footer's click listener, so there is only ever one.
        footerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                footerView.setMoreTextContent(getString(R.string.text_loading));
                footerView.setProgressBarVisible(View.VISIBLE);
                // Offline, the loading text and spinner shown just above revert to the "more"
                // state, and no request is made.
                if (!checkNetConnected(true)) {
                    footerView.setMoreTextContent(getString(R.string.more));
                    footerView.setProgressBarVisible(View.GONE);
                    return;
                }
                loadingMore = true;
                requestNotices(false);
            }

        });
        updateFooter();
    }

    /**
     * Used after paging, and it does not reset the adapter. It re-adds the footer if updateFooter
     * removed it, so the next updateFooter can decide again.
     */
    private void notifyListChanged() {
        adapter.notifyDataSetChanged();
        if (listView.getFooterViewsCount() <= 0) {
            listView.addFooterView(footerView);
        }
        updateFooter();
    }

    private void updateFooter() {
        // The footer shows only when noticeCount is a positive multiple of 15: a count of 30 keeps
        // it, while 12 or 0 removes it. noticeCount comes from local queries, not from the
        // server's page size.
        if (noticeCount > 0 && (noticeCount % 15 == 0)) { // 要显示footer
            footerView.setMoreTextContent(getString(R.string.text_loading));
            footerView.setProgressBarVisible(View.VISIBLE);
            footerView.setSelfVisible(View.VISIBLE);
            listView.setFooterDividersEnabled(true);
        } else {
            footerView.setSelfVisible(View.GONE);
            listView.setFooterDividersEnabled(false);
            listView.removeFooterView(footerView);
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // The last row is visible when the first visible index plus the visible count equals the
        // total; the total includes the footer while it is attached.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                return;
            }

            // canLoadMore is cleared before the network check, so repeated scroll callbacks during
            // one fling send at most one request; offline, it is restored so that a later scroll
            // can retry.
            if (noticeCount > 0 && canLoadMore) {
                loadingMore = true;
                canLoadMore = false;
                        if (!checkNetConnected(true)) {
                           footerView.setMoreTextContent(getString(R.string.more));
                           footerView.setProgressBarVisible(View.GONE);
                           canLoadMore = true;
                           return;
                       }
                         loadingMore = true;
                         requestNotices(false);
            }
        }
    }

    private void loadCachedNotices() {
        // The cutoff is the last shown item's send date, formatted as yyyy-MM-dd HH:mm:ss, or an
        // empty string when nothing is shown.
        String date = (notices == null || notices.size() <= 0) ? "" : AppUtils
                .formatDateWithPattern(
                        // 最后一条数据的时间
                        notices.get(notices.size() - 1).getSendDate(),
                        "yyyy-MM-dd HH:mm:ss");

        List<NoticeMessage> tempNotices = EvaluationMsgDao.getInstance()
                .queryNoticesBefore(date);
        noticeCount = tempNotices == null ? 0 : tempNotices.size();
        // Appends the batch to the DAO's shared list and makes that list the one on display, while
        // noticeCount counts only this batch.
        EvaluationMsgDao.getInstance().getNotices().addAll(tempNotices);
        notices = EvaluationMsgDao.getInstance().getNotices();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onDeleteClick(View view, final int currentNoticePosition) {
        // Both ids are read before the removal below, because removing an item shifts the indexes.
        // The position indexes the DAO's shared list.
        final long msgId = EvaluationMsgDao.getInstance().getNotices()
                .get(currentNoticePosition).getNoticeId();
        long groupId = EvaluationMsgDao.getInstance().getNotices()
                .get(currentNoticePosition).getReceiverId();
        // The local record is deleted by receiver id, while the server delete uses the message id.
        EvaluationMsgDao.getInstance().deleteNotice(groupId);
        deleteNotice(msgId);
        EvaluationMsgDao.getInstance().getNotices()
                .remove(currentNoticePosition);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refresh(boolean createNewList) {
        AppLog.info("dcc", "refresh");
        cancelInProgress();
        loadCachedNotices();
        refreshList();
    }

    /**
     * Maps one server message to a local record. The content bytes are decoded through
     * bytesToStringSafe, and receiverName fills both url and send target. The attachment count is
     * always 1, which sends this item down the first branch of onContentClick.
     */
    public void addNoticeToCache(NoticeSendedMessageProtocol.Message message) {
        NoticeMessage notice = new NoticeMessage();
        notice.setNoticeId(message.sendMessageID);
        notice.setGroupId(message.sender);
        notice.setContent(AppUtils.bytesToStringSafe(message.content));

        notice.setSendDate(message.createtime);
        notice.setScheduleState(message.homeworkType);
        notice.setAttachmentCount(1);
        notice.setUrl(message.receiverName);
        notice.setSendTarget(message.receiverName);
        EvaluationMsgDao.getInstance().saveNotice(notice);
    }

    public void handleSentNotices(NoticeSendedMessageProtocol protocol) {
        AppLog.info("dcc", "processSendedEvaluationListData");
        long xxtid = Long.parseLong(UserInfoManager.getInstance()
                .getUserInfo().getXxtId());
        List<NoticeSendedMessageProtocol.Message> messages = protocol.messages;

        // A non-empty reply hides the empty view even if the filter below drops every message.
        if (messages != null && protocol.messages.size() > 0) {
            emptyView.setVisibility(View.GONE);
            for (int i = 0; i < protocol.messages.size(); i++) {
                // Messages whose sender is not the current user's id are skipped; the inline
                // comment says only the user's own messages are kept.
                if (protocol.messages.get(i).sender != xxtid) {
                    continue; // 只保留自己发出的留言
                }
                addNoticeToCache(protocol.messages.get(i));
            }

            // A fresh reply reloads the recent items; a paging reply appends older cached items.
            // canLoadMore is restored only on this non-empty path.
            if (!loadingMore) {
                notices = EvaluationMsgDao.getInstance()
                        .queryRecentNotices();
                noticeCount = notices.size();
            } else {
                loadCachedNotices();
            }
            canLoadMore = true;
        } else {
            // After an empty paging reply, canLoadMore stays false, so bottom scrolls send nothing
            // more; the footer click path does not check it.
            if (loadingMore) {
                Toast.makeText(engine.getMainActivity(),
                        getString(R.string.tip_no_more_data), Toast.LENGTH_SHORT)
                        .show();
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
        // Full refreshList for a fresh reply, or the lighter notifyListChanged when paging.
        if (!loadingMore) {
            refreshList();
        } else {
            notifyListChanged();
        }

    }

    @Override
    public void onContentClick(View view, int currentNoticePosition) {
        // Returns when the list is missing or the entry at the position is null.
        if (notices == null || notices.get(currentNoticePosition) == null) {
            return;
        }
        NoticeMessage temp = notices.get(currentNoticePosition);
        if (temp == null) {
            return;
        }
        // An attachment count of 1 only records the current notice before opening the next screen.
        // Any other count also clears the contact cache's selected node and stores the receiver id
        // as the client id, and opens a different screen.
        if (temp.getAttachmentCount() == 1) {
            EvaluationMsgDao.getInstance().setCurrentNotice(
                    notices.get(currentNoticePosition));
            engine.showScreenWithHistory(130);
        }else{
        NoticeContactCache.getInstance(getActivity()).setSelectedNode((TreeNode) null);
        EvaluationMsgDao.getInstance().setCurrentNotice(
                notices.get(currentNoticePosition));
        PreferenceUtil.getInstance(getActivity()).setPreNoticeClientId(
                notices.get(currentNoticePosition).getReceiverId());
        engine.showScreenWithHistory(126);
    	}
    }

    @Override
    public void handleMessage(Bundle data) {
        AppLog.info("dcc", "SendNotificationScreen handleMessage");

        // The protocol object arrives under the key "pack"; any type other than
        // NoticeSendedMessageProtocol is ignored.
        AbstractProtocol pack = (AbstractProtocol) data.get("pack");
        if (pack instanceof NoticeSendedMessageProtocol) {
            cancelInProgress();
            handleSentNotices((NoticeSendedMessageProtocol) pack);
        }

    }

    @Override
    protected void screenTrack() {
        super.screenTrack();
        // The tracking event is recorded only for teachers.
        if (engine.isTeacher()) {
                engine.trackEvent("/home/comment/record", "评语记录");
        }
    }
}
