/*
 * Binds the "other files" group of the recent-changes feed. It uses the same layout pieces as the
 * document and audio holders: a count header, a nested item list and a "more" entry. An item tap
 * opens the document preview activity with the item's content info. A "more" tap routes to the
 * more-news screen with tab id 5 and mCurrentDate. Each tap also records an analytics event whose
 * name depends on the cached FUNCTION_ID: 1 selects fcloud, and anything else, including the
 * default 0, selects pcloud.
 */
package com.chinamobile.mcloud.sdk.main.adapter.viewholder;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.community.activity.CloudSdkDocumentPreviewActivity;
import com.chinamobile.mcloud.sdk.base.data.McsContentItem;
import com.chinamobile.mcloud.sdk.base.data.qryResentChange.McsTypeChangeInfo;
import com.chinamobile.mcloud.sdk.base.record.CloudSdkRecordUtil;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.CloudCacheMemoryUtil;
import com.chinamobile.mcloud.sdk.main.R;
import com.chinamobile.mcloud.sdk.main.adapter.OtherNewsAdapter;

import java.util.HashMap;
import java.util.Map;

public class OtherViewHolder extends MainNewsBaseViewHolder<McsTypeChangeInfo> {

    private TextView tv_action;
    private View layout_more;
    private OtherNewsAdapter mAdapter;

    public OtherViewHolder(@NonNull View itemView) {
        super(itemView);
        tv_action = itemView.findViewById(R.id.tv_action);
        layout_more = itemView.findViewById(R.id.layout_more);
        RecyclerView recyclerView = itemView.findViewById(R.id.recyclerview);

        mAdapter = new OtherNewsAdapter();
        mAdapter.setOnItemClickListener((view, position) -> {
            McsContentItem fileBean= mAdapter.getItem(position);
            // Without contentInfo the handler returns before starting the preview, so no event is
            // recorded for that tap.
            if(null == fileBean.contentInfo){
                return;
            }
            Intent intent = new Intent(itemView.getContext(),
                    CloudSdkDocumentPreviewActivity.class);
            // The preview activity receives the content info through the INTENT_CONTENT_CLASS
            // extra, as in the document holder.
            intent.putExtra("INTENT_CONTENT_CLASS", fileBean.contentInfo);
            itemView.getContext().startActivity(intent);
            if(CloudCacheMemoryUtil.get("FUNCTION_ID", 0)==1){
                CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.fcloud.lattest.more");
            }else {
                CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.pcloud.lattest.preview");
            }
        });
        recyclerView.setAdapter(mAdapter);


        layout_more.setOnClickListener(v -> {
            Map<String, Object> paramsMap = new HashMap<>();
            // Tab id 5 selects the list the more-news screen opens. The date is whatever
            // mCurrentDate holds when tapped.
            paramsMap.put("TabInfoId", 5);
            paramsMap.put("date",mCurrentDate);
            ActivityUtil.startActivity("/main/cloudSdk/CloudSdkMoreNewsActivity", paramsMap);

            if(CloudCacheMemoryUtil.get("FUNCTION_ID", 0)==1){
                CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.fcloud.lattest.more");
            }else {
                CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.pcloud.lattest.more");
            }
        });
    }

    @Override
    public void onBindViewHolder(McsTypeChangeInfo info) {
        // The count comes from sum. The inner adapter gets the whole contentItems list and redraws
        // every row.
        tv_action.setText(String.format("新增%1$s个其它文件",info.sum));
        mAdapter.setData(info.contentItems);
        mAdapter.notifyDataSetChanged();
    }


}
