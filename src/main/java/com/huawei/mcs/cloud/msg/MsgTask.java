/*
 * Base for message-service XML requests that adds authentication and optional gzip headers and
 * picks a plain or HTTPS client from configuration. Its onSuccess and onError do nothing and
 * return 0, so any parsing of a reply has to come from an override.
 */
package com.huawei.mcs.cloud.msg;

import com.huawei.mcs.api.patch.HttpTaskClient;
import com.huawei.mcs.base.McsClientHolder;
import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsCallback;
import com.huawei.mcs.cloud.XmlOperation;

public abstract class MsgTask extends XmlOperation
{
    
    public MsgTask(Object invoker, McsCallback callback)
    {
        super(invoker, callback);
    }

    @Override
    protected int onSuccess()
    {
        return 0;
    };
    
    @Override
    protected int onError()
    {
        return 0;
    };
    
    /**
     * 
     * HTTP请求头部设置
     * 
     * @see com.huawei.mcs.cloud.XmlOperation#setRequestHead()
     */
    @Override
    protected void setRequestHead() throws McsException
    {
        // The parent's headers are set first, so the entries added below replace any with the same
        // key.
        super.setRequestHead();
        // 数据包可以经过Gzip 压缩
        if ((Boolean) McsConfig.getObject("Mcs_GZip_Response"))
        {
            mRequestHeadMap.put("Accept-Encoding", "gzip,deflate");
        }
        mRequestHeadMap.put("Authorization", McsConfig.getString("user_author_key"));
        if (eventID != null)
        {
            mRequestHeadMap.put("X-EventID", eventID);
        }
    }
    
    /**
     * 
     * 获取http的客户端,根据消息http类型,确定是http,或者https
     * 
     * @see com.huawei.mcs.cloud.XmlOperation#getHttpClient()
     */
    @Override
    protected HttpTaskClient getHttpClient()
    {
        Boolean msgUsHttps = (Boolean) McsConfig.getObject("use_https_hicloud_msg");
        HttpTaskClient httptaskclient = null;
        // A missing or false use_https_hicloud_msg flag falls back to the plain client.
        if (msgUsHttps != null && msgUsHttps)
        {
            httptaskclient = McsClientHolder.getHttpsClient();
        }
        else
        {
            httptaskclient = McsClientHolder.getClient();
        }
        return httptaskclient;
    }
    
}
