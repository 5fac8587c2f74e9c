package com.chinamobile.mcloud.sdk.base.data.getoutLink;

import java.util.ArrayList;

public class GetOutLinkReq {
    public String body;
    public String account;
    public ArrayList<String> caIDLst;
    public ArrayList<String> coIDLst;
    public String getBody() { return body; }
}
