/*
 * Announces an upload to a catalog by posting a push-message request for the signed-in user.
 * pushMessage reads the current account, builds the request with a conditions map of catalog,
 * cloud and content IDs plus a title and message text, serializes it to JSON and posts it
 * asynchronously with family-service headers. The callback only logs the outcome and reports
 * nothing back to the caller.
 */
package com.chinamobile.mcloud.sdk.trans.upload;

import android.content.Context;

import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.pushmessage.PushMessageReq;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.pushmessage.PushMessageRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public class PushMessagePresenter {
    private Context mContext;

    public PushMessagePresenter(Context context) {
        this.mContext = context;
    }

    /**
     * The message text joins catalogName, count and uploadType with no separator: "Trip", 3 and
     * "photos" give 在《Trip》上传了3photos.
     */
    public void pushMessage(String cloudId, String catalogName, String newCatalogName, String uploadType, String dataType, String catalogId, int count, List<String> contentIDs) {


        // A user must already be signed in, because the account and token are read with no null
        // check.
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        CommonAccountInfo info = new CommonAccountInfo();
        info.account = userInfo.getAccount();
        info.accountType = "1";


        PushMessageReq pushMessageReq = new PushMessageReq();
        pushMessageReq.setClientID("");
        pushMessageReq.setCommonAccountInfo(info);
        pushMessageReq.setMessageType(dataType);
        // A raw map lets string values sit beside the contentIDs list, and all of them serialize
        // as one JSON object.
        Map conditions = new HashMap();
        conditions.put("catalogID", catalogId);
        conditions.put("cloudID", cloudId);
        conditions.put("contentIDs", contentIDs);
        conditions.put("msgTitle", newCatalogName); //消息标题
        conditions.put("msgCnt", "在《" + catalogName + "》上传了" + count + uploadType); //消息内容

        pushMessageReq.setConditions(conditions);

        Map<String, String> headers = NetworkUtil.constructFamilyHeader(userInfo.getAccount(), userInfo.getToken());

        String jonStr = JsonUtil.object2JsonString(pushMessageReq);
        Logger.d("TAG", "jonStr = " + jonStr);
        // The call returns at once, before any response arrives. Both callback methods run later
        // and only write to the log.
        CloudSdkBaseNetWork.getInstance().requestJson("", "https://api.photo-service.example/andAlbum/openApi/pushMessage", jonStr, headers, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                Logger.d("TAG", "PushMessageRsp fail ");
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                PushMessageRsp pushMessageRsp = JsonUtil.parseObject(response, PushMessageRsp.class);
                // A body that cannot be parsed, or that has no result, skips the log line instead
                // of throwing.
                if (pushMessageRsp != null && pushMessageRsp.result != null) {
                    Logger.d("TAG", "jonStr = " + pushMessageRsp.result.getResultCode());
                }
            }
        });


    }


}
