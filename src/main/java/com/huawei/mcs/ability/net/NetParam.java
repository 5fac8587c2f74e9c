/*
 * Lazily loads and caches network probing parameters from McsConfig: signal strength thresholds,
 * and the model, target and timing used for detecting, sniffing and pinging. A getter reads its
 * config key on first use, or again whenever its cached static field still holds the unloaded
 * marker (-100000, null, or a value at or below zero). Per-network-type values take a general
 * value as their default, so the general field is loaded first. Sniffer and ping targets fall back
 * to the detect settings. reset() puts the fields back to their unloaded state so the next calls
 * read the config again.
 */
package com.huawei.mcs.ability.net;

import com.huawei.mcs.base.config.McsConfig;
import com.huawei.tep.utils.LogUtil2;
import com.huawei.tep.utils.StringUtils;

/**
 * All state is static, so every caller in the process shares one cache; a value stays until
 * reset() runs or until its getter sees the unloaded marker again.
 */
public final class NetParam {

    // -100000 (0xfffe7960) marks a signal threshold that has not been loaded yet
    private static int signalPoorWifi = 0xfffe7960;

    private static int signalPoorMobile = 0xfffe7960;

    private static int signalPoorGsm = 0xfffe7960;

    private static int signalPoorCdma = 0xfffe7960;

    private static int signalPoorEvdo = 0xfffe7960;

    private static int signalNormalWifi = 0xfffe7960;

    private static int signalNormalMobile = 0xfffe7960;

    private static int signalNormalGsm = 0xfffe7960;

    private static int signalNormalCdma = 0xfffe7960;

    private static int signalNormalEvdo = 0xfffe7960;

    /**
     * Stays null until getDetectModel first runs; it then holds the configured model, before any
     * downgrade is applied.
     */
    private static NetConstant.NetModel detectModel = null;

    private static String detectUrl = null;

    private static String detectMagic = null;

    private static String detectAddr = null;

    private static int detectPort = 0;

    private static int detectTimeout = 2000;

    /**
     * Typed timeouts start at 0, the value their getter treats as unloaded; once loaded they
     * default to detectTimeout.
     */
    private static int detectTimeoutWifi = 0;

    private static int detectTimeoutMobile = 0;

    private static int detectTimeoutBluetooth = 0;

    private static int detectTimeoutEther = 0;

    private static int detectTimeoutVirtual = 0;

    private static int detectTimeoutOther = 0;

    private static NetConstant.NetModel snifferModel = null;

    private static String snifferUrl = null;

    private static String snifferMagic = null;

    private static String snifferAddr = null;

    private static int snifferPort = 0;

    /**
     * 0 marks this as unloaded; the first getSnifferRetry call loads it with a default of 8.
     */
    private static int snifferRetry = 0;

    private static int snifferRetryWifi = 0;

    private static int snifferRetryMobile = 0;

    private static int snifferRetryBluetooth = 0;

    private static int snifferRetryEther = 0;

    private static int snifferRetryVirtual = 0;

    private static int snifferRetryOther = 0;

    /**
     * null marks this as unloaded; a typed list whose own key is unset is given this same array
     * reference as its default.
     */
    private static int[] snifferDelays = null;

    private static int[] snifferDelaysWifi = null;

    private static int[] snifferDelaysMobile = null;

    private static int[] snifferDelaysBluetooth = null;

    private static int[] snifferDelaysEther = null;

    private static int[] snifferDelaysVirtual = null;

    private static int[] snifferDelaysOther = null;

    private static NetConstant.NetModel pingModel = null;

    private static String pingAddr = null;

    private static int pingPort = 0;

    /**
     * Stays null until getNetReport first resolves it.
     */
    private static NetConstant.NetReport netReport = null;

    /**
     * For this and every ping count and interval below, 0 or less means the value is not loaded
     * yet.
     */
    private static int pingCycle = 0;

    private static int pingThreadsPerCycle = 0;

    private static int pingThreadsPerCycleWifi = 0;

    private static int pingThreadsPerCycleMobile = 0;

    private static int pingThreadsPerCycleOther = 0;

    private static int pingPacketPerThread = 0;

    private static int pingPacketPerThreadWifi = 0;

    private static int pingPacketPerThreadMobile = 0;

    private static int pingPacketPerThreadOther = 0;

    private static int pingPacketInterval = 0;

    private static int pingPacketIntervalWifi = 0;

    private static int pingPacketIntervalMobile = 0;

    private static int pingPacketIntervalOther = 0;

