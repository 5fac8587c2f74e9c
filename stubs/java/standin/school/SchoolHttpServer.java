package standin.school;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in school server, HTTP side (tests and the start command only): the login server's steps
 * (login.do with the identities, sendCode.do, checkCode.do, tokenLogin.do, updateInfo.do), the
 * one-tap access token for the device's number, findUser, a parent's children (queryUserList), the user flag, the launch image,
 * the school's teaching resources (appListPage), and
 * plain files that tests put (downloads). Forms or JSON in, JSON out, answered from the SchoolStore.
 */
public class SchoolHttpServer {

    private final SchoolStore store;

    private final Gson gson = new Gson();

    /** the class albums and their photos */
    final ClassAlbumCalls classAlbum;

    /** the QR codes the web side shows for a login from the app */
    public final QrLoginCalls qrLogin = new QrLoginCalls();

    private final Random random = new Random();

    /** inspections, templates, leaves, lessons and reschedules, sign-in tasks */
    public final CampusCalls campus = new CampusCalls();

    /** the campus cameras of each school */
    public final CameraCalls cameras = new CameraCalls();

    /** the third-party apps and who ordered them */
    public final ThirdAppCalls apps = new ThirdAppCalls();

    /** path (after /xxt/) -> bytes, served with Range support */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** the last form each path received */
    public final Map<String, Map<String, String>> lastForms = new ConcurrentHashMap<>();

    /** paths whose next request fails with 503, as a server or network that is down answers */
    public final java.util.Set<String> failOnce = ConcurrentHashMap.newKeySet();

    private HttpServer server;

    public SchoolHttpServer(SchoolStore store) {
        this.store = store;
        this.classAlbum = new ClassAlbumCalls(store, files);
        campus.files = files;
        campus.store = store;
    }

    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/xxt/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/xxt/".length());
        byte[] file = files.get(name);
        if (file != null) {
            sendFile(exchange, file);
            return;
        }
        Map<String, String> form = parseForm(exchange);
        lastForms.put(name, form);
        if (failOnce.remove(name)) {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            return;
        }
        Object answer = answer(name, form);
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    Object answer(String name, Map<String, String> form) {
        switch (name) {
            case "login.do": {
                SchoolStore.User user = store.usersByPhone.get(form.get("userName"));
                if (user == null || !user.password.equals(form.get("password"))) {
                    return error("1", "wrong user name or password");
                }
                if (!ofRole(user, form)) {
                    return error("1", NO_IDENTITY);
                }
                return loginInfo(user, store.newTicket(user.phone));
            }
            case "tokenLogin.do": {
                for (SchoolStore.User user : store.usersByPhone.values()) {
                    if (user.token != null && user.token.equals(form.get("token"))) {
                        if (!ofRole(user, form)) {
                            return error("1", NO_IDENTITY);
                        }
                        Map<String, Object> info = loginInfo(user, store.newTicket(user.phone));
                        info.put("isCode", "0");
                        return info;
                    }
                }
                return error("1", "token invalid");
            }
            case "sendCode.do": {
                String phone = store.tickets.get(String.valueOf(form.get("ticket")));
                if (phone == null) {
                    return error("1", "ticket invalid");
                }
                String code = String.format("%04d", random.nextInt(10000));
                store.smsCodes.put(form.get("ticket"), code);
                return error("0", "code sent to " + phone);
            }
            case "checkCode.do": {
                String code = store.smsCodes.get(String.valueOf(form.get("ticket")));
                if (code == null || !code.equals(form.get("code"))) {
                    return error("1", "verification code wrong");
                }
                return error("0", "");
            }
            case "updateInfo.do": {
                String phone = store.tickets.get(String.valueOf(form.get("ticket")));
                SchoolStore.User user = phone == null ? null : store.usersByPhone.get(phone);
                if (user == null) {
                    return error("1", "ticket invalid");
                }
                for (SchoolStore.Identity identity : user.identities) {
                    if (identity.xxtUserId.equals(form.get("xxt_userid"))) {
                        Map<String, Object> info = error("0", "");
                        info.put("sid", "S" + form.get("ticket"));
                        info.put("xxt_userid", identity.xxtUserId);
                        info.put("isK12User", 0);
                        return info;
                    }
                }
                return error("1", "no identity " + form.get("xxt_userid"));
            }
            case "findUser": {
                SchoolStore.User user = store.userById(parseLong(form.get("userId")));
                Map<String, Object> ack = new HashMap<>();
                ack.put("errCode", user == null ? "1" : "0");
                Map<String, Object> data = new HashMap<>();
                if (user != null) {
                    data.put("userName", user.name);
                }
                ack.put("data", data);
                return ack;
            }
            case "user/flag": {
                SchoolStore.User user = store.usersByPhone.get(String.valueOf(form.get("mobile")));
                Map<String, Object> flag = new HashMap<>();
                Map<String, Object> result = new HashMap<>();
                result.put("flag", user != null && user.campusActive);
                flag.put("code", user == null ? 404 : 200);
                flag.put("result", result);
                return flag;
            }
            case "startoverImage": {
                Map<String, Object> launch = new HashMap<>();
                if (store.launchImageUrl != null) {
                    launch.put("imageUrl", store.launchImageUrl);
                    launch.put("url", store.launchPageUrl);
                    launch.put("isSid", 0);
                }
                return launch;
            }
            case "CAMERA_INFO":
                return cameras.list(form.get("keyword"));
            case "postTimeSettings":
                return cameras.setTimeWindows(form);
            case "thirdPartySearchApp":
                return apps.search(form);
            case "TEACHER_ACCESS_TOKEN":
            case "PARENT_ACCESS_TOKEN": {
                // read by the one-tap login ({token, passid} of the device's number) and by the camera pages (result: the camera SDK's token)
                SchoolStore.User user = store.simPhone == null ? null : store.usersByPhone.get(store.simPhone);
                Map<String, Object> token = user == null ? error("1", "no number on this device") : new HashMap<>();
                if (user != null) {
                    user.token = standin.sso.SsoTokens.issue(String.valueOf(user.userId)); // the cloud drive takes it too
                    token.put("token", user.token);
                    token.put("passid", String.valueOf(user.userId));
                }
                token.put("result", cameras.token());
                return token;
            }
            case "receiptInfo": {
                Map<String, Object> homeworkReceipts = homework.receipts(parseLong(form.get("targetId")));
                return homeworkReceipts != null ? homeworkReceipts : notices.receipts(parseLong(form.get("targetId")));
            }
            case "queryUserList": {
                List<Map<String, Object>> kids = new ArrayList<>();
                for (SchoolStore.User user : store.usersByPhone.values()) {
                    if (String.valueOf(SchoolSocketServer.xxtIdOf(user)).equals(form.get("xxtId"))) {
                        for (SchoolStore.Child child : user.children) {
                            Map<String, Object> kid = new HashMap<>();
                            kid.put("kidId", child.kidId);
                            kid.put("kidName", child.name);
                            kid.put("classId", child.classId);
                            kid.put("parentId", form.get("xxtId"));
                            kids.add(kid);
                        }
                    }
                }
                Map<String, Object> ack = new LinkedHashMap<>();
                ack.put("errCode", 0);
                ack.put("errMsg", "");
                ack.put("data", kids);
                return ack;
            }
            case "contactList":
                return NoticeDesk.masterContacts(store, form.get("xxtId"));
            case "appListPage":
                return store.resources;
            default:
                return name.startsWith("QrLogin/") ? qrLogin.answer(name)
                        : java.util.Optional.ofNullable(classAlbum.answer(name, form)).orElseGet(() -> campus.answer(name, form));
        }
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Map<String, Object> error(String code, String message) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("error_code", code);
        info.put("error_msg", message);
        return info;
    }

