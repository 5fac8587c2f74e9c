/*
 * Shows the current user's attendance records from parentAttendDataUrl, loaded when data is
 * initialised and on each refresh. The POST is signed the same way as the class summary: appId, a
 * seconds timestamp and the user id go into SignUtil, then the sign is added. In a code 200 reply,
 * data maps keys to arrays of records, and all arrays are flattened into one list that replaces
 * the adapter contents. Other codes, empty bodies and parse errors keep the current rows. Any row
 * tap opens the same attendance page, chosen by user type.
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
import com.obnolio.xiaoxuntong.messages.adapter.AttendanceRecord;
import com.obnolio.xiaoxuntong.messages.adapter.CheckNoticeAdapter;
import com.obnolio.xiaoxuntong.util.SignUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentAttendanceScreen extends BaseListScreen {
    /**
     * Holds the flattened records of the last reply that parsed in full.
     */
    private CheckNoticeAdapter attendanceAdapter;

    private void loadAttendance() {
        // While requests are blocked nothing is sent.
        if (engine.isRequestBlocked()){
            return;
        }
        final String url = ServerConfig.parentAttendDataUrl;
        final HashMap<String, String> params = new HashMap<>();
        // This is the time in seconds, truncated to int; for example, 98765432 ms becomes 98765.
        final int currentTime_ac = (int) (System.currentTimeMillis() / 1000L);
        final String appID_ac = "YOUR_APP_ID";
        params.put("appId", appID_ac);
        params.put("timestamp", String.valueOf(currentTime_ac));
        params.put("xxt_userid", UserInfoManager.getInstance().getUserInfo().getUserIdString());
        String sign_ac = "";
        try {
            // If signing throws, sign_ac stays empty and the POST is still made.
            sign_ac = SignUtil.sign(params, "YOUR_SIGN_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This goes in last, so the sign is computed over the other three parameters only.
        params.put("sign", sign_ac);

        HttpController.INSTANCE.doPost(url, params, new HttpCallback() {
            @Override
            public void onException(Throwable e) {
                e.printStackTrace();
                emptyView.setVisibility(attendanceAdapter.getCount()==0? View.VISIBLE:View.GONE);
                listView.setVisibility(attendanceAdapter.getCount()==0? View.GONE:View.VISIBLE);
                finishLoading();
            }

            @Override
            public void onSuccess(MSBaseResponse baseResponse, String dataResult) {
                // An empty body keeps the current rows and just ends loading.
                if (TextUtils.isEmpty(dataResult)) {
                    emptyView.setVisibility(attendanceAdapter.getCount()==0? View.VISIBLE:View.GONE);
                    listView.setVisibility(attendanceAdapter.getCount()==0? View.GONE:View.VISIBLE);
                    finishLoading();
                    return;
                }
                try {
                    JSONObject jsonDATA = new JSONObject(dataResult);
                    int code = jsonDATA.getInt("code");
                    if (code == 200) {
                        List<AttendanceRecord> records = new ArrayList<>();
                        JSONObject dataObject = jsonDATA.getJSONObject("data");
                        // Each key holds an array of records. Records are appended key by key in
                        // the order keys() yields them, then by array index. For example, key A
                        // with 2 entries and key B with 1 gives A0, A1, B0.
                        Iterator<String> keys = dataObject.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            JSONArray array = dataObject.getJSONArray(key);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                AttendanceRecord record = new AttendanceRecord();
                                // Every field is required. One missing or mistyped field throws,
                                // and the whole reply is dropped in the catch, leaving the
                                // previous rows in place.
                                record.studNumber = object.getString("stud_number");
                                record.userId = object.getString("user_id");
                                record.userName = object.getString("user_name");
                                record.msg = object.getString("msg");
                                record.img = object.getString("img");
                                record.optTime = object.getString("opt_time");
                                record.optType = object.getString("opt_type");
                                record.status = object.getInt("status");
                                record.inoutType = object.getString("inout_type");
                                records.add(record);
                            }
                        }
                        // This runs only after the whole reply has parsed, and it replaces rather
                        // than appends. An empty data object yields zero records and shows the
                        // empty view.
                        attendanceAdapter.setItems(records);
                        emptyView.setVisibility(attendanceAdapter.getCount()==0? View.VISIBLE:View.GONE);
                        listView.setVisibility(attendanceAdapter.getCount()==0? View.GONE:View.VISIBLE);
                        attendanceAdapter.notifyDataSetChanged();
                        runCompletionCallback();
                        finishLoading();

                    }else{
                        // A non-200 code keeps the current rows; after a refresh there are none,
                        // so the empty view shows.
                        emptyView.setVisibility(attendanceAdapter.getCount()==0? View.VISIBLE:View.GONE);
                        listView.setVisibility(attendanceAdapter.getCount()==0? View.GONE:View.VISIBLE);
                        finishLoading();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emptyView.setVisibility(attendanceAdapter.getCount()==0? View.VISIBLE:View.GONE);
                    listView.setVisibility(attendanceAdapter.getCount()==0? View.GONE:View.VISIBLE);
                    finishLoading();
                }
            }
        });
    }

    @Override
    public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        // Clearing first means a failed reload shows the empty view rather than the old records.
        attendanceAdapter.clear();
        attendanceAdapter.notifyDataSetChanged();
        runCompletionCallback();
        loadAttendance();
    }

    @Override
    protected void onInitData() {
        super.onInitData();

        loadAttendance();

    }

    @Override
    protected void onInitEvent() {
        super.onInitEvent();
        // The tapped position is not used, so every row opens the same page.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ResourceUrlBuilder url=new ResourceUrlBuilder();
                // userType 0 selects attendanceIndexUrl and any other type selects
                // attendanceHomeUrl. The builder is set on the engine before screen 98 is shown.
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

        // Created here and attached to listView; the loader and refresh read and replace its
        // items.
        attendanceAdapter = new CheckNoticeAdapter();
        listView.setAdapter(attendanceAdapter);
    }
}