    /**
     * Returns configDefault when the key is absent or maps to an empty string, so a blank entry
     * counts as unset; with a null default the caller gets null in both cases, which the model
     * getters use to pick their fallback.
     */
    static String loadString(String param, String configDefault) {
        String value = McsConfig.getString(param);
        if (value == null || value.equals("")) {
            return configDefault;
        }
        return value;
    }

    /**
     * Non-null text is parsed as a whole. Text that Integer.parseInt rejects, such as an empty
     * string or " 42" with a leading space, lands in the catch and yields configDefault. A parsed
     * value of 0 or below is returned as is, and getters that use <= 0 as their unloaded test will
     * then read the key again on every call.
     */
    static int loadInt(String param, int configDefault) {
        try {
            String value = McsConfig.getString(param);
            if (value == null) {
                return configDefault;
            }
            return Integer.parseInt(value);
        } catch (Exception e) {
            return configDefault; 
        } 
    }

    // Parses a comma separated list; falls back to the default on any parse error
    static int[] loadIntArray(String param, int[] configDefault) {
        try {
            String value = McsConfig.getString(param);
            if (value == null) {
                return configDefault;
            }
            // Each piece is trimmed before parsing, so "500, 1000" gives {500, 1000}, while one
            // bad piece, as in "500,,1000", throws and discards the whole list; a value of only
            // commas splits to an empty array, fails the length check and also returns
            // configDefault.
            String[] values = value.split(",");
            if (values.length > 0) {
                int[] intValues = new int[values.length];
                for (int valuesLoop = 0; valuesLoop < intValues.length; valuesLoop++) {
                    intValues[valuesLoop] = Integer.parseInt(values[valuesLoop].trim());
                } 
                return intValues;
            } 
        } catch (Exception e) {
        } 
        return configDefault;
    }

    /**
     * Puts each cached field back to its unloaded marker. Typed fields are cleared along with
     * their general values; otherwise a typed value loaded earlier would keep a default taken from
     * the old general value. detectTimeout goes back to 2000, not to a value at or below zero.
     */
    static void reset() {
        netReport = null;
        signalNormalWifi = -100000;
        signalNormalMobile = -100000;
        signalNormalGsm = -100000;
        signalNormalCdma = -100000;
        signalNormalEvdo = -100000;
        signalPoorWifi = -100000;
        signalPoorMobile = -100000;
        signalPoorGsm = -100000;
        signalPoorCdma = -100000;
        signalPoorEvdo = -100000;
        detectModel = null;
        detectAddr = "";
        detectPort = 0;
        detectUrl = null;
        detectMagic = null;
        detectTimeout = 2000;
        detectTimeoutWifi = 0;
        detectTimeoutMobile = 0;
        detectTimeoutBluetooth = 0;
        detectTimeoutEther = 0;
        detectTimeoutVirtual = 0;
        detectTimeoutOther = 0;
        snifferModel = null;
        snifferAddr = "";
        snifferPort = 0;
        snifferUrl = null;
        snifferMagic = null;
        snifferRetry = 0;
        snifferRetryBluetooth = 0;
        snifferRetryEther = 0;
        snifferRetryMobile = 0;
        snifferRetryOther = 0;
        snifferRetryVirtual = 0;
        snifferRetryWifi = 0;
        snifferDelays = null;
        snifferDelaysBluetooth = null;
        snifferDelaysEther = null;
        snifferDelaysMobile = null;
        snifferDelaysOther = null;
        snifferDelaysVirtual = null;
        snifferDelaysWifi = null;
        pingModel = null;
        pingAddr = "";
        pingPort = 0;
        pingCycle = 0;
        pingThreadsPerCycle = 0;
        pingThreadsPerCycleWifi = 0;
        pingThreadsPerCycleMobile = 0;
        pingThreadsPerCycleOther = 0;
        pingPacketPerThread = 0;
        pingPacketPerThreadWifi = 0;
        pingPacketPerThreadMobile = 0;
        pingPacketPerThreadOther = 0;
        pingPacketInterval = 0;
        pingPacketIntervalWifi = 0;
        pingPacketIntervalMobile = 0;
        pingPacketIntervalOther = 0;
    }

