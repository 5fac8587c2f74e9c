/*
 * Lists the sign-in tasks of the logged-in teacher and lets the teacher send a one-key reminder
 * for a task. loadTasks posts a signed form with the user id to the task list URL, drops tasks of
 * status 2, appends the rest to the adapter and fires the completion callback on every outcome. A
 * tap on a task's sign-in button calls sendOneKeyNotice. It posts the task id and today's date,
 * then turns the returned recipient ids and text into a SendNoticeMessageProtocol packet sent
 * through the engine. Refresh empties the adapter and reloads from the start.
 */
package com.obnolio.xiaoxuntong.screens.applications;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.listener.HttpCallback;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.microschool.protocol.notice.SendNoticeMessageProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInTeacherMainTaskInfo;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInWarningListInfo;
import com.obnolio.xiaoxuntong.constants.Constants2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.messages.adapter.SignInTeacherTaskAdapter;
import com.obnolio.xiaoxuntong.notice.NoticeContactDao;
import com.obnolio.xiaoxuntong.screens.signin.SignInTeacherTaskDetailScreen;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.SignUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherSignInTaskScreen extends BaseListScreen {

    /**
     * Formats the current date as year-month-day in the default time zone for the reminder
     * request.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private SignInTeacherTaskAdapter taskAdapter;

    // Receiver list of the notice: the given members and their children
    private String buildReceiverJson(List<Long> ids) {
        // classIds and groupIds are always empty arrays. members and childrens run in parallel:
        // ids [5, 9] give members [5, 9] and childrens holding the child id of 5 and then of 9,
        // each looked up in NoticeContactDao.
        JSONObject content = new JSONObject();
        try {
            content.put("classIds", new JSONArray());
            content.put("groupIds", new JSONArray());
            JSONArray childrenArray = new JSONArray();
            JSONArray userIdArray = new JSONArray();
            for (long userId : ids) {
                long childrenId = NoticeContactDao.getInstance(mContext).findUserById(userId).childrenId;
                userIdArray.put(userId);
                childrenArray.put(childrenId);
            }
            // Put only after the loop, so any exception, such as findUserById returning null,
            // leaves members and childrens out, and the returned JSON holds just the two empty
            // arrays.
            content.put("members", userIdArray);
            content.put("childrens", childrenArray);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return content.toString();
    }

    private void loadTasks(int startid, int size) {
        // When logged out, nothing is requested and the completion callback does not run.
        if (engine.isLoggedOut()) {
            return;
        }
        // A TreeMap keeps its keys sorted, so every pass over the parameters, including for the
        // sign value, sees the same order.
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("app_key", "<APP_KEY>");
        treeMap.put("version", "4.2");
        // Seconds with six decimals and a dot separator under Locale.US; for example, 1234567 ms
        // gives 1234.567000.
        treeMap.put("time", String.format(Locale.US, "%f", System.currentTimeMillis() / 1000.0));
        treeMap.put("userid", String.valueOf(UserInfoManager.getInstance().getUserInfo().getUserId()));
        treeMap.put("sign", SignUtil.sign(treeMap, "<APP_KEY>"));
        showInProgress(getString(AppResources.StringRes2.text_loading), true, true);

        HttpController.INSTANCE
                .doPost(ServerConfig.getTeacherTaskListUrl, treeMap, AckSignInTeacherMainTaskInfo.class, new HttpCallback() {
                    @Override
                    public void onException(Throwable exception) {
                        cancelInProgress();
                        runCompletionCallback();
                    }

                    @Override
                    public void onSuccess(MSBaseResponse response, String content) {
                        cancelInProgress();
                        AckSignInTeacherMainTaskInfo result = (AckSignInTeacherMainTaskInfo) response;
                        if (result.error_code == 0) {
                            // A null data or task list becomes an empty list; otherwise the
                            // response list itself is filtered in place.
                            List<AckSignInTeacherMainTaskInfo.Data.Task> tasks = (result.data == null || result.data.task == null)
                                    ? new ArrayList<AckSignInTeacherMainTaskInfo.Data.Task>() : result.data.task;
                            Iterator<AckSignInTeacherMainTaskInfo.Data.Task> iterator = tasks.iterator();
                            // Tasks with status 2 are not listed
                            while (iterator.hasNext()) {
                                if (iterator.next().status == 2) {
                                    iterator.remove();
                                }
                            }
                            // The size check sees the list after filtering, so a reply of only
                            // status-2 tasks counts as empty. The no-data view appears only if the
                            // adapter holds nothing either; otherwise the else branch adds nothing
                            // and redraws.
                            if ((result.data == null || result.data.task == null || result.data.task.size() == 0) && taskAdapter.getCount() == 0) {
                                noDataLayout.setVisibility(taskAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                                listView.setVisibility(taskAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
                                runCompletionCallback();
                            } else {
                                taskAdapter.addTasks(tasks);
                                noDataLayout.setVisibility(taskAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                                listView.setVisibility(taskAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
                                taskAdapter.notifyDataSetChanged();
                                runCompletionCallback();
                            }
                        } else {
                            // A non-zero error_code shows the server's message and keeps the
                            // current list.
                            Toast.makeText(getActivity(), result.error_msg, Toast.LENGTH_SHORT).show();
                            runCompletionCallback();
                        }
                    }
                });
    }

    private void sendOneKeyNotice(AckSignInTeacherMainTaskInfo.Data.Task task) {
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("app_key", "<APP_KEY>");
        treeMap.put("version", "4.2");
        treeMap.put("time", String.format(Locale.US, "%f", System.currentTimeMillis() / 1000.0));
        treeMap.put("userid", String.valueOf(UserInfoManager.getInstance().getUserInfo().getUserId()));
        treeMap.put("sign", SignUtil.sign(treeMap, "<APP_KEY>"));
        // taskid and date are added after signing
        treeMap.put("taskid", task.id);
        treeMap.put("date", dateFormat.format(new Date()));
        // Both callbacks dismiss this indicator.
        showInProgress(getString(AppResources.StringRes2.text_loading), true, true);

        HttpController.INSTANCE
                .doPost(ServerConfig.oneTouchReminderUrl, treeMap, AckSignInWarningListInfo.class, new HttpCallback() {
                    @Override
                    public void onException(Throwable exception) {
                        // A failed request only shows the send-failed toast; no notice packet is
                        // built.
                        cancelInProgress();
                        Toast.makeText(getActivity(),
                                getResources().getString(AppResources.StringRes2.send_failed), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(MSBaseResponse response, String content) {
                        cancelInProgress();
                        AckSignInWarningListInfo result = (AckSignInWarningListInfo) response;
                        // Only a zero error_code goes on to build and send the notice packet;
                        // otherwise the server's message is shown.
                        if (result.error_code == 0) {
                            SendNoticeMessageProtocol protocol = new SendNoticeMessageProtocol();
                            protocol.command = 24835;
                            protocol.sender = Long.parseLong(UserInfoManager.getInstance().getUserInfo().getUserIdString());
                            protocol.senderName = UserInfoManager.getInstance().getUserInfo().getUserName();
                            protocol.messageType = 1;
                            // Recipients are the user ids the reminder reply returned, each paired
                            // with a child id by buildReceiverJson.
                            protocol.receiverIDs = buildReceiverJson(result.data.smsuserids);
                            protocol.receiverName = "";
                            protocol.memberType = 2;
                            protocol.contentType = 1;
                            String orgContent = result.data.smscontent;
                            // Empty or missing reply text falls back to the default one-key
                            // content string; the text is sent as bytes in the platform's default
                            // charset.
                            protocol.content = (TextUtils.isEmpty(orgContent) ? getResources()
                                    .getString(AppResources.StringRes2.ui_sign_in_main_onekey_content) : orgContent).getBytes();
                            protocol.hiddentag = 0;
                            protocol.isReceipt = 0;
                            byte[] b = protocol.clientPack();
                            // With a null pack nothing is sent, yet the send-ok toast below still
                            // shows.
                            if (b != null) {
                                engine.sendRequest(new ServiceRequest(1, 0L, b));
                            }
                            Toast.makeText(getActivity(),
                                    getResources().getString(AppResources.StringRes2.send_ok), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(),
                                    result.error_msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        // Cleared first because loadTasks appends to whatever the adapter holds.
        taskAdapter.clear();
        taskAdapter.notifyDataSetChanged();
        loadTasks(0, 10);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        // Same call as refresh, without clearing the adapter first.
        loadTasks(0, 10);
    }

    @Override
    protected void onInitEvent() {
        super.onInitEvent();

        // Task details open in the signin package's TeacherSignInTaskScreen, which shares this
        // class's simple name; the task goes in the screen args under Constants2.detailDataKey.
        taskAdapter.setOnItemClickListener(new SignInTeacherTaskAdapter.OnTaskItemClickListener() {
            @Override
            public void onItemClick(AckSignInTeacherMainTaskInfo.Data.Task task) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(Constants2.detailDataKey, task);
                engine.setScreenArgs(bundle, com.obnolio.xiaoxuntong.screens.signin.TeacherSignInTaskScreen.TAG); // where 10012 reads it
                engine.changeScreen(10012);
            }
        });

        // The sign-in button sends the reminder at once, without leaving this screen.
        taskAdapter.setOnSignInClickListener(new SignInTeacherTaskAdapter.OnSignInClickListener() {
            @Override
            public void onSignInClick(AckSignInTeacherMainTaskInfo.Data.Task task) {
                sendOneKeyNotice(task);
            }
        });

    }

    @Override
    protected void onInitView() {
        super.onInitView();
        // Created here so onInitEvent, which runs after onInitView, can set its listeners.
        taskAdapter = new SignInTeacherTaskAdapter();
        listView.setAdapter(taskAdapter);
    }
}
