/*
 * Checks on its own thread whether a host can be reached, retrying up to retryCount times until a
 * probe returns a positive delay. Before each try it sends a Progress event, and the value that
 * event returns is the wait in ms before the probe; a negative value stops the retries. The model
 * picks the probe: TCP connect timing, an HTTP fetch checked against a configured marker, an
 * InetAddress reachability check, or a fixed value. One Cancel, Fail or Success event ends the
 * run, and the last probe's delay stays in result.
 */
package com.huawei.mcs.ability.net;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import com.huawei.mcs.base.config.McsConfig;
import com.huawei.tep.utils.LogUtil2;
import com.huawei.tep.utils.StringUtils;

public class NetSniffer extends Thread {
    protected NetConstant.NetModel model = NetConstant.NetModel.Tcp;
    protected String host = "";   // 目标地址
    protected int port = 0;       // 探测端口
    protected int timeout = 2000; // 探测超时
    protected int retryCount = 10;// 重试次数
    /**
     * A zero counts as success in the final event but does not stop the retries.
     */
    protected int result = 0;     // 探测结果: -1, 失败; >0, 返回时延(ms)

    /**
     * Overwritten by the value each Progress event returns.
     */
    private int waitMillis = 500;
    private NetSnifferListener listener = null;
    /**
     * Volatile because cancel() runs on another thread while runSniffing polls it.
     */
    private volatile boolean cancelled;


    // 回调接口
    public interface NetSnifferListener {
        int onSniffEvent(Object sender, NetConstant.NetAction event);
    }

    public NetSniffer(NetConstant.NetModel netModel, NetSnifferListener snifferListener) {
        listener = null;
        cancelled = false;
        listener = snifferListener;
        model = netModel;
    }

    /**
     * Uses the same 100 ms steps as NetPingTask: waits are rounded up to whole steps, and a cancel
     * or an interrupt ends them early.
     */
    private void sleepUnlessCancelled(int len) {
        for (int step = 0; step < len; step += 100) {
            if (cancelled) {
                Log.d("netPing", "CANCELED.");
                break;
            }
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
     * An empty host or an invalid port gives the fixed dummy value instead of a connect.
     */
    private int tcpSniff() {
        if (!NetUtils.isNotEmpty(host) || !NetUtils.isValidPort(port)) {
            Log.e("NetSniffer", "Conflict in tcp sniffer addr/port: " + host + ":" + port);
            return dummySniff();
        } else {
            return NetUtils.tcpConnectTime(host, port, timeout);
        }
    }

    private int icmpSniff() {
        return 10;
    }

    /**
     * Returns the ms that a reachability check took, or -1 if it fails.
     */
    private int systemSniff() {
        return NetUtils.tryReachable(host, timeout);
    }

    /**
     * Fetches NET_SNIFFER_URL, or NET_DETECT_URL when that is empty, and reads the whole body.
     * Returns the elapsed ms, clamped to 0..2000, only when the body contains the
     * NET_SNIFFER_MAGIC value. Returns -1 when both URLs are empty, an exception occurs, closing
     * fails or the marker is absent.
     */
    private int httpSniff() {
        LogUtil2.debug("NetSniffer", "start snifferHttp.");
        InputStreamReader inputStream = null;
        HttpURLConnection httpConnection = null;
        String result = null;
        long nToken = -1;
        try {
            String snifferUrl = McsConfig.getString("NET_SNIFFER_URL");
            if (StringUtils.isEmpty(snifferUrl)) {
                snifferUrl = McsConfig.getString("NET_DETECT_URL");
                if (StringUtils.isEmpty(snifferUrl)) {
                    LogUtil2.debug("NetSniffer", "snifferUrl is null.");
                    return -1;
                }
            }
            LogUtil2.debug("NetSniffer", "snifferUrl = " + snifferUrl);
            long nStart = System.currentTimeMillis();
            URL url = new URL(snifferUrl);
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setConnectTimeout(timeout);
            httpConnection.setReadTimeout(timeout);
            inputStream = new InputStreamReader(httpConnection.getInputStream());
            BufferedReader bufferdReader = new BufferedReader(inputStream);
            StringBuffer temp = new StringBuffer();
            String readTemp;
            while ((readTemp = bufferdReader.readLine()) != null) {
                temp.append(readTemp);
            }
            result = temp.toString();
            long nEnd = System.currentTimeMillis();
            // A clock that steps backwards gives 0; that counts as a delay but does not end the
            // retry loop.
            nToken = (nEnd - nStart >= 0 ? nEnd - nStart : 0);
            if (nToken > 2000) {
                nToken = 2000;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    nToken = -1;
                }
            }
        }

        LogUtil2.debug("NetSniffer", "get snifferHttp result = " + result);
        if (result != null && result.contains(McsConfig.getString("NET_SNIFFER_MAGIC"))) {
            LogUtil2.debug("NetSniffer", "get snifferHttp success");
        } else {
            nToken = -1;
        }
        return (int) nToken;
    }

    /**
     * A fixed positive value, so the retry loop ends on the first try with Success.
     */
    private int dummySniff() {
        return 10;
    }

    /**
     * For example, with retryCount 10 and a listener that returns 500, each try waits 500 ms and
     * then probes, and the loop stops early on the first positive delay. A cancel seen at any
     * check skips the remaining tries.
     */
    private void runSniffing() {
        for (int step = 0; step < retryCount; step++) {
            if (cancelled) {
                break;
            }
            waitMillis = listener.onSniffEvent(this, NetConstant.NetAction.Progress);
            if (waitMillis < 0) {
                break;
            } else {
                sleepUnlessCancelled(waitMillis);
                if (cancelled) {
                    break;
                }
            }

            if (NetConstant.NetModel.Tcp == model) {
                result = tcpSniff();
            } else if (NetConstant.NetModel.Icmp == model) {
                result = icmpSniff();
            } else if (NetConstant.NetModel.Dummy == model) {
                result = dummySniff();
            } else if (NetConstant.NetModel.Http == model) {
                result = httpSniff();
            } else if (NetConstant.NetModel.System == model) {
                result = systemSniff();
            } else {
                // An unmatched model stops at once with -1, so the run ends with Fail.
                result = -1;
                Log.d("startSniffer", "Conflict in Model");
                break;
            }
            if (result > 0) {
                break;
            }
        }
        listener.onSniffEvent(this, (cancelled ? NetConstant.NetAction.Cancel :
                (result < 0 ? NetConstant.NetAction.Fail : NetConstant.NetAction.Success)));
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        runSniffing();
    }
}