    /**
     * WIFI reads NET_SIGNAL_POOR_WIFI with a default of -95. Mobile first loads the general mobile
     * value, then CDMA, EVDO and the GSM-family subtypes each read their own key with that mobile
     * value as default. For example, with only NET_SIGNAL_POOR_MOBILE=-100 set, a CDMA query
     * returns -100.
     */
    static int getSignalPoor(NetConstant.NetType type, NetConstant.NetSubType subType) {
        if (NetConstant.NetType.WIFI == type) {
            if (-100000 == signalPoorWifi) {
                signalPoorWifi = loadInt("NET_SIGNAL_POOR_WIFI", -95);
            }
            return signalPoorWifi;
        } 
        if (NetConstant.NetType.Mobile == type) {
            if (-100000 == signalPoorMobile) {
                signalPoorMobile = loadInt("NET_SIGNAL_POOR_MOBILE", -95);
            }
            // The mobile value has to be loaded before these subtype branches because it is their
            // fallback default.
            if (NetConstant.NetSubType.CDMA == subType) {
                if (-100000 == signalPoorCdma) {
                    signalPoorCdma = loadInt("NET_SIGNAL_POOR_CDMA", signalPoorMobile);
                }
                return signalPoorCdma;
            } 
            if (NetConstant.NetSubType.EVDO == subType) {
                if (-100000 == signalPoorEvdo) {
                    signalPoorEvdo = loadInt("NET_SIGNAL_POOR_EVDO", signalPoorMobile);
                }
                return signalPoorEvdo;
            } 
            // GPRS, EDGE, HSDPA, HSPA, HSUPA and UMTS all share the one cached GSM threshold.
            if (NetConstant.NetSubType.GPRS == subType || NetConstant.NetSubType.EDGE == subType || NetConstant.NetSubType.HSDPA == subType || NetConstant.NetSubType.HSPA == subType || NetConstant.NetSubType.HSUPA == subType || NetConstant.NetSubType.UMTS == subType) {
                if (-100000 == signalPoorGsm) {
                    signalPoorGsm = loadInt("NET_SIGNAL_POOR_GSM", signalPoorMobile);
                }
                return signalPoorGsm;
            } 
            if (NetConstant.NetSubType.Unknow == subType);
        }
        // Reached by types other than WIFI and Mobile and by Mobile subtypes matched above by none
        // of the branches; the result is -100000, the same number used as the unloaded marker.
        return -100000;
    }

    /**
     * Mirrors getSignalPoor with NET_SIGNAL_NORMAL_* keys and a -70 default, caching each typed
     * value apart from its poor counterpart so the two thresholds can be configured independently
     * per subtype.
     */
    static int getSignalNormal(NetConstant.NetType type, NetConstant.NetSubType subType) {
        if (NetConstant.NetType.WIFI == type) {
            if (-100000 == signalNormalWifi) {
                signalNormalWifi = loadInt("NET_SIGNAL_NORMAL_WIFI", -70);
            }
            return signalNormalWifi;
        } 
        if (NetConstant.NetType.Mobile == type) {
            if (-100000 == signalNormalMobile) {
                signalNormalMobile = loadInt("NET_SIGNAL_NORMAL_MOBILE", -70);
            }
            if (NetConstant.NetSubType.CDMA == subType) {
                if (-100000 == signalNormalCdma) {
                    signalNormalCdma = loadInt("NET_SIGNAL_NORMAL_CDMA", signalNormalMobile);
                }
                return signalNormalCdma;
            } 
            if (NetConstant.NetSubType.EVDO == subType) {
                if (-100000 == signalNormalEvdo) {
                    signalNormalEvdo = loadInt("NET_SIGNAL_NORMAL_EVDO", signalNormalMobile);
                }
                return signalNormalEvdo;
            } 
            if (NetConstant.NetSubType.GPRS == subType || NetConstant.NetSubType.EDGE == subType || NetConstant.NetSubType.HSDPA == subType || NetConstant.NetSubType.HSPA == subType || NetConstant.NetSubType.HSUPA == subType || NetConstant.NetSubType.UMTS == subType) {
                if (-100000 == signalNormalGsm) {
                    signalNormalGsm = loadInt("NET_SIGNAL_NORMAL_GSM", signalNormalMobile);
                }
                return signalNormalGsm;
            } 
            if (NetConstant.NetSubType.Unknow == subType);
        }
        return -100000;
    }

    /**
     * Matches the configured name without regard to case: "basic" gives Basic, "Any" gives Any,
     * and a missing, empty, DEFAULT or unrecognized name gives Default; since netReport is null
     * only before the first call or after reset(), the key is read once per reset.
     */
    static NetConstant.NetReport getNetReport() {
        if (netReport == null) {
            String reportString = loadString("NET_REPORT_TYPE", "DEFAULT");
            if (!reportString.equalsIgnoreCase("DEFAULT")) {
                if (reportString.equalsIgnoreCase("BASIC")) {
                    netReport = NetConstant.NetReport.Basic;
                } else if (reportString.equalsIgnoreCase("ANY")) {
                    netReport = NetConstant.NetReport.Any;
                } else {
                    netReport = NetConstant.NetReport.Default;
                } 
            } else {
                netReport = NetConstant.NetReport.Default;
            } 
        } 
        return netReport;
    }

