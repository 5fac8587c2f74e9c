/*
 * Converts an AoeRequest into a Message2 protocol object, with convert choosing a builder from the
 * request's type string: registration or app removal, post, push on/off, or log. Builders that
 * need the device identity read it through PushSettings.getDeviceId. Every builder parses the
 * request's sequence string with Integer.parseInt, so a non-numeric sequence throws
 * NumberFormatException.
 */
package com.cmcc.aoe.message;

import android.content.Context;
import android.text.TextUtils;

import com.cmcc.aoe.config.Params;
import com.cmcc.aoe.db.AoeRequest;
import com.cmcc.aoe.db.PostInfo;
import com.cmcc.aoe.setting.DnsInfo;
import com.cmcc.aoe.setting.PushSettings;
import com.cmcc.aoe.http.AoeHttpApi;
import com.cmcc.aoe.util.AoeLogger;
import com.cmcc.aoe.util.AoeUtil;
import com.cmcc.aoe.util.DeviceInfo;
import com.cmcc.aoe.util.SimUtil;
import com.synolor.gegw.aoi.protocol.ClientNumber;
import com.synolor.gegw.aoi.protocol.ClientNumber.ClientNumberType;
import com.synolor.gegw.aoi.protocol.UserType;
import com.synolor.gegw.aoi.protocol.Message2;
import com.synolor.gegw.aoi.protocol.LogMessage;
import com.synolor.gegw.aoi.protocol.PostRequest;
import com.synolor.gegw.aoi.protocol.PresenceRequest;
import com.synolor.gegw.aoi.protocol.RegisterRequest;
import com.synolor.gegw.aoi.protocol.factory.ClientInfo;
import com.synolor.gegw.aoi.protocol.factory.RequestFactory;

import java.util.HashMap;

public class MsgConverter {
    final String tag = "MsgConverter";

    /**
     * Produces a string such as
     * AOIP=1.4.2;OS=<os>;DEV=<model>;SCREEN=1080*1920;IMEI=<imei>;INFO=<extra>. The IMEI segment
     * is omitted when empty, but INFO is always appended, so a null extra value reads INFO=null.
     * The log line is written before INFO is added.
     */
    public static String buildUserAgent(Context context) {
        int screenWidth = DeviceInfo.getScreenWidth(context);
        int screenHeight = DeviceInfo.getScreenHeight(context);
        StringBuffer generalAgent = new StringBuffer();
        generalAgent.append("AOIP=1.4.2;OS=" + Params.osVersion + ";DEV=" + AoeUtil.getDeviceModel() + ";SCREEN=" + screenWidth + "*"
                + screenHeight);
        String IMEI = DeviceInfo.getImei(context);
        if (!TextUtils.isEmpty(IMEI)) {
            generalAgent.append((";IMEI=" + IMEI));
        }
        AoeLogger.writeLog("UserAgent", "generalAgent" + generalAgent.toString());
        String xinfo = DeviceInfo.getExtraInfo(context);
        generalAgent.append((";INFO=" + xinfo));
        return generalAgent.toString();
    }

