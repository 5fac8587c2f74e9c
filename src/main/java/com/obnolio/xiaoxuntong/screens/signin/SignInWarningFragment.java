/*
 * Shows the users of one task fetched with status "0" and lets the teacher send them a warning
 * notice. On creation it fetches the list from the task-count endpoint, appends the users to the
 * adapter and passes the response to the TaskCountListener. The warning button, enabled only when
 * the task's status is 1, asks the warning-list endpoint for recipients and message text, packs a
 * SendNoticeMessageProtocol and hands it to the engine. Both requests fill a TreeMap of
 * parameters, sign it with SignUtil and show a progress dialog that each callback cancels.
 */
package com.obnolio.xiaoxuntong.screens.signin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.listener.HttpCallback;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.microschool.protocol.notice.SendNoticeMessageProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInTeacherMainTaskInfo;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInTeacherTaskCountInfo;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInWarningListInfo;
import com.obnolio.xiaoxuntong.adapter2.UserCountAdapter;
import com.obnolio.xiaoxuntong.constants.Constants2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.notice.NoticeContactDao;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.SignUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignInWarningFragment extends BaseScreenFragment implements UserCountAdapter.UserClickListener,
        com.scwang.smartrefresh.layout.listener.OnRefreshListener {

    private TextView warningButton;
    /**
     * Set by the pager host before this page's view is created, so a load's result can reach it.
     */
    private TaskCountListener listener;

    private View emptyView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private UserCountAdapter adapter;
    private AckSignInTeacherMainTaskInfo.Data.Task task;

    /**
     * Formats the request date in the device's default locale, e.g. "2020-03-05" style with
     * zero-padded month and day.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Builds the receiver JSON with empty classIds and groupIds. It fills members and childrens as
     * parallel arrays, so entry i of childrens is the child of member i. If any lookup throws, the
     * catch returns null.
     */
    private String buildMemberJson(List<Long> userIds) {
        JSONObject object = new JSONObject();
        try {
            // classIds and groupIds are left empty, so the receivers are given only through
            // members and childrens.
            object.put("classIds", new JSONArray());
            object.put("groupIds", new JSONArray());
            JSONArray memberArray = new JSONArray();
            JSONArray childrenArray = new JSONArray();
            for (long id : userIds) {
                // One contact lookup per id; ids keep their order, and a duplicate id gives a
                // duplicate entry in both arrays.
                long childId = NoticeContactDao.getInstance(mContext).findUserById(id).childrenId;
                memberArray.put(id);
                childrenArray.put(childId);
            }
            object.put("members", memberArray);
            object.put("childrens", childrenArray);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return object.toString();
    }

    private void loadTaskCount(final int index, final int count) {
        TreeMap<String, String> params = new TreeMap<>();
        // A TreeMap keeps the keys sorted, so SignUtil.sign receives the parameters in key order
        // whatever order they are put in.
        params.put("app_key", "YOUR_APP_KEY");
        params.put("version", "4.2");
        // Seconds as a fixed six-decimal string, e.g. 12345 ms gives "12.345000". Locale.US
        // keeps the separator a dot whatever the device locale.
        double timestamp = System.currentTimeMillis();
        String time = String.format(Locale.US, "%f", (timestamp / 1000));
        params.put("time", time);
        params.put("taskid", task.id);
        // This page asks for status "0"; SignedListFragment posts the same request to the same URL
        // with status "1".
        params.put("status", "0");
        // The signature covers the five entries above; sign is put last so it is not part of its
        // own input.
        String sign = SignUtil.sign(params, "YOUR_APP_KEY");
        params.put("sign", sign);

        showInProgress(getString(AppResources.StringRes2.text_loading), true, true);
        HttpController.INSTANCE.doPost(ServerConfig.SIGN_IN_TASK_COUNT_URL, params, AckSignInTeacherTaskCountInfo.class, new HttpCallback() {
            @Override
            public void onException(Throwable e) {
                cancelInProgress();
                // A failed request shows the empty view only when nothing is listed yet; otherwise
                // the current list stays.
                if (adapter.getItems() == null || adapter.getItems().size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(MSBaseResponse response, String httpResponse) {
                cancelInProgress();
                AckSignInTeacherTaskCountInfo info = (AckSignInTeacherTaskCountInfo) response;
                // A non-zero error_code shows the server's message and leaves the views and
                // listener untouched.
                if (info.error_code != 0) {
                    Toast.makeText(getActivity(), info.error_msg, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The empty view wins only when the response has no users and the adapter holds
                // none either.
                if ((info.data == null || info.data.users == null || info.data.users.size() == 0)
                        && (adapter.getItems() == null || adapter.getItems().size() == 0)) {
                    emptyView.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    // Users are appended, not replaced, so a second load adds its users after
                    // those already shown.
                    adapter.getItems().addAll(info.data.users);
                    adapter.notifyDataSetChanged();
                    // The listener hears only from this branch, so tab counts are not updated when
                    // the list stays empty.
                    if (listener != null) {
                        listener.onTaskCountLoaded(info);
                    }
                }
            }
        });
    }

    private void sendWarningNotice(AckSignInTeacherMainTaskInfo.Data.Task task) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("app_key", "YOUR_APP_KEY");
        params.put("version", "4.2");
        double timestamp = System.currentTimeMillis();
        // Same six-decimal seconds format as in loadTaskCount.
        String time = String.format(Locale.US, "%f", (timestamp / 1000));
        params.put("time", time);
        params.put("userid", String.valueOf(UserInfoManager.getInstance().getUserInfo().getUserId()));
        // The signature covers only app_key, version, time and userid; taskid and date are put
        // afterwards and so are not part of it.
        String sign = SignUtil.sign(params, "YOUR_APP_KEY");
        params.put("sign", sign);
        params.put("taskid", task.id);
        // Today's date in yyyy-MM-dd, from the dateFormat field.
        params.put("date", dateFormat.format(new Date()));

        showInProgress(getString(AppResources.StringRes2.text_loading), true, true);
        HttpController.INSTANCE.doPost(ServerConfig.SIGN_IN_WARNING_LIST_URL, params, AckSignInWarningListInfo.class, new HttpCallback() {
            @Override
            public void onException(Throwable e) {
                cancelInProgress();
                Toast.makeText(getActivity(), getResources().getString(AppResources.StringRes2.send_failed), Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSuccess(MSBaseResponse response, String httpResponse) {
                cancelInProgress();
                AckSignInWarningListInfo info = (AckSignInWarningListInfo) response;
                // On a server error only its message is shown and no notice is sent.
                if (info.error_code != 0) {
                    Toast.makeText(getActivity(), info.error_msg, Toast.LENGTH_SHORT).show();
                } else {
                    // 发送通信协议
                    SendNoticeMessageProtocol protocol = new SendNoticeMessageProtocol();
                    protocol.command = 24835;
                    // The sender id is parsed from its string form; a non-numeric id throws
                    // NumberFormatException here.
                    protocol.sender = Long.parseLong(UserInfoManager.getInstance().getUserInfo().getUserIdString());
                    protocol.senderName = UserInfoManager.getInstance().getUserInfo().getUserName();
                    protocol.messageType = 1;
                    // Recipients come from smsuserids in the response; a null result from
                    // buildMemberJson shows the failure toast and nothing is sent.
                    protocol.receiverIDs = buildMemberJson(info.data.smsuserids);
                    if (protocol.receiverIDs == null) {
                        Toast.makeText(getActivity(), getResources().getString(AppResources.StringRes2.send_failed), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    protocol.receiverName = "";
                    protocol.memberType = 2;
                    protocol.contentType = 1;
                    String content = info.data.smscontent;
                    // A null or empty smscontent falls back to the app's default warning text.
                    if (TextUtils.isEmpty(content)) {
                        content = getResources().getString(AppResources.StringRes2.ui_sign_in_main_onekey_content);
                    }
                    // getBytes() with no argument encodes in the platform's default charset.
                    protocol.content = content.getBytes();
                    protocol.hiddentag = 0;
                    protocol.isReceipt = 0;
                    // A null pack result counts as failure; the success toast only confirms the
                    // body was handed to the engine.
                    byte[] body = protocol.clientPack();
                    if (body != null) {
                        engine.sendRequest(new ServiceRequest(1, 0L, body));
                        Toast.makeText(getActivity(), getResources().getString(AppResources.StringRes2.send_ok), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(AppResources.StringRes2.send_failed), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
    }


    @Override
    public void onUserClick(AckSignInTeacherTaskCountInfo.Data.User user) {

    }

    @Override
    public void handleMessage(Bundle message) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onBack() {
        engine.popScreen();
    }

    public void refresh(boolean isTab, Object extra) {
        super.refresh(isTab, extra);
    }

    public void refresh(boolean isTab) {
    }

    public void onStart() {
        super.onStart();
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // mContext is set before the init steps, which build the layout manager and adapter from
        // it.
        cancelFullScreen();
        rootView = inflater.inflate(AppResources.LayoutRes.ui_sign_in_teacher_task_sign_fragment, container, false);
        mContext = container.getContext();

        // 初始化变量
        onInitVariable();
        // 初始化界面
        onInitView();
        // 初始化事件
        onInitEvent();
        // 初始化数据
        onInitData();

        isExit = false;
        engine.onScreenShow();

        return rootView;
    }


    public void onResume() {
        super.onResume();
        engine.onScreenShow();
    }


    /**
     * Must be called before the first load completes, or that load's counts are not passed on.
     */
    public void setListener(TaskCountListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onInitData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            task = (AckSignInTeacherMainTaskInfo.Data.Task) bundle.getSerializable(Constants2.teacherTaskKey);
            // The task must be in the arguments; only status 1 enables the button and gets the
            // blue background, any other status leaves it disabled and gray.
            warningButton.setEnabled(task.status == 1);
            warningButton.setBackground(mContext.getResources().getDrawable(task.status == 1 ? AppResources.DrawableRes2.corners_20dp_blue : AppResources.DrawableRes2.gray_btn_bg_k12));
            // 加载详情信息
            loadTaskCount(-1, 10);
        }

    }

    /**
     * Runs after onInitView, since both listeners attach to views found there.
     */
    @Override
    protected void onInitEvent() {
        refreshLayout.setOnRefreshListener(this);
        warningButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends with the task field read in onInitData.
                sendWarningNotice(task);
            }
        });
    }

    @Override
    protected void onInitView() {
        warningButton = rootView.findViewById(AppResources.IdRes2.once_warning_btn);
        // The shared layout is also used by SignedListFragment; only this page makes the button
        // visible.
        warningButton.setVisibility(View.VISIBLE);

        emptyView = rootView.findViewById(AppResources.IdRes2.no_data_layout);
        refreshLayout = rootView.findViewById(AppResources.IdRes2.srl_refresh);
        recyclerView = rootView.findViewById(AppResources.IdRes2.rcv_content);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new UserCountAdapter(mContext);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);

        // Load-more is off, so the list holds only what loadTaskCount appends.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableLoadMore(false);

    }

}
