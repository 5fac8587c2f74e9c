/*
 * Builds signed request parameters for a third-party app lookup, posts them through the shared
 * HTTP controller, and turns the JSON reply into an AppMarketItemInfo held on the single enum
 * instance. getAppInfo builds the parameters and hands the callback to doPost. Callers then pass
 * the response text to parseResult, which overwrites currentAppInfo, so every user of INSTANCE
 * sees the last parsed result.
 */
package com.obnolio.xiaoxuntong.thirdApp;

import android.text.TextUtils;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.listener.HttpCallback;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.appmarket.AppMarketItemInfo;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.util.SignUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.TreeMap;

public enum ThridAppController {
    INSTANCE;

    public AppMarketItemInfo currentAppInfo;

    /**
     * The TreeMap keeps entries sorted by key when the signature is computed. sign is added only
     * after signing, so it is not part of the signed data. If generateSign throws, the trace is
     * printed and sign keeps its initial value.
     */
    private TreeMap<String, String> getApiParams(String appId) {
        String signkey = "YOUR_SIGN_KEY";
        TreeMap<String, String> param = new TreeMap<>();
        param.put("appId", appId);

        String xxtId = UserInfoManager.getInstance().getUserInfo().getXxtId();
        // xxtId is left out entirely when null or empty, rather than sent blank.
        if (!TextUtils.isEmpty(xxtId)){
            param.put("xxtId", xxtId);
        }
        param.put("source", "android");

        String sign = "";
        try{
            //生成接口签名signature
            sign = SignUtil.generateSign(param, signkey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        param.put("sign", sign);
        return param;
    }

    public void getAppInfo(String appId, HttpCallback callback){
        HttpController.INSTANCE.doPost(ServerConfig.thirdPartySearchAppUrl, getApiParams(appId), callback);
    }

    public AppMarketItemInfo parseResult(String result){
        // Assigned before parsing so that a parse exception leaves an empty item instead of the
        // previous app's info. Gson returns null for null or empty input, and that null is then
        // stored and returned.
        currentAppInfo = new AppMarketItemInfo();
        try{
            currentAppInfo = new Gson().fromJson(result,
                    new TypeToken<AppMarketItemInfo>() {
                    }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return currentAppInfo;
    }

}
