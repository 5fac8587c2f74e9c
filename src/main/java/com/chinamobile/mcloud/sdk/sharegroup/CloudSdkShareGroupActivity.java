/*
 * Shows the signed-in user's share groups as a paged list fetched from the queryGroup endpoint.
 * requestGroupInfo fetches 20 groups per page and either replaces or appends the adapter data,
 * then posts MSG_EMPTY or MSG_ERROR to handleMessage, which switches between the list, the retry
 * state and the create-group prompt. Page 1 is reloaded on each resume, on pull-down, on the retry
 * button, on delete or edit broadcasts and on an UpdateShareGroupEvent, while pull-up advances
 * mIndex. Tapping a row opens that group's file list, and the title-bar icon and the empty-state
 * button both open the create screen.
 */
package com.chinamobile.mcloud.sdk.sharegroup;

import com.bumptech.glide.Glide;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.RequestBuilder;
import android.graphics.drawable.Drawable;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkCallback;
import com.chinamobile.mcloud.sdk.base.base.NoDoubleClickListener;
import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.data.McsAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.McsPageParameter;
import com.chinamobile.mcloud.sdk.base.data.McsShareGroup;
import com.chinamobile.mcloud.sdk.base.data.McsUserLatestDynamicInfo;
import com.chinamobile.mcloud.sdk.base.data.querygroup.McsQueryGroupReq;
import com.chinamobile.mcloud.sdk.base.data.querygroup.McsQueryGroupRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.record.CloudSdkRecordUtil;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.base.util.DoubleClickUtil;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.event.UpdateShareGroupEvent;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkStringUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkCommonMultiStatusLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkMiddleMultilineTextView;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkPullRefreshLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.chinamobile.mcloud.sdk.sharegroup.file.CloudSdkShareGroupFileListActivity;

import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description 共享相册列表页
 */
@Route(path = "/shareGroup/cloudSdk/CloudSdkShareGroupActivity")
public class CloudSdkShareGroupActivity extends ShareGroupBaseActivity {

    /**
     * Registered in onCreate for the delete and edit actions and unregistered in onDestroy, so the
     * two calls must stay paired.
     */
    private ShareGroupReceiver mShareGroupReceiver;

    protected final int MSG_REFRESH_FILE_LIST_ADAPTER = 1001;
    /**
     * What codes for handleMessage: MSG_EMPTY is sent after every successful response and
     * MSG_ERROR after every failed one.
     */
    protected final int MSG_EMPTY = 1002;
    protected final int MSG_ERROR = 1003;
    private RecyclerView mRecyclerView;
    private ShareGroupAdapter mShareGroupAdapter;
    private CloudSdkCommonMultiStatusLayout mMultiStatusLayout;
    private View mCreateGroupLayout;
    private Button mBtnCreate;
    private CloudSdkPullRefreshLayout mPullRefreshLayout;
    private CloudSdkTitleBar mTitleBar;

    /**
     * Minimum gap in milliseconds between two row taps that may open a group, checked in addition
     * to DoubleClickUtil.
     */
    private static final long TIME = 500;
    /**
     * Time of the last row tap, updated on every tap whether or not it opened a group.
     */
    private long lastTime = 0;

    /**
     *	默认第一页
     */
    private int mIndex = 1;

