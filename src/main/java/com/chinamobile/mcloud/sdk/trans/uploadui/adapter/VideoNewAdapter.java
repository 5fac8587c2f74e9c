/*
 * Shows local videos as a grid grouped by date. The item list mixes VideoTitleBean headers and
 * VideoInfoBean cells, and getItemViewType maps them to types 1 and 2, and anything else to 0,
 * which still gets a video cell. Selection lives in the beans and in mSelectCount. A header's
 * select-all walks the videoCount items after it, while a cell toggle updates its header through
 * titleBeanPosition; both report the running count to OnSelectCountChangeListener. Tapping a cell
 * body opens the player route with the local path as every play URL.
 */
package com.chinamobile.mcloud.sdk.trans.uploadui.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import android.graphics.drawable.Drawable;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chinamobile.mcloud.sdk.base.base.NoDoubleClickListener;
import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.localfile.VideoInfoBean;
import com.chinamobile.mcloud.sdk.base.data.localfile.VideoTitleBean;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.data.UploadFileParam;
import com.chinamobile.mcloud.sdk.trans.R;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class VideoNewAdapter extends RecyclerBaseAdapter<Object, RecyclerView.ViewHolder> {
    /**
     * This is the running count of selected videos across all groups. Only the click handlers
     * change it, or setSelectCount replaces it, so it must agree with the beans' flags.
     */
    private int mSelectCount = 0;
    private OnSelectCountChangeListener mOnSelectCountChangeListener;
    /**
     * Stored only for the host through getVideoTotal; the adapter never derives it from the list.
     */
    private int mVideoTotal = 0;
    private UploadFileParam mUploadFileParam;
    private void didSelectVideoWithFileNode(Context context, McsContentInfo fileNode) {
        // The three lines log the high, standard and smooth quality play addresses before the
        // player route is started with the record under the key "data".
        Logger.i("File", "视频高清播放地址:" + fileNode.presentHURL);
        Logger.i("File", "视频标清播放地址:" + fileNode.presentURL);
        Logger.i("File", "视频流畅播放地址:" + fileNode.presentLURL);
        //启动视频播放界面
        Map<String, Object> data = new HashMap<>();
        data.put("data", fileNode);
        ActivityUtil.startActivity("/community/cloudSdk/CloudSdkVideoPlayActivity", data);
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        // Headers map to 1, video cells to 2 and any other object to 0. onBindViewHolder binds
        // nothing for type 0.
        return item instanceof VideoTitleBean ? 1 : (item instanceof VideoInfoBean ? 2 : 0);
    }

    public int getSelectCount() {
        return mSelectCount;
    }

    public int getVideoTotal() {
        return mVideoTotal;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        int type = getItemViewType(position);
        if (type == 1) {
            VideoTitleBean bean = (VideoTitleBean) getItem(position);
            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
            // The full formatDate string is kept only for dates outside the current year. Within
            // the year it becomes month/day plus weekday, and today or yesterday replace the date
            // with that word plus weekday.
            String s = DateUtil.formatDate(bean.date, false);
            String week = DateUtil.getWeek(bean.date);
            int year = DateUtil.get(bean.date, Calendar.YEAR);
            String formattedDate = DateUtil.format(bean.date, "yyyyMMdd");
            // Comparing yyyyMMdd strings matches by calendar day, whatever the time of day.
            if (titleViewHolder.toDay.equals(formattedDate)) {
                s = "今天 " + week;
            } else if (titleViewHolder.yesterday.equals(formattedDate)) {
                s = "昨天 " + week;
            } else {
                if (year == DateUtil.getCurrentYear()) {
                    s = DateUtil.format(bean.date, "MM月dd日") + " " + week;
                }
            }
            titleViewHolder.tv_date.setText(s);
            titleViewHolder.img_select_state.setImageResource(bean.isSelectedAll ? R.mipmap.icon_selected_blue : R.mipmap.icon_selected_false);
            titleViewHolder.img_select_state.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    bean.isSelectedAll = !bean.isSelectedAll;
                    // selectVideoCount is set outright instead of adjusted, since after the loop
                    // every video in the group shares the header's flag.
                    bean.selectVideoCount = bean.isSelectedAll ? bean.videoCount : 0;
                    // Assumes a group's videos sit right after its header, at position+1 through
                    // position+videoCount. A header at 5 with 3 videos visits 6, 7 and 8, using
                    // the position captured at this bind.
                    for (int i = position + 1; i <= bean.videoCount + position; i++) {
                        if (getItem(i) instanceof VideoInfoBean) {
                            boolean lastSelected = ((VideoInfoBean) getItem(i)).isSelected;
                            ((VideoInfoBean) getItem(i)).isSelected = bean.isSelectedAll;
                            // Only beans whose flag actually flips change mSelectCount. Selecting
                            // all in a group of 3 with 1 already chosen adds 2, not 3.
                            if (lastSelected != bean.isSelectedAll) {
                                mSelectCount += bean.isSelectedAll ? 1 : -1;
                            }
                            notifyItemChanged(i);
                        }
                    }
                    titleViewHolder.img_select_state.setImageResource(bean.isSelectedAll ? R.mipmap.icon_selected_blue : R.mipmap.icon_selected_false);
                    if (mOnSelectCountChangeListener != null) {
                        mOnSelectCountChangeListener.onSelectCountChange(mSelectCount);
                    }
                }
            });
        } else if (type == 2) {
            VideoInfoBean bean = (VideoInfoBean) getItem(position);
            VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            videoViewHolder.tv_duration.setText(SystemUtil.formatTime(bean.duration));
            Glide.with(videoViewHolder.itemView.getContext()).load(Uri.fromFile(new File(bean.path))).thumbnail(0.5f).transform(
                            new CenterCrop(),
                            new RoundedCorners(SystemUtil.dip2px(videoViewHolder.itemView.getContext(), 4f))
                    ).into(videoViewHolder.img_content);
            videoViewHolder.img_select.setImageResource(bean.isSelected ? R.mipmap.icon_selected_blue : R.mipmap.icon_selected_false);
            videoViewHolder.img_select.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    bean.isSelected = !bean.isSelected;
                    videoViewHolder.img_select.setImageResource(bean.isSelected ? R.mipmap.icon_selected_blue : R.mipmap.icon_selected_false);
                    // titleBeanPosition links the cell to its header. If that position does not
                    // hold a VideoTitleBean, the cell's flag and icon still flip, but neither
                    // count changes and no listener fires.
                    Object titleBeanTemp = getItem(bean.titleBeanPosition);
                    if (titleBeanTemp instanceof VideoTitleBean) {
                        VideoTitleBean titleBean = (VideoTitleBean) titleBeanTemp;
                        mSelectCount += bean.isSelected ? 1 : -1;
                        titleBean.selectVideoCount += bean.isSelected ? 1 : -1;
                        // The header counts as all-selected only when every video in its group is
                        // chosen, e.g. 3 of 3; deselecting one sets it back to false. The header
                        // row is re-bound so its icon follows.
                        titleBean.isSelectedAll = titleBean.videoCount == titleBean.selectVideoCount;
                        notifyItemChanged(bean.titleBeanPosition);
                        if (mOnSelectCountChangeListener != null) {
                            mOnSelectCountChangeListener.onSelectCountChange(mSelectCount);
                        }
                    }
                }
            });

            videoViewHolder.itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // Builds a content record for the local file, using its path for the high,
                    // standard and smooth URLs and an empty name.
                    McsContentInfo fileNode = new McsContentInfo();
                    fileNode.presentHURL = bean.path;
                    fileNode.presentURL = bean.path;
                    fileNode.presentLURL = bean.path;
                    fileNode.contentName = "";
                    didSelectVideoWithFileNode(videoViewHolder.itemView.getContext(), fileNode);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 gets the date header layout; types 2 and 0 both get the video cell layout.
        return viewType == 1 ? new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_video_title, parent, false)) : (viewType == 2 ? new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_view_holder_local_video_item, parent, false)) : new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_view_holder_local_video_item, parent, false)));
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        /**
         * Today's and yesterday's dates in yyyyMMdd are captured once, when the holder is built,
         * and the header bind compares against them to pick the label.
         */
        private String toDay = DateUtil.getToday("yyyyMMdd");
        private String yesterday = DateUtil.getYesterday("yyyyMMdd");

        private ImageView img_select_state;
        private TextView tv_date;

        TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            img_select_state = itemView.findViewById(R.id.img_select_state);
            tv_date = itemView.findViewById(R.id.tv_date);
        }
    }


    static class VideoViewHolder extends RecyclerView.ViewHolder {
        private ContentResolver contentResolver;
        private ImageView img_content;
        private ImageView img_select;
        private TextView tv_duration;

        VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            Context context = itemView.getContext();
            contentResolver = context.getContentResolver();
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Square cells again, in four equal columns from the screen width minus dip2px(36);
            // e.g. 1080 minus 108 gives 243 px per side.
            layoutParams.height = layoutParams.width = (SystemUtil.getScreenWith(context) - SystemUtil.dip2px(context, 36f)) / 4;
            img_content = itemView.findViewById(R.id.img_content);
            img_select = itemView.findViewById(R.id.img_select);
            tv_duration = itemView.findViewById(R.id.tv_duration);
        }
    }

    public void setOnSelectCountChangeListener(OnSelectCountChangeListener onSelectCountChangeListener) {
        mOnSelectCountChangeListener = onSelectCountChangeListener;
    }

    /**
     * Replaces the count without touching any bean or calling the listener, so callers must pass
     * the number that matches the beans' isSelected flags.
     */
    public void setSelectCount(int selectCount) {
        mSelectCount = selectCount;
    }

    public interface OnSelectCountChangeListener {
        void onSelectCountChange(int selectCount);
    }

    public void setVideoTotal(int videoTotal) {
        mVideoTotal = videoTotal;
    }

    public void setUploadFileParam(UploadFileParam uploadFileParam) {
        mUploadFileParam = uploadFileParam;
    }
}
