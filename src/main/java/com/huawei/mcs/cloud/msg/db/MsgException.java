/*
 * Checked exception for message database work, built with no detail, with a message, or around a
 * wrapped cause.
 */
package com.huawei.mcs.cloud.msg.db;

public class MsgException extends Exception
{
    private static final long serialVersionUID = -7323249827281485390L;
    
    public MsgException()
    {
        super();
    }
    
    public MsgException(String str)
    {
        super(str);
    }
    
    public MsgException(Throwable t)
    {
        super(t);
    }
}
