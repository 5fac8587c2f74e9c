/*
 * Runs account-scoped network queries for a set of cards (disk capacity, family cloud, family
 * activity, group list, new-message flag, subscription relation, benefits) and turns each outcome
 * into a success or failed call on one shared callback interface. Each public method reads the
 * current user from the account manager and fills a request object, usually with the account name
 * and account type "1". It serializes the request as JSON or XML, builds headers from the account
 * and token (except the temporary-ticket request), and passes everything to the shared network
 * singleton. Results arrive asynchronously in the network callback, are parsed and checked, and
 * are then reported; each card callback is null-checked, so callers may pass null. The group list
 * is paged recursively into one accumulating response, and the subscription query also starts the
 * benefit query, which stores the recycle-bin keep-days in shared preferences.
 */
package com.chinamobile.mcloud.community.manager;

import androidx.annotation.Nullable;

import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkCallback;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.data.McsAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.McsPageParameter;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querydynamicinfolist.QueryDynamicInfoListReq;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querydynamicinfolist.QueryDynamicInfoListRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.queryfamilycloud.QueryFamilyCloudReq;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.queryfamilycloud.QueryFamilyCloudRsp;
import com.chinamobile.mcloud.sdk.base.data.getdiskinfo.McsGetDiskInfoReq;
import com.chinamobile.mcloud.sdk.base.data.getdiskinfo.McsGetDiskInfoRsp;
import com.chinamobile.mcloud.sdk.base.data.gettemticket.McsGetTmpticketReq;
import com.chinamobile.mcloud.sdk.base.data.gettemticket.McsGetTmpticketRsp;
import com.chinamobile.mcloud.sdk.base.data.isboQueryavailablebenefit.ISBOBenefitModel;
import com.chinamobile.mcloud.sdk.base.data.isboQueryavailablebenefit.ISBOQueryAvailableBenefitReq;
import com.chinamobile.mcloud.sdk.base.data.isboQueryavailablebenefit.ISBOQueryAvailableBenefitRsp;
import com.chinamobile.mcloud.sdk.base.data.queryGroupLatestFlag.McsQueryGroupLatestFlagReq;
import com.chinamobile.mcloud.sdk.base.data.queryGroupLatestFlag.McsQueryGroupLatestFlagRsp;
import com.chinamobile.mcloud.sdk.base.data.querySubscribeRelation.McsQuerySubscribeRelationReq;
import com.chinamobile.mcloud.sdk.base.data.querySubscribeRelation.McsQuerySubscribeRelationRsp;
import com.chinamobile.mcloud.sdk.base.data.querygroup.McsQueryGroupReq;
import com.chinamobile.mcloud.sdk.base.data.querygroup.McsQueryGroupRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.chinamobile.mcloud.sdk.base.util.XmlUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps no per-request state: the only field is the singleton, and each query's data lives in
 * locals and in the anonymous network callbacks it creates.
 */
public class CloudSdkCardManager {

    /**
     * Created lazily by the first getInstance call and then reused for every later call.
     */
    private static CloudSdkCardManager instance;

    private CloudSdkCardManager() {
    }

    /**
     * Double-checked creation: the outer test skips the lock once the instance exists, and the
     * inner test stops a second thread that passed the outer test from building another instance.
     */
    public static CloudSdkCardManager getInstance() {
        if (instance == null) {
            synchronized (CloudSdkCardManager.class) {
                if (instance == null) {
                    instance = new CloudSdkCardManager();
                }
            }
        }
        return instance;
    }

    /**
     * Recursive pager that collects every group into bean, starting at page 1 with a fresh bean
     * from the public overload. Each response adds its page, and the next page is requested only
     * after the previous one arrives. Example with totalAmount 450 and pages of 200: page 1 gives
     * a count of 200, page 2 gives 400, and page 3 adds 50 for a count of 450, so
     * onGroupInfoSuccess receives all 450 groups. A failure on any page reports onGroupInfoFailed,
     * and no success call follows.
     */
    private void requestGroupInfo(final int page, final McsQueryGroupRsp bean, final CloudSdkCardCallback cardCallback) {
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        Map<String, String> headers = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());

        McsQueryGroupReq req = new McsQueryGroupReq();

