/*
 * Shows the download transfer list and forwards the user's list actions to DownLoadUtil.
 * onCreateView inflates the shared transfer layout. initView then registers with EventBus, shows
 * the download tips area and calls initData, which wires the adapter to mTransList, binds the
 * adapter listener, creates the progress dialog and starts loading. Loaded rows and finished
 * deletions reach the screen as mHandler messages handled in handleMessage, which refreshes the
 * adapter and switches between the list and the empty view. Download update events with msgType 1
 * also refresh the adapter.
 */
package com.chinamobile.mcloud.sdk.trans.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseFragment;
import com.chinamobile.mcloud.sdk.base.widget.CloudSdkProgressDialog;
import com.chinamobile.mcloud.sdk.trans.EventTag;
import com.chinamobile.mcloud.sdk.trans.R;
import com.chinamobile.mcloud.sdk.trans.TransferUtil;
import com.chinamobile.mcloud.sdk.trans.UpdateNotifyEvent;
import com.chinamobile.mcloud.sdk.trans.adapter.TransDownloadAdapter;
import com.chinamobile.mcloud.sdk.trans.bean.TransListItemInfo;
import com.chinamobile.mcloud.sdk.trans.download.DownLoadUtil;
import com.chinamobile.mcloud.sdk.trans.download.DownloadTask;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 下载模块的主Fragment
 */
public class DownloadFragment extends CloudSdkBaseFragment {
    private static final String TAG = "DownloadFragment";
    /**
     * Message codes handled in handleMessage: one for a completed load, one for a completed single
     * deletion.
     */
    private static final int MESSAGE_LOAD_DATAS = 1;
    private static final int MESSAGE_LOAD_DELETE = 2;

    private Context mContext;

    private TransDownloadAdapter mTransDownloadAdapter;
    /**
     * Handed to the adapter at construction; loadDatas fills it and handleMessage passes it to
     * updateData.
     */
    private List<TransListItemInfo> mTransList = new ArrayList<>();
    protected CloudSdkProgressDialog mProgressDialog;

    private ListView mTransListView;
    private View mEmptyView;

    private void initView(View view) {
        // The guard keeps a recreated view from registering the same fragment twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mTransListView = view.findViewById(R.id.lv_trans_upload);
        mEmptyView = view.findViewById(R.id.ly_trans_empty);
        view.findViewById(R.id.ly_trans_download_tips).setVisibility(View.VISIBLE);
        initData();
    }

    @Override
    public void initDefaultProgress() {
        mProgressDialog = new CloudSdkProgressDialog(getContext(), "加载中...", false, false);
    }

    private void initData() {
        this.mContext = getActivity();
        // The adapter must exist before bindListener attaches to it and before loadDatas posts a
        // refresh.
        mTransDownloadAdapter = new TransDownloadAdapter(getActivity(), mTransList);
        mTransListView.setAdapter(mTransDownloadAdapter);
        mTransListView.setVisibility(View.VISIBLE);
        bindListener();
        // The dialog is created before loadDatas so showProgress has something to show;
        // showProgress skips a null dialog.
        initDefaultProgress();
        loadDatas();
    }

    /**
     * mTransList is emptied, then the results are appended to it, not swapped in. The adapter
     * update and empty-view toggle are deferred to handleMessage through mHandler.
     */
    private void loadDatas(){
        mTransList.clear();
        showProgress();
        DownLoadUtil.getInstance().loadTransListDatas((transListItemInfo) -> {
            mTransList.addAll(transListItemInfo);
            mHandler.obtainMessage(MESSAGE_LOAD_DATAS).sendToTarget();
        });
    }

    @Override
    protected void handleMessage(Message msg) {
        // Load and delete results arrive here as messages posted through mHandler, so adapter and
        // view updates run on the handler's thread rather than inside the DownLoadUtil callbacks.
        switch (msg.what){
            case MESSAGE_LOAD_DATAS:
                hideProgress();
                // Hands the accumulated list to the adapter; setEmptyView then reads the adapter's
                // data, not mTransList.
                mTransDownloadAdapter.updateData(mTransList);
                setEmptyView();
                break;
            case MESSAGE_LOAD_DELETE:
                deleteCurrentTask();
                break;
            default:
                break;
        }
    }

