/*
 * Stand-in for the cloud's contacts sync service that the contacts-sync SDK's ContactManager
 * calls at "contacts" under the cloud address: a JSON-RPC auth/token/login that turns the cloud
 * token into a session, and the sync body (a "BEGIN[[" header of key=value lines, then vCards,
 * gzip for upload and download) that backs up, restores or lists an account's contacts. State in
 * memory, one address book per account (the account of the Authorization the login comes with).
 */
package standin.mcs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class McsContacts {

    /** One cloud contact: its name and, per vCard field (TEL;CELL, EMAIL;HOME, ...), its values. */
    public static class Card {
        public final String name;
        public final Map<String, LinkedHashSet<String>> fields = new LinkedHashMap<>();

        Card(String name) {
            this.name = name;
        }

        String vcard() {
            StringBuilder sb = new StringBuilder("BEGIN:VCARD\nVERSION:2.1\nN;CHARSET=UTF-8:").append(name).append(";;;;;;\n");
            fields.forEach((key, values) -> sb.append(key).append(':').append(String.join("\\/", values)).append('\n'));
            return sb.append("END:VCARD\n").toString();
        }
    }

    /** The address book of each account. */
    public final Map<String, List<Card>> books = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private int sessionCount;

    public synchronized String call(byte[] body, String query, String account) throws IOException {
        if (body.length > 1 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
                body = in.readAllBytes();
            }
        }
        String text = new String(body, StandardCharsets.UTF_8);
        if (text.startsWith("{")) {
            return login(text, account);
        }
        Map<String, String> head = new HashMap<>();
        int end = text.indexOf("\n\n");
        for (String line : text.substring(0, Math.max(end, 0)).split("\n")) {
            int i = line.indexOf('=');
            if (i > 0) {
                head.put(line.substring(0, i), line.substring(i + 1));
            }
        }
        String session = head.getOrDefault("mcontact_session", head.get("session"));
        List<Card> book = books.get(sessions.get(session));
        if (book == null) {
            return "errorCode:-32032\nerrorMsg:session invalid\n\n";
        }
        String cards = end < 0 ? "" : text.substring(end + 2).replace("]]END", "");
        switch (String.valueOf(head.get("action"))) {
            case "upload":
                return upload(book, cards);
            case "download": {
                StringBuilder all = new StringBuilder();
                book.forEach(c -> all.append(c.vcard()));
                return counts(0, 0, book.size(), book.size()) + all;
            }
            case "queryMcloud":
                return list(book, query);
            default:
                return "errorCode:-32601\nerrorMsg:unknown action\n\n";
        }
    }

    /** The JSON page of a book that a list request asks for (offset and size in the query). */
    private static String list(List<Card> book, String query) {
        int offset = Integer.parseInt(query.replaceAll(".*offset=(\\d+).*", "$1"));
        int size = Integer.parseInt(query.replaceAll(".*size=(\\d+).*", "$1"));
        StringBuilder list = new StringBuilder();
        for (int i = offset; i < Math.min(book.size(), offset + size); i++) {
            Card c = book.get(i);
            list.append(list.length() == 0 ? "" : ",").append("{\"contactId\":\"").append(i + 1).append("\",\"name\":\"")
                    .append(c.name).append('"');
            for (Map.Entry<String, LinkedHashSet<String>> f : c.fields.entrySet()) {
                String key = f.getKey().equals("TEL;CELL") ? "mobile" : f.getKey().startsWith("TEL") ? "otherTel"
                        : f.getKey().equals("EMAIL;OTHER") ? "otherMail" : "email";
                list.append(",\"").append(key).append("\":[\"").append(String.join("\",\"", f.getValue())).append("\"]");
            }
            list.append('}');
        }
        return "{\"result\":{\"total\":" + book.size() + ",\"contact_list\":[" + list + "]}}";
    }

    private String login(String json, String account) {
        Matcher m = Pattern.compile("\"token\":\"([^\"]*)\"").matcher(json);
        if (!m.find() || m.group(1).isEmpty() || account.isEmpty()) {
            return "{\"error\":{\"code\":-32602,\"message\":\"token missing\"}}";
        }
        String session = "cs" + (++sessionCount);
        sessions.put(session, account);
        books.computeIfAbsent(account, k -> new ArrayList<>());
        return "{\"result\":{\"session\":\"" + session + "\",\"user_id\":\"u" + account
                + "\",\"expires_in\":\"7200\"}}";
    }

    /**
     * Adds each card the book lacks. A card whose name the book holds is merged into that card:
     * new values are added (an update), and a card that adds nothing changes nothing.
     */
    private String upload(List<Card> book, String cards) {
        int added = 0;
        int updated = 0;
        int sent = 0;
        for (String block : cards.split("END:VCARD")) {
            if (!block.contains("BEGIN:VCARD")) {
                continue;
            }
            sent++;
            Card card = null;
            for (String line : block.split("\n")) {
                int i = line.indexOf(':');
                if (line.startsWith("N;")) {
                    card = new Card(line.substring(i + 1).split(";", -1)[0]);
                } else if (card != null && (line.startsWith("TEL") || line.startsWith("EMAIL"))) {
                    card.fields.computeIfAbsent(line.substring(0, i), k -> new LinkedHashSet<>())
                            .addAll(List.of(line.substring(i + 1).split("\\\\/")));
                }
            }
            if (card == null) {
                continue;
            }
            Card held = null;
            for (Card c : book) {
                if (c.name.equals(card.name)) {
                    held = c;
                }
            }
            if (held == null) {
                book.add(card);
                added++;
            } else if (merge(held, card)) {
                updated++;
            }
        }
        return counts(added, updated, book.size(), sent);
    }

    private static boolean merge(Card into, Card from) {
        boolean changed = false;
        for (Map.Entry<String, LinkedHashSet<String>> f : from.fields.entrySet()) {
            changed |= into.fields.computeIfAbsent(f.getKey(), k -> new LinkedHashSet<>()).addAll(f.getValue());
        }
        return changed;
    }

    private static String counts(int added, int updated, int total, int synced) {
        return "errorCode:0\nserverAddIds:" + added + "\nserverUpdateIds:" + updated + "\nserverDeleteIds:0\nserverafter:"
                + total + "\nserverfail:0\nserverNotSync:" + synced + "\n\n";
    }
}
