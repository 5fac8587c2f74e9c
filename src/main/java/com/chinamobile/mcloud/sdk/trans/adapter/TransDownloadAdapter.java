/*
 * Feeds a ListView with download rows drawn from a list of TransListItemInfo entries, where header
 * entries title the in-progress and finished groups and plain entries wrap a DownloadTask. getView
 * picks one of four layouts from each entry's header and finished flags, reuses the
 * TransferTaskViewHolder stored under the R.id.tag_glide tag, and registers a fresh
 * TransferDownloadListener on the task. It then fills the row from the task's Progress and
 * attaches click, touch and swipe handlers. Those handlers either edit the list in place or
 * forward requests to the TransferOprateListener, which must be set through
 * setTransferOprateListener before any row takes input. Progress callbacks redraw the list, and a
 * finished download rebuilds it through DownLoadUtil.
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
import com.chinamobile.mcloud.sdk.trans.download.DownLoadUtil;
import com.chinamobile.mcloud.sdk.trans.download.DownloadTask;
import com.chinamobile.mcloud.sdk.trans.download.listener.DownloadListener;
import com.chinamobile.mcloud.sdk.trans.okgo.model.Progress;
import com.chinamobile.mcloud.sdk.trans.okgo.utils.IOUtils;
import com.chinamobile.mcloud.sdk.trans.util.UploadUtil;
import com.chinamobile.mcloud.sdk.trans.util.file.FileSizeUtil;
import com.chinamobile.mcloud.sdk.trans.util.file.FileToolUtil;
import com.chinamobile.mcloud.sdk.trans.widget.SwipeMenuLayout;

import java.io.File;
import java.util.List;

public class TransDownloadAdapter extends BaseAdapter {
    private static final String TAG = "TransDownloadAdapter";
    /**
     * Backing list, kept by reference. clearData, removeItem and the swipe handler edit it in
     * place, while updateData swaps it. getCount, getItem and getView read it without a null
     * check, so it must be non-null once the adapter is attached.
     */
    private List<TransListItemInfo> mListData;
    private Context mContext;
    /**
     * Receiver for pause, resume and clear requests. Every handler calls it without a null check,
     * so it has to be set before the first row reacts to input.
     */
    private TransDownloadAdapter.TransferOprateListener mTransferOprateListener;
    /**
     * Cached result of checkPausedAll. refreshHeader reads it to label the header, and the header
     * touch handler flips it before passing the new value to onPauseOrstartAll.
     */
    private boolean isPausedAll;

    private static final int TIME_ONCLICK_DELAY = 500;//防连点间隔时间

    /**
     * View type ids returned by getItemViewType. ListView requires them to lie between 0 and
     * VIEW_TYPE_COUNT - 1, so adding a layout needs a new id and a larger count.
     */
    public static final int TRANSFER_ING_NOLMAL = 0;
    public static final int TRANSFER_ING_HEADER = 1;
    public static final int TRANSFER_FINISH_HEADER = 2;
    public static final int TRANSFER_FINISH_NORMAL = 3;
    public static final int VIEW_TYPE_COUNT = 4;


    /**
     * Holder of the row most recently bound in getView, overwritten on every call. Listeners and
     * handlers take it as an argument at bind time, so each one keeps the holder of its own row.
     */
    private TransferTaskViewHolder viewHolder = null;

    /**
     * 初始化数据
     *
     * @param context
     * @param data
     */
    public TransDownloadAdapter(Context context, List<TransListItemInfo> data) {
        mContext = context;
        mListData = data;
    }

    /**
     * Sets isPausedAll to true only when no plain entry is NONE, WAITING or LOADING. For example,
     * entries in PAUSE and ERROR give true, while a single WAITING entry gives false. A null list,
     * or a list holding only headers, also gives true.
     */
    private void checkPausedAll() {
        boolean isAllPaused = true;
        if (mListData != null) {
            for (TransListItemInfo info : mListData) {
                if (info.isHeader()) {
                    continue;
                }
                if (isNotPause(info)) {
                    isAllPaused = false;
                    break;
                }
            }
            isPausedAll = isAllPaused;
        } else {
            isPausedAll = true;
        }
    }


    /**
     * An entry counts as active when its task status is LOADING, WAITING or NONE. An entry with no
     * task or no Progress counts as paused, and so do PAUSE, ERROR and FINISH.
     */
    private boolean isNotPause(TransListItemInfo item) {
        if (null != item && item.getDownloadTask() != null && item.getDownloadTask().progress != null) {
            Progress progress = item.getDownloadTask().progress;
            if (progress.status == Progress.LOADING || progress.status == Progress.WAITING || progress.status == Progress.NONE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Binds the delete button of the swipe menu. A tap closes the menu, removes the entry at the
     * position captured when the row was bound, and reports the task to the listener. This method
     * does not call notifyDataSetChanged itself.
     */
    private void setSwipeListener(TransListItemInfo item, TransferTaskViewHolder vh, final int position) {
        if (vh.swipeDeleteBtn != null) {
            vh.swipeDeleteBtn.setOnClickListener((View v) -> {
                vh.swipeLayout.quickClose();
                removeItem(position);
                // Finished tasks go to onClearCurrentFinished with true as isIncludeSource.
                // Unfinished tasks go to onClearCurrentTransfering with false.
                if (item.isTransferFinish()) {
                    mTransferOprateListener.onClearCurrentFinished(item.getDownloadTask(), true);
                } else {
                    mTransferOprateListener.onClearCurrentTransfering(item.getDownloadTask(), false);
                }
            });
        }
    }


    /**
     * 清空数据
     *
     * @param isFinishList    true:清除已完成， false: 清除进行中
     * @param isIncludeSource true:连同本地文件一起删除 false：只删除列表记录
     */
    public void clearData(boolean isFinishList, boolean isIncludeSource) {
        // Walks the list by index so that entries can be removed during the same pass.
        if (mListData != null && mListData.size() > 0) {
            for (int i = 0; i < mListData.size(); i++) {
                TransListItemInfo item = mListData.get(i);
                // An entry is kept when it belongs to the other group. Entries of the chosen group
                // fall through to removal, headers included.
                if (isFinishList) {//删除已完成
                    if (item.isTransferFinish()) {

                        // Headers are skipped here, so only task entries have their downloaded
                        // file path deleted from disk.
                        if (isIncludeSource && !item.isHeader()) {
                            IOUtils.delFileOrFolder(item.getDownloadTask().progress.filePath);//同步删除本地文件
                        }
                    } else {
                        continue;
                    }
                } else {//删除进行中
                    if (item.isTransferFinish()) {
                        continue;
                    }
                }

                // Stepping i back after a remove stops the entry that shifted into slot i from
                // being skipped. For [A, B, C] where A and B match, A is removed at i=0, i returns
                // to 0, and B is checked next.
                mListData.remove(i);
                i--;
            }

            // Redraws only when the list was non-empty. A null or empty list leaves the view
            // untouched.
            notifyDataSetChanged();
        }
        if (mListData != null)
            Logger.i("clearData", "mListData" + mListData.size());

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
        // Positions serve as ids, so an entry's id changes whenever an entry above it is removed.
        return position;
    }

    /**
     * 获取不同布局的个数
     *
     * @return
     */
    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * 重写getItemViewType()方法告诉listView在当前情况下应该使用哪种类型的布局，这里使用position位置来作为判断
     */
    @Override
    public int getItemViewType(int position) {
        // Maps the two flags to a layout. Header and unfinished gives TRANSFER_ING_HEADER, header
        // and finished gives TRANSFER_FINISH_HEADER, plain and unfinished gives
        // TRANSFER_ING_NOLMAL, and plain and finished gives TRANSFER_FINISH_NORMAL. A null entry
        // falls back to TRANSFER_FINISH_NORMAL.
        TransListItemInfo item = mListData.get(position);
        if (item != null) {
            if (item.isHeader() && !item.isTransferFinish()) {
                return TRANSFER_ING_HEADER;
            } else if (item.isHeader() && item.isTransferFinish()) {
                return TRANSFER_FINISH_HEADER;
            } else if (!item.isHeader() && !item.isTransferFinish()) {
                return TRANSFER_ING_NOLMAL;
            } else if (!item.isHeader() && item.isTransferFinish()) {
                return TRANSFER_FINISH_NORMAL;
            }
        }
        return TRANSFER_FINISH_NORMAL;
    }

    /**
     * 按布局类型加载或复用列表项，并刷新其内容与监听
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The entry is dereferenced without a check, so it must be non-null. Plain entries also
        // need a task, because refreshUI reads task.progress.
        TransListItemInfo item = mListData.get(position);
        DownloadTask task = item.getDownloadTask();
        int type = getItemViewType(position);
        View row = convertView;
        // ListView only hands back a recycled convertView of the same view type, so the holder
        // stored under R.id.tag_glide always matches the layout inflated for this type.
        switch (type) {
            case TRANSFER_ING_NOLMAL:
                if (row == null) {
                    row = LayoutInflater.from(mContext).inflate(R.layout.item_transfer_list_ing, parent, false);
                    viewHolder = new TransferTaskViewHolder(row);
                    row.setTag(R.id.tag_glide, viewHolder);
                } else {
                    viewHolder = (TransferTaskViewHolder) row.getTag(R.id.tag_glide);
                }
                break;
            case TRANSFER_FINISH_HEADER:
                if (row == null) {
                    row = LayoutInflater.from(mContext).inflate(R.layout.item_transfer_list_finish_header, parent, false);
                    viewHolder = new TransferTaskViewHolder(row);
                    row.setTag(R.id.tag_glide, viewHolder);
                } else {
                    viewHolder = (TransferTaskViewHolder) row.getTag(R.id.tag_glide);
                }
                break;
            case TRANSFER_ING_HEADER:
                if (row == null) {
                    row = LayoutInflater.from(mContext).inflate(R.layout.item_transfer_list_ing_header, parent, false);
                    viewHolder = new TransferTaskViewHolder(row);
                    row.setTag(R.id.tag_glide, viewHolder);
                } else {
                    viewHolder = (TransferTaskViewHolder) row.getTag(R.id.tag_glide);
                }
                break;
            case TRANSFER_FINISH_NORMAL:
                if (row == null) {
                    row = LayoutInflater.from(mContext).inflate(R.layout.item_transfer_list_finish, parent, false);
                    viewHolder = new TransferTaskViewHolder(row);
                    row.setTag(R.id.tag_glide, viewHolder);
                } else {
                    viewHolder = (TransferTaskViewHolder) row.getTag(R.id.tag_glide);
                }
                break;
            default:
                break;
        }


        // 每次getView时都必须重新创建监听器。之前的监听器引用不一定是正确的
        if (task != null) {
            // The listener captures this row's holder and entry, so callbacks for this task redraw
            // the list while the row is on screen.
            task.register(new TransferDownloadListener(task.progress.tag, viewHolder, item));
        }

        // Headers show the group title, count and pause-all label. Plain rows render from the
        // task's Progress.
        if (item.isHeader()) {
            viewHolder.refreshHeader(item);
        } else {
            viewHolder.refreshUI(task.progress);
        }
        // Handlers are rebound on every call so that they close over this row's task and position
        // rather than those of the row's previous use.
        setBtnClickListener(task, viewHolder);
        setSwipeListener(item, viewHolder, position);
        return row;

    }

    /**
     * True when at least one plain entry is unfinished. Headers are ignored, so a list holding
     * only an in-progress header returns false.
     */
    public boolean isHasDownloading() {

        for (TransListItemInfo info : mListData) {
            if (!info.isHeader() && !info.isTransferFinish()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when at least one plain entry is finished. Headers are ignored here in the same way.
     */
    public boolean isHasDownloaded() {

        for (TransListItemInfo info : mListData) {
            if (!info.isHeader() && info.isTransferFinish()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the entry without telling the ListView, so callers must redraw. An index outside the
     * list throws IndexOutOfBoundsException from List.remove.
     */
    public void removeItem(int position) {
        if (mListData != null && mListData.size() > 0) {
            mListData.remove(position);
        }
    }

    /**
     * Requests that rows pass to the owner. Pausing, resuming and clearing tasks happen there,
     * while the adapter only edits its list and redraws.
     */
    public interface TransferOprateListener {
        void onRestartOrPause(DownloadTask task);

        void onPauseOrstartAll(boolean isPauseAll);

        void onClearCurrentTransfering(DownloadTask task, boolean isIncludeSource);

        void onClearCurrentFinished(DownloadTask task, boolean isIncludeSource);
    }

    /**
     * Serves all four layouts. A field stays null when the inflated layout lacks that id, which is
     * why every update method checks its view before using it.
     */
    class TransferTaskViewHolder {

        RelativeLayout contentLayout;
        SwipeMenuLayout swipeLayout;
        Button swipeDeleteBtn;
        //进行中header
        TextView taskTitleTv;//栏目  进行中/已完成
        TextView taskCountTv;//栏目  共x个任务
        TextView pauseOrstartAllTasksTv;//栏目  全部暂停/全部继续
        //进行中普通item
        ImageView iconIv;//文件类型
        TextView fileNameTv;//文件名称

        TextView transStatusTv;//传输状态
        TextView percentTv;//传输大小
        TextView transFinishSizeTv;//已完成传输大小
        TextView transDateTv;//已完成传输时间
        ImageView logoIv;//已完成传输 来源标识
        CircleImageView statusCiv;//传输状态 暂停/继续
        ProgressBar progressBar;

        public TransferTaskViewHolder(View itemView) {

            contentLayout = (RelativeLayout) itemView.findViewById(R.id.layout_content);
            swipeLayout = (SwipeMenuLayout) itemView.findViewById(R.id.swipe_layout);
            swipeDeleteBtn = (Button) itemView.findViewById(R.id.btn_del_swipe);

            taskTitleTv = (TextView) itemView.findViewById(R.id.tv_task_group_title);
            taskCountTv = (TextView) itemView.findViewById(R.id.tv_task_count);
            pauseOrstartAllTasksTv = (TextView) itemView.findViewById(R.id.tv_tasks_pause_or_start);

            iconIv = (ImageView) itemView.findViewById(R.id.iv_file_type);
            fileNameTv = (TextView) itemView.findViewById(R.id.tv_file_name);
            transDateTv = (TextView) itemView.findViewById(R.id.tv_transfer_date);
            transStatusTv = (TextView) itemView.findViewById(R.id.tv_transfer_status);
            percentTv = (TextView) itemView.findViewById(R.id.tv_transfer_percent);
            logoIv = (ImageView) itemView.findViewById(R.id.iv_logo);
            statusCiv = (CircleImageView) itemView.findViewById(R.id.civ_status);
            transFinishSizeTv = (TextView) itemView.findViewById(R.id.tv_transfer_finish_size);
            progressBar = (ProgressBar) itemView.findViewById(R.id
                    .progress_bar);

        }

        /**
         * Chooses the source badge from downloadType. 2 gives ic_trans_home, 3 gives
         * ic_trans_group, and any other value gives ic_trans_msc.
         */
        private int getUploadLogo(Progress task) {
            int resId = R.mipmap.ic_trans_msc;
            if (task.downloadType == 2) {
                resId = R.mipmap.ic_trans_home;
            } else if (task.downloadType == 3) {
                resId = R.mipmap.ic_trans_group;
            }
            return resId;

        }


        private void updateFileName(Progress task) {
            if (fileNameTv != null) {
                fileNameTv.setText(task.fileName);
            }
        }

        /**
         * Casts mContext to TransManagerActivity, so the adapter must be built with that activity.
         * The thumbnail is bound only while its current fragment is added.
         */
        private void updateThumb(Progress task) {
            if (iconIv != null) {
                if (((TransManagerActivity) mContext).getCurrFragment().isAdded()) {
                    FileToolUtil.bindFileThumb(mContext, iconIv, task.fileName,
                            task.thumbUrl);
                }
            }
            if (logoIv != null) {
                logoIv.setImageResource(getUploadLogo(task));
            }
        }

        /**
         * 更新大小信息
         *
         * @param visible
         * @param task
         */
        private void updateTransCurrentSize(boolean visible, Progress task) {
            //大小格式化
            String currentSize = FileSizeUtil.FormetFileSize2(task.currentSize);
            String totalSize = FileSizeUtil.FormetFileSize2(task.totalSize);
            // The visible flag is applied first, and then totalSize decides. A positive total
            // shows text such as current/total, while a zero or negative total hides the view
            // whatever the flag says.
            if (percentTv != null) {
                percentTv.setVisibility(visible ? View.VISIBLE : View.GONE);
                if (task.totalSize > 0) {
                    percentTv.setVisibility(View.VISIBLE);
                    percentTv.setText(currentSize + "/" + totalSize);
                } else {
                    percentTv.setVisibility(View.GONE);
                }
            }

        }

        /**
         * 更新传输进度
         *
         * @param progress
         */
        private void updateTransProgressBar(float progress) {

            if (null != progressBar) {
                progressBar.setVisibility(View.VISIBLE);
                // The fraction is scaled by 100 and the int cast truncates it, so 0.375 becomes
                // 37.
                progressBar.setProgress((int) (100.0 * progress));
            }
        }

        /**
         * 更新传输状态（带字体颜色）
         *
         * @param visible
         * @param status
         */
        private void updateTransStatus(boolean visible, String status, int ItemColor) {
            if (transStatusTv != null) {
                transStatusTv.setVisibility(visible ? View.VISIBLE : View.GONE);
                transStatusTv.setText(StringUtil.isEmpty(status) ? "" : status);
                // Only a positive resource id changes the color. With 0, a recycled view keeps its
                // previous color.
                if (ItemColor > 0) {
                    transStatusTv.setTextColor(mContext.getResources().getColor(ItemColor));
                }
            }
        }

        /**
         * 传输中控制 重试/暂停按钮
         *
         * @param visible default: true
         * @param resId
         */
        private void updateTransStatusCiv(boolean visible, int resId) {
            if (statusCiv != null) {
                statusCiv.setVisibility(visible ? View.VISIBLE : View.GONE);
                // Only a positive resource id replaces the icon. Visibility is set in every case.
                if (resId > 0) {
                    statusCiv.setImageDrawable(mContext.getResources().getDrawable(resId));
                }
            }
        }

        public void refreshHeader(TransListItemInfo item) {
            if (null != taskTitleTv) {
                taskTitleTv.setText(item.isTransferFinish() ? "已完成" : "进行中");
            }
            if (null != taskCountTv) {
                taskCountTv.setText("(" + item.getCount() + ")");
            }
            if (null != pauseOrstartAllTasksTv) {
                // Recomputes the pause state from the whole list before labelling. The header
                // therefore follows the current task statuses rather than the last toggle.
                checkPausedAll();
                pauseOrstartAllTasksTv.setText(isPausedAll ? "全部继续" : "全部暂停");
            }
        }

        public void refreshUI(final Progress progress) {
            updateThumb(progress);
            updateFileName(progress);
            // Status picks the label, color and button icon. NONE with netWorkException equal to 1
            // shows a 0K/S speed instead of the waiting text.
            switch (progress.status) {
                case Progress.NONE:
                    if (progress.netWorkException == 1) {//网络异常
                        updateTransCurrentSize(true, progress);
                        updateTransStatus(true, "0K/S", R.color.trans_processbar_running_color);
                    } else {
                        updateTransCurrentSize(true, progress);
                        updateTransStatus(true, "等待中", R.color.trans_pause_text_color);
                    }
                    updateTransProgressBar(progress.fraction);
                    updateTransStatusCiv(true, R.mipmap.ic_trans_being);
                    break;
                case Progress.PAUSE:
                    updateTransCurrentSize(true, progress);
                    updateTransStatus(true, "已暂停", R.color.trans_pause_text_color);
                    updateTransProgressBar(progress.fraction);
                    updateTransStatusCiv(true, R.mipmap.ic_trans_suspend);
                    break;
                case Progress.ERROR:
                    // The size text still appears when totalSize is positive, because
                    // updateTransCurrentSize lets the total decide visibility.
                    updateTransCurrentSize(false, progress);
                    updateTransProgressBar(progress.fraction);
                    updateTransStatusCiv(true, R.mipmap.ic_trans_retry);
                    // A non-empty result code is turned into a message by ErrorCodeConfig. Without
                    // one, the generic failure label is shown.
                    if (!StringUtil.isEmpty(progress.resultCode)) {
                        ErrorCodeConfig errorCodeConfig = new ErrorCodeConfig();
                        updateTransStatus(true, errorCodeConfig.getExceptionMsgForDownload(progress.resultCode), R.color.trans_fail_text_color);
                    } else {
                        updateTransStatus(true, "下载失败", R.color.trans_fail_text_color);
                    }
                    break;
                // Finished rows set only the total size and completion date. The progress bar,
                // status text and button are left as they are.
                case Progress.FINISH:
                    Logger.i("refreshUI", progress.fileName + ":progress.date" + progress.date + "progress.size:" + progress.totalSize);
                    if (transFinishSizeTv != null) {
                        transFinishSizeTv.setText(FileSizeUtil.FormetFileSize2(progress.totalSize));
                    }

                    if (null != transDateTv) {
                        transDateTv.setText(DateUtil.formatDate2(progress.date));
                    }
                    break;
                case Progress.LOADING:
                    Logger.i("refreshUI-LOADING", ":progress.fraction" + progress.fraction + "progress.size:" + progress.totalSize);
                    updateTransCurrentSize(true, progress);
                    // Shows the formatted transfer speed followed by /S in the running color.
                    updateTransStatus(true, FileSizeUtil.FormetFileSize2(progress.speed) + "/S", R.color.trans_processbar_running_color);
                    updateTransProgressBar(progress.fraction);
                    updateTransStatusCiv(true, R.mipmap.ic_trans_being);
                    break;
                case Progress.WAITING:
                    updateTransCurrentSize(true, progress);
                    updateTransStatus(true, "等待中", R.color.trans_pause_text_color);
                    updateTransProgressBar(progress.fraction);
                    updateTransStatusCiv(true, R.mipmap.ic_trans_being);
                    break;
                default:
                    break;
            }
        }

    }

    public void updateData(List<TransListItemInfo> datas) {
        // Replaces the list reference. Later in-place edits, such as clearData, act on the new
        // list.
        mListData = datas;
        notifyDataSetChanged();
    }

    public void updateData() {
        // Passes the current list to DownLoadUtil and adopts the list it returns, then redraws.
        mListData = DownLoadUtil.getInstance().resetDownloadTransListDatas(mListData);
        notifyDataSetChanged();
    }

    /**
     * Each handler closes over this row's task and acts only when DoubleClickUtil reports no other
     * tap within TIME_ONCLICK_DELAY ms.
     */
    public void setBtnClickListener(DownloadTask task, TransferTaskViewHolder vh) {
        if (null != vh.contentLayout) {
            vh.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//文件打开
                    if (!DoubleClickUtil.isFastClick(TIME_ONCLICK_DELAY)) {
                        // Only finished files are opened, and taps on other rows do nothing here.
                        // task is dereferenced, so any row with a content layout must carry a
                        // task.
                        if (task.progress.status == Progress.FINISH) {
                            UploadUtil.getInstance().onFileClick(mContext, task.progress);
                            Logger.i("TAG", "点击了要打开的文件");
                        }
                    }
                }
            });
        }

        if (null != vh.pauseOrstartAllTasksTv) {
            vh.pauseOrstartAllTasksTv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Acts on ACTION_DOWN and returns false, leaving the touch unconsumed so the
                    // view's normal handling still runs.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (!DoubleClickUtil.isFastClick(TIME_ONCLICK_DELAY)) {
                            // Flips the cached state and sends the new value, so true is sent when
                            // the state becomes all-paused. The label changes on the next
                            // refreshHeader.
                            isPausedAll = !isPausedAll;
                            mTransferOprateListener.onPauseOrstartAll(isPausedAll);
                            Logger.d(TAG, "download pause or start all tasks isPausedAll:" + isPausedAll);
                        }
                    }
                    return false;
                }
            });
        }

        if (null != vh.statusCiv) {
            vh.statusCiv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (!DoubleClickUtil.isFastClick(TIME_ONCLICK_DELAY)) {
                            // Both branches forward the task. Only the non-error branch also
                            // recomputes the pause state and redraws right away.
                            if (task.progress.status == Progress.ERROR) {
                                mTransferOprateListener.onRestartOrPause(task);
                            } else {
                                mTransferOprateListener.onRestartOrPause(task);
                                checkPausedAll();
                                notifyDataSetChanged();
                            }
                        }
                    }
                    return false;
                }
            });
        }

    }

    public void setTransferOprateListener(TransferOprateListener listener) {
        mTransferOprateListener = listener;
    }

    /**
     * Bound to one task through the tag passed to the super constructor. It keeps a row's holder
     * and entry, but the callbacks shown act on the whole list.
     */
    private class TransferDownloadListener extends DownloadListener {
        TransDownloadAdapter.TransferTaskViewHolder viewHolder;
        TransListItemInfo item;


        public TransferDownloadListener(Object tag, TransDownloadAdapter.TransferTaskViewHolder viewHolder, TransListItemInfo item) {
            super(tag);
            this.viewHolder = viewHolder;
            this.item = item;

        }

        @Override
        public void onStart(Progress progress) {
            //文件开始下载了回调
        }

        @Override
        public void onProgress(Progress progress) {
            // Each progress tick redraws the whole list. That re-enters getView, which registers a
            // new listener for every visible task.
            notifyDataSetChanged();
            //下载中刷新回调
        }

        @Override
        public void onError(Progress progress) {
            //下载错误回调
        }

        /**
         * Completion calls updateData, which rebuilds the list through DownLoadUtil rather than
         * only redrawing it.
         */
        @Override
        public void onFinish(File file, Progress progress) {
            //下载完成回调
            updateData();

        }

        @Override
        public void onRemove(Progress progress) {
            //下载删除回调
        }

    }

}
