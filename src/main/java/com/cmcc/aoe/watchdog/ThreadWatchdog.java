/*
 * Tracks one thread for the watchdog. It records any exception that ends the thread and reports
 * whether a fixed time has passed since the watchdog was created.
 */
package com.cmcc.aoe.watchdog;

import android.os.SystemClock;

/**
 * 线程监视器
 */
public class ThreadWatchdog implements Thread.UncaughtExceptionHandler {
    public static enum CheckerType {
        /**
         * The timeout checker thread.
         */
        ETimeOutChecker,
        /**
         * 状态机监听器
         */
        EStatusMachineChecker,
        /**
         * The aoe up msg worker thread.
         */
        EAoeUpMsgSender,
        /**
         * The aoigw info getter thread.
         */
        EAoiGwInfoGetter,
        /**
         * 长连接passGetter
         */
        EAoiGwPasskeyGetter,
        /**
         * 长连接
         */
        EAoiGwConnection,
        /**
         * 心跳
         */
        EHeartBeater,
    }

    public Thread thread; // 被监视的thread
    public Throwable uncaught = null; // thread捕获的异常
    public CheckerType checkerType;
    private long timeoutMs;
    private long startTime;

    /**
     * 构造函数
     */
    public ThreadWatchdog(Thread thread, CheckerType checkerType, long timeoutMs) {
        this.checkerType = checkerType;
        this.thread = thread;
        // Replaces any handler already set on this thread, so an exception that ends it lands in
        // uncaught.
        this.thread.setUncaughtExceptionHandler(this);

        this.timeoutMs = timeoutMs;
        this.startTime = SystemClock.uptimeMillis();
    }

    /**
     * 指定thread是否超时
     */
    public boolean isTimedOut() {
        synchronized (this) {
            // A timeout of zero or less disables the check.
            if (timeoutMs <= 0) {
                return false;
            }
            long now = SystemClock.uptimeMillis();
            // If uptime reads lower than startTime, startTime is reset to 0 and this call reports
            // no timeout.
            if (now < startTime) {
                startTime = 0;
                return false;
            }

            // Measured from construction, since startTime is not refreshed here. With timeoutMs
            // 5000 and startTime 1000, now 6000 gives exactly 5000 and is not a timeout, while now
            // 6001 is.
            if (now - startTime > timeoutMs) {
                return true;
            }

            return false;
        }
    }

    //捕获异常
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        this.uncaught = ex;
    }

}