    /**
     * The configured model is cached in detectModel, but the downgrade below is worked out on
     * every call, so the returned model can change as the URL, magic, address or port become
     * available while the cached choice stays fixed.
     */
    static NetConstant.NetModel getDetectModel() {
        if (detectModel == null) {
            // The default is null so that a missing key can be told apart from a configured one.
            // Unknown names fall to NetConstant.defaultModel.
            String modelString = loadString("NET_DETECT_MODEL", null);
            if (modelString != null) {
                if (modelString.equalsIgnoreCase("TCP")) {
                    detectModel = NetConstant.NetModel.Tcp;
                } else if (modelString.equalsIgnoreCase("ICMP")) {
                    detectModel = NetConstant.NetModel.Icmp;
                } else if (modelString.equalsIgnoreCase("DUMMY")) {
                    detectModel = NetConstant.NetModel.Dummy;
                } else if (modelString.equalsIgnoreCase("HTTP")) {
                    detectModel = NetConstant.NetModel.Http;
                } else if (modelString.equalsIgnoreCase("SYSTEM")) {
                    detectModel = NetConstant.NetModel.System;
                } else {
                    detectModel = NetConstant.defaultModel;
                } 
            } else {
                detectModel = NetConstant.defaultModel;
            } 
        } 
        // Downgrade the model when the parameters it needs are missing
        NetConstant.NetModel model = detectModel;
        // Http needs both a URL and a magic value; if either is missing the result falls to Tcp,
        // and the next test can drop it further, so HTTP configured with no URL and no
        // NET_DETECT_ADDR ends as Dummy.
        if (NetConstant.NetModel.Http == detectModel && (StringUtils.isEmpty(getDetectUrl()) || StringUtils.isEmpty(getDetectMagic()))) {
            model = NetConstant.NetModel.Tcp;
        }
        // Tcp needs an address and a port other than 0; this applies both to a configured TCP
        // model and to one that came down from the Http step.
        if (NetConstant.NetModel.Tcp == model && (StringUtils.isEmpty(getDetectAddr()) || getDetectPort() == 0)) {
            model = NetConstant.NetModel.Dummy;
        }
        LogUtil2.debug("NetParam", "getDetectModel: " +model);
        return model;
    }

    /**
     * Reads NET_DETECT_URL again whenever NetUtils.isNonEmpty rejects the cached value, so a
     * rejected value is looked up afresh on the next call rather than kept.
     */
    static String getDetectUrl() {
        if (!NetUtils.isNonEmpty(detectUrl)) {
            detectUrl = loadString("NET_DETECT_URL", "");
        }
        return detectUrl;
    }

    /**
     * Uses null as the default, so an unset or empty key leaves detectMagic null and the key is
     * read again on each call until it has a value.
     */
    static String getDetectMagic() {
        if (detectMagic == null || detectMagic.equals("")) {
            detectMagic = loadString("NET_DETECT_MAGIC", null);
        }
        return detectMagic;
    }

    /**
     * Tested with NetUtils.isNotEmpty rather than the isNonEmpty used for URLs; an address that
     * test rejects is reread from NET_DETECT_ADDR on each call.
     */
    static String getDetectAddr() {
        if (!NetUtils.isNotEmpty(detectAddr)) {
            detectAddr = loadString("NET_DETECT_ADDR", "");
        }
        return detectAddr;
    }

    /**
     * Reads NET_DETECT_PORT while NetUtils.isValidPort rejects the cached port; the default of 0
     * is what getDetectModel tests to drop Tcp to Dummy.
     */
    static int getDetectPort() {
        if (!NetUtils.isValidPort(detectPort)) {
            detectPort = loadInt("NET_DETECT_PORT", 0);
        }
        return detectPort;
    }