    /**
     * Pull-down restarts at page 1 and re-enables pull-up; pull-up moves mIndex forward before
     * requesting, and the error path in requestGroupInfo moves it back if that page fails.
     */
    private CloudSdkPullRefreshLayout.onRefreshListener onRefreshListener = new CloudSdkPullRefreshLayout.onRefreshListener() {
        @Override
        public void onDownRefresh() {
            mPullRefreshLayout.setPullUpEnable(true);
            mIndex = 1;
            requestGroupInfo(mIndex,true);
        }

        @Override
        public void onUpRefresh() {
            mIndex++;
            requestGroupInfo(mIndex,false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores today's date as yyyyMMdd under this key each time the screen is created.
        SharePreferencesUtil.putString("key_card_share_group_date", DateUtil.format(System.currentTimeMillis(), "yyyyMMdd"));
        setContentView(R.layout.activity_cloud_share_group);
        // initView binds every view that requestGroupInfo and handleMessage use, so it has to run
        // here, before onResume issues the first request.
        initView();
        initBroadcast();
    }

    private void initBroadcast(){
        mShareGroupReceiver = new ShareGroupReceiver();
        IntentFilter itFilter = new IntentFilter();
        itFilter.addAction("com.chinamobile.mcloud.sdk.sharegroup.setting.DeleteShareGroup");
        itFilter.addAction("com.chinamobile.mcloud.sdk.sharegroup.setting.EditShareGroup");
        registerReceiver(mShareGroupReceiver, itFilter);
    }

    class ShareGroupReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions trigger the same reload of page 1, which replaces the list rather than
            // appending.
            if(intent.getAction().equals("com.chinamobile.mcloud.sdk.sharegroup.setting.DeleteShareGroup")
                    ||intent.getAction().equals("com.chinamobile.mcloud.sdk.sharegroup.setting.EditShareGroup")){
                requestGroupInfo(1, true);
            }

        }
    }

    @Override
    protected void handleMessage(Message msg) {
        // Hidden for every message, so the create prompt can appear only in the empty branch
        // below.
        mCreateGroupLayout.setVisibility(View.GONE);
        switch (msg.what) {
            case MSG_ERROR:
                mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.REFRESH);
                break;
            case MSG_EMPTY:
                // Both branches clear the status overlay; the create prompt is shown only when the
                // adapter holds no rows.
                if (mShareGroupAdapter.getItemCount() > 0) {
                    mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.NONE);
                } else {
                    mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.NONE);
                    mCreateGroupLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    protected void initFileListRecyclerView() {
        mRecyclerView = findViewById(R.id.recyclerView);
        mShareGroupAdapter = new ShareGroupAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mShareGroupAdapter);

