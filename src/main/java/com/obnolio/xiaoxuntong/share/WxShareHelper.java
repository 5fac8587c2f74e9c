/*
 * Shares a web page link to WeChat, either to a chat or to the timeline, through the WeChat open
 * SDK. Each share creates the API object, checks that WeChat is installed, registers the app id,
 * builds a page message with a title, a description and an app icon thumbnail, and sends it. A
 * lazily created shared instance is available through getInstance, and the Engine is taken at
 * construction.
 */
package com.obnolio.xiaoxuntong.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.ImageUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxShareHelper {
    private static WxShareHelper instance;

    private IWXAPI api;

    private Engine engine;

    public WxShareHelper() {
        if (engine == null)
            engine = Engine.getInstance();
    }

    public static WxShareHelper getInstance() {
        if (instance == null) {
            instance = new WxShareHelper();
        }
        return instance;
    }

    /**
     * Appends the current time in milliseconds to the type, so "webpage" at time 12345 gives
     * "webpage12345"; a null type gives the bare number.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public void shareWebpage(boolean isTimeline, String webpageUrl, String webtitle, String description) {

        // The app id is read from resources on every call and the API is rebuilt with it, so api
        // holds the instance from the most recent share.
        String SdkAPP_ID = this.engine.getActivity().getResources().getString(AppResources.StringRes2.app_id);
        AppLog.verbose("wx SdkAPP_ID=" + SdkAPP_ID + " webtitle=" + webtitle + " description=" + description);
        AppLog.verbose("wx SdkwebpageUrl=" + webpageUrl);


        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(engine.getActivity().getApplicationContext(), SdkAPP_ID, true);

        // If WeChat is absent, a short toast is shown and nothing is registered or sent.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(engine.getActivity(), engine.getActivity().getResources().getString(AppResources.StringRes2.wx_not_installed_tip), Toast.LENGTH_SHORT).show();
            return;
        }

        // 将该应用的appId注册到微信
        api.registerApp(SdkAPP_ID);

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = webtitle;
        msg.description = description;
        int icon_id;
        // The thumbnail is the teacher or the parent app icon, chosen by the engine's role flag.
        if (Engine.getInstance().isTeacher()) {
            icon_id = AppResources.DrawableRes2.app_icon_teacher;
        } else {
            icon_id = AppResources.DrawableRes2.app_icon_parent;
        }

        Bitmap thumbBmp = BitmapFactory.decodeResource(this.engine.getActivity().getResources(), icon_id);
        // 设置缩略图
        msg.thumbData = ImageUtil.bitmapToPngBytes(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // 发送到朋友圈，0代表发送到微信好友
        req.scene = isTimeline? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        api.sendReq(req);

    }
}
