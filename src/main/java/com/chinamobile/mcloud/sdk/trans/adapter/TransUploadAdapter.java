/*
 * Backs a transfer list of upload tasks, mixing group header rows and task rows that are split
 * into in-progress and finished groups by isTransferFinish, which gives four row view types.
 * getView reuses or inflates the layout for the row's type and registers a TransferUploadListener
 * on the row's UploadTask: progress events redraw the list, and a finished task rebuilds the list
 * through UploadUtil. A TransferTaskViewHolder then fills the row, and the touch and click
 * handlers pass user actions to a TransferOprateListener. The isPausedAll flag is shared by the
 * header button, checkPausedAll and the status icon handler. Every handler calls
 * mTransferOprateListener without a null check, so setTransferOprateListener must be called before
 * the user can tap a row.
 */
package com.chinamobile.mcloud.sdk.trans.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.base.config.ErrorCodeConfig;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.base.util.DoubleClickUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.StringUtil;
import com.chinamobile.mcloud.sdk.common.widget.CircleImageView;
import com.chinamobile.mcloud.sdk.trans.R;
import com.chinamobile.mcloud.sdk.trans.activity.TransManagerActivity;
import com.chinamobile.mcloud.sdk.trans.bean.TransListItemInfo;
import com.chinamobile.mcloud.sdk.trans.okgo.model.Progress;
import com.chinamobile.mcloud.sdk.trans.upload.UploadTask;
import com.chinamobile.mcloud.sdk.trans.upload.listener.UploadListener;
import com.chinamobile.mcloud.sdk.trans.util.UploadUtil;
import com.chinamobile.mcloud.sdk.trans.util.file.FileSizeUtil;
import com.chinamobile.mcloud.sdk.trans.util.file.FileToolUtil;
import com.chinamobile.mcloud.sdk.trans.widget.SwipeMenuLayout;

import java.util.List;

public class TransUploadAdapter extends BaseAdapter {

    /**
     * Header and task rows in display order. The constructor keeps the caller's reference, so
     * removeItem and clearData change the caller's list in place until updateData swaps in another
     * list.
     */
    private List<TransListItemInfo> mListData;
    private Context mContext;
    /**
     * True when no task row is in NONE, WAITING or LOADING. checkPausedAll recomputes it, and a
     * touch on the header button flips it before the new value is passed on.
     */
    private boolean isPausedAll;

    /**
     * The four type values 0 to 3 must stay below VIEW_TYPE_COUNT, because the list view uses them
     * as indexes into its recycling pools.
     */
    public final static int TRANSFER_FINISH_HEADER = 2;
    public final static int TRANSFER_ING_HEADER = 1;
    public final static int TRANSFER_ING_NOLMAL = 0;
    public final static int TRANSFER_FINISH_NORMAL = 3;

    private TransferOprateListener mTransferOprateListener;

    /**
     * The window passed to DoubleClickUtil.isFastClick by all three handlers, so repeated taps
     * inside it are ignored.
     */
    private static final int TIME_ONCLICK_DELAY = 500;// 连续操作延时设置


    // 视图类型总数
    public final static int VIEW_TYPE_COUNT = 4;

    public TransUploadAdapter(Context context, List<TransListItemInfo> listData) {
        this.mContext = context;
        this.mListData = listData;
    }

