/*
 * Lists the current teacher's sign-in tasks and lets the teacher send a one-touch reminder for a
 * task. onCreateView runs the init steps in order, and onInitData starts a signed POST whose
 * callback drops tasks with status 2, appends the rest to the adapter and switches between the
 * list and an empty view. The adapter calls back here on clicks. A task tap passes the task to the
 * detail screen through an engine bundle. A sign-in tap posts a reminder request and, on success,
 * packs a notice message for the returned users and hands it to the engine.
 */
package com.obnolio.xiaoxuntong.screens.signin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.listener.HttpCallback;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.microschool.protocol.notice.SendNoticeMessageProtocol;
import com.obnolio.xiaoxuntong.AppResources.ColorRes;
import com.obnolio.xiaoxuntong.AppResources.IdRes;
import com.obnolio.xiaoxuntong.AppResources.LayoutRes;
import com.obnolio.xiaoxuntong.AppResources.StringRes;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInTeacherMainTaskInfo;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInWarningListInfo;
import com.obnolio.xiaoxuntong.adapter2.RunningTaskAdapter2;
import com.obnolio.xiaoxuntong.constants.Constants2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.notice.NoticeContactDao;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.SignUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the adapter's two click interfaces so row and sign-in taps on the list come back to
 * this fragment.
 */
public class SignInMainFragment extends BaseScreenFragment implements com.scwang.smartrefresh.layout.listener.OnRefreshListener, RunningTaskAdapter2.RunningTaskClickListener, RunningTaskAdapter2.SignInClickListener {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RunningTaskAdapter2 adapter;
    private ImageView publishButton;
    /**
     * Formats only the "date" parameter of the reminder request, as four-digit year, month and day
     * joined by hyphens, in the device's default locale and time zone.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Shown in place of the refresh layout when no tasks are loaded.
     */
    private View noDataLayout;

    @Override
    public void handleMessage(Bundle bundle) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onBack() {
        engine.goBack();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        cancelFullScreen();
        rootView = inflater.inflate(LayoutRes.ui_sign_in_main_fragment, container, false);
        // The context must be set here, before onInitView uses it for the layout manager and
        // adapter.
        mContext = container.getContext();

        // Views must exist before onInitEvent attaches listeners, and before onInitData, whose
        // callback writes to the adapter, noDataLayout and refreshLayout.
        onInitVariable();
        onInitView();
        onInitEvent();
        onInitData();
        isExit = false;
        engine.onScreenShown();
        return rootView;
    }

    @Override
    protected void onInitData() {
        // Starts the only task load of this screen; the list is filled in the request's callback.
        loadTasks(0, 10);
    }

