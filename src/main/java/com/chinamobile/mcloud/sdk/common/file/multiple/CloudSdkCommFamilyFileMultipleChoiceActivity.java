/*
 * Family-cloud multiple-choice base activity that makes the back key and the "previous catalog"
 * step first leave multiple-choice mode. Both checks go through getFileListAdapter, which returns
 * null here, so without a subclass override both fall back to the parent behaviour.
 */
package com.chinamobile.mcloud.sdk.common.file.multiple;

import android.view.KeyEvent;

import com.chinamobile.mcloud.sdk.common.file.filelist.CloudSdkCommFamilyFileListActivity;

/**
 * 家庭云 多选基类
 */

public abstract class CloudSdkCommFamilyFileMultipleChoiceActivity extends CloudSdkCommFamilyFileListActivity {
    /**
     * 基类不提供适配器，由子类重写返回
     */
    @Override
    protected CloudSdkCommMultipleChoiceFamilyFileListAdapter getFileListAdapter() {
        return null;
    }


    /**
     * 返回键：处于多选状态时先退出多选
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any show state other than 1 is cancelled and the key is consumed; state 1 or a null
        // adapter leaves handling to the parent.
        if (keyCode == KeyEvent.KEYCODE_BACK && getFileListAdapter() != null && getFileListAdapter().getShowState() != 1) {
            getFileListAdapter().cancel(true);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected boolean processPreviousCatalog() {
        // The same check for the previous-catalog step: cancelling counts as handled, so no level
        // is left.
        if (getFileListAdapter() != null && getFileListAdapter().getShowState() != 1) {
            getFileListAdapter().cancel(true);
            return true;
        } else {
            return super.processPreviousCatalog();
        }
    }
}
