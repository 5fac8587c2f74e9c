/*
 * Shows local pictures grouped by day; each group row holds a date header, a select-all tick and a
 * nested PictureItemAdapter grid of that day's pictures. One running count of selected pictures,
 * mSelectCount, is shared by three paths: the group tick, the tick on a single picture and
 * onSelectEvent. Each path adjusts the count, reports it to the listener and refreshes the group's
 * all-selected flag. Tapping a picture flattens every group into one list and posts it, with the
 * count and upload parameters, as a sticky event before the detail screen opens.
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
import com.chinamobile.mcloud.sdk.base.data.localfile.PictureBean;
import com.chinamobile.mcloud.sdk.base.data.localfile.PictureInfoBean;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.data.UploadFileParam;
import com.chinamobile.mcloud.sdk.common.event.PicDetailUploadActivityParamEvent;
import com.chinamobile.mcloud.sdk.common.event.PictureSelectEvent;
import com.chinamobile.mcloud.sdk.trans.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PictureAdapter extends RecyclerBaseAdapter<PictureBean, PictureAdapter.ViewHolder> {

    /**
     * Receives the new total after every count change. It may be null, in which case changes are
     * only stored.
     */
    private OnSelectCountChangeListener mOnSelectCountChangeListener;

    public void setOnSelectCountChangeListener(OnSelectCountChangeListener onSelectCountChangeListener) {
        mOnSelectCountChangeListener = onSelectCountChangeListener;
    }

    public interface OnSelectCountChangeListener {
        void onSelectCountChange(int selectCount);
    }

    /**
     * Running total of selected pictures. setSelectCount seeds it, and after that it only moves by
     * deltas, so it stays right only if it starts equal to the number of pictures already flagged.
     */
    private int mSelectCount = 0;

    public void setSelectCount(int selectCount) {
        this.mSelectCount = selectCount;
    }

    public int getSelectCount() {
        return mSelectCount;
    }

    /**
     * Handed unchanged to the detail screen's event when a picture is tapped.
     */
    private UploadFileParam mUploadFileParam;

    public void setUploadFileParam(UploadFileParam uploadFileParam) {
        mUploadFileParam = uploadFileParam;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        PictureBean item = getItem(position);
        // The default label is DateUtil.formatDate's text. It is replaced below for today, for
        // yesterday and for other dates in the current year; dates from earlier years keep it.
        String displayDate = DateUtil.formatDate(item.date, false);
        String week = DateUtil.getWeek(item.date);
        int item_year = DateUtil.get(item.date, Calendar.YEAR);
        String cur = DateUtil.format(item.date, "yyyyMMdd");
        if (holder.toDay.equals(cur)) {
            displayDate = "\u4eca\u5929 " + week;
        } else if (holder.yesterday.equals(cur)) {
            displayDate = "\u6628\u5929 " + week;
        } else {
            if (item_year == DateUtil.getCurrentYear()) {
                // Same-year dates drop the year and show month and day in a fixed pattern,
                // followed by the weekday.
                displayDate = DateUtil.format(item.date, "MM\u6708dd\u65e5") + " " + week;
            }
        }
        holder.tv_date.setText(displayDate);
        // The nested grid is re-pointed at this group's pictures on every bind because holders are
        // recycled across groups.
        holder.mAdapter.setData(item.list);
        holder.mAdapter.notifyDataSetChanged();
        holder.img_select_state.setImageResource(item.isSelectedAll ?
                R.mipmap.icon_selected_blue : R.mipmap.icon_selected_false);
        holder.img_select_state.setOnClickListener(v -> {
            item.isSelectedAll = !item.isSelectedAll;
            // changed counts only the pictures whose flag actually flips. For a group of 4 with 1
            // selected, ticking the group gives changed = 3 and the count rises by 3.
            int changed = 0;
            if (holder.mAdapter.getItemCount() > 0) {
                for (PictureInfoBean bean : holder.mAdapter.getData()) {
                    if (bean.isSelected != item.isSelectedAll) {
                        changed++;
                    }
                    bean.isSelected = item.isSelectedAll;
                }
                holder.mAdapter.notifyDataSetChanged();
            }
            holder.img_select_state.setImageResource(item.isSelectedAll ?
                    R.mipmap.icon_selected_blue : R.mipmap.icon_selected_false);
            // The count moves by the number of pictures whose state changed, up when selecting all
            // and down when clearing.
            mSelectCount += item.isSelectedAll ? changed : -changed;
            if (mOnSelectCountChangeListener != null) {
                mOnSelectCountChangeListener.onSelectCountChange(mSelectCount);
            }
        });
        // The grid's listener is replaced on each bind so it captures this group's bean. A single
        // tick moves the count by one. The group's all-selected flag is then recomputed from every
        // picture, and the outer list is refreshed to redraw the group tick.
        holder.mAdapter.setOnItemSelectChangeListener(isSelected -> {
            mSelectCount = isSelected ? ++mSelectCount : --mSelectCount;
            if (mOnSelectCountChangeListener != null) {
                mOnSelectCountChangeListener.onSelectCountChange(mSelectCount);
            }
            boolean isAllSelected = true;
            for (PictureInfoBean bean : holder.mAdapter.getData()) {
                if (!bean.isSelected) {
                    isAllSelected = false;
                    break;
                }
            }
            item.isSelectedAll = isAllSelected;
            notifyDataSetChanged();
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_upload_pic, parent, false));
    }

    /**
     * Applies a selection change made elsewhere by matching the event's day ("yyyyMMdd") and the
     * picture name. The count steps by one in the event's direction and the group's all-selected
     * flag is recomputed. If nothing matches, the data is left alone, but the list is still
     * refreshed.
     */
    public void onSelectEvent(PictureSelectEvent event) {
        String cur = DateUtil.format(event.date, "yyyyMMdd");
        // stop at the first picture of that day whose name matches
        outer:
        for (PictureBean bean : getData()) {
            if (!cur.equals(DateUtil.format(bean.date, "yyyyMMdd"))) {
                continue;
            }
            for (PictureInfoBean infoBean : bean.list) {
                if (infoBean.name.equals(event.name)) {
                    infoBean.isSelected = event.isSelected;
                    mSelectCount = infoBean.isSelected ? ++mSelectCount : --mSelectCount;
                    if (mOnSelectCountChangeListener != null) {
                        mOnSelectCountChangeListener.onSelectCountChange(mSelectCount);
                    }
                    boolean isAllSelected = true;
                    for (PictureInfoBean other : bean.list) {
                        if (!other.isSelected) {
                            isAllSelected = false;
                            break;
                        }
                    }
                    bean.isSelectedAll = isAllSelected;
                    break outer;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Non-static so the click handler can read the outer adapter's data, count and upload
     * parameters.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_date;
        private RecyclerView recyclerView;
        private PictureItemAdapter mAdapter;
        private ImageView img_select_state;
        /**
         * Computed once when the holder is built, so date labels compare against the day the
         * holder was created.
         */
        private String toDay = DateUtil.getToday("yyyyMMdd");
        private String yesterday = DateUtil.getYesterday("yyyyMMdd");

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            img_select_state = itemView.findViewById(R.id.img_select_state);
            this.tv_date = itemView.findViewById(R.id.tv_date);
            this.recyclerView = itemView.findViewById(R.id.recyclerView);
            // Adds 1dp on every side of each picture cell, giving 2dp between neighbouring cells.
            this.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    int margin = SystemUtil.dip2px(itemView.getContext(), 1);
                    outRect.top = margin;
                    outRect.bottom = margin;
                    outRect.left = margin;
                    outRect.right = margin;
                }
            });
            this.mAdapter = new PictureItemAdapter();
            this.mAdapter.setOnItemClickListener((v, position) -> {
                List<PictureInfoBean> beanList = new ArrayList<>();
                PictureInfoBean selectedBean = mAdapter.getItem(position);
                // Position in the flattened list is the number of pictures in all earlier groups
                // plus the tapped index. With groups of 3 and 5 pictures, tapping index 2 in the
                // second group gives 3 + 2 = 5. Groups with a null list are skipped and count for
                // nothing.
                int currentPosition = 0;
                for (PictureBean bean : getPictureAdapter().getData()) {
                    if (bean.list == null) {
                        continue;
                    }
                    if (DateUtil.format(bean.date, "yyyyMMdd").equals(DateUtil.format(selectedBean.date, "yyyyMMdd"))) {
                        currentPosition = beanList.size() + position;
                    }
                    beanList.addAll(bean.list);
                }
                if (!beanList.isEmpty()) {
                    PicDetailUploadActivityParamEvent event = new PicDetailUploadActivityParamEvent();
                    event.currentPosition = currentPosition;
                    event.selectCount = getPictureAdapter().mSelectCount;
                    event.pictureInfoBeanList = beanList;
                    event.mUploadFileParam = getPictureAdapter().mUploadFileParam;
                    // Posted sticky because the event is sent before the activity launches, so the
                    // detail screen can still pick it up after it starts.
                    EventBus.getDefault().postSticky(event);
                    ActivityUtil.startActivity("/community/cloudSdk/CloudSdkPicDetailUploadActivity");
                }
            });
            this.recyclerView.setAdapter(this.mAdapter);
        }

        private PictureAdapter getPictureAdapter() {
            return PictureAdapter.this;
        }
    }
}
