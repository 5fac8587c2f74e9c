/*
 * Shows a teacher's sign-in tasks, leaving out any task whose status is 1. onCreateView binds the
 * views and onInitData calls loadTasks at once, with no user lookup first. loadTasks posts a
 * signed request for the stored user, filters the reply, then either shows the empty view or
 * appends the tasks to the adapter. Tapping a task hands it to a task screen through the engine,
 * and a view click switches the engine's tab while it is on its main screen.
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
import com.obnolio.xiaoxuntong.adapter2.FinishedTaskAdapter2;
import com.obnolio.xiaoxuntong.constants.Constants2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.databinding.ClickHandler;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.SignUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Serves as the task click listener of its own adapter, as a view click handler and as its own
 * refresh listener.
 */
public class TeacherSignInTaskFragment extends BaseScreenFragment implements
        FinishedTaskAdapter2.FinishedTaskClickListener, ClickHandler, OnRefreshListener {

    /**
     * Shown in place of the list when there is nothing to show; every path here toggles it
     * opposite to refreshLayout.
     */
    private View noDataLayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Holds the list that replies append to; it is created in onInitView and never cleared in this
     * class.
     */
    private FinishedTaskAdapter2 adapter;

    private void loadTasks(int startId, int size) {
        // A TreeMap iterates its keys in sorted order, whatever order they were put in.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("app_key", "rddA7oLR07B4utPdAyjqdD==");
        params.put("version", "4.2");
        // Seconds with six decimals: 1500 ms gives "1.500000". Locale.US keeps the decimal
        // separator a dot whatever the device locale.
        params.put("time", String.format(Locale.US, "%f", System.currentTimeMillis() / 1000.0));
        // The user id is read from UserInfoManager at call time; unlike the parent screens there
        // is no lookup or class id.
        params.put("userid", String.valueOf(UserInfoManager.getInstance().getUserInfo().getUserId()));
        // The signature is computed before "sign" is added, so the sign value is not among its own
        // inputs.
        String sign = SignUtil.sign(params, "<APP_SECRET>");
        params.put("sign", sign);
        // Both callbacks dismiss this progress indicator first, so it does not stay up on failure.
        showInProgress(getString(AppResources.StringRes2.text_loading), true, true);
        HttpController.INSTANCE.doPost(ServerConfig.getTeacherTaskListUrl,
                params, AckSignInTeacherMainTaskInfo.class, new HttpCallback() {
                    @Override
                    public void onException(Throwable e) {
                        // On a network failure only the progress is dismissed; the list and the
                        // empty view keep their state.
                        cancelInProgress();
                    }

                    @Override
                    public void onSuccess(MSBaseResponse response, String strResult) {
                        cancelInProgress();
                        // A page left before the answer came has no views or resources to fill.
                        if (!isAdded()) {
                            return;
                        }
                        AckSignInTeacherMainTaskInfo ack =
                                (AckSignInTeacherMainTaskInfo) response;

                        // A non-zero error code shows the server's message and leaves the list and
                        // empty view untouched.
                        if (ack.error_code != 0) {
                            Toast.makeText(getActivity(), ack.error_msg, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The reply's list field is named task here; when present, tasks is that
                        // same list, so the removals below also change it.
                        List<AckSignInTeacherMainTaskInfo.Data.Task> tasks = ack.data != null && ack.data.task != null
                                ? ack.data.task : new ArrayList<AckSignInTeacherMainTaskInfo.Data.Task>();
                        // Removing through the iterator avoids the ConcurrentModificationException
                        // that list removal inside a for-each loop would raise.
                        Iterator<AckSignInTeacherMainTaskInfo.Data.Task> it = tasks.iterator();
                        while (it.hasNext()) {
                            if (it.next().status == 1) {
                                it.remove();
                            }
                        }

                        // Checked after filtering: a reply whose tasks all have status 1 leaves
                        // zero, and with an empty adapter the empty view is shown. If the adapter
                        // already holds items, an empty reply keeps the list visible and appends
                        // nothing.
                        if ((ack.data == null || ack.data.task == null || ack.data.task.size() == 0)
                                && (adapter.getItems() == null || adapter.getItems().size() == 0)) {
                            rootView.setBackground(getResources().getDrawable(AppResources.ColorRes2.white));
                            noDataLayout.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                            return;
                        } else {
                            rootView.setBackground(getResources().getDrawable(AppResources.ColorRes2.transparent));
                            noDataLayout.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                        }
                        // Appends rather than replaces, so items from an earlier reply stay in
                        // front of the new ones.
                        adapter.getItems().addAll(tasks);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The init steps run in this order because onInitEvent and the callback started by
        // onInitData use the views that onInitView looks up.
        cancelFullScreen();
        rootView = inflater.inflate(AppResources.LayoutRes.ui_sign_in_main_fragment, container, false);
        mContext = container.getContext();
        onInitVariable();
        onInitView();
        onInitEvent();
        onInitData();
        isExit = false;
        // Also called in onResume, so the engine hears of this screen on creation and each time it
        // comes back.
        engine.onScreenShown();

        return rootView;
    }

    @Override
    protected void onInitData() {
        // Requests the first page of ten at once; this is the only call to loadTasks here.
        loadTasks(0, 10);
    }

    @Override
    protected void onInitEvent() {
        // The listener is registered, but onRefresh below does nothing, so a pull does not reload.
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void onInitView() {
        noDataLayout = rootView.findViewById(AppResources.IdRes2.no_data_layout);
        refreshLayout = rootView.findViewById(AppResources.IdRes2.srl_refresh);
        recyclerView = rootView.findViewById(AppResources.IdRes2.rcv_content);
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        adapter = new FinishedTaskAdapter2(mContext);
        adapter.setOnTaskClickListener(this);
        recyclerView.setAdapter(adapter);
        // Both load-more modes are off; only the first page is ever requested here.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableLoadMore(false);
    }

    /**
     * Nothing is reloaded here; the list is filled only through onInitData.
     */
    @Override
    public void refresh(boolean isRefresh) {
    }

    @Override
    public void refresh(boolean isRefresh, Object info) {
        super.refresh(isRefresh, info);

    }

    @Override
    public void onBack() {
        // Back navigation is handed to the engine.
        engine.goBack();
    }

    @Override
    public void onClick(View v) {
        // Outside the main screen the click does nothing; inside it the engine switches to tab 1.
        if (engine.isOnMainScreen()) {
            engine.switchTab(1, true);
        }
    }

    @Override
    public void handleMessage(Bundle data) {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        engine.onScreenShown();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * A pull-to-refresh gesture reaches here and is ignored.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
    }

    @Override
    public void onTaskClick(AckSignInTeacherMainTaskInfo.Data.Task item) {
        Bundle bundle = new Bundle();
        // The tapped task goes into the bundle under the shared detail key used by the parent
        // screens too.
        bundle.putSerializable(Constants2.detailDataKey, item);
        // The bundle is stored against the task screen's tag before the screen is shown.
        engine.setScreenBundle(bundle, TeacherSignInTaskScreen.TAG);
        // Asks the engine for screen 10012.
        engine.showScreen(10012);
    }
}
