/*
 * Measures round-trip delay and loss to one host over loopCount rounds on its own thread, then
 * reports the results to a NetPingListener. In each round the model decides the probe: TCP connect
 * timing from threadCount staggered PingWorker threads that each try repeatCount times, the system
 * ping command with its summary parsed, or fixed values. The workers share the task's host, port,
 * timing settings and volatile cancelled flag, and tcpPing merges each finished worker's figures
 * into the task's fields. tcpPing and icmpPing add to sentCount and lostCount without clearing
 * them, so a later round's loss rate also covers earlier rounds. A Progress event follows each
 * round, and one Cancel or Success event ends the run.
 */
package com.huawei.mcs.ability.net;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class NetPingTask extends Thread {
    /**
     * Selects the probe doPing runs in each round; Http and any model not matched there also use
     * the TCP connect timing.
     */
    protected NetConstant.NetModel model = NetConstant.NetModel.Tcp;
    protected String host = "";              // ping目标地址
    protected int port = 0;                  // 探测端口
    protected int timeout = 2000;            // 每步动作的超时时间
    protected int loopCount = 1;             // ping 循环测试次数
    protected int threadCount = 5;           // 每次ping的线程数
    protected int repeatCount = 2;           // 每个ping实体重复次数，实际ping总数为threadCount * repeatCount
    protected int sleepBeforeTest = 0;       // ping之前的休眠时间
    /**
     * Also used as the pause between the checks tcpPing makes for finished workers.
     */
    protected int threadStartInterval = 200; // 开线程的间隔时间
    protected int sampleInterval = 1000;     // 线程内每次ping的间隔时间
    protected int avgDelay = 0;
    protected int maxDelay = 0;
    /**
     * Starts high so that the first real delay lowers it; a TCP run in which every connect fails
     * leaves it at this value.
     */
    protected int minDelay = 1000000000;     // 10^9毫秒
    protected int totalDelay = 0;
    protected int sentCount = 0;
    protected int lostCount = 0;
    /**
     * Percent of sent probes that were lost, in integer math: 2 lost of 10 sent gives 20.
     */
    protected int lossRate = 0;

    // 构造函数
    public NetPingTask(NetConstant.NetModel netModel, NetPingListener pingListener) {
        listener = null;
        // doPing calls the listener without a null check, so a non-null listener is needed before
        // start().
        listener = pingListener;
        model = netModel;
    }

    private NetPingListener listener = null;
    /**
     * Volatile because cancel() runs on another thread while the task thread and its PingWorkers
     * poll this flag.
     */
    private volatile boolean cancelled = false;

    /**
     * Only sets the flag. The task and the workers stop at their next check, which can come after
     * a blocking connect or a 100 ms sleep step.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * baseDelay and baseCount fill the dummy result, and baseLevel sets the size of the polling
     * cap in tcpPing.
     */
    final int baseLevel = 10;
    final int baseCount = 10;
    final int baseLimit = 10;
    final int baseDelay = 10;
    final int defaultSlot = 0;

    public interface NetPingListener {
        /**
         * The int that this returns is ignored by this class.
         */
        int onNetEvent(Object sender, NetConstant.NetAction event);
    }

    @Override
    public void run() {
        doPing();
    }

    /**
     * Sleeps in 100 ms steps so that a cancel is seen within one step. len is rounded up to whole
     * steps: 250 gives three steps (300 ms), and 0 or less gives none. sleep is the static
     * Thread.sleep, so it pauses whichever thread calls it, PingWorkers included.
     */
    private void sleepUnlessCancelled(int len) {
        for (int step = 0; step < len; step += 100) {
            if (cancelled) {
                Log.d("netPing", "CANCELED.");
                break;
            }
            // Thread.interrupted() also clears the interrupt flag.
            if (Thread.interrupted()) {
                Log.d("netPing", "interrupted.");
                break;
            }
            try {
                sleep(100);
            } catch (InterruptedException exc) {
                break;
            }
        }
    }

    /**
     * Runs loopCount rounds, each one after waiting sleepBeforeTest ms, and stops at the first
     * round that begins after a cancel.
     */
    private void doPing() {
        for (int loop = 0; loop < loopCount; loop++) {
            sleepUnlessCancelled(sleepBeforeTest);
            if (cancelled) {
                break;
            }
            if (NetConstant.NetModel.Tcp == model) {
                tcpPing();
            } else if (NetConstant.NetModel.Icmp == model) {
                icmpPing();
            } else if (NetConstant.NetModel.Dummy == model) {
                setDummyResult();
            } else if (NetConstant.NetModel.Http == model) {
                tcpPing();
            } else if (NetConstant.NetModel.System == model) {
                systemPing();
            } else {
                tcpPing();
            }
            // Fires even for a round that a cancel cut short, because the flag is only checked
            // again at the top of the next round.
            listener.onNetEvent(this, NetConstant.NetAction.Progress);
        }
        // A cancel seen at the top of a round ends the loop early, so in that case the final
        // event is Cancel.
        listener.onNetEvent(this, (cancelled ? NetConstant.NetAction.Cancel : NetConstant.NetAction.Success));
    }

    /**
     * Used for the Dummy model and when tcpPing gets an empty host or an invalid port. Sets 10 ms
     * delays, 10 sent and no loss, and leaves lostCount and totalDelay unchanged.
     */
    private void setDummyResult() {
        avgDelay = baseDelay;
        maxDelay = baseDelay;
        minDelay = baseDelay;
        sentCount = baseCount;
        lossRate = 0;
    }

    // 发起TCP ping
    protected class PingWorker extends Thread {
        private long lastDelay = 0;

        /**
         * Public results that tcpPing reads once isAlive() returns false; seeing the thread as
         * terminated that way makes its writes visible to the reader.
         */
        public int failCount = 0;
        public int maxDelay = 0;
        public int minDelay = 1000000000; // 10^9毫秒
        public int avgDelay = 0;
        private long totalDelay = 0;

        /**
         * Times repeatCount TCP connects and sleeps sampleInterval ms after each one. A negative
         * time counts as a failure, and every other time feeds the totals and extremes. A cancel
         * returns early and leaves avgDelay unset.
         */
        private void measureDelays() {
            lastDelay = 0;
            maxDelay = 0;
            minDelay = 1000000000; // 10^9毫秒
            totalDelay = 0;
            failCount = 0;

            for (int step = 0; step < repeatCount; step++) {
                // 发现连接的时延
                lastDelay = NetUtils.tcpConnectTime(host, port, timeout);
                // Checked right after the connect, which can block for up to timeout ms.
                if (cancelled) {
                    return;
                }

                if (lastDelay < 0) {
                    failCount++;
                } else {
                    totalDelay += lastDelay;
                    if (maxDelay < lastDelay) {
                        maxDelay = (int) lastDelay;
                    }
                    if (minDelay > lastDelay) {
                        minDelay = (int) lastDelay;
                    }
                }
                sleepUnlessCancelled(sampleInterval);
                if (cancelled) {
                    return;
                }
            }

            // 计算时延
            if (repeatCount <= failCount) {
                avgDelay = 0;
            } else {
                // Averages successful connects only: with repeatCount 2, one failure and one 120
                // ms connect, the result is 120 / 1 = 120.
                avgDelay = (int) (totalDelay / ((long) (repeatCount - failCount)));
            }
        }

        // 线程启动函数
        @Override
        public void run() {
            measureDelays();
        }
    }

    /**
     * Starts the workers threadStartInterval ms apart, then checks every threadStartInterval ms
     * and merges each finished worker once until all are merged; after that it computes the
     * average and the loss rate.
     */
    private void tcpPing() {
        if (!NetUtils.isNotEmpty(host) || !NetUtils.isValidPort(port)) {
            Log.e("NetPing", "Conflict in tcp ping addr/port: " + host + ":" + port);
            setDummyResult();
        } else {

            // 启动探测线程
            PingWorker[] workers = new PingWorker[threadCount];
            for (int step = 0; step < threadCount; step++) {
                workers[step] = new PingWorker();
                workers[step].start();

                // 等待工作线程就绪
                sleepUnlessCancelled(threadStartInterval);
                // Returning here leaves the started workers running until they see the same flag
                // at their next check.
                if (cancelled) {
                    return;
                }
            }

            // 等待探测线程完成
            int finished = 0;
            int step = 0;
            while (finished < threadCount) {
                for (int index = 0; index < threadCount; index++) {
                    // A null slot holds a worker that is already merged, so each worker is counted
                    // once.
                    if (workers[index] == null || workers[index].isAlive()) {
                        continue;
                    }
                    lostCount += workers[index].failCount;
                    totalDelay += workers[index].totalDelay;
                    sentCount += repeatCount;
                    if (maxDelay < workers[index].maxDelay) {
                        maxDelay = workers[index].maxDelay;
                    }
                    // A worker whose connects all failed still holds 10^9, so it cannot lower the
                    // task's minimum.
                    if (minDelay > workers[index].minDelay) {
                        minDelay = workers[index].minDelay;
                    }
                    finished++;
                    workers[index] = null;
                }

                sleepUnlessCancelled(threadStartInterval);
                if (cancelled) {
                    return;
                }

                // prevent the forever loop
                if (++step > 10 * baseLevel * baseLevel * baseLevel) {
                    // The cap is 10 * 10 * 10 * 10 = 10000 passes, about 2,000,000 ms at the
                    // default 200 ms interval; after that the loop stops waiting for workers that
                    // are still running.
                    break;
                }
            }

            // 计算时延
            if (sentCount > lostCount) {
                // With the defaults, 5 workers x 2 tries = 10 sent. With 2 lost and totalDelay
                // 800, avgDelay is 800 / 8 = 100 and lossRate is 2 * 100 / 10 = 20. Totals from
                // earlier rounds are included.
                avgDelay = totalDelay / (sentCount - lostCount);
            } else {
                avgDelay = 0;
            }

            // 计算丢包率
            lossRate = lostCount * 100 / sentCount;
        }
    }

    private void systemPing() {
    }

    /**
     * Runs ping with threadCount * repeatCount requests (10 by default) and reads the output line
     * by line. Counts come from the line that holds "packet loss" and delays come from the line
     * that holds "avg".
     */
    private void icmpPing() {
        BufferedReader reader = null;
        try {
            String[] cmd = {"ping", "-c", String.valueOf(threadCount * repeatCount), host};
            Process process = Runtime.getRuntime().exec(cmd);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            boolean continuing = true;
            String line;
            while (continuing) {
                line = reader.readLine();
                if (line == null) {
                    // The loss rate is set only when the output ends and something was sent; a
                    // cancel breaks out first and leaves it unchanged.
                    if (sentCount > 0) {
                        lossRate = lostCount * 100 / sentCount;
                    }
                    break;
                } else if (cancelled) {
                    break;
                }

                // Expects the sent count at the start of the line: "10 packets transmitted, 9
                // received, 10% packet loss" gives 10 sent and 10 - 9 = 1 lost.
                if (line.contains("packet loss")) {
                    int nEnd = line.indexOf(" packets");
                    int nStart = 0;
                    Log.d("IcmpPing", line.substring(nStart, nEnd));
                    int transmitted = Integer.parseInt(line.substring(nStart, nEnd));
                    sentCount += transmitted;

                    // 14 is the length of " transmitted, ", so parsing starts at the received
                    // count.
                    nStart = line.indexOf(" transmitted, ") + 14;
                    nEnd = line.indexOf(" received");
                    lostCount += (transmitted - Integer.parseInt(line.substring(nStart, nEnd)));

                    Log.d("IcmpPing", line.substring(nStart, nEnd));
                }

                // Keeps only the integer part of each value. For "rtt min/avg/max/mdev =
                // 12.3/15.6/20.1/2.0 ms", the text after "= " up to the first dot gives min 12,
                // and each following slash gives avg 15 and then max 20.
                if (line.contains("avg")) {
                    int nStart = line.indexOf("=", 1);
                    int nEnd = line.indexOf(".", nStart);
                    minDelay = Integer.parseInt(line.substring(nStart + 2, nEnd));

                    nStart = line.indexOf("/", nEnd);
                    nEnd = line.indexOf(".", nStart);
                    avgDelay = Integer.parseInt(line.substring(nStart + 1, nEnd));

                    nStart = line.indexOf("/", nEnd);
                    nEnd = line.indexOf(".", nStart);
                    maxDelay = Integer.parseInt(line.substring(nStart + 1, nEnd));
                }
            }
        } catch (IOException e) {
            Log.e("", "IOException occurs");
        } finally {
            // Closes the reader in every case: when the output ends, on a cancel, or after an
            // IOException.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException io2) {
                    Log.e("", "IOException occurs");
                }
                reader = null;
            }
        }
    }
}
