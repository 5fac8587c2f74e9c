/*
 * Boxed offset and length plus an upload ID; each field starts as null.
 */
package com.huawei.mcs.cloud.msg.db;

public class UploadRange
{
    
    public Integer offset;
    
    public Integer length;
    
    public String uploadId;
    
}
