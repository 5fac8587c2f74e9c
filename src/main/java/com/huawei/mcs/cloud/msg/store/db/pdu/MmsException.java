package com.huawei.mcs.cloud.msg.store.db.pdu;

/** An MMS message could not be read from or written to the device's MMS store. */
public class MmsException extends Exception {
    public MmsException(String message) {
        super(message);
    }
}
