/*
 * Holds the counters of one message restore: totals, per-outcome counts and how many local
 * messages have been hashed. setValue overwrites and addValue adds to the counter named by the
 * key; both are synchronized, the getters are not. finishMsgNum is never stored directly: any
 * change to the duplicate, failed or success count recomputes it as their sum, and the
 * finishMsgNumType key matches no case and is ignored.
 */
package com.huawei.mcs.cloud.msg.operation.restoremsg;

public class MsgRestoreResult {
    public static enum MsgValueType {
        totalMsgNumType, finishMsgNumType, failMsgNumType, sucMsgNumType, dupMsgNumType, 
        localTotalMsgNumType, localCalMsgNumType
    }

    /**
     * Counts start at 0 for each new instance; RestoreMsgManager.init replaces its instance rather
     * than resetting these fields.
     */
    private int totalMsgNum;
    private int finishMsgNum;
    private int failMsgNum;
    private int sucMsgNum;
    private int dupMsgNum;
    private int localTotalMsgNum;
    private int localCalMsgNum;

    public int getTotalMsgNum() {
        return totalMsgNum;
    }

    public synchronized void setValue(MsgValueType key, int value) {
        switch (key) {
        case totalMsgNumType:
            this.totalMsgNum = value;
            break;
        case dupMsgNumType:
            this.dupMsgNum = value;
            // Example: with 2 duplicates and 1 failure, setting success to 5 makes finishMsgNum 8.
            this.finishMsgNum = this.dupMsgNum+this.failMsgNum+this.sucMsgNum;
            break;
        case failMsgNumType:
            this.failMsgNum = value;
            this.finishMsgNum = this.dupMsgNum+this.failMsgNum+this.sucMsgNum;
            break;
        case sucMsgNumType:
            this.sucMsgNum = value;
            this.finishMsgNum = this.dupMsgNum+this.failMsgNum+this.sucMsgNum;
            break;
        case localTotalMsgNumType:
            this.localTotalMsgNum = value;
            break;
        case localCalMsgNumType:
            this.localCalMsgNum = value;
            break;
        default:
            break;
        }
    }

    public int getFinishMsgNum() {
        return finishMsgNum;
    }

    /**
     * Deltas are applied under the same lock as setValue; continuing the example above, adding 3
     * successes gives 8 + 3 = 11 finished.
     */
    public synchronized void addValue(MsgValueType key, int value) {
        switch (key) {
        case totalMsgNumType:
            this.totalMsgNum += value;
            break;
        case dupMsgNumType:
            this.dupMsgNum += value;
            this.finishMsgNum = this.dupMsgNum+this.failMsgNum+this.sucMsgNum;
            break;
        case failMsgNumType:
            this.failMsgNum += value;
            this.finishMsgNum = this.dupMsgNum+this.failMsgNum+this.sucMsgNum;
            break;
        case sucMsgNumType:
            this.sucMsgNum += value;
            this.finishMsgNum = this.dupMsgNum+this.failMsgNum+this.sucMsgNum;
            break;
        case localTotalMsgNumType:
            this.localTotalMsgNum += value;
            break;
        case localCalMsgNumType:
            this.localCalMsgNum += value;
            break;
        default:
            break;
        }
    }

    public int getFailMsgNum() {
        return failMsgNum;
    }

    public int getSucMsgNum() {
        return sucMsgNum;
    }

    public int getDupMsgNum() {
        return dupMsgNum;
    }

    public int getLocalTotalMsgNum() {
        return localTotalMsgNum;
    }

    public int getLocalCalMsgNum() {
        return localCalMsgNum;
    }

    @Override
    public String toString() {
        return "MsgRestoreResult [totalMsgNum=" + totalMsgNum + ", finishMsgNum=" + finishMsgNum + ", failMsgNum="
                + failMsgNum + ", sucMsgNum=" + sucMsgNum + ", dupMsgNum=" + dupMsgNum + ", localTotalMsgNum="
                + localTotalMsgNum + ", localCalMsgNum=" + localCalMsgNum + "]";
    }
}
