package com.chinamobile.mcloud.sdk.base.data.sms;

/** A market task's award notice, as the SMS screen receives it in a message (code 1107296257). */
public class MarketTaskNotifyOutput {
}
