/*
 * Stand-in for the cloud's MCS endpoints that the transfer layer (com.huawei.mcs) calls:
 * richlifeApp IUploadAndDownload (pcUploadFileRequest, syncUploadTaskInfo, downloadRequest,
 * delUploadTask), ICatalog createCatalogExt, plus the upload and ranged download of the bytes it holds. XML in, XML out,
 * state in memory. Tests start it on localhost and point McsConfig's addr_rif settings at url().
 */
package standin.mcs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

public class McsStandIn {

    /** A file the cloud holds; complete once all its bytes have arrived. */
    public static class Content {
        public final String id;
        public final String name;
        public final String digest;
        public final long size;
        public byte[] bytes;
        public long received;
        /** The account that uploaded it; null for a file put there by a test, which any account may fetch. */
        public String account;

        Content(String id, String name, String digest, long size) {
            this.id = id;
            this.name = name;
            this.digest = digest;
            this.size = size;
            this.bytes = new byte[(int) size];
        }

        public boolean complete() {
            return received >= size;
        }
    }


    public final Map<String, Content> contents = new LinkedHashMap<>();
    public final Map<String, String> uploadTasks = new LinkedHashMap<>();
    /** The Authorization header of each richlifeApp call, in order. */
    public final List<String> authorizations = new ArrayList<>();
    /** The Range header of each download, in order (null for a whole file). */
    public final List<String> ranges = new ArrayList<>();
    /** The catalogs made through createCatalogExt: id to {parent id, name}. */
    public final Map<String, String[]> catalogs = new LinkedHashMap<>();
    public final McsMessages messages = new McsMessages();
    public final McsContacts contacts = new McsContacts();
    private final AtomicInteger ids = new AtomicInteger(1000);
    private final AtomicInteger unavailable = new AtomicInteger();
    private HttpServer server;

    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** While on, the byte uploads to redirection URLs answer 500, as a store that refuses them. */
    public void failUploads(boolean on) {
        failUploads = on;
    }

    private volatile boolean failUploads;

    /** The next n calls answer 503, as a server that is down for a moment. */
    public void setUnavailableFor(int n) {
        unavailable.set(n);
    }

