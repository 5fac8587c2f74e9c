/*
 * Queries the current user's subscription relation with the cloud service once init is called.
 * requestSubscribeRelation builds the request from the account stored by CloudSdkAccountManager,
 * serializes it to XML and posts it to a path under CloudSdkBaseUrlConfig.VSBO_SERVERL. The ID
 * headers are built from the same account and token. The reply is parsed only when a body is
 * present and is checked for result code 0.
 */
package com.chinamobile.mcloud.community.manager;

import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.data.McsPageInfo;
import com.chinamobile.mcloud.sdk.base.data.qryMemberRights.McsQryMemberRightsReq;
import com.chinamobile.mcloud.sdk.base.data.qryMemberRights.McsQryMemberRightsReqObject;
import com.chinamobile.mcloud.sdk.base.data.qryMemberRights.McsQryMemberRightsRsp;
import com.chinamobile.mcloud.sdk.base.data.querySubscribeRelation.McsQuerySubscribeRelationReq;
import com.chinamobile.mcloud.sdk.base.data.querySubscribeRelation.McsQuerySubscribeRelationRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

public class CloudSdkThirdDataManager {

    private void queryMemberRights(){
        ArrayList<String> memberRightsList = new ArrayList<>();
        McsPageInfo pageInfo = new McsPageInfo();
        McsQryMemberRightsReqObject qryMemberRightsReqObject = new McsQryMemberRightsReqObject();
        qryMemberRightsReqObject.pageInfo = pageInfo;
        qryMemberRightsReqObject.memberRightsList = memberRightsList;
        McsQryMemberRightsReq qryMemberRightsReq = new McsQryMemberRightsReq();
        qryMemberRightsReq.qryMemberRightsReq = qryMemberRightsReqObject;
        McsQryMemberRightsRsp rsp = new McsQryMemberRightsRsp();
    }

    /**
     * Expects a logged-in user, because requestSubscribeRelation reads the account and token
     * without a check.
     */
    public void init(){
        requestSubscribeRelation();
    }

    /**
     * userId is the stored account, and who and productOfferingID are both sent as zero. The URL
     * prefix is whatever CloudSdkLoginManager.saveLoginInfo last set from the server's chargeUrl,
     * or its default.
     */
    private void requestSubscribeRelation(){
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        McsQuerySubscribeRelationReq req = new McsQuerySubscribeRelationReq();
        req.userId = userInfo.getAccount();
        req.who = 0;
        req.productOfferingID = "0";
        String url = CloudSdkBaseUrlConfig.VSBO_SERVERL + "/cloudSEE/openApi/querySubscribeRelationV1";
        String reqXml = XmlUtil.Object2XmlString(req);
        Map<String, String> reqHeader = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
        // The token argument is empty; the account and token travel in the headers built above.
        CloudSdkBaseNetWork.getInstance().requestXml("", url, reqXml, reqHeader, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                ResponseBody body = response.body();
                // A missing body ends the call silently, and onFailure only prints the stack
                // trace. This query has no callback, so no caller is told about either outcome.
                if(body == null){
                    return;
                }
                String result = body.string();
                McsQuerySubscribeRelationRsp querySubscribeRelationRsp = XmlUtil.xml2Object(result, McsQuerySubscribeRelationRsp.class);
                if(querySubscribeRelationRsp != null && querySubscribeRelationRsp.resultCode == 0){
                    if(querySubscribeRelationRsp.querySubscribeRelationResp != null
                            && querySubscribeRelationRsp.querySubscribeRelationResp.contractSubscriptions != null){
                        querySubscribeRelationRsp.querySubscribeRelationResp.contractSubscriptions.isEmpty();
                    }
                }
            }
        });
    }
}
