package com.chinamobile.mcloud.sdk.base.record.core;

import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** Reports behaviour records: a JSON array POSTed to the report service; HTTP 200 is success. */
public class CloudSdkRecordUpload {
    public interface Callback {
        void success();

        void fail();
    }

    private final Callback callback;

    public CloudSdkRecordUpload(Callback callback) {
        this.callback = callback;
    }

    public void execute(String[] records) {
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        String body = "[" + String.join(",", records) + "]";
        CloudSdkBaseNetWork.getInstance().requestJson("", CloudSdkBaseUrlConfig.BASE_URL_PSBO + "/record/report", body,
                NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken()), new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        callback.fail();
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        response.close();
                        if (response.code() == 200) callback.success();
                        else callback.fail();
                    }
                });
    }
}