    /**
     * Loads the general timeout, then a per-type key that defaults to it, so with
     * NET_DETECT_TIMEOUT_MOBILE unset a Mobile query returns detectTimeout, which starts at 2000.
     * subType is not used.
     */
    static int getDetectTimeout(NetConstant.NetType type, NetConstant.NetSubType subType) {
        // detectTimeout starts at 2000 and reset() restores 2000, so this branch reads
        // NET_DETECT_TIMEOUT only while the field holds 0 or less.
        if (detectTimeout <= 0) {
            detectTimeout = loadInt("NET_DETECT_TIMEOUT", 2000);
        }
        if (NetConstant.NetType.WIFI == type) {
            if (detectTimeoutWifi <= 0) {
                detectTimeoutWifi = loadInt("NET_DETECT_TIMEOUT_WIFI", detectTimeout);
            }
            return detectTimeoutWifi;
        } 
        if (NetConstant.NetType.Mobile == type) {
            if (detectTimeoutMobile <= 0) {
                detectTimeoutMobile = loadInt("NET_DETECT_TIMEOUT_MOBILE", detectTimeout);
            }
            return detectTimeoutMobile;
        } 
        if (NetConstant.NetType.Bluetooth == type) {
            if (detectTimeoutBluetooth <= 0) {
                detectTimeoutBluetooth = loadInt("NET_DETECT_TIMEOUT_BLUETOOTH", detectTimeout);
            }
            return detectTimeoutBluetooth;
        } 
        if (NetConstant.NetType.Ether == type) {
            if (detectTimeoutEther <= 0) {
                detectTimeoutEther = loadInt("NET_DETECT_TIMEOUT_ETHER", detectTimeout);
            }
            return detectTimeoutEther;
        } 
        if (NetConstant.NetType.Virtual == type) {
            if (detectTimeoutVirtual <= 0) {
                detectTimeoutVirtual = loadInt("NET_DETECT_TIMEOUT_VIRTUAL", detectTimeout);
            }
            return detectTimeoutVirtual;
        } 
        if (NetConstant.NetType.Other == type) {
            if (detectTimeoutOther <= 0) {
                detectTimeoutOther = loadInt("NET_DETECT_TIMEOUT_OTHER", detectTimeout);
            }
            return detectTimeoutOther;
        } 
        // Unknow reuses the Other key and cache, so a value loaded through either type serves
        // both.
        if (NetConstant.NetType.Unknow == type) {
            if (detectTimeoutOther <= 0) {
                detectTimeoutOther = loadInt("NET_DETECT_TIMEOUT_OTHER", detectTimeout);
            }
            return detectTimeoutOther;
        } 
        if (NetConstant.NetType.None == type);
        // None and any type not matched above get 0 without touching any cache.
        return 0;
    }

    /**
     * Parses NET_SNIFFER_MODEL like getDetectModel, but a missing or unknown name takes and caches
     * the result of getDetectModel(), which is already downgraded against the detect settings; the
     * downgrade below then tests that model against the sniffer settings.
     */
    static NetConstant.NetModel getSnifferModel() {
        if (snifferModel == null) {
            String modelString = loadString("NET_SNIFFER_MODEL", null);
            LogUtil2.debug("NetParam", "get snifferModel: " +modelString);
            if (modelString != null) {
                if (modelString.equalsIgnoreCase("TCP")) {
                    snifferModel = NetConstant.NetModel.Tcp;
                } else if (modelString.equalsIgnoreCase("ICMP")) {
                    snifferModel = NetConstant.NetModel.Icmp;
                } else if (modelString.equalsIgnoreCase("DUMMY")) {
                    snifferModel = NetConstant.NetModel.Dummy;
                } else if (modelString.equalsIgnoreCase("HTTP")) {
                    snifferModel = NetConstant.NetModel.Http;
                } else if (modelString.equalsIgnoreCase("SYSTEM")) {
                    snifferModel = NetConstant.NetModel.System;
                } else {
                    snifferModel = getDetectModel();
                } 
            } else {
                snifferModel = getDetectModel();
            } 
        } 
        NetConstant.NetModel model = snifferModel;
        // The sniffer getters fall back to the detect settings, so a missing sniffer URL or magic
        // forces Tcp only when the detect value is missing too.
        if (NetConstant.NetModel.Http == snifferModel && (StringUtils.isEmpty(getSnifferUrl()) || StringUtils.isEmpty(getSnifferMagic()))) {
            model = NetConstant.NetModel.Tcp;
        }
        if (NetConstant.NetModel.Tcp == model && (StringUtils.isEmpty(getSnifferAddr()) || getSnifferPort() == 0)) {
            model = NetConstant.NetModel.Dummy;
        }
        LogUtil2.debug("NetParam", "getSnifferModel: " +model);
        return model;
    }

    /**
     * Tries NET_SNIFFER_URL, then reads NET_DETECT_URL directly with loadString, so this fallback
     * does not fill the detectUrl cache, unlike the magic, address and port fallbacks, which go
     * through the detect getters.
     */
    static String getSnifferUrl() {
        if (!NetUtils.isNonEmpty(snifferUrl)) {
            snifferUrl = loadString("NET_SNIFFER_URL", "");
            if (!NetUtils.isNonEmpty(snifferUrl)) {
                snifferUrl = loadString("NET_DETECT_URL", "");
            }
        } 
        return snifferUrl;
    }

