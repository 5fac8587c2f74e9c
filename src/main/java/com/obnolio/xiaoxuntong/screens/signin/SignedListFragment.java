/*
 * Lists the users of one task fetched with status "1", the first page of SignInMainFragment2's
 * pager. On creation it reads the task from its arguments, posts a signed request to the
 * task-count endpoint and appends the returned users to its adapter. An empty view replaces the
 * list when the response brings no users and nothing is shown yet. After a non-empty load the
 * whole response goes to the TaskCountListener, which receives both the signed and not-signed
 * counts.
 */
package com.obnolio.xiaoxuntong.screens.signin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.listener.HttpCallback;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInTeacherMainTaskInfo;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInTeacherTaskCountInfo;
import com.obnolio.xiaoxuntong.adapter2.UserCountAdapter;
import com.obnolio.xiaoxuntong.constants.Constants2;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.SignUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.Locale;
import java.util.TreeMap;

public class SignedListFragment extends BaseScreenFragment implements UserCountAdapter.UserClickListener,
        com.scwang.smartrefresh.layout.listener.OnRefreshListener {

    /**
     * Set by the pager host before the view is created; it receives the response after a non-empty
     * load.
     */
    private TaskCountListener listener;

    private View emptyView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private UserCountAdapter adapter;
    /**
     * Read from the arguments in onInitData; loadSignedUsers needs it set for task.id.
     */
    private AckSignInTeacherMainTaskInfo.Data.Task task;

    private void loadSignedUsers(final int index, final int count) {
        TreeMap<String, String> params = new TreeMap<>();
        // A TreeMap keeps keys sorted, so SignUtil.sign receives the parameters in key order.
        params.put("app_key", "YOUR_APP_KEY");
        params.put("version", "4.2");
        double timestamp = System.currentTimeMillis();
        // Seconds as a fixed six-decimal string with a dot, e.g. 12345 ms gives
        // "12.345000".
        String time = String.format(Locale.US, "%f", (timestamp / 1000));
        params.put("time", time);
        params.put("taskid", task.id);
        // Status "1" is what separates this request from SignInWarningFragment's, which uses "0"
        // on the same URL.
        params.put("status", "1");
        // The signature covers the five entries above; sign is added last so it is not part of its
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
                    // The listener is told only from this branch, so tab titles keep their counts
                    // when the list stays empty.
                    if (listener != null) {
                        listener.onTaskCountLoaded(info);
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

        // mContext is set before the init steps, since onInitView builds the layout manager and
        // adapter from it.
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

    public void setListener(TaskCountListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onInitData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments no task is read and nothing is loaded, leaving the list empty
            // without the empty view.
            task = (AckSignInTeacherMainTaskInfo.Data.Task) bundle.getSerializable(Constants2.teacherTaskKey);
            // 加载详情信息
            loadSignedUsers(-1, 10);
        }

    }

    @Override
    protected void onInitEvent() {
        // Runs after onInitView, which found refreshLayout.
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void onInitView() {
        // Uses the same layout as SignInWarningFragment, but its warning button is never made
        // visible here.
        emptyView = rootView.findViewById(AppResources.IdRes2.no_data_layout);
        refreshLayout = rootView.findViewById(AppResources.IdRes2.srl_refresh);
        recyclerView = rootView.findViewById(AppResources.IdRes2.rcv_content);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new UserCountAdapter(mContext);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);

        // Load-more is off, so the list holds only what loadSignedUsers appends.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableLoadMore(false);

    }

}
