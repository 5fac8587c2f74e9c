/*
 * Holds one snapshot of a network connection: its type, subtype, level, signal reading in dBm,
 * cell values and ping figures. From these it derives a signal class, a quality class, a jitter
 * class and an overall state. update() stores type, subtype and level, then classifies the dBm
 * reading; updateQuality() stores ping figures and grades them, calling calcDither. Both paths end
 * in calcState, so the state is rebuilt from the newest signal and quality. The setters write only
 * real changes and raise stateChanged or qualityChanged, which stay set until clearChanges().
 */
package com.huawei.mcs.ability.net;

import com.huawei.mcs.ability.net.NetConstant.NetDither;
import com.huawei.mcs.ability.net.NetConstant.NetQuality;
import com.huawei.mcs.ability.net.NetConstant.NetSignal;
import com.huawei.mcs.ability.net.NetConstant.NetState;
import com.huawei.mcs.ability.net.NetConstant.NetSubType;
import com.huawei.mcs.ability.net.NetConstant.NetType;
import com.huawei.tep.utils.LogUtil2;

public class NetInfo
{
    public NetType netType = NetType.Unknow;

    public NetSubType netSubType = NetSubType.Unknow;

    /**
     * Starts at 0, so a first update with level 0 does not count as a change.
     */
    public int netLevel;

    public NetState netState = NetState.Unknow;

    public NetSignal netSignal = NetSignal.Unknow;

    public NetQuality netQuality = NetQuality.Unknow;

    public NetDither netDither = NetDither.Unknow;

    /**
     * Stored as given by setCellInfo; none of the calculations here read the cell values.
     */
    protected int cellLac = 0;

    protected int cellId = 0;

    protected int cellPsc = 0;

    protected int pingAvg = 0; // ping Average time

    protected int pingMax = 0;

    protected int pingMin = 0;

    /**
     * calcQuality compares this with 10, 20, 40 and 100, and exactly 100 selects Lost.
     */
    protected int pingLost = 0;

    /**
     * Zero means no ping result; calcQuality then forces quality and dither to Unknow whatever the
     * other figures hold.
     */
    protected int pingCount = 0;

    /**
     * calcSignal maps exactly this value to an Unknow signal, and writes it back for mobile
     * subtypes it does not recognise.
     */
    protected int signalDbm = -100000;

    /**
     * Only clearChanges increments this, once per acknowledged round of changes.
     */
    protected int updateCount = 0;

    private boolean stateChanged = false; // Network state or its relative information changed.

    /**
     * Raised by the signal, quality and dither setters; only clearChanges lowers it.
     */
    private boolean qualityChanged = false;

    /**
     * Every setter below works the same way: compare with the current value (identity for enums),
     * and only on a difference write it, raise its flag and return true. Level, subtype, type and
     * state raise stateChanged.
     */
    private boolean setNetLevel(int a_level)
    {
        if (a_level != netLevel)
        {
            stateChanged = true;

            netLevel = a_level;
            return true;
        }
        return false;
    }

    /**
     * Dither, quality and signal raise qualityChanged instead. So a change of signal class alone
     * leaves isStateChanged false.
     */
    private boolean setNetDither(NetDither a_dither)
    {
        if (a_dither != netDither)
        {
            qualityChanged = true;

            netDither = a_dither;
            return true;
        }
        return false;
    }

    private boolean setNetQuality(NetQuality a_quality)
    {
        if (a_quality != netQuality)
        {
            qualityChanged = true;

            netQuality = a_quality;
            return true;
        }
        return false;
    }

    private boolean setNetSignal(NetSignal a_signal)
    {
        if (a_signal != netSignal)
        {
            qualityChanged = true;

            netSignal = a_signal;
            return true;
        }
        return false;
    }

    /**
     * setNetState.
     * */
    private boolean setNetState(NetState a_state)
    {
        // calcState is the only caller here, so the state changes only as a result of recomputing
        // it.
        if (a_state != netState)
        {
            stateChanged = true;

            netState = a_state;
            return true;
        }
        return false;
    }

    private boolean setNetSubType(NetSubType a_subType)
    {
        if (a_subType != netSubType)
        {
            stateChanged = true;

            netSubType = a_subType;
            return true;
        }
        return false;
    }

