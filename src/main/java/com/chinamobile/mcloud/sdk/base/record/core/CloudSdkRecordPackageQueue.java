/*
 * Runs a background worker thread that takes record packages in the order they were pushed and
 * saves each to the local database. When the device is online and a user is logged in, it also
 * uploads pending records and marks them sent. push() appends a package and wakes the worker
 * waiting on dataLock, and stop() ends the loop the same way. bUploading keeps one upload at a
 * time; after a successful one, sent records are trimmed once they reach DELETE_MAX.
 */
package com.chinamobile.mcloud.sdk.base.record.core;

import android.content.ContentValues;
import android.content.Context;

import com.chinamobile.mcloud.sdk.base.record.CloudSdkRecordConstant;
import com.chinamobile.mcloud.sdk.base.record.db.CloudSdkDBRecord;
import com.chinamobile.mcloud.sdk.base.record.db.CloudSdkDBRecordUtil;
import com.chinamobile.mcloud.sdk.base.record.model.CloudSdkBaseRecord;
import com.chinamobile.mcloud.sdk.base.util.Logger;

import java.util.List;
import java.util.Vector;

public class CloudSdkRecordPackageQueue
{
    private static final String TAG = "RecordPackageQueue";

    private static CloudSdkRecordPackageQueue mInstance = null;

    private Context mContext = null;

    private List<CloudSdkRecordPackage> mQueue = null;

    private boolean bRun = false;

    private Object dataLock = new Object();

    /**
     * Set while an upload is in flight and cleared by either upload callback. While it is set,
     * deal only stores records.
     */
    private boolean bUploading = false;


    
    private CloudSdkRecordPackageQueue()
    {
        mQueue = new Vector<>();
    }

    /**
     * Writes the given status code into record_status for each record, matched by record_id; the
     * success path passes 1.
     */
    private void changeSend(Context context, List<CloudSdkBaseRecord> list, int code)
    {
        if(context == null || list == null)
        {
            return;
        }

        for(CloudSdkBaseRecord item : list)
        {
            ContentValues cv = new ContentValues();
            cv.put("record_status", code);
            CloudSdkDBRecordUtil.update(context, "record", cv, "record_id=?", new String[]{String.valueOf(item.getId())});
        }
    }

    /**
     * Storing comes before every check. A record made offline, while logged out or during an
     * upload therefore stays in the database for a later upload to pick up.
     */
    private void deal(Context context, CloudSdkRecordPackage pack)
    {
        if(context == null || pack == null)
        {
            return;
        }

        if(pack.builder() != null && pack.builder().getRecord() != null)
        {
            Logger.d(this.getClass().getSimpleName(), "埋点--> 记录： " + pack.builder().getRecord().getKey() + " other："+pack.builder().getRecord().getOther());
        }

        // 保存到数据库
        CloudSdkDBRecord.insertRecord(context, pack.builder().getRecord());

        // 发送
        if(bUploading)
        {
            return;
        }

        // 网络检测
        if(!CloudSdkRecordConstant.Business.checkNetwork(context))
        {
            return;
        }

        // 是否登录
        if(!CloudSdkRecordConstant.Business.isLogined())
        {
            return;
        }

        int unSendCount = CloudSdkDBRecord.getUnSendRecordCount(context);

        Logger.d(this.getClass().getSimpleName(), "埋点--> 未发送：" + unSendCount + "  上报临界：" + CloudSdkRecordConstant.SEND_MAX);
        
        // With SEND_MAX at 1, the count test passes whenever any unsent record exists, so the
        // record just stored can start an upload on its own. Immediate packages skip the count
        // test.
        if(pack.isHandleImmediately() || unSendCount >= CloudSdkRecordConstant.SEND_MAX)
        {
            // 取发送记录
            final List<CloudSdkBaseRecord> records = 
            		CloudSdkDBRecord.getToSendRecords(context, CloudSdkRecordConstant.SEND_MAX);
            // Nothing is sent when no pending record or no formatted JSON comes back, and
            // bUploading then stays false.
            if(records != null && records.size() != 0)
            {
                // json
                String[] json = CloudSdkBaseRecord.format(records);
                if(json != null && json.length > 0)
                {
                    // 上报
                    bUploading = true;

                    CloudSdkRecordUpload upload = new CloudSdkRecordUpload(new CloudSdkRecordUpload.Callback()
                    {
                        @Override
                        public void success()
                        {
                            // 更新为已发送状态（1）
                            changeSend(context, records, 1);

                            // 是否需要删除历史数据
                            int sendCount = CloudSdkDBRecord.getSendedRecordCount(context);
                            Logger.d(this.getClass().getSimpleName(), "埋点--> 上报成功  数量：" + sendCount);
                            // Cleanup runs only after a success. Once 200 or more sent records
                            // exist, sent records are fetched with DELETE_MAX as the argument and
                            // deleted one by one by id.
                            if(sendCount >= CloudSdkRecordConstant.DELETE_MAX)
                            {
                                List<CloudSdkBaseRecord> sentRecords = CloudSdkDBRecord.getSendedRecords(context, CloudSdkRecordConstant.DELETE_MAX);
                                if(sentRecords != null && sentRecords.size() >= 0)
                                {
                                    deleteSend(context, sentRecords);
                                }
                            }

                            bUploading = false;
                        }

                        @Override
                        public void fail()
                        {
                            // A failure leaves the records' status unchanged and only reopens
                            // uploading.
                            bUploading = false;
                        }
                    });
                    upload.execute(json);
                }
            }
        }
    }

