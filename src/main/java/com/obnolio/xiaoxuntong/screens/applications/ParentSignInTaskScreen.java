/*
 * Lists a parent's sign-in tasks for the current class. Loading is a two-step chain. onInitData
 * posts a signed request to the find-user URL to resolve the user id, and only on success calls
 * loadTasks, which posts a signed, paged form to the task URL and appends the tasks not marked
 * status 2 to the adapter. Every ending of the chain, whether success, server error or exception,
 * runs the completion callback. Refresh empties the adapter and reruns the whole chain; tapping a
 * card or its sign-in button passes the task to the detail or publish screen.
 */
package com.obnolio.xiaoxuntong.screens.applications;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.listener.AckHttpCallback;
import com.obnolio.library.wrapper.retrofit.listener.HttpCallback;
import com.obnolio.library.wrapper.retrofit.model.AckBase;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.MSApplication;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInParentMainTaskInfo;
import com.obnolio.xiaoxuntong.constants.Constants2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.manager.SignedRequestManager;
import com.obnolio.xiaoxuntong.messages.adapter.SignInParentAdapter;
import com.obnolio.xiaoxuntong.screens.signin.SignInParentDetailScreen;
import com.obnolio.xiaoxuntong.screens.signin.SignInPublishFragment;
import com.obnolio.xiaoxuntong.util.SignUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONObject;

public class ParentSignInTaskScreen extends BaseListScreen {

    private SignInParentAdapter taskAdapter;

    /**
     * Read once when the fragment is built, so user info must be loaded by then; onInitData may
     * replace it with the server's id before loadTasks reads it.
     */
    private long userId = UserInfoManager.getInstance().getUserInfo().getUserId();

    private void loadTasks(int startid, int size) {
        // A TreeMap keeps its keys in alphabetical order, so every pass over the parameters,
        // including for the sign value, sees the same order.
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("app_key", "<APP_KEY>");
        treeMap.put("version", "4.2");
        // Seconds with six decimals; Locale.US keeps the decimal point a dot, so 1234567 ms gives
        // 1234.567000.
        treeMap.put("time", String.format(Locale.US, "%f", System.currentTimeMillis() / 1000.0));
        treeMap.put("userid", String.valueOf(userId));
        treeMap.put("classid", String.valueOf(engine.getClassId()));
        treeMap.put("startid", String.valueOf(startid));
        treeMap.put("size", String.valueOf(size));
        // Sign over all parameters put so far
        treeMap.put("sign", SignUtil.sign(treeMap, "<APP_KEY>"));
        // Dismissed in both callbacks below.
        showInProgress(getString(AppResources.StringRes2.text_loading), true, true);

        HttpController.INSTANCE
                .doPost(ServerConfig.getTasksUrl, treeMap, AckSignInParentMainTaskInfo.class, new HttpCallback() {
                    @Override
                    public void onException(Throwable exception) {
                        cancelInProgress();
                        runCompletionCallback();
                    }

                    @Override
                    public void onSuccess(MSBaseResponse response, String content) {
                        cancelInProgress();
                        AckSignInParentMainTaskInfo result = (AckSignInParentMainTaskInfo) response;
                        if (result.error_code == 0) {
                            // Missing data or tasks become an empty list; otherwise the response's
                            // own list is filtered in place.
                            List<AckSignInParentMainTaskInfo.Data.Task> tasks = (result.data == null || result.data.tasks == null) ? new ArrayList<AckSignInParentMainTaskInfo.Data.Task>() : result.data.tasks;
                            Iterator<AckSignInParentMainTaskInfo.Data.Task> iterator = tasks.iterator();
                            // Tasks with status 2 are not listed
                            while (iterator.hasNext()) {
                                if (iterator.next().status == 2) {
                                    iterator.remove();
                                }
                            }
                            // Because the filter removed items from result.data.tasks itself, a
                            // reply whose tasks are all status 2 counts as empty here. An empty
                            // reply with no tasks shown yet shows the no-data view; with tasks
                            // already shown it falls to the else branch, adds nothing and just
                            // redraws.
                            if ((result.data == null || result.data.tasks == null || result.data.tasks.size() == 0) && taskAdapter.getCount() == 0) {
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
                            // A non-zero error_code shows the server's message and leaves the list
                            // as it is.
                            Toast.makeText(getActivity(), result.error_msg, Toast.LENGTH_SHORT).show();
                            runCompletionCallback();
                        }
                    }
                });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        // Cleared before onInitData so the reloaded first page is not appended to the old tasks.
        taskAdapter.clearTasks();
        taskAdapter.notifyDataSetChanged();
        onInitData();
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        if (engine.isLoggedOut()) {
            return;
        }
        SignedRequestManager.getInstance(MSApplication.getInstance()).postSignedRequest(ServerConfig.findUserUrl, new AckHttpCallback() {
            @Override
            public void onException(Throwable exception) {
                exception.printStackTrace();
                runCompletionCallback();
            }

            @Override
            public void onSuccess(AckBase ackBase, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // errCode is read as a string and parsed, so a non-numeric value throws and
                    // ends in the catch below; a missing errCode or data only fires the callback.
                    if (jsonObject.has("errCode") && Integer.parseInt(jsonObject.getString("errCode")) == 0 && jsonObject.has("data")) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        // Falls back to the locally stored id when data has no userId.
                        userId = dataObject.optLong("userId", UserInfoManager.getInstance().getUserInfo().getUserId());
                        // Sends start id 0 and size 10 each time, so every load asks for the same
                        // page.
                        loadTasks(0, 10);
                    } else {
                        runCompletionCallback();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runCompletionCallback();
                }
            }
        });

    }

    @Override
    protected void onInitEvent() {
        super.onInitEvent();

        // The task is stored under the target screen's TAG, keyed by Constants2.detailDataKey,
        // before the screen change.
        taskAdapter.setCardClickListener(new SignInParentAdapter.OnCardClickListener() {
            @Override
            public void onCardClick(AckSignInParentMainTaskInfo.Data.Task task) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(Constants2.detailDataKey, task);
                engine.setScreenArgs(bundle, SignInParentDetailScreen.TAG);
                engine.changeScreen(10008);
            }
        });

        taskAdapter.setSignInClickListener(new SignInParentAdapter.OnSignInClickListener() {
            @Override
            public void onSignInClick(AckSignInParentMainTaskInfo.Data.Task task) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(Constants2.detailDataKey, task);
                engine.setScreenArgs(bundle, SignInPublishFragment.TAG);
                engine.changeScreen(10009);
            }
        });
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        // Built here because onInitEvent, which runs after onInitView, sets this adapter's
        // listeners.
        taskAdapter = new SignInParentAdapter();
        listView.setAdapter(taskAdapter);
    }
}
