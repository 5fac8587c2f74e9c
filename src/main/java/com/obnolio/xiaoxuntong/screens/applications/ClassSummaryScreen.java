/*
 * Shows one attendance summary row for the current user, fetched from teacherPieDataUrl with a
 * signed POST. A code 200 reply becomes a single SignInStatistics that replaces the adapter
 * contents. Any other code, an empty body or a parse error leaves the adapter unchanged and only
 * updates visibility and ends loading. A refresh clears the row first, so a failed reload shows
 * the empty view. Tapping the row opens an attendance page chosen by user type.
 */
package com.obnolio.xiaoxuntong.screens.applications;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.listener.HttpCallback;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.message.ResourceUrlBuilder;
import com.obnolio.xiaoxuntong.messages.adapter.SignInStatistics;
import com.obnolio.xiaoxuntong.messages.adapter.TeacherCheckAdapter;
import com.obnolio.xiaoxuntong.util.SignUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ClassSummaryScreen extends BaseListScreen {
    /**
     * Holds at most one SignInStatistics, since each successful reply replaces the items with a
     * one-element list.
     */
    private TeacherCheckAdapter summaryAdapter;

    private void loadClassSummary() {
        // While requests are blocked nothing is sent.
        if (engine.isRequestBlocked()){
            return;
        }
        final String url = ServerConfig.teacherPieDataUrl;

        // 拼接请求参数
        final HashMap<String, String> params = new HashMap<>();
        // This is the time in seconds, truncated to int; for example, 12345678 ms becomes 12345.
        final int currentTime_ac = (int) (System.currentTimeMillis() / 1000L);
        final String appID_ac = "YOUR_APP_ID";

        params.put("appId", appID_ac);
        params.put("timestamp", String.valueOf(currentTime_ac));
        params.put("xxt_userid", UserInfoManager.getInstance().getUserInfo().getUserIdString());

        // If signing throws, the request still goes out with an empty sign value.
        String sign_ac = "";
        try {
            sign_ac = SignUtil.sign(params, "YOUR_SIGN_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This is added only after signing, so the sign covers just appId, timestamp and
        // xxt_userid.
        params.put("sign", sign_ac);

        // 获取content数据
        HttpController.INSTANCE.doPost(url, params, new HttpCallback() {
            @Override
            public void onException(Throwable e) {
                e.printStackTrace();
                emptyView.setVisibility(summaryAdapter.getCount()==0? View.VISIBLE:View.GONE);
                listView.setVisibility(summaryAdapter.getCount()==0? View.GONE:View.VISIBLE);
                finishLoading();
            }

            @Override
            public void onSuccess(MSBaseResponse baseResponse, String dataResult) {
                // An empty body is treated like an error: the old row stays and loading ends.
                if (TextUtils.isEmpty(dataResult)) {
                    emptyView.setVisibility(summaryAdapter.getCount()==0? View.VISIBLE:View.GONE);
                    listView.setVisibility(summaryAdapter.getCount()==0? View.GONE:View.VISIBLE);
                    finishLoading();
                    return;
                }
                try {
                    JSONObject jsonDATA = new JSONObject(dataResult);
                    // getInt throws if code is missing or not a number, which leads into the catch
                    // below.
                    int code = jsonDATA.getInt("code");
                    if (code == 200) {
                        // Every field is required. A missing one throws before setItems, so a
                        // partly filled summary is never shown.
                        JSONObject object = jsonDATA.getJSONObject("data");
                        SignInStatistics statistics = new SignInStatistics();
                        statistics.title = object.getString("title");
                        statistics.normalCount = object.getInt("studentsValidNumber");
                        statistics.askLeaveCount = object.getInt("studentsLeaveNumber");
                        statistics.lateCount = object.getInt("studentsLateNumber");
                        statistics.absentCount = object.getInt("studentsAbsentNumber");
                        statistics.totalCount = object.getInt("studentsNumber");
                        statistics.className = object.getString("className");
                        statistics.date = object.getString("date");
                        List<SignInStatistics> statisticsList=new ArrayList<>();
                        statisticsList.add(statistics);
                        // This replaces rather than appends, so the list always ends up with
                        // exactly this one row.
                        summaryAdapter.setItems(statisticsList);
                        emptyView.setVisibility(summaryAdapter.getCount()==0? View.VISIBLE:View.GONE);
                        listView.setVisibility(summaryAdapter.getCount()==0? View.GONE:View.VISIBLE);
                        summaryAdapter.notifyDataSetChanged();
                        runCompletionCallback();
                        finishLoading();
                    }else{
                        // A non-200 code keeps whatever row was there; after a refresh that is
                        // none, so the empty view shows.
                        emptyView.setVisibility(summaryAdapter.getCount()==0? View.VISIBLE:View.GONE);
                        listView.setVisibility(summaryAdapter.getCount()==0? View.GONE:View.VISIBLE);
                        finishLoading();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emptyView.setVisibility(summaryAdapter.getCount()==0? View.VISIBLE:View.GONE);
                    listView.setVisibility(summaryAdapter.getCount()==0? View.GONE:View.VISIBLE);
                    finishLoading();
                }
            }
        });

    }

    @Override
    public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        // Clearing before the request means a failed or non-200 reply leaves the empty view
        // visible instead of stale data.
        summaryAdapter.clear();
        summaryAdapter.notifyDataSetChanged();
        runCompletionCallback();
        loadClassSummary();
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        loadClassSummary();

    }

    @Override
    protected void onInitEvent() {
        super.onInitEvent();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                ResourceUrlBuilder url=new ResourceUrlBuilder();
                // userType 0 opens attendanceIndexUrl, and any other type opens attendanceHomeUrl.
                // The builder is handed to the engine before screen 98 is shown, so that screen
                // can read it.
                url.sid=UserInfoManager.getInstance().getUserInfo().userType==0? ServerConfig.attendanceIndexUrl:ServerConfig.attendanceHomeUrl;
                url.loaded=true;
                url.closeOnBack=true;
                engine.setResourceUrl(url);
                engine.showScreen(98);
            }
        });
    }

    @Override
    protected void onInitView() {
        super.onInitView();

        // Created here and attached to listView; every callback reads its count.
        summaryAdapter = new TeacherCheckAdapter();
        listView.setAdapter(summaryAdapter);

    }
}