    private boolean setNetType(NetType a_type)
    {
        if (a_type != netType)
        {
            stateChanged = true;

            netType = a_type;
            return true;
        }
        return false;
    }

    /**
     * calcSignal.
     * */
    private boolean calcSignal(int a_dbm)
    {
        // The default is Unknow, so any type other than WIFI or Mobile ends with an Unknow signal.
        NetSignal signal = NetSignal.Unknow;
        // Captured before setNetSignal overwrites netSignal, so the first-signal test below can
        // compare the old and new classes.
        NetSignal oldSignal = netSignal;

        // The raw reading is kept even when it cannot be classified.
        signalDbm = a_dbm;

        // Readings at or above the normal threshold are Strong; from the poor threshold up to just
        // below normal are Normal; below poor are Poor. With thresholds of -85 and -70, a reading
        // of -60 gives Strong, -80 gives Normal and -90 gives Poor.
        if (NetType.WIFI == netType)
        {
            if (-100000 == signalDbm)
            {
                signal = NetSignal.Unknow;
            }
            else if (NetParam.getSignalNormal(netType, netSubType) > signalDbm)
            {
                if (NetParam.getSignalPoor(netType, netSubType) <= signalDbm)
                {
                    signal = NetSignal.Normal;
                }
                else
                {
                    signal = NetSignal.Poor;
                }
            }
            else
            {
                signal = NetSignal.Strong;
            }
        }
        else if (NetType.Mobile == netType)
        {
            // Both thresholds are looked up once for the current type and subtype, so each subtype
            // can use its own limits.
            int poor = NetParam.getSignalPoor(netType, netSubType);
            int normal = NetParam.getSignalNormal(netType, netSubType);

            // CDMA, EVDO and the listed GSM/UMTS-family subtypes all use the same three-way
            // comparison.
            if (NetSubType.CDMA == netSubType)
            {
                if (-100000 == signalDbm)
                {
                    signal = NetSignal.Unknow;
                }
                else if (normal > signalDbm)
                {
                    if (poor <= signalDbm)
                    {
                        signal = NetSignal.Normal;
                    }
                    else
                    {
                        signal = NetSignal.Poor;
                    }
                }
                else
                {
                    signal = NetSignal.Strong;
                }
            }
            else if (NetSubType.EVDO == netSubType)
            {
                if (-100000 == signalDbm)
                {
                    signal = NetSignal.Unknow;
                }
                else if (normal > signalDbm)
                {
                    if (poor <= signalDbm)
                    {
                        signal = NetSignal.Normal;
                    }
                    else
                    {
                        signal = NetSignal.Poor;
                    }
                }
                else
                {
                    signal = NetSignal.Strong;
                }
            }
            else if (NetSubType.GPRS == netSubType || NetSubType.EDGE == netSubType
                || NetSubType.HSDPA == netSubType || NetSubType.HSPA == netSubType
                || NetSubType.HSUPA == netSubType || NetSubType.UMTS == netSubType)
            {
                if (-100000 == signalDbm)
                {
                    signal = NetSignal.Unknow;
                }
                else if (signalDbm < normal)
                {
                    if (signalDbm >= poor)
                    {
                        signal = NetSignal.Normal;
                    }
                    else
                    {
                        signal = NetSignal.Poor;
                    }
                }
                else
                {
                    signal = NetSignal.Strong;
                }
            }
            else
            {
                // Any other mobile subtype is logged, and the reading is reset to the no-reading
                // value so it is not kept.
                LogUtil2.log(
                    "NetInfo",
                    "calcSignal(): NetType:" + NetUtils.netTypeName(netType)
                        + "; Conflict in NetSubType:" + netSubType);

                signal = NetSignal.Unknow;
                signalDbm = -100000;
            }
        }
        else
        {
            signal = NetSignal.Unknow;
        }

        // This raises qualityChanged only if the class actually differs from the previous one.
        setNetSignal(signal);

        // These checks only log, except for a type outside every listed value, whose signal is
        // forced to Unknow.
        if ((NetType.WIFI == netType) || (NetType.Mobile == netType))
        {
            if (NetSignal.None == netSignal)
            {
                LogUtil2.log("NetInfo", "calcSignal(): NetType:" + NetUtils.netTypeName(netType)
                    + "; Conflict in NetSignal:" + netSignal);
            }
        }
        else if ((NetType.Bluetooth == netType) || (NetType.Ether == netType)
            || (NetType.Virtual == netType) || (NetType.Other == netType)
            || (NetType.None == netType))
        {
            if (NetSignal.Unknow != netSignal)
            {
                LogUtil2.log("NetInfo", "calcSignal(): NetType:" + NetUtils.netTypeName(netType)
                    + "; Conflict in NetSignal:" + netSignal);
            }
        }
        else
        {
            LogUtil2.log("NetInfo", "calcSignal(): Conflict in NetType:" + netType);
            setNetSignal(NetSignal.Unknow);
        }

        // If first come signal.
        boolean fFirstComeSignal = (NetType.WIFI == netType || NetType.Mobile == netType)
            && (NetSignal.Unknow == oldSignal || NetSignal.Poor == oldSignal)
            && (NetSignal.Strong == netSignal || NetSignal.Normal == netSignal);

        // The non-short-circuit | makes calcState run even when fFirstComeSignal is already true.
        // Example: Wi-Fi going from Poor to Normal returns true whatever the state becomes.
        return fFirstComeSignal | calcState();
    }

