/*
 * Binds the audio group of the recent-changes feed: a count header, a nested list of music items
 * and a "more" entry. An item tap routes to the audio player with the item's content info. A
 * "more" tap routes to the more-news screen with tab id 3 and mCurrentDate. Both taps record an
 * analytics event whose name is chosen by the cached FUNCTION_ID: 1 gives the fcloud name, and any
 * other value gives the pcloud name. onBindViewHolder fills the header from the group's sum and
 * swaps the inner adapter's data.
 */
package com.chinamobile.mcloud.sdk.main.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentItem;
import com.chinamobile.mcloud.sdk.base.data.qryResentChange.McsTypeChangeInfo;
import com.chinamobile.mcloud.sdk.base.record.CloudSdkRecordUtil;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.CloudCacheMemoryUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.main.R;
import com.chinamobile.mcloud.sdk.main.adapter.MusicNewsAdapter;

import java.util.HashMap;
import java.util.Map;

public class MusicViewHolder extends MainNewsBaseViewHolder<McsTypeChangeInfo> {

    private TextView tv_action;
    private View layout_more;
    private MusicNewsAdapter mAdapter;

    public MusicViewHolder(@NonNull View itemView) {
        super(itemView);
        tv_action = itemView.findViewById(R.id.tv_action);
        layout_more = itemView.findViewById(R.id.layout_more);
        RecyclerView recyclerView = itemView.findViewById(R.id.recyclerview);

        mAdapter = new MusicNewsAdapter();
        mAdapter.setOnItemClickListener((view, position) -> {
            McsContentItem fileBean= mAdapter.getItem(position);
            // A tap on a missing item, or on one without contentInfo, returns before anything is
            // opened or recorded.
            if (fileBean == null || fileBean.contentInfo == null)
                return;
            didSelectMusicWithFileNode(itemView.getContext(), fileBean.contentInfo);
            if(CloudCacheMemoryUtil.get("FUNCTION_ID", 0)==1){
                CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.fcloud.lattest.more");
            }else {
                CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.pcloud.lattest.preview");
            }
        });
        recyclerView.setAdapter(mAdapter);

        // Tab id 3 and the current date tell the more-news screen which list to open. The date is
        // read at tap time.
        layout_more.setOnClickListener(v -> {
            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("TabInfoId", 3);
            paramsMap.put("date",mCurrentDate);
            ActivityUtil.startActivity("/main/cloudSdk/CloudSdkMoreNewsActivity", paramsMap);

            if(CloudCacheMemoryUtil.get("FUNCTION_ID", 0)==1){
                CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.fcloud.lattest.more");
            }else {
                CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.pcloud.lattest.more");
            }
        });
    }


    /**
     * The full content info object is put in the route parameters under "data". Its presentURL is
     * only written to the log before the player screen is started.
     */
    private void didSelectMusicWithFileNode(Context context, McsContentInfo fileNode) {
        Logger.i("File", "音乐播放地址:" + fileNode.presentURL);
        Map<String,Object> paramsMap=new HashMap<>();
        paramsMap.put("data", fileNode);
        ActivityUtil.startActivity("/community/cloudSdk/CloudSdkAudioPlayActivity",paramsMap);
    }

    @Override
    public void onBindViewHolder(McsTypeChangeInfo info) {
        // The header uses the group's sum, while the list shows whatever contentItems holds.
        // Replacing the whole list calls for a full notifyDataSetChanged.
        tv_action.setText(String.format("新增%1$s个音频",info.sum));
        mAdapter.setData(info.contentItems);
        mAdapter.notifyDataSetChanged();
    }
}
