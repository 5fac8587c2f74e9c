package com.chinamobile.mcloud.sdk.trans.download;

import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.trans.download.listener.DownloadFileUrlListener;
import com.chinamobile.mcloud.sdk.trans.okgo.db.DownloadFileManager;
import com.chinamobile.mcloud.sdk.trans.okgo.db.DownloadManager;
import com.chinamobile.mcloud.sdk.trans.okgo.model.Progress;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Shared part of the group and family downloaders: stores new rows and asks a JSON service for a
 * file's address ({"result":{"resultCode":"0"},"downloadURL":...}); "" on failure.
 */
public abstract class DownloadUrlSource {
    public static class UrlRsp extends com.chinamobile.mcloud.sdk.base.data.McsNetRespone {
        public String downloadURL;
    }

    protected abstract String url();

    protected abstract Object request(Progress progress, UserInfo userInfo);

    protected void store(List<Progress> progresses) {
        DownloadManager.getInstance().insert(progresses);
        DownloadFileManager.getInstance().insert(progresses);
    }

    public void getDownloadUrl(Progress progress, DownloadFileUrlListener listener) {
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        CloudSdkBaseNetWork.getInstance().requestJson("", url(), JsonUtil.object2JsonString(request(progress, userInfo)),
                NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken()), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        listener.onResult("");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        UrlRsp rsp = JsonUtil.parseJsonObject(response.body().string(), UrlRsp.class);
                        if (rsp != null && rsp.isSuccess() && rsp.downloadURL != null) {
                            listener.onResult(rsp.downloadURL);
                            return;
                        }
                        if (rsp != null && rsp.result != null) progress.resultCode = rsp.result.resultCode;
                        listener.onResult("");
                    }
                });
    }
}
