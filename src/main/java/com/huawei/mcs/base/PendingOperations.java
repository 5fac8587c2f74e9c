/*
 * Collects operations in a thread-safe, unbounded FIFO queue; getAll returns a snapshot array and
 * removes nothing, so entries stay queued.
 */
package com.huawei.mcs.base;

import com.huawei.mcs.base.operation.McsOperation;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class PendingOperations {

    private static ConcurrentLinkedQueue<McsOperation> pending = new ConcurrentLinkedQueue<McsOperation>();

    public static void enqueue(McsOperation opt) {
        pending.add(opt);
    }

    public static McsOperation[] getAll() {
        return pending.toArray(new McsOperation[pending.size()]);
    }

}
