/*
 * Holds string HTTP, socket and service codes, a description and an McsError, with a toString for
 * logging.
 */
package com.huawei.mcs.base.constant;

public class McsResult
{

    public String httpCode;

    public String socketCode;

    public String mcsCode;

    public String mcsDesc;

    public McsError mcsError;

    @Override
    public String toString()
    {
        // Fields print in a different order than declared; unset fields print as null.
        return "McsResult [mcsError=" + mcsError + ", mcsDesc=" + mcsDesc + ", socketCode=" + socketCode
                + ", httpCode=" + httpCode + ", mcsCode=" + mcsCode + "]";
    }

}
