package com.obnolio.xiaoxuntong.m;

import android.content.Context;
import android.widget.Toast;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.UUID;

/**
 * Hands a payment that a web page prepared (its prepay id) to WeChat, as WxShareHelper hands it a
 * share.
 */
public class WeChatPay {
    private static WeChatPay instance;

    public static synchronized WeChatPay getInstance() {
        if (instance == null) {
            instance = new WeChatPay();
        }
        return instance;
    }

    /** False, with a toast, when WeChat is not installed. */
    public boolean sendPayRequest(String prepayId) {
        Context context = Engine.getInstance().getActivity();
        String appId = context.getString(AppResources.StringRes2.app_id);
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, context.getString(AppResources.StringRes2.wx_not_installed_tip), Toast.LENGTH_SHORT).show();
            return false;
        }
        api.registerApp(appId);
        PayReq req = new PayReq();
        req.appId = appId;
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = UUID.randomUUID().toString().replace("-", "");
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        return api.sendReq(req);
    }
}
