/*
 * Sends a catalog-creation request to the ICatalog path and turns the XML reply into a
 * CreateCatalogOutput. The caller fills input before the operation runs; the base FileOperation
 * then asks getRequestUrl and getRequestBody for the request and calls onSuccess with the raw
 * reply held in mcsResponse.
 */
package com.huawei.mcs.cloud.file.catalog;

import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsCallback;
import com.huawei.mcs.cloud.file.FileOperation;
import com.huawei.mcs.cloud.file.content.create.CreateCatalogInput;
import com.huawei.mcs.cloud.file.content.create.CreateCatalogOutput;
import com.huawei.mcs.common.SimpleXmlHelper;
import com.huawei.tep.utils.LogUtil2;

public class CreateCatalogTask extends FileOperation
{
    public CreateCatalogInput input;
    
    public CreateCatalogOutput output;
    
    public CreateCatalogTask(Object invoker, McsCallback callback)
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
        // A missing input is rejected as IllegalInputParam before any request body is built.
        if (null == input)
        {
            throw new McsException(McsError.IllegalInputParam, "creatCatalogInput is null", 0);
        }
        return input.pack();
    }
    
    @Override
    protected int onSuccess()
    {
        try
        {
            SimpleXmlHelper xml = new SimpleXmlHelper();
            // If parsing fails, output keeps its previous value, and the error is reported only
            // through result.
            output = xml.fromXml(CreateCatalogOutput.class, mcsResponse);
            
            LogUtil2.debug("CopyContentCatalog", "parse(), creatCatalogOutput = " + output);
        }
        catch (Exception e)
        {
            // 解析错误
            result.mcsError = McsError.IllegalOutputParam;
            result.mcsDesc = "parse xml error";
            LogUtil2.error("CopyContentCatalog", "parse(), exception = " + e);
        }
        // Returns 0 whether parsing worked or not; the outcome is carried in result.mcsError.
        return 0;
    }
    
    @Override
    protected int onError()
    {
        return 0;
    }
    
}
