/*
 * Holds a count and a timestamp that are read through getters only; the class is final and offers
 * no setters.
 */
package com.huawei.mcs.cloud.msg.cache;

public final class Snapshot {
    private int count;
    private long timestamp;

    public int getCount() {
        return count;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
