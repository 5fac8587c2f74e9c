/*
 * Singleton scheduler created eagerly; its task type of 1 makes startNodesOfCategory keep normal
 * transfers and skip safe-box ones.
 */
package com.huawei.mcs.cloud.trans.dispatch;

public class CloudTaskScheduler extends AbstractTaskScheduler {
    private static CloudTaskScheduler mInstance = new CloudTaskScheduler();

    private CloudTaskScheduler() {
    }

    public static synchronized CloudTaskScheduler getInstance() {
        return mInstance;
    }
    
    @Override
    public int getTaskType() {
        return 1;
    }
}