    private void deleteSend(Context context , List<CloudSdkBaseRecord> list)
    {
        if(context == null || list == null )
        {
            return;
        }

        for(CloudSdkBaseRecord item : list)
        {
            CloudSdkDBRecordUtil.delete(context, "record", "record_id=?", new String[]{String.valueOf(item.getId())});
        }
    }

    

    /**
     * 获取单例实例
     * @return 单例对象
     */
    public static synchronized CloudSdkRecordPackageQueue getInstance()
    {
        if(mInstance == null)
        {
            mInstance = new CloudSdkRecordPackageQueue();
        }
        return mInstance;
    }

    /**
     * 清空队列并唤醒上报线程
     */
    public synchronized void clear()
    {
        if(mQueue != null)
        {
            synchronized (dataLock)
            {
                mQueue.clear();
                // notifyAll wakes a worker blocked in wait() so it re-checks the queue and bRun.
                dataLock.notifyAll();
            }
        }
    }

    /**
     * 初始化
     * @param context ctx
     */
    public void init(Context context)
    {
        mContext = context;
    }

    /**
     * 加入队列并唤醒上报线程
     * @param pack 数据包
     */
    public synchronized void push(CloudSdkRecordPackage pack)
    {
        if(mQueue != null)
        {
            // Adds to the Vector, then notifies under dataLock so a worker waiting on the empty
            // queue wakes up.
            mQueue.add(pack);
            synchronized (dataLock)
            {
                dataLock.notifyAll();
            }
        }
    }

    /**
     * 启动上报线程
     */
    public void start()
    {
        // 上报服务
        if(mContext == null)
        {
            // Without a context no worker starts, so pushed packages only accumulate until start()
            // runs after init().
            return;
        }

        bRun = true;

        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
            	while(bRun)
                {
            		CloudSdkRecordPackage pack = null;
            		synchronized (dataLock)
                    {
                    	if(mQueue != null && mQueue.size() > 0)
                        {
                        	// Taking index 0 processes packages in the order they were pushed.
                        	pack = mQueue.remove(0);
                        }else if(bRun){
                             // Waits only while bRun is still set. The wait releases dataLock, so
                             // push() and clear() can get in.
                             try
                             {
                                 dataLock.wait();
                             }
                             catch (InterruptedException e)
                             {
                                 e.printStackTrace();
                             }
                        }
                    }
                    // deal runs outside dataLock, so the database work and network checks do not
                    // hold up push() or clear().
                    if(pack != null)
                    {
                    	deal(mContext, pack);
                    }
                }
            }
        }, TAG);
        // Priority 3 is below Thread.NORM_PRIORITY (5), which keeps the worker behind normal
        // threads.
        thread.setPriority(3);
        thread.start();
        
    }

    /**
     * 停止上报线程
     */
    public void stop()
    {
        // Clearing bRun first and then waking the worker through clear() ends the loop; packages
        // still queued are dropped.
        bRun = false;
        clear();
    }

}
