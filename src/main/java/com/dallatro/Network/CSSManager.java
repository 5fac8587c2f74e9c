package com.dallatro.Network;

import android.content.Context;
import android.util.Base64;

import com.dallatro.Dbservice.Control.MsgInteractControl;
import com.dallatro.Dbservice.Entity.MessageInfo;
import com.dallatro.Util.FamilyMember;
import com.dallatro.Util.GpsInfo;
import com.dallatro.Util.Util;
import com.zendatro.API.CSSResult;
import com.zendatro.API.HttpAsyncCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Client of the child-watch (CSS) server. Every call is a form POST to the server's base address
 * (the system property css.server.url) plus the call's name, signed with the user's telNum, sign
 * and ec_code that DeviceManageActivity keeps in the private file localID. The server answers
 * JSON {code, msg, data}; a code other than 0 throws an Exception with msg, which the screens
 * show. Calls block: the screens make them on worker threads.
 */
public class CSSManager {
    public static String serverUrl = System.getProperty("css.server.url", "http://localhost:8086/css/");

    private static CSSManager instance;
    private final Context context;
    private final HttpAsyncCallBack callBack = new CSSManagerCallback(this);

    private CSSManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CSSManager getIntance(Context context) {
        if (instance == null) {
            instance = new CSSManager(context);
        }
        return instance;
    }

    /** Drops the instance, so the next getIntance reads the user's localID again. */
    public static synchronized void destroy() {
        instance = null;
    }

    private Object call(String name, String... params) throws Exception {
        String localId = Util.readFile(context, "localID");
        JSONObject id = new JSONObject(localId.isEmpty() ? "{}" : localId);
        StringBuilder body = new StringBuilder();
        body.append("mobile=").append(URLEncoder.encode(id.optString("telNum"), "UTF-8"));
        body.append("&sign=").append(URLEncoder.encode(id.optString("sign"), "UTF-8"));
        body.append("&ec_code=").append(URLEncoder.encode(id.optString("ec_code"), "UTF-8"));
        for (int i = 0; i + 1 < params.length; i += 2) {
            body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + name).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(70000);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = conn.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        if (conn.getResponseCode() != 200) {
            throw new Exception("网络错误：" + conn.getResponseCode());
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        in.close();
        JSONObject res = new JSONObject(buf.toString("UTF-8"));
        callBack.onGetResult(name, new CSSResult<Integer, String>(res.getInt("code"), res.optString("msg")));
        if (res.getInt("code") != 0) {
            throw new Exception(res.optString("msg"));
        }
        return res.opt("data");
    }

    public ArrayList<String> getDeviceList() throws Exception {
        JSONArray arr = (JSONArray) call("dev/list");
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < arr.length(); i++) {
            list.add(arr.getString(i));
        }
        return list;
    }

    /** Returns the id of the device whose code was scanned. */
    public String bindDevice(String code) throws Exception {
        return call("dev/bind", "code", code).toString();
    }

    /** Asks the binder of the device to let this user follow it: returns {account, id}. */
    public String followDevice(String code) throws Exception {
        return call("dev/follow", "code", code).toString();
    }

    /** Confirms a follow with the code that the server sent by SMS. */
    public void checkSmsCode(String deviceId, String account, String code) throws Exception {
        call("dev/follow/check", "dev_id", deviceId, "account", account, "sms_code", code);
    }

    public void unbindDevice(String deviceId) throws Exception {
        call("dev/unbind", "dev_id", deviceId);
    }

    /** Sets this user's name in the device's family group (the relation to the child). */
    public void setDeviceAlias(String deviceId, String alias) throws Exception {
        call("member/alias", "dev_id", deviceId, "alias", alias);
    }

    public FamilyMember getFamilyMember(String deviceId) throws Exception {
        JSONObject data = (JSONObject) call("member/list", "dev_id", deviceId);
        JSONObject members = data.getJSONObject("members");
        FamilyMember family = new FamilyMember();
        ArrayList<String> names = new ArrayList<String>();
        HashMap<String, String> map = new HashMap<String, String>();
        for (Iterator<String> it = members.keys(); it.hasNext(); ) {
            String account = it.next();
            names.add(members.getString(account));
            map.put(members.getString(account), account);
        }
        family.setLocalId(data.getString("local_id"));
        family.setPrimaryId(data.getString("primary_id"));
        family.setMemberJSOList(members);
        family.setMemberList(names);
        family.setMemberMap(map);
        return family;
    }

    /** Keeps the user's file of the device (name, code, head image) on the server. */
    public void saveFileToServer(String deviceId, String content) throws Exception {
        call("file/put", "dev_id", deviceId, "content", content);
        callBack.onGetSyncToResult(deviceId, new CSSResult<Integer, Boolean>(0, true));
    }

    /** The user's file of the device; fileName names the file, which is the device id. */
    public byte[] upDateFileFormServer(String deviceId, String fileName) throws Exception {
        byte[] file = call("file/get", "dev_id", deviceId, "name", fileName).toString().getBytes("UTF-8");
        callBack.onGetSyncFromResult(deviceId, new CSSResult<Integer, byte[]>(0, file));
        return file;
    }