    public static final String NO_IDENTITY = "the account holds no identity of this role";

    /** Whether the account holds identities of the role the app logs in as (1 teacher, 2 parent). */
    private static boolean ofRole(SchoolStore.User user, Map<String, String> form) {
        return String.valueOf(user.role).equals(form.get("role"));
    }

    private Map<String, Object> loginInfo(SchoolStore.User user, String ticket) {
        Map<String, Object> info = error("0", "");
        info.put("ticket", ticket);
        info.put("uuid", "U" + user.userId);
        if (user.token == null) {
            user.token = "K" + Long.toHexString(random.nextLong());
        }
        info.put("token", user.token);
        info.put("isCode", user.needSmsCode ? "1" : "0");
        List<Map<String, Object>> list = new ArrayList<>();
        for (SchoolStore.Identity identity : user.identities) {
            Map<String, Object> entry = new HashMap<>();
            entry.put("xxt_userid", identity.xxtUserId);
            entry.put("cityId", identity.cityId);
            entry.put("name", user.name);
            entry.put("mobile", user.phone);
            entry.put("isadmin", identity.isAdmin);
            entry.put("schoolId", identity.schoolId);
            entry.put("eccode", identity.ecCode);
            entry.put("schoolname", identity.schoolName);
            list.add(entry);
        }
        info.put("listXXTUsers", list);
        return info;
    }

    private static Map<String, String> parseForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(out);
        }
        String text = out.toString(StandardCharsets.UTF_8.name());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            return ClassAlbumCalls.parts(out.toString("ISO-8859-1"), contentType.substring(contentType.indexOf("boundary=") + 9));
        }
        if (contentType != null && contentType.startsWith("application/json")) {
            Map<?, ?> json = new Gson().fromJson(text, Map.class);
            if (json != null) {
                json.forEach((k, v) -> form.put(String.valueOf(k), String.valueOf(v)));
            }
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void sendFile(HttpExchange exchange, byte[] file) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        int start = 0;
        if (range != null && range.startsWith("bytes=")) {
            start = Integer.parseInt(range.substring(6, range.indexOf('-')));
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (file.length - 1) + "/" + file.length);
            exchange.sendResponseHeaders(206, file.length - start);
        } else {
            exchange.sendResponseHeaders(200, file.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(file, start, file.length - start);
        }
    }

    /** the socket server's notice and homework desks, whose receipts answer receiptInfo */
    NoticeDesk notices;
    HomeworkDesk homework;
}
