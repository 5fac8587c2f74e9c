/*
 * Base screen for the contact backup pages: it inflates the shared backup layout and binds the
 * count labels, tip text, progress view and permission banner. A subclass can add a footer by
 * returning a layout id from footerViewId. Subclasses drive the display through the protected
 * setters, which write the counters into the labels and pass tips and states to the progress view.
 * Permission results are forwarded to EasyPermissions with this activity as the callback target.
 */
package com.chinamobile.mcloud.sdk.backup.contacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.EasyPermissions;
import com.chinamobile.mcloud.sdk.backup.widget.sms.BackupProgressBaseView;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;

import java.util.List;

public class ContactBackupBasicActivity extends CloudSdkBaseActivity
		implements EasyPermissions.PermissionCallbacks {

	protected TextView mTvUnBackupCount;
	protected TextView mTvBackupedCount;
	protected TextView mTvTip;
	protected BackupProgressBaseView mProgressView;
    protected LinearLayout mLlPermissionTips;

    /**
     * Built from the runtime class, so each subclass logs under its own name.
     */
    protected String TAG = this.getClass().getName();
    /**
     * Count from the last backup, set by setBackupedCount; setTips adds newly synced items to it
     * for display.
     */
    protected int mBackupedCount;
    protected int mUnBackupCount;

    public boolean isAnimating() {
        // Reads the progress view, so it gives a result only after onCreate has bound that view.
        return mProgressView.isIsAnimating();
    }

    /**
     * Returns 0 here, which adds no footer; a subclass returns a layout resource id to get one.
     */
    public int footerViewId(){
		return 0;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_backup_base);
		initTitleBar();
		mTvUnBackupCount = findViewById(R.id.tv_local_unsync_contact_count);
		mTvBackupedCount = findViewById(R.id.tv_synced_contact_count);
		mTvTip = findViewById(R.id.tv_top_tips);
		mProgressView = findViewById(R.id.progressView);
		mLlPermissionTips = findViewById(R.id.ll_backup_contacts_permission_tips);
		// Tapping the permission banner opens ContactPermissionHelperActivity.
		mLlPermissionTips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ContactBackupBasicActivity.this, ContactPermissionHelperActivity.class));
			}
		});

		// The footer is inflated with no parent and then added to fl_contact_footerLayout.
		if (footerViewId()>0) {
			FrameLayout footerLayout = (FrameLayout) findViewById(R.id.fl_contact_footerLayout);
			View view = LayoutInflater.from(this).inflate(footerViewId(),null);
			footerLayout.addView(view);
		}


	}

	protected void showPermissionTips(boolean flag) {
		mLlPermissionTips.setVisibility(flag ? View.VISIBLE : View.GONE);
	}

	public void initTitleBar() {
		View titleView = findViewById(R.id.ll_title_layout);
		SystemUtil.resizeTitleBar(titleView);
        SystemUtil.translucentStatusBar(this);
        SystemUtil.refreshStatusBarTextColor(this, true);
	}

	/**
	 * The two callbacks below do nothing here, so a subclass overrides them to react to the
	 * result.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// EasyPermissions handles the request result.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
	}

	@Override
	protected void handleMessage(Message msg) {

	}

	/**
	 * Shows syncedCount plus mBackupedCount as the backed-up total, and the rest of totalCount as
	 * the amount remaining. For example, totalCount 100, syncedCount 30 and mBackupedCount 50 show
	 * 80, with a tip saying 30 are done and 70 are left.
	 */
	protected void setTips(int totalCount, int syncedCount) {
        Log.i(TAG, "setTips backupedCount: " +syncedCount + " mBackupedCount" + mBackupedCount);
        mTvBackupedCount.setText((syncedCount + mBackupedCount) + "");
		mTvTip.setText(
				"已备份" + syncedCount
						+ "个，剩余" + (totalCount -syncedCount) + "个未备份");
	}

    /**
     * The setProgress forms show mBackupedCount alone.
     */
    protected void setProgress(String currentCount, String tip) {
        Log.i(TAG, "setProgress count state sucessCount: " + 0 +  " mBackupedCount:" + mBackupedCount);
        mTvBackupedCount.setText(this.mBackupedCount + "");
        mProgressView.setProgressAndState(currentCount, tip, "个");
    }

    protected void setTips(String tip) {
        mTvTip.setText(tip);
    }

    protected void setProgress(String tip) {
        Log.i(TAG, "setProgress  state sucessCount: " + 0 + " mBackupedCount:" + mBackupedCount + " state:" + tip);
        mTvBackupedCount.setText(this.mBackupedCount + "");
        mProgressView.setZeroAndState(tip);
    }

    protected void setProgress(int progress,String tip) {
        Log.i(TAG, "setProgress  progress,  state sucessCount: " + 0 + " mBackupedCount:" + mBackupedCount);
        mTvBackupedCount.setText(this.mBackupedCount + "");
        mProgressView.setProgressAndState(progress, tip);
    }

    protected void setProgressAndState(String tip) {
        // Passes the tip along with fixed labels for the not-backed-up caption and the unit.
        mProgressView.setProgressAndState(tip, "未备份", "个");
    }

    protected void setOnlyState(String tip) {
        // Uses a fixed text size of 12.0F and a fixed color resource for a display that shows only
        // the state.
        mProgressView.setOnlyState(tip,  12.0F, R.color.main_black_text_color_70);
    }

    protected void setFinish(String tip) {
        Log.i(TAG, "setFinish state: " +tip);
        mProgressView.setProgressFinish(tip);
    }

    protected void setFinishWithStatus(String tip) {
        // Same pattern as setProgressAndState, but with the last-backup caption.
        mProgressView.setFinishWithStatus(tip, "上次备份", "个");
    }

    protected void setFinishWithAnimate(String tip) {
        Log.i(TAG, "setFinishWithAnimate state: " +tip);
        mProgressView.setFinishWithAnimate(tip);
    }

    protected void setUnBackupCount(int unBackupCount) {
        // Stored as well as shown, so a subclass can read the last value set.
        this.mUnBackupCount = unBackupCount;
        mTvUnBackupCount.setText(unBackupCount + "");
    }

    public void setBackupedCount(int backupedCount) {
        Log.i(TAG, "setBackupedCount count: " +backupedCount + " mBackupedCount" + mBackupedCount);
        // Replaces the count rather than adding to it; later setTips calls add synced counts on
        // top of this value.
        this.mBackupedCount = backupedCount;
        mTvBackupedCount.setText(backupedCount + "");
    }

}