        mShareGroupAdapter.setOnItemClickListener((v,p) -> {
            // Two guards apply: DoubleClickUtil first, then the 500 ms gap. With lastTime 0, a tap
            // at 1000 opens the group; a tap at 1300 is 300 ms later, so it only moves lastTime to
            // 1300; a tap at 1900 is 600 ms after that and opens again.
            if(DoubleClickUtil.isFastClick()){
                return;
            }
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastTime > TIME) {
                lastTime = currentTime;
                // Passes the tapped group's groupID, groupName, optNickName and headUrl, read from
                // the adapter at position p.
                CloudSdkShareGroupFileListActivity.startActivity(this,
                        mShareGroupAdapter.getItem(p).groupID,mShareGroupAdapter.getItem(p).groupName,mShareGroupAdapter.getItem(p).optNickName,mShareGroupAdapter.getItem(p).headUrl);
            }else{
                lastTime = currentTime;
            }
        });
    }

    public void initTitleBar(){
        mTitleBar = findViewById(R.id.title_bar);
        SystemUtil.resizeTitleBar(mTitleBar);
        SystemUtil.translucentStatusBar(this);
        SystemUtil.refreshStatusBarTextColor(this, true);
        mTitleBar.setBackClickListener(v -> finish());
        mTitleBar.setRightFirstIconClickListener(v ->{
            // Request code 2001 is shared with the empty-state create button; the list itself is
            // reloaded in onResume when this screen returns.
            startActivityForResult(new Intent(this, CloudSdkCreateShareGroupActivity.class),2001);
            CloudSdkRecordUtil.onRecordEvent(getContext(),"SDK.Android.share.center.mainpage.click.creatgroup");
        });
    }

    public void initView() {
        initTitleBar();
        initFileListRecyclerView();
        mMultiStatusLayout = findViewById(R.id.multi_status_layout);
        mMultiStatusLayout.setRefreshBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry button shown after MSG_ERROR: returns to the loading state and reloads
                // page 1.
                mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.LOADING);
                requestGroupInfo(1, true);
            }
        });
        mCreateGroupLayout = findViewById(R.id.ll_create_share_group);
        mBtnCreate = findViewById(R.id.btn_create);
        mPullRefreshLayout = findViewById(R.id.pull_refresh_layout);
        mPullRefreshLayout.setOnRefresh(onRefreshListener);

        // Stays in the loading state until the first response posts MSG_EMPTY or MSG_ERROR.
        mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.LOADING);
        mBtnCreate.setOnClickListener(new NoDoubleClickListener(){
            @Override
            public void onNoDoubleClick(View v) {
                startActivityForResult(new Intent(getContext(), CloudSdkCreateShareGroupActivity.class),2001);
                CloudSdkRecordUtil.onRecordEvent(getContext(),"SDK.Android.share.center.mainpage.click.creatgroup");
            }
        });
    }

    /**
     * Adapter over McsShareGroup rows; its data is replaced or appended only by requestGroupInfo.
     */
    class ShareGroupAdapter extends RecyclerBaseAdapter<McsShareGroup, MyViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            McsShareGroup result = getData().get(position);

            McsUserLatestDynamicInfo dynamicInfo = result.userLatestDynamicInfo;
            holder.tvTitle.setText(result.groupName);
            // With a latest-activity record, the subtitle names who posted and the contentAmount,
            // and the date comes from that record's createTime; without one, it shows a default
            // line and the group's lastUpdateTime.
            if(dynamicInfo != null){
                // A nickname is masked with * only when it looks like a phone number; without a
                // nickname the account name is used instead and is always masked.
                if(!TextUtils.isEmpty(dynamicInfo.nickName)){
                    holder.tvContent.setText(String.format(getResources().getString(R.string.cloud_group_news_content_text), CloudSdkStringUtil.isPhoneNumber(dynamicInfo.nickName)
                            ? CloudSdkStringUtil.fuzzySensitiveText(dynamicInfo.nickName,"*") : dynamicInfo.nickName, dynamicInfo.contentAmount));
                } else {
                    String nickName = dynamicInfo.nickName;
                    if(TextUtils.isEmpty(nickName)){
                        nickName = dynamicInfo.accountInfo.accountName;
                    }
                    holder.tvContent.setText(String.format(getResources().getString(R.string.cloud_group_news_content_text), CloudSdkStringUtil.fuzzySensitiveText(nickName,"*")
                            , dynamicInfo.contentAmount));
                }
                // An empty createTime skips the date update for this row.
                if(!TextUtils.isEmpty(dynamicInfo.createTime)){
                    formatDate(holder.toDay, holder.yesterday, holder.tvDate, dynamicInfo.createTime);
                }
            } else {
                formatDate(holder.toDay, holder.yesterday, holder.tvDate, result.lastUpdateTime);
                holder.tvContent.setText(getResources().getString(R.string.can_sharing_photos));
            }

            // Loads the group cover center-cropped, showing the no-file image as a placeholder
            // while it loads.
            Glide.with(CloudSdkShareGroupActivity.this.getContext()).load(result.headUrl).placeholder(R.mipmap.ic_img_family_nofile).transform(new CenterCrop()).into(holder.ivGroupType);
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(getBaseContext()).inflate(R.layout.item_cloud_share_group, parent, false));
        }

    }

    /**
     * Reads time as yyyyMMddHHmmss and compares its day against the holder's today and yesterday
     * strings. The same day shows HH:mm, the previous day shows 昨天, other days in the current year
     * show MM月dd日, and older ones add the year, so a time at 08:30 today displays as 08:30.
     */
    private void formatDate(String toDay, String yesterday, TextView textView, String time){
        String yearCurrent = DateUtil.format(time, "yyyyMMddHHmmss", "yyyy");
        String date = DateUtil.format(time, "yyyyMMddHHmmss", "yyyyMMdd");
        if(toDay.equals(date)){
            date = DateUtil.format(time, "yyyyMMddHHmmss", "HH:mm");
        } else if(yesterday.equals(date)){
            date = "昨天";
        } else {
            if(yearCurrent.equals(String.valueOf(DateUtil.getCurrentYear()))){
                date = DateUtil.format(time, "yyyyMMddHHmmss", "MM月dd日");
            } else {
                date = DateUtil.format(time, "yyyyMMddHHmmss", "yyyy年MM月dd日");
            }
        }
        textView.setText(date);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Computed once when the holder is created and reused by formatDate on each bind.
         */
        private String toDay;
        private String yesterday;
        CloudSdkMiddleMultilineTextView tvTitle;
        CloudSdkMiddleMultilineTextView tvContent;
        ImageView ivGroupType;
        TextView tvDate;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            toDay = DateUtil.getToday("yyyyMMdd");
            yesterday = DateUtil.getYesterday("yyyyMMdd");
            ivGroupType = itemView.findViewById(R.id.iv_group_type);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvContent = itemView.findViewById(R.id.tv_content);
            tvDate = itemView.findViewById(R.id.tv_date);
        }
    }

    /**
     * Delivered on the main thread through the EventBus registration made in
     * ShareGroupBaseActivity.onCreate; reloads page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreateShareGroupEvent(UpdateShareGroupEvent event) {
        requestGroupInfo(1, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mShareGroupReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CloudSdkRecordUtil.onPagePauseSimple(CloudSdkShareGroupActivity.this, "SDK.Android.share.center.mainpage.load");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page 1 each time the screen becomes visible, including the first time and on
        // return from the create or file-list screens.
        requestGroupInfo(1, true);
        CloudSdkRecordUtil.onPageLoad("SDK.Android.share.center.mainpage.load");
    }

    /**
     * isRefresh true replaces the list with page index and resets mIndex; false appends page
     * index, which the pull-up listener has already stored in mIndex. The callbacks capture index
     * and isRefresh, so a late response is still applied as the kind of load that started it.
     */
    public void requestGroupInfo(int index,boolean isRefresh) {
        if(isRefresh){
            mIndex = index;
            mPullRefreshLayout.setPullUpEnable(true);
        }
        final UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        Map<String,String> headerMap = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
        String params;
        McsQueryGroupReq mcsQueryGroupReq =new McsQueryGroupReq();
        McsAccountInfo accountInfo = new McsAccountInfo();
        accountInfo.accountName= userInfo.getAccount();
        accountInfo.accountType = "1";
        mcsQueryGroupReq.accountInfo = accountInfo;
        McsPageParameter pageParameter = new McsPageParameter();
        pageParameter.pageNum = index;
        // This page size of 20 must match the 20 in the end-of-list check in onSuccess.
        pageParameter.pageSize = 20;
        pageParameter.isReturnTotal = "1";
        mcsQueryGroupReq .pageParameter = pageParameter;

        String url = CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER+"/isbo/openApi/queryGroup";
        params = JsonUtil.object2JsonString(mcsQueryGroupReq);
        CloudSdkBaseNetWork.getInstance().requestJson("",url, params,
                headerMap, new CloudSdkCallback<McsQueryGroupRsp>() {

                    @Override
                    public void onError(String errorCode, @Nullable String errorMsg, @Nullable Response response) {
                        // Rolls back a failed load-more so the next pull-up asks for the same page
                        // again, but only if no refresh or later load has changed mIndex in the
                        // meantime; for example, a failed page 3 returns mIndex to 2.
                        if(!isRefresh && mIndex == index){
                            mIndex--;
                        }
                        mPullRefreshLayout.stopRefresh(600);
                        // MSG_ERROR switches the status layout to its retry state.
                        mHandler.sendEmptyMessage(MSG_ERROR);
                    }

                    @Override
                    public void onSuccess(McsQueryGroupRsp data, String errorMsg, Response response) {
                        List<McsShareGroup> groupList = data.groupList;
                        if(groupList != null){
                            // Adapter changes are made on the UI thread, and this runnable is
                            // posted before MSG_EMPTY is sent below, because handleMessage reads
                            // the adapter count.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(isRefresh){
                                        mShareGroupAdapter.setData(groupList);
                                    }else {
                                        mShareGroupAdapter.addData(groupList);
                                    }
                                    mShareGroupAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                        // Sent even when groupList is null, so the loading overlay is cleared on
                        // every success.
                        mHandler.sendEmptyMessage(MSG_EMPTY);
                        // Disables pull-up once the pages fetched cover the total: with
                        // totalAmount 45, page 2 gives 40 and keeps it on, while page 3 gives 60
                        // and turns it off.
                        if(index*20>= data.totalAmount){
                            mPullRefreshLayout.setPullUpEnable(false);
                        }
                        mPullRefreshLayout.stopRefresh(300);
                    }

                });
    }

    public interface OnSuccessListener{
        public void onSuccess();
    }

}
