/*
 * Shows a parent the sign-in tasks of the engine's class, leaving out any task whose status is 2.
 * onCreateView binds the views, then onInitData posts a signed user lookup; only a successful
 * reply sets userId and calls loadTasks, which posts a signed request for the first ten tasks. The
 * reply is filtered, then either the empty view is shown or the tasks are appended to the adapter.
 * Tapping a card or its sign-in control puts that task in a bundle for another screen and asks the
 * engine to show it.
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
import com.obnolio.library.wrapper.retrofit.listener.AckHttpCallback;
import com.obnolio.library.wrapper.retrofit.listener.HttpCallback;
import com.obnolio.library.wrapper.retrofit.model.AckBase;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.MSApplication;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInParentMainTaskInfo;
import com.obnolio.xiaoxuntong.adapter2.RunningTaskAdapter;
import com.obnolio.xiaoxuntong.constants.Constants2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.manager.SignedRequestManager;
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

import org.json.JSONObject;

/**
 * Serves as the card and sign-in click listener of its own adapter and as the refresh listener of
 * its own layout.
 */
public class ParentSignInStatusFragment extends BaseScreenFragment implements
        RunningTaskAdapter.CardClickListener, RunningTaskAdapter.SignInClickListener, OnRefreshListener {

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
    private RunningTaskAdapter adapter;

    /**
     * Starts as the stored user's id when the fragment is constructed, and is replaced by the
     * lookup in onInitData before loadTasks reads it.
     */
    private long userId = UserInfoManager.getInstance().getUserInfo().getUserId();

    /**
     * startId and size go into the request as paging values; the only call here asks for the first
     * page of ten.
     */
    private void loadTasks(int startId, int size) {
        // A TreeMap iterates its keys in sorted order, whatever order they were put in.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("app_key", "<APP_SECRET>");
        params.put("version", "4.2");
        // Seconds with six decimals: 1500 ms gives "1.500000". Locale.US keeps the decimal
        // separator a dot whatever the device locale.
        params.put("time", String.format(Locale.US, "%f", System.currentTimeMillis() / 1000.0));
        params.put("userid", String.valueOf(userId));
        // The class id comes from the engine at call time, so the list follows whatever class it
        // holds then.
        params.put("classid", String.valueOf(engine.getClassId()));
        params.put("startid", String.valueOf(startId));
        params.put("size", String.valueOf(size));
        // The signature is computed before "sign" is added, so the sign value is not among its own
        // inputs.
        String sign = SignUtil.sign(params, "<APP_SECRET>");
        params.put("sign", sign);
        // Both callbacks dismiss this progress indicator first, so it does not stay up on failure.
        showInProgress(getString(AppResources.StringRes2.text_loading), true, true);
        HttpController.INSTANCE.doPost(ServerConfig.getTasksUrl,
                params, AckSignInParentMainTaskInfo.class, new HttpCallback() {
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
                        AckSignInParentMainTaskInfo ack =
                                (AckSignInParentMainTaskInfo) response;

                        // A non-zero error code shows the server's message and leaves the list and
                        // empty view untouched.
                        if (ack.error_code != 0) {
                            Toast.makeText(getActivity(), ack.error_msg, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // When the reply has a list, tasks is that same list, so the removals
                        // below also change ack.data.tasks.
                        List<AckSignInParentMainTaskInfo.Data.Task> tasks = ack.data != null && ack.data.tasks != null
                                ? ack.data.tasks : new ArrayList<AckSignInParentMainTaskInfo.Data.Task>();
                        // Removing through the iterator avoids the ConcurrentModificationException
                        // that list removal inside a for-each loop would raise.
                        Iterator<AckSignInParentMainTaskInfo.Data.Task> it = tasks.iterator();
                        while (it.hasNext()) {
                            if (it.next().status == 2) {
                                it.remove();
                            }
                        }
                        // Checked after filtering: a reply of three tasks, all with status 2,
                        // leaves zero, and with an empty adapter the empty view is shown. If the
                        // adapter already holds items, an empty reply keeps the list visible and
                        // appends nothing.
                        if ((ack.data == null || ack.data.tasks == null || ack.data.tasks.size() == 0)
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
        // The init steps run in this order because onInitEvent and the callbacks started by
        // onInitData use the views that onInitView looks up.
        cancelFullScreen();
        rootView = inflater.inflate(AppResources.LayoutRes.ui_sign_in_main_fragment, container, false);
        // Taken from the parent container, so the inflated views and the adapter share its
        // context.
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

    /**
     * Looks up the user first and loads tasks only after a successful reply. A network error, a
     * non-zero or non-numeric errCode, a missing "data" object or unparseable JSON prints a
     * trace where there is one, shows the empty view, and no tasks are requested.
     */
    @Override
    protected void onInitData() {
        SignedRequestManager.getInstance(MSApplication.getInstance()).postSignedRequest(
                ServerConfig.findUserUrl, new AckHttpCallback() {
                    @Override
                    public void onException(Throwable e) {
                        e.printStackTrace();
                        showNoData();
                    }

                    @Override
                    public void onSuccess(AckBase ack, String strResult) {
                        try {
                            JSONObject object = new JSONObject(strResult);
                            if (object.has("errCode") && Integer.parseInt(object.getString("errCode")) == 0) {
                                if (object.has("data")) {
                                    JSONObject dataObj = object.getJSONObject("data");
                                    userId = dataObj.optLong("userId", UserInfoManager.getInstance().getUserInfo().getUserId());
                                    loadTasks(0, 10);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showNoData();
                    }
                });
    }

    /**
     * Puts the page in the same state as the empty-reply branch of loadTasks; used when the user
     * lookup fails.
     */
    private void showNoData() {
        rootView.setBackground(getResources().getDrawable(AppResources.ColorRes2.white));
        noDataLayout.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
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
        // Lays the task cards out in a single vertical column.
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        adapter = new RunningTaskAdapter(mContext);
        adapter.setCardClickListener(this);
        adapter.setSignInClickListener(this);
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
        // Left to the base class; this screen adds no handling of its own.
        super.refresh(isRefresh, info);

    }

    @Override
    public void onBack() {
        // Back navigation is handed to the engine.
        engine.goBack();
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
    public void onCardClick(AckSignInParentMainTaskInfo.Data.Task item) {
        // The tapped task goes into the bundle under the shared detail key.
        Bundle bundle = new Bundle();
        bundle.putSerializable(Constants2.detailDataKey, item);
        // The bundle is stored against the detail screen's tag before the screen is shown.
        engine.setScreenBundle(bundle, SignInParentDetailScreen.TAG);
        // Asks the engine for screen 10008.
        engine.showScreen(10008);
    }

    /**
     * The task of the tapped sign-in control is handed to the publish screen the same way a card
     * goes to the detail screen.
     */
    @Override
    public void onSignInClick(AckSignInParentMainTaskInfo.Data.Task item) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(Constants2.detailDataKey, item);
        engine.setScreenBundle(bundle, SignInPublishFragment.TAG);
        // Asks the engine for screen 10009.
        engine.showScreen(10009);
    }
}
