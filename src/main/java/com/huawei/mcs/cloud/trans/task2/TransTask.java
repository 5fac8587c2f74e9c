package com.huawei.mcs.cloud.trans.task2;

import com.huawei.mcs.cloud.trans.node.TransNode;

/**
 * 传输任务抽象类
 *
 * <p>UploadTask2, DownloadTask2, DownloadUrlTask extends this class</p>
 */
public abstract class TransTask {

    /**
     * 传输节点对象
     */
    public TransNode transNode;

    /**
     * 暂停任务
     */
    public abstract void pause();

    /**
     * 取消任务
     */
    public abstract void cancel();

    /**
     * 挂起任务
     */
    public abstract void pending();

}
