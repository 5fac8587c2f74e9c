/*
 * Binds one recent-change card for videos: a header counting the new videos and a nested list fed
 * by VideoNewsAdapter. The constructor wires the views, the adapter, the spacing and all click
 * listeners once. After that, onBindViewHolder only swaps the nested adapter's data, so a recycled
 * holder reuses the same adapter and listeners. A tap on the nested list opens the video player
 * for that item, except position 3, which opens the more-news screen like the header's more area.
 * Each tap records an analytics event whose prefix depends on the cached FUNCTION_ID.
 */
package com.chinamobile.mcloud.sdk.main.adapter.viewholder;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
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
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.main.R;
import com.chinamobile.mcloud.sdk.main.adapter.VideoNewsAdapter;

import java.util.HashMap;
import java.util.Map;

public class VideoViewHolder extends MainNewsBaseViewHolder<McsTypeChangeInfo> {

    private TextView tv_date;
    private TextView tv_name;
    private TextView tv_action;
    private ImageView img_more;
    private View layout_more;
    private VideoNewsAdapter mAdapter;
    private McsTypeChangeInfo mMcsTypeChangeInfo;

    public VideoViewHolder(@NonNull View itemView) {
        super(itemView);
        tv_date = itemView.findViewById(R.id.tv_date);
        tv_name = itemView.findViewById(R.id.tv_name);
        tv_action = itemView.findViewById(R.id.tv_action);
        img_more = itemView.findViewById(R.id.img_more);
        layout_more = itemView.findViewById(R.id.layout_more);


        RecyclerView recyclerView = itemView.findViewById(R.id.recyclerview);
        mAdapter = new VideoNewsAdapter();
        recyclerView.setAdapter(mAdapter);
        // Gives every nested tile a gap on all sides except the outer edges: position 0 gets no
        // left gap and position 3 no right gap, so those tiles sit flush with the card. A tile at
        // position 1 gets the gap on both sides.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);

                // Recomputed for each child; dip2px turns 1 dp into pixels for this screen's
                // density.
                int margin = SystemUtil.dip2px(itemView.getContext(), 1.0F);
                outRect.top = margin;
                outRect.bottom = margin;
                outRect.left = pos == 0 ? 0 : margin;
                outRect.right = pos == 3 ? 0 : margin;
            }
        });

        // Position 3 is handled as the more tile rather than a video, so it never reaches getItem.
        // Any other position opens that item's video.
        mAdapter.setOnItemClickListener((view, position) -> {
            if (position == 3) {
                Map<String, Object> params = new HashMap<>();
                // TabInfoId 2 and the holder's current date go to the more-news screen; the
                // layout_more listener below builds the same parameters.
                params.put("TabInfoId", 2);
                params.put("date", mCurrentDate);
                ActivityUtil.startActivity("/main/cloudSdk/CloudSdkMoreNewsActivity", params);
                // FUNCTION_ID defaults to 0 when not cached. Only the value 1 selects the fcloud
                // event names; anything else selects the pcloud ones.
                if (CloudCacheMemoryUtil.get("FUNCTION_ID", 0) != 1) {
                    CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.pcloud.lattest.more");
                } else {
                    CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.fcloud.lattest.more");
                }
            } else {
                // The item's contentInfo must be non-null, because the player launch reads its
                // URLs before starting the activity.
                McsContentItem item = mAdapter.getItem(position);
                didSelectVideoWithFileNode(itemView.getContext(), item.contentInfo);
                if (CloudCacheMemoryUtil.get("FUNCTION_ID", 0) != 1) {
                    CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.pcloud.lattest.preview");
                } else {
                    CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.fcloud.lattest.more");
                }
            }
        });

        // The header's more area opens the same screen as nested position 3. Its FUNCTION_ID test
        // is written the other way round but picks the same event names.
        layout_more.setOnClickListener(v->{
            Map<String, Object> params = new HashMap<>();
            params.put("TabInfoId", 2);
            params.put("date", mCurrentDate);
            ActivityUtil.startActivity("/main/cloudSdk/CloudSdkMoreNewsActivity", params);
            if (CloudCacheMemoryUtil.get("FUNCTION_ID", 0) == 1) {
                CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.fcloud.lattest.more");
            } else {
                CloudSdkRecordUtil.onRecordEvent(itemView.getContext(), "SDK.Android.full.mainpage.click.pcloud.lattest.more");
            }
        });
    }

    /**
     * 选中视频文件，打开播放页
     */
    private void didSelectVideoWithFileNode(Context context, McsContentInfo contentInfo) {
        // All three playback addresses are only logged here; the player receives the whole
        // McsContentInfo under the key data, not a single URL.
        Logger.i("File", "视频高清播放地址:" + contentInfo.presentHURL);
        Logger.i("File", "视频标清播放地址:" + contentInfo.presentURL);
        Logger.i("File", "视频流畅播放地址:" + contentInfo.presentLURL);

        Map<String, Object> params = new HashMap<>();
        params.put("data", contentInfo);
        ActivityUtil.startActivity("/community/cloudSdk/CloudSdkVideoPlayActivity", params);
    }

    @Override
    public void onBindViewHolder(McsTypeChangeInfo mMcsTypeChangeInfo) {
        this.mMcsTypeChangeInfo = mMcsTypeChangeInfo;

        // sum is inserted through %1$s, so any value is printed in its string form; for example, a
        // sum of 5 reads 新增5个视频.
        tv_action.setText(String.format("新增%1$s个视频", mMcsTypeChangeInfo.sum));

        // The nested data is replaced on every bind, so a recycled holder never shows the previous
        // card's videos. notifyDataSetChanged then redraws all tiles.
        mAdapter.setData(mMcsTypeChangeInfo.contentItems);
        mAdapter.notifyDataSetChanged();
    }
}
