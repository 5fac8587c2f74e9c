package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * The cloud stand-in's family service (JSON operations under /andAlbum/openApi/): family clouds and
 * their members, each family's albums, the family files' folders, and the benefit limits. Album
 * contents are the uploaded files (CloudServer's contents) whose catalog path ends with the
 * album's id. Only a family's members see or change it. A member saves files and folders of the
 * personal drive into the family (copies of them); the personal drive is CloudServer's.
 */
public class FamilyAlbums {
    /** The reply code of a family the caller does not belong to (or that does not exist). */
    public static final String NOT_A_MEMBER = "1809011501";
    /** The reply code of a request without a needed name or id. */
    public static final String BAD_REQUEST = "1809010002";
    public static final int MEMBER_LIMIT = 10;
    public static final int FAMILY_LIMIT = 3;

    static class Family {
        final String id;
        String name;
        /** account to nickname, the creator first */
        final Map<String, String> members = new LinkedHashMap<>();
        final Map<String, Album> albums = new LinkedHashMap<>();
        /** members who hide the family on their TV */
        final java.util.Set<String> hiddenOnTV = new java.util.HashSet<>();

        Family(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    static class Album {
        String id;
        String name;
        String owner;
        String updated;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, CloudServer.Content> contents;
    /** The personal drive's folders (id to {owner, parent id, name, ...}) and whether a catalog is an account's own. */
    private final Map<String, String[]> drive;
    private final java.util.function.BiPredicate<String, String> inDrive;
    private final Supplier<String> baseUrl;
    /** In the order they were made. */
    private final Map<String, Family> families = java.util.Collections.synchronizedMap(new LinkedHashMap<>());
    /** Family file folders: id to {family id, parent path, name}. */
    private final Map<String, String[]> folders = new ConcurrentHashMap<>();

    FamilyAlbums(Map<String, CloudServer.Content> contents, Map<String, String[]> drive, java.util.function.BiPredicate<String, String> inDrive, Supplier<String> baseUrl) {
        this.contents = contents;
        this.drive = drive;
        this.inDrive = inDrive;
        this.baseUrl = baseUrl;
    }

    // ---- what a test or the start command sets up ----

    /** Makes a family of the given members (the first one made it) and returns its id. */
    public String addFamily(String name, String... members) {
        Family family = new Family("FC" + Long.toHexString(random.nextLong()), name);
        for (String member : members) family.members.put(member, member);
        families.put(family.id, family);
        return family.id;
    }

    /** Makes an album in a family and returns its id. */
    public String addAlbum(String familyId, String name, String owner) {
        return album(families.get(familyId), name, owner).id;
    }

    /** Deletes an album, as another member's phone does. */
    public void removeAlbum(String familyId, String albumId) {
        families.get(familyId).albums.remove(albumId);
    }

    /** Makes a folder at the top of a family's files and returns its id. */
    public String addFolder(String familyId, String name) {
        String id = "FD" + Long.toHexString(random.nextLong());
        folders.put(id, new String[]{familyId, "FR" + familyId, name});
        return id;
    }

    /** The names of a family's albums, in the order they were made. */
    public List<String> albumNames(String familyId) {
        List<String> names = new ArrayList<>();
        for (Album album : families.get(familyId).albums.values()) names.add(album.name);
        return names;
    }

    /** The members who hide the family on their TV. */
    public java.util.Set<String> hiddenOnTV(String familyId) {
        return families.get(familyId).hiddenOnTV;
    }

    /** The names of the files in an album. */
    public List<String> contentNames(String albumId) {
        List<String> names = new ArrayList<>();
        for (CloudServer.Content c : albumContents(albumId)) names.add(c.name);
        return names;
    }

    private Album album(Family family, String name, String owner) {
        Album album = new Album();
        album.id = "P" + Long.toHexString(random.nextLong());
        album.name = name;
        album.owner = owner;
        album.updated = now();
        family.albums.put(album.id, album);
        return album;
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date());
    }

    private static String str(JsonObject req, String name) {
        JsonElement e = req.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int page(JsonObject req, String name, int fallback) {
        JsonObject page = req.has("pageInfo") ? req.getAsJsonObject("pageInfo") : null;
        return page == null || !page.has(name) ? fallback : page.get(name).getAsInt();
    }

    private static JsonObject account(String account) {
        JsonObject info = new JsonObject();
        info.addProperty("account", account);
        info.addProperty("accountType", "1");
        return info;
    }

    /** Answers a family operation; false when the operation is not one of the family service's. */
    boolean handle(String op, String owner, JsonObject req, JsonObject rsp, JsonObject result) {
        if (op.equals("queryFamilyCloud")) {
            String only = str(req, "CloudID");
            JsonArray list = new JsonArray();
            for (Family family : new ArrayList<>(families.values())) {
                if (!family.members.containsKey(owner) || only != null && !only.equals(family.id)) continue;
                JsonObject cloud = new JsonObject();
                cloud.addProperty("cloudID", family.id);
                cloud.addProperty("cloudName", family.name);
                cloud.addProperty("cloudNickName", family.members.get(owner));
                cloud.add("commonAccountInfo", account(family.members.keySet().iterator().next()));
                list.add(cloud);
            }
            rsp.add("familyCloudList", list);
            rsp.addProperty("totalCount", list.size());
            result.addProperty("resultCode", "0");
            return true;
        }
        if (op.equals("queryAvailableBenefit")) {
            rsp.addProperty("memberLimit", MEMBER_LIMIT);
            rsp.addProperty("familyLimit", FAMILY_LIMIT);
            result.addProperty("resultCode", "0");
            return true;
        }
        if (op.equals("createFamilyCloud")) {
            String name = str(req, "cloudName");
            if (name == null || name.trim().isEmpty()) {
                result.addProperty("resultCode", BAD_REQUEST);
            } else {
                rsp.addProperty("cloudID", addFamily(name, owner));
                result.addProperty("resultCode", "0");
            }
            return true;
        }
        if (op.equals("getIndividualContent")) { // one page of the caller's files in the personal drive, of the type asked (0: all)
            int type = req.has("contentType") ? req.get("contentType").getAsInt() : 0;
            List<CloudServer.Content> held = new ArrayList<>();
            for (CloudServer.Content c : contents.values()) {
                if (c.owner.equals(owner) && inDrive.test(owner, c.catalogId) && (type == 0 || type == CloudServer.contentType(CloudServer.suffix(c.name)))) held.add(c);
            }
            held.sort((a, b) -> a.name.compareTo(b.name));
            int start = Math.max(1, req.has("startNumber") ? req.get("startNumber").getAsInt() : 1);
            int end = req.has("endNumber") ? req.get("endNumber").getAsInt() : held.size();
            JsonArray list = new JsonArray();
            for (int i = start - 1; i < Math.min(end, held.size()); i++) list.add(content(held.get(i)));
            rsp.add("contentList", list);
            result.addProperty("resultCode", "0");
            return true;
        }
        if (!op.matches("queryCloudMember|wechatInvitation|queryCloudPhoto|createCloudPhoto|modifyCloudPhoto|deleteCloudPhoto"
                + "|queryContentInfo|deleteContents|copyContents|copyContentsMCS|queryContentListV2|createCloudDocV2|modifyFamilyCloud"
                + "|modifyCloudMember|quitFamilyCloud|deleteFamilyCloud|hideFamilyCloudOnTV|deleteCloudMember")) {
            return false;
        }
        String familyId = str(req, op.startsWith("copyContents") ? "destCloudID" : "cloudID");
        Family family = familyId == null ? albumFamily(str(req, "catalogID")) : families.get(familyId);
        if (family == null || !family.members.containsKey(owner)) {
            result.addProperty("resultCode", NOT_A_MEMBER);
            return true;
        }
        result.addProperty("resultCode", "0");
        boolean creator = family.members.keySet().iterator().next().equals(owner);
        switch (op) {
            case "modifyFamilyCloud":
            case "deleteFamilyCloud":
            case "deleteCloudMember":
                if (!creator) {
                    result.addProperty("resultCode", BAD_REQUEST); // only the family's maker
                } else if (op.equals("modifyFamilyCloud")) {
                    family.name = String.valueOf(str(req, "cloudName"));
                } else if (op.equals("deleteFamilyCloud")) {
                    families.remove(family.id);
                } else {
                    for (JsonElement m : req.getAsJsonArray("memberAccountInfo")) {
                        String member = m.getAsJsonObject().get("account").getAsString();
                        if (!member.equals(owner)) family.members.remove(member);
                    }
                }
                break;
            case "modifyCloudMember":
                family.members.put(owner, String.valueOf(str(req, "cloudNickName")));
                break;
            case "quitFamilyCloud":
                family.members.remove(owner);
                break;
            case "hideFamilyCloudOnTV":
                if (req.has("hiddenOnTV") && req.get("hiddenOnTV").getAsInt() == 1) family.hiddenOnTV.add(owner);
                else family.hiddenOnTV.remove(owner);
                break;
            case "queryCloudMember": { // one page of the members
                JsonArray list = new JsonArray();
                int size = page(req, "pageSize", 99);
                int from = (page(req, "pageNum", 1) - 1) * size;
                for (Map.Entry<String, String> m : new ArrayList<>(family.members.entrySet()).subList(
                        Math.min(from, family.members.size()), Math.min(from + size, family.members.size()))) {
                    JsonObject member = new JsonObject();
                    member.add("commonAccountInfo", account(m.getKey()));
                    member.addProperty("cloudNickName", m.getValue());
                    member.addProperty("nickname", m.getValue());
                    member.addProperty("relation", m.getKey().equals(family.members.keySet().iterator().next()) ? 0 : 1); // 0: its maker
                    member.addProperty("hiddenOnTV", family.hiddenOnTV.contains(m.getKey()) ? "1" : "0");
                    list.add(member);
                }
                rsp.add("cloudMemberList", list);
                rsp.addProperty("totalCount", String.valueOf(family.members.size()));
                break;
            }
            case "wechatInvitation":
                rsp.addProperty("invitationURL", baseUrl.get() + "/invite");
                rsp.addProperty("invitationCode", family.id);
                break;
            case "queryCloudPhoto": {
                int size = page(req, "pageSize", 99);
                int from = (page(req, "pageNum", 1) - 1) * size;
                List<Album> albums = new ArrayList<>(family.albums.values());
                JsonArray list = new JsonArray();
                for (int i = from; i < Math.min(albums.size(), from + size); i++) {
                    Album album = albums.get(i);
                    JsonObject photo = new JsonObject();
                    photo.addProperty("cloudID", family.id);
                    photo.addProperty("photoID", album.id);
                    photo.addProperty("photoName", album.name);
                    photo.addProperty("lastUpdateTime", album.updated);
                    photo.addProperty("contentNum", albumContents(album.id).size());
                    photo.add("commonAccountInfo", account(album.owner));
                    list.add(photo);
                }
                rsp.add("cloudPhotoList", list);
                rsp.addProperty("totalCount", albums.size());
                break;
            }
            case "createCloudPhoto": {
                String name = str(req, "photoName");
                if (name == null || name.trim().isEmpty()) {
                    result.addProperty("resultCode", BAD_REQUEST);
                    break;
                }
                rsp.addProperty("photoID", album(family, name, owner).id);
                break;
            }
            case "modifyCloudPhoto":
            case "deleteCloudPhoto": {
                Album album = family.albums.get(String.valueOf(str(req, "photoID")));
                String name = str(req, "photoName");
                if (album == null || op.equals("modifyCloudPhoto") && (name == null || name.trim().isEmpty())) {
                    result.addProperty("resultCode", BAD_REQUEST);
                } else if (op.equals("modifyCloudPhoto")) {
                    album.name = name;
                    album.updated = now();
                } else {
                    family.albums.remove(album.id);
                }
                break;
            }
            case "queryContentInfo": {
                List<CloudServer.Content> held = albumContents(str(req, "catalogID"));
                int start = Math.max(1, req.has("startNumber") ? req.get("startNumber").getAsInt() : 1);
                int end = req.has("endNumber") ? req.get("endNumber").getAsInt() : held.size();
                JsonArray list = new JsonArray();
                for (int i = start - 1; i < Math.min(end, held.size()); i++) list.add(content(held.get(i)));
                JsonObject disk = new JsonObject();
                disk.add("contentList", list);
                disk.addProperty("nodeCount", held.size());
                rsp.add("getDiskResult", disk);
                break;
            }
            case "deleteContents":
                for (JsonElement id : req.getAsJsonArray("contentIDList")) {
                    CloudServer.Content c = contents.get(id.getAsString());
                    if (c != null && c.owner.equals(owner)) contents.remove(c.id);
                }
                break;
            case "copyContents": {
                String dest = str(req, "destPath");
                JsonArray copies = new JsonArray();
                for (JsonElement id : req.getAsJsonArray("contentIDList")) {
                    CloudServer.Content c = contents.get(id.getAsString());
                    if (c == null) continue;
                    JsonObject made = new JsonObject();
                    made.addProperty("rstID", copy(c, dest, owner));
                    copies.add(made);
                }
                rsp.add("contentList", copies);
                break;
            }
            case "copyContentsMCS": { // files and folders of the caller's drive, each sent as its path, into an album (1000), the music (1001) or the files (1002)
                String dest = String.valueOf(str(req, "destPath")), at = dest.substring(dest.lastIndexOf('/') + 1);
                int type = req.has("destType") ? req.get("destType").getAsInt() : 0;
                boolean ours = type == 1000 ? family.albums.containsKey(at) : type == 1001 ? dest.equals("FM" + family.id) : type == 1002
                        && (dest.equals("FR" + family.id) || dest.startsWith("FR" + family.id + "/") && folders.containsKey(at) && folders.get(at)[0].equals(family.id));
                List<String> files = ids(req, "contentList"), catalogs = ids(req, "catalogList");
                for (String id : files) ours &= contents.containsKey(id) && contents.get(id).owner.equals(owner) && inDrive.test(owner, contents.get(id).catalogId);
                for (String id : catalogs) ours &= drive.containsKey(id) && inDrive.test(owner, id);
                if (!ours) {
                    result.addProperty("resultCode", BAD_REQUEST);
                    break;
                }
                for (String id : files) copy(contents.get(id), dest, owner);
                for (String id : catalogs) copyFolder(family, id, dest, owner);
                if (type == 1000) family.albums.get(at).updated = now();
                break;
            }
            case "queryContentListV2": {
                String path = str(req, "path");
                if (path == null || path.isEmpty()) path = (req.has("catalogType") && req.get("catalogType").getAsInt() == 2 ? "FM" : "FR") + family.id; // the music folder, or the top
                JsonArray catalogs = new JsonArray();
                for (Map.Entry<String, String[]> e : folders.entrySet()) {
                    if (e.getValue()[0].equals(family.id) && e.getValue()[1].equals(path)) {
                        catalogs.add(folder(e.getKey(), e.getValue()));
                    }
                }
                JsonArray files = new JsonArray();
                for (CloudServer.Content c : contents.values()) {
                    if (path.equals(c.catalogId)) files.add(content(c));
                }
                rsp.addProperty("path", path);
                rsp.add("cloudCatalogList", catalogs);
                rsp.add("cloudContentList", files);
                break;
            }
            case "createCloudDocV2": {
                String name = str(req, "docLibName");
                String path = str(req, "path");
                if (name == null || name.trim().isEmpty() || path == null) {
                    result.addProperty("resultCode", BAD_REQUEST);
                    break;
                }
                String id = "FD" + Long.toHexString(random.nextLong());
                String[] held = {family.id, path, name};
                folders.put(id, held);
                rsp.add("cloudCatalogInfo", folder(id, held));
                break;
            }
            default:
                break;
        }
        return true;
    }

    /** The last part of each path of a request's list (none when it is not sent). */
    private static List<String> ids(JsonObject req, String name) {
        List<String> ids = new ArrayList<>();
        if (req.has(name)) for (JsonElement e : req.getAsJsonArray(name)) ids.add(e.getAsString().substring(e.getAsString().lastIndexOf('/') + 1));
        return ids;
    }

    /** A copy of a file, the caller's, in the given place; its id. */
    private String copy(CloudServer.Content c, String dest, String owner) {
        CloudServer.Content copy = new CloudServer.Content();
        copy.id = "C" + Long.toHexString(random.nextLong());
        copy.name = c.name;
        copy.catalogId = dest;
        copy.owner = owner;
        copy.bytes = c.bytes;
        contents.put(copy.id, copy);
        return copy.id;
    }

    /** A folder of the personal drive made again, with its files and folders, under a path of the family's files. */
    private void copyFolder(Family family, String id, String path, String owner) {
        String made = "FD" + Long.toHexString(random.nextLong());
        folders.put(made, new String[]{family.id, path, drive.get(id)[2]});
        for (CloudServer.Content c : new ArrayList<>(contents.values())) if (id.equals(c.catalogId)) copy(c, path + "/" + made, owner);
        for (Map.Entry<String, String[]> e : drive.entrySet()) if (id.equals(e.getValue()[1])) copyFolder(family, e.getKey(), path + "/" + made, owner);
    }

    private JsonObject folder(String id, String[] held) {
        JsonObject folder = new JsonObject();
        folder.addProperty("catalogID", id);
        folder.addProperty("catalogName", held[2]);
        folder.addProperty("cloudId", held[0]);
        return folder;
    }

    /** The family an album (catalogID: the album id, or a path ending with it) belongs to. */
    private Family albumFamily(String catalogId) {
        if (catalogId == null) return null;
        String albumId = catalogId.substring(catalogId.lastIndexOf('/') + 1);
        for (Family family : new ArrayList<>(families.values())) {
            if (family.albums.containsKey(albumId)) return family;
        }
        return null;
    }

    /** Whether the account is a member of the family and the file lies in one of its albums or folders. */
    boolean memberHolds(String familyId, String account, CloudServer.Content c) {
        Family family = families.get(familyId);
        if (family == null || !family.members.containsKey(account) || c.catalogId == null) return false;
        String folder = c.catalogId.substring(c.catalogId.lastIndexOf('/') + 1);
        String[] held = folders.get(folder);
        return family.albums.containsKey(folder) || held != null && held[0].equals(family.id);
    }

    private List<CloudServer.Content> albumContents(String catalogId) {
        String albumId = catalogId.substring(catalogId.lastIndexOf('/') + 1);
        List<CloudServer.Content> held = new ArrayList<>();
        for (CloudServer.Content c : contents.values()) {
            if (c.catalogId != null && (c.catalogId.equals(albumId) || c.catalogId.endsWith("/" + albumId))) held.add(c);
        }
        held.sort((a, b) -> (b.updateTime + b.id).compareTo(a.updateTime + a.id)); // newest first, as the album's days are grouped
        return held;
    }

    private JsonObject content(CloudServer.Content c) {
        JsonObject file = new JsonObject();
        file.addProperty("contentID", c.id);
        file.addProperty("contentName", c.name);
        file.addProperty("contentSize", c.bytes.length);
        String suffix = c.name.substring(c.name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        file.addProperty("contentSuffix", suffix);
        file.addProperty("contentType", CloudServer.contentType(suffix));
        file.addProperty("thumbnailURL", baseUrl.get() + "/files/" + c.id);
        file.addProperty("bigthumbnailURL", baseUrl.get() + "/files/" + c.id);
        if (suffix.matches("mp3|m4a|wav|mp4|mov")) { // music and videos play from their bytes here; nothing is transcoded
            for (String address : new String[]{"presentURL", "presentLURL", "presentHURL"}) file.addProperty(address, baseUrl.get() + "/files/" + c.id);
        }
        for (String name : new String[]{"updateTime", "lastUpdateTime"}) file.addProperty(name, c.updateTime); // an album's contents read the first name, the personal and family file lists the second
        file.addProperty("modifier", c.owner);
        return file;
    }
}
