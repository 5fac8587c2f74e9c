/*
 * Holds a public array of long sizes and an array of int ids.
 */
package com.huawei.mcs.base.constant;

public class BatchInfo {
        public long[] sizes;
        public int[] ids;
    }
