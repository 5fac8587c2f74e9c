package com.huawei.mcs.base.constant;

/** What an MCS operation reports to its callback. */
public enum McsEvent {
    started, sub_started, progress, paused, pendding, retry, success, error, canceled, resumed
}
