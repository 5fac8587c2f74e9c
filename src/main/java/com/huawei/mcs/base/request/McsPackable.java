/*
 * Base type for objects packed into a string, failing with McsException.
 */
package com.huawei.mcs.base.request;

import com.huawei.mcs.base.constant.McsException;

public abstract class McsPackable {

    public abstract String pack() throws McsException;

}
