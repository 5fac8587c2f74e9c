/*
 * Lists evaluation replies from EvaluationReplyDao's local database and pages in more from the
 * server. The first page is read from the database on create and on refresh. Reaching the end of
 * the list or tapping the footer asks the DAO to request more. The server reply comes through
 * handleMessage, is saved row by row, and is re-read either as a fresh list or as the rows older
 * than the last shown one. loadingMore, hasMore and noticeCount are shared by the scroll handler,
 * the footer and the reply handler to pick the path and decide whether the footer shows.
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
import com.obnolio.microschool.protocol.notice.NoticeMessageListProtocol;
import com.obnolio.xiaoxuntong.AppResources.IdRes2;
import com.obnolio.xiaoxuntong.AppResources.LayoutRes;
import com.obnolio.xiaoxuntong.AppResources.StringRes2;
import com.obnolio.xiaoxuntong.contact.AccountManager;
import com.obnolio.xiaoxuntong.evaluation.EvaluationReplyDao;
import com.obnolio.xiaoxuntong.adapter3.ReceiveCommentAdapter;
import com.obnolio.xiaoxuntong.adapter4.NoticeMessage;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.obnolio.xiaoxuntong.widget.TopicListFooterView;

import java.util.ArrayList;
import java.util.List;

public class SendedNoticeListScreen extends BaseScreenFragment
        implements AbsListView.OnScrollListener, ReceiveCommentAdapter.ReceiveCommentListener {
    private View rootView = null;
    private TopBar topBar = null;
    private ListView listView = null; //列表

    private View emptyView; //没有数据时显示

    private boolean loadingMore = false; //是否正在加载更多
    private List<NoticeMessage> notices = null; //数据列表
    /**
     * Size of the last batch read: the whole list after a fresh load, but only the newly appended
     * rows after a load-more. updateFooter and onScroll both read it.
     */
    private int noticeCount = 0; //数量

    /**
     * onScroll clears it when it sends a request, and it is set again only when a reply brings
     * rows. An empty reply therefore stops further scroll loads.
     */
    public boolean hasMore = true; //默认有多一个

    private ReceiveCommentAdapter adapter = null;

    private TopicListFooterView footerView = null;


    /**
     * Kept from onScrollStateChanged so onScroll can ignore calls made while the list is idle,
     * such as those during layout.
     */
    private int scrollState = SCROLL_STATE_IDLE;

    /**
     * 获取组件
     */
    private void initViews() {
        topBar = (TopBar) rootView.findViewById(IdRes2.top_bar);
        topBar.setMode(1);
        topBar.getTitle().setText(StringRes2.tab_sended_evaluation_text);
        topBar.getRightBtn().setVisibility(View.GONE);

        listView = (ListView) rootView.findViewById(IdRes2.data_listview); //列表
        // The list stays without an adapter until updateList builds one, after the first database
        // read.
        listView.setAdapter(null);
        listView.setOnScrollListener(this);

        notices = new ArrayList<NoticeMessage>();
        loadingMore = false;

        emptyView = rootView.findViewById(IdRes2.empty_view);


    }

    /**
     * 删除通知
     *
     * @param messageId
     */
    private void deleteNotice(long messageId) {
        // Sends a single id in the terminateMessageIDs array. The reply is not handled here:
        // handleMessage only reacts to list protocols, although it still resets noticeCount.
        if (!checkNetworkConnected(true)) {
            return;
        }

        showInProgress(StringRes2.data_loading, true, true);

        DeleteNoticeProtocol pro = new DeleteNoticeProtocol();
        pro.xxtid = Long.parseLong(AccountManager.getInstance().getUserInfo().getXxtId());
        pro.command = 24851;

        pro.terminateMessageIDs = new long[]{messageId};

        byte[] data = pro.clientPack();
        if (data != null) {
            engine.sendRequest(new ServiceRequest(1, 0L, data));
        }
    }

    /**
     * 设置监听，事件处理
     */
    private void setListeners() {
        //top bar 返回事件
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBack();
            }
        });


    }

    /**
     * 加载接收人列表
     */
    private void loadNotices() {

        // onDeleteClick looks rows up by position in this DAO list, so the list is cleared before
        // each fresh read.
        EvaluationReplyDao.getInstance().getReplies().clear();
        notices = EvaluationReplyDao.getInstance().queryRecentReplies(); //从数据库读取最新的。

        if (notices == null) {
            noticeCount = 0;
        } else {
            noticeCount = (notices.size());
        }

        // The empty view is only shown here, never hidden. onNoticeList hides it when a reply
        // brings rows.
        if (noticeCount <= 0) { //没有数据时，显示空白图片
            emptyView.setVisibility(View.VISIBLE);
        }

        updateList();

    }

    /**
     * 更新信息
     */
    private void updateList() {

        if (listView == null) {
            return;
        }

        // The first call creates the adapter with the screen width in pixels. Later calls hand it
        // the new list and notify it. The listener is set again on each call.
        if (adapter == null) {
            DisplayMetrics dm = new DisplayMetrics();
            engine.getMainActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

            adapter = new ReceiveCommentAdapter(getActivity(), dm.widthPixels, notices);
        } else {
            adapter.setComments(notices);
            adapter.notifyDataSetChanged();
        }

        adapter.setListener(this);

        if (footerView == null) {
            footerView = (TopicListFooterView) engine.getMainActivity().getLayoutInflater().inflate(LayoutRes.forum_pull_listview_footer, null);
        }
        // The footer is added at most once, and before setAdapter, because older Android versions
        // reject addFooterView after an adapter is set.
        if (listView.getFooterViewsCount() <= 0) {
            listView.addFooterView(footerView);
        }

        listView.setAdapter(adapter);

        // Tapping the footer shows the loading state. Offline, it reverts to the "more" text.
        // Online, it marks the next reply as a load-more and asks the DAO for replies with
        // requestReplies(false, 4).
        footerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                footerView.setMoreTextContent(getString(StringRes2.text_loading));
                footerView.setProgressBarVisible(View.VISIBLE);

                if (!checkNetConnected(true)) {
                    footerView.setMoreTextContent(getString(StringRes2.more));
                    footerView.setProgressBarVisible(View.GONE);
                    return;
                }

                loadingMore = true;
                EvaluationReplyDao.getInstance().requestReplies(false, 4);
            }
        });
        updateFooter();
    }

    /**
     * Keeps the existing adapter and its position, and re-adds the footer if updateFooter removed
     * it earlier, before deciding again whether it shows.
     */
    private void refreshList() {
        adapter.notifyDataSetChanged();

        if (listView.getFooterViewsCount() <= 0) {
            listView.addFooterView(footerView);
        }
        updateFooter();
    }

    private void updateFooter() {

        // The footer shows only when the last batch count is a positive multiple of 15. For
        // example, 15 or 30 shows it in the loading state, while 0 or 22 hides it and removes it
        // from the list.
        if (noticeCount > 0 && noticeCount % 15 == 0) { //15显示
            footerView.setMoreTextContent(getString(StringRes2.text_loading));
            footerView.setProgressBarVisible(View.VISIBLE);

            footerView.setSelfVisible(View.VISIBLE);
            listView.setFooterDividersEnabled(true);
        } else { //没有，不显示
            footerView.setSelfVisible(View.GONE);
            listView.setFooterDividersEnabled(false);
            listView.removeFooterView(footerView);
        }

    }

    private void setupWindow() {
        // Forces non-fullscreen, clears the fullscreen flag, then requests a layout so the decor
        // view reflows with the status bar.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().getDecorView().requestLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The resize-and-hidden soft input mode is applied only when the main activity exists.
        // Otherwise the window mode is left unchanged.
        if (engine.getMainActivity() != null) {
            engine.getMainActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window flags are set before inflation, so the first layout pass already uses the
        // non-fullscreen window.
        setupWindow();
        rootView = inflater.inflate(LayoutRes.sended_notification_list, container, false);
        initViews();
        setListeners();
        loadNotices();
        return rootView;
    }

    @Override
    public void onDeleteClick(View view, int position) {
        // Offline, nothing is deleted. Otherwise the row is removed from the local database, a
        // server delete is sent, and then it is dropped from the DAO list at the same position.
        if (!checkNetworkConnected(true)) {
            return;
        }
        NoticeMessage notice = EvaluationReplyDao.getInstance().getReplies().get(position);
        long msgId = notice.getNoticeId();
        EvaluationReplyDao.getInstance().deleteReply(msgId);

        deleteNotice(msgId);

        EvaluationReplyDao.getInstance().getReplies().remove(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * 处理消息列表
     *
     * @param pro
     */
    public void onNoticeList(NoticeMessageListProtocol pro) {
        AppLog.info("dcc", "processReceiveNotice");
        // Each message in the reply is saved to the database first, so both branches below read
        // their rows back from the database rather than from the reply.
        if (pro.messages != null && pro.messages.size() > 0) {
            //有数据时，将空白图片隐藏。
            emptyView.setVisibility(View.GONE);
            for (int i = 0; i < pro.messages.size(); i++) { //一条一条加进数据库
                EvaluationReplyDao.getInstance().saveNoticeMessage(pro.messages.get(i), false);
            }
            // A normal reply re-reads the recent list, and noticeCount becomes its full size.
            if (!loadingMore) { //主动刷新
                notices = EvaluationReplyDao.getInstance().queryRecentReplies(); //从数据库读取最新的。
                noticeCount = notices.size();
            } else { //加载更多
                // A load-more reply takes the send date of the last shown row as a "yyyy-MM-dd
                // HH:mm:ss" cutoff, reads the older rows and appends them to the DAO list. If 15
                // come back, noticeCount is 15 and the footer stays. If 7 come back, the footer is
                // removed. With no rows shown, the cutoff stays an empty string.
                String lastDate = "";
                if (notices != null && notices.size() > 0) {
                    NoticeMessage lastNotice = notices.get(notices.size() - 1);
                    lastDate = AppUtils.formatDateWithPattern(lastNotice.getSendDate(), "yyyy-MM-dd HH:mm:ss");
                }

                List<NoticeMessage> morenotices = EvaluationReplyDao.getInstance().queryRepliesBefore(lastDate); //从数据库读取创建日期小于lastDate的。
                if (morenotices == null) {
                    noticeCount = 0;
                } else {
                    noticeCount = morenotices.size();
                }

                EvaluationReplyDao.getInstance().getReplies().addAll(morenotices);
                notices = EvaluationReplyDao.getInstance().getReplies();
            }

            hasMore = true;
        } else {
            // An empty reply shows a toast on load-more and the empty view otherwise. hasMore
            // stays as the scroll handler left it.
            if (loadingMore) {
                Toast.makeText(engine.getMainActivity(), getString(StringRes2.tip_no_more_data), Toast.LENGTH_SHORT).show();
            } else {
                //在数据为空的时候，显示空白图片。
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        // loadingMore chooses between a full rebuild and an in-place refresh. It is cleared
        // afterwards, so the next reply is treated as a fresh load unless a new load-more starts.
        if (!loadingMore) {
            updateList();
        } else {
            refreshList();
        }
        loadingMore = false;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void handleMessage(Bundle bundle) {
        AppLog.info("dcc", "SendNotificationScreen handleMessage");
        AbstractProtocol obj = (AbstractProtocol) bundle.get("pack");
        // noticeCount is reset on every incoming message, whatever its type. After a non-list
        // message it stays 0, so onScroll starts no load until a refresh or a list reply sets it
        // again.
        noticeCount = 0;
        if (obj instanceof NoticeMessageListProtocol) {
            cancelInProgress();

            NoticeMessageListProtocol pro = (NoticeMessageListProtocol) obj;
            onNoticeList(pro); //通知总列表
        }


    }

    @Override
    public void refresh(boolean hidden) {
        AppLog.info("dcc", "refresh");
        // Dismisses any pending dialog and rebuilds the list from the database only, without a
        // server request.
        cancelInProgress();
        loadNotices();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Acts only when the last item is visible, the user is scrolling or flinging, the last
        // batch was not empty, and no earlier scroll request is pending.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            //防止多次刷新
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                return;
            }
            if (noticeCount <= 0 || !hasMore) {
                return;

            }
            loadingMore = true;
            // hasMore is cleared before the network check so further scroll events do not send
            // duplicate requests; an offline attempt sets it back.
            hasMore = false;

            if (!checkNetConnected(true)) {
                footerView.setMoreTextContent(getString(StringRes2.more));
                footerView.setProgressBarVisible(View.GONE);
                loadingMore = false;
                hasMore = true;
                return;
            }
            loadingMore = true;

            EvaluationReplyDao.getInstance().requestReplies(false, 4);

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        scrollState = state;
    }

    @Override
    protected void screenTrack() {
        super.screenTrack();
        // Reports this page to page tracking under a fixed path and display name.
        String pageName = "评语记录";
        String url = "/home/comment/record";
        engine.trackPage(url, pageName);
    }


    @Override
    public void onContentClick(View view, int position) {
        // The tapped row is stored as the DAO's current reply before the screen switch.
        // EvaluationDetailScreen reads it back with getCurrentReply for non-teacher users.
        EvaluationReplyDao.getInstance().setCurrentReply(notices.get(position)); //暂存当前点击消息

        engine.showScreen(126);
    }


    @Override
    public void onBack() {
        engine.goBack();
    }


}