    /**
     * Neither change flag is touched, so new cell values alone never make isChanged true.
     */
    protected void setCellInfo(int a_lac, int a_id, int a_psc)
    {
        cellLac = a_lac;
        cellId = a_id;
        cellPsc = a_psc;
    }

    /**
     * isStateChanged.
     * */
    boolean isStateChanged()
    {
        // Reflects only type, subtype, level and state changes since the last clearChanges.
        return stateChanged;
    }

    /**
     * updateQuality.
     * */
    protected boolean updateQuality(int a_pingCount, int a_pingLost, int a_pingAvg,
        int a_pingMax, int a_pingMin)
    {
        LogUtil2.log("NetInfo", "updateQuality(): pingCount:" + a_pingCount + "; pingLost:"
            + a_pingLost + "; pingAvg:" + a_pingAvg + "; pingMin:" + a_pingMin);

        // All five figures are replaced together before calcQuality reads them, so no value from
        // an older ping run survives.
        pingCount = a_pingCount;
        pingLost = a_pingLost;
        pingAvg = a_pingAvg;
        pingMax = a_pingMax;
        pingMin = a_pingMin;

        return calcQuality();
    }

    /**
     * when changed return true;
     * */
    protected boolean update(NetType a_type, NetSubType a_subType, int a_level, int a_signalDbm)
    {
        // Using |= evaluates every setter, so all three fields are stored even after an earlier
        // one reports a change.
        boolean fChanged = false;

        fChanged |= setNetType(a_type);
        fChanged |= setNetSubType(a_subType);
        fChanged |= setNetLevel(a_level);

        // A new type, subtype or level makes the old ping figures meaningless. Zeroing them makes
        // quality and dither Unknow, and calcState runs once with the previous signal class.
        if (fChanged)
            updateQuality(0, 0, 0, 0, 0);

        // Runs on every call, so a fresh dBm reading is classified even when nothing else changed.
        fChanged |= calcSignal(a_signalDbm);

        // True if type, subtype or level changed, a signal became usable, or the state recovered
        // to Stable. A drop from Strong to Normal alone returns false, though qualityChanged is
        // raised.
        return fChanged;
    }

    boolean isChanged()
    {
        // Bitwise | on booleans gives the same result as || here; both flags are read.
        return stateChanged | qualityChanged;
    }

    void clearChanges()
    {
        // The flags stay raised across any number of updates until this runs.
        updateCount++;

        stateChanged = false;
        qualityChanged = false;
    }

