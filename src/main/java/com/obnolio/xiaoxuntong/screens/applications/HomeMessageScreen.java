/*
 * Builds a teacher home screen as a list with six sections, numbered 0 to 5: sign-in statistics, a
 * notice, a homework, an open sign-in task, a sent group message and a leave request. Each section
 * holds one item, the first one its source returns. loadAll starts one loader per section from
 * onInitData and onRefresh. The loaders use HTTP calls, local stores or packets sent through
 * engine, and every result reaches the adapter through refreshSection on the main thread. Socket
 * replies come back through handleMessage, which passes them to handleNoticeList or
 * handleSentList. Those re-read the local stores and refresh sections 1 and 4.
 */
package com.obnolio.xiaoxuntong.screens.applications;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.listener.AckHttpCallback;
import com.obnolio.library.wrapper.retrofit.listener.HttpCallback;
import com.obnolio.library.wrapper.retrofit.model.AckBase;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.microschool.protobuf.homework.HomeworkBean;
import com.obnolio.microschool.protobuf.homework.HomeworkListRes;
import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.notice.NoticeMessageListProtocol;
import com.obnolio.microschool.protocol.notice.NoticeMessageProtocol;
import com.obnolio.microschool.protocol.notice.NoticeSendedMessageProtocol;
import com.obnolio.microschool.protocol.notice.SendNoticeMessageProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.ack.askLeave.AckLeaveDataInfo;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInTeacherMainTaskInfo;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInWarningListInfo;
import com.obnolio.xiaoxuntong.constants.Constants2;
import com.obnolio.xiaoxuntong.evaluation.EvaluationMsgDao;
import com.obnolio.xiaoxuntong.evaluation.EvaluationReplyDao;
import com.obnolio.xiaoxuntong.manager.homework.HomeworkManager;
import com.obnolio.xiaoxuntong.manager.leave.AskLeaveManager;
import com.obnolio.xiaoxuntong.messages.adapter.MessagesAdapter;
import com.obnolio.xiaoxuntong.messages.adapter.SignInStatistics;
import com.obnolio.xiaoxuntong.message.ResourceUrlBuilder;
import com.obnolio.xiaoxuntong.model.homework.item.MSHomeworkHistoryListItem;
import com.obnolio.xiaoxuntong.model.homework.item.MSListItemData;
import com.obnolio.xiaoxuntong.net.NetCallback;
import com.obnolio.xiaoxuntong.notice.NoticeContactCache;
import com.obnolio.xiaoxuntong.notice.NoticeContactDao;
import com.obnolio.xiaoxuntong.notice.NoticeStore;
import com.obnolio.xiaoxuntong.adapter4.NoticeMessage;
import com.obnolio.xiaoxuntong.adapter4.TreeNode;
import com.obnolio.xiaoxuntong.screens.leave.LeaveDetailFragment;
import com.obnolio.xiaoxuntong.screens.signin.TeacherSignInTaskScreen;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.AppUtils2;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.util.SignUtil;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeMessageScreen extends BaseListScreen {
    /**
     * Uses the default locale; it only supplies the "date" parameter of the one-touch reminder
     * request, in yyyy-MM-dd form.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Bound to the main looper in onInitVariable, so refreshSection touches the adapter and views
     * on the main thread whichever thread a callback arrives on.
     */
    private Handler mainHandler;
    /**
     * Created in onInitView; its getItems() array has one slot per section, indexed by the section
     * numbers used with refreshSection.
     */
    private MessagesAdapter adapter;

    /**
     * Builds the receiver JSON for a notice: empty classIds and groupIds, plus two arrays members
     * and childrens, where childrens holds each member's child id from NoticeContactDao.
     */
    private String buildChildrenParams(List<Long> userIds) {
        JSONObject params = new JSONObject();
        try {
            params.put("classIds", new JSONArray());
            params.put("groupIds", new JSONArray());
            JSONArray members = new JSONArray();
            JSONArray childrenIds = new JSONArray();
            // A user that findUserById cannot resolve is skipped, so the other users are still
            // added.
            for (Long userId : userIds) {
                try {
                    // Both puts come after the lookup, so the two arrays stay index-aligned; for
                    // users [5, 7] with 7 unresolved, members is [5] and childrens holds only 5's
                    // child.
                    long childrenId = NoticeContactDao.getInstance(mContext).findUserById(userId.longValue()).childrenId;
                    members.put(userId.longValue());
                    childrenIds.put(childrenId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            params.put("members", members);
            params.put("childrens", childrenIds);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params.toString();
    }

    /**
     * Returns null for a null list; an empty list gives an empty result. With withReadState set, each item
     * also gets its read state from NoticeStore.
     */
    private List<MSListItemData> toListItems(List<HomeworkBean> list, boolean withReadState) {
        if (list == null) {
            return null;
        }
        List<MSListItemData> items = new ArrayList<>();
        for (HomeworkBean homeworkBean : list) {
            MSListItemData mSListItemData = new MSListItemData(homeworkBean);
            // When the wrapper's constructor gives no display item, a history item is built from
            // the same bean so every entry has one.
            if (mSListItemData.getItem() == null) {
                mSListItemData.setItem(new MSHomeworkHistoryListItem(homeworkBean));
            }
            if (withReadState) {
                mSListItemData.setReadState(NoticeStore.getInstance().queryReadState(homeworkBean.homeworkID.longValue(), homeworkBean.content.utf8()));
            }
            items.add(mSListItemData);
        }
        return items;
    }

    /**
     * Fetches the teacher's sign-in tasks and shows the first unfinished one in section 3; its two
     * int arguments are not read.
     */
    private void loadSignInTasks(int i, int i2) {
        TreeMap<String, String> params = new TreeMap<>();
        // A TreeMap keeps the parameters ordered by key while SignUtil.sign builds the signature
        // from them.
        params.put("app_key", "YOUR_APP_KEY");
        params.put("version", "4.2");
        // Seconds since the epoch with six decimals; Locale.US forces a dot as the separator, so
        // 12.5 s becomes "12.500000" on any device.
        params.put("time", String.format(Locale.US, "%f", System.currentTimeMillis() / 1000.0));
        params.put("userid", String.valueOf(UserInfoManager.getInstance().getUserInfo().getUserId()));
        // The sign is computed over the four entries above and added last, so it is not part of
        // its own input.
        params.put("sign", SignUtil.sign(params, "YOUR_APP_KEY"));
        HttpController.INSTANCE.doPost(ServerConfig.getTeacherTaskListUrl, params, AckSignInTeacherMainTaskInfo.class, new HttpCallback() {
            @Override
            public void onSuccess(MSBaseResponse rsp, String raw) {
                AckSignInTeacherMainTaskInfo ackSignInTeacherMainTaskInfo = (AckSignInTeacherMainTaskInfo) rsp;
                // A non-zero error_code shows the server's message and leaves section 3 as it was.
                if (ackSignInTeacherMainTaskInfo.error_code != 0) {
                    Toast.makeText(getActivity(), ackSignInTeacherMainTaskInfo.error_msg, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (ackSignInTeacherMainTaskInfo.data == null || ackSignInTeacherMainTaskInfo.data.task == null) {
                    return;
                }
                List<AckSignInTeacherMainTaskInfo.Data.Task> tasks = ackSignInTeacherMainTaskInfo.data.task;
                // Removal goes through the iterator, so the list is filtered in place without a
                // ConcurrentModificationException.
                Iterator it = tasks.iterator();
                // Finished tasks (status 2) are not shown
                while (it.hasNext()) {
                    if (((AckSignInTeacherMainTaskInfo.Data.Task) it.next()).status == 2) {
                        it.remove();
                    }
                }
                // Checked again after filtering: when every task was finished, the list is empty
                // and section 3 is not touched.
                if (ackSignInTeacherMainTaskInfo.data == null || ackSignInTeacherMainTaskInfo.data.task == null || ackSignInTeacherMainTaskInfo.data.task.size() == 0) {
                    return;
                }
                refreshSection(3, tasks.get(0));
            }

            @Override
            public void onException(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    // Puts the item into the given adapter section and refreshes the list on the main thread
    private void refreshSection(final int section, final Object item) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Writing by index means a later result for the same section replaces the earlier
                // one.
                adapter.getItems()[section] = item;
                // The empty view shows only while no section has an item; the list view is shown
                // in the opposite case.
                emptyView.setVisibility(adapter.countLoadedItems() == 0 ? View.VISIBLE:View.GONE);
                listView.setVisibility(adapter.countLoadedItems() != 0 ? View.VISIBLE:View.GONE);
                adapter.notifyDataSetChanged();
                // Every section that arrives runs the completion callback and ends loading, so the
                // first result to arrive already ends the refresh state.
                runCompletionCallback();
                finishLoading();
            }
        });
    }

    private void openHomeworkDetail(HomeworkBean homeworkBean) {
        // The read state is copied into the manager before setCurrentHomework runs, so the manager
        // already holds it at that call.
        HomeworkManager.getInstance().mode = NoticeStore.getInstance().queryReadState(homeworkBean.homeworkID.longValue(), homeworkBean.content.utf8());
        HomeworkManager.getInstance().setCurrentHomework(homeworkBean, true);
    }

    /**
     * Sends a sign-in reminder in two steps: the HTTP call returns the user ids to remind and an
     * optional text, then a notice packet for those users is sent through engine.
     */
    private void sendSignInNotice(AckSignInTeacherMainTaskInfo.Data.Task task) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("app_key", "YOUR_APP_KEY");
        params.put("version", "4.2");
        params.put("time", String.format(Locale.US, "%f", System.currentTimeMillis() / 1000.0));
        params.put("userid", String.valueOf(UserInfoManager.getInstance().getUserInfo().getUserId()));
        params.put("sign", SignUtil.sign(params, "YOUR_APP_KEY"));
        // taskid and date are added after the sign, so they are not covered by it.
        params.put("taskid", task.id);
        params.put("date", dateFormat.format(new Date()));
        HttpController.INSTANCE.doPost(ServerConfig.oneTouchReminderUrl, params, AckSignInWarningListInfo.class, new HttpCallback() {
            @Override
            public void onSuccess(MSBaseResponse rsp, String raw) {
                Toast toast;
                AckSignInWarningListInfo ackSignInWarningListInfo = (AckSignInWarningListInfo) rsp;
                if (ackSignInWarningListInfo.error_code != 0) {
                    toast = Toast.makeText(getActivity(), ackSignInWarningListInfo.error_msg, Toast.LENGTH_SHORT);
                } else {
                    SendNoticeMessageProtocol sendNoticeMessageProtocol = new SendNoticeMessageProtocol();
                    sendNoticeMessageProtocol.command = 24835;
                    sendNoticeMessageProtocol.sender = Long.parseLong(UserInfoManager.getInstance().getUserInfo().getXxtId());
                    sendNoticeMessageProtocol.senderName = UserInfoManager.getInstance().getUserInfo().getUserName();
                    sendNoticeMessageProtocol.messageType = 1;
                    // receiverIDs takes the JSON string from buildChildrenParams, built from the
                    // user ids the server returned.
                    sendNoticeMessageProtocol.receiverIDs = buildChildrenParams(ackSignInWarningListInfo.data.smsuserids);
                    sendNoticeMessageProtocol.receiverName = "";
                    sendNoticeMessageProtocol.memberType = 2;
                    sendNoticeMessageProtocol.contentType = 1;
                    String text = ackSignInWarningListInfo.data.smscontent;
                    // When the server sends no text, the built-in one-key reminder text from
                    // resources is used.
                    if (TextUtils.isEmpty(text)) {
                        text = getResources().getString(AppResources.string.ui_sign_in_main_onekey_content);
                    }
                    // getBytes() encodes the text with the platform's default charset.
                    sendNoticeMessageProtocol.content = text.getBytes();
                    sendNoticeMessageProtocol.hiddentag = 0;
                    sendNoticeMessageProtocol.isReceipt = 0;
                    byte[] clientPack = sendNoticeMessageProtocol.clientPack();
                    // The send_ok toast below is shown whether or not clientPack produced a
                    // packet.
                    if (clientPack != null) {
                        engine.sendMessage(new ServiceRequest(1, 0L, clientPack));
                    }
                    toast = Toast.makeText(getActivity(), getResources().getString(AppResources.string.send_ok), Toast.LENGTH_SHORT);
                }
                toast.show();
            }

            @Override
            public void onException(Throwable e) {
                // Any transport failure only shows send_failed; no notice packet is sent.
                Toast.makeText(getActivity(), getResources().getString(AppResources.string.send_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Unwraps each list item back to its HomeworkBean, keeping the order, so get(0) matches the
     * first item.
     */
    private List<HomeworkBean> extractHomeworkBeans(List<MSListItemData> list) {
        List<HomeworkBean> homeworkBeans = new ArrayList<>();
        for (MSListItemData mSListItemData : list) {
            homeworkBeans.add((HomeworkBean) mSListItemData.getDataBean());
        }
        return homeworkBeans;
    }

    /**
     * Asks the socket server for up to 10 sent messages of type 4, starting from message id 0; z
     * chooses mode 1 when true and 2 when false. The reply reaches handleSentList through
     * handleMessage.
     */
    private void loadSentNotices(boolean z) {
        NoticeSendedMessageProtocol noticeSendedMessageProtocol = new NoticeSendedMessageProtocol();
        noticeSendedMessageProtocol.command = 24841;
        noticeSendedMessageProtocol.msgId = 0L;
        noticeSendedMessageProtocol.xxtid = Long.parseLong(UserInfoManager.getInstance().getUserInfo().getXxtId());
        noticeSendedMessageProtocol.count = 10;
        noticeSendedMessageProtocol.type = 4;
        noticeSendedMessageProtocol.mode = z ? (byte) 1 : (byte) 2;
        byte[] clientPack = noticeSendedMessageProtocol.clientPack();
        if (clientPack != null) {
            this.engine.sendMessage(new ServiceRequest(1, 0L, clientPack));
        }
    }

    /**
     * Guests load nothing. The six loaders do not wait for each other, so their sections can fill
     * in any order.
     */
    private void loadAll() {
        if (engine.isGuest()) {
            return;
        }
        loadSignInStatistics();
        loadNotices();
        loadHomeworks();
        loadGroupSentMessages();
        loadHeaderCounts();
        loadLeaves();
    }

    /**
     * Loads the attendance summary for section 0 and parses the raw response text, not the typed
     * response.
     */
    private void loadSignInStatistics() {
        HashMap<String, String> hashMap = new HashMap<>();
        // Timestamp in whole seconds, truncated to int.
        int timestamp = (int) (System.currentTimeMillis() / 1000L);
        hashMap.put("appId", "YOUR_APP_ID");
        hashMap.put("timestamp", String.valueOf(timestamp));
        hashMap.put("xxt_userid", UserInfoManager.getInstance().getUserInfo().getXxtId());
        String sign = "";
        try {
            // When signing throws, sign stays an empty string and the request is still sent.
            sign = SignUtil.sign(hashMap, "YOUR_APP_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        hashMap.put("sign", sign);
        HttpController.INSTANCE.doPost(ServerConfig.teacherPieDataUrl, hashMap, new HttpCallback() {
            @Override
            public void onSuccess(MSBaseResponse response, String raw) {
                if (!TextUtils.isEmpty(raw)) {
                    try {
                        JSONObject json = new JSONObject(raw);
                        // Only code 200 fills the section. A missing field throws a JSONException,
                        // which is caught, so section 0 keeps its previous item.
                        if (json.getInt("code") != 200) {
                            return;
                        }
                        JSONObject data = json.getJSONObject("data");
                        SignInStatistics signInStatistics = new SignInStatistics();
                        signInStatistics.title = data.getString("title");
                        signInStatistics.normalCount = data.getInt("studentsValidNumber");
                        signInStatistics.askLeaveCount = data.getInt("studentsLeaveNumber");
                        signInStatistics.lateCount = data.getInt("studentsLateNumber");
                        signInStatistics.absentCount = data.getInt("studentsAbsentNumber");
                        signInStatistics.totalCount = data.getInt("studentsNumber");
                        signInStatistics.className = data.getString("className");
                        signInStatistics.date = data.getString("date");
                        refreshSection(0, signInStatistics);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onException(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Shows the first locally stored type-1 notice at once and asks NoticeStore to request the
     * list from the server. The server's reply comes back through handleNoticeList.
     */
    private void loadNotices() {
        PreferenceUtil.getInstance().setPreNoticeType(1);
        // The in-memory list is cleared before the request, so entries from an earlier load are
        // not kept alongside the new ones.
        NoticeStore.getInstance().getNoticeList().clear();
        NoticeStore.getInstance().requestNoticeList(true, 1);
        List<NoticeMessage> loadLocalNotices = NoticeStore.getInstance().loadLocalNotices(1);
        if (loadLocalNotices != null && loadLocalNotices.size() > 0) {
            refreshSection(1, loadLocalNotices.get(0));
        }
    }

    /**
     * Fetches the latest homework page and shows its first entry in section 2 only when errorCode
     * is 0.
     */
    private void loadHomeworks() {
        AppUtils2.hideKeyboard();
        HomeworkManager.getInstance().fetchPageLatest(new NetCallback() {
            @Override
            public void onResult(Object result) {
                HomeworkListRes res = (HomeworkListRes) result;
                if (res != null && res.errorCode.code.intValue() == 0) {
                    // withReadState is true, so each item also gets its read state from
                    // NoticeStore.
                    List<MSListItemData> listItems = toListItems(res.homeworks, true);
                    List<HomeworkBean> allNotYetDoneHomeWorks = extractHomeworkBeans(listItems);
                    if (allNotYetDoneHomeWorks != null && allNotYetDoneHomeWorks.size() > 0) {
                        refreshSection(2, allNotYetDoneHomeWorks.get(0));
                    }
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Same pattern as loadNotices for type 4: clears cached notices, requests replies, shows the
     * first recent notice, then asks the socket server for sent messages.
     */
    private void loadGroupSentMessages() {
        PreferenceUtil.getInstance().setPreNoticeType(4);
        EvaluationMsgDao.getInstance().getNotices().clear();
        EvaluationReplyDao.getInstance().requestReplies(true, 4);
        List<NoticeMessage> queryRecentNotices = EvaluationMsgDao.getInstance().queryRecentNotices();
        if (queryRecentNotices != null && queryRecentNotices.size() > 0) {
            refreshSection(4, queryRecentNotices.get(0));
        }
        loadSentNotices(true);
    }

    private void loadHeaderCounts() {
        // Only the sign-in task list is fetched here, which fills section 3.
        loadSignInTasks(0, 10);
    }

    private void loadLeaves() {
        // Requests page 1 of the leave requests to examine and shows the first one in section 5.
        AskLeaveManager.getInstance().fetchPagedLeaves(ServerConfig.queryExamineLeaveListUrl, 1, new AckHttpCallback() {
            @Override
            public void onSuccess(AckBase result, String raw) {
                if (result != null) {
                    List<AckLeaveDataInfo> leaves = (ArrayList) result.data;
                    // The static isToDo flag is set for any non-null result, even an empty one.
                    AckLeaveDataInfo.isToDo = true;
                    if (leaves != null && leaves.size() != 0) {
                        refreshSection(5, leaves.get(0));
                    }
                }
            }

            @Override
            public void onException(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Saves only type-1 messages from a server batch into NoticeStore. It then re-reads the local
     * store, so section 1 shows the first stored notice, not just one from this batch. An empty or
     * null batch changes nothing.
     */
    public void handleNoticeList(NoticeMessageListProtocol noticeMessageListProtocol) {
        if (noticeMessageListProtocol.messages != null && noticeMessageListProtocol.messages.size() > 0) {
            for (int i = 0; i < noticeMessageListProtocol.messages.size(); i++) {
                NoticeMessageProtocol noticeMessageProtocol = noticeMessageListProtocol.messages.get(i);
                if (noticeMessageProtocol.type == 1) {
                    NoticeStore.getInstance().saveFromServer(noticeMessageProtocol, false);
                }
            }
            List<NoticeMessage> loadLocalNotices = NoticeStore.getInstance().loadLocalNotices(1);
            if (loadLocalNotices != null && loadLocalNotices.size() > 0) {
                refreshSection(1, loadLocalNotices.get(0));
            }
        }
    }

    /**
     * Maps a sent-message packet to a NoticeMessage and stores it in EvaluationMsgDao.
     * receiverName fills both url and send target, and the attachment count is always 1.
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

    /**
     * Keeps only messages sent by the current user with type 4, stores them, and refreshes section
     * 4 from the stored recent notices.
     */
    public void handleSentList(NoticeSendedMessageProtocol noticeSendedMessageProtocol) {
        long userXxtId = Long.parseLong(UserInfoManager.getInstance().getUserInfo().getXxtId());
        if (noticeSendedMessageProtocol.messages != null && noticeSendedMessageProtocol.messages.size() > 0) {
            for (int i = 0; i < noticeSendedMessageProtocol.messages.size(); i++) {
                NoticeSendedMessageProtocol.Message message = noticeSendedMessageProtocol.messages.get(i);
                if (message.sender == userXxtId && message.type == 4) {
                    saveSentMessage(message);
                }
            }
            List<NoticeMessage> queryRecentNotices = EvaluationMsgDao.getInstance().queryRecentNotices();
            if (queryRecentNotices != null && queryRecentNotices.size() > 0) {
                refreshSection(4, queryRecentNotices.get(0));
            }
        }
    }

    @Override
    public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        // Every section is emptied and redrawn before reloading, so stale items do not stay while
        // new results arrive.
        super.onRefresh(refreshLayout);
        adapter.clearItems();
        adapter.notifyDataSetChanged();
        // Called here as well as in refreshSection, so the completion callback also runs when no
        // loader produces a result.
        runCompletionCallback();
        loadAll();
    }

    @Override
    public void handleMessage(Bundle bundle) {
        super.handleMessage(bundle);
        // Guests get no packet handling, matching loadAll.
        if (engine.isGuest()) {
            return;
        }
        // The bundle's "pack" entry holds the decoded packet; packet types other than the two
        // below are ignored.
        AbstractProtocol pack = (AbstractProtocol) bundle.get("pack");
        if (pack instanceof NoticeMessageListProtocol) {
            handleNoticeList((NoticeMessageListProtocol) pack);
        } else if (pack instanceof NoticeSendedMessageProtocol) {
            handleSentList((NoticeSendedMessageProtocol) pack);
        }
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        loadAll();
    }

    @Override
    protected void onInitEvent() {
        super.onInitEvent();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ResourceUrlBuilder resourceUrlBuilder;
                int screenId;
                // The click position is used directly as the section index of the adapter.
                switch (position) {
                    case 0:
                        resourceUrlBuilder = new ResourceUrlBuilder();
                        // userType 0 opens the attendance list page; any other type opens the
                        // attendance home page.
                        resourceUrlBuilder.url = UserInfoManager.getInstance().getUserInfo().userType == 0 ? ServerConfig.attendanceListUrl : ServerConfig.attendanceHomeUrl;
                        resourceUrlBuilder.showTitle = true;
                        resourceUrlBuilder.needLogin = true;
                        HomeMessageScreen.this.engine.setScreenParams(resourceUrlBuilder);
                        screenId = 98;
                        break;
                    case 1:
                        NoticeStore.getInstance().setCurrentNotice((NoticeMessage) adapter.getItem(position));
                        screenId = 117;
                        break;
                    case 2:
                        // Homework is opened through HomeworkManager and returns before
                        // showScreenWithHistory is called.
                        openHomeworkDetail((HomeworkBean) adapter.getItem(position));
                        return;
                    case 3:
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(Constants2.detailDataKey, (Serializable) adapter.getItem(position));
                        HomeMessageScreen.this.engine.putScreenArgs(bundle, TeacherSignInTaskScreen.TAG);
                        screenId = 10012;
                        break;
                    case 4:
                        NoticeMessage noticeMessage = (NoticeMessage) adapter.getItem(position);
                        if (noticeMessage != null) {
                            // Kind 1 opens screen 130. Any other kind first clears the selected
                            // contact node and saves the opened notice key, then opens screen 126.
                            if (noticeMessage.getNoticeKind() == 1) {
                                EvaluationMsgDao.getInstance().setCurrentNotice(noticeMessage);
                                screenId = 130;
                                break;
                            } else {
                                NoticeContactCache.getInstance(HomeMessageScreen.this.getActivity()).setSelectedNode((TreeNode) null);
                                EvaluationMsgDao.getInstance().setCurrentNotice(noticeMessage);
                                PreferenceUtil.getInstance(HomeMessageScreen.this.getActivity()).saveOpenedNoticeKey(noticeMessage.getNoticeKey());
                                screenId = 126;
                                break;
                            }
                        } else {
                            return;
                        }
                    case 5:
                        AckLeaveDataInfo ackLeaveDataInfo = (AckLeaveDataInfo) adapter.getItem(position);
                        Bundle bundle2 = new Bundle();
                        bundle2.putSerializable(Constants2.detailDataKey, ackLeaveDataInfo);
                        HomeMessageScreen.this.engine.putScreenArgs(bundle2, LeaveDetailFragment.TAG);
                        screenId = 10003;
                        break;
                    default:
                        return;
                }
                engine.showScreenWithHistory(screenId);
            }
        });
        // The sign-in button in a task row sends the one-touch reminder for that task.
        adapter.setSignInListener(new MessagesAdapter.SignInClickListener() {
            @Override
            public void onSignInClick(AckSignInTeacherMainTaskInfo.Data.Task task) {
                sendSignInNotice(task);
            }
        });
        adapter.setCheckListener(new MessagesAdapter.CheckClickListener() {
            @Override
            public void onClick(View view) {
                // The check button reloads only the leave section.
                loadLeaves();
            }
        });
    }

    @Override
    protected void onInitVariable() {
        super.onInitVariable();
        // Must run before any loader starts, because refreshSection posts through this handler.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        // The adapter is created here and attached to the list; refreshSection and the click
        // handler both read from it.
        this.adapter = new MessagesAdapter();
        listView.setAdapter(adapter);
    }
}
