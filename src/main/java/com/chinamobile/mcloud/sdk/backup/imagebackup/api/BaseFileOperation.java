/*
 * Base for cloud file requests; it acts as the request's McsCallback and turns request events into
 * calls on a BaseFileCallBack. Subclasses start the work in doRequest, and callback must be set
 * beforehand or events are ignored after the common handling. mcsCallback first passes every event
 * to CommonMcsCallback.handle. It then maps success to onSuccess and socket errors to
 * onWeakNetError, and state errors get no callback. Any other error or event goes to onError with
 * the MCS code. Every path returns 0.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.api;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.bean.CommonMcsCallback;
import com.huawei.mcs.base.constant.BatchInfo;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.request.McsCallback;
import com.huawei.mcs.base.request.McsRequest;
import com.huawei.tep.utils.LogUtil2;

public abstract class BaseFileOperation implements McsCallback {

    private static final String TAG = "BaseFileOperation";
    /**
     * HTTP头部：设备ID
     */
    protected static final String DEVICEID_KEY = "X-DeviceId";

    protected BaseFileCallBack callback;
    protected Context mContext;
    public BaseFileOperation(Context mContext){
        this.mContext=mContext;
    }
    /**
     * 开始执行请求
     */
    public abstract void doRequest();

    /**
     * Weak-network errors report an empty string. Otherwise onError fires only when the request,
     * its result and its mcsCode are all non-null, so a failure without a code reaches no
     * callback.
     */
    protected void doError(boolean isWeakNet,McsRequest request){
        if(isWeakNet){
            callback.onWeakNetError("");
        } else {
            if(request!=null&&request.result!=null){
                if(request.result.mcsCode!=null){
                    String mcsCode = request.result.mcsCode;
                    String httpCode =  request.result.httpCode;
                    String describe = request.result.mcsDesc;
                    LogUtil2.d(TAG,"httpCode = "+httpCode+"; mcsCode = "+mcsCode+":"+describe);
                    callback.onError(mcsCode);
                }
            }
        }
    }

    protected void doSuccess(McsRequest request){
        if(callback != null){
            callback.onSuccess(request);
        }
    }

    @Override
    public int mcsCallback(Object userData, McsRequest request, McsEvent event, BatchInfo batchInfo) {

        CommonMcsCallback.handle(userData, request, event, batchInfo);
        if(callback == null){
            return 0;
        }
        switch(event){
            case success:
                doSuccess(request);
                return 0;
            case error:
                // A state error returns without notifying the callback at all.
                if(request!=null&&request.result!=null&&request.result.mcsError == McsError.stateError){
                    return 0;
                }
                if(request!=null&&request.result!=null&&request.result.mcsError == McsError.SocketError){
                    //网络问题
                    doError(true, request);
                    return 0;
                }
                break;
            default:
                break;
        }
        // Reached by errors that are neither state nor socket errors, and by any event other than
        // success or error.
        doError(false, request);
        return 0;
    }


    /**
     * onSuccess receives the request itself, onError the MCS code string and onWeakNetError an
     * empty string.
     */
    public interface BaseFileCallBack {

        void onSuccess(Object result);

        void onError(Object result);

        void onWeakNetError(Object result);
    }
}
