/*
 * Carries one mutable string, value, with no checks or behaviour of its own.
 */
package com.huawei.mcs.cloud.trans.download2;

public class DownloadRange {
    public String value;
}