    /**
     * Fields appear in this fixed order, and a null field is rendered as the text null by string
     * concatenation.
     */
    public static String buildThirdpartyInfo(PostInfo info) {
        StringBuffer sb = new StringBuffer();
        sb.append("osname=" + info.getOsName() + ";appid=" + info.getAppId() + ";token=" + info.getToken() + ";tpappid=" + info.getTpAppId() + ";tptoken="
                + info.getTpToken());
        AoeLogger.writeLog("generalThirdparty", "Thirdparty info " + sb.toString());
        return sb.toString();
    }
    /**
     * Log type is fixed at 1, and content must be non-null because its length is read directly;
     * e.g. 3000 bytes declares 2048 and 100 bytes declares 100.
     */
    private Message2 buildLogMessage(AoeRequest request, Context context) {
        LogMessage msg =  new LogMessage();
        msg.setContent(request.getContent());
        int len = request.getContent().length;
        // the declared length is capped at 2048 bytes
        if(len >= 2048) {
            len = 2048;
        }
        msg.setContentLength(len);
        msg.setLogType(1);
        msg.setSeq(Integer.parseInt(request.getSeq()));
        return msg;
        
    }
    private Message2 buildPushStatus(AoeRequest request, Context context) {
        PresenceRequest pr = new PresenceRequest();
        AoeLogger.writeLog(tag, "handPushstatus");
        String deviceId = PushSettings.getDeviceId(context, AoeUtil.checkAoeVersionConsistent(context), null);
        ClientNumber src = new ClientNumber(ClientNumberType.LID, deviceId);
        HashMap<String, Boolean> statusMap = new HashMap<String, Boolean>();
        // Only the exact type pushOn maps to true, so pushOff gives false, and the map always
        // holds this single app entry.
        Boolean status = "pushOn".equals(request.getType()) == true ? true : false;
        statusMap.put(request.getAppId(), status);
        pr.setStatusMap(statusMap);
        pr.setSeq(Integer.parseInt(request.getSeq()));
        pr.setClientNumber(src);
        return pr;
    }
    private Message2 buildPostMessage(AoeRequest request, Context context) {
        PostRequest post = new PostRequest();
        post.setDst(new ClientNumber(ClientNumberType.APPID, request.getAppId()));
        AoeLogger.writeLog(tag, "handpost");
        String deviceId = PushSettings.getDeviceId(context, AoeUtil.checkAoeVersionConsistent(context), null);
        post.setSrc(new ClientNumber(ClientNumberType.LID, deviceId));
        post.setDstAppId(request.getAppId());
        post.setSeq(Integer.parseInt(request.getSeq()));
        post.setTransMode(1);
        byte[] content = request.getContent();
        // A null or empty payload leaves both content and length unset on the PostRequest.
        if(null != content && content.length > 0) {
            post.setContent(content);
            int len = content.length;
            post.setContentLength(len);
            
            }
        return post;
    }
    private Message2 buildInstallMessage(AoeRequest request, Context context) {
        // Stays empty when no gateway info is stored, which forces the NoneNumber branch below.
        String imsi = "";
        DnsInfo info = PushSettings.getGwInfo(context);
        if (info != null) {
            imsi = PushSettings.getGwInfo(context).getImsi();
        }
        AoeLogger.writeLog(tag, "===handinstall==" + context.getPackageName()
                + "," + request.getType());
        // The LID request combines the device id, the stored IMSI and the user-agent string parsed
        // by ClientInfo.
        RegisterRequest req = RequestFactory.createLidRequest(PushSettings
                .getDeviceId(context,
                        AoeUtil.checkAoeVersionConsistent(context), null),
                imsi, ClientInfo.parse(buildUserAgent(context)));

        // Mobile user type needs a stored IMSI accepted by SimUtil.isCmccImsi, yet the IMSI field
        // is filled from SimUtil.getSubscriberId. The mobile key is stored under the IMSI string
        // itself as the preference key. When that key is absent, fetchMobileKey is started and
        // this request is built without a key.
        if (TextUtils.isEmpty(imsi) == false
                && SimUtil.isCmccImsi(imsi, context)) {
            req.setImsi("IMSI=" + SimUtil.getSubscriberId(context));
            req.setUserType(UserType.Mobile);

            String mobileKey = PushSettings.getValue(context, imsi);
            if (TextUtils.isEmpty(mobileKey) == false) {
                req.setMobileKey(mobileKey);
            } else {
                AoeHttpApi.getInstance(context).fetchMobileKey();
            }
        } else {
            req.setUserType(UserType.NoneNumber);
        }

        String pkg = null;

        // reg gets a + prefix, and any other type reaching here (uninstallApp from convert) gets a
        // - prefix; e.g. app id 123 gives +123 or -123.
        if ("reg".equals(request.getType())) {
            AoeLogger.writeLog(tag, "======plusappid");
            pkg = "+" + request.getAppId();
        } else {
            pkg = "-" + request.getAppId();
        }
        req.setAccepted(pkg);
        req.setSeq(Integer.parseInt(request.getSeq()));
        req.setApn(AoeUtil.getActiveNetworkExtra(context));
        return req;
    }

    /**
     * Matching is exact and case-sensitive. install, uninstall, unknown types and a null type all
     * return null, so callers must handle a null message.
     */
    public Message2 convert(AoeRequest request, Context context) {

        if ("reg".equals(request.getType())
                || "uninstallApp".equals(request.getType())) {
            AoeLogger.writeLog(tag, "conver=type:" + request.getType());
            return buildInstallMessage(request, context);
        } else if ("post".equals(request.getType())) {
            return buildPostMessage(request, context);
        } else if ("pushOn".equals(request.getType()) || "pushOff".equals(request.getType())) {
            return buildPushStatus(request, context);
        }
        else if ("install".equals(request.getType()) || "uninstall".equals(request.getType())) {
            // install and uninstall produce no message
        } else if("log".equals(request.getType())) {
            return buildLogMessage(request, context);
        }
        return null;
    }
}
