package com.huawei.mcs.base.constant;

/** The state of an MCS operation or transfer task. */
public enum McsStatus {
    waitting, running, sending, paused, pendding, succeed, failed, canceled
}
