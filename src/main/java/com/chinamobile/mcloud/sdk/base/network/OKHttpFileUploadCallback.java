/*
 * Base upload callback that turns an OkHttp response into onSuccess with the body text or onErr
 * with a message. With the constructor flag true, unsuccessful responses go to onErr. With it
 * false, every response body goes to onSuccess whatever its status. Transport failures always end
 * in onErr.
 */
package com.chinamobile.mcloud.sdk.base.network;

import com.chinamobile.mcloud.sdk.base.util.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * config：OKHttp网络上传回调
 */
public abstract class OKHttpFileUploadCallback implements Callback {
    private boolean IS_SHOW_DIALOG=true;
    protected OKHttpFileUploadCallback(boolean is_show_dialog) {
        IS_SHOW_DIALOG=is_show_dialog;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.i("response", e.toString());
                onErr("Failed,IOException!");
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
           if (IS_SHOW_DIALOG){
               if (response.isSuccessful()) {
                   // string() reads the body fully and closes it, so this path needs no separate
                   // close.
                   onSuccess(response.body().string());
               } else {
                   Logger.i("response", ""+response.isSuccessful());
                   response.close();
                   onErr(response.toString());
               }
           }else {
               try {
                   onSuccess(response.body().string());
               }catch (NullPointerException e) {
                   e.printStackTrace();
               }
           }
    }

    public abstract void onSuccess(String result);

    public abstract void onErr(String error);
}
