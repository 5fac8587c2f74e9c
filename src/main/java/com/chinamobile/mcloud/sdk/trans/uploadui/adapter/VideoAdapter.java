/*
 * Lists local videos one day per row, each row holding a date header with a select-all toggle and
 * a nested grid driven by its own VideoItemAdapter. Selection is kept on the VideoInfoBean items
 * and on the day's isSelectedAll flag. mSelectCount keeps the running total, is seeded through
 * setSelectCount, and is reported to the OnSelectCountChangeListener after every header or item
 * toggle. An item toggle re-derives the day's flag and rebinds the whole outer list, while tapping
 * a video opens the player screen with its local path.
 */
package com.chinamobile.mcloud.sdk.trans.uploadui.adapter;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.localfile.VideoBean;
import com.chinamobile.mcloud.sdk.base.data.localfile.VideoInfoBean;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.trans.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class VideoAdapter extends RecyclerBaseAdapter<VideoBean, VideoAdapter.ViewHolder> {

    private OnSelectCountChangeListener mOnSelectCountChangeListener;
    private int mSelectCount = 0; //本地上传选择的文件数量

    public int getSelectCount() {
        return mSelectCount;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_upload_video, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        VideoAdapter instance = this;
        VideoBean bean = getItem(position);
        // Same label rule as the picture list: today or yesterday with the weekday, month and day
        // with the weekday within the current year, otherwise the text from formatDate.
        String date = DateUtil.formatDate(bean.date, false);
        int year = DateUtil.get(bean.date, Calendar.YEAR);
        String week = DateUtil.getWeek(bean.date);
        String temp = DateUtil.format(bean.date, "yyyyMMdd");
        if (viewHolder.toDay.equals(temp)) {
            date = "今天 " + week;
        } else if (viewHolder.yesterday.equals(temp)) {
            date = "昨天 " + week;
        } else if (year == DateUtil.getCurrentYear()) {
            date = DateUtil.format(bean.date, "MM月dd日") + " " + week;

        }
        viewHolder.tv_date.setText(date);
        // Each bind hands the recycled nested adapter this day's list, so the grid always follows
        // the bean being bound.
        viewHolder.mAdapter.setData(bean.list);
        viewHolder.mAdapter.notifyDataSetChanged();

        viewHolder.img_select_state.setImageResource(bean.isSelectedAll ? R.mipmap.icon_selected_blue : R.mipmap.icon_selected_false);
        // Counts only the items whose state flips. Selecting all on a day with 1 of 4 selected
        // adds 3, and toggling back then removes 4.
        viewHolder.img_select_state.setOnClickListener(v -> {
            bean.isSelectedAll = !bean.isSelectedAll;
            int changed = 0;
            // With an empty nested list there is nothing to flip, so changed stays 0 and only the
            // icon and flag change.
            if (viewHolder.mAdapter.getItemCount() > 0) {
                for (VideoInfoBean infoBean : viewHolder.mAdapter.getData()) {
                    if (infoBean.isSelected != bean.isSelectedAll) {
                        changed++;
                    }
                    infoBean.isSelected = bean.isSelectedAll;
                }
                viewHolder.mAdapter.notifyDataSetChanged();
            }
            viewHolder.img_select_state.setImageResource(bean.isSelectedAll ? R.mipmap.icon_selected_blue : R.mipmap.icon_selected_false);
            instance.mSelectCount += bean.isSelectedAll ? changed : -changed;
            if (instance.mOnSelectCountChangeListener != null) {
                instance.mOnSelectCountChangeListener.onSelectCountChange(instance.mSelectCount);
            }
        });

        // Set again on every bind so it refers to the current bean. After the ±1 step it rescans
        // the day, so a single unselected item clears isSelectedAll. notifyDataSetChanged then
        // rebinds every day row, which redraws the header icon.
        viewHolder.mAdapter.setOnItemSelectChangeListener(isSelected -> {
            instance.mSelectCount = isSelected ? instance.mSelectCount + 1 : instance.mSelectCount - 1;
            if (instance.mOnSelectCountChangeListener != null) {
                instance.mOnSelectCountChangeListener.onSelectCountChange(instance.mSelectCount);
            }
            boolean isAllSelected = true;
            for (VideoInfoBean infoBean : viewHolder.mAdapter.getData()) {
                if (!infoBean.isSelected) {
                    isAllSelected = false;
                    break;
                }
            }
            bean.isSelectedAll = isAllSelected;
            notifyDataSetChanged();
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_date;
        private ImageView img_select_state;
        private VideoItemAdapter mAdapter;
        private String toDay;
        private String yesterday;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Fixed when the holder is created and reused on every later bind.
            toDay = DateUtil.getToday("yyyyMMdd");
            yesterday = DateUtil.getYesterday("yyyyMMdd");
            img_select_state = (ImageView) itemView.findViewById(R.id.img_select_state);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            // The decoration is added once per holder here rather than on bind, so offsets do not
            // pile up when rows are rebound. Each grid item gets 1 dp on every side.
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    int spacing = SystemUtil.dip2px(itemView.getContext(), 1);
                    outRect.top = spacing;
                    outRect.bottom = spacing;
                    outRect.left = spacing;
                    outRect.right = spacing;
                }
            });
            mAdapter = new VideoItemAdapter();
            // All three play addresses are set to the same local path and the name is left empty.
            // The info is then handed to the player route under the key "data".
            mAdapter.setOnItemClickListener((view, position) -> {
                VideoInfoBean bean = mAdapter.getItem(position);
                McsContentInfo info = new McsContentInfo();
                info.presentHURL = bean.path;
                info.presentURL = bean.path;
                info.presentLURL = bean.path;
                info.contentName = "";
                didSelectVideoWithFileNode(info);
            });
            recyclerView.setAdapter(mAdapter);


        }

        private void didSelectVideoWithFileNode(McsContentInfo info) {
            Logger.i("File", "视频高清播放地址:" + info.presentHURL);
            Logger.i("File", "视频标清播放地址:" + info.presentURL);
            Logger.i("File", "视频流畅播放地址:" + info.presentLURL);
            Map<String, Object> map = new HashMap<>();
            map.put("data", info);
            ActivityUtil.startActivity("/community/cloudSdk/CloudSdkVideoPlayActivity", map);
        }
    }

    public void setOnSelectCountChangeListener(OnSelectCountChangeListener listener) {
        mOnSelectCountChangeListener = listener;
    }

    /**
     * Seeds the total that the header and item toggles then adjust.
     */
    public void setSelectCount(int selectCount) {
        mSelectCount = selectCount;
    }

    /**
     * Receives the new running total after every selection change in this adapter.
     */
    public interface OnSelectCountChangeListener {
        void onSelectCountChange(int selectCount);
    }

}
