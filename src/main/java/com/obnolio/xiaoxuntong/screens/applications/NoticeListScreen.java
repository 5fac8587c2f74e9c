/*
 * Shows notices of type 1 in a list backed by the NoticeStore singleton. Init and pull-to-refresh
 * clear the store's list, request the first page from the server and show locally stored notices
 * at once. The server's answer arrives later through handleMessage, where showNotices saves its
 * type-1 notices to the store and then either reloads the first page or appends older notices. The
 * loadMore flag, set by onLoadMore and cleared by init and refresh, chooses between replacing and
 * appending. Destroying the view turns the store's syncing flag off.
 */
package com.obnolio.xiaoxuntong.screens.applications;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.notice.NoticeMessageListProtocol;
import com.obnolio.microschool.protocol.notice.NoticeMessageProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.messages.adapter.NotifyAdapter;
import com.obnolio.xiaoxuntong.notice.NoticeStore;
import com.obnolio.xiaoxuntong.adapter4.NoticeMessage;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class NoticeListScreen extends BaseListScreen {

    private List<NoticeMessage> notices = null;
    private NotifyAdapter adapter = null;

    /**
     * True after onLoadMore until the next init or refresh; showNotices reads it when the server
     * answer comes in.
     */
    private boolean loadMore = false;

    private void showNotices(NoticeMessageListProtocol protocol) {
        // A null or empty message list shows a no-more-data toast while loading more, and
        // otherwise shows the no-data view.
        if (protocol.messages != null && protocol.messages.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
            for (int i = 0; i < protocol.messages.size(); i++) {
                NoticeMessageProtocol noticeProto = protocol.messages.get(i);
                // Only type-1 notices are saved; other types in the reply are dropped.
                if (noticeProto.type == 1) {
                    NoticeStore.getInstance().saveFromServer(noticeProto, false);
                }
            }
            if (!loadMore) {
                notices = NoticeStore.getInstance().loadLocalNotices(1);
            } else {
                // Append the notices sent before the last one already shown
                final String lattestPageDate = notices != null && notices.size() > 0 ?
                        AppUtils.formatDateWithPattern(notices.get(notices.size() - 1).getSendDate(),
                                "yyyy-MM-dd HH:mm:ss") : "";
                final List<NoticeMessage> newNotices = NoticeStore.getInstance().loadOlderNotices(1, lattestPageDate);
                // The older notices are appended to the store's list, and notices then refers to
                // that same list.
                NoticeStore.getInstance().getNoticeList().addAll(newNotices);
                notices = NoticeStore.getInstance().getNoticeList();
            }
        } else {
            if (loadMore) {
                Toast.makeText(engine.getContext(), getString(AppResources.StringRes2.tip_no_more_data), Toast.LENGTH_SHORT).show();
            } else {
                noDataLayout.setVisibility(View.VISIBLE);
            }
        }
        // A first-page reply goes through refreshList, which hands the adapter the reloaded list;
        // an append only recounts and redraws.
        if (!loadMore) {
            refreshList();
        } else {
            noDataLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            listView.setVisibility(adapter.getCount() == 0 ? View.GONE : View.VISIBLE);
            adapter.notifyDataSetChanged();
            runCompletionCallback();
        }
    }

    private void stopSyncing() {
        NoticeStore.getInstance().setSyncing(false);
    }

    private void refreshList() {
        // Returns when the view is not created yet; the adapter is made together with listView in
        // onInitView.
        if (listView == null) {
            return;
        }
        adapter.setMessages(notices);
        noDataLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        listView.setVisibility(adapter.getCount() == 0 ? View.GONE : View.VISIBLE);
        adapter.notifyDataSetChanged();
        runCompletionCallback();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        if (engine.isLoggedOut()) {
            return;
        }
        // Clearing loadMore makes the coming server reply replace the list instead of appending to
        // it.
        adapter.clearMessages();
        loadMore = false;

        NoticeStore.getInstance().getNoticeList().clear();
        NoticeStore.getInstance().requestNoticeList(true, 1);
        // Cached notices show right away; the callback fires now and again once the reply reaches
        // refreshList.
        notices = NoticeStore.getInstance().loadLocalNotices(1);
        adapter.setMessages(notices);
        noDataLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        listView.setVisibility(adapter.getCount() == 0 ? View.GONE : View.VISIBLE);
        adapter.notifyDataSetChanged();
        runCompletionCallback();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        if (engine.isLoggedOut()) {
            return;
        }
        // The next reply to reach showNotices is appended below the notices already shown.
        loadMore = true;
        NoticeStore.getInstance().requestNoticeList(false, 1);
    }

    @Override
    public void handleMessage(Bundle data) {
        if (engine.isLoggedOut()) {
            return;
        }
        // The progress indicator is dismissed for any pack; only a notice list is shown.
        AbstractProtocol proto = (AbstractProtocol) data.get("pack");
        cancelInProgress();
        if (proto instanceof NoticeMessageListProtocol) {
            showNotices((NoticeMessageListProtocol) proto);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onBack() {
        engine.goBack();
    }


    @Override
    public void showInProgress(int idString, boolean cancelable, boolean canReturnButtton) {
        showInProgress(engine.getContext().getString(idString), cancelable, canReturnButtton);
    }

    @Override
    protected void onInitVariable() {
        super.onInitVariable();

        PreferenceUtil.getInstance().setPreNoticeType(1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopSyncing();
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        loadMore = false;

        if (engine.isLoggedOut()) {
            return;
        }

        // Same sequence as onRefresh: empty the store's list, ask the server for page 1 anew and
        // show cached notices until the reply comes.
        NoticeStore.getInstance().getNoticeList().clear();
        NoticeStore.getInstance().requestNoticeList(true, 1);
        notices = NoticeStore.getInstance().loadLocalNotices(1);
        refreshList();
        noDataLayout.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
        listView.setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        runCompletionCallback();
    }

    @Override
    protected void onInitEvent() {
        super.onInitEvent();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes notices directly, so notices must stay in the adapter's order.
                NoticeStore.getInstance().setCurrentNotice(notices.get(position));
                engine.changeScreen(117);
            }
        });
    }

    @Override
    protected void onInitView() {
        super.onInitView();

        adapter = new NotifyAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                engine.changeScreen(2);
            }
        });

        // Starts empty so notices is not null before the first load.
        notices = new ArrayList<NoticeMessage>();

        loadMore = false;

    }


    /**
     * 刷新数据
     */

    @Override
    public void refresh(boolean isbool) {
        // Dismisses any progress and reruns onInitData, which also resets loadMore.
        cancelInProgress();
        this.onInitData();
    }
}
