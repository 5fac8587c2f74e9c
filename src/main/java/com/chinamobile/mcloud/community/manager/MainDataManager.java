/*
 * Fetches advertisements for three placement codes from a remote XML endpoint and caches the
 * results for two of them in shared preferences. Each public request method passes its placement
 * code to requestAdvert, which builds headers and an XML request body from the current user's info
 * and posts it. The network callback parses the XML reply. It then stores or clears the cached
 * copy for that placement before calling onSuccess or onFailed. getAdvertForCard and
 * getAdvertForMainActivity later read the cache back, and they return null after any failed
 * request has cleared it.
 */
package com.chinamobile.mcloud.community.manager;

import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.getAdvert.McsGetAdvertReq;
import com.chinamobile.mcloud.sdk.base.data.getAdvert.McsGetAdvertRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.chinamobile.mcloud.sdk.base.util.XmlUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

public class MainDataManager {

    /**
     * Taken from the runtime class, so it is the simple name of whatever class the instance really
     * is.
     */
    private final String LOG_TAG = getClass().getSimpleName();
    private static MainDataManager instance;

    // 功能卡位
    private static final String TYPE_ADVERT_FOR_FUNCTION_CARD = "5001";
    // 首页广告位
    private static final String TYPE_ADVERT_FOR_MAIN_ACTIVITY = "5002";
    // 首页轮播广告位
    private static final String TYPE_BANNER_FOR_MAIN_ACTIVITY = "5003";

    private MainDataManager() {
    }

    /**
     * Builds the single instance lazily on first call; the lock is only entered while the field is
     * still null.
     */
    public static MainDataManager getInstance() {
        if (instance == null) {
            synchronized (MainDataManager.class) {
                if (instance == null) {
                    instance = new MainDataManager();
                }
            }
        }

        return instance;
    }

    /**
     * Each requestAdvert call reports to this callback exactly once, through either onSuccess or
     * onFailed, and only when the callback is non-null.
     */
    public interface AdvertCallback {
        void onSuccess(McsGetAdvertRsp rsp);
        void onFailed();
    }

    /**
     * Reads the account, area code and province code from the current UserInfo, so a user must be
     * available before calling. The reply arrives asynchronously through the OkHttp callback.
     */
    private void requestAdvert(final String advertPos, final AdvertCallback callback) {
        final UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        Map<String, String> headers = new HashMap<>();
        headers.put("x-UserAgent", Constant.xUserAgent);
        // The same "channel" preference also fills req.channel below, so the header and the body
        // always carry the same value.
        headers.put("x-huawei-channelSrc", SharePreferencesUtil.getString("channel", ""));
        headers.put("x-sdk-channelSrc", SharePreferencesUtil.getString("sdk_channel", ""));
        headers.put("x-DeviceInfo", Constant.xDeviceInfo);
        headers.put("x-MM-Source", "0");
        McsGetAdvertReq req = new McsGetAdvertReq();
        req.account = userInfo.getAccount();
        req.startNumber = (long) -1;
        req.advertPos = advertPos;
        req.channel = SharePreferencesUtil.getString("channel", "");
        req.version = SharePreferencesUtil.getString("mcs_VersionCode", "");
        req.areaCode = userInfo.getAreaCode();
        req.provCode = userInfo.getProvCode();
        String url = CloudSdkBaseUrlConfig.ADVERT_SERVERL + "mcmm/api/IAdvert";
        // The request is sent as an XML string, not JSON, and the reply is parsed with the same
        // XmlUtil.
        String data = XmlUtil.Object2XmlString(req);
        CloudSdkBaseNetWork.getInstance().requestXml("", url, data, headers, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                e.printStackTrace();
                // With a null callback nothing is cached or cleared either, because saving sits
                // inside this check.
                if (callback != null) {
                    saveAdvert(advertPos, null);
                    callback.onFailed();
                }
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                String json = null;
                McsGetAdvertRsp advertRsp = null;
                ResponseBody body = response.body();
                if (body != null) {
                    // Reads the whole body as text; despite the variable name, the text is parsed
                    // as XML.
                    json = body.string();
                    advertRsp = XmlUtil.xml2Object(json, McsGetAdvertRsp.class);
                }
                // Success needs both a parsed object and resultCode 0. An empty body, a parse
                // result of null or any other code takes the failure branch and clears the cache.
                if (advertRsp != null && advertRsp.resultCode == 0) {
                    Logger.i(LOG_TAG, "获取广告、卡片或首页功能卡成功");
                    if (callback != null) {
                        saveAdvert(advertPos, advertRsp);
                        callback.onSuccess(advertRsp);
                    }
                } else {
                    Logger.i(LOG_TAG, "获取广告、卡片或首页功能卡失败");
                    if (callback != null) {
                        saveAdvert(advertPos, null);
                        callback.onFailed();
                    }
                }
            }
        });
    }

    /**
     * Only codes 5001 and 5002 are persisted; the banner code 5003 and any other code fall through
     * and nothing is saved. A null response removes the stored entry.
     */
    private void saveAdvert(String advertPos, McsGetAdvertRsp response) {
        if (TYPE_ADVERT_FOR_FUNCTION_CARD.equals(advertPos)) {
            saveAdvertForCard(response);
        } else if (TYPE_ADVERT_FOR_MAIN_ACTIVITY.equals(advertPos)) {
            saveAdvertForMainActivity(response);
        }
    }

    /**
     * Returns null when no entry is stored, for example after a failed request removed it;
     * otherwise it deserializes the cached XML.
     */
    public McsGetAdvertRsp getAdvertForCard() {
        McsGetAdvertRsp advertRsp;
        String json = SharePreferencesUtil.getString("key_save_advert_for_card", "");
        if (TextUtils.isEmpty(json)) {
            advertRsp = null;
        } else {
            advertRsp = XmlUtil.xml2Object(json, McsGetAdvertRsp.class);
        }

        return advertRsp;
    }

    public McsGetAdvertRsp getAdvertForMainActivity() {
        McsGetAdvertRsp advertRsp;
        String json = SharePreferencesUtil.getString("key_save_advert_for_main_activity", "");
        if (TextUtils.isEmpty(json)) {
            advertRsp = null;
        } else {
            advertRsp = XmlUtil.xml2Object(json, McsGetAdvertRsp.class);
        }

        return advertRsp;
    }

    public void requestAdvertForCard(AdvertCallback callback) {
        requestAdvert(TYPE_ADVERT_FOR_FUNCTION_CARD, callback);
    }

    public void requestAdvertForMainActivity(AdvertCallback callback) {
        requestAdvert(TYPE_ADVERT_FOR_MAIN_ACTIVITY, callback);
    }

    public void requestBannerForMainActivity(AdvertCallback callback) {
        requestAdvert(TYPE_BANNER_FOR_MAIN_ACTIVITY, callback);
    }

    /**
     * Passing null deletes the key, which makes getAdvertForCard return null until the next
     * successful save.
     */
    public void saveAdvertForCard(McsGetAdvertRsp advertRsp) {
        if (advertRsp == null) {
            SharePreferencesUtil.remove("key_save_advert_for_card");
        } else {
            SharePreferencesUtil.putString("key_save_advert_for_card", XmlUtil.Object2XmlString(advertRsp));
        }
    }

    public void saveAdvertForMainActivity(McsGetAdvertRsp advertRsp) {
        if (advertRsp == null) {
            SharePreferencesUtil.remove("key_save_advert_for_main_activity");
        } else {
            SharePreferencesUtil.putString("key_save_advert_for_main_activity", XmlUtil.Object2XmlString(advertRsp));
        }
    }
}
