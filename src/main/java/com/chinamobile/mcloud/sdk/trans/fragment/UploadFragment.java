/*
 * Shows the upload transfer list and forwards the user's list actions to UploadUtil, using the
 * same layout as downloads with the download tips area hidden. onCreateView inflates the layout.
 * initView then registers with EventBus and calls initData, which builds the adapter over
 * mTransList, binds the adapter listener, creates the progress dialog and loads rows. Loads and
 * single deletions finish as mHandler messages in handleMessage, which refreshes the adapter and
 * toggles the empty view. Bulk clears refresh directly and broadcast a transfer event, and upload
 * update events with msgType 0 refresh the adapter.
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
import com.chinamobile.mcloud.sdk.trans.adapter.TransUploadAdapter;
import com.chinamobile.mcloud.sdk.trans.bean.TransListItemInfo;
import com.chinamobile.mcloud.sdk.trans.upload.UploadTask;
import com.chinamobile.mcloud.sdk.trans.util.UploadUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 上传模块的主Fragment
 */
public class UploadFragment extends CloudSdkBaseFragment {
    private static final String TAG = "UploadFragment";

    /**
     * Message codes handled in handleMessage: one for a completed load, one for a completed single
     * deletion.
     */
    private static final int MESSAGE_LOAD_DATAS = 1;
    private static final int MESSAGE_LOAD_DELETE = 2;

    private TransUploadAdapter mTransUploadAdapter;
    /**
     * Handed to the adapter at construction; each load replaces its contents before handleMessage
     * passes it to updateData.
     */
    private List<TransListItemInfo> mTransList = new ArrayList<>();
    private Context mContext;

    protected CloudSdkProgressDialog mProgressDialog;

    private ListView mTransListView;
    private View mUploadEmptyView;

    private void initView(View view) {
        // The guard keeps a recreated view from registering the same fragment twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mTransListView = view.findViewById(R.id.lv_trans_upload);
        mUploadEmptyView = view.findViewById(R.id.ly_trans_empty);
        // The layout is shared with the download list, so the download tips area is hidden here.
        view.findViewById(R.id.ly_trans_download_tips).setVisibility(View.GONE);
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
        mTransUploadAdapter = new TransUploadAdapter(getActivity(), mTransList);
        mTransListView.setAdapter(mTransUploadAdapter);
        mTransListView.setVisibility(View.VISIBLE);
        bindListener();
        // The dialog is created before loadDatas so showProgress has something to show;
        // showProgress skips a null dialog.
        initDefaultProgress();
        loadDatas();
    }

    /**
     * Fetched rows replace the contents of mTransList on each call. Display work is handed to
     * handleMessage through mHandler.
     */
    public void loadDatas(){
        // Each call shows the dialog, which stays up until the matching load message is handled.
        showProgress();
        UploadUtil.getInstance().loadTransListDatas((transListItemInfo) -> {
            mTransList.clear();
            mTransList.addAll(transListItemInfo);
            mHandler.obtainMessage(MESSAGE_LOAD_DATAS).sendToTarget();
        });
    }

    @Override
    protected void handleMessage(Message msg) {
        // Load and delete results arrive here as messages posted through mHandler, so adapter and
        // view updates run on the handler's thread rather than inside the UploadUtil callbacks.
        switch (msg.what){
            case MESSAGE_LOAD_DATAS:
                hideProgress();
                // Hands the refilled list to the adapter; setEmptyView then reads the adapter's
                // data, not mTransList.
                mTransUploadAdapter.updateData(mTransList);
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
    private void clearSingleUploadTask(UploadTask task, boolean checked){
        // Posts the delete message after clearing so the refresh runs in handleMessage through
        // deleteCurrentTask.
        UploadUtil.getInstance().clearSingleUploadTask(task, checked);
        mHandler.obtainMessage(MESSAGE_LOAD_DELETE).sendToTarget();
    }

    public void deleteCurrentTask() {
        // Refreshes from the adapter's own data, checks the empty view again and broadcasts a
        // transfer-action update event.
        mTransUploadAdapter.updateData();
        setEmptyView();
        TransferUtil.sendUploadNotifyEvent(EventTag.UPDATE_UPLOAD, EventTag.TRANSFER_ACTION);
    }

    /**
     * 删除多条数据
     */
    public void deleteFinishTasks(boolean isDeleteFile) {
        // Clears the finished uploads, passing isDeleteFile to the adapter, then refreshes the
        // empty view and sends the same event that single deletion sends.
        mTransUploadAdapter.clearData(isDeleteFile);
        setEmptyView();
        TransferUtil.sendUploadNotifyEvent(EventTag.UPDATE_UPLOAD, EventTag.TRANSFER_ACTION);
    }

    /** 全部开始/暂停 */
    private void pauseOrStartAllUploadTasks(boolean isStart) {
        UploadUtil.getInstance().pauseOrStartAllUploadTasks(mContext, isStart);
    }

    /**
     * 判断是否还有上传中的记录
     */
    public boolean isHasUploading(){
        // Both this check and isHasUploaded return false until onCreateView has built the adapter.
        if(mTransUploadAdapter != null){
            return mTransUploadAdapter.isHasUploading();
        }
        return false;
    }

    /**
     * 判断是否有已上传完成的
     */
    public boolean isHasUploaded() {
        if(mTransUploadAdapter != null){
            return mTransUploadAdapter.isHasUploaded();
        }
        return false;
    }

    /** 接口回调监听 */
    public void bindListener() {
        mTransUploadAdapter.setTransferOprateListener(new TransUploadAdapter.TransferOprateListener() {

            @Override
            public void onPauseOrstartAll(boolean isStart) {
                pauseOrStartAllUploadTasks(isStart);
            }

            @Override
            public void onClearCurrentFinished(UploadTask task, boolean clearAll,  boolean isDeleteFile) {
                // The middle flag clearAll is ignored. Only isDeleteFile reaches clearSingleUploadTask as
                // its checked argument.
                clearSingleUploadTask(task, isDeleteFile);
            }

            @Override
            public void onClearCurrentTransfering(UploadTask task, boolean clearAll,  boolean isDeleteFile) {
                clearSingleUploadTask(task, isDeleteFile);
            }

            @Override
            public void onRestartOrPause(UploadTask task) {
                // A single pause or resume goes straight to UploadUtil without a fragment helper
                // method.
                UploadUtil.getInstance().pauseOrStartUploadTask(mContext, task);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trans_layout, container, false);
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
        if (mTransUploadAdapter.getData() == null || mTransUploadAdapter.getData().size() == 0) {
            mUploadEmptyView.setVisibility(View.VISIBLE);
            mTransListView.setVisibility(View.GONE);
        } else {
            mUploadEmptyView.setVisibility(View.GONE);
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
        // Only upload events refresh this list; download events with msgType 1 are handled by
        // DownloadFragment.
        if (event.msgType == 0){ // 0 upload，1 download
            mTransUploadAdapter.updateData();
        }
    }

}
