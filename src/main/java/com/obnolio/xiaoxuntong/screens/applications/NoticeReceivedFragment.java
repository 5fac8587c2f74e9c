/*
 * Lists received notice replies of type 4, kept in EvaluationReplyDao's local store. On init and
 * refresh it shows what the store already holds and asks EvaluationReplyDao to request newer
 * replies; load-more asks for older ones. Responses arrive in handleMessage as a
 * NoticeMessageListProtocol, whose type-4 messages are saved to the store before the list is read
 * again from it. The loadMore flag left by the last refresh or load-more decides whether that read
 * replaces items or appends earlier replies to the DAO's replies list.
 */
package com.obnolio.xiaoxuntong.screens.applications;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.notice.NoticeMessageListProtocol;
import com.obnolio.microschool.protocol.notice.NoticeMessageProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.evaluation.EvaluationReplyDao;
import com.obnolio.xiaoxuntong.messages.adapter.CommentAdapter;
import com.obnolio.xiaoxuntong.adapter4.NoticeMessage;
import com.obnolio.xiaoxuntong.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class NoticeReceivedFragment extends BaseListScreen {
    /**
     * Shown rows. They are replaced on refresh and set to the DAO's getReplies() list after a
     * load-more.
     */
    private List<NoticeMessage> items = new ArrayList<>();
    /**
     * Set true by onLoadMore and false by onRefresh; read when the response arrives to choose
     * between append and replace.
     */
    private boolean loadMore = false;
    private int totalCount = 0;
    private CommentAdapter adapter;

    /**
     * Only messages whose type is 4 are saved to the store; the rest of the response is ignored.
     */
    private void showNotices(NoticeMessageListProtocol protocol) {
        if ((protocol.messages != null) && (protocol.messages.size() > 0)) {
            emptyView.setVisibility((adapter.getCount() == 0) ? View.VISIBLE : View.GONE);
            listView.setVisibility((adapter.getCount() != 0) ? View.VISIBLE : View.GONE);
            finishLoading();

            for (int i = 0; i < protocol.messages.size(); i++) {
                NoticeMessageProtocol noticeProtocol = protocol.messages.get(i);
                if (noticeProtocol.type == 4) {
                    EvaluationReplyDao.getInstance().saveNoticeMessage(noticeProtocol, false);
                }
            }

            if (!loadMore) {
                items = EvaluationReplyDao.getInstance().queryRecentReplies();
                totalCount = items.size();
            } else {
                // For load-more, the cut-off is the last shown row's send date formatted as
                // yyyy-MM-dd HH:mm:ss. With no rows an empty string is passed.
                String date;
                if (items == null || items.size() <= 0) {
                    date = "";
                } else {
                    date = AppUtils.formatDateWithPattern(items.get(items.size() - 1).getSendDate(), "yyyy-MM-dd HH:mm:ss");
                }
                List<NoticeMessage> messages = EvaluationReplyDao.getInstance().queryRepliesBefore(date);
                totalCount = messages != null ? messages.size() : 0;
                EvaluationReplyDao.getInstance().getReplies().addAll(messages);
                items = EvaluationReplyDao.getInstance().getReplies();
            }
        } else {
            // An empty response during load-more shows a no-more-data toast. During a refresh it
            // only updates the empty view.
            if (loadMore) {
                Toast.makeText(this.engine.getActivity(), getString(AppResources.StringRes2.tip_no_more_data), Toast.LENGTH_SHORT).show();
            } else {
                emptyView.setVisibility((adapter.getCount() == 0) ? View.VISIBLE : View.GONE);
                listView.setVisibility((adapter.getCount() != 0) ? View.VISIBLE : View.GONE);
                finishLoading();
            }
        }

        // Only a refresh rebinds the adapter to items. A load-more only notifies the adapter of
        // changes.
        if (!loadMore) {
            refreshList();
        } else {
            refreshEmptyState();
        }
    }

    /**
     * Returns early while the list view is not yet there.
     */
    private void refreshList() {
        if (listView == null) {
            return;
        }

        adapter.setComments(items);

        emptyView.setVisibility((adapter.getCount() == 0) ? View.VISIBLE : View.GONE);
        listView.setVisibility((adapter.getCount() != 0) ? View.VISIBLE : View.GONE);

        adapter.notifyDataSetChanged();
        finishLoading();
    }

    private void refreshEmptyState() {
        emptyView.setVisibility((adapter.getCount() == 0) ? View.VISIBLE : View.GONE);
        listView.setVisibility((adapter.getCount() != 0) ? View.VISIBLE : View.GONE);

        adapter.notifyDataSetChanged();
        finishLoading();
    }

    @Override
    public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        if (engine.isGuest()) {
            return;
        }
        loadMore = false;
        // The DAO's replies and the adapter are cleared first, so the rows read right after come
        // only from the store.
        EvaluationReplyDao.getInstance().getReplies().clear();
        adapter.clearComments();
        items.clear();

        EvaluationReplyDao.getInstance().requestReplies(true, 4);

        items = EvaluationReplyDao.getInstance().queryRecentReplies();
        totalCount = items == null ? 0 : items.size();
        refreshList();

        if (totalCount <= 0) {
            emptyView.setVisibility((adapter.getCount() == 0) ? View.VISIBLE : View.GONE);
            listView.setVisibility((adapter.getCount() == 0) ? View.GONE : View.VISIBLE);
            finishLoading();
        }

    }

    @Override
    public void onLoadMore(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        if (engine.isGuest()) {
            return;
        }
        loadMore = true;
        EvaluationReplyDao.getInstance().requestReplies(false, 4);
    }


    @Override
    public void handleMessage(Bundle bundle) {
        super.handleMessage(bundle);
        if (engine.isGuest()) {
            return;
        }
        // totalCount is reset for every message, including ones that are not a notice list.
        AbstractProtocol protoc = (AbstractProtocol) bundle.get("pack");
        totalCount = 0;
        if (protoc instanceof NoticeMessageListProtocol) {
            cancelInProgress();
            showNotices((NoticeMessageListProtocol) protoc);
        }
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        if (engine.isGuest()) {
            return;
        }
        adapter = new CommentAdapter();
        listView.setAdapter(adapter);
        EvaluationReplyDao.getInstance().requestReplies(true, 4);

        items = EvaluationReplyDao.getInstance().queryRecentReplies();
        totalCount = items == null ? 0 : items.size();
        refreshList();
        if (totalCount <= 0) {
            emptyView.setVisibility((adapter.getCount() == 0) ? View.VISIBLE : View.GONE);
            listView.setVisibility((adapter.getCount() == 0) ? View.GONE : View.VISIBLE);
            finishLoading();
        }

    }

    @Override
    protected void onInitEvent() {
        super.onInitEvent();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Sets the tapped reply as the DAO's current reply before switching screen.
                if (items == null || items.get(i) == null) {
                    return;
                }
                EvaluationReplyDao.getInstance().setCurrentReply(items.get(i));
                NoticeReceivedFragment.this.engine.showScreenWithHistory(130);
            }
        });
    }

    @Override
    protected void onInitVariable() {
        super.onInitVariable();
        // Empties the DAO's replies before data init, so rows appended during an earlier visit are
        // not kept.
        EvaluationReplyDao.getInstance().getReplies().clear();
    }

    @Override
    protected void onInitView() {
        super.onInitView();
    }

}