    /** Unread counts of the device as "chat_sys". */
    public String getNoReadMsgNum(String deviceId) throws Exception {
        JSONObject data = (JSONObject) call("msg/unread", "dev_id", deviceId);
        return data.getInt("group_chat") + "_" + data.getInt("safe_alert");
    }

    /** Clears the unread count of one kind: "group_chat" or "safe_alert". */
    public void deleteMsgNum(String deviceId, String kind) throws Exception {
        call("msg/unread/clear", "dev_id", deviceId, "kind", kind);
    }

    public void startEmergencyloc(String deviceId) throws Exception {
        call("cmd/locate", "dev_id", deviceId);
    }

    /** Remote listening: the watch records and the recording arrives as a message. */
    public void startRecord(String deviceId) throws Exception {
        call("cmd/record", "dev_id", deviceId);
    }

    public int getBonusNum(String deviceId) throws Exception {
        return (Integer) call("bonus/get", "dev_id", deviceId);
    }

    public int addBonu(String deviceId, int num) throws Exception {
        return (Integer) call("bonus/add", "dev_id", deviceId, "num", String.valueOf(num));
    }

    /** Steps of the day: {saved_steps: {day: steps}, ratio}, or {state} when none were counted. */
    public JSONObject getStrpStatNew(String deviceId, String day) throws Exception {
        return (JSONObject) call("steps", "dev_id", deviceId, "day", day);
    }

    public ArrayList<HashMap<String, String>> getSafeZone(String deviceId) throws Exception {
        JSONArray arr = (JSONArray) call("zone/list", "dev_id", deviceId);
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject zone = arr.getJSONObject(i);
            HashMap<String, String> map = new HashMap<String, String>();
            for (Iterator<String> it = zone.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, zone.getString(key));
            }
            list.add(map);
        }
        return list;
    }

    /** Adds (action 0), deletes (1) or changes (2) a safe zone. */
    public void setSafeZone(String deviceId, HashMap<String, String> zone) throws Exception {
        ArrayList<String> params = new ArrayList<String>();
        params.add("dev_id");
        params.add(deviceId);
        for (Map.Entry<String, String> e : zone.entrySet()) {
            params.add(e.getKey());
            params.add(e.getValue());
        }
        call("zone/set", params.toArray(new String[0]));
    }

    /** A page of the device's messages older than lastId, as {data: {items, last_id}}. */
    public String getDeviceMessage(String deviceId, String lastId) throws Exception {
        JSONObject res = new JSONObject();
        res.put("data", call("msg/list", "dev_id", deviceId, "last_id", lastId));
        return res.toString();
    }

    /** Fetches the recording named by token into the audio directory and returns its path. */
    public String getAudioRes(String deviceId, String token) throws Exception {
        byte[] audio = Base64.decode(call("audio", "dev_id", deviceId, "token", token).toString(), Base64.NO_WRAP);
        File file = new File(Util.getAudioDirPath(), token);
        FileOutputStream out = new FileOutputStream(file);
        out.write(audio);
        out.close();
        return file.getPath();
    }

    /**
     * Stores a page of the family chat older than lastId in t_msginteract: the child's messages
     * (user "0") under deviceName. Returns the id of the next older page, "-1" when none is left.
     */
    public String getMsgInteractionList(String deviceId, String lastId, String deviceName) throws Exception {
        JSONObject data = (JSONObject) call("chat/list", "dev_id", deviceId, "last_id", lastId);
        JSONArray items = data.getJSONArray("items");
        MsgInteractControl store = new MsgInteractControl(context);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            MessageInfo m = new MessageInfo();
            m.setDeviceId(deviceId);
            m.setMsgContent(item.getString("content"));
            m.setMsgTime(item.getString("ctime"));
            boolean child = item.getString("user").equals("0");
            m.setNickName(child ? deviceName : item.getString("nickname"));
            m.setMsgType(child ? 1 : 0);
            m.setMsgGetType(item.getString("user").equals(data.getString("local_id")) ? 0 : 1);
            store.add(m);
        }
        return data.getString("last_id");
    }

    public void sendBabyInteraction(String deviceId, String nickname, String content) throws Exception {
        call("chat/send", "dev_id", deviceId, "nickname", nickname, "content", content);
    }

    /** The device's positions between two times (seconds). */
    public ArrayList<GpsInfo> getDeviceLocInfo(String deviceId, String from, String to) throws Exception {
        JSONArray arr = (JSONArray) call("loc/list", "dev_id", deviceId, "from", from, "to", to);
        ArrayList<GpsInfo> list = new ArrayList<GpsInfo>();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject p = arr.getJSONObject(i);
            GpsInfo gps = new GpsInfo();
            gps.setTime(p.getString("ctime"));
            gps.setLat(p.getString("lat"));
            gps.setLot(p.getString("lot"));
            gps.setAddr(p.getString("addr"));
            gps.setBattery(p.getString("battery"));
            list.add(gps);
        }
        return list;
    }
}
