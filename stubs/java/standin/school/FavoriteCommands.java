package standin.school;

import com.obnolio.microschool.protocol.MessageContent;
import com.obnolio.microschool.protocol.UserFavoriteProtocol;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in school server, the favourites command (0x1227) of the socket side (tests and the start
 * command only): each user's folders with the ids of the messages filed in them, listed (1), read
 * with the messages' content (2), created (3), renamed (4), deleted (5), filled (6), emptied of
 * messages (7) and moved between (8), and named in the account's activation answer. An unknown folder
 * or a blank name is refused. In memory.
 */
public class FavoriteCommands {

    static class Folder {
        String name;
        final Set<Long> messageIds = new LinkedHashSet<>();
    }

    private final AtomicLong ids = new AtomicLong(700000);

    /** user id -> folder id -> folder */
    final Map<Long, Map<Long, Folder>> folders = new ConcurrentHashMap<>();

    byte[] answer(SchoolStore.User user, UserFavoriteProtocol p, Map<Long, MessageContent> messages) {
        if (user == null) {
            return SchoolSocketServer.refuse(p, 4648, "not logged in");
        }
        Map<Long, Folder> mine = folders.computeIfAbsent(user.userId, k -> new LinkedHashMap<>());
        switch (p.operaType) {
            case 1: {
                List<Long> folderIds = new ArrayList<>(mine.keySet());
                p.favoriteIDs = new long[folderIds.size()];
                p.messageIDs = new long[folderIds.size()][];
                for (int i = 0; i < folderIds.size(); i++) {
                    p.favoriteIDs[i] = folderIds.get(i);
                    p.messageIDs[i] = toArray(mine.get(folderIds.get(i)).messageIds);
                }
                break;
            }
            case 2: {
                int n = p.favoriteIDs == null ? 0 : p.favoriteIDs.length;
                p.favoriteNames = new String[n];
                p.favoritePreset = new byte[n];
                p.messageIDs = new long[n][];
                p.messageUserIdentitys = new byte[n][];
                p.contactUserIDs = new long[n][];
                p.contactUserAvatarURLs = new String[n][];
                p.contactUserAlias = new String[n][];
                p.types = new byte[n][];
                p.contentLengths = new int[n][];
                p.dateTimes = new java.util.Date[n][];
                p.contents = new byte[n][][];
                for (int i = 0; i < n; i++) {
                    Folder folder = mine.get(p.favoriteIDs[i]);
                    if (folder == null) {
                        return SchoolSocketServer.refuse(p, 4648, "unknown folder " + p.favoriteIDs[i]);
                    }
                    p.favoriteNames[i] = folder.name;
                    long[] msgIds = toArray(folder.messageIds);
                    int m = msgIds.length;
                    p.messageIDs[i] = msgIds;
                    p.messageUserIdentitys[i] = new byte[m];
                    p.contactUserIDs[i] = new long[m];
                    p.contactUserAvatarURLs[i] = new String[m];
                    p.contactUserAlias[i] = new String[m];
                    p.types[i] = new byte[m];
                    p.contentLengths[i] = new int[m];
                    p.dateTimes[i] = new java.util.Date[m];
                    p.contents[i] = new byte[m][];
                    for (int j = 0; j < m; j++) {
                        MessageContent msg = messages.get(msgIds[j]);
                        p.contactUserIDs[i][j] = msg == null ? 0 : msg.sender;
                        p.types[i][j] = msg == null ? 0 : (byte) msg.contentType;
                        p.contentLengths[i][j] = msg == null ? 0 : msg.length;
                        p.dateTimes[i][j] = msg == null || msg.date == null ? new java.util.Date(0) : msg.date;
                        p.contents[i][j] = msg == null ? null : msg.content;
                    }
                }
                break;
            }
            case 3:
                if (blank(p.favoriteName)) {
                    return SchoolSocketServer.refuse(p, 4648, "empty folder name");
                }
                Folder created = new Folder();
                created.name = p.favoriteName;
                p.favoriteID = ids.incrementAndGet();
                mine.put(p.favoriteID, created);
                break;
            case 4:
                if (blank(p.favoriteName)) {
                    return SchoolSocketServer.refuse(p, 4648, "empty folder name");
                }
                if (!mine.containsKey(p.favoriteID)) {
                    return SchoolSocketServer.refuse(p, 4648, "unknown folder " + p.favoriteID);
                }
                mine.get(p.favoriteID).name = p.favoriteName;
                break;
            case 5:
                if (mine.remove(p.favoriteID) == null) {
                    return SchoolSocketServer.refuse(p, 4648, "unknown folder " + p.favoriteID);
                }
                break;
            case 6:
            case 7:
            case 8: {
                long target = p.operaType == 8 ? p.srcFavoriteID : p.favoriteID;
                Folder folder = mine.get(target);
                Folder dest = p.operaType == 8 ? mine.get(p.destFavoriteID) : folder;
                if (folder == null || dest == null) {
                    return SchoolSocketServer.refuse(p, 4648, "unknown folder " + (folder == null ? target : p.destFavoriteID));
                }
                if (p.operaType == 6) {
                    folder.messageIds.add(p.messageID);
                } else if (p.operaType == 7 && p.messageDelIDs != null) {
                    for (long id : p.messageDelIDs) {
                        folder.messageIds.remove(id);
                    }
                } else if (p.operaType == 8 && p.messageReAllotIDs != null) {
                    for (long id : p.messageReAllotIDs) {
                        if (folder.messageIds.remove(id)) {
                            dest.messageIds.add(id);
                        }
                    }
                }
                break;
            }
            default:
                return SchoolSocketServer.refuse(p, 4648, "unknown operation " + p.operaType);
        }
        return SchoolSocketServer.reply(p, 4648);
    }

    /** The user's folders, their ids and names, as the activation answer (4610, 4732) carries them. */
    void fillFolders(com.obnolio.microschool.protocol.UserActiveProtocol p, long userId) {
        Map<Long, Folder> mine = folders.getOrDefault(userId, Map.of());
        p.favoriteIDs = toArray(mine.keySet());
        p.favoriteNames = mine.values().stream().map(folder -> folder.name).toArray(String[]::new);
    }

    /** The name of a user's folder. */
    public String folderName(long userId, long folderId) {
        return folders.get(userId).get(folderId).name;
    }

    /** The ids of the messages filed in a user's folder. */
    public Set<Long> messagesIn(long userId, long folderId) {
        return folders.get(userId).get(folderId).messageIds;
    }

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static long[] toArray(Set<Long> values) {
        return values.stream().mapToLong(Long::longValue).toArray();
    }
}
