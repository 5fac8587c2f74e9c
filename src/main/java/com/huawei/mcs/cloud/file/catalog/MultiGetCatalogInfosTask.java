/*
 * Requests information for several catalogs at once from the saes_nd.ICatalog path and parses the
 * XML reply into a MultiGetCatalogInfosOutput. input must be set before the operation runs, since
 * getRequestBody packs it into the request body; onSuccess then reads the raw reply from the
 * mcsResponse inherited from FileOperation.
 */
package com.huawei.mcs.cloud.file.catalog;

import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsCallback;
import com.huawei.mcs.cloud.file.FileOperation;
import com.huawei.mcs.cloud.file.content.multiget.MultiGetCatalogFileInfosInput;
import com.huawei.mcs.cloud.file.content.multiget.MultiGetCatalogInfosOutput;
import com.huawei.mcs.common.SimpleXmlHelper;
import com.huawei.tep.utils.LogUtil2;

public class MultiGetCatalogInfosTask extends FileOperation
{
    public MultiGetCatalogFileInfosInput input;
    
    public MultiGetCatalogInfosOutput output;
    
    public MultiGetCatalogInfosTask(Object invoker, McsCallback callback)
    {
        super(invoker, callback);
    }
    
    @Override
    protected String getRequestUrl() throws McsException
    {
        return "/richlifeApp/devapp/saes_nd.ICatalog";
    }
    
    @Override
    protected String getRequestBody() throws McsException
    {
        // A null input aborts the request with IllegalInputParam rather than sending an empty
        // body.
        if (null == input)
        {
            throw new McsException(McsError.IllegalInputParam, "multiGetCatalogInfosReq is null", 0);
        }
        return input.pack();
    }
    
    @Override
    protected int onSuccess()
    {
        try
        {
            SimpleXmlHelper xml = new SimpleXmlHelper();
            // output stays unassigned when fromXml throws, so callers must check result.mcsError
            // before reading it.
            output = xml.fromXml(MultiGetCatalogInfosOutput.class, mcsResponse);
            LogUtil2.debug("MultiGetCatalogFileInfos", "MultiGetCatalogFileInfos parse() output " + output);
        }
        catch (Exception e)
        {
            // A parse failure is recorded as IllegalOutputParam with its own description, while
            // onSuccess still returns 0.
            result.mcsError = McsError.IllegalOutputParam;
            result.mcsDesc = "Parsing xml to MultiGetCatalogInfosRes failed";
            LogUtil2.error("MultiGetCatalogFileInfos", "parse(), exception = " + e);
        }
        return 0;
    }
    
    @Override
    protected int onError()
    {
        // Returns 0 and leaves output untouched when the request itself fails.
        return 0;
    }
    
}
