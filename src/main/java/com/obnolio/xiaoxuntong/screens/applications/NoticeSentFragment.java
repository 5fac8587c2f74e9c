/*
 * Lists notices the current user has sent, kept in EvaluationMsgDao's local store.
 * requestSentNotices builds a NoticeSendedMessageProtocol and sends it through the engine. A
 * refresh starts from message id 0; a load-more starts from the notice id of the last shown row.
 * Replies reach handleMessage and go to showSentNotices, which stores only this user's type-4
 * messages and then reads the store again. Depending on loadMore, that read either replaces items
 * with recent notices or appends older ones to the DAO's notices list. Tapping a row makes it the
 * DAO's current notice, with the next screen chosen by whether it needs a receipt.
 */
package com.obnolio.xiaoxuntong.screens.applications;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.notice.NoticeSendedMessageProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.evaluation.EvaluationMsgDao;
import com.obnolio.xiaoxuntong.evaluation.EvaluationReplyDao;
import com.obnolio.xiaoxuntong.messages.adapter.CommentAdapter;
import com.obnolio.xiaoxuntong.notice.NoticeContactCache;
import com.obnolio.xiaoxuntong.adapter4.NoticeMessage;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class NoticeSentFragment extends BaseListScreen {

    private List<NoticeMessage> items = new ArrayList<>();
    private boolean loadMore = false;
    private int totalCount = 0;
    private CommentAdapter adapter;

    /**
     * A refresh or an empty list asks from msgId 0; otherwise from the last row's notice id.
     * Example: rows ending with notice id 812 and refresh false give msgId 812, mode 2 and
     * loadMore true. Each page asks for 10 messages of type 4. Long.parseLong throws
     * NumberFormatException if the user's xxtId is not numeric.
     */
    private void requestSentNotices(boolean refresh) {

        NoticeSendedMessageProtocol protocol = new NoticeSendedMessageProtocol();
        protocol.command = 24841;
        if (items == null || items.size() <= 0 || refresh) {
            protocol.msgId = 0L;
        } else {
            protocol.msgId = items.get(items.size() - 1).getNoticeId();
        }
        protocol.xxtid = Long.parseLong(UserInfoManager.getInstance().getUserInfo().getXxtId());
        protocol.count = 10;
        protocol.type = 4;
        // 1 for refresh, 2 for load more
        protocol.mode = refresh ? (byte) 1 : (byte) 2;
        // loadMore is set together with the request, so showSentNotices handles the reply the way
        // it was asked for.
        loadMore = !refresh;

        byte[] pack = protocol.clientPack();
        // Nothing is sent when clientPack returns null.
        if (pack != null) {
            engine.sendMessage(new ServiceRequest(1, 0L, pack));
        }
    }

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
        // Only the notices store and the adapter are cleared. Cached notices are shown at once,
        // then a fresh request goes out.
        EvaluationMsgDao.getInstance().getNotices().clear();
        adapter.clearComments();
        items.clear();

        // Also asks EvaluationReplyDao for received replies, the same call the received list
        // makes.
        EvaluationReplyDao.getInstance().requestReplies(true, 4);

        items = EvaluationMsgDao.getInstance().queryRecentNotices();
        totalCount = items == null ? 0 : items.size();
        refreshList();
        if (totalCount <= 0) {
            emptyView.setVisibility((adapter.getCount() == 0) ? View.VISIBLE : View.GONE);
            listView.setVisibility((adapter.getCount() == 0) ? View.GONE : View.VISIBLE);
            finishLoading();
        }
        requestSentNotices(true);

    }

    @Override
    public void onLoadMore(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);


        if (engine.isGuest()) {
            return;
        }
        loadMore = true;
        requestSentNotices(false);
    }


    @Override
    public void handleMessage(Bundle bundle) {
        super.handleMessage(bundle);
        if (engine.isGuest()) {
            return;
        }
        AbstractProtocol protoc = (AbstractProtocol) bundle.get("pack");
        if (protoc instanceof NoticeSendedMessageProtocol) {
            cancelInProgress();
            showSentNotices((NoticeSendedMessageProtocol) protoc);
        }
    }

    /**
     * Copies the protocol message into a NoticeMessage and saves it. receiverName fills both url
     * and send target, homeworkType fills the schedule state, and attachment count is always 1.
     */
    public void saveSentMessage(NoticeSendedMessageProtocol.Message message) {
        NoticeMessage noticeMessage = new NoticeMessage();
        noticeMessage.setNoticeId(message.sendMessageID);
        noticeMessage.setGroupId(message.sender);
        noticeMessage.setContent(AppUtils.bytesToStringSafe(message.content));
        noticeMessage.setSendDate(message.createtime);
        noticeMessage.setScheduleState(message.homeworkType);
        noticeMessage.setAttachmentCount(1);
        noticeMessage.setUrl(message.receiverName);
        noticeMessage.setSendTarget(message.receiverName);

        EvaluationMsgDao.getInstance().saveNotice(noticeMessage);
    }

    public void showSentNotices(NoticeSendedMessageProtocol protocol) {
        // The user's numeric id. Messages from any other sender, or of a type other than 4, are
        // skipped.
        long id = Long.parseLong(UserInfoManager.getInstance().getUserInfo().getXxtId());
        if ((protocol.messages != null) && (protocol.messages.size() > 0)) {
            emptyView.setVisibility((adapter.getCount() == 0) ? View.VISIBLE : View.GONE);
            listView.setVisibility((adapter.getCount() != 0) ? View.VISIBLE : View.GONE);
            finishLoading();

            for (int i = 0; i < protocol.messages.size(); i++) {
                NoticeSendedMessageProtocol.Message message = protocol.messages.get(i);
                if ((message.sender != id) || (message.type != 4)) {
                    continue;
                }
                saveSentMessage(message);
            }

            if (!loadMore) {
                items = EvaluationMsgDao.getInstance().queryRecentNotices();
                totalCount = items.size();
            } else {
                // For load-more, the cut-off is the last row's send date as yyyy-MM-dd HH:mm:ss.
                // An empty string is passed when there are no rows.
                String date;
                if (items == null || items.size() <= 0) {
                    date = "";
                } else {
                    date = AppUtils.formatDateWithPattern(items.get(items.size() - 1).getSendDate(), "yyyy-MM-dd HH:mm:ss");
                }

                List<NoticeMessage> notices = EvaluationMsgDao.getInstance().queryNoticesBefore(date);
                totalCount = notices == null ? 0 : notices.size();
                EvaluationMsgDao.getInstance().getNotices().addAll(notices);
                items = EvaluationMsgDao.getInstance().getNotices();
            }
        } else {
            // An empty reply to a load-more shows a no-more-data toast. For a refresh it only
            // updates the empty view.
            if (loadMore) {
                Toast.makeText(this.engine.getActivity(), getString(AppResources.StringRes2.tip_no_more_data), Toast.LENGTH_SHORT).show();
            } else {
                emptyView.setVisibility((adapter.getCount() == 0) ? View.VISIBLE : View.GONE);
                listView.setVisibility((adapter.getCount() != 0) ? View.VISIBLE : View.GONE);
                finishLoading();
            }
        }

        // A refresh rebinds the adapter to items. A load-more only notifies the adapter.
        if (!loadMore) {
            refreshList();
        } else {
            refreshEmptyState();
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

        // Stored notices are shown before the request is sent, so the list is filled while the
        // reply is pending.
        EvaluationReplyDao.getInstance().requestReplies(true, 4);

        items = EvaluationMsgDao.getInstance().queryRecentNotices();
        totalCount = items == null ? 0 : items.size();
        refreshList();
        if (totalCount <= 0) {
            emptyView.setVisibility((adapter.getCount() == 0) ? View.VISIBLE : View.GONE);
            listView.setVisibility((adapter.getCount() == 0) ? View.GONE : View.VISIBLE);
            finishLoading();
        }

        requestSentNotices(true);
    }

    @Override
    protected void onInitEvent() {
        super.onInitEvent();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards the tapped row; a null entry does nothing.
                if (items == null || items.get(position) == null) {
                    return;
                }

                NoticeMessage noticeMessage = items.get(position);
                if (noticeMessage == null) {
                    return;
                }
                // A notice with needReceipt 1 is made current and screen 130 opens. Any other
                // first clears the selected contact node and stores its receiver id as a
                // preference, then screen 126 opens.
                if (noticeMessage.getNeedReceipt() == 1) {
                    EvaluationMsgDao.getInstance().setCurrentNotice(items.get(position));
                    engine.showScreenWithHistory(130);
                } else {
                    NoticeContactCache.getInstance(getActivity()).setSelectedNode(null);
                    EvaluationMsgDao.getInstance().setCurrentNotice(items.get(position));
                    PreferenceUtil.getInstance(getActivity()).setPreNoticeClientId(items.get(position).getReceiverId());
                    engine.showScreenWithHistory(126);
                }
            }
        });
    }

    @Override
    protected void onInitVariable() {
        super.onInitVariable();

        // Sets the notice type preference to 4 and empties the DAO's notices before data init, so
        // no rows from an earlier visit remain.
        PreferenceUtil.getInstance().setPreNoticeType(4);
        //清空消息
        EvaluationMsgDao.getInstance().getNotices().clear();
    }

    @Override
    protected void onInitView() {
        super.onInitView();
    }

}
