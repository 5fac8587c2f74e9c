/*
 * Static helpers for the network probes: two timers that return how many ms a host takes to
 * answer, or -1 on failure; mappers from NetConstant enum values to upper-case labels; and the
 * host and port checks that NetPingTask and NetSniffer run before a TCP probe.
 */
package com.huawei.mcs.ability.net;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

// 网络探测工具类
public final class NetUtils {
    /**
     * Resolves the name before the clock starts, so only isReachable is timed. Returns the elapsed
     * ms, without clamping, when the host answers within timeout, and -1 when it does not, when
     * the name cannot be resolved or when an IOException occurs.
     */
    public static int tryReachable(String ipAddress, int timeout) {
        int millis = -1;
        String errMsg = "IOException occurs";
        try {
            InetAddress addr = InetAddress.getByName(ipAddress);
            long startTime = System.currentTimeMillis();
            if (addr.isReachable(timeout)) {
                long endTime = System.currentTimeMillis();
                millis = (int) (endTime - startTime);
            } else {
                Log.w("", "tryReachable, unReachable");
            }
            // The success and unreachable paths return here without the error log below.
            return millis;
        } catch (UnknownHostException unknown) {
            errMsg = "UnknownHostException occurs";
        } catch (IOException io) {
        }
        Log.e("", errMsg);
        return millis;
    }

    // 网络连接的时延(miliseconds): 连接失败返回负值，>=0是实际消耗的时延（最多2000）
    public static int tcpConnectTime(String host, int port, int timeout) {
        // result starts at -1, so an exception from the connect leaves a failure value.
        long nStart, nEnd, result = -1;
        Socket socket = null;
        do {
            try {
                // Building the address resolves the host before nStart is taken, so lookup time is
                // not counted; a host that does not resolve makes connect throw.
                InetSocketAddress endpoint = new InetSocketAddress(host, port);
                socket = new Socket();
                nStart = System.currentTimeMillis();

                // this will block no more than timeout ms
                socket.connect(endpoint, timeout);

                nEnd = System.currentTimeMillis();
                // A clock that steps backwards gives 0 rather than a negative value, which callers
                // would read as a failure.
                if (nEnd - nStart >= 0) {
                    result = nEnd - nStart;
                } else {
                    result = 0;
                }
                // Clamped so that a slow but successful connect reads as at most 2000 ms, whatever
                // timeout is.
                if (result > 2000) {
                    result = 2000;
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            } finally {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (Exception exc) {
                        exc.printStackTrace();
                        // A failed close marks the whole attempt as failed, even after a timed
                        // connect.
                        result = -1;
                    }
                }
            }
        } while (false);

        return (int) result;
    }

    /**
     * Busy1, Busy2 and Busy3 all map to "BUSY"; Unknow, null and any unmatched value give
     * "UNKNOW".
     */
    protected static String qualityName(NetConstant.NetQuality quality) {
        if (NetConstant.NetQuality.Lost == quality) {
            return "LOST";
        } else if (NetConstant.NetQuality.Bad == quality) {
            return "BAD";
        } else if (NetConstant.NetQuality.Low == quality) {
            return "LOW";
        } else if (NetConstant.NetQuality.Busy1 == quality) {
            return "BUSY";
        } else if (NetConstant.NetQuality.Busy2 == quality) {
            return "BUSY";
        } else if (NetConstant.NetQuality.Busy3 == quality) {
            return "BUSY";
        } else if (NetConstant.NetQuality.Normal == quality) {
            return "NORMAL";
        } else if (NetConstant.NetQuality.Good == quality) {
            return "GOOD";
        } else if (NetConstant.NetQuality.Fine == quality) {
            return "FINE";
        } else if (NetConstant.NetQuality.Unknow == quality) {
            return "UNKNOW";
        } else {
            return "UNKNOW";
        }
    }

    /**
     * Null and unmatched values give "NULL", unlike in qualityName.
     */
    protected static String signalName(NetConstant.NetSignal intensity) {
        if (NetConstant.NetSignal.Poor == intensity) {
            return "POOR";
        } else if (NetConstant.NetSignal.Normal == intensity) {
            return "NORMAL";
        } else if (NetConstant.NetSignal.Strong == intensity) {
            return "STRONG";
        } else if (NetConstant.NetSignal.Unknow == intensity) {
            return "UNKNOW";
        } else {
            return "NULL";
        }
    }

    protected static String subTypeName(NetConstant.NetSubType subType) {
        if (NetConstant.NetSubType.GPRS == subType) {
            return "GPRS";
        } else if (NetConstant.NetSubType.EDGE == subType) {
            return "EDGE";
        } else if (NetConstant.NetSubType.HSDPA == subType) {
            return "HSDPA";
        } else if (NetConstant.NetSubType.HSPA == subType) {
            return "HSPA";
        } else if (NetConstant.NetSubType.HSUPA == subType) {
            return "HSUPA";
        } else if (NetConstant.NetSubType.CDMA == subType) {
            return "CDMA";
        } else if (NetConstant.NetSubType.EVDO == subType) {
            return "EVDO";
        } else if (NetConstant.NetSubType.UMTS == subType) {
            return "UMTS";
        } else if (NetConstant.NetSubType.Unknow == subType) {
            return "UNKNOW";
        } else {
            return "NULL";
        }
    }

    /**
     * None maps to an empty string, while null and unmatched values give "NULL".
     */
    protected static String netTypeName(NetConstant.NetType netType) {
        if (NetConstant.NetType.None == netType) {
            return "";
        } else if (NetConstant.NetType.WIFI == netType) {
            return "WIFI";
        } else if (NetConstant.NetType.Mobile == netType) {
            return "MOBILE";
        } else if (NetConstant.NetType.Bluetooth == netType) {
            return "BLUETOOTH";
        } else if (NetConstant.NetType.Ether == netType) {
            return "ETHER";
        } else if (NetConstant.NetType.Virtual == netType) {
            return "VIRTUAL";
        } else if (NetConstant.NetType.Other == netType) {
            return "OTHER";
        } else if (NetConstant.NetType.Unknow == netType) {
            return "UNKNOW";
        } else {
            return "NULL";
        }
    }

    /**
     * Accepts 1 through 65534: 0 and 65535 both return false, so tcpPing and tcpSniff skip the
     * connect for them.
     */
    public static boolean isValidPort(int port) {
        return (port > 0 && port < 65535);
    }

    /**
     * False for null or the empty string; text made only of whitespace passes.
     */
    public static boolean isNotEmpty(String text) {
        return (text != null && !text.equals(""));
    }

    /**
     * The same check as isNotEmpty.
     */
    public static boolean isNonEmpty(String text) {
        return (text != null && !text.equals(""));
    }
}
