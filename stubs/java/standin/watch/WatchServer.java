/* Stand-in for the child-watch (CSS) server that com.dallatro.Network.CSSManager talks to, and for
   the watches it commands: an HTTP server on localhost (a free port) that keeps the watches, their
   binder and family members, safe zones, messages, recordings, chat, steps and reward hearts in
   memory. A watch is a Watch object: tests switch it on line, move it and give it what its
   microphone hears; it answers the server's commands from that. It also serves the OAuth 2 token
   endpoint of com.zendatro.oauth (a plain sign-in stand-in). Start with new WatchServer().start()
   and point CSSManager.serverUrl at url(), OAuthUtil.tokenUrl at oauthUrl(). */
package standin.watch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class WatchServer {

    /** One watch, as the server and the watch itself know it. */
    public static class Watch {
        public final String id;
        public final String code;
        public boolean online;
        public double lat;
        public double lot;
        public String addr = "";
        public int battery = 100;
        /** What the microphone hears when the watch records. */
        public byte[] sound = new byte[0];
        /** Steps counted per day (yyyy-MM-dd). */
        public final Map<String, Integer> steps = new HashMap<String, Integer>();
        String binder;
        final LinkedHashMap<String, String> members = new LinkedHashMap<String, String>();
        final Map<String, String> files = new HashMap<String, String>();
        final Map<String, int[]> unread = new HashMap<String, int[]>();
        final List<JSONObject> zones = new ArrayList<JSONObject>();
        final List<JSONObject> messages = new ArrayList<JSONObject>();
        final List<JSONObject> chats = new ArrayList<JSONObject>();
        final List<JSONObject> locations = new ArrayList<JSONObject>();
        final Map<String, byte[]> audio = new HashMap<String, byte[]>();
        String follower;
        String smsCode;
        int bonus;

        Watch(String id, String code) {
            this.id = id;
            this.code = code;
        }
    }

    private final Map<String, Watch> byCode = new HashMap<String, Watch>();
    private final Map<String, Watch> byId = new HashMap<String, Watch>();
    /** The SMS each account was sent, the last one per account. */
    private final Map<String, String> sms = new HashMap<String, String>();
    private final Random random = new Random();
    private int seq;
    private HttpServer http;

    public WatchServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/css/", exchange -> handle(exchange));
        http.createContext("/oauth/token", exchange -> token(exchange));
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String url() {
        return "http://localhost:" + http.getAddress().getPort() + "/css/";
    }

    /** A watch made and registered by its maker, not yet bound. */
    public synchronized Watch addWatch(String code) {
        Watch w = new Watch("dev" + (++seq), code);
        byCode.put(code, w);
        byId.put(w.id, w);
        return w;
    }

    public synchronized Watch watch(String code) {
        return byCode.get(code);
    }

    public synchronized String lastSms(String account) {
        return sms.get(account);
    }

    /** The watch reports its position on its own (cmd auto_loc) or when asked (urgent_loc). */
    public synchronized JSONObject report(Watch w, String cmd) {
        long now = System.currentTimeMillis() / 1000;
        JSONObject loc = new JSONObject();
        put(loc, "ctime", String.valueOf(now));
        put(loc, "lat", String.valueOf(w.lat));
        put(loc, "lot", String.valueOf(w.lot));
        put(loc, "addr", w.addr);
        put(loc, "battery", String.valueOf(w.battery));
        w.locations.add(loc);
        return message(w, cmd, w.addr, "");
    }

    /** The watch's family sees the child say something (a recording) in the group chat. */
    public synchronized JSONObject childSays(Watch w, byte[] recording) {
        String token = "a" + (++seq) + ".amr";
        w.audio.put(token, recording);
        JSONObject chat = chat(w, "0", "", token);
        unread(w, 0);
        return chat;
    }

    /** The "SAFE" push the app's own push channel carries for a message: base64 of its JSON. */
    public synchronized String push(Watch w, JSONObject message, JSONObject extras) {
        JSONObject p = new JSONObject();
        put(p, "cmd", message.optString("cmd"));
        put(p, "title", message.optString("title"));
        put(p, "token", message.optString("token"));
        put(p, "dev_id", w.id);
        put(p, "status", "0");
        put(p, "ctime", message.optString("ctime"));
        put(p, "extras", extras == null ? "" : extras.toString());
        return Base64.getEncoder().encodeToString(p.toString().getBytes());
    }

    public String oauthUrl() {
        return "http://localhost:" + http.getAddress().getPort() + "/oauth/token";
    }

    /** OAuth 2 token endpoint of the sign-in: a token for any client and user that name themselves. */
    private void token(HttpExchange ex) throws IOException {
        Map<String, String> p = form(ex);
        int status = 200;
        JSONObject res = new JSONObject();
        for (String key : new String[] {"grant_type", "client_id", "client_secret", "username", "password"}) {
            if (!p.containsKey(key) || p.get(key).isEmpty()) {
                status = 400;
                put(res, "error", "invalid_request");
            }
        }
        if (status == 200) {
            put(res, "access_token", java.util.UUID.randomUUID().toString());
        }
        send(ex, status, res);
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        Map<String, String> p = new HashMap<String, String>();
        for (String pair : buf.toString("UTF-8").split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return p;
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = form(ex);
        JSONObject res = new JSONObject();
        try {
            Object data;
            synchronized (this) {
                data = answer(ex.getRequestURI().getPath().substring("/css/".length()), p);
            }
            res.put("code", 0);
            res.put("data", data == null ? JSONObject.NULL : data);
        } catch (Exception e) {
            put(res, "code", 1);
            put(res, "msg", e.getMessage());
        }
        send(ex, 200, res);
    }

    private static void send(HttpExchange ex, int status, JSONObject res) throws IOException {
        byte[] out = res.toString().getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private Object answer(String call, Map<String, String> p) throws Exception {
        String me = p.containsKey("mobile") ? p.get("mobile") : "";
        if (me.isEmpty()) {
            throw new Exception("请先登录！");
        }
        if (call.equals("dev/list")) {
            JSONArray list = new JSONArray();
            for (Watch w : byId.values()) {
                if (w.members.containsKey(me)) {
                    list.put(w.id);
                }
            }
            return list;
        }
        if (call.equals("dev/bind") || call.equals("dev/follow")) {
            Watch w = byCode.get(p.get("code"));
            if (w == null) {
                throw new Exception("设备不存在！");
            }
            if (call.equals("dev/follow")) {
                if (w.binder == null) {
                    throw new Exception("设备未绑定！");
                }
                w.follower = me;
                w.smsCode = String.valueOf(1000 + random.nextInt(9000));
                sms.put(w.binder, w.smsCode);
                JSONObject r = new JSONObject();
                r.put("account", w.binder);
                r.put("id", w.id);
                return r;
            }
            if (w.binder != null) {
                throw new Exception(w.binder.equals(me) ? "您已绑定该设备！" : "已被其他人绑定！");
            }
            w.binder = me;
            w.members.put(me, me);
            return w.id;
        }
        Watch w = byId.get(p.get("dev_id"));
        if (w == null) {
            throw new Exception("设备不存在！");
        }
        if (call.equals("dev/follow/check")) {
            if (!me.equals(w.follower) || !p.get("account").equals(w.binder) || !p.get("sms_code").equals(w.smsCode)) {
                throw new Exception("验证码错误！");
            }
            w.members.put(me, me);
            w.follower = null;
            w.smsCode = null;
            return null;
        }
        if (!w.members.containsKey(me)) {
            throw new Exception("无权操作该设备！");
        }
        if (call.equals("dev/unbind")) {
            if (me.equals(w.binder)) {
                // The binder leaves: the watch is free again, for everyone.
                w.binder = null;
                w.members.clear();
                w.files.clear();
                w.unread.clear();
            } else {
                w.members.remove(me);
                w.files.remove(me);
            }
            return null;
        }
        if (call.equals("member/alias")) {
            w.members.put(me, p.get("alias"));
            return null;
        }
        if (call.equals("member/list")) {
            JSONObject r = new JSONObject();
            r.put("members", new JSONObject((Map<?, ?>) w.members));
            r.put("local_id", me);
            r.put("primary_id", w.binder);
            return r;
        }
        if (call.equals("file/put")) {
            w.files.put(me, p.get("content"));
            return null;
        }
        if (call.equals("file/get")) {
            String file = w.files.get(me);
            return file != null ? file : new JSONObject().put("_bindCode", w.code).put("_deviceId", w.id).toString();
        }
        if (call.equals("msg/unread")) {
            int[] n = unreadOf(w, me);
            return new JSONObject().put("group_chat", n[0]).put("safe_alert", n[1]);
        }
        if (call.equals("msg/unread/clear")) {
            unreadOf(w, me)[p.get("kind").equals("group_chat") ? 0 : 1] = 0;
            return null;
        }
        if (call.equals("cmd/locate") || call.equals("cmd/record")) {
            if (!w.online) {
                throw new Exception("设备不在线！");
            }
            if (call.equals("cmd/locate")) {
                report(w, "urgent_loc");
            } else {
                report(w, "record_loc");
                String token = "r" + (++seq) + ".amr";
                w.audio.put(token, w.sound);
                message(w, "record", "远程录音", token);
            }
            return null;
        }
        if (call.equals("bonus/get")) {
            return w.bonus;
        }
        if (call.equals("bonus/add")) {
            w.bonus += Integer.parseInt(p.get("num"));
            return w.bonus;
        }
        if (call.equals("steps")) {
            String day = p.get("day");
            Integer mine = w.steps.get(day);
            if (mine == null) {
                return new JSONObject().put("state", "0");
            }
            int fewer = 0, others = 0;
            for (Watch o : byId.values()) {
                if (o != w && o.steps.containsKey(day)) {
                    others++;
                    fewer += o.steps.get(day) < mine ? 1 : 0;
                }
            }
            return new JSONObject().put("saved_steps", new JSONObject().put(day, String.valueOf(mine)))
                    .put("ratio", others == 0 ? "-1" : String.valueOf(100 * fewer / others));
        }
        if (call.equals("zone/list")) {
            return new JSONArray(w.zones);
        }
        if (call.equals("zone/set")) {
            String action = p.get("action");
            JSONObject zone = null;
            for (JSONObject z : w.zones) {
                zone = z.optString("id").equals(p.get("id")) ? z : zone;
            }
            if (!action.equals("0") && zone == null) {
                throw new Exception("安全区域不存在！");
            }
            if (action.equals("1")) {
                w.zones.remove(zone);
                return null;
            }
            if (action.equals("0")) {
                zone = new JSONObject().put("id", String.valueOf(++seq));
                w.zones.add(zone);
            }
            for (String key : new String[] {"addr", "alias", "latitude", "longitude", "in_ts", "out_ts", "days", "radius", "safe_level"}) {
                zone.put(key, p.containsKey(key) ? p.get(key) : "");
            }
            return null;
        }
        if (call.equals("msg/list")) {
            return page(w.messages, p.get("last_id"));
        }
        if (call.equals("chat/list")) {
            return page(w.chats, p.get("last_id")).put("local_id", me);
        }
        if (call.equals("chat/send")) {
            chat(w, me, p.get("nickname"), p.get("content"));
            return null;
        }
        if (call.equals("audio")) {
            byte[] a = w.audio.get(p.get("token"));
            if (a == null) {
                throw new Exception("录音不存在！");
            }
            return Base64.getEncoder().encodeToString(a);
        }
        if (call.equals("loc/list")) {
            long from = Long.parseLong(p.get("from")), to = Long.parseLong(p.get("to"));
            JSONArray list = new JSONArray();
            for (JSONObject loc : w.locations) {
                long t = Long.parseLong(loc.getString("ctime"));
                if (t >= from && t <= to) {
                    list.put(loc);
                }
            }
            return list;
        }
        throw new Exception("未知请求：" + call);
    }

    private JSONObject message(Watch w, String cmd, String title, String token) {
        JSONObject m = new JSONObject();
        put(m, "id", String.valueOf(++seq));
        put(m, "dev_id", w.id);
        put(m, "title", title);
        put(m, "cmd", cmd);
        put(m, "token", token);
        put(m, "ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        w.messages.add(m);
        unread(w, 1);
        return m;
    }

    private JSONObject chat(Watch w, String user, String nickname, String content) {
        JSONObject c = new JSONObject();
        put(c, "id", String.valueOf(++seq));
        put(c, "user", user);
        put(c, "nickname", nickname);
        put(c, "content", content);
        put(c, "ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        w.chats.add(c);
        return c;
    }

    private void unread(Watch w, int kind) {
        for (String member : w.members.keySet()) {
            unreadOf(w, member)[kind]++;
        }
    }

    private int[] unreadOf(Watch w, String account) {
        if (!w.unread.containsKey(account)) {
            w.unread.put(account, new int[2]);
        }
        return w.unread.get(account);
    }

    /** Ten items older than lastId ("0": the newest), newest first; last_id "-1" when none is older. */
    private static JSONObject page(List<JSONObject> all, String lastId) throws JSONException {
        long before = lastId == null || lastId.equals("0") || lastId.isEmpty() ? Long.MAX_VALUE : Long.parseLong(lastId);
        JSONArray items = new JSONArray();
        String last = "-1";
        for (int i = all.size() - 1; i >= 0 && items.length() < 10; i--) {
            if (Long.parseLong(all.get(i).getString("id")) < before) {
                items.put(all.get(i));
                last = i > 0 ? all.get(i).getString("id") : "-1";
            }
        }
        return new JSONObject().put("items", items).put("last_id", last);
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
