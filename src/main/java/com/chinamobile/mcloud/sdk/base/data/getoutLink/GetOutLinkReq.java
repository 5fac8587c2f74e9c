package com.chinamobile.mcloud.sdk.base.data.getoutLink;

import java.util.ArrayList;

public class GetOutLinkReq {
    public String account;
    public ArrayList<String> caIDLst;
    public ArrayList<String> coIDLst;
    /** This request as the XML the service reads. */
    public String getBody() { return com.chinamobile.mcloud.sdk.base.util.XmlUtil.Object2XmlString(this); }
}
