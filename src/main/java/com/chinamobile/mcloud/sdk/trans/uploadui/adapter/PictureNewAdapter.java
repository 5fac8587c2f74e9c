/*
 * Shows local pictures as a flat, date-grouped list for choosing uploads: each day gives a
 * PictureTitleBean header row followed by its PictureInfoBean rows, which getItemViewType maps to
 * types 1 and 2. Selection is kept on the beans themselves, while mSelectCount holds the running
 * total and is reported to the OnSelectCountChangeListener after header taps, picture taps and
 * onSelectEvent. Header and picture rows find each other by position: a header covers the picCount
 * rows that follow it, and each picture stores its header's row in titleBeanPosition. Tapping a
 * picture posts a sticky PicDetailUploadActivityParamEvent built from mDataList and opens the
 * detail screen, and onSelectEvent applies a change coming back by date and name. The picture-tap
 * path reads mDataList without a null check, so setDataList has to be called before it runs.
 */
package com.chinamobile.mcloud.sdk.trans.uploadui.adapter;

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
import com.chinamobile.mcloud.sdk.base.data.localfile.PictureBean;
import com.chinamobile.mcloud.sdk.base.data.localfile.PictureInfoBean;
import com.chinamobile.mcloud.sdk.base.data.localfile.PictureTitleBean;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.base.util.FileUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.data.UploadFileParam;
import com.chinamobile.mcloud.sdk.common.event.ChooseFilePathEvent;
import com.chinamobile.mcloud.sdk.common.event.PicDetailUploadActivityParamEvent;
import com.chinamobile.mcloud.sdk.common.event.PictureSelectEvent;
import com.chinamobile.mcloud.sdk.trans.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PictureNewAdapter extends RecyclerBaseAdapter<Object, RecyclerView.ViewHolder> {

    /**
     * Day groups behind the flat rows. They are used to gather a day's pictures for the detail
     * screen, and in onSelectEvent to work out where each day's header row sits.
     */
    private List<PictureBean> mDataList;

    private OnSelectCountChangeListener mOnSelectCountChangeListener;
    /**
     * Moves by one for each picture that changes state, starting from whatever value
     * setSelectCount last set.
     */
    private int mSelectCount = 0; //本地上传选择的文件数量
    /**
     * Only stored and returned here; nothing in this adapter changes it apart from setPicTotal.
     */
    private int mPicTotal = 0;
    /**
     * Passed through into the detail event. The path event is attached only when it is non-null.
     */
    private UploadFileParam mUploadFileParam;
    private ChooseFilePathEvent mChooseFilePathEvent;

    @Override
    public int getItemViewType(int position) {
        // Anything that is neither a header nor a picture maps to 0. onCreateViewHolder treats
        // type 0 like a picture cell, but onBindViewHolder leaves it unbound.
        Object item = getItem(position);
        return (item instanceof PictureTitleBean) ? 1 : (item instanceof PictureInfoBean) ? 2 : 0;
    }

    public int getPicTotal() {
        return mPicTotal;
    }

    public int getSelectCount() {
        return mSelectCount;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            final PictureTitleBean bean = (PictureTitleBean) getItem(position);
            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
            // The label depends on the date. Today or yesterday gives that word plus the weekday,
            // a date in the current year gives month and day plus the weekday, and any other date
            // keeps the text from formatDate. All comparisons use eight-digit yyyyMMdd strings.
            String date = DateUtil.formatDate(bean.date, false);
            String week = DateUtil.getWeek(bean.date);
            int year = DateUtil.get(bean.date, Calendar.YEAR);
            String temp = DateUtil.format(bean.date, "yyyyMMdd");
            // toDay and yesterday were fixed when this holder was created.
            if (titleViewHolder.toDay.equals(temp)) {
                date = "今天 " + week;
            } else if (titleViewHolder.yesterday.equals(temp)) {
                date = "昨天 " + week;
            } else if (year == DateUtil.getCurrentYear()) {
                date = DateUtil.format(bean.date, "MM月dd日") + " " + week;

            }
            titleViewHolder.tv_date.setText(date);

            titleViewHolder.img_select_state.setImageResource(bean.isSelectedAll ? R.mipmap.icon_selected_blue : R.mipmap.icon_selected_false);
            titleViewHolder.img_select_state.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    bean.isSelectedAll = !bean.isSelectedAll;
                    // The whole day flips, so selectPicCount is set straight to picCount or 0
                    // rather than counted.
                    bean.selectPicCount = bean.isSelectedAll ? bean.picCount : 0;
                    // This assumes a day's pictures sit directly after its header: a header at row
                    // 4 with picCount 5 covers rows 5 to 9. position is the index captured when
                    // this listener was bound.
                    for (int i = position + 1; i <= (position + bean.picCount); i++) {
                        if (getItem(i) instanceof PictureInfoBean) {
                            boolean isSelected = ((PictureInfoBean) getItem(i)).isSelected;
                            ((PictureInfoBean) getItem(i)).isSelected = bean.isSelectedAll;
                            // Only pictures whose state really changes move the total, so
                            // selecting all on a day with 2 of 5 already selected adds 3.
                            if (isSelected != bean.isSelectedAll) {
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
        } else if (viewType == 2) {

            final PictureInfoBean bean = (PictureInfoBean) getItem(position);
            final ImageViewHolder imgHolder = (ImageViewHolder) holder;
            // For a missing file, the cell is blanked and any pending Glide load is cleared so a
            // recycled holder does not show an earlier picture. Both listeners are removed, so the
            // row can be neither toggled nor opened.
            if (!FileUtil.isFileExist(bean.path)) {
                Glide.with(imgHolder.itemView.getContext()).clear(imgHolder.img_content);
                imgHolder.img_content.setImageDrawable(null);
                imgHolder.img_select.setImageResource(bean.isSelected ? R.mipmap.icon_selected_blue : R.mipmap.icon_selected_false);
                imgHolder.img_select.setOnClickListener(null);
                imgHolder.itemView.setOnClickListener(null);
                return;
            }
            // Loads the picture from its file path, center-cropped to fill the square cell, with a
            // corner radius of 4 dp passed through dip2px.
            Glide.with(imgHolder.itemView.getContext()).load(Uri.fromFile(new File(bean.path))).transform(new CenterCrop(), new RoundedCorners(SystemUtil.dip2px(imgHolder.itemView.getContext(), 4))).into(imgHolder.img_content);
            imgHolder.img_select.setImageResource(bean.isSelected ? R.mipmap.icon_selected_blue : R.mipmap.icon_selected_false);
            imgHolder.img_select.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    bean.isSelected = !bean.isSelected;
                    imgHolder.img_select.setImageResource(bean.isSelected ? R.mipmap.icon_selected_blue : R.mipmap.icon_selected_false);
                    // The header is reached by the stored index, not by scanning. The total and
                    // the header are updated only when that row really is a header.
                    Object obj = getItem(bean.titleBeanPosition);
                    if (obj instanceof PictureTitleBean) {
                        PictureTitleBean titleBean = (PictureTitleBean) obj;
                        int count = bean.isSelected ? 1 : -1;
                        mSelectCount = mSelectCount + count;
                        titleBean.selectPicCount = titleBean.selectPicCount + count;
                        // Equality makes a day all-selected only once its last picture is picked,
                        // for example 4 of 4.
                        titleBean.isSelectedAll = titleBean.picCount == titleBean.selectPicCount;
                        notifyItemChanged(bean.titleBeanPosition);
                        if (mOnSelectCountChangeListener != null) {
                            mOnSelectCountChangeListener.onSelectCountChange(mSelectCount);
                        }
                    }
                }
            });
            imgHolder.itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // Builds the gallery for the detail screen from mDataList rather than from the
                    // adapter rows.
                    List<PictureInfoBean> list = new ArrayList<>();
                    int index = 0;
                    Object object = getItem(position);
                    if (object instanceof PictureInfoBean) {
                        PictureInfoBean infoBean = (PictureInfoBean) object;
                        // collect pictures of the same day until the clicked one is found
                        search:
                        for (PictureBean pictureBean : mDataList) {
                            // Days are matched on yyyyMMdd strings, and each matching day's list
                            // is appended. index is the clicked id's place in the combined list
                            // and stays 0 if the id never turns up.
                            if (pictureBean.list != null && DateUtil.format(pictureBean.date, "yyyyMMdd").equals(DateUtil.format(infoBean.date, "yyyyMMdd"))) {
                                list.addAll(pictureBean.list);
                                for (int i = 0; i < list.size(); i++) {
                                    if (infoBean.id == list.get(i).id) {
                                        index = i;
                                        break search;
                                    }
                                }
                            }
                        }
                        if (!list.isEmpty()) {
                            PicDetailUploadActivityParamEvent event = new PicDetailUploadActivityParamEvent();
                            event.currentPosition = index;
                            event.selectCount = mSelectCount;
                            event.pictureInfoBeanList = list;
                            event.mUploadFileParam = mUploadFileParam;
                            if (mChooseFilePathEvent != null) {
                                event.chooseFilePathEvent = mChooseFilePathEvent;
                            }
                            // The event is sticky, so the activity started next can still receive
                            // it once it subscribes. That is why it must be posted before the
                            // start.
                            EventBus.getDefault().postSticky(event);
                            ActivityUtil.startActivity("/community/cloudSdk/CloudSdkPicDetailUploadActivity");
                        }
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Header rows get the title layout; pictures and any unknown type get the picture cell.
        if (viewType == 1) {
            return new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_picture_title, parent, false));
        } else if (viewType == 2) {
            return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_view_holder_local_pic_item, parent, false));
        }
        return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_view_holder_local_pic_item, parent, false));
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_date;
        private ImageView img_select_state;
        private String toDay;
        private String yesterday;

        TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            // Computed once per holder and reused on every bind of that holder.
            toDay = DateUtil.getToday("yyyyMMdd");
            yesterday = DateUtil.getYesterday("yyyyMMdd");
            img_select_state = (ImageView) itemView.findViewById(R.id.img_select_state);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
        }
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView img_content, img_select;

        ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // Four square cells per row, sharing the screen width minus 36 dp passed through
            // dip2px. For example, a 1080 px screen on which 36 dp comes to 108 px gives (1080 -
            // 108) / 4 = 243 px per side.
            params.width = (SystemUtil.getScreenWith(itemView.getContext()) - SystemUtil.dip2px(itemView.getContext(), 36)) / 4;
            params.height = params.width;
            img_content = (ImageView) itemView.findViewById(R.id.img_content);
            img_select = (ImageView) itemView.findViewById(R.id.img_select);
        }
    }

    /**
     * Applies a selection made elsewhere to the picture with the same day and name. position
     * tracks each day's header row, since a day takes one header row plus one row per picture:
     * with days of 3 and 5 pictures, the headers sit at rows 0 and 4. From the matching header it
     * scans forward for the first picture whose name equals event.name. It then updates that
     * picture, its header and the total, refreshes the header and picture rows, and returns.
     */
    public void onSelectEvent(PictureSelectEvent event) {
        if (mDataList == null) {
            return;
        }
        int position = 0;
        String key = DateUtil.format(event.date, "yyyyMMdd");
        for (PictureBean bean : mDataList) {

            if (key.equals(DateUtil.format(bean.date, "yyyyMMdd"))) {
                for (int i = position; i < getItemCount(); i++) {
                    Object obj = getItem(i);
                    if (obj instanceof PictureInfoBean) {
                        PictureInfoBean pictureInfoBean = (PictureInfoBean) obj;
                        if (pictureInfoBean.name.equals(event.name)) {
                            pictureInfoBean.isSelected = event.isSelected;
                            // The total moves one step in the event's direction; the picture's
                            // previous isSelected value is not consulted.
                            mSelectCount += pictureInfoBean.isSelected ? 1 : -1;

                            Object titleItem = getItem(pictureInfoBean.titleBeanPosition);
                            if (titleItem instanceof PictureTitleBean) {
                                PictureTitleBean titleBean = (PictureTitleBean) titleItem;
                                titleBean.selectPicCount = titleBean.selectPicCount + (pictureInfoBean.isSelected ? 1 : -1);
                                // Here the test is "at least picCount" rather than the equality
                                // used for taps.
                                titleBean.isSelectedAll = titleBean.picCount <= titleBean.selectPicCount;
                            }
                            if (mOnSelectCountChangeListener != null) {
                                mOnSelectCountChangeListener.onSelectCountChange(mSelectCount);
                            }
                            notifyItemChanged(position);
                            notifyItemChanged(i);
                            return;
                        }
                    }
                }
            }
            // Skips past this day's header and pictures. It is reached for every day whose scan
            // did not return.
            position += bean.list.size() + 1;
        }
    }

    public void setChooseFilePathEvent(ChooseFilePathEvent event) {
        mChooseFilePathEvent = event;
    }

    public void setDataList(List<PictureBean> mList) {
        this.mDataList = mList;
    }

    public void setOnSelectCountChangeListener(OnSelectCountChangeListener listener) {
        mOnSelectCountChangeListener = listener;
    }

    public void setPicTotal(int mPicTotal) {
        this.mPicTotal = mPicTotal;
    }

    public void setSelectCount(int selectCount) {
        mSelectCount = selectCount;
    }

    /**
     * Receives the new running total after each change made through this adapter.
     */
    public interface OnSelectCountChangeListener {
        void onSelectCountChange(int selectCount);
    }

    public void setUploadFileParam(UploadFileParam mUploadFileParam) {
        this.mUploadFileParam = mUploadFileParam;
    }
}
