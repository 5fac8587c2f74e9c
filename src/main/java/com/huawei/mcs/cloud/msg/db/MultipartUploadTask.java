/*
 * Uploads one message file as a multipart body to the URL given at construction. setUploadData
 * must supply the bytes and the UploadTaskInfo before the request is built, since
 * createHttpRequest calls buildBody, which returns null without them. buildBody also adds the
 * Content-Type, Range, size, task and auth headers to that same request, and getHttpClient makes a
 * new client for the stored URL.
 */
package com.huawei.mcs.cloud.msg.db;

import com.huawei.mcs.api.patch.HttpRequest;
import com.huawei.mcs.api.patch.HttpTaskClient;
import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsCallback;
import com.huawei.mcs.cloud.XmlOperation;
import com.huawei.mcs.cloud.msg.addmsg.UploadTaskInfo;
import com.huawei.tep.utils.StringUtils;

import java.nio.charset.StandardCharsets;

public class MultipartUploadTask extends XmlOperation
{
    
    private byte[] content;
    
    private String url;
    
    private String fileName;
    
    private UploadTaskInfo uploadInfo;
    
    /**
     * 分片上传构造方法
     */
    public MultipartUploadTask(Object invoker, McsCallback caller, String url, String fileName)
    {
        // The superclass gets no callback; the caller's callback is stored in the inherited field
        // afterwards.
        super(invoker, null);
        this.invoker = invoker;
        this.url = url;
        this.fileName = fileName;
        this.callback = caller;
    }
    
    private HttpTaskClient createClient(final String url)
    {
        return new HttpTaskClient(url);
    }
    
    /**
     * 
     * form表单体构造
     * 
     * @param request
     * @return
     */
    private byte[] buildBody(HttpRequest request)
    {
        if (null == content || null == uploadInfo)
        {
            return null;
        }
        
        // The file name comes from the first new content entry, so that list must not be empty or
        // get(0) throws.
        String name = uploadInfo.newContentIdList.list.get(0).contentName;
        // 组装multipart的body
        // 计算当前部分的长度
        int bodyLength = content.length;
        String boundary = "---------------------------7d9950509b4";
        // 设置分段内容类型
        request.addHeader("Content-Type", "multipart/related" + ";"
            + "boundary=" + "\"" + boundary + "\"");
        
        // 设置接口接收开始字节
        request.addHeader("Range", "bytes=0-" + (bodyLength - 1));
        // Range and contentSize are both derived from the content bytes alone: 100 bytes give
        // Range "bytes=0-99" and contentSize "100".
        request.addHeader("contentSize", bodyLength + "");
        request.addHeader("UploadtaskID", uploadInfo.uploadTaskId);
        request.addHeader("Authorization", McsConfig.getString("user_author_key"));
        
        String boundaryStr = "--" + boundary;
        String endBoundary = "\r\n" + boundaryStr + "--" + "\r\n";
        String info = boundaryStr + "\r\n" + "Content-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"";
        info += "\r\n" + "Content-Type: application/octet-stream" + "\r\n\r\n";
        
        // 拼接formdata表单项的key与value值
        String filename = boundaryStr + "\r\n" + "Content-Disposition:form-data; name=\"Filename\"\r\n\r\n";
        filename += name + "\r\n";
        
        String uploadCode = boundaryStr + "\r\n" + "Content-Disposition:form-data; name=\"uploadCode\"\r\n\r\n";
        // The uploadCode value is the Base64 of user_account, a colon and the task ID; flag 2 is
        // Base64.NO_WRAP, so no line break comes before the trailing CRLF.
        String md5 = android.util.Base64.encodeToString((McsConfig.getString("user_account") + ":" + uploadInfo.uploadTaskId)
            .getBytes(StandardCharsets.UTF_8), 2) + "\r\n";
        uploadCode += md5;
        
        // The parts are ordered uploadCode, Filename, then the file part's headers, so the raw
        // content follows directly after the blank line that ends those headers.
        byte[] formBody = (uploadCode + filename + info).getBytes(StandardCharsets.UTF_8);
        
        byte[] buf =
            concatBytes(formBody, content, endBoundary.getBytes(StandardCharsets.UTF_8));
        
        return buf;
    }
    
    /**
     * 依次拼接三个字节数组
     */
    private byte[] concatBytes(byte[] m, byte[] n, byte[] k)
    {
        // Copies m, then n, then k into one array; with lengths 3, 2 and 1, n lands at indexes 3
        // to 4 and k at index 5.
        final int mLen = m.length;
        final int nLen = n.length;
        final int kLen = k.length;
        final int startN = m.length + n.length;
        byte[] res = new byte[mLen + nLen + kLen];

        for (int i = 0; i < mLen; i++)
        {
            res[i] = m[i];
        }
        for (int i = 0; i < nLen; i++)
        {
            res[i + mLen] = n[i];
        }

        for (int i = 0; i < kLen; i++)
        {
            res[i + startN] = k[i];
        }
        
        return res;
    }
    
    /**
     * 分片上传需要的参数
     */
    public void setUploadData(UploadTaskInfo uploadInfo, byte[] content)
    {
        this.content = content;
        this.uploadInfo = uploadInfo;
    }
    
    /**
     * 构造分片上传的HTTP请求
     */
    @Override
    protected HttpRequest createHttpRequest()
    {
        HttpRequest request = new HttpRequest();
        request.setUrl(url);
        request.setMethod(fileName);
        
        // buildBody runs after the URL is set and adds its headers to this request; it returns
        // null when setUploadData was not called.
        request.setBody(buildBody(request));
        // Mcs_Request_SocketBuffer must hold a decimal number, or Integer.valueOf throws
        // NumberFormatException.
        request.setBufferSize(Integer.valueOf(McsConfig.getString("Mcs_Request_SocketBuffer")));
        return request;
    }
    
    @Override
    protected HttpTaskClient getHttpClient()
    {
        return createClient(url);
    }
    
    @Override
    protected String getRequestBody() throws McsException
    {
        // No string body or relative path is used here; the request comes from createHttpRequest
        // and the client from the constructor's URL.
        return null;
    }
    
    @Override
    protected String getRequestUrl() throws McsException
    {
        return null;
    }
    
    @Override
    protected int onError()
    {
        return 0;
    }
    
    @Override
    protected int onSuccess()
    {
        return 0;
    }
    
    @Override
    protected void setRequestHead() throws McsException
    {
        super.setRequestHead();
        
        mRequestHeadMap.put("Accept", "text/html,application/xhtml+xml,application/xml;");
        mRequestHeadMap.put("Accept-Charset", "UTF-8");
        mRequestHeadMap.put("Connection", "keep-alive");
        
        mRequestHeadMap.put("x-UserAgent", McsConfig.getString("hiCloud_X_UserAgent"));
        // The channel header is sent only when AppChannel is configured and non-empty.
        if (!StringUtils.isEmpty(McsConfig.getString("AppChannel")))
        {
            mRequestHeadMap.put("x-huawei-channelSrc",
                McsConfig.getString("AppChannel"));
        }
    }
    
}