    protected boolean calcState()
    {
        // Falls back to Unknow for every combination not matched below.
        NetState state = NetState.Unknow;

        // Captured before setNetState, so the return value can detect a recovery.
        NetState oldState = netState;

        if ((NetType.WIFI == netType) || (NetType.Mobile == netType))
        {
            // With no signal class, quality alone decides: Fine through Busy3 give Stable, Low and
            // Bad give Unstable, Lost gives Disconnected, and Unknow quality leaves the state
            // Unknow.
            if (NetSignal.Unknow == netSignal)
            {
                if ((NetQuality.Fine == netQuality) || (NetQuality.Good == netQuality)
                    || (NetQuality.Normal == netQuality)
                    || (NetQuality.Busy1 == netQuality) || (NetQuality.Busy2 == netQuality)
                    || (NetQuality.Busy3 == netQuality))
                {
                    state = NetState.Stable;
                }
                else if ((NetQuality.Low == netQuality) || (NetQuality.Bad == netQuality))
                {
                    state = NetState.Unstable;
                }
                else if (NetQuality.Lost == netQuality)
                {
                    state = NetState.Disconnected;
                }
                else if (NetQuality.Unknow == netQuality)
                {
                    LogUtil2
                        .log("NetInfo", "calcState() NetType:" + NetUtils.netTypeName(netType)
                            + "; NetSignal:" + NetUtils.signalName(netSignal)
                            + "; netQuality:" + netQuality);
                    state = NetState.Unknow;
                }
                else
                {
                    LogUtil2
                        .log("NetInfo", "calcState() NetType:" + NetUtils.netTypeName(netType)
                            + "; NetSignal:" + NetUtils.signalName(netSignal)
                            + "; Conflict in netQuality" + netQuality);
                    state = NetState.Unknow;
                }
            }
            else if (NetSignal.Poor == netSignal)
            {
                // A Poor signal limits the state to Unstable: even Fine quality is logged as a
                // conflict and downgraded.
                if ((NetQuality.Fine == netQuality) || (NetQuality.Good == netQuality)
                    || (NetQuality.Normal == netQuality)
                    || (NetQuality.Busy1 == netQuality) || (NetQuality.Busy2 == netQuality)
                    || (NetQuality.Busy3 == netQuality))
                {
                    LogUtil2.log(
                        "NetInfo",
                        "calcState(): conflict in poor signal, netQuality="
                            + NetUtils.qualityName(netQuality));
                    state = NetState.Unstable;
                }
                else if ((NetQuality.Low == netQuality) || (NetQuality.Bad == netQuality))
                {
                    state = NetState.Unstable;
                }
                else if (NetQuality.Lost == netQuality)
                {
                    state = NetState.Disconnected;
                }
                else if (NetQuality.Unknow == netQuality)
                {
                    LogUtil2
                        .log("NetInfo", "calcState(): NetType:" + NetUtils.netTypeName(netType)
                            + "; NetSignal:" + NetUtils.signalName(netSignal)
                            + "; netQuality:" + NetUtils.qualityName(netQuality));
                    state = NetState.Unknow;
                }
                else
                {
                    LogUtil2
                        .log("NetInfo", "calcState(): NetType:" + NetUtils.netTypeName(netType)
                            + "; NetSignal:" + NetUtils.signalName(netSignal)
                            + "; Conflict in netQuality" + netQuality);
                    state = NetState.Unknow;
                }
            }
            else if ((NetSignal.Normal == netSignal) || (NetSignal.Strong == netSignal))
            {
                // Normal or Strong signal uses the same quality mapping as an Unknow signal.
                if ((NetQuality.Fine == netQuality) || (NetQuality.Good == netQuality)
                    || (NetQuality.Normal == netQuality)
                    || (NetQuality.Busy1 == netQuality) || (NetQuality.Busy2 == netQuality)
                    || (NetQuality.Busy3 == netQuality))
                {
                    state = NetState.Stable;
                }
                else if ((NetQuality.Low == netQuality) || (NetQuality.Bad == netQuality))
                {
                    state = NetState.Unstable;
                }
                else if (NetQuality.Lost == netQuality)
                {
                    state = NetState.Disconnected;
                }
                else if (NetQuality.Unknow == netQuality)
                {
                    LogUtil2.log("NetInfo", "calcState(): NetType:" + NetUtils.netTypeName(netType)
                        + "; NetSignal:" + NetUtils.signalName(netSignal)
                        + "; netQuality:" + netQuality);
                    state = NetState.Unknow;
                }
                else
                {
                    LogUtil2.log("NetInfo", "calcState(): NetType:" + NetUtils.netTypeName(netType)
                        + "; NetSignal:" + NetUtils.signalName(netSignal)
                        + "; Conflict in netQuality" + netQuality);
                    state = NetState.Unknow;
                }
            }
            else
            {
                // Any other signal value, such as None, is logged and gives Unknow.
                LogUtil2.log("NetInfo", "calcState(): NetType:" + NetUtils.netTypeName(netType)
                    + "; Conflict in NetSignal:" + netSignal);
                state = NetState.Unknow;
            }
        }
        else if ((NetType.Bluetooth == netType) || (NetType.Ether == netType)
            || (NetType.Virtual == netType) || (NetType.Other == netType))
        {
            // For these types only an Unknow signal is accepted; any classified signal makes the
            // state Unknow.
            if (NetSignal.Unknow == netSignal)
            {
                if ((NetQuality.Fine == netQuality) || (NetQuality.Good == netQuality)
                    || (NetQuality.Normal == netQuality)
                    || (NetQuality.Busy1 == netQuality) || (NetQuality.Busy2 == netQuality)
                    || (NetQuality.Busy3 == netQuality))
                {
                    state = NetState.Stable;
                }
                else if ((NetQuality.Low == netQuality) || (NetQuality.Bad == netQuality))
                {
                    state = NetState.Unstable;
                }
                else if (NetQuality.Lost == netQuality)
                {
                    state = NetState.Disconnected;
                }
                else if (NetQuality.Unknow == netQuality)
                {
                    LogUtil2.log("NetInfo", "calcState(): NetType:" + NetUtils.netTypeName(netType)
                        + "; NetSignal:" + NetUtils.signalName(netSignal)
                        + "; netQuality:" + netQuality);
                    state = NetState.Unknow;
                }
                else
                {
                    LogUtil2.log("NetInfo", "calcState(): NetType:" + NetUtils.netTypeName(netType)
                        + "; NetSignal:" + NetUtils.signalName(netSignal)
                        + "; Conflict in netQuality" + netQuality);
                    state = NetState.Unknow;
                }
            }
            else
            {
                LogUtil2.log("NetInfo", "calcState(): NetType:" + NetUtils.netTypeName(netType)
                    + "; Conflict in NetSignal:" + netSignal);
                state = NetState.Unknow;
            }
        }
        else if (NetType.None == netType)
        {
            if (NetSignal.Unknow == netSignal)
            {
                // With no network, every recognised quality leads to Disconnected; qualities that
                // suggest traffic are also logged as conflicts.
                if ((NetQuality.Fine == netQuality) || (NetQuality.Good == netQuality)
                    || (NetQuality.Normal == netQuality)
                    || (NetQuality.Busy1 == netQuality) || (NetQuality.Busy2 == netQuality)
                    || (NetQuality.Busy3 == netQuality)
                    || (NetQuality.Low == netQuality) || (NetQuality.Bad == netQuality))
                {
                    LogUtil2.log(
                        "NetInfo",
                        "calcState(): NetType:" + NetUtils.netTypeName(netType)
                            + "; NetSignal:" + NetUtils.signalName(netSignal)
                            + "; Conflict in netQuality" + netQuality);
                    state = NetState.Disconnected;
                }
                else if ((NetQuality.Lost == netQuality) || (NetQuality.Unknow == netQuality))
                {
                    state = NetState.Disconnected;
                }
                else
                {
                    LogUtil2.log(
                        "NetInfo",
                        "calcState(): NetType:" + NetUtils.netTypeName(netType)
                            + "; NetSignal:" + NetUtils.signalName(netSignal)
                            + "; Conflict in netQuality" + netQuality);
                    state = NetState.Unknow;
                }
            }
            else
            {
                LogUtil2.log("NetInfo", "calcState(): NetType:" + NetUtils.netTypeName(netType)
                    + "; Conflict in NetSignal:" + netSignal);
                state = NetState.Unknow;
            }
        }
        else
        {
            LogUtil2.log("NetInfo", "calcState(): Conflict in NetType:" + netType);
            state = NetState.Unknow;
        }

        // Example: a state of Unstable followed by Good quality with a Normal signal becomes
        // Stable and returns true. Going from Unknow to Stable returns false.
        setNetState(state);

        // Return true when moving from Disconnected or Unstable to Stable.
        return ((NetState.Disconnected == oldState) || (NetState.Unstable == oldState))
            && (NetState.Stable == netState);
    }

