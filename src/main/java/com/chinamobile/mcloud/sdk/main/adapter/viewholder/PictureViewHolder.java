/*
 * Binds the pictures group of the recent-changes feed. It has header text views, a "more" entry
 * and a nested row of thumbnails spaced by an item decoration. onBindViewHolder stores the group
 * and hands its items to the inner adapter. A tap on the cell at index 3, or on the "more" entry,
 * routes to the more-news screen with tab id 1 and mCurrentDate. A tap on any other cell fills the
 * static ZoomActivityData fields with the stored group and tapped index, then opens the zoom
 * viewer. Every tap records an analytics event chosen by the cached FUNCTION_ID.
 */
package com.chinamobile.mcloud.sdk.main.adapter.viewholder;

import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.sdk.base.data.ZoomActivityData;
import com.chinamobile.mcloud.sdk.base.data.qryResentChange.McsTypeChangeInfo;
import com.chinamobile.mcloud.sdk.base.record.CloudSdkRecordUtil;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.CloudCacheMemoryUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.main.R;
import com.chinamobile.mcloud.sdk.main.adapter.PictureNewsAdapter;

import java.util.HashMap;
import java.util.Map;

public class PictureViewHolder extends MainNewsBaseViewHolder<McsTypeChangeInfo> {

    private TextView tv_date,tv_name,tv_action;
    private ImageView img_more;
    private View layout_more;
    private PictureNewsAdapter mAdapter;
    /**
     * Holds the group from the latest bind. The preview tap passes it, with the tapped index, to
     * the zoom screen.
     */
    private McsTypeChangeInfo mMcsTypeChangeInfo;

    public PictureViewHolder(@NonNull View itemView) {
        super(itemView);
        tv_date = itemView.findViewById(R.id.tv_date);
        tv_name = itemView.findViewById(R.id.tv_name);
        tv_action = itemView.findViewById(R.id.tv_action);
        img_more = itemView.findViewById(R.id.img_more);
        layout_more = itemView.findViewById(R.id.layout_more);

        RecyclerView recyclerView = itemView.findViewById(R.id.recyclerview);
        mAdapter = new PictureNewsAdapter();
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // The decoration gives every cell a 1dp gap on each side, except no left gap at
                // index 0 and no right gap at index 3. This keeps the first and fourth cells flush
                // with the row's edges. At density 3 each gap is 3px.
                int position = parent.getChildAdapterPosition(view);
                int space = SystemUtil.dip2px(itemView.getContext(),1);
                outRect.top = space;
                outRect.bottom = space;
                outRect.left = position == 0 ? 0 : space;
                outRect.right = position == 3 ? 0 : space;
            }
        });
        mAdapter.setOnItemClickListener((view, position) -> {
            Map<String, Object> paramsMap = new HashMap<>();
            // Index 3 is where the adapter can draw the "more" overlay, so a tap there opens the
            // same more-news screen as layout_more instead of the zoom view.
            if (position==3){
                paramsMap.put("TabInfoId", 1);
                paramsMap.put("date",mCurrentDate);
                ActivityUtil.startActivity("/main/cloudSdk/CloudSdkMoreNewsActivity", paramsMap);

                // The test is written as != 1 with pcloud first, which gives the same name mapping
                // as the other handlers.
                if (CloudCacheMemoryUtil.get("FUNCTION_ID", 0)!=1) {
                    CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.pcloud.lattest.more");
                }else {
                    CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.fcloud.lattest.more");
                }
            }else {
                // The zoom screen gets its input through these static fields, so all four are set
                // before the activity starts. bean is reset to null on each launch.
                ZoomActivityData.position = position;
                ZoomActivityData.info = mMcsTypeChangeInfo;
                ZoomActivityData.showBottom = true;
                ZoomActivityData.bean = null;
                ActivityUtil.startActivity("/community/cloudSdk/CloudSdkZoomActivity");

                if (CloudCacheMemoryUtil.get("FUNCTION_ID", 0)!=1){
                    CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.pcloud.lattest.preview");
                }else {
                    CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.fcloud.lattest.more");
                }
            }
        });
        layout_more.setOnClickListener(v -> {
            Map<String, Object> paramsMap = new HashMap<>();
            // Tab id 1 and the current date select the pictures list on the more-news screen.
            paramsMap.put("TabInfoId", 1);
            paramsMap.put("date",mCurrentDate);
            ActivityUtil.startActivity("/main/cloudSdk/CloudSdkMoreNewsActivity", paramsMap);

            if (CloudCacheMemoryUtil.get("FUNCTION_ID", 0)==1){
                CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.fcloud.lattest.more");
            }else {
                CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.pcloud.lattest.more");
            }
        });
    }

    @Override
    public void onBindViewHolder(McsTypeChangeInfo info) {
        // The group is kept so later preview taps can pass it on. The header shows sum, and the
        // inner adapter gets contentItems, then redraws fully.
        mMcsTypeChangeInfo=info;
        tv_action.setText(String.format("新增%1$s张图片",info.sum));
        mAdapter.setData(info.contentItems);
        mAdapter.notifyDataSetChanged();

    }


}
