/*
 * Shows a local file inside a frame by wrapping a TbsReaderView that the constructor creates to
 * fill the whole frame. displayFile first makes sure a temp directory exists under the app cache.
 * It then takes the extension from the path and asks preOpen whether that type can be shown, and
 * opens the file only if so. onStopDisplay swaps the reader for a plain background view and stops
 * it. show only hands this view to the registered path listener.
 */
package com.chinamobile.mcloud.sdk.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

public class CloudSdkTbsFileReaderView extends FrameLayout implements TbsReaderView.ReaderCallback {

    private static String TAG = "TbsFileReaderView";

    private TbsReaderView mTbsReaderView;
    private OnGetFilePathListener mOnGetFilePathListener;
    private Context context;
    private int saveTime = -1;

    public CloudSdkTbsFileReaderView(Context context) {
        this(context,null);
    }

    public CloudSdkTbsFileReaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloudSdkTbsFileReaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The reader is built with this view as its callback, so reader actions arrive in
        // onCallBackAction.
        this.mTbsReaderView = new TbsReaderView(context, this);
        this.addView(this.mTbsReaderView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                .LayoutParams.MATCH_PARENT));
        this.context = context;
    }

    private void createTbsReaderTempPath() {
        // This path must match the tempPath put in the bundle in displayFile.
        File tbsReaderTemp = new File(context.getCacheDir() + "/TbsReaderTemp");
        if (!tbsReaderTemp.exists()) {
            Logger.d(TAG, "Ready to create'" + tbsReaderTemp + "！！' ");
            boolean mkdir = tbsReaderTemp.mkdir();
            // A failed mkdir is only logged, and displayFile still goes on to open the file.
            if (!mkdir) {
                Logger.e(TAG, "create " + tbsReaderTemp + "  failure！！！！！");
            }
        }
    }

    private String getFileType(String filePath) {
        String fileType = "";
        if (TextUtils.isEmpty(filePath)) {
            Logger.d(TAG, "paramString---->null");
            return fileType;
        }
        Logger.d(TAG, "paramString:" + filePath);
        // Example: "/data/doc/report.pdf" gives "pdf". A path with no dot gives "", and so does
        // "name.", since the substring after a trailing dot is empty.
        int i = filePath.lastIndexOf('.');
        if (i <= -1) {
            Logger.d(TAG, "i <= -1");
            return fileType;
        }
        fileType = filePath.substring(i + 1);
        Logger.d(TAG, "paramString.substring(i + 1)------>" + fileType);
        return fileType;
    }


    private TbsReaderView getTbsReaderView(Context context) {
        return new TbsReaderView(context, this);
    }

    public boolean displayFile(File file) {

        if (file != null && !TextUtils.isEmpty(file.toString())) {
            createTbsReaderTempPath();
            Bundle bundle = new Bundle();
            Logger.d(TAG, file.toString());
            bundle.putString("filePath", file.toString());
            bundle.putString("tempPath", context.getCacheDir() + "/TbsReaderTemp");
            // The constructor always sets the reader, so this only rebuilds it if the field has
            // become null.
            if (null == this.mTbsReaderView) {
                this.mTbsReaderView = getTbsReaderView(context);
            }
            // The second argument to preOpen is false. When preOpen refuses the type, openFile is
            // skipped and false is returned to the caller.
            boolean canOpen = this.mTbsReaderView.preOpen(getFileType(file.toString()), false);
            if (canOpen) {
                this.mTbsReaderView.openFile(bundle);
            }
            return canOpen;
        } else {
            Logger.e(TAG, "invalid file path！");
            return false;
        }
    }

    @Override
    public void onCallBackAction(Integer integer, Object o, Object o1) {
        // Reader actions are only logged and none is handled.
        Logger.e(TAG, "****************************************************" + integer);
    }

    /**
     * The reader is removed from the layout before onStop, and a full-size view with the given
     * background takes its place. The field stays set, so each further call adds another
     * placeholder view.
     */
    public void onStopDisplay(Drawable drawable){
        if (null != this.mTbsReaderView) {
            removeView(this.mTbsReaderView);
            View view=new View(context);
            view.setBackground(drawable);
            addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                    .LayoutParams.MATCH_PARENT));
            this.mTbsReaderView.onStop();
        }
    }

    public void setOnGetFilePathListener(OnGetFilePathListener listener) {
        mOnGetFilePathListener = listener;
    }

    public void show() {
        if (mOnGetFilePathListener != null) {
            // This view does not open anything itself here. The listener receives the view and can
            // then call displayFile.
            mOnGetFilePathListener.onGetFilePath(this);
        }
    }

    public interface OnGetFilePathListener {
        void onGetFilePath(CloudSdkTbsFileReaderView mCloudSdkTbsFileReaderView);
    }
}