        McsAccountInfo mcsAccountInfo = new McsAccountInfo();
        mcsAccountInfo.accountName = userInfo.getAccount();
        mcsAccountInfo.accountType = "1";
        req.accountInfo = mcsAccountInfo;

        McsPageParameter mps = new McsPageParameter();
        mps.pageNum = page;
        // Fixed page size; together with totalAmount it sets how many requests the pager makes.
        mps.pageSize = 200L;
        // Asks the server to include totalAmount, which the stop test below compares against the
        // collected count.
        mps.isReturnTotal = "1";
        req.pageParameter = mps;
        String url = CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER + "/isbo/openApi/queryGroup";
        String reqBody = JsonUtil.object2JsonString(req);
        CloudSdkBaseNetWork.getInstance().requestJson("", url, reqBody, headers, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                e.printStackTrace();
                if (cardCallback != null) {
                    cardCallback.onGroupInfoFailed();
                }
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                ResponseBody body = response.body();
                // A response without a body counts as failure, and paging ends.
                if (body == null) {
                    if (cardCallback != null) {
                        cardCallback.onGroupInfoFailed();
                    }
                    return;
                }
                // Reading the body consumes it; an IOException thrown here leaves onResponse
                // before either callback method is called.
                String json = body.string();
                // A body that cannot be parsed into the response type yields null and goes to the
                // failed branch below.
                McsQueryGroupRsp temp = JsonUtil.parseJsonObject(json, McsQueryGroupRsp.class);
                if (temp != null) {
                    // Overwritten on every page, so the stop test uses the total from the latest
                    // page.
                    bean.totalAmount = temp.totalAmount;
                    // The first page's list object becomes the accumulator, and later pages are
                    // appended to that same list.
                    if (bean.groupList == null) {
                        bean.groupList = temp.groupList;
                    } else if (temp.groupList != null) {
                        bean.groupList.addAll(temp.groupList);
                    }
                    // keep paging until all groups have been collected
                    int count = bean.groupList == null ? 0 : bean.groupList.size();
                    // Paging stops when the collected count reaches the total or when a page
                    // brings no groups. The empty-page test prevents endless requests when the
                    // server reports a total larger than it actually delivers.
                    if (bean.totalAmount > count && temp.groupList != null && !temp.groupList.isEmpty()) {
                        // Runs inside the network callback and reuses the same bean, so pages are
                        // strictly sequential and the bean is never reset in between.
                        requestGroupInfo(page + 1, bean, cardCallback);
                    } else {
                        if (cardCallback != null) {
                            cardCallback.onGroupInfoSuccess(bean);
                        }
                    }
                } else {
                    if (cardCallback != null) {
                        cardCallback.onGroupInfoFailed();
                    }
                }
            }
        });
    }

    /**
     * Posts an XML request carrying the token and account number, with no extra headers, and takes
     * no card callback. The parsed result code selects between two branches that do nothing, so
     * the caller learns nothing about the outcome.
     */
    public void getTmpTicket() {
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        String url = "https://auth.cloud.example:443/tellin/usr/puc/ispace/sso/gettmpticket.do";
        McsGetTmpticketReq req = new McsGetTmpticketReq();
        req.token = userInfo.getToken();
        req.msisdn = userInfo.getAccount();
        String body = XmlUtil.Object2XmlString(req);
        CloudSdkBaseNetWork.getInstance().requestXml("", url, body, null, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                ResponseBody body = response.body();
                if (body != null) {
                    // The body is parsed from XML; a null result leaves both branches below
                    // untouched.
                    McsGetTmpticketRsp rsp = XmlUtil.xml2Object(body.string(), McsGetTmpticketRsp.class);
                    if (rsp != null) {
                        if (rsp.resultCode == 0) {
                        } else {
                        }
                    }
                }
            }
        });
    }

    /**
     * 家庭云
     */
    public void queryFamilyCloud(CloudSdkCardCallback cardCallback) {
        // Requests page 1 with a page size of 1, so at most one family-cloud record comes back.
        // Any non-null parsed response counts as success, with no result-code check, unlike the
        // family-activity query.
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        CommonAccountInfo commonAccountInfo = new CommonAccountInfo();
        commonAccountInfo.account = userInfo.getAccount();
        commonAccountInfo.accountType = "1";
        QueryFamilyCloudReq queryFamilyCloudReq = new QueryFamilyCloudReq();
        queryFamilyCloudReq.commonAccountInfo = commonAccountInfo;
        PageInfo pageInfo = new PageInfo();
        pageInfo.setPageSize(1);
        pageInfo.setPageNum(1);
        queryFamilyCloudReq.pageInfo = pageInfo;

        Map<String, String> headers = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
        String json = JsonUtil.object2JsonString(queryFamilyCloudReq);

        CloudSdkBaseNetWork.getInstance().requestJson("", "https://album.cloud.example/andAlbum/openApi/queryFamilyCloud", json, headers, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                Logger.e("queryFamilyCloud error:", e.getMessage());
                if (cardCallback != null) {
                    cardCallback.onFamilyCloudFailed();
                }
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) {
                // Parses straight from the Response object; a null result from parsing is the only
                // condition reported as failure.
                QueryFamilyCloudRsp queryFamilyCloudRsp = JsonUtil.parseObject(response, QueryFamilyCloudRsp.class);
                if (queryFamilyCloudRsp != null) {
                    if (cardCallback != null) {
                        cardCallback.onFamilyCloudSuccess(queryFamilyCloudRsp);
                    }
                } else {
                    if (cardCallback != null) {
                        cardCallback.onFamilyCloudFailed();
                    }
                }
            }
        });
    }

    /**
     * 家庭动态
     */
    public void queryFamilyDynamic(CloudSdkCardCallback cardCallback) {
        // Asks for a single activity item (page 1, size 1) with sort 2. Success needs both a
        // parsed response and a result code of "0".
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        CommonAccountInfo commonAccountInfo = new CommonAccountInfo();
        commonAccountInfo.account = userInfo.getAccount();
        commonAccountInfo.accountType = "1";

        PageInfo pageInfo = new PageInfo();
        pageInfo.setPageSize(1);
        pageInfo.setPageNum(1);

        QueryDynamicInfoListReq queryDynamicInfoListReq = new QueryDynamicInfoListReq();
        queryDynamicInfoListReq.commonAccountInfo = commonAccountInfo;
        queryDynamicInfoListReq.sort = 2;
        queryDynamicInfoListReq.pageInfo = pageInfo;

        String json = JsonUtil.object2JsonString(queryDynamicInfoListReq);
        Map<String, String> headers = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
        CloudSdkBaseNetWork.getInstance().requestJson("", "https://album.cloud.example/andAlbum/openApi/queryDynamicInfoList", json, headers, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                e.printStackTrace();
                if (cardCallback != null) {
                    cardCallback.onFamilyDynamicFailed();
                }
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) {
                QueryDynamicInfoListRsp queryDynamicInfoListRsp = JsonUtil.parseObject(response, QueryDynamicInfoListRsp.class);
                if (queryDynamicInfoListRsp != null) {
                    // The constant-first string comparison makes a missing result code count as
                    // failure instead of throwing.
                    if (queryDynamicInfoListRsp.result != null && "0".equals(queryDynamicInfoListRsp.result.getResultCode())) {
                        if (cardCallback != null) {
                            cardCallback.onFamilyDynamicSuccess(queryDynamicInfoListRsp);
                        }
                    } else {
                        if (cardCallback != null) {
                            cardCallback.onFamilyDynamicFailed();
                        }
                    }
                } else {
                    if (cardCallback != null) {
                        cardCallback.onFamilyDynamicFailed();
                    }
                }
            }
        });
    }

    /**
     * 容量API
     */
    public void requestDiskInfo(final CloudSdkCardCallback cardCallback) {
        // Disk capacity query sent as XML. Success requires a parsed response, result code 0 and a
        // non-null diskInfo; every other outcome, including a missing body, calls
        // onDiskInfoFailed.
        McsGetDiskInfoReq diskInfoReq = new McsGetDiskInfoReq();
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        diskInfoReq.msisdn = userInfo.getAccount();
        Map<String, String> header = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
        String body = XmlUtil.Object2XmlString(diskInfoReq);

        CloudSdkBaseNetWork.getInstance().requestXml("", "https://storage.cloud.example:443/richlifeApp/devapp/IUser", body, header, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                e.printStackTrace();
                if (cardCallback != null) {
                    cardCallback.onDiskInfoFailed();
                }
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                ResponseBody body = response.body();
                if (body == null) {
                    if (cardCallback != null) {
                        cardCallback.onDiskInfoFailed();
                    }
                    return;
                }
                String responseString = body.string();
                McsGetDiskInfoRsp diskInfoRsp = XmlUtil.xml2Object(responseString, McsGetDiskInfoRsp.class);
                // The diskInfo check means onDiskInfoSuccess always receives a response whose
                // diskInfo is present.
                if (diskInfoRsp != null && diskInfoRsp.resultCode == 0 && diskInfoRsp.diskInfo != null) {
                    Logger.i("MainTest", "获取云盘容量成功");
                    if (cardCallback != null) {
                        cardCallback.onDiskInfoSuccess(diskInfoRsp);
                    }
                } else {
                    if (cardCallback != null) {
                        cardCallback.onDiskInfoFailed();
                    }
                }
            }
        });
    }

    /**
     * 家圈
     */
    public void requestGroupInfo(CloudSdkCardCallback cardCallback) {
        // Each call starts a fresh accumulator at page 1, so two overlapping calls collect groups
        // independently.
        requestGroupInfo(1, new McsQueryGroupRsp(), cardCallback);
    }

    /**
     * Fire-and-forget benefit query whose only effect is to store a recycle-bin keep-days value.
     * Errors are ignored. On success, the entries are scanned and the value of the last entry
     * whose benefitNo ends with "RHR006" and has a non-null benefitValue is kept. Example: two
     * matching entries with values "15" and "30" store "30".
     */
    public void requestISBOQueryAvailableBenefit() {
        ISBOQueryAvailableBenefitReq availableBenefitReq = new ISBOQueryAvailableBenefitReq();
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        McsAccountInfo mcsAccountInfo = new McsAccountInfo();
        mcsAccountInfo.accountName = userInfo.getAccount();
        mcsAccountInfo.accountType = "1";
        availableBenefitReq.account = mcsAccountInfo;

        Map<String, String> headers = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
        String url = CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER + "/isbo/openApi/queryAvailableBenefit";
        String body = JsonUtil.object2JsonString(availableBenefitReq);
        CloudSdkBaseNetWork.getInstance().requestJson("", url, body, headers, new CloudSdkCallback<ISBOQueryAvailableBenefitRsp>(false) {
            @Override
            public void onError(String errorcode, @Nullable String errorMsg, @Nullable Response response) {
            }

            @Override
            public void onSuccess(ISBOQueryAvailableBenefitRsp result, String json, Response response) {
                // If the list is null or empty, nothing is written, so any previously stored
                // keep-days value stays in place.
                List<ISBOBenefitModel> list = result.userAvailableBenefitList;
                if (list != null && list.size() > 0) {
                    String value = "";
                    // No break, so a later matching entry overrides an earlier one.
                    for (ISBOBenefitModel model : list) {
                        if (model.benefitNo != null) {
                            if (model.benefitNo.endsWith("RHR006")) {
                                if (model.benefitValue != null) {
                                    value = model.benefitValue;
                                }
                            }
                        }
                    }

                    // fall back to 7 recycle-bin keep days
                    if (value == null || value.length() <= 0) {
                        // Reached when no entry matched or the matched value was empty, so a
                        // non-empty benefit list always leads to a stored value.
                        value = "7";
                    }

                    // Stored as a string under this key; a write happens only when the benefit
                    // list is non-empty.
                    SharePreferencesUtil.putString("McsRecycleKeepDays", value);

                }
            }
        });
    }

    /**
     * 是否有消息
     */
    public void requestMessage(final CloudSdkCardCallback cardCallback) {
        // New-message flag query for the user's groups. Success is reported only when isNewRemind
        // equals "1", ignoring case. A null flag, any other value, or an unparseable body all go
        // to onGroupFailed, so that call also covers the case where there is simply no new
        // message.
        McsQueryGroupLatestFlagReq reqBean = new McsQueryGroupLatestFlagReq();
        McsAccountInfo mcsAccountInfo = new McsAccountInfo();
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        mcsAccountInfo.accountName = userInfo.getAccount();
        mcsAccountInfo.accountType = "1";
        reqBean.operateAccount = mcsAccountInfo;
        String url = CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER + "/isbo/openApi/queryGroupLatestFlag";
        Map<String, String> headers = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
        CloudSdkBaseNetWork.getInstance().requestJson("", url, JsonUtil.object2JsonString(reqBean), headers, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                e.printStackTrace();
                if (cardCallback != null) {
                    cardCallback.onGroupFailed();
                }
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                ResponseBody body = response.body();
                if (body == null) {
                    if (cardCallback != null) {
                        cardCallback.onGroupFailed();
                    }
                    return;
                }
                String json = body.string();
                McsQueryGroupLatestFlagRsp temp = JsonUtil.parseJsonObject(json, McsQueryGroupLatestFlagRsp.class);
                // Parse failure and a flag other than "1" share the failed branch, so callers
                // cannot tell them apart.
                if (temp != null && "1".equalsIgnoreCase(temp.isNewRemind)) {
                    if (cardCallback != null) {
                        cardCallback.onGroupSuccess(temp);
                    }
                } else {
                    if (cardCallback != null) {
                        cardCallback.onGroupFailed();
                    }
                }
            }
        });
    }


    /**
     * Subscription relation query sent as XML, with success only on result code 0. Right after
     * sending, it also starts the benefit query, so every subscription refresh also refreshes the
     * stored keep-days.
     */
    public void requestSubscribeRelation(final CloudSdkCardCallback cardCallback) {
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        McsQuerySubscribeRelationReq req = new McsQuerySubscribeRelationReq();
        req.userId = userInfo.getAccount();
        req.who = 0;
        req.productOfferingID = "0";
        String url = CloudSdkBaseUrlConfig.VSBO_SERVERL + "/cloudSEE/openApi/querySubscribeRelationV1";
        String body = XmlUtil.Object2XmlString(req);
        Map<String, String> headers = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
        CloudSdkBaseNetWork.getInstance().requestXml("", url, body, headers, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                e.printStackTrace();
                if (cardCallback != null) {
                    cardCallback.onSubscribeRelationFailed();
                }
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                ResponseBody body = response.body();
                if (body == null) {
                    if (cardCallback != null) {
                        cardCallback.onSubscribeRelationFailed();
                    }
                    return;
                }
                String str = body.string();
                McsQuerySubscribeRelationRsp rsp = XmlUtil.xml2Object(str, McsQuerySubscribeRelationRsp.class);
                if (rsp != null && rsp.resultCode == 0) {
                    if (cardCallback != null) {
                        cardCallback.onSubscribeRelationSuccess(rsp);
                    }
                } else {
                    if (cardCallback != null) {
                        cardCallback.onSubscribeRelationFailed();
                    }
                }
            }
        });

        // Called right after the subscription request is queued, without waiting for its response,
        // so the two requests run independently and may finish in either order.
        requestISBOQueryAvailableBenefit();
    }

    /**
     * Receiver for every card query, with one success and one failed method per query. Each query
     * calls exactly one method of its pair, except when reading the response body throws.
     */
    public interface CloudSdkCardCallback {

        void onDiskInfoSuccess(McsGetDiskInfoRsp rsp);

        void onDiskInfoFailed();

        void onFamilyDynamicSuccess(QueryDynamicInfoListRsp rsp);

        void onFamilyDynamicFailed();

        void onFamilyCloudSuccess(QueryFamilyCloudRsp rsp);

        void onFamilyCloudFailed();

        /**
         * Temporary-ticket pair; the temporary-ticket request in this class takes no callback and
         * calls neither method.
         */
        void onTmpTicketSuccess();

        void onTmpTicketFailed();


        /**
         * Called once with the fully accumulated group list after the last page, not once per
         * page.
         */
        void onGroupInfoSuccess(McsQueryGroupRsp qryGroupRsp);


        void onGroupInfoFailed();

        /**
         * Belongs to the new-message flag query, not the group list; it is called only when the
         * flag equals "1".
         */
        void onGroupSuccess(McsQueryGroupLatestFlagRsp flagRsp);

        void onGroupFailed();

        /**
         * Receives a response whose result code is 0.
         */
        void onSubscribeRelationSuccess(McsQuerySubscribeRelationRsp rsp);

        void onSubscribeRelationFailed();
    }
}