    public void setTransferOprateListener(TransferOprateListener transferOprateListener) {
        this.mTransferOprateListener = transferOprateListener;
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    public List<TransListItemInfo> getData() {
        return mListData;
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids shift whenever a row before it is removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a header that is not finished gives 1, a finished header gives 2, an unfinished
        // task gives 0 and a finished task gives 3. A null entry skips every branch and falls back
        // to 3.
        TransListItemInfo info = mListData.get(position);
        if (null != info) {
            if (info.isHeader() && !info.isTransferFinish()) {
                // 传输中标题
                return TRANSFER_ING_HEADER;
            } else if (info.isHeader() && info.isTransferFinish()) {
                // 传输完成标题
                return TRANSFER_FINISH_HEADER;
            } else if (!info.isHeader() && !info.isTransferFinish()) {
                // 正常item
                return TRANSFER_ING_NOLMAL;
            } else if (!info.isHeader() && info.isTransferFinish()) {
                // 正常item
                return TRANSFER_FINISH_NORMAL;
            }
        }
        // 默认正常item
        return TRANSFER_FINISH_NORMAL;
    }

    /**
     * Shared by all rows and overwritten on every getView call, so after a redraw it holds the
     * holder of the last row bound. setPausedAllBtnText relies on it.
     */
    private TransferTaskViewHolder viewHolder = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TransListItemInfo item = mListData.get(position);
        // Header rows may carry no task, so task can be null here. The header branch below never
        // reads it.
        UploadTask task = item.getUploadTask();
        int viewType = getItemViewType(position);
        // getItemViewType is passed along, so a recycled convertView always comes from the same
        // type's pool, and the holder read back from the R.id.tag_glide tag matches that layout.
        switch (viewType) {
            case TRANSFER_ING_HEADER:
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_transfer_list_ing_header, parent, false);
                    viewHolder = new TransferTaskViewHolder(convertView);
                    convertView.setTag(R.id.tag_glide, viewHolder);
                } else {
                    viewHolder = (TransferTaskViewHolder) convertView.getTag(R.id.tag_glide);
                }
                break;
            case TRANSFER_FINISH_HEADER:
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_transfer_list_finish_header, parent, false);
                    viewHolder = new TransferTaskViewHolder(convertView);
                    convertView.setTag(R.id.tag_glide, viewHolder);
                } else {
                    viewHolder = (TransferTaskViewHolder) convertView.getTag(R.id.tag_glide);
                }
                break;
            case TRANSFER_ING_NOLMAL:
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_transfer_list_ing, parent, false);
                    viewHolder = new TransferTaskViewHolder(convertView);
                    convertView.setTag(R.id.tag_glide, viewHolder);
                } else {
                    viewHolder = (TransferTaskViewHolder) convertView.getTag(R.id.tag_glide);
                }
                break;
            case TRANSFER_FINISH_NORMAL:
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_transfer_list_finish, parent, false);
                    viewHolder = new TransferTaskViewHolder(convertView);
                    convertView.setTag(R.id.tag_glide, viewHolder);
                } else {
                    viewHolder = (TransferTaskViewHolder) convertView.getTag(R.id.tag_glide);
                }
                break;
            default:
                break;

        }
        if (task != null) {
            //由于每次notifyDataSetChanged()都会调用getView()方法，所以为了避免傻傻的分不清，这里每次都注册,
            //数据不会错乱.每次都会更新
            task.register(new TransferUploadListener(task.progress.tag));
        }
        // Header rows show group counts, while task rows are drawn from the task's Progress.
        if (item.isHeader()) {
            viewHolder.refreshHeader(item);
        } else {
            viewHolder.refreshUI(task.progress);
        }
        // Listeners are set again on every bind because a recycled view still carries the closures
        // of the row it showed before.
        setBtnClickListener(task, viewHolder);
        setSwipeListener(item, viewHolder, position);
        return convertView;
    }

    /**
     * Only layouts that contain btn_del_swipe get a delete action. The click closes the menu and
     * removes the entry at the position captured when the row was bound. removeItem does not
     * refresh the list. Finished rows then go to onClearCurrentFinished with warnTips true, and
     * unfinished rows go to onClearCurrentTransfering with warnTips false.
     */
    private void setSwipeListener(TransListItemInfo item, TransferTaskViewHolder viewHolder, final int position) {
        if (viewHolder.swipeDeleteBtn != null) {
            viewHolder.swipeDeleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.swipeLayout.quickClose();
                    removeItem(position);
                    if (item.isTransferFinish()) {
                        mTransferOprateListener.onClearCurrentFinished(item.getUploadTask(), false, true);
                    } else {
                        mTransferOprateListener.onClearCurrentTransfering(item.getUploadTask(), false, false);
                    }

                }
            });
        }
    }


    @Override
    public int getViewTypeCount() {
        // Must be at least the largest type value plus one, which is 3 + 1 = 4.
        return VIEW_TYPE_COUNT;
    }

    /**
     * Looks up every id in any of the four layouts. Views a layout lacks stay null, which is why
     * each update method checks its view for null first.
     */
    public class TransferTaskViewHolder {

        RelativeLayout contentLayout;//内容布局
        SwipeMenuLayout swipeLayout;//item滑动布局
        Button swipeDeleteBtn;//滑动菜单项删除按钮
        /**
         * 头布局相关
         */
        TextView taskTitleTv;//任务组名称
        TextView taskCountTv;//任务组中任务的数量
        TextView pauseOrstartAllTasksTv;//任务组（全部暂停/全部开启）
        /**
         * 内容布局相关
         */
        ImageView iconIv;
        TextView fileNameTv;
        //完成文件大小
        TextView transFinishSizeTv;
        //传输日期(传输完成显示)
        TextView transDateTv;
        //传输状态
        TextView transStatusTv;
        //已传输/总大小 百分比进度
        TextView percentTv;
        //互传渠道logo
        ImageView logoIv;
        //传输状态样式
        CircleImageView statusCiv;
        //进度条
        ProgressBar progressBar;

        public TransferTaskViewHolder(View convertView) {
            contentLayout = (RelativeLayout) convertView.findViewById(R.id.layout_content);
            swipeLayout = (SwipeMenuLayout) convertView.findViewById(R.id.swipe_layout);
            swipeDeleteBtn = (Button) convertView.findViewById(R.id.btn_del_swipe);

            //头部条目
            taskTitleTv = (TextView) convertView.findViewById(R.id.tv_task_group_title);
            taskCountTv = (TextView) convertView.findViewById(R.id.tv_task_count);
            pauseOrstartAllTasksTv = (TextView) convertView.findViewById(R.id.tv_tasks_pause_or_start);

            //内容条目
            iconIv = (ImageView) convertView.findViewById(R.id.iv_file_type);
            fileNameTv = (TextView) convertView.findViewById(R.id.tv_file_name);
            transDateTv = (TextView) convertView.findViewById(R.id.tv_transfer_date);
            transStatusTv = (TextView) convertView.findViewById(R.id.tv_transfer_status);
            percentTv = (TextView) convertView.findViewById(R.id.tv_transfer_percent);
            logoIv = (ImageView) convertView.findViewById(R.id.iv_logo);
            statusCiv = (CircleImageView) convertView.findViewById(R.id.civ_status);
            transFinishSizeTv = (TextView) convertView.findViewById(R.id.tv_transfer_finish_size);
            progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
        }


        /**
         * 获取渠道图标
         */
        private int getUploadLogo(Progress progress) {
            // The msc icon is the fallback. Only TYPE_FAMILY and TYPE_GROUP replace it, with the
            // home and group icons.
            int defaultLogo = R.mipmap.ic_trans_msc;

            if (progress.uploadType == UploadTask.TYPE_FAMILY) {
                defaultLogo = R.mipmap.ic_trans_home;
            } else if (progress.uploadType == UploadTask.TYPE_GROUP) {
                defaultLogo = R.mipmap.ic_trans_group;
            }
            return defaultLogo;
        }

        /**
         * 更新文件名称
         */
        private void updateFileName(Progress progress) {
            if (null != fileNameTv) {
                fileNameTv.setText(progress.fileName);
            }
        }

        /**
         * 更新缩略图和渠道图标
         */
        private void updateThumb(Progress progress) {
            // mContext is cast to TransManagerActivity, so a layout with a thumbnail view needs
            // that activity as its context. The thumbnail is skipped while the current fragment is
            // not added.
            if (null != iconIv) {
                if (((TransManagerActivity) mContext).getCurrFragment().isAdded()) {
                    FileToolUtil.bindFileThumb(mContext,
                            iconIv, progress.fileName,
                            progress.filePath);
                }
            }
            if (null != logoIv) {
                int defaultLogo = getUploadLogo(progress);
                logoIv.setImageResource(defaultLogo);
            }
        }

        /**
         * 更新已传输/总大小
         */
        private void updateTransCurrentSize(boolean visible, Progress progress) {
            // The visible flag only holds until the size check. A positive totalSize forces the
            // text and the channel logo visible as "current/total", and a zero or negative
            // totalSize hides both. So visible=false from the ERROR branch is overridden whenever
            // totalSize is positive.
            String currentSize = FileSizeUtil.FormetFileSize2(progress.currentSize);
            String totalSize = FileSizeUtil.FormetFileSize2(progress.totalSize);
            if (null != percentTv) {
                percentTv.setVisibility(visible ? View.VISIBLE : View.GONE);
                if (progress.totalSize > 0) {
                    percentTv.setVisibility(View.VISIBLE);
                    logoIv.setVisibility(View.VISIBLE);
                    percentTv.setText(currentSize + "/" + totalSize);
                } else {
                    logoIv.setVisibility(View.GONE);
                    percentTv.setVisibility(View.GONE);
                }
            }
        }

        /**
         * 更新传输进度条
         */
        private void updateTransProgressBar(float progress) {
            // The fraction is scaled by 100 and truncated. For example, 0.375 gives 37.5, which is
            // set as 37.
            if (null != this.progressBar) {
                this.progressBar.setVisibility(View.VISIBLE);
                this.progressBar.setProgress((int) ((double) progress * 100.0));
            }
        }


        /**
         * 更新传输状态
         */
        private void updateTransStatus(boolean show, String status, int colorId) {
            // A null or empty status shows as an empty string. A colorId of 0 or less keeps
            // whatever color the recycled view last had.
            if (null != transStatusTv) {
                transStatusTv.setVisibility(show ? View.VISIBLE : View.GONE);
                transStatusTv.setText(StringUtil.isEmpty(status) ? "" : status);
                if (colorId > 0) {
                    transStatusTv.setTextColor(mContext.getResources().getColor(colorId));
                }
            }
        }

        /**
         * As with the text color, an id of 0 or less leaves the previous drawable in place and
         * only changes visibility.
         */
        private void updateTransStatusCiv(boolean show, int id) {
            if (null != statusCiv) {
                statusCiv.setVisibility(show ? View.VISIBLE : View.GONE);
                if (id > 0) {
                    statusCiv.setImageDrawable(mContext.getResources().getDrawable(id));
                }
            }
        }


        /**
         * The title reads "in progress" or "completed" depending on the header's group. The count
         * is wrapped in brackets, so 5 shows "(5)". The button label comes from a fresh
         * checkPausedAll scan of every row, and reads "resume all" when paused and "pause all"
         * otherwise.
         */
        public void refreshHeader(TransListItemInfo info) {
            if (null != taskTitleTv) {
                if (!info.isTransferFinish()) {
                    taskTitleTv.setText("进行中");
                } else {
                    taskTitleTv.setText("已完成");
                }
            }

            if (null != taskCountTv) {
                String text = "(" + info.getCount() + ")";
                taskCountTv.setText(text);
            }

            if (pauseOrstartAllTasksTv != null) {
                checkPausedAll();
                pauseOrstartAllTasksTv.setText(isPausedAll ? "全部继续" : "全部暂停");
            }

        }

        /**
         * Thumbnail and name are set for every status. The switch then sets the size, status text,
         * status icon and progress bar for that state.
         */
        public void refreshUI(Progress progress) {
            updateThumb(progress);
            updateFileName(progress);
            switch (progress.status) {
                // The default "upload failed" text is set but stays hidden unless resultCode is
                // non-empty. In that case it is replaced by the ErrorCodeConfig message for the
                // code and shown. The retry icon makes the status icon tap restart the task.
                case Progress.ERROR: // 失败
                    updateTransCurrentSize(false, progress);
                    updateTransProgressBar(progress.fraction);
                    updateTransStatusCiv(true, R.mipmap.ic_trans_retry);
                    boolean show = false;
                    int colorId = R.color.trans_fail_text_color;
                    String msg = "上传失败";
                    if (!StringUtil.isEmpty(progress.resultCode)) {
                        msg = new ErrorCodeConfig().getExceptionMsg(progress.resultCode);
                        show = true;
                    }
                    updateTransStatus(show, msg, colorId);
                    break;
                // Finished rows use their own layout, so only the total size and date are written
                // here.
                case Progress.FINISH: // 完成
                    //大小和日期
                    if (null != transFinishSizeTv) {
                        transFinishSizeTv.setText(FileSizeUtil.FormetFileSize2(progress.totalSize));
                    }
                    if (null != transDateTv) {
                        transDateTv.setText(DateUtil.formatDate2(progress.date));
                    }
                    break;

                case Progress.NONE: {
                    String status = "等待中";
                    int color = R.color.trans_pause_text_color;
                    // A netWorkException value of 1 replaces the waiting text with a "0K/S" speed
                    // in the running color.
                    if (progress.netWorkException == 1) {
                        //手机网络异常无效地址，或正忙时状态值;
                        status = "0K/S";
                        color = R.color.trans_processbar_running_color;
                    }
                    updateTransStatus(true, status, color);
                    updateTransCurrentSize(true, progress);
                    updateTransStatusCiv(true, R.mipmap.ic_trans_being);
                    updateTransProgressBar(progress.fraction);
                }
                break;
                case Progress.WAITING: { // 等待
                    String status = "等待中";
                    int color = R.color.trans_pause_text_color;
                    updateTransCurrentSize(true, progress);
                    updateTransStatus(true, status, color);
                    updateTransStatusCiv(true, R.mipmap.ic_trans_being);
                    updateTransProgressBar(progress.fraction);

                }
                break;
                case Progress.LOADING: { // 传输中
                    // The formatted bytes-per-interval value from FormetFileSize2 gets a "/S"
                    // suffix, for example "1.2M/S" if the formatter returns "1.2M".
                    String speed = FileSizeUtil.FormetFileSize2(progress.speed) + "/S";
                    int color = R.color.trans_processbar_running_color;
                    updateTransCurrentSize(true, progress);
                    updateTransStatus(true, speed, color);
                    updateTransStatusCiv(true, R.mipmap.ic_trans_being);
                    updateTransProgressBar(progress.fraction);

                }

                break;
                // The suspend icon marks the row as paused. Tapping the icon calls
                // onRestartOrPause, which gives the restart decision to the listener.
                case Progress.PAUSE: { // 暂停
                    String status = "已暂停";
                    int color = R.color.trans_pause_text_color;
                    updateTransCurrentSize(true, progress);
                    updateTransStatus(true, status, color);
                    updateTransStatusCiv(true, R.mipmap.ic_trans_suspend);
                    updateTransProgressBar(progress.fraction);
                }
                break;
                default:
                    break;
            }
        }

    }

    /**
     * Only two events act. Each progress event redraws the whole list, which rebinds every row and
     * registers a new listener. Finish calls updateData so that the task can move to the finished
     * group.
     */
    private class TransferUploadListener extends UploadListener {
        public TransferUploadListener(Object tag) {
            super(tag);
        }

        @Override
        public void onStart(Progress progress) {
        }

        @Override
        public void onProgress(Progress progress) {
            notifyDataSetChanged();
        }

        @Override
        public void onError(Progress progress) {
        }

        @Override
        public void onFinish(Object s, Progress progress) {
            updateData();
        }

        @Override
        public void onRemove(Progress progress) {
        }
    }

    // 状态为无、等待或传输中时视为未暂停
    private boolean isNotPause(TransListItemInfo item) {
        // ERROR, PAUSE and FINISH count as paused. The call to getUploadTask needs a task row,
        // which is why checkPausedAll skips headers before calling this.
        Progress progress = item.getUploadTask().progress;
        return progress.status == Progress.LOADING || progress.status == Progress.WAITING || progress.status == Progress.NONE;
    }

    /**
     * Stops at the first active task row. Example: one paused row and one loading row give false.
     * A null list, an empty list or headers only give true.
     */
    public void checkPausedAll() {
        if (mListData != null) {
            for (TransListItemInfo info : mListData) {
                if (!info.isHeader() && isNotPause(info)) {
                    isPausedAll = false;
                    return;
                }
            }
        }
        isPausedAll = true;
    }

    public void setPausedAllBtnText(boolean isPaused) {
        // Uses the shared holder from the last getView call, so getView must have run first. If
        // that row has no pause-all button, nothing is set and no redraw is requested.
        if (viewHolder.pauseOrstartAllTasksTv != null) {
            viewHolder.pauseOrstartAllTasksTv.setText(isPaused ? "全部继续" : "全部暂停");
            this.notifyDataSetChanged();
        }
    }

    /**
     * 根据状态清除数据
     */
    public void clearData(boolean isFinish) {
        // True removes finished rows, including the finished header. False removes unfinished rows
        // and their header. The index is stepped back after each removal so the entry that shifts
        // into that slot is still checked. For example, if both entries of [A, B] match, A is
        // removed at 0, the index goes to -1 and then back to 0, and B is checked.
        if (null != mListData && mListData.size() > 0) {
            for (int index = 0; index < mListData.size(); index++) {
                TransListItemInfo item = mListData.get(index);
                if (isFinish ? item.isTransferFinish() : !item.isTransferFinish()) {
                    mListData.remove(index);
                    index--;
                }
            }
            notifyDataSetChanged();
        }
    }


    public boolean isHasUploaded() {
        // Header rows are ignored, so a list with a finished header but no finished tasks gives
        // false.
        for (TransListItemInfo info : mListData) {
            if (!info.isHeader() && info.isTransferFinish()) {
                return true;
            }
        }
        return false;
    }

    public boolean isHasUploading() {
        for (TransListItemInfo info : mListData) {
            if (!info.isHeader() && !info.isTransferFinish()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The swipe delete passes clearAll=false in both cases. warnTips is true for finished tasks
     * and false for tasks still transferring.
     */
    public interface TransferOprateListener {
        void onPauseOrstartAll(boolean isPauseAll);

        void onRestartOrPause(UploadTask task);

        void onClearCurrentFinished(UploadTask task, boolean clearAll, boolean warnTips);

        void onClearCurrentTransfering(UploadTask task, boolean clearAll, boolean warnTips);

    }

    /**
     * Does not call notifyDataSetChanged. The caller, or the listener it triggers, must refresh
     * the list.
     */
    public void removeItem(int position) {
        if (null != mListData && mListData.size() > 0) {
            mListData.remove(position);
        }
    }

    public void updateData() {
        // Rebuilds the rows from the current list with UploadUtil and stores whatever list it
        // returns.
        mListData = UploadUtil.getInstance().resetUploadTransListDatas(mListData);
        notifyDataSetChanged();
    }

    public void updateData(List<TransListItemInfo> listData) {
        // Replaces the reference outright, so later removals change the new list instead of the
        // one given to the constructor.
        this.mListData = listData;
        notifyDataSetChanged();
    }

    public void setBtnClickListener(final UploadTask task, final TransferTaskViewHolder holder) {
        if (null != holder.contentLayout) {
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Fast repeat taps are dropped, and only FINISH tasks open. Taps on rows in
                    // any other state do nothing.
                    if (!DoubleClickUtil.isFastClick(TIME_ONCLICK_DELAY) && task.progress.status == Progress.FINISH) {
                        //拦截连续点击，并且只有上传成功的状态才能打开文件
                        UploadUtil.getInstance().onFileClick(mContext, task.progress);
                        Logger.i("TAG", "点击了要打开的文件");
                    }
                }
            });

        }

        if (null != holder.pauseOrstartAllTasksTv) {
            holder.pauseOrstartAllTasksTv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Acts on ACTION_DOWN only. Returning false leaves the event unconsumed, so
                    // the view still receives the rest of the gesture.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            Logger.i("TAG", "点击全部暂停/全部开始");
                            if (!DoubleClickUtil.isFastClick(TIME_ONCLICK_DELAY)) {
                                // The flag is flipped before it is passed on, so the listener gets
                                // the new requested state: true means pause all and false means
                                // resume all.
                                isPausedAll = !isPausedAll;
                                mTransferOprateListener.onPauseOrstartAll(isPausedAll);
                            }
                            break;
                    }
                    return false;
                }
            });
        }

        if (null != holder.statusCiv) {
            holder.statusCiv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            Logger.i("TAG", "点击了 图标");
                            if (!DoubleClickUtil.isFastClick(TIME_ONCLICK_DELAY)) {
                                // Both branches call onRestartOrPause. Only the non-error branch
                                // also recomputes isPausedAll and redraws, so the header label
                                // follows the task's new state.
                                if (task.progress.status == Progress.ERROR) {
                                    mTransferOprateListener.onRestartOrPause(task);
                                } else {
                                    mTransferOprateListener.onRestartOrPause(task);
                                    checkPausedAll();
                                    notifyDataSetChanged();
                                }
                            }
                            break;
                    }
                    return false;
                }
            });
        }
    }


}
