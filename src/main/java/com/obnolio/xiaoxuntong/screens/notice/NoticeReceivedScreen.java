/*
 * Lists received notices or homework, chosen by a notice type read from preferences, and pages in
 * older ones when the user scrolls to the end of the list. onCreateView builds the views and loads
 * locally stored notices, and setupAdapter then attaches the adapter and footer. A scroll to the
 * bottom sets loadingMore and asks NoticeStore for the notice list. When a
 * NoticeMessageListProtocol reaches handleMessage, processNoticeList saves its messages. It then
 * either reloads the whole list or appends older notices, depending on loadingMore. The fields
 * notices, totalCount, loadingMore and hasMore are shared across these steps and decide the footer
 * and the paging.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.notice.DeleteNoticeProtocol;
import com.obnolio.microschool.protocol.notice.NoticeMessageListProtocol;
import com.obnolio.xiaoxuntong.AppResources.IdRes;
import com.obnolio.xiaoxuntong.AppResources.LayoutRes;
import com.obnolio.xiaoxuntong.AppResources.StringRes;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.notice.NoticeStore;
import com.obnolio.xiaoxuntong.adapter4.NoticeListAdapter;
import com.obnolio.xiaoxuntong.adapter4.NoticeMessage;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.obnolio.xiaoxuntong.widget.TopicListFooterView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoticeReceivedScreen extends BaseScreenFragment implements AbsListView.OnScrollListener,
        NoticeListAdapter.ItemActionListener {

    /**
     * updateFooter treats a totalCount that is a multiple of this as a full page: 30 shows the
     * footer, while 31 removes it.
     */
    private static final int PAGE_SIZE = 15;

    private TopBar topBar = null;
    private View emptyView;
    private ListView listView = null;
    /**
     * Marks that a page of older notices is wanted; processNoticeList uses it to choose appending
     * over a full reload, then clears it after refreshAdapter.
     */
    private boolean loadingMore = false;
    private List<NoticeMessage> notices = null;
    /**
     * After a full load this is the list size, but after a paging load it counts only the newly
     * loaded batch, so updateFooter judges whether that batch filled a page.
     */
    private int totalCount = 0;
    /**
     * Cleared when onScroll starts a request so that repeated onScroll calls send nothing more;
     * restored when a non-empty list arrives or the network check fails.
     */
    public boolean hasMore = true;

    private NoticeListAdapter adapter = null;
    private TopicListFooterView footerView = null;
    /**
     * Last state from onScrollStateChanged; onScroll requests data only while this is not idle.
     */
    private int scrollState = 0;
    private int noticeType = 0;

    /**
     * Returns without sending when offline; otherwise shows a modal progress dialog and sends the
     * packed request, sending nothing if clientPack returns null.
     */
    private void deleteNotice(long noticeId) {
        if (!checkNetworkConnected(true)) {
            return;
        }

        showInProgress(StringRes.data_loading, true, true);
        // 删除通知
        DeleteNoticeProtocol protocol = new DeleteNoticeProtocol();
        protocol.command = 24851;

        // The user's id is held as a string and must parse as a long here, or parseLong throws
        // NumberFormatException.
        protocol.xxtid = Long.parseLong(UserInfoManager.getInstance()
                .getUserInfo().getXxtId());
        protocol.terminateMessageIDs = new long[] { noticeId };

        byte[] pack = protocol.clientPack();
        if (pack != null) {
            engine.sendRequest((new ServiceRequest(
                    1, 0, pack)));
        }
    }

    private void initViews() {
        topBar = (TopBar) rootView.findViewById(IdRes.top_bar);
        topBar.setMode(1);
        if (noticeType == 1)
            topBar.getTitle().setText(StringRes.notice_received_title_text);
        else if (noticeType == 2)
            topBar.getTitle().setText(StringRes.homework_received_title_text);
        topBar.getRightBtn().setVisibility(View.GONE);

        listView = (ListView) rootView.findViewById(IdRes.data_listview);
        // No adapter stays attached until setupAdapter runs, which adds the footer before setting
        // the adapter.
        listView.setAdapter(null);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                engine.changeScreen(2);
            }
        });
        // Starts empty; loadNotices and processNoticeList replace this list.
        notices = new ArrayList<NoticeMessage>();
        loadingMore = false;
        emptyView = rootView.findViewById(IdRes.empty_view);
    }

    private void bindBackButton() {
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }

    private void loadNotices() {
        // The store's shared list is emptied; paging later appends to it, and onDelete reads from
        // it by index.
        NoticeStore.getInstance().getNoticeList().clear();
        notices = NoticeStore.getInstance().loadLocalNotices(noticeType);
        totalCount = notices == null ? 0 : notices.size();
        // The empty view is hidden again only when processNoticeList receives messages.
        if (totalCount <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        setupAdapter();
    }

    /**
     * Creates the adapter once, sized to the screen width, and later only swaps in the current
     * list. The footer is inflated once and added only if absent, so repeated calls never stack
     * footers.
     */
    private void setupAdapter() {
        if (listView == null)
            return;
        if (adapter == null) {
            DisplayMetrics dm = new DisplayMetrics();
            engine.getCurrentActivity().getWindowManager().getDefaultDisplay()
                    .getMetrics(dm);
            adapter = new NoticeListAdapter(engine.getCurrentActivity(), dm.widthPixels
                    , notices, noticeType);
            adapter.setItemActionListener(this);
        } else {
            adapter.setNotices(notices);
            adapter.notifyDataSetChanged();
        }

        if (footerView == null) {
            footerView = (TopicListFooterView) engine.getCurrentActivity()
                    .getLayoutInflater()
                    .inflate(LayoutRes.forum_pull_listview_footer, null);
        }
        if (listView.getFooterViewsCount() <= 0) {
            listView.addFooterView(footerView);
        }

        listView.setAdapter(adapter);

        // Shows the loading state and, when online, only sets loadingMore; the click itself
        // requests no data.
        footerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                footerView.setMoreTextContent(getString(StringRes.text_loading));
                footerView.setProgressBarVisible(View.VISIBLE);
                if (!checkNetConnected(true)) {
                    footerView.setMoreTextContent(getString(StringRes.more));
                    footerView.setProgressBarVisible(View.GONE);
                    return;
                } else {
                    loadingMore = true;
                }
            }
        });

        updateFooter();
    }

    /**
     * Used after a paging load; re-adds the footer if an earlier updateFooter removed it.
     */
    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
        if (listView.getFooterViewsCount() <= 0) {
            listView.addFooterView(footerView);
        }
        updateFooter();
    }

    // A full page means more notices may follow, so the footer is shown
    private void updateFooter() {
        // The totalCount > 0 test keeps an empty list from counting as a full page, although 0 %
        // 15 is 0.
        if (totalCount > 0 && totalCount % PAGE_SIZE == 0) {
            footerView.setMoreTextContent(getString(StringRes.text_loading));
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
     * Forces the window out of fullscreen and requests a new layout before the screen's views are
     * inflated.
     */
    private void disableFullscreen() {
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().getDecorView().requestLayout();
    }

    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        disableFullscreen();
        mContext = container.getContext();
        // A value of 1 gives the notice title and 2 the homework title; any other value leaves the
        // title unchanged.
        noticeType = PreferenceUtil.getInstance().getPreNoticeType();
        rootView = inflater.inflate(
                LayoutRes.notification_received_list_screen, container, false);
        initViews();
        bindBackButton();
        loadNotices();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // requestNotices only clears the store's syncing flag; it sends no request.
        requestNotices();
    }

    public void requestNotices() {
        NoticeStore.getInstance().setSyncing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Offline, nothing is deleted. Otherwise the notice is taken by index from the store's shared
     * list, deleted locally, sent to the server for deletion, then removed from that list.
     */
    @Override
    public void onDelete(View view, int index) {
        if (!checkNetworkConnected(true)) {
            return;
        }
        long noticeId = NoticeStore.getInstance().getNoticeList().get(index)
                .getNoticeId();
        NoticeStore.getInstance().deleteMessage(noticeId);

        deleteNotice(noticeId);
        NoticeStore.getInstance().getNoticeList().remove(index);

    }

    @Override
    public void onContentClick(View view, int index) {
        // Looks up the item by index in notices, not in the store's shared list that onDelete
        // uses.
        engine.changeScreen(117);
        NoticeStore.getInstance().setCurrentNotice(notices.get(index));
    }

    @Override
    public void showInProgress(int strId, boolean cancelable, boolean modal) {
        showInProgress(engine.getCurrentActivity().getString(strId), cancelable, modal);
    }

    @Override
    public void refresh(boolean refreshDb) {
        cancelInProgress();
        loadNotices();
    }

    @Override
    public void handleMessage(Bundle msg) {
        AppLog.info("dev", "ReceiveMasterNotification handleMessage");

        // Any other protocol type only cancels the progress dialog.
        AbstractProtocol pack = (AbstractProtocol) msg.get("pack");

        cancelInProgress();
        if (pack instanceof NoticeMessageListProtocol) {
            // Reset before dispatch, so a notice list without messages leaves the count at
            // zero.
            totalCount = 0;
            NoticeMessageListProtocol pro = (NoticeMessageListProtocol) pack;
            AppLog.info("dev", "NoiceMessageListProtocol handleMessage pro.errorCode=" + (int) pro.errorCode + ", pro.errorInfo=" + pro.errorInfo);
            processNoticeList(pro);
        }
    }

    public void processNoticeList(NoticeMessageListProtocol pro) {
        AppLog.info("dev", "processRevNotice");

        // Each received message is saved to the store first, so both reload paths below read data
        // that already includes it.
        if (pro.messages != null && pro.messages.size() > 0) {
            emptyView.setVisibility(View.GONE);
            for (int i = 0; i < pro.messages.size(); ++i) {
                NoticeStore.getInstance().saveFromServer(pro.messages.get(i),
                        false);
            }
            if (!loadingMore) {
                notices = NoticeStore.getInstance().loadLocalNotices(noticeType);
                totalCount = notices.size();
            } else {
                // Older notices are loaded relative to the send date of the last notice shown;
                // with no notices shown, lastTime is passed unchanged.
                String lastTime = "";
                if (notices != null && notices.size() > 0) {
                    Date time = notices.get(notices.size() - 1).getSendDate();
                    lastTime = AppUtils.formatDateWithPattern(time,
                            "yyyy-MM-dd HH:mm:ss");
                }
                List<NoticeMessage> list = NoticeStore.getInstance()
                        .loadOlderNotices(noticeType, lastTime);
                // Counts only the older batch: 15 keeps the footer, while 7 removes it through
                // refreshAdapter.
                totalCount = list != null ? list.size() : 0;

                NoticeStore.getInstance().getNoticeList().addAll(list);
                notices = NoticeStore.getInstance().getNoticeList();
            }

            // Re-enables scroll paging; an empty reply leaves hasMore false, so scrolling stops
            // requesting.
            hasMore = true;
        } else {
            // An empty reply while paging shows a toast instead of the empty view, so the notices
            // already listed stay visible.
            if (loadingMore) {
                Toast.makeText(engine.getCurrentActivity(),
                        getString(StringRes.tip_no_more_data),
                        Toast.LENGTH_SHORT).show();
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
        // A full reload rebinds through setupAdapter, while paging keeps the adapter and only
        // refreshes it.
        if (!loadingMore) {
            setupAdapter();
        } else {
            refreshAdapter();
            loadingMore = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onBack() {

        engine.hideSoftKeyboard();
        engine.backScreen();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // This is true when the last row, the footer included, is on screen: with 15 notices plus
        // the footer, first 10 and visible 6 gives 16, which equals totalItemCount.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            if (scrollState != SCROLL_STATE_IDLE) {
                if (totalCount > 0 && hasMore) {
                    loadingMore = true;
                    hasMore = false;
                    // When offline, the footer returns to its idle text and hasMore is restored,
                    // so a later scroll can retry.
                    if (!checkNetConnected(true)) {
                        footerView.setMoreTextContent(getString(StringRes.more));
                        footerView.setProgressBarVisible(View.GONE);
                        hasMore = true;
                        return;
                    } else {
                        loadingMore = true;
                        NoticeStore.getInstance().requestNoticeList(false, noticeType);
                    }

                }
            }
        }
    }
}
