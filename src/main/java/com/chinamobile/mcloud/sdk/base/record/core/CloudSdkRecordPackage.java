/*
 * Wraps a record builder for one event key with start and end timing, and hands a copy of it to
 * the upload queue each time it is finished. Callers may call start() before the work and a finish
 * variant after it. Every finish variant stamps the times, sets a result, pushes a clone and
 * resets the timing so the same package can record the next occurrence.
 */
package com.chinamobile.mcloud.sdk.base.record.core;

import android.content.Context;

import com.chinamobile.mcloud.sdk.base.record.CloudSdkRecordConstant;
import com.chinamobile.mcloud.sdk.base.record.model.CloudSdkBaseRecord;

/**
 * <p>
 * 日志数据包扩展类 {@link CloudSdkBaseRecord.Builder}
 * </p>
 */
public class CloudSdkRecordPackage implements Cloneable
{
    /**
     * 日志数据包
     */
    private CloudSdkBaseRecord.Builder builder = null;

    /**
     * 开始时间
     */
    private long startTime = 0;

    /**
     * 结束时间
     */
    private long endTime = 0;

    /**
     * 是否立即处理
     */
    private boolean isHandleImmediately = false;

    /**
     * 构造函数
     * @param key 主键
     */
    public CloudSdkRecordPackage(String key)
    {
        builder = new CloudSdkBaseRecord.Builder();
        builder.setKey(key);
    }

    /**
     * 添加到数据队列
     */
    private void pushToQueue()
    {
        // The null check skips queueing when clone() returned null after a
        // CloneNotSupportedException.
        CloudSdkRecordPackage temp = (CloudSdkRecordPackage) this.clone();
        if (temp != null)
        {
            CloudSdkRecordPackageQueue.getInstance().push(temp);
        }
    }

    /**
     * 获取日志操作
     * @return 日志操作
     */
    public CloudSdkBaseRecord.Builder builder()
    {
        return this.builder;
    }

    /**
     * 克隆
     * @return 克隆对象
     */
    @Override
    protected Object clone()
    {
        CloudSdkRecordPackage clone = null;
        try
        {
            clone = (CloudSdkRecordPackage) super.clone();
            // Copying the builder keeps the queued record apart from this package. If the builder
            // were shared, the next setResult or time stamp here would also change records still
            // waiting in the queue.
            clone.builder = (CloudSdkBaseRecord.Builder) builder.clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return clone;
    }

    /**
     * 设置结束时间 以及 执行情况
     * 执行情况 为状态码
     */
    public CloudSdkRecordPackage finish(int result)
    {
        return finish(String.valueOf(result));
    }

    /**
     * 设置结束时间 以及 执行情况
     * 执行情况 为执行结果字符串
     */
    public CloudSdkRecordPackage finish(String result)
    {
        endTime = System.currentTimeMillis();
        // Without a prior start(), startTime is 0, so the record gets a zero-length span with both
        // times equal to now.
        if(startTime <= 0)
            startTime = endTime;
        builder.setOprStartTime(startTime);
        builder.setOprEndTime(endTime);
        builder.setResult(result);
        pushToQueue();
        // Resetting the times lets the same cached package time its next occurrence from scratch.
        startTime = 0;
        endTime = 0;
        return this;
    }

    /**
     * 设置结束时间 以及 执行情况
     * 执行情况 为成功或者失败
     */
    public CloudSdkRecordPackage finish(boolean result)
    {
        // true becomes "0" and false becomes "1", through RESULT_SUCCEED and RESULT_FAIL.
        return finish(result ? CloudSdkRecordConstant.RESULT_SUCCEED : CloudSdkRecordConstant.RESULT_FAIL);
    }

    /**
     * 设置开始和结束时间
     * 日志立即执行
     */
    public CloudSdkRecordPackage finishImmediately()
    {
        endTime = System.currentTimeMillis();
        if(startTime <= 0)
            startTime = endTime;
        builder.setOprStartTime(startTime);
        builder.setOprEndTime(endTime);
        builder.setResult(String.valueOf(CloudSdkRecordConstant.RESULT_SUCCEED));
        // The flag makes the queue upload straight after storing, even below SEND_MAX. Nothing in
        // this class clears it, so later finishes of this package and their clones keep it.
        this.isHandleImmediately = true;
        pushToQueue();
        startTime = 0;
        endTime = 0;
        return this;
    }

    /**
     * 设置开始和结束时间
     * 根据所执行结果将日志公共部分设置
     */
    public CloudSdkRecordPackage finishSimple(Context context, boolean isSuccess)
    {
        builder.setDefault(context);
        return finish(isSuccess);
    }

    /**
     * 设置开始和结束时间
     * 根据所执行结果设置日志
     */
    public CloudSdkRecordPackage finishSimple(Context context, boolean isSuccess, int count){
        builder.setDefault(context).setCount(count);
        return finish(isSuccess);
    }

    /**
     * 返回是否立即处理
     * @return true:立即处理；false：非立即处理
     */
    public boolean isHandleImmediately()
    {
        return isHandleImmediately;
    }
    /**
     * 设置开始时间
     */
    public CloudSdkRecordPackage start()
    {
        startTime = System.currentTimeMillis();
        builder.setOprStartTime(startTime);
        return this;
    }
}
