package com.cmcc.aoe.watchdog;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the push client's worker threads: a thread that dies of an uncaught exception gets its
 * part reset through the service's callback.
 */
public class AoeInitializer {

    public interface AoeServiceCallback {
        void resetMessageSend();

        void resetGwConnection();

        void resetService();
    }

    private static final List<ThreadWatchdog> watched = new ArrayList<ThreadWatchdog>();
    private static AoeServiceCallback callback;
    private static Thread checker;

    public static synchronized void init(AoeServiceCallback serviceCallback) {
        callback = serviceCallback;
        if (checker != null) return;
        checker = new Thread("AoeWatchdog") {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    check();
                }
            }
        };
        checker.setDaemon(true);
        checker.start();
    }

    public static void register(Thread thread, ThreadWatchdog.CheckerType type) {
        watch(thread, type);
    }

    public static void watch(Thread thread, ThreadWatchdog.CheckerType type) {
        synchronized (watched) {
            watched.add(new ThreadWatchdog(thread, type, 0));
        }
    }

    static void check() {
        List<ThreadWatchdog> failed = new ArrayList<ThreadWatchdog>();
        synchronized (watched) {
            for (ThreadWatchdog dog : new ArrayList<ThreadWatchdog>(watched)) {
                if (dog.uncaught != null || dog.isTimedOut()) failed.add(dog);
                if (!dog.thread.isAlive()) watched.remove(dog);
            }
        }
        AoeServiceCallback cb = callback;
        if (cb == null) return;
        for (ThreadWatchdog dog : failed) {
            switch (dog.checkerType) {
                case EAoeUpMsgSender:
                    cb.resetMessageSend();
                    break;
                case EAoiGwConnection:
                case EAoiGwInfoGetter:
                case EAoiGwPasskeyGetter:
                    cb.resetGwConnection();
                    break;
                default:
                    cb.resetService();
            }
        }
    }
}