    @Override
    protected void onInitEvent() {
        refreshLayout.setOnRefreshListener(this);
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                engine.changeScreen(10015);
            }
        });
    }

    @Override
    protected void onInitView() {
        noDataLayout = rootView.findViewById(IdRes.no_data_layout);
        refreshLayout = rootView.findViewById(IdRes.srl_refresh);
        recyclerView = rootView.findViewById(IdRes.rcv_content);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RunningTaskAdapter2(mContext);
        adapter.setTaskClickListener(this);
        adapter.setSignInClickListener(this);
        recyclerView.setAdapter(adapter);
        publishButton = rootView.findViewById(IdRes.publish);
        publishButton.setVisibility(View.VISIBLE);
        // With load-more off, the list holds only what task loads have appended.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableLoadMore(false);
    }

    @Override
    public void refresh(boolean b) {

    }

    @Override
    public void refresh(boolean b, Object obj) {
        super.refresh(b, obj);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The engine is told the screen is shown on every resume, not only once at the end of
        // onCreateView.
        engine.onScreenShown();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {

    }

    /**
     * Posts a reminder request for one task. When the server answers with error code 0, it builds
     * a notice message for the users the server names and passes it to the engine.
     */
    private void sendWarnings(AckSignInTeacherMainTaskInfo.Data.Task data) {
        TreeMap<String, String> map = new TreeMap<>();
        map.put("app_key", "APP_KEY_PLACEHOLDER");
        map.put("version", "4.2");
        // Seconds since the epoch with six decimals, e.g. 1700000000123 ms gives
        // "1700000000.123000". Locale.US keeps the decimal separator a dot whatever the device
        // language.
        map.put("time", String.format(Locale.US, "%f", System.currentTimeMillis() / 1000.0));
        map.put("userid", String.valueOf(UserInfoManager.getInstance().getUserInfo().getUserId()));
        // 签名只包含以上参数
        String sign = SignUtil.getSign(map, "APP_KEY_PLACEHOLDER");
        // The sign is added after it is computed, so it is not part of its own input.
        map.put("sign", sign);
        map.put("taskid", data.id);
        map.put("date", dateFormat.format(new Date()));

        // Each callback path cancels this progress indicator first.
        showInProgress(getString(StringRes.text_loading), true, true);

        HttpController.INSTANCE.doPost(ServerConfig.oneTouchReminderUrl, map,
                AckSignInWarningListInfo.class,
                new HttpCallback() {
                    @Override
                    public void onException(Throwable e) {
                        cancelInProgress();
                        Toast.makeText(getActivity(), getResources().getString(StringRes.send_failed), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(MSBaseResponse response, String s) {
                        cancelInProgress();
                        AckSignInWarningListInfo object = (AckSignInWarningListInfo) response;
                        // A nonzero error code shows the server's message and sends no notice.
                        if (object.error_code != 0) {
                            Toast.makeText(getActivity(), object.error_msg, Toast.LENGTH_SHORT).show();
                        } else {
                            SendNoticeMessageProtocol pro = new SendNoticeMessageProtocol();
                            pro.command = 0x6103;
                            pro.sender = Long.parseLong(UserInfoManager.getInstance().getUserInfo().getUserIdString());
                            pro.senderName = UserInfoManager.getInstance().getUserInfo().getUserName();
                            pro.messageType = 1;
                            // Converts the server's user ids into the receiver JSON; ids that
                            // cannot be resolved are left out.
                            pro.receiverIDs = buildReceiverJson(object.data.smsuserids);
                            pro.receiverName = "";
                            pro.memberType = 2;
                            pro.contentType = 1;
                            String content = object.data.smscontent;
                            // An empty or null server text falls back to the built-in reminder
                            // text.
                            if (TextUtils.isEmpty(content)) {
                                content =getResources().getString(StringRes.ui_sign_in_main_onekey_content);
                            }
                            // getBytes uses the platform default charset, which on Android is
                            // UTF-8.
                            pro.content = content.getBytes(); // 消息内容
                            pro.hiddentag = 0;
                            pro.isReceipt = 0;

                            byte[] bytes = pro.clientPack();
                            // When packing gives null nothing is sent, yet the success toast below
                            // is still shown.
                            if (bytes != null) {
                                ServiceRequest serviceRequest = new ServiceRequest(1, 0L, bytes);
                                engine.sendRequest(serviceRequest);
                            }
                            Toast.makeText(getActivity(), getResources().getString(StringRes.send_ok), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Builds the same signed parameter set as sendWarnings, without task or date fields, and posts
     * it to the task-list URL.
     */
    private void loadTasks(int page, int count) {
        TreeMap<String, String> map = new TreeMap<>();
        map.put("app_key", "APP_KEY_PLACEHOLDER");
        map.put("version", "4.2");
        map.put("time", String.format(Locale.US, "%f", System.currentTimeMillis() / 1000.0));
        map.put("userid", String.valueOf(UserInfoManager.getInstance().getUserInfo().getUserId()));
        String sign = SignUtil.getSign(map, "APP_KEY_PLACEHOLDER");
        map.put("sign", sign);

        showInProgress(getString(StringRes.text_loading), true, true);

        HttpController.INSTANCE.doPost(ServerConfig.getTeacherTaskListUrl, map,
                AckSignInTeacherMainTaskInfo.class,
                new HttpCallback() {
                    @Override
                    public void onException(Throwable e) {
                        cancelInProgress();
                    }

                    @Override
                    public void onSuccess(MSBaseResponse response, String s) {
                        cancelInProgress();
                        // A page left before the answer came has no views or resources to fill.
                        if (!isAdded()) {
                            return;
                        }
                        AckSignInTeacherMainTaskInfo object = (AckSignInTeacherMainTaskInfo) response;
                        if (object.error_code != 0) {
                            Toast.makeText(getActivity(), object.error_msg, Toast.LENGTH_SHORT).show();
                        } else {
                            // A response without a data object yields null tasks, and nothing is
                            // appended.
                            List<AckSignInTeacherMainTaskInfo.Data.Task> tasks = object.data != null ? object.data.task : null;
                            if (tasks != null) {
                                // An explicit iterator is needed to remove while looping; removing
                                // from the list inside a for-each would throw
                                // ConcurrentModificationException.
                                Iterator<AckSignInTeacherMainTaskInfo.Data.Task> iterator = tasks.iterator();
                                while (iterator.hasNext()) {
                                    AckSignInTeacherMainTaskInfo.Data.Task next = iterator.next();
                                    if (next.status == 2) {
                                        iterator.remove();
                                    }
                                }
                            }
                            // object.data.task is the list just filtered, so this counts only
                            // tasks that survived the filter. If the server returns 3 tasks all
                            // with status 2 and the adapter is empty, the empty view is shown. If
                            // the adapter already has rows, the list stays visible.
                            if ((object.data != null && object.data.task != null && object.data.task.size() != 0) || (adapter.getItems() != null && adapter.getItems().size() != 0)) {
                                rootView.setBackground(getResources().getDrawable(ColorRes.transparent));
                                noDataLayout.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                                if (tasks != null) {
                                    // Appends without clearing, so a second load adds its tasks
                                    // after those already shown.
                                    adapter.getItems().addAll(tasks);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                // White background with the empty view; the refresh layout is
                                // hidden.
                                rootView.setBackground(getResources().getDrawable(ColorRes.white));
                                noDataLayout.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    @Override
    public void onTaskClick(AckSignInTeacherMainTaskInfo.Data.Task data) {
        Bundle bundle = new Bundle();
        // The bundle is stored under the detail screen's tag before the screen change, so that
        // screen can read the task when it is shown.
        bundle.putSerializable(Constants2.detailDataKey, data);
        engine.setScreenBundle(bundle, TeacherSignInTaskScreen.TAG);
        engine.changeScreen(10012);
    }

    @Override
    public void onSignInClick(AckSignInTeacherMainTaskInfo.Data.Task data) {
        // A sign-in tap only triggers the reminder request; the list is not reloaded afterwards.
        sendWarnings(data);
    }

    //构建一个新的json数据来传送收件人id
    private String buildReceiverJson(List<Long> receivers) {
        JSONObject object = new JSONObject();
        try {
            object.put("classIds", new JSONArray());
            object.put("groupIds", new JSONArray());
            JSONArray childArray = new JSONArray();
            JSONArray senderArray = new JSONArray();
            for (long receiver : receivers) {
                try {
                    // The lookup runs before either put, so a receiver whose lookup throws is
                    // added to neither array and the two arrays stay aligned.
                    long childId = NoticeContactDao.getInstance(mContext).findUserById(receiver).childrenId;
                    senderArray.put(receiver);
                    childArray.put(childId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            object.put("members", senderArray);
            object.put("childrens", childArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the outer block fails, the object is returned with whatever fields were added before
        // the failure.
        return object.toString();
    }
}
