/*
 * Multiple-choice base activity for the file list that leaves multiple-choice mode before path
 * navigation. Its adapter getter returns null, so the checks only take effect once a subclass
 * returns an adapter. A path click cancels the selection and then still navigates, while the
 * previous-catalog step cancels and stops there.
 */
package com.chinamobile.mcloud.sdk.common.file.multiple;

import android.view.KeyEvent;

import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.common.file.filelist.CloudSdkCommFileListActivity;

/**
 * 多选文件列表
 */

public abstract class CloudSdkCommFileMultipleChoiceActivity extends CloudSdkCommFileListActivity {
    /**
     * 基类不提供适配器，由子类重写返回
     */
    @Override
    protected CloudSdkCommMultipleChoiceFileListAdapter getFileListAdapter() {
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Plain pass-through; unlike the family-cloud variant, the back key gets no
        // multiple-choice handling here.
        return super.onKeyDown(keyCode,event);
    }

    /**
     * 点击路径时先退出多选状态
     */
    @Override
    protected void onPathItemClick(McsCatalogInfo item) {
        // Any show state other than 1 is cancelled first, then navigation to the clicked path
        // still happens.
        if (getFileListAdapter() != null && getFileListAdapter().getShowState() != 1) {
            getFileListAdapter().cancel(true);
        }
        super.onPathItemClick(item);
    }


    @Override
    protected boolean processPreviousCatalog() {
        // Cancels multiple choice and consumes the step without going up a level; otherwise
        // the result is the base class's.
        if (getFileListAdapter() != null && getFileListAdapter().getShowState() != 1) {
            getFileListAdapter().cancel(true);
            return true;
        }
        return super.processPreviousCatalog();
    }
}
