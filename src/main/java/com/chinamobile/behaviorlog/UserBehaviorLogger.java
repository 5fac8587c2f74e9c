/*
 * Builds one user-behaviour record per call and uploads it, together with any records left over
 * from earlier failed uploads, to a fixed HTTP endpoint. report fills the record with device
 * defaults, lets the caller's map override them, and forces the required keys to "0" when missing
 * or empty. It then appends the record to the cached ones and posts them all as one JSON array in
 * the form field "operArray" on a new background thread. If the post gets any status other than
 * 200, or throws, every record in that array is encoded with LogEncoder and saved back to the
 * PendingLogStore for the next call. The store and the debug flag are static and shared by all
 * callers.
 */
package com.chinamobile.behaviorlog;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserBehaviorLogger {
    /**
     * Formats the current time to whole seconds in the device's default time zone; the result
     * becomes operTime.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final static String manufacturer = Build.MANUFACTURER;
    private final static String osRelease = Build.VERSION.RELEASE;
    private static boolean debugEnabled = false;

    private static final String VERSION = "1.0.2";
    private static final String DEBUG_TAG = "edupexpress";
    /**
     * Created lazily in report from the first Context passed in, then reused by every later call.
     */
    private static PendingLogStore cache;

    private static String uploadUrl = "https://provlog.example:9300/statistic/log/userBehaviorBatch";
    // 必填字段，未填写或为空时填 "0"
    private static String[] requiredKeys = {"userId", "appId", "actionId"};

    /**
     * 上报行为日志，缓存中上报失败的日志会一并上报
     *
     * @param context 上下文环境
     * @param params  自定义参数，会覆盖同名的默认字段；userId、appId、actionId 为必填项
     */

    public static void report(Context context, Map<String, Object> params) {
        if (UserBehaviorLogger.debugEnabled) {
            Log.d(DEBUG_TAG, "version=" + VERSION);
        }
        Date d = new Date();
        String operateTime = dateFormat.format(d);
        // Only the first call's Context is used to build the store.
        if (cache == null) {
            cache = new PendingLogStore(context);
        }
        final JSONArray array = new JSONArray();
        //从缓存里读取日志
        ArrayList<String> list = cache.loadAll();
        //读取并合并后删除所有缓存的日志
        JSONObject jsonObject;
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                try {
                    // An entry that fails to parse is skipped here and still removed by clear
                    // below, so it is dropped for good.
                    jsonObject = new JSONObject(list.get(i));
                    array.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Clearing right after reading is safe because these records are now in array; if the
            // upload fails, the whole array, old records included, is saved again in the
            // background thread.
            cache.clear();
        }
        jsonObject = new JSONObject();
        //非空字段未填充，故在此处进行非空值的填充
        try {
            jsonObject.put("operTime", operateTime);// 操作时间
            jsonObject.put("userType", "");// 用户类型
            jsonObject.put("operUserIp", DeviceInfo.getIpAddress(context));// 用户操作IP
            jsonObject.put("objectId", "");//对象ID
            jsonObject.put("objectName", "");//对象名称
            jsonObject.put("objectUrl", "");//对象url
            jsonObject.put("termType", "android");// 终端类型
            jsonObject.put("termManufacturer", manufacturer);// 终端厂商
            jsonObject.put("termSystem", "android" + osRelease);//终端OS
            jsonObject.put("termBrowser", "");//客户端
            jsonObject.put("cardType", DeviceInfo.getNetworkType(context));// 接入方式
            jsonObject.put("longitude", "");// 经度
            jsonObject.put("latitude", "");// 纬度
            jsonObject.put("k1", "appversion");
            jsonObject.put("v1", DeviceInfo.getAppVersion(context));
            jsonObject.put("k2", "IME");
            jsonObject.put("v2", DeviceIdentity.getImei(context));
            jsonObject.put("k3", "");
            jsonObject.put("v3", "");
            jsonObject.put("k4", "");
            jsonObject.put("v4", "");
            jsonObject.put("province", "");
            jsonObject.put("city", "");
            // 自定义参数列表
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Caller entries overwrite same-named defaults; keys and values are turned into
                // strings with "" +, so a null value is stored as the text "null" here.
                jsonObject.put("" + entry.getKey(), "" + entry.getValue());
            }
            //未填写的必填字段置零
            for (String key : requiredKeys) {
                if (!params.containsKey(key)) {
                    jsonObject.put(key, "0");
                } else {
                    // Example: params {"userId": null, "appId": ""} and no actionId gives userId,
                    // appId and actionId all "0", which replaces the "null" text written above.
                    if (params.get(key) == null || TextUtils.isEmpty("" + params.get(key))) {
                        jsonObject.put(key, "0");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The new record goes last, after the cached ones.
        array.put(jsonObject);

        final List<NameValuePair> params1 = new ArrayList<NameValuePair>();
        params1.add(new BasicNameValuePair("operArray", array.toString()));
        if (UserBehaviorLogger.debugEnabled) {
            Log.d(DEBUG_TAG, "operArray=" + array.toString());
        }
        // The upload runs off the caller's thread, so report returns at once and never reports
        // success or failure back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DefaultHttpClient httpclient = new DefaultHttpClient();
                try {
                    HttpPost httpPost = new HttpPost(uploadUrl);
                    httpPost.setEntity(new UrlEncodedFormEntity(params1, "utf-8"));
                    HttpResponse httpResponse = httpclient.execute(httpPost);
                    HttpEntity entity = httpResponse.getEntity();
                    StatusLine statuse = httpResponse.getStatusLine();
                    if (UserBehaviorLogger.debugEnabled) {
                        Log.d(DEBUG_TAG, "code=" + statuse.getStatusCode());
                    }
                    // Only status 200 counts as success; the response body is read only for the
                    // debug log.
                    if (statuse.getStatusCode() == 200) {
                        String result = EntityUtils.toString(entity);
                        if (UserBehaviorLogger.debugEnabled) {
                            Log.d(DEBUG_TAG, "result=" + result);
                        }
                    } else {
                        // Any other status keeps every record in the array, old and new, by saving
                        // it back to the store.
                        ArrayList<String> list = new ArrayList<String>();
                        for (int i = 0; i < array.length(); i++) {
                            list.add(LogEncoder.encode(String.valueOf(array.get(i))));
                        }
                        if (list.size() > 0) {
                            cache.save(list);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ArrayList<String> list = new ArrayList<String>();
                    for (int i = 0; i < array.length(); i++) {
                        // Each record is encoded in its own try, so one failure drops only that
                        // record and not the rest.
                        try {
                            list.add(LogEncoder.encode(String.valueOf(array.get(i))));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (list.size() > 0) {
                        cache.save(list);
                    }
                } finally {
                    // Runs on every path and releases the client's connections.
                    httpclient.getConnectionManager().shutdown();
                }
            }
        }).start();
    }

    /**
     * 是否开启调试日志，默认不开启
     */
    public static void setDebugEnabled(boolean debugEnabled) {
        // The flag is static, so it turns logging on or off for all later report calls.
        UserBehaviorLogger.debugEnabled = debugEnabled;
    }

    /**
     * 上报行为日志，同 {@link #report(Context, Map)}
     *
     * @param context 上下文环境
     * @param params  自定义参数，userId、appId、actionId 为必填项
     */

    public static void log(Context context, Map<String, Object> params) {
        report(context, params);
    }
}
