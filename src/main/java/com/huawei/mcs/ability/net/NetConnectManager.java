/*
 * Turns network state reports into pausing or resuming the shared pending operations. init() seeds
 * the state from McsConfig, registers a callback with NetMonitor and fills the per-type allow map.
 * Each callback stores the new state and type in fields, then onNetChange chooses between resuming
 * and hanging up. setConnectProp can change a type's flag at any time, and it re-evaluates against
 * the last stored state. Both actions run on one background executor, so batches run in the order
 * they were submitted. finish() detaches by registering a null callback.
 */
package com.huawei.mcs.ability.net;

import com.huawei.mcs.ability.net.NetConstant.NetState;
import com.huawei.mcs.ability.net.NetConstant.NetType;
import com.huawei.mcs.base.PendingOperations;
import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.tep.utils.LogUtil2;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 监控网络状态，实现重连
 *
 */
public class NetConnectManager {
	private final static String TAG = "ConnectMgr";
	/**
	 * Seeded from the "Status_Network_State" config entry in init() and finish(). After that, each
	 * NetMonitor callback overwrites it.
	 */
	private NetState curNetworkState;
	private NetType curNetworkType;
    /**
     * initConnProp sets six types to true. None and Unknow are never added, so matchConnProp
     * returns false for them.
     */
    private Map<NetType, Boolean> mConnectPropMap = new HashMap<NetConstant.NetType, Boolean>();
    private final ExecutorService mNetExecutor = Executors.newSingleThreadExecutor();

    public void finish() {
		curNetworkState = (NetState) McsConfig.getObject("Status_Network_State");
		NetMonitor.register(null);
	}

	public void init() {
		curNetworkState = (NetState) McsConfig.getObject("Status_Network_State");
		NetMonitor.register(mNetMonitorCallback);
		initConnProp();
	}

	/**
	 * Reads the fields set by the callback. Stable on an allowed type resumes operations, and
	 * Stable on a blocked type hangs them up. Disconnected hangs them up. Unstable and Unknow
	 * return early and leave every operation as it is.
	 */
	protected void onNetChange(NetInfo netInfo) {
		LogUtil2.log(TAG, "onNetChange, curNetworkState = " + curNetworkState + "， curNetworkType = " + curNetworkType);

		boolean shouldConnect = false;
		if (curNetworkState == NetState.Stable) {
	    	if(matchConnProp(curNetworkType)) {
	    		shouldConnect = true;
	    	}
		} else if (curNetworkState == NetState.Disconnected) {
			shouldConnect = false;
		} else {
			return;
		}

		if(shouldConnect) {
			doNetworkConnect();
		} else {
			doNetworkDisconnect();
		}
	}

    /**
     * <p>
     * Sets the netWork Prop by setting its enable status
     * </p>
     * 
     * @param netType network type defined in NetType
     * @param enable true means usable, false means disable
     */
    protected void setConnectProp(NetType netType, boolean enable) {
        LogUtil2.log(TAG, "setConnectProp, netType = " + netType + "， enable = " + enable 
                + ", curNetworkState = " + curNetworkState + ", curNetworkType = " + curNetworkType);
        // A null type restores all defaults but does not re-check the current connection.
        if (netType == null) {
            initConnProp();
            return;
        }
        mConnectPropMap.put(netType, enable);
        
        // The change is only applied at once when the state is Stable. For example,
        // setConnectProp(Mobile, false) while stable on Mobile hangs up running operations. In
        // other states the flag is used at the next callback.
        if (curNetworkState == NetState.Stable) {
            if (matchConnProp(curNetworkType)) {
                doNetworkConnect();
            } else {
                doNetworkDisconnect();
            }
        }
    }

    /**
     * 通知PendingOperation执行中的operation，挂起对象
     */
    private void doNetworkDisconnect() {
        LogUtil2.log(TAG, "doNetworkDisconnect");
        // Runs off the caller's thread so the network callback is not blocked; calls run in
        // order on one background thread.
        mNetExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Only operations in the running status are hung up; all others are left alone.
                for (McsOperation operation : PendingOperations.getAll()) {
                    if (McsStatus.running == operation.status) {
                        operation.hangup();
                    }
                }
            }
        });
    }

    /**
     * 通知PendingOperation挂起中的operation，激活对象
     */
    private void doNetworkConnect() {
        LogUtil2.log(TAG, "doNetworkConnect");
        mNetExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (McsOperation operation : PendingOperations.getAll()) {
                    // Only operations whose status is pendding are re-executed; running ones are
                    // not started twice.
                    if (McsStatus.pendding == operation.status) {
                        operation.exec();
                    }
                }
            }
        });
    }
    
    private void initConnProp() {
        mConnectPropMap.clear();
        mConnectPropMap.put(NetType.Bluetooth, true);
        mConnectPropMap.put(NetType.Ether, true);
        mConnectPropMap.put(NetType.Mobile, true);
        mConnectPropMap.put(NetType.WIFI, true);
        mConnectPropMap.put(NetType.Virtual, true);
        mConnectPropMap.put(NetType.Other, true);
    }
    
    /**
     * 获取当前provider的属性, 默认值未false
     */
    private boolean matchConnProp(NetType netType) {
        // Absent types count as not allowed. The containsKey check avoids unboxing a null from
        // get().
        if (mConnectPropMap.containsKey(netType)) {
            return mConnectPropMap.get(netType);
        } else {
            return false;
        }
    }

    private NetInfoCallback mNetMonitorCallback = new NetInfoCallback() {
        @Override
        public int onNetInfoChanged(NetInfo netInfo) {
            // The fields must be written before onNetChange, because it decides from them. Always
            // returns 0 to NetMonitor.
            curNetworkState = netInfo.netState;
            curNetworkType = netInfo.netType;
            onNetChange(netInfo);
            return 0;
        }
    };
}
