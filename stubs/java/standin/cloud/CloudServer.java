package standin.cloud;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the cloud drive's servers (sign-in, upload/download, catalog and album services),
 * on localhost with a free port. Requests are XML or JSON POSTs as the SDK sends them; XML
 * operations are told apart by their root element. Users, tokens, SMS codes, files and their bytes
 * are held in memory; every answer comes from what was sent and what is held. Point the SDK at it
 * with the system property mcloud.server (see {@link #baseUrl()}).
 */
public class CloudServer {
    /** Result codes the SDK reads. */
    public static final int UNREGISTERED = 9430;
    public static final int SERVICE_CLOSED = 200050432;
    public static final int WRONG_PASSWORD = 9442;
    public static final int NOT_FOUND = 9149;
    public static final int TOKEN_EXPIRED_XML = 200000413;
    public static final String TOKEN_EXPIRED_JSON = "1809010036";

    static class User {
        final String msisdn;
        /** Ten digits: the SDK builds catalog ids as the user id and a 20-digit catalog, at most 32 characters. */
        final String userid = String.valueOf(java.util.concurrent.ThreadLocalRandom.current().nextLong(1_000_000_000L, 10_000_000_000L));
        String ssoToken;
        String smsCode;
        boolean closed;

        User(String msisdn) {
            this.msisdn = msisdn;
        }
    }

    static class Content {
        String id;
        String name;
        String catalogId;
        String owner;
        byte[] bytes = new byte[0];
        String updateTime = now();
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Content> contents = new ConcurrentHashMap<>();
    /** The family service: family clouds, albums and family files. */
    /** Folders: id to {owner, parent id, name, update time}. */
    private final Map<String, String[]> catalogs = new ConcurrentHashMap<>();
    public final FamilyAlbums families = new FamilyAlbums(contents, catalogs, this::inDrive, this::baseUrl);
    /** Uploads asked for and not yet sent: task id to the file, which the cloud holds once its bytes come. */
    private final Map<String, Content> uploadTasks = new ConcurrentHashMap<>();
    /** Share groups: id to {name, member accounts...}, the first member the one who made it. */
    private final Map<String, java.util.List<String>> groups = new ConcurrentHashMap<>();
    /** When each share group was made (yyyyMMddHHmmss); its members joined then, on its maker's invitation. */
    private final Map<String, String> groupMade = new ConcurrentHashMap<>();
    private final AtomicInteger failNextDownloads = new AtomicInteger();
    private final AtomicInteger downloadRequests = new AtomicInteger();
    private final AtomicInteger failNextUploads = new AtomicInteger();
    private final AtomicInteger reports = new AtomicInteger();

    public CloudServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public CloudServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // ---- what a test or the start command sets up ----

    /** Registers a user and returns the single-sign-on token its host app logs in with. */
    public String addUser(String msisdn) {
        User user = users.computeIfAbsent(msisdn, User::new);
        user.ssoToken = Long.toHexString(random.nextLong());
        return user.ssoToken;
    }

    public void closeService(String msisdn) {
        users.get(msisdn).closed = true;
    }

    /** A user's cloud user id, which its sign-in answers (null for a number not signed up). */
    public String userId(String msisdn) {
        User user = users.get(msisdn);
        return user == null ? null : user.userid;
    }

    /** The last code sent by SMS to a number. */
    public String lastSmsCode(String msisdn) {
        User user = users.get(msisdn);
        return user == null ? null : user.smsCode;
    }

    /** Every login token stops being valid. */
    public void expireTokens() {
        tokens.clear();
    }

    /** Makes a share group of the given members and returns its id. */
    public String addGroup(String name, String... members) {
        String id = "G" + Long.toHexString(random.nextLong());
        java.util.List<String> held = new java.util.ArrayList<>();
        held.add(name);
        held.addAll(java.util.Arrays.asList(members));
        groups.put(id, held);
        groupMade.put(id, now());
        return id;
    }

    /** Makes a folder in a share group under the given folder (the group's id for its top) and returns its id. */
    public String addGroupFolder(String group, String parent, String name) {
        String id = "F" + Long.toHexString(random.nextLong());
        catalogs.put(id, new String[]{group, parent, name, now()});
        return id;
    }

    /** The time as the cloud writes it. */
    private static String now() {
        return new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date());
    }

    /** A share group's name. */
    public String groupName(String group) {
        return groups.get(group).get(0);
    }

    /** The id of a folder by its name, or null. */
    public String findCatalog(String name) {
        for (Map.Entry<String, String[]> e : catalogs.entrySet()) {
            if (e.getValue()[2].equals(name)) return e.getKey();
        }
        return null;
    }

    /** Stores a file in a user's catalog and returns its content id. */
    public String putFile(String msisdn, String catalogId, String name, byte[] bytes) {
        Content c = new Content();
        c.id = "C" + Long.toHexString(random.nextLong());
        c.name = name;
        c.catalogId = catalogId;
        c.owner = msisdn;
        c.bytes = bytes;
        contents.put(c.id, c);
        return c.id;
    }

    /** Stores a file as putFile does, with the time it was stored (yyyyMMddHHmmss). */
    public String putFile(String msisdn, String catalogId, String name, byte[] bytes, String updateTime) {
        String id = putFile(msisdn, catalogId, name, bytes);
        contents.get(id).updateTime = updateTime;
        return id;
    }

    public byte[] fileBytes(String contentId) {
        Content c = contents.get(contentId);
        return c == null ? null : c.bytes;
    }

    /** The folder a folder lies in. */
    public String catalogParent(String catalogId) {
        String[] held = catalogs.get(catalogId);
        return held == null ? null : held[1];
    }

    public String fileName(String contentId) {
        Content c = contents.get(contentId);
        return c == null ? null : c.name;
    }

    /** The catalog a file was stored in. */
    public String contentCatalog(String contentId) {
        Content c = contents.get(contentId);
        return c == null ? null : c.catalogId;
    }

    /** The ids of every file of that name. */
    public java.util.List<String> findContents(String name) {
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (Content c : contents.values()) if (c.name.equals(name)) ids.add(c.id);
        return ids;
    }

    public String findContent(String name) {
        for (Content c : contents.values()) {
            if (c.name.equals(name)) return c.id;
        }
        return null;
    }

    /** The next n file GETs fail with HTTP 500. */
    public void failNextDownloads(int n) {
        failNextDownloads.set(n);
    }

    /** The next n byte uploads fail with HTTP 500. */
    public void failNextUploads(int n) {
        failNextUploads.set(n);
    }

    public int downloadRequests() {
        return downloadRequests.get();
    }

    /** How many behaviour records were reported. */
    public int reportedRecords() {
        return reports.get();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
            } else if (path.startsWith("/upload/")) {
                receiveUpload(ex, path.substring("/upload/".length()), body);
            } else if (path.endsWith("/record/report")) {
                reports.addAndGet(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonArray().size());
                send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (body.length > 0 && body[0] == '{' || path.contains("/openApi/")) {
                json(ex, path, body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
            } else {
                xml(ex, path, body);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** The account of the request's login token, or null. */
    private String authorized(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) return null;
        String[] parts = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 3);
        if (parts.length < 3) return null;
        String owner = tokens.get(parts[2]);
        return parts[1].equals(owner) ? owner : null;
    }

    // ---- XML services ----

    private static String text(Element root, String name) {
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(name)) return n.getTextContent();
        }
        return null;
    }

    /** A number the request sends, or 0 when it sends none. */
    private static int number(Element root, String name) {
        String v = text(root, name);
        return v == null || v.trim().isEmpty() ? 0 : Integer.parseInt(v.trim());
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A reply with the XML declaration; the login reply goes without it and starts with its root. */
    private void xmlReply(HttpExchange ex, String inner) throws IOException {
        xmlReply(ex, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>", inner);
    }

    private void xmlReply(HttpExchange ex, String declaration, String inner) throws IOException {
        send(ex, 200, "text/xml; charset=utf-8", (declaration + "<root>" + inner + "</root>").getBytes(StandardCharsets.UTF_8));
    }

    private void xml(HttpExchange ex, String path, byte[] body) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
        Element root = doc.getDocumentElement();
        String op = root.getNodeName();
        if (path.endsWith("/tellin/thirdlogin.do")) {
            login(ex, root);
            return;
        }
        if (path.endsWith("/tellin/getDyncPasswd.do")) {
            User user = users.get(String.valueOf(text(root, "account")));
            if (user == null) {
                xmlReply(ex, "<result>" + UNREGISTERED + "</result>");
                return;
            }
            user.smsCode = String.format("%06d", random.nextInt(1000000));
            xmlReply(ex, "<result>0</result>");
            return;
        }
        if (op.equals("getAdvert")) { // the advert service takes no login token; this server holds no adverts
            xmlReply(ex, "<resultCode>0</resultCode>");
            return;
        }
        String owner = authorized(ex);
        if (owner == null) {
            xmlReply(ex, "<resultCode>" + TOKEN_EXPIRED_XML + "</resultCode>");
            return;
        }
        switch (op) {
            case "refreshToken": {
                String fresh = newToken(owner); // the old token stays valid until it expires: requests already sent carry it
                xmlReply(ex, "<resultCode>0</resultCode><token>" + fresh + "</token>");
                return;
            }
            case "downloadRequest": {
                Content c = contents.get(String.valueOf(text(root, "contentID")));
                if (c == null || !c.owner.equals(owner)) {
                    xmlReply(ex, "<resultCode>" + NOT_FOUND + "</resultCode>");
                    return;
                }
                xmlReply(ex, "<resultCode>0</resultCode><downloadURL>" + baseUrl() + "/files/" + c.id + "</downloadURL>");
                return;
            }
            case "uploadFile": {
                Content c = new Content();
                c.id = "C" + Long.toHexString(random.nextLong());
                c.name = text(root, "fileName");
                c.catalogId = text(root, "parentCatalogID");
                if (c.catalogId != null && c.catalogId.matches("\\d{20}")) c.catalogId = users.get(owner).userid + c.catalogId; // a folder sent without the user's id
                c.owner = owner;
                String task = UUID.randomUUID().toString();
                uploadTasks.put(task, c);
                xmlReply(ex, "<resultCode>0</resultCode><uploadResult><uploadTaskID>" + task + "</uploadTaskID><redirectionUrl>"
                        + baseUrl() + "/upload/" + task + "</redirectionUrl><contentID>" + c.id + "</contentID></uploadResult>");
                return;
            }
            case "getDiskInfo": {
                long used = 0;
                for (Content c : contents.values()) if (c.owner.equals(owner)) used += c.bytes.length;
                long total = 1024; // in MB, as the SDK reads both sizes
                xmlReply(ex, "<resultCode>0</resultCode><diskInfo><diskSize>" + total + "</diskSize><freeDiskSize>"
                        + (total - (used + 1024 * 1024 - 1) / (1024 * 1024)) + "</freeDiskSize></diskInfo>");
                return;
            }
            case "createCatalogExt": {
                Element req = (Element) root.getElementsByTagName("createCatalogExtReq").item(0);
                String name = req == null ? null : text(req, "newcatalogName");
                if (name == null || name.trim().isEmpty()) {
                    xmlReply(ex, "<resultCode>" + NOT_FOUND + "</resultCode>");
                    return;
                }
                String id = "F" + Long.toHexString(random.nextLong());
                String parent = text(req, "parentcatalogID");
                if (parent == null || parent.isEmpty()) parent = users.get(owner).userid + MCS_ROOT; // no parent: the user's root
                catalogs.put(id, new String[]{owner, parent, name, now()});
                xmlReply(ex, "<resultCode>0</resultCode><catalogInfo><catalogID>" + id + "</catalogID><catalogName>" + esc(name)
                        + "</catalogName></catalogInfo>");
                return;
            }
            case "getDisk": {
                String catalog = String.valueOf(text(root, "catalogID"));
                // one page: the folders, then the files, numbered from 1 (an end of 0, not sent, asks for all)
                int start = number(root, "startNumber"), end = number(root, "endNumber"), n = 0;
                StringBuilder sb = new StringBuilder("<resultCode>0</resultCode><getDiskResult><catalogList>");
                for (Map.Entry<String, String[]> e : catalogs.entrySet()) {
                    if (e.getValue()[0].equals(owner) && catalog.equals(e.getValue()[1]) && (++n >= start && (end <= 0 || n <= end))) {
                        sb.append("<McsCatalogInfo><catalogID>").append(e.getKey()).append("</catalogID><catalogName>")
                                .append(esc(e.getValue()[2])).append("</catalogName><updateTime>").append(e.getValue()[3]).append("</updateTime></McsCatalogInfo>");
                    }
                }
                sb.append("</catalogList><contentList>");
                for (Content c : contents.values()) {
                    if (c.owner.equals(owner) && catalog.equals(c.catalogId) && (++n >= start && (end <= 0 || n <= end))) {
                        sb.append("<McsContentInfo><contentID>").append(c.id).append("</contentID><contentName>").append(esc(c.name))
                                .append("</contentName><contentSize>").append(c.bytes.length).append("</contentSize><contentSuffix>")
                                .append(esc(suffix(c.name))).append("</contentSuffix><contentType>").append(contentType(suffix(c.name)))
                                .append("</contentType><updateTime>").append(c.updateTime).append("</updateTime>").append(playAddresses(c)).append("<parentCatalogId>")
                                .append(esc(c.catalogId)).append("</parentCatalogId></McsContentInfo>");
                    }
                }
                xmlReply(ex, sb.append("</contentList></getDiskResult>").toString());
                return;
            }
            case "updateContentInfo":
            case "updateCatalogInfo": {
                boolean file = op.equals("updateContentInfo");
                String id = String.valueOf(text(root, file ? "contentID" : "catalogID"));
                String name = text(root, file ? "contentName" : "catalogName");
                Content c = contents.get(id);
                String[] folder = catalogs.get(id);
                if (name == null || name.trim().isEmpty() || (file ? c == null || !c.owner.equals(owner) : folder == null || !folder[0].equals(owner))) {
                    xmlReply(ex, "<resultCode>" + NOT_FOUND + "</resultCode>");
                    return;
                }
                if (file) c.name = name; else folder[2] = name;
                if (file) c.updateTime = now(); else folder[3] = now();
                xmlReply(ex, "<resultCode>0</resultCode>");
                return;
            }
            case "mgtVirDirInfo":
            case "moveContentCatalog": {
                java.util.List<String> files = ids(root, "contentIDList");
                java.util.List<String> folders = ids(root, "catalogIDList");
                boolean move = op.equals("moveContentCatalog");
                String target = String.valueOf(text(root, "newcatalogID"));
                boolean held = move ? target.equals(users.get(owner).userid + MCS_ROOT) || catalogs.containsKey(target) && catalogs.get(target)[0].equals(owner)
                        : "2".equals(text((Element) root.getElementsByTagName("mgtVirDirInfoReq").item(0), "opr")); // 2: delete
                for (String id : files) held &= contents.containsKey(id) && contents.get(id).owner.equals(owner);
                for (String id : folders) held &= catalogs.containsKey(id) && catalogs.get(id)[0].equals(owner);
                if (!held) {
                    xmlReply(ex, "<resultCode>" + NOT_FOUND + "</resultCode>");
                    return;
                }
                for (String id : folders) {
                    if (move && within(target, id)) { // into itself or one of its folders
                        xmlReply(ex, "<resultCode>9464</resultCode>");
                        return;
                    }
                }
                for (String id : files) {
                    if (move) contents.get(id).catalogId = target; else contents.remove(id);
                }
                for (String id : folders) {
                    if (move) {
                        catalogs.get(id)[1] = target;
                        continue;
                    }
                    contents.values().removeIf(c -> within(c.catalogId, id));
                    catalogs.keySet().removeIf(folder -> within(folder, id));
                }
                xmlReply(ex, "<resultCode>0</resultCode>");
                return;
            }
            case "getOutLink": { // a link and its extraction code for each of the user's files and folders asked for
                java.util.List<String> asked = ids(root, "coIDLst");
                asked.addAll(ids(root, "caIDLst"));
                StringBuilder links = new StringBuilder();
                for (String id : asked) {
                    if (!(contents.containsKey(id) && contents.get(id).owner.equals(owner) || inDrive(owner, id))) {
                        xmlReply(ex, "<resultCode>" + NOT_FOUND + "</resultCode>");
                        return;
                    }
                    String link = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
                    links.append("<getOutLinkResOne><linkID>").append(link).append("</linkID><objID>").append(esc(id))
                            .append("</objID><linkUrl>").append(baseUrl()).append("/link/").append(link).append("</linkUrl><passwd>")
                            .append(String.format("%04d", random.nextInt(10000))).append("</passwd></getOutLinkResOne>");
                }
                xmlReply(ex, "<resultCode>0</resultCode><getOutLinkRes><getOutLinkResSet length=\"" + asked.size() + "\">" + links
                        + "</getOutLinkResSet></getOutLinkRes>");
                return;
            }
            default:
                xmlReply(ex, "<resultCode>" + NOT_FOUND + "</resultCode><desc>unknown operation " + esc(op) + "</desc>");
        }
    }

    /** The personal drive's root folder, after the user's id. */
    private static final String MCS_ROOT = "00019700101000000001";

    /** Whether a catalog is the user's drive root or one of the user's own folders. */
    private boolean inDrive(String owner, String catalog) {
        return catalog != null && (catalog.equals(users.get(owner).userid + MCS_ROOT) || catalogs.containsKey(catalog) && catalogs.get(catalog)[0].equals(owner));
    }

    /** The ids of a list the SDK sends as {@code <name length="n"><string>id</string>...</name>}. */
    private static java.util.List<String> ids(Element root, String name) {
        java.util.List<String> ids = new java.util.ArrayList<>();
        org.w3c.dom.NodeList lists = root.getElementsByTagName(name);
        for (int i = 0; i < lists.getLength(); i++) {
            Element list = (Element) lists.item(i);
            if (!list.hasAttribute("length")) continue;
            for (Node n = list.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) ids.add(n.getTextContent());
            }
        }
        return ids;
    }

    /** Whether a folder is the given one or lies inside it. */
    private boolean within(String folder, String ancestor) {
        for (int depth = 0; folder != null && depth < 100; depth++) {
            if (folder.equals(ancestor)) return true;
            String[] held = catalogs.get(folder);
            folder = held == null ? null : held[1];
        }
        return false;
    }

    /** Where a held music or video file plays from (its bytes here; the stand-in transcodes nothing) and its thumbnails. */
    private String playAddresses(Content c) {
        String at = baseUrl() + "/files/" + c.id;
        int type = contentType(suffix(c.name));
        String thumb = "<thumbnailURL>" + at + "</thumbnailURL><bigthumbnailURL>" + at + "</bigthumbnailURL>";
        if (type == 2) return "<presentURL>" + at + "</presentURL>";
        if (type == 3) return thumb + "<presentURL>" + at + "</presentURL><presentLURL>" + at + "</presentLURL><presentHURL>" + at + "</presentHURL>";
        return type == 1 ? thumb : "";
    }

    static String suffix(String name) {
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
    }

    /** The content types the file lists tell apart: 1 picture, 2 music, 3 video, 5 document. */
    static int contentType(String suffix) {
        return suffix.matches("jpe?g|png|gif") ? 1 : suffix.matches("mp3|m4a|wav") ? 2
                : suffix.matches("mp4|mov") ? 3 : suffix.matches("pdf|docx?|txt") ? 5 : 0;
    }

    private String newToken(String msisdn) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, msisdn);
        return token;
    }

    private void login(HttpExchange ex, Element root) throws IOException {
        String msisdn = String.valueOf(text(root, "msisdn"));
        String password = String.valueOf(text(root, "dycpwd"));
        boolean sso = standin.sso.SsoTokens.holds(password, msisdn); // the operator's sign-on token for this account
        if (sso && "0".equals(text(root, "ifOpenAccount"))) users.computeIfAbsent(msisdn, User::new); // opened on first sign-in
        User user = users.get(msisdn);
        if (user == null) {
            xmlReply(ex, "", "<resultCode>" + UNREGISTERED + "</resultCode><desc>unregistered</desc>");
            return;
        }
        if (user.closed) {
            xmlReply(ex, "", "<resultCode>" + SERVICE_CLOSED + "</resultCode><desc>service closed</desc>");
            return;
        }
        boolean sms = "8".equals(text(root, "pinType"));
        if (!password.equals(sms ? user.smsCode : user.ssoToken) && !(sso && !sms)) {
            xmlReply(ex, "", "<resultCode>" + WRONG_PASSWORD + "</resultCode><desc>wrong password</desc>");
            return;
        }
        if (sms) user.smsCode = null;
        xmlReply(ex, "", "<resultCode>0</resultCode><account>" + msisdn + "</account><token>" + newToken(msisdn)
                + "</token><userid>" + user.userid + "</userid><areaCode>1</areaCode><provCode>1</provCode><serverinfo><isboUrl>"
                + baseUrl() + "</isboUrl><chargeUrl>" + baseUrl() + "</chargeUrl></serverinfo>");
    }

    // ---- JSON services ----

    private void json(HttpExchange ex, String path, JsonObject req) throws IOException {
        JsonObject rsp = new JsonObject();
        JsonObject result = new JsonObject();
        rsp.add("result", result);
        String owner = authorized(ex);
        if (owner == null) {
            result.addProperty("resultCode", TOKEN_EXPIRED_JSON);
        } else if (families.handle(path.substring(path.lastIndexOf('/') + 1), owner, req, rsp, result)) {
            // answered by the family service
        } else if (path.endsWith("/register")) {
            result.addProperty("resultCode", "0");
        } else if (path.endsWith("/getUserInfo")) {
            long used = 0;
            for (Content c : contents.values()) if (c.owner.equals(owner)) used += c.bytes.length;
            JsonObject disk = new JsonObject();
            disk.addProperty("totalSize", 1024);
            disk.addProperty("usedSize", used / (1024 * 1024));
            rsp.add("serviceDiskInfo", disk);
            result.addProperty("resultCode", "0");
        } else if (path.endsWith("/queryGroup")) {
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            for (Map.Entry<String, java.util.List<String>> e : groups.entrySet()) {
                if (!e.getValue().subList(1, e.getValue().size()).contains(owner)) continue;
                JsonObject group = new JsonObject();
                group.addProperty("groupID", e.getKey());
                group.addProperty("groupName", e.getValue().get(0));
                group.addProperty("optNickName", owner);
                list.add(group);
            }
            int total = list.size();
            if (req.has("pageParameter")) { // the page asked for, of pageSize groups
                JsonObject page = req.getAsJsonObject("pageParameter");
                int size = page.get("pageSize").getAsInt(), from = (page.get("pageNum").getAsInt() - 1) * size;
                com.google.gson.JsonArray asked = new com.google.gson.JsonArray();
                for (int i = Math.max(0, from); i < Math.min(total, from + size); i++) asked.add(list.get(i));
                list = asked;
            }
            result.addProperty("resultCode", "0");
            rsp.add("groupList", list);
            rsp.addProperty("totalAmount", total);
        } else if (path.endsWith("/generateInvitationUrl")) { // a member's invitation to the group
            java.util.List<String> held = groups.get(req.has("groupID") ? req.get("groupID").getAsString() : "");
            if (held == null || !held.subList(1, held.size()).contains(owner)) {
                result.addProperty("resultCode", "1909011503");
            } else {
                result.addProperty("resultCode", "0");
                rsp.addProperty("invitationUrl", baseUrl() + "/invite/" + req.get("groupID").getAsString() + "?inviter=" + owner);
            }
        } else if (path.endsWith("/uploadConsToGroCatalog") || path.endsWith("/createUserDynamicInfo")) {
            // a member saves files of their own drive into a group folder; the news of it is taken and not kept
            String group = req.has("groupID") ? req.get("groupID").getAsString()
                    : req.has("userDynamicInfo") ? req.getAsJsonObject("userDynamicInfo").get("groupID").getAsString() : "";
            java.util.List<String> held = groups.get(group);
            java.util.List<Content> saved = new java.util.ArrayList<>();
            if (req.has("uploadContentList")) {
                for (com.google.gson.JsonElement id : req.getAsJsonArray("uploadContentList")) saved.add(contents.get(id.getAsString()));
            }
            if (held == null || !held.subList(1, held.size()).contains(owner)) {
                result.addProperty("resultCode", "1909011503");
            } else if (saved.stream().anyMatch(c -> c == null || !c.owner.equals(owner))) {
                result.addProperty("resultCode", "1909011511"); // not the member's own file
            } else {
                for (Content c : saved) putFile(owner, req.get("destCatalogID").getAsString(), c.name, c.bytes);
                result.addProperty("resultCode", "0");
            }
        } else if (path.endsWith("/updateGroup")) { // a member renames the group
            java.util.List<String> held = groups.get(req.has("groupID") ? req.get("groupID").getAsString() : "");
            String name = req.has("groupName") ? req.get("groupName").getAsString() : "";
            if (held == null || !held.subList(1, held.size()).contains(owner)) {
                result.addProperty("resultCode", "1909011503");
            } else if (name.trim().isEmpty()) {
                result.addProperty("resultCode", String.valueOf(NOT_FOUND));
            } else {
                held.set(0, name);
                result.addProperty("resultCode", "0");
            }
        } else if (path.endsWith("/createGroup")) { // the user makes a group and is its first member, who made it
            JsonObject info = req.has("groupInfo") ? req.getAsJsonObject("groupInfo") : new JsonObject();
            String name = info.has("groupName") ? info.get("groupName").getAsString() : "";
            if (name.trim().isEmpty()) {
                result.addProperty("resultCode", String.valueOf(NOT_FOUND));
            } else {
                JsonObject group = new JsonObject();
                group.addProperty("groupID", addGroup(name, owner));
                group.addProperty("groupName", name);
                group.addProperty("nickName", owner);
                if (info.has("headUrl")) group.add("headUrl", info.get("headUrl"));
                result.addProperty("resultCode", "0");
                rsp.add("groupInfo", group);
            }
        } else if (path.endsWith("/deleteMembers")) { // the member who made the group removes others from it
            java.util.List<String> held = groups.get(req.has("groupID") ? req.get("groupID").getAsString() : "");
            if (held == null || !held.subList(1, held.size()).contains(owner)) {
                result.addProperty("resultCode", "1909011503");
            } else if (!held.get(1).equals(owner)) {
                result.addProperty("resultCode", "1909011505");
            } else {
                java.util.List<String> removed = new java.util.ArrayList<>();
                if (req.has("memberAccountList")) {
                    for (com.google.gson.JsonElement a : req.getAsJsonArray("memberAccountList")) removed.add(a.getAsJsonObject().get("accountName").getAsString());
                }
                held.subList(2, held.size()).removeAll(removed);
                result.addProperty("resultCode", "0");
            }
        } else if (path.endsWith("/createGroupCatalog") || path.endsWith("/moveGroupContentCatalog") || path.endsWith("/queryGroupContentList") || path.endsWith("/queryMembers")) {
            groupCatalog(path, owner, req, rsp, result);
        } else if (path.endsWith("/getGroupContentDownloadURL") || path.endsWith("/getFileDownLoadURL")) {
            // share-group and family files: the file must lie in the asker's group or family; its address is this server's
            Content c = req.has("contentID") ? contents.get(req.get("contentID").getAsString()) : null;
            boolean group = path.endsWith("/getGroupContentDownloadURL");
            String in = req.has(group ? "groupID" : "cloudID") ? req.get(group ? "groupID" : "cloudID").getAsString() : "";
            java.util.List<String> members = groups.get(in);
            if (c == null || (group ? members == null || !members.subList(1, members.size()).contains(owner)
                    || c.catalogId == null || !c.catalogId.startsWith("00019700101000000001/00019700101000000216/" + in)
                    : !families.memberHolds(in, owner, c))) {
                result.addProperty("resultCode", String.valueOf(NOT_FOUND));
            } else {
                result.addProperty("resultCode", "0");
                rsp.addProperty("downloadURL", baseUrl() + "/files/" + c.id);
            }
        } else {
            result.addProperty("resultCode", String.valueOf(NOT_FOUND));
        }
        send(ex, 200, "application/json; charset=utf-8", rsp.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A share group's members and folders; only its members see them or make folders. */
    private void groupCatalog(String path, String owner, JsonObject req, JsonObject rsp, JsonObject result) {
        String group = req.has("groupID") ? req.get("groupID").getAsString() : "";
        java.util.List<String> held = groups.get(group);
        if (held == null || !held.subList(1, held.size()).contains(owner)) {
            result.addProperty("resultCode", "1909011504");
            return;
        }
        result.addProperty("resultCode", "0");
        if (path.endsWith("/queryMembers")) {
            com.google.gson.JsonArray members = new com.google.gson.JsonArray();
            for (int i = 1; i < held.size(); i++) {
                JsonObject member = new JsonObject();
                JsonObject account = new JsonObject();
                account.addProperty("accountName", held.get(i));
                member.add("accountInfo", account);
                member.addProperty("nickName", held.get(i));
                member.addProperty("isAdmin", i == 1 ? 1 : 0); // the first member made the group
                member.addProperty("createTime", groupMade.get(group));
                member.addProperty("inviteUserNickName", held.get(1));
                members.add(member);
            }
            rsp.add("memberList", members);
            rsp.addProperty("totalMemberCount", members.size());
            return;
        }
        if (path.endsWith("/createGroupCatalog")) {
            String name = req.get("catalogName").getAsString();
            String id = addGroupFolder(group, req.get("parentCatalogID").getAsString(), name);
            rsp.addProperty("catalogID", id);
            rsp.addProperty("catalogName", name);
            return;
        }
        String top = "00019700101000000001/00019700101000000216/" + group;
        if (path.endsWith("/moveGroupContentCatalog")) { // files and folders, each sent by its path, into a folder the path names
            String to = req.get("moveDestCatalogID").getAsString(), into = to.substring(to.lastIndexOf('/') + 1);
            java.util.List<String> moved = new java.util.ArrayList<>();
            for (String list : new String[]{"moveSrcContentIDList", "moveSrcCatalogIDList"}) {
                if (req.has(list)) req.getAsJsonArray(list).forEach(id -> moved.add(id.getAsString()));
            }
            boolean ours = to.startsWith(top) && (into.equals(group) || catalogs.containsKey(into) && catalogs.get(into)[0].equals(group));
            for (String from : moved) {
                String id = from.substring(from.lastIndexOf('/') + 1);
                ours &= from.startsWith(top + "/") && (contents.containsKey(id) && from.equals(contents.get(id).catalogId + "/" + id)
                        || catalogs.containsKey(id) && catalogs.get(id)[0].equals(group) && !(to + "/").startsWith(from + "/")); // not into itself
            }
            if (!ours) {
                result.addProperty("resultCode", String.valueOf(NOT_FOUND));
                return;
            }
            for (String from : moved) {
                String id = from.substring(from.lastIndexOf('/') + 1), above = from.substring(0, from.lastIndexOf('/'));
                if (contents.containsKey(id)) contents.get(id).catalogId = to;
                else catalogs.get(id)[1] = into;
                for (Content c : contents.values()) { // the files within a moved folder keep their place under it
                    if (c.catalogId != null && (c.catalogId + "/").startsWith(from + "/")) c.catalogId = to + c.catalogId.substring(above.length());
                }
            }
            return;
        }
        String catalog = req.get("catalogID").getAsString();
        com.google.gson.JsonArray folders = new com.google.gson.JsonArray();
        for (Map.Entry<String, String[]> e : catalogs.entrySet()) {
            if (e.getValue()[0].equals(group) && catalog.equals(e.getValue()[1])) {
                JsonObject folder = new JsonObject();
                folder.addProperty("catalogID", e.getKey());
                folder.addProperty("catalogName", e.getValue()[2]);
                folders.add(folder);
            }
        }
        com.google.gson.JsonArray files = new com.google.gson.JsonArray();
        for (Content c : contents.values()) {
            if (c.catalogId != null && c.catalogId.startsWith("00019700101000000001/00019700101000000216/" + group)
                    && c.catalogId.endsWith("/" + catalog)) {
                JsonObject file = new JsonObject();
                file.addProperty("contentID", c.id);
                file.addProperty("contentName", c.name);
                file.addProperty("contentSize", c.bytes.length);
                String suffix = suffix(c.name);
                file.addProperty("contentSuffix", suffix);
                file.addProperty("contentType", contentType(suffix));
                file.addProperty("thumbnailURL", baseUrl() + "/files/" + c.id);
                file.addProperty("bigthumbnailURL", baseUrl() + "/files/" + c.id);
                if (contentType(suffix) == 2 || contentType(suffix) == 3) { // music and videos play from their bytes here
                    for (String address : new String[]{"presentURL", "presentLURL", "presentHURL"}) file.addProperty(address, baseUrl() + "/files/" + c.id);
                }
                files.add(file);
            }
        }
        JsonObject list = new JsonObject();
        list.add("catalogList", folders);
        list.add("contentList", files);
        rsp.add("getGroupContentResult", list);
    }

    // ---- file bytes ----

    private void serveFile(HttpExchange ex, String id) throws IOException {
        downloadRequests.incrementAndGet();
        if (failNextDownloads.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            send(ex, 500, "text/plain", "unavailable".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Content c = contents.get(id);
        if (c == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
        }
        if (from > 0 && from <= c.bytes.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (c.bytes.length - 1) + "/" + c.bytes.length);
            byte[] part = java.util.Arrays.copyOfRange(c.bytes, from, c.bytes.length);
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(206, part.length == 0 ? -1 : part.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(part);
            }
            return;
        }
        send(ex, 200, "application/octet-stream", c.bytes);
    }

    private void receiveUpload(HttpExchange ex, String task, byte[] body) throws IOException {
        if (failNextUploads.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            send(ex, 500, "text/plain", "unavailable".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Content c = uploadTasks.remove(task);
        if (c == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        c.bytes = body;
        contents.put(c.id, c);
        send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
    }
}
