package com.chinamobile.mcloud.sdk.backup.bean.sms;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.mcloud.sdk.backup.util.SMSUtil;

/** Counts the phone's SMS and MMS and posts the count (arg1) to the handler under the given code. */
public class GetCountSMSTask {
    private final Context context;
    private final Handler handler;

    public GetCountSMSTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void execute(int what) {
        Message msg = handler.obtainMessage(what, SMSUtil.getTotalCount(context, 0), 0);
        handler.sendMessage(msg);
    }
}
