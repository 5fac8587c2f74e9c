/*
 * Checked exception carrying an McsError, a copy of its message and an int parameter.
 */
package com.huawei.mcs.base.constant;

public class McsException extends Exception
{

    private static final long serialVersionUID = 1232323L;
    public String msg;
    public int mcsParam;
    public McsError mcsError;

    public McsException(McsError error, String msg, int param)
    {
        super(msg);
        this.msg = msg;
        this.mcsError = error;
        this.mcsParam = param;
    }

    /**
     * Wrapping another throwable leaves msg, mcsError and mcsParam at null or zero.
     */
    public McsException(Throwable e)
    {
        super(e);
    }

}
