package com.chinamobile.mcloud.sdk.base.broadcast;


public class BatteryBroadcastReceiver {
}
