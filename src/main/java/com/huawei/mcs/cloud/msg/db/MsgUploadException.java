/*
 * Upload-specific MsgException that takes an optional message but, unlike its parent, no wrapped
 * cause.
 */
package com.huawei.mcs.cloud.msg.db;

public class MsgUploadException extends MsgException
{
    private static final long serialVersionUID = -2053384496042052262L;
    
    public MsgUploadException()
    {
        super();
    }
    
    public MsgUploadException(String str)
    {
        super(str);
    }
    
}
