/*
 * Carries an item's href, eTag, content type and a status code; the constants divide the status
 * into local-side and server-side create, change and remove states. The setters turn null strings
 * into empty ones, but the constructors store the strings exactly as given.
 */
package com.chinamobile.mcloud.sdk.backup.bean.sms;

public class MEventStatus
{
    public static final int INVALID = -1;
    public static final int DEFAULT = 0;
    public static final int CREATE_FROM_LOCAL = 1;
    public static final int CHANGE_FROM_LOCAL = 2;
    public static final int REMOVE_FROM_LOCAL = 3;
    
    public static final int CREATE_FROM_SERVER = 4;
    public static final int CHANGE_FROM_SERVER = 5;
    public static final int REMOVE_FROM_SERVER = 6;
    
    private String href = "";
    private String eTag = "";
    private String contentType = "";
    private int status = DEFAULT;
    
    public MEventStatus()
    {
        
    }
    
    public MEventStatus(String href, String eTag, int status)
    {
        // Delegates with an empty content type, so the status still goes through the setStatus
        // mapping.
        this(href, eTag, "", status);
    }
    
    public MEventStatus(String href, String eTag, String contentType)
    {
        this(href, eTag, contentType, DEFAULT);
    }
    
    public MEventStatus(String href, String eTag, String contentType, int status)
    {
        this.href = href;
        this.eTag = eTag;
        this.contentType = contentType;
        setStatus(status);
    }
    
    private String repairStr(String src)
    {
        return src == null ? "" : src;
    }

    public String getContentType()
    {
        return contentType;
    }

    public String getETag()
    {
        return eTag;
    }

    public String getHref()
    {
        return href;
    }

    public int getStatus()
    {
        return status;
    }

    public void setContentType(String contentType)
    {
        this.contentType = repairStr(contentType);
    }

    public void setETag(String eTag)
    {
        this.eTag = repairStr(eTag);
    }

    public void setHref(String href)
    {
        this.href = repairStr(href);
    }

    /**
     * Maps the raw codes 200 and 404 to CHANGE_FROM_SERVER (5) and REMOVE_FROM_SERVER (6); any
     * other value, including the constants above, is stored unchanged, so setStatus(200) later
     * reads back as 5.
     */
    public void setStatus(int status)
    {
        this.status = status;
        if (this.status == 200)
            this.status = CHANGE_FROM_SERVER;
        else if (this.status == 404)
            this.status = REMOVE_FROM_SERVER;
        else
            return;
    }

}
