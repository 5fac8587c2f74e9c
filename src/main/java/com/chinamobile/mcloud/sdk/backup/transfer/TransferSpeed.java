package com.chinamobile.mcloud.sdk.backup.transfer;

import android.os.SystemClock;

import com.chinamobile.mcloud.sdk.base.util.FileUtil;
import com.huawei.mcs.cloud.trans.node.TransNode;

/** The rate of one transfer-list task: bytes done since the last update over the time since then. */
public class TransferSpeed {
    private TransNode node;
    private long lastSize;
    private long lastTime;
    private String speed = "0K/S";

    public TransferSpeed(TransNode node) {
        setNode(node);
    }

    public void setNode(TransNode node) {
        this.node = node;
        lastSize = node.completeSize;
        lastTime = SystemClock.elapsedRealtime();
    }

    public void updateSpeed() {
        long now = SystemClock.elapsedRealtime();
        if (now <= lastTime) {
            return;
        }
        speed = FileUtil.formatSize(Math.max(0, node.completeSize - lastSize) * 1000 / (now - lastTime)) + "/S";
        lastSize = node.completeSize;
        lastTime = now;
    }

    public String getSpeed() {
        return speed;
    }
}
