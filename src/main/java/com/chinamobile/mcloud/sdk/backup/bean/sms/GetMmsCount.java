/*
 * Asks the cloud message service for a message total on a worker thread and reports the result to
 * the caller's Handler. getMsgCountMsc builds a SumMsgOperation whose callback is msgCallback. A
 * success event copies the first id from the batch info into totalCount and posts it as the
 * message object. An error event posts a failure message with no payload. The isLoacl flag given
 * at construction picks both the factory argument and which pair of what codes the Handler
 * receives, so the Handler must recognise the pair that matches that flag.
 */
package com.chinamobile.mcloud.sdk.backup.bean.sms;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.huawei.mcs.base.constant.BatchInfo;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.cloud.msg.MsgCallback;
import com.huawei.mcs.cloud.msg.factory.MsgOperationFactory;
import com.huawei.mcs.cloud.msg.node.MsgNode;
import com.huawei.mcs.cloud.msg.operation.SumMsgOperation;

import java.util.Observable;
import java.util.Observer;

public class GetMmsCount implements Observer {

    private final static String TAG = "GetMmsCount";

    /**
     * Holds the count read by the last success callback; if a success arrives with null ids, the
     * earlier value is posted instead, which is 0 on the first call.
     */
    private int totalCount = 0;
    private Handler mHandler;
    private boolean isLoacl = true;

    private MsgCallback msgCallback = new MsgCallback() {
        @Override
        public int msgCallback(Object outObject, McsOperation operation, McsEvent operType,
                BatchInfo batchInfo, MsgNode[] msgNode) {
            switch (operType) {
                case success:
                    // getIntParam has to run before getCloudSucc because the count reaches the
                    // message only through the shared totalCount field.
                    getIntParam(batchInfo);
                    getCloudSucc(totalCount);
                    break;
                case error:
                    getCloudFail();
                    break;

                default:
                    break;
            }
            return 0;
        }
    };

    /**
     * 构造函数
     * 
     * @param context Context对象
     */
    public GetMmsCount(Context context, String account, Handler handler, boolean isLoacl) {
        mHandler = handler;
        this.isLoacl = isLoacl;
    }

    private void getCloudFail() {
        Message msg = mHandler.obtainMessage();
        if (isLoacl)
            msg.what = -2147483642;
        else
            msg.what = -2147483640;
        msg.sendToTarget();
    }

    private void getCloudSucc(int count) {
        Message msg = mHandler.obtainMessage();
        if (isLoacl)
            msg.what = -2147483643;
        else
            msg.what = -2147483639;
        msg.obj = count;
        msg.sendToTarget();
    }

    private void getIntParam(BatchInfo batchInfo) {
        if (batchInfo.ids != null) {
            totalCount = batchInfo.ids[0];
        }
    }

    @Override
    public void update(Observable observable, Object data) {

    }

    /**
     * 从服务器获取短信总数
     */
    public void getMsgCountMsc() {
        Thread th = new Thread() {
            @Override
            public void run() {
                SumMsgOperation op = null;
                if (isLoacl) {
                    // Here this is the anonymous Thread, not the GetMmsCount instance; the factory
                    // receives 1 in the isLoacl case and 0 otherwise.
                    op =
                            (SumMsgOperation)MsgOperationFactory.createOperation(
                                    this, msgCallback, 1);
                } else {
                    op =
                            (SumMsgOperation)MsgOperationFactory.createOperation(
                                    this, msgCallback, 0);
                }
                op.exec();
                LogUtil.d(TAG, "getMsgCountMsc GetMmsCount was called");
                super.run();
            }
        };
        th.start();
    }
}