    /**
     * Falls back through getDetectMagic(), so a lookup here can also load and cache detectMagic;
     * the result may still be null when neither key has a value.
     */
    static String getSnifferMagic() {
        if (snifferMagic == null || snifferMagic.equals("")) {
            snifferMagic = loadString("NET_SNIFFER_MAGIC", null);
            if (snifferMagic == null || snifferMagic.equals("")) {
                snifferMagic = getDetectMagic();
            }
        } 
        return snifferMagic;
    }

    /**
     * Falls back to getDetectAddr() when NET_SNIFFER_ADDR is rejected by NetUtils.isNotEmpty, and
     * that call also fills detectAddr.
     */
    static String getSnifferAddr() {
        if (!NetUtils.isNotEmpty(snifferAddr)) {
            snifferAddr = loadString("NET_SNIFFER_ADDR", "");
            if (!NetUtils.isNotEmpty(snifferAddr)) {
                snifferAddr = getDetectAddr();
            }
        } 
        return snifferAddr;
    }

    /**
     * A sniffer port that NetUtils.isValidPort rejects is replaced by getDetectPort(), which may
     * itself be 0.
     */
    static int getSnifferPort() {
        if (!NetUtils.isValidPort(snifferPort)) {
            snifferPort = loadInt("NET_SNIFFER_PORT", 0);
            if (!NetUtils.isValidPort(snifferPort)) {
                snifferPort = getDetectPort();
            }
        } 
        return snifferPort;
    }

    /**
     * Same two-level lookup as getDetectTimeout with a general default of 8, so a WIFI query
     * returns 8 when neither NET_SNIFFER_RETRY_WIFI nor NET_SNIFFER_RETRY is set. Unknow shares
     * the Other key and cache, and None and unmatched types return 0.
     */
    static int getSnifferRetry(NetConstant.NetType type, NetConstant.NetSubType subType) {
        // A configured value of 0 or below is stored but fails this test, so NET_SNIFFER_RETRY is
        // read again on every call.
        if (snifferRetry <= 0) {
            snifferRetry = loadInt("NET_SNIFFER_RETRY", 8);
        }
        if (NetConstant.NetType.WIFI == type) {
            if (snifferRetryWifi <= 0) {
                snifferRetryWifi = loadInt("NET_SNIFFER_RETRY_WIFI", snifferRetry);
            }
            return snifferRetryWifi;
        } 
        if (NetConstant.NetType.Mobile == type) {
            if (snifferRetryMobile <= 0) {
                snifferRetryMobile = loadInt("NET_SNIFFER_RETRY_MOBILE", snifferRetry);
            }
            return snifferRetryMobile;
        } 
        if (NetConstant.NetType.Bluetooth == type) {
            if (snifferRetryBluetooth <= 0) {
                snifferRetryBluetooth = loadInt("NET_SNIFFER_RETRY_BLUETOOTH", snifferRetry);
            }
            return snifferRetryBluetooth;
        } 
        if (NetConstant.NetType.Ether == type) {
            if (snifferRetryEther <= 0) {
                snifferRetryEther = loadInt("NET_SNIFFER_RETRY_ETHER", snifferRetry);
            }
            return snifferRetryEther;
        } 
        if (NetConstant.NetType.Virtual == type) {
            if (snifferRetryVirtual <= 0) {
                snifferRetryVirtual = loadInt("NET_SNIFFER_RETRY_VIRTUAL", snifferRetry);
            }
            return snifferRetryVirtual;
        } 
        if (NetConstant.NetType.Other == type) {
            if (snifferRetryOther <= 0) {
                snifferRetryOther = loadInt("NET_SNIFFER_RETRY_OTHER", snifferRetry);
            }
            return snifferRetryOther;
        } 
        if (NetConstant.NetType.Unknow == type) {
            if (snifferRetryOther <= 0) {
                snifferRetryOther = loadInt("NET_SNIFFER_RETRY_OTHER", snifferRetry);
            }
            return snifferRetryOther;
        } 
        if (NetConstant.NetType.None == type);
        return 0;
    }

