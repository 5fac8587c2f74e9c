/*
 * Holds the state for fetching a cloud file listing page by page and reports the outcome to an
 * ICommonCallBack. startFindFiles clears the collected results and resets the page window before
 * calling startNext. sendEmptyMessage turns a message code into a success or error callback.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.manager;

import android.content.Context;

import com.huawei.mcs.cloud.file.content.ContentInfo2;

import java.util.ArrayList;
import java.util.List;

public class CloudFilesHelper {

    /**
     * Page width. Each window runs from start to end, so the first window is 1 to 100.
     */
    private static int pageSize = 100;

    private int start = 1;
    private int end = pageSize;
    private boolean stop = false;
    private Context context;
    private List<ContentInfo2> contentInfos = new ArrayList<ContentInfo2>();
    private boolean isFinish = false;
    private int fileType;
    private ICommonCallBack callBack;
    private int errorTimes = 0;

    public CloudFilesHelper(Context context,ICommonCallBack callBack,int fileType) {
        this.context = context;
        this.callBack=callBack;
        this.fileType = fileType;
    }

    protected void startNext() {

    }

    /**
     * One specific code means success; every other code becomes onError with an empty string.
     */
    private void sendEmptyMessage(int what){
        if (419430408 == what) {
            callBack.onSucess();
        } else {
            callBack.onError("");
        }
    };

    public List<ContentInfo2> getFiles() {
        return contentInfos;
    }

    /**
     * True only once the finish flag is set and at least one file has been collected, so an empty
     * listing never counts as finished.
     */
    public boolean isFinish() {
        return isFinish && contentInfos != null && contentInfos.size() > 0;
    }

    public void startFindFiles() {
        contentInfos.clear();
        stop = false;
        start = 1;
        end = pageSize;
        startNext();
    }
}
