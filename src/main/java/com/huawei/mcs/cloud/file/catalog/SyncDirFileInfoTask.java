/*
 * Sends a directory sync request built from SyncDirFileInfoInput and parses the reply with
 * SyncDirFileInfoOutput's own stream parser rather than SimpleXmlHelper. getRequestBody puts an
 * XML declaration in front of input.pack(), and onSuccess feeds the raw mcsResponse text to the
 * parser as bytes.
 */
package com.huawei.mcs.cloud.file.catalog;

import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsCallback;
import com.huawei.mcs.cloud.file.FileOperation;
import com.huawei.mcs.cloud.file.content.sync.SyncDirFileInfoInput;
import com.huawei.mcs.cloud.file.content.sync.SyncDirFileInfoOutput;
import com.huawei.tep.utils.LogUtil2;

import java.io.ByteArrayInputStream;

public class SyncDirFileInfoTask extends FileOperation
{
    public SyncDirFileInfoInput input;
    
    public SyncDirFileInfoOutput output;
    
    public SyncDirFileInfoTask(Object invoker, McsCallback callback)
    {
        super(invoker, callback);
    }
    
    @Override
    protected String getRequestUrl() throws McsException
    {
        return "/richlifeApp/devapp/ICatalog";
    }
    
    @Override
    protected String getRequestBody() throws McsException
    {
        if (null == input)
        {
            throw new McsException(McsError.IllegalInputParam, "syncDirFileInfoReq is null", 0);
        }
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        sb.append(input.pack());
        // The whole request body, including the packed user input, is written to the debug log.
        LogUtil2.debug("SyncDirFileInfo", "parse(), syncDirFileInfoReq = " + sb.toString());
        return sb.toString();
    }
    
    @Override
    protected int onSuccess()
    {
        try
        {
            // output is created before parsing, so after a parse error it is a non-null object
            // holding whatever was read before the failure.
            output = new SyncDirFileInfoOutput();
            // getBytes() uses the platform default charset to turn the reply text back into bytes.
            output.parse(new ByteArrayInputStream(mcsResponse.getBytes()));
        }
        catch (Exception e)
        {
            result.mcsError = McsError.IllegalOutputParam;
            result.mcsDesc = "parse xml error";
            LogUtil2.errorWithThrowable("SyncDirFileInfo", "parse(), exception", e);
        }
        return 0;
    }
    
    @Override
    protected int onError()
    {
        return 0;
    }
    
}