    /**
     * Picks the delay list for the network type; each typed list defaults to the general list,
     * which in turn defaults to NetConstant.retryIntervals. subType is ignored, and None or
     * unmatched types return 0. retryCount must not be negative, and the chosen list must not be
     * empty, or the index used below falls outside the array.
     */
    static int getSnifferDelay(NetConstant.NetType type, NetConstant.NetSubType subType, int retryCount) {
        if (snifferDelays == null) {
            snifferDelays = loadIntArray("NET_SNIFFER_DELAYS", NetConstant.retryIntervals);
        }
        int[] delays = snifferDelays;
        if (NetConstant.NetType.WIFI == type) {
            if (snifferDelaysWifi == null) {
                snifferDelaysWifi = loadIntArray("NET_SNIFFER_DELAYS_WIFI", snifferDelays);
            }
            delays = snifferDelaysWifi;
        } else if (NetConstant.NetType.Mobile == type) {
            if (snifferDelaysMobile == null) {
                snifferDelaysMobile = loadIntArray("NET_SNIFFER_DELAYS_MOBILE", snifferDelays);
            }
            delays = snifferDelaysMobile;
        } else if (NetConstant.NetType.Bluetooth == type) {
            if (snifferDelaysBluetooth == null) {
                snifferDelaysBluetooth = loadIntArray("NET_SNIFFER_DELAYS_BLUETOOTH", snifferDelays);
            }
            delays = snifferDelaysBluetooth;
        } else if (NetConstant.NetType.Ether == type) {
            if (snifferDelaysEther == null) {
                snifferDelaysEther = loadIntArray("NET_SNIFFER_DELAYS_ETHER", snifferDelays);
            }
            delays = snifferDelaysEther;
        } else if (NetConstant.NetType.Virtual == type) {
            if (snifferDelaysVirtual == null) {
                snifferDelaysVirtual = loadIntArray("NET_SNIFFER_DELAYS_VIRTUAL", snifferDelays);
            }
            delays = snifferDelaysVirtual;
        } else if (NetConstant.NetType.Other == type) {
            if (snifferDelaysOther == null) {
                snifferDelaysOther = loadIntArray("NET_SNIFFER_DELAYS_OTHER", snifferDelays);
            }
            delays = snifferDelaysOther;
        } else if (NetConstant.NetType.Unknow == type) {
            if (snifferDelaysOther == null) {
                snifferDelaysOther = loadIntArray("NET_SNIFFER_DELAYS_OTHER", snifferDelays);
            }
            delays = snifferDelaysOther;
        } else {
            if (NetConstant.NetType.None == type);
            return 0;
        }
        // Retries past the end of the list reuse the last delay; never below 100
        int index = retryCount;
        // Example: with delays {500, 1000, 2000} and retryCount 5, the index is clamped to 2 and
        // 2000 is returned; a listed value of 50 would be raised to 100.
        if (delays.length <= index) {
            index = delays.length - 1;
        }
        int res = delays[index];
        if (100 > res) {
            res = 100;
        }
        return res;
    }

    /**
     * No downgrade is applied here, unlike the detect and sniffer getters. A missing or unknown
     * name caches whatever getDetectModel() returned at that moment, already downgraded, until
     * reset().
     */
    static NetConstant.NetModel getPingModel() {
        if (pingModel == null) {
            String modelString = loadString("NET_PING_MODEL", null);
            if (modelString != null) {
                if (modelString.equalsIgnoreCase("TCP")) {
                    pingModel = NetConstant.NetModel.Tcp;
                } else if (modelString.equalsIgnoreCase("ICMP")) {
                    pingModel = NetConstant.NetModel.Icmp;
                } else if (modelString.equalsIgnoreCase("DUMMY")) {
                    pingModel = NetConstant.NetModel.Dummy;
                } else if (modelString.equalsIgnoreCase("HTTP")) {
                    // HTTP pings are carried out as TCP pings
                    pingModel = NetConstant.NetModel.Tcp;
                } else if (modelString.equalsIgnoreCase("SYSTEM")) {
                    pingModel = NetConstant.NetModel.System;
                } else {
                    pingModel = getDetectModel();
                } 
            } else {
                pingModel = getDetectModel();
            } 
        } 
        return pingModel;
    }

    /**
     * Falls back to getDetectAddr() when NET_PING_ADDR is rejected, so the ping target can be set
     * once through the detect keys.
     */
    static String getPingAddr() {
        if (!NetUtils.isNotEmpty(pingAddr)) {
            pingAddr = loadString("NET_PING_ADDR", "");
            if (!NetUtils.isNotEmpty(pingAddr)) {
                pingAddr = getDetectAddr();
            }
        } 
        return pingAddr;
    }