    /**
     * calcQuality.
     * */
    protected boolean calcQuality()
    {
        // Without a ping result, any nonzero loss or time figures are only logged, and quality and
        // dither still become Unknow.
        if (0 == pingCount)
        {
            // When Ping not done, Lost maybe 0, Avg maybe 0.
            if ((0 < pingLost) || (0 < pingAvg) || (0 < pingMax) || (0 < pingMin))
            {
                LogUtil2.log("NetInfo", "calcQuality(): pingCount conflict, pingLost:" + pingLost
                    + "; pingAvg:" + pingAvg + "; pingMax:" + pingMax + "; pingMin:" + pingMin);
            }

            NetQuality quality = NetQuality.Unknow;
            setNetQuality(quality);

            setNetDither(NetDither.Unknow);
        }
        else
        {
            // Total loss skips calcDither, because the timing figures carry no meaning when no
            // reply came back.
            if (100 == pingLost)
            {
                setNetQuality(NetQuality.Lost);
                setNetDither(NetDither.Unknow);
            }
            else
            {
                // Loss is checked first, from the highest band down; average time matters only
                // when loss is 0. Comparisons are strict: a loss of 15 gives Busy3 at any time, a
                // loss of 0 with an average of 450 gives Normal, and an average of exactly 100
                // gives Fine.
                NetQuality quality = NetQuality.Fine;
                if (40 < pingLost)
                {
                    quality = NetQuality.Bad;
                }
                else if (20 < pingLost)
                {
                    quality = NetQuality.Low;
                }
                else if (10 < pingLost)
                {
                    quality = NetQuality.Busy3;
                }
                else if (0 < pingLost)
                {
                    quality = NetQuality.Busy2;
                }
                else if (600 < pingAvg)
                {
                    quality = NetQuality.Busy1;
                }
                else if (300 < pingAvg)
                {
                    quality = NetQuality.Normal;
                }
                else if (100 < pingAvg)
                {
                    quality = NetQuality.Good;
                }
                else
                {
                    quality = NetQuality.Fine;
                }
                setNetQuality(quality);

                // Run only after quality is set and only when some pings came back.
                calcDither();
            }
        }

        // Unknow, Lost, Bad or Low quality is always reported as a change.
        boolean fContinuePoorQuality = NetQuality.Unknow == netQuality
            || NetQuality.Lost == netQuality || NetQuality.Bad == netQuality
            || NetQuality.Low == netQuality;

        // The non-short-circuit | always refreshes the state. The result is true on every call
        // while quality stays Unknow, Lost, Bad or Low, even if unchanged.
        return fContinuePoorQuality | calcState();
    }

