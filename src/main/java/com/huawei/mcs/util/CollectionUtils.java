package com.huawei.mcs.util;

/** Collection helpers of the MCS layer. */
public class CollectionUtils {

    /** True for a null or empty array. */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
