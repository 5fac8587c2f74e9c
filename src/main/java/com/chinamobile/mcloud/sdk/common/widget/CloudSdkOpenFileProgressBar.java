/*
 * A frame that shows file-opening progress: a cover icon, the file name with its readable size, a
 * progress bar and a free-text progress label. Callers set each part through the setters, which
 * write directly to the inflated child views.
 */
package com.chinamobile.mcloud.sdk.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.util.NumberUtil;
import com.chinamobile.mcloud.sdk.common.R;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkStringUtil;

public class CloudSdkOpenFileProgressBar extends FrameLayout {
    private ProgressBar progressBar;
    private ImageView imageCover;
    private TextView tvProcess;
    private TextView tvFileName;

    public CloudSdkOpenFileProgressBar(Context context) {
        super(context);
        initContext(context);
    }

    public CloudSdkOpenFileProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    protected void initContext(Context context) {
        // Inflated without a parent, so the root's layout_ attributes are not applied; addView
        // then gives it this FrameLayout's default params.
        View root = LayoutInflater.from(context).inflate(R.layout.layout_cloud_sdk_download_process_bar, null);
        addView(root);
        progressBar = root.findViewById(R.id.pb_loading_process);
        imageCover = root.findViewById(R.id.iv_file_icon);
        tvProcess = root.findViewById(R.id.tv_current_progress);
        tvFileName = root.findViewById(R.id.tv_file_name);
    }

    public void setCoverImageDrawable(int resId) {
        imageCover.setImageResource(resId);
    }

    public void setFileName(McsContentInfo mcsContentInfo) {
        // contentSize is turned into a human-readable size, and the name and size are inserted
        // into the cloud_preview_file_name format string.
        String fileSize = NumberUtil.readableFileSize(mcsContentInfo.contentSize);
        String name = CloudSdkStringUtil.safeStringFormat(getContext(),R.string.cloud_preview_file_name, mcsContentInfo.contentName, fileSize);
        tvFileName.setText(name);
    }

    public int getProgress() {
        // Reads directly from the bar, so it reflects the last setProgress value as ProgressBar
        // clamps it to its range.
        return progressBar.getProgress();
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setTvProcess(String info) {
        // Sets the label text only; it is not tied to the bar's progress value.
        tvProcess.setText(info);
    }
}
