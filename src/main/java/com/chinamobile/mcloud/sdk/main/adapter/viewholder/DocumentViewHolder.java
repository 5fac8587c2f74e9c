/*
 * Binds the documents group of the recent-changes feed: a header with the count, a nested list of
 * document items and a "more" entry. Tapping an item opens the document preview activity with that
 * item's content info. Tapping "more" routes to the more-news screen with tab id 4 and the
 * holder's mCurrentDate. Both taps also record an analytics event. Its name depends on the cached
 * FUNCTION_ID: 1 selects the fcloud name, and any other value, including the default 0, selects
 * the pcloud one.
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
import com.chinamobile.mcloud.sdk.main.adapter.DocumentNewsAdapter;

import java.util.HashMap;
import java.util.Map;

public class DocumentViewHolder extends MainNewsBaseViewHolder<McsTypeChangeInfo> {

    private TextView tv_action;
    private View layout_more;
    private DocumentNewsAdapter mAdapter;

    public DocumentViewHolder(@NonNull View itemView) {
        super(itemView);
        tv_action = itemView.findViewById(R.id.tv_action);
        layout_more = itemView.findViewById(R.id.layout_more);
        RecyclerView recyclerView = itemView.findViewById(R.id.recyclerview);

        mAdapter = new DocumentNewsAdapter();
        // The item is looked up by the position the inner adapter reports. Its contentInfo is
        // passed to the preview under the INTENT_CONTENT_CLASS extra.
        mAdapter.setOnItemClickListener((view, position) -> {
            McsContentItem fileBean= mAdapter.getItem(position);
            Intent intent = new Intent(itemView.getContext(),
                    CloudSdkDocumentPreviewActivity.class);
            intent.putExtra("INTENT_CONTENT_CLASS", fileBean.contentInfo);
            itemView.getContext().startActivity(intent);
            if(CloudCacheMemoryUtil.get("FUNCTION_ID", 0)==1){
                CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.fcloud.lattest.more");
            }else {
                CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.pcloud.lattest.preview");
            }
        });
        recyclerView.setAdapter(mAdapter);


        // mCurrentDate is read when the tap happens, not when the listener is set, so the value
        // assigned most recently before the tap is sent.
        layout_more.setOnClickListener(v -> {
            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("TabInfoId", 4);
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
        // sum only fills the header text. The inner list is replaced wholesale, so
        // notifyDataSetChanged redraws every row rather than computing item-level changes.
        tv_action.setText(String.format("新增%1$s个文档",info.sum));
        mAdapter.setData(info.contentItems);
        mAdapter.notifyDataSetChanged();
    }
}