    /** A file the cloud already holds, as if uploaded earlier. */
    public synchronized Content put(String name, byte[] bytes, String digest) {
        Content c = new Content("c" + ids.incrementAndGet(), name, digest, bytes.length);
        c.bytes = bytes.clone();
        c.received = bytes.length;
        contents.put(c.id, c);
        return c;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (unavailable.getAndUpdate(n -> n > 0 ? n - 1 : 0) > 0) {
                reply(ex, 503, new byte[0], null);
                return;
            }
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/upload/") && !failUploads) {
                upload(ex, path.substring("/upload/".length()));
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/upload/")) {
                reply(ex, 500, new byte[0], null);
            } else if (path.startsWith("/download/")) {
                download(ex, path.substring("/download/".length()));
            } else if (path.equals("/contacts")) {
                reply(ex, 200, contacts.call(body, ex.getRequestURI().getQuery(), account(ex)).getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
            } else if (path.startsWith("/richlifeApp/")) {
                synchronized (this) {
                    authorizations.add(ex.getRequestHeaders().getFirst("Authorization"));
                }
                Element root = parse(body);
                String answer = root == null ? result("9000", "") : call(root, account(ex));
                reply(ex, 200, answer.getBytes(StandardCharsets.UTF_8), "text/xml; charset=UTF-8");
            } else {
                reply(ex, 404, new byte[0], null);
            }
        } catch (RuntimeException e) {
            reply(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    /** The account of the caller's Authorization ("Basic " and base64 of "mobile:account:token"), or "". */
    static String account(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            return "";
        }
        String[] parts = new String(java.util.Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 3);
        return parts.length == 3 ? parts[1] : "";
    }

    private synchronized String call(Element root, String account) {
        switch (root.getTagName()) {
            case "pcUploadFileRequest":
                return pcUploadFileRequest(root, account);
            case "downloadRequest": {
                Content c = contents.get(text(root, "contentID"));
                if (c == null || !c.complete() || (c.account != null && !c.account.equals(account))) {
                    return result("9010", "");
                }
                return result("0", "<String>" + url() + "/download/" + c.id + "</String>");
            }
            case "syncUploadTaskInfo": {
                StringBuilder list = new StringBuilder();
                NodeList infos = root.getElementsByTagName("liteTaskInfo");
                int count = 0;
                for (int i = 0; i < infos.getLength(); i++) {
                    String task = text((Element) infos.item(i), "taskID");
                    Content c = contents.get(uploadTasks.get(task));
                    if (c != null) {
                        count++;
                        list.append("<uploadTaskInfo><taskID>").append(task).append("</taskID><uploadURL>").append(url())
                                .append("/upload/").append(task).append("</uploadURL><fileUploadInfos length=\"1\"><fileUploadInfo><fName>")
                                .append(esc(c.name)).append("</fName><pgs>").append(c.received).append("</pgs><contentID>")
                                .append(c.id).append("</contentID></fileUploadInfo></fileUploadInfos></uploadTaskInfo>");
                    }
                }
                return count == 0 ? result("9012", "") : result("0", "<array length=\"" + count + "\">" + list + "</array>");
            }
            case "delUploadTask": {
                String task = text(root, "taskID");
                String contentId = uploadTasks.remove(task);
                if (contentId == null) {
                    return result("9012", "");
                }
                Content c = contents.get(contentId);
                if (c != null && !c.complete()) {
                    contents.remove(contentId);
                }
                return result("0", "");
            }
            case "createCatalogExt":
                return createCatalog(text(root, "parentCatalogID"), text(root, "newCatalogName"));
            default: {
                String answer = messages.call(root, account);
                return answer == null ? result("9000", "") : answer;
            }
        }
    }

    /** A new catalog under the parent; a name the parent already holds is refused (9405). */
    private String createCatalog(String parent, String name) {
        for (String[] c : catalogs.values()) {
            if (c[0].equals(parent) && c[1].equals(name)) {
                return result("9405", "");
            }
        }
        String id = parent + "cat" + ids.incrementAndGet();
        catalogs.put(id, new String[] {parent, name});
        return result("0", "<catalogInfo><catalogID>" + id + "</catalogID><catalogName>" + esc(name)
                + "</catalogName><parentCatalogId>" + parent + "</parentCatalogId></catalogInfo>");
    }

    /** Each file goes to the caller's account; one the account already holds (same digest and size) is not sent again. */
    private String pcUploadFileRequest(Element root, String account) {
        String task = "t" + ids.incrementAndGet();
        StringBuilder list = new StringBuilder();
        NodeList infos = root.getElementsByTagName("uploadContentInfo");
        for (int i = 0; i < infos.getLength(); i++) {
            Element info = (Element) infos.item(i);
            String name = text(info, "contentName");
            String digest = text(info, "digest");
            long size = Long.parseLong(text(info, "contentSize"));
            Content held = null;
            for (Content c : contents.values()) {
                if (c.complete() && !digest.isEmpty() && digest.equals(c.digest) && c.size == size
                        && (c.account == null || c.account.equals(account))) {
                    held = c;
                }
            }
            boolean needUpload = held == null;
            if (needUpload) {
                held = new Content("c" + ids.incrementAndGet(), name, digest, size);
                held.account = account;
                contents.put(held.id, held);
                uploadTasks.put(task, held.id);
            }
            list.append("<newContent><contentID>").append(held.id).append("</contentID><contentName>")
                    .append(esc(name)).append("</contentName><isNeedUpload>").append(needUpload ? 1 : 0)
                    .append("</isNeedUpload><fileEtag>").append(held.id.substring(1)).append("</fileEtag><fileVersion>1</fileVersion></newContent>");
        }
        return result("0", "<uploadResult><uploadTaskID>" + task + "</uploadTaskID><redirectionUrl>" + url()
                + "/upload/" + task + "</redirectionUrl><newContentIDList length=\"" + infos.getLength() + "\">"
                + list + "</newContentIDList></uploadResult>");
    }

    /** Takes the body as it comes: the bytes that arrive before the client goes away stay held. */
    private void upload(HttpExchange ex, String task) throws IOException {
        Content c;
        synchronized (this) {
            String contentId = uploadTasks.get(task);
            c = contentId == null ? null : contents.get(contentId);
        }
        if (c != null) {
            long at = rangeStart(ex.getRequestHeaders().getFirst("Range"));
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                synchronized (this) {
                    n = (int) Math.max(0, Math.min(n, c.size - at));
                    System.arraycopy(buf, 0, c.bytes, (int) at, n);
                    at += n;
                    c.received = Math.max(c.received, at);
                    if (c.complete()) {
                        uploadTasks.remove(task);
                    }
                }
            }
        }
        reply(ex, c == null ? 404 : 200, result(c == null ? "9012" : "0", "").getBytes(StandardCharsets.UTF_8),
                "text/xml; charset=UTF-8");
    }

    private void download(HttpExchange ex, String id) throws IOException {
        Content c;
        synchronized (this) {
            c = contents.get(id);
        }
        if (c == null || !c.complete()) {
            reply(ex, 404, new byte[0], null);
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        synchronized (this) {
            ranges.add(range);
        }
        int start = (int) Math.min(rangeStart(range), c.size);
        byte[] part = new byte[(int) c.size - start];
        System.arraycopy(c.bytes, start, part, 0, part.length);
        if (range != null) {
            ex.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + (c.size - 1) + "/" + c.size);
        }
        reply(ex, range == null ? 200 : 206, part, "application/octet-stream");
    }

    private static long rangeStart(String range) {
        if (range == null || !range.startsWith("bytes=")) {
            return 0;
        }
        String from = range.substring("bytes=".length()).split("-")[0].trim();
        return from.isEmpty() ? 0 : Long.parseLong(from);
    }

    static String result(String code, String children) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result resultCode=\"" + code + "\">" + children + "</result>";
    }

    private static Element parse(byte[] body) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(body));
            return doc.getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }

    static String text(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().add("Content-Type", type);
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }
}
