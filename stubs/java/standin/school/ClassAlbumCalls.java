package standin.school;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in school server, the class album calls of the HTTP side (tests and the start command
 * only): the classes of the user that xxtId names, each class's albums (listed, created, renamed,
 * deleted), the photo files uploaded to an album (reportUploadFiles, a multipart form whose files are
 * kept in the server's files, each answered with its address) and each album's photos (added,
 * listed a page after a detail id, deleted). Answers are
 * AckBase JSON ({errCode, errMsg, data}); a blank album name or an unknown album is refused. In
 * memory.
 */
class ClassAlbumCalls {

    static class Album {
        int albumId, classId;
        String albumName;
        long createTime = System.currentTimeMillis(), updateTime = createTime;
        final List<Map<String, Object>> photos = new ArrayList<>();
    }

    private final SchoolStore store;
    private final AtomicInteger ids = new AtomicInteger(5000);
    /** album id -> album */
    final Map<Integer, Album> albums = new ConcurrentHashMap<>();

    /** path -> bytes of the files the HTTP side serves */
    private final Map<String, byte[]> files;

    ClassAlbumCalls(SchoolStore store, Map<String, byte[]> files) {
        this.store = store;
        this.files = files;
    }

    /**
     * A multipart form (its body read as ISO-8859-1) as a form: text fields under their names,
     * each file under "file:" + its part number + ":" + its part's name + ":" + its file name, its bytes as ISO-8859-1.
     */
    static Map<String, String> parts(String body, String boundary) {
        Map<String, String> form = new TreeMap<>();
        String[] parts = body.split("--" + Pattern.quote(boundary));
        for (int i = 1; i < parts.length; i++) {
            int end = parts[i].indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String head = parts[i].substring(0, end);
            String value = parts[i].substring(end + 4, Math.max(end + 4, parts[i].length() - 2));
            String name = field(head, "name");
            String fileName = field(head, "filename");
            if (fileName != null) {
                form.put("file:" + i + ":" + name + ":" + fileName, value);
            } else if (name != null) {
                form.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /**
     * Keeps each file of a form that parts(...) read under folder + "/" + a new id + "/" + its file
     * name in files; the whole addresses they are served at, in the form's order, each with its part's name.
     */
    static Map<String, String> keepFiles(Map<String, String> form, String folder, AtomicInteger ids, Map<String, byte[]> files) {
        Map<String, String> paths = new LinkedHashMap<>();
        for (Map.Entry<String, String> part : form.entrySet()) {
            if (part.getKey().startsWith("file:")) {
                String[] key = part.getKey().split(":", 4); // file, part number, part name, file name
                String path = folder + "/" + ids.incrementAndGet() + "/" + key[3];
                files.put(path, part.getValue().getBytes(StandardCharsets.ISO_8859_1));
                paths.put(SchoolServer.httpBase() + path, key[2]);
            }
        }
        return paths;
    }

    private static String field(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    Object answer(String name, Map<String, String> form) {
        switch (name) {
            case "albumUserClass": {
                SchoolStore.User user = userOf(form.get("xxtId"));
                if (user == null) {
                    return ack(1, "unknown user", null);
                }
                List<Map<String, Object>> classes = new ArrayList<>();
                for (SchoolStore.ClassEntry entry : user.classes) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("className", entry.name);
                    item.put("classId", entry.classId);
                    item.put("albumNum", albumsOf((int) entry.classId).size());
                    classes.add(item);
                }
                return ack(0, "", classes);
            }
            case "queryClassReportAlbums": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Album album : albumsOf(toInt(form.get("classId")))) {
                    list.add(describe(album));
                }
                return ack(0, "", list);
            }
            case "addClassReportAlbum": {
                String albumName = form.get("albumName");
                if (albumName == null || albumName.trim().isEmpty()) {
                    return ack(1, "blank album name", null);
                }
                Album album = new Album();
                album.albumId = ids.incrementAndGet();
                album.classId = toInt(form.get("classId"));
                album.albumName = albumName;
                albums.put(album.albumId, album);
                return ack(0, "", describe(album));
            }
            case "reportUploadFiles": {
                if (albums.get(toInt(form.get("albumId"))) == null) {
                    return ack(1, "unknown album " + form.get("albumId"), null);
                }
                List<Map<String, Object>> uploaded = new ArrayList<>();
                for (String path : keepFiles(form, "classAlbum", ids, files).keySet()) {
                    Map<String, Object> photo = new LinkedHashMap<>();
                    photo.put("thumbUrl", path);
                    photo.put("url", path);
                    photo.put("originalUrl", path);
                    uploaded.add(photo);
                }
                return ack(0, "", uploaded);
            }
            case "updateClassReportAlbumName":
            case "deleteClassReportAlbum":
            case "addClassReportPhotos":
            case "queryClassReportPhotos":
            case "deleteClassReportPhotos":
                return onAlbum(name, albums.get(toInt(form.get("albumId"))), form);
            default:
                return null;
        }
    }

    private Object onAlbum(String name, Album album, Map<String, String> form) {
        if (album == null) {
            return ack(1, "unknown album " + form.get("albumId"), null);
        }
        album.updateTime = System.currentTimeMillis();
        switch (name) {
            case "updateClassReportAlbumName":
                album.albumName = form.get("albumName");
                return ack(0, "", null);
            case "deleteClassReportAlbum":
                albums.remove(album.albumId);
                return ack(0, "", null);
            case "addClassReportPhotos":
                try {
                    JSONArray urls = new JSONArray(form.get("urls"));
                    for (int i = 0; i < urls.length(); i++) {
                        JSONObject sent = urls.getJSONObject(i);
                        Map<String, Object> photo = new LinkedHashMap<>();
                        photo.put("detailId", ids.incrementAndGet());
                        photo.put("thumbUrl", sent.optString("thumbUrl", sent.optString("url")));
                        photo.put("url", sent.optString("url"));
                        photo.put("originalUrl", sent.optString("originalUrl", sent.optString("url")));
                        photo.put("createTime", album.updateTime);
                        album.photos.add(photo);
                    }
                } catch (JSONException | NullPointerException e) {
                    return ack(1, "bad photo list", null);
                }
                return ack(0, "", null);
            case "queryClassReportPhotos": {
                int after = toInt(form.get("detailId"));
                int pageSize = Math.max(1, toInt(form.get("pageSize")));
                List<Map<String, Object>> page = new ArrayList<>();
                for (Map<String, Object> photo : album.photos) {
                    if ((Integer) photo.get("detailId") > after && page.size() < pageSize) {
                        page.add(photo);
                    }
                }
                return ack(0, "", page);
            }
            default: {
                List<String> gone = List.of(String.valueOf(form.get("photoIds")).split(","));
                album.photos.removeIf(photo -> gone.contains(String.valueOf(photo.get("detailId"))));
                return ack(0, "", null);
            }
        }
    }

    private List<Album> albumsOf(int classId) {
        List<Album> list = new ArrayList<>();
        for (Album album : albums.values()) {
            if (album.classId == classId) {
                list.add(album);
            }
        }
        return list;
    }

    private static Map<String, Object> describe(Album album) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("albumId", album.albumId);
        item.put("albumName", album.albumName);
        item.put("thumbUrl", album.photos.isEmpty() ? "" : album.photos.get(0).get("thumbUrl"));
        item.put("picNumber", album.photos.size());
        item.put("createTime", album.createTime);
        item.put("updateTime", album.updateTime);
        return item;
    }

    private SchoolStore.User userOf(String xxtId) {
        for (SchoolStore.User user : store.usersByPhone.values()) {
            for (SchoolStore.Identity identity : user.identities) {
                if (identity.xxtUserId != null && identity.xxtUserId.equals(xxtId)) {
                    return user;
                }
            }
        }
        return null;
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    private static Map<String, Object> ack(int errCode, String errMsg, Object data) {
        Map<String, Object> ack = new LinkedHashMap<>();
        ack.put("errCode", errCode);
        ack.put("errMsg", errMsg);
        ack.put("data", data);
        return ack;
    }
}