    /**
     * Same fallback as getPingAddr, through getDetectPort(), which also fills the detectPort
     * cache.
     */
    static int getPingPort() {
        if (!NetUtils.isValidPort(pingPort)) {
            pingPort = loadInt("NET_PING_PORT", 0);
            if (!NetUtils.isValidPort(pingPort)) {
                pingPort = getDetectPort();
            }
        } 
        return pingPort;
    }

    /**
     * type and subType are ignored. The single cycle count defaults to 1, and a stored value of 0
     * or below sends the next call back to NET_PING_CYCLE.
     */
    static int getPingCycle(NetConstant.NetType type, NetConstant.NetSubType subType) {
        if (pingCycle <= 0) {
            pingCycle = loadInt("NET_PING_CYCLE", 1);
        }
        return pingCycle;
    }

    /**
     * Only WIFI and Mobile have their own keys. Every other type, None and Unknow included, uses
     * the OTHER key, unlike the detect getters that return 0 for None. With nothing configured,
     * every type gets 5.
     */
    static int getPingThreadsPerCycle(NetConstant.NetType type, NetConstant.NetSubType subType) {
        if (pingThreadsPerCycle <= 0) {
            pingThreadsPerCycle = loadInt("NET_PING_THREADS_PER_CYCLE", 5);
        }
        if (NetConstant.NetType.WIFI == type) {
            if (pingThreadsPerCycleWifi <= 0) {
                pingThreadsPerCycleWifi = loadInt("NET_PING_THREADS_PER_CYCLE_WIFI", pingThreadsPerCycle);
            }
            return pingThreadsPerCycleWifi;
        } 
        if (NetConstant.NetType.Mobile == type) {
            if (pingThreadsPerCycleMobile <= 0) {
                pingThreadsPerCycleMobile = loadInt("NET_PING_THREADS_PER_CYCLE_MOBILE", pingThreadsPerCycle);
            }
            return pingThreadsPerCycleMobile;
        } 
        if (pingThreadsPerCycleOther <= 0) {
            pingThreadsPerCycleOther = loadInt("NET_PING_THREADS_PER_CYCLE_OTHER", pingThreadsPerCycle);
        }
        return pingThreadsPerCycleOther;
    }

    /**
     * Same shape as getPingThreadsPerCycle with a default of 1 packet per thread; for example,
     * NET_PING_PACKET_PER_THREAD=3 with no _MOBILE key gives 3 for Mobile.
     */
    static int getPingPacketPerThread(NetConstant.NetType type, NetConstant.NetSubType subType) {
        if (pingPacketPerThread <= 0) {
            pingPacketPerThread = loadInt("NET_PING_PACKET_PER_THREAD", 1);
        }
        if (NetConstant.NetType.WIFI == type) {
            if (pingPacketPerThreadWifi <= 0) {
                pingPacketPerThreadWifi = loadInt("NET_PING_PACKET_PER_THREAD_WIFI", pingPacketPerThread);
            }
            return pingPacketPerThreadWifi;
        } 
        if (NetConstant.NetType.Mobile == type) {
            if (pingPacketPerThreadMobile <= 0) {
                pingPacketPerThreadMobile = loadInt("NET_PING_PACKET_PER_THREAD_MOBILE", pingPacketPerThread);
            }
            return pingPacketPerThreadMobile;
        } 
        if (pingPacketPerThreadOther <= 0) {
            pingPacketPerThreadOther = loadInt("NET_PING_PACKET_PER_THREAD_OTHER", pingPacketPerThread);
        }
        return pingPacketPerThreadOther;
    }

    /**
     * Same shape with a default of 100. Values are returned as configured, with no floor like the
     * one getSnifferDelay applies.
     */
    static int getPingPacketInterval(NetConstant.NetType type, NetConstant.NetSubType subType) {
        if (pingPacketInterval <= 0) {
            pingPacketInterval = loadInt("NET_PING_PACKET_INTERVAL", 100);
        }
        if (NetConstant.NetType.WIFI == type) {
            if (pingPacketIntervalWifi <= 0) {
                pingPacketIntervalWifi = loadInt("NET_PING_PACKET_INTERVAL_WIFI", pingPacketInterval);
            }
            return pingPacketIntervalWifi;
        } 
        if (NetConstant.NetType.Mobile == type) {
            if (pingPacketIntervalMobile <= 0) {
                pingPacketIntervalMobile = loadInt("NET_PING_PACKET_INTERVAL_MOBILE", pingPacketInterval);
            }
            return pingPacketIntervalMobile;
        } 
        if (pingPacketIntervalOther <= 0) {
            pingPacketIntervalOther = loadInt("NET_PING_PACKET_INTERVAL_OTHER", pingPacketInterval);
        }
        return pingPacketIntervalOther;
    }
}