    /**
     * Classifies how much the ping times spread, using integer ratios of average to minimum,
     * maximum to average and maximum to minimum.
     */
    public boolean calcDither()
    {
        // All three times must be positive. Otherwise dither becomes Unknow, and no division by
        // zero is attempted.
        if (0 < pingMin && 0 < pingAvg && 0 < pingMax)
        {
            NetDither dither = NetDither.Unknow;

            // Deviate(偏离) ratio.
            int avgMinDivide = pingAvg / pingMin;// 平均值 / 最小值
            int maxAvgDivide = pingMax / pingAvg;// 最大值 / 平均值
            int maxMinDivide = pingMax / pingMin;// 最大值 / 最小值

            // Integer division truncates, so avg/min above 1 means the average is at least twice
            // the minimum. With min 40, avg 90 and max 300 the ratios are 2, 3 and 7, giving Part.
            // With max 150 they are 2, 1 and 3, giving Many. With min 20, avg 30 and max 120 they
            // are 1, 4 and 6, giving Some. With min 50, avg 60 and max 80 they are 1, 1 and 1,
            // giving None.
            if (1 < avgMinDivide || 1 < maxAvgDivide || 4 < maxMinDivide)
            {
                if (1 < avgMinDivide && 100 <= pingMax)
                {
                    if (1 < maxAvgDivide)
                    {
                        dither = NetDither.Part;
                    }
                    else
                    {
                        dither = NetDither.Many;
                    }
                }
                else
                {
                    dither = NetDither.Some;
                }
            }
            else
            {
                dither = NetDither.None;
            }

            setNetDither(dither);
        }
        else
        {
            LogUtil2.log("NetInfo", "netDither(): Conflict ping value, pingMin:" + pingMin
                + "; pingAvg:" + pingAvg + "; pingMax:" + pingMax);
            setNetDither(NetDither.Unknow);
        }
        // Returns false on both paths; a dither change is reported only through qualityChanged.
        return false;
    }
}