    /**
     * 单条数据删除
     */
    private void deleteCurrentTask(DownloadTask task, boolean checkBox){
        // Clears one task, then posts the delete message so the list refresh runs in handleMessage
        // through the no-argument overload.
        DownLoadUtil.getInstance().clearSingleDownloadTask(task, checkBox);
        mHandler.obtainMessage(MESSAGE_LOAD_DELETE).sendToTarget();
    }

    /**
     * Refreshes from the adapter's own data, checks the empty view again and broadcasts a
     * transfer-action update event.
     */
    public void deleteCurrentTask() {
        mTransDownloadAdapter.updateData();
        setEmptyView();
        TransferUtil.sendUploadNotifyEvent(EventTag.UPDATE_UPLOAD, EventTag.TRANSFER_ACTION);
    }

    public void deleteFinishTasks(boolean isDeleteFile) {
        // Bulk clear of finished tasks; unlike single deletion it refreshes the empty view
        // directly and sends no event.
        mTransDownloadAdapter.clearData(isDeleteFile, false);
        setEmptyView();
    }

    /** 全部开始/暂停 */
    private void pauseOrStartAllDownloadTasks(boolean isStart) {
        DownLoadUtil.getInstance().pauseOrStartAllDownloadTasks(mContext, isStart);
    }

    /**
     * 判断是否还有下载中的记录
     */
    public boolean isHasDownloading(){
        // Both this check and isHasDownloaded return false until onCreateView has built the
        // adapter.
        if(mTransDownloadAdapter != null){
            return mTransDownloadAdapter.isHasDownloading();
        }
        return false;
    }

    /**
     * 判断是否有已下载完成的
     */
    public boolean isHasDownloaded() {
        if(mTransDownloadAdapter != null){
            return mTransDownloadAdapter.isHasDownloaded();
        }
        return false;
    }

    /** 暂停或开始单个任务 */
    private void pauseOrStartDownloadTask(DownloadTask task){
        DownLoadUtil.getInstance().pauseOrStartDownloadTask(mContext, task);
    }

    /** 接口回调监听 */
    public void bindListener() {
        // Finished and in-progress clear actions both go through the same single-task deletion,
        // passing the checkBox flag to clearSingleDownloadTask unchanged.
        mTransDownloadAdapter.setTransferOprateListener(new TransDownloadAdapter.TransferOprateListener() {

            @Override
            public void onPauseOrstartAll(boolean isStart) {
                pauseOrStartAllDownloadTasks(isStart);
            }

            @Override
            public void onClearCurrentFinished(DownloadTask task, boolean checkBox) {
                deleteCurrentTask(task, checkBox);
            }

            @Override
            public void onClearCurrentTransfering(DownloadTask task, boolean checkBox) {
                deleteCurrentTask(task, checkBox);
            }

            @Override
            public void onRestartOrPause(DownloadTask task) {
                pauseOrStartDownloadTask(task);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trans_layout,container, false);
        initView(view);
        return view;
    }

    @Override
    public void showProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    @Override
    public void hideProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void setEmptyView() {
        // Null or empty adapter data shows the empty view and hides the list; anything else does
        // the reverse.
        if (mTransDownloadAdapter.getData() == null || mTransDownloadAdapter.getData().size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            mTransListView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mTransListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initView, so a destroyed fragment receives no further update
        // events.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN )
    public void onUpdateNotifyEvent(UpdateNotifyEvent event) {
        // Only download events refresh this list; upload events with msgType 0 are handled by
        // UploadFragment.
        if (event.msgType == 1){ // 0 upload，1 download
            mTransDownloadAdapter.updateData();
        }
    }
}
