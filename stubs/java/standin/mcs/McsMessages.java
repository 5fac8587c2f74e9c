/*
 * Stand-in for the cloud's message store behind richlifeApp IMessage: addMultiMsg, getUniMsg,
 * getMsgContacts and mgtMessageInfo. Messages are kept in memory as they were sent, each in the store
 * of the account that sent it; McsStandIn hands these calls on to it with the caller's account.
 */
package standin.mcs;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class McsMessages {

    /** A message the cloud holds, with the fields of its uniMsg element. */
    public static class Msg {
        /** The account whose message store holds it. */
        public String account;
        public String id, originId, sender, receiver, time, title, box;
        public int titleType, type, direction, read;

        /** The other party: the receiver of a sent message, the sender of a received one. */
        String contact() {
            return direction == 1 ? receiver : sender;
        }
    }

    public final List<Msg> messages = new ArrayList<>();
    /**
     * The cloud user id of an account, as the cloud's sign-in gave it at login (a test joins this store to the
     * sign-in stand-in); null while unknown.
     */
    public java.util.function.Function<String, String> userIds = account -> null;
    /** The preset catalogs of the boxes 1, 2 and 3 (sent, received, drafts), each after the account's user id. */
    private static final List<String> BOXES = Arrays.asList("00019700101000000033", "00019700101000000009", "00019700101000000014");
    private int ids;

    /** The reply to an IMessage call of the account, or null when the root is none of them. */
    synchronized String call(Element root, String account) {
        switch (root.getTagName()) {
            case "addMultiMsg":
                return addMultiMsg(root, account);
            case "getUniMsg":
                return getUniMsg(root, account);
            case "getMsgContacts":
                return getMsgContacts(root, account);
            case "mgtMessageInfo":
                return mgtMessageInfo(root, account);
            default:
                return null;
        }
    }

    private String addMultiMsg(Element root, String account) {
        StringBuilder added = new StringBuilder();
        StringBuilder dup = new StringBuilder();
        NodeList list = root.getElementsByTagName("uniMsg");
        int nAdded = 0;
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            Msg m = new Msg();
            m.account = account;
            m.originId = McsStandIn.text(e, "oID");
            m.sender = McsStandIn.text(e, "snd");
            m.receiver = McsStandIn.text(e, "rcv");
            m.time = McsStandIn.text(e, "t");
            m.title = McsStandIn.text(e, "ttl");
            m.box = McsStandIn.text(e, "ctlg");
            m.titleType = number(e, "ttlType");
            m.type = number(e, "mType");
            m.direction = number(e, "drct");
            m.read = number(e, "rdFlg");
            String seq = "<seq>" + McsStandIn.esc(m.originId) + "</seq>";
            if (find(m) != null) {
                dup.append("<dupMsgRt>").append(seq).append("</dupMsgRt>");
                continue;
            }
            m.id = "msg" + (++ids);
            messages.add(m);
            nAdded++;
            added.append("<succAddMsgRt>").append(seq).append("</succAddMsgRt>");
        }
        int nDup = list.getLength() - nAdded;
        return McsStandIn.result("0", "<addMultiMsgRt><succMsgRtList length=\"" + nAdded + "\">" + added
                + "</succMsgRtList><failMsgRtList length=\"0\"></failMsgRtList><dupMsgRtList length=\"" + nDup
                + "\">" + dup + "</dupMsgRtList></addMultiMsgRt>");
    }

    private Msg find(Msg m) {
        for (Msg held : messages) {
            if (held.account.equals(m.account) && held.sender.equals(m.sender) && held.receiver.equals(m.receiver) && held.time.equals(m.time)
                    && held.title.equals(m.title)) {
                return held;
            }
        }
        return null;
    }

    private String getUniMsg(Element root, String account) {
        List<String> boxes = Arrays.asList(McsStandIn.text(root, "ctlg").split(","));
        boolean withMms = number(root, "mType") == 5;
        String contact = number(root, "threadFlag") == 1 ? McsStandIn.text(root, "rcv") : "";
        List<Msg> found = new ArrayList<>();
        int unread = 0;
        for (Msg m : messages) {
            if (m.account.equals(account) && (boxes.contains(m.box) || boxes.get(0).isEmpty()) && (withMms || m.type == 0)
                    && (contact.isEmpty() || contact.equals(m.contact()))) {
                found.add(m);
                unread += m.read == 0 ? 1 : 0;
            }
        }
        Comparator<Msg> byTime = Comparator.comparing(m -> m.time);
        found.sort(number(root, "srtDr") == 1 ? byTime : byTime.reversed());
        List<Msg> page = page(found, number(root, "bNum"), number(root, "eNum"));
        StringBuilder list = new StringBuilder();
        for (Msg m : page) {
            list.append("<uniMsg><msgID>").append(m.id).append("</msgID><oID>").append(McsStandIn.esc(m.originId))
                    .append("</oID><snd>").append(McsStandIn.esc(m.sender)).append("</snd><rcv>")
                    .append(McsStandIn.esc(m.receiver)).append("</rcv><t>").append(m.time).append("</t><ttl>")
                    .append(McsStandIn.esc(m.title)).append("</ttl><ttlType>").append(m.titleType)
                    .append("</ttlType><mType>").append(m.type).append("</mType><drct>").append(m.direction)
                    .append("</drct><rdFlg>").append(m.read).append("</rdFlg><ctlg>").append(m.box)
                    .append("</ctlg></uniMsg>");
        }
        return McsStandIn.result("0", "<uniMsgSet><count>" + found.size() + "</count><unrdMsgSum>" + unread
                + "</unrdMsgSum><msgLst length=\"" + page.size() + "\">" + list + "</msgLst></uniMsgSet>");
    }

    private String getMsgContacts(Element root, String account) {
        String types = McsStandIn.text(root, "msgType");
        boolean withMms = types.length() > 2 && types.charAt(2) == '1';
        Map<String, List<Msg>> threads = new LinkedHashMap<>();
        for (Msg m : messages) {
            if (m.account.equals(account) && (withMms || m.type == 0)) {
                threads.computeIfAbsent(m.contact(), k -> new ArrayList<>()).add(m);
            }
        }
        List<String> contacts = page(new ArrayList<>(threads.keySet()), number(root, "startNum"), number(root, "endNum"));
        StringBuilder list = new StringBuilder();
        for (String contact : contacts) {
            List<Msg> thread = threads.get(contact);
            Msg last = thread.stream().max(Comparator.comparing(m -> m.time)).get();
            long unread = thread.stream().filter(m -> m.read == 0).count();
            list.append("<msgContact><MSISDN>").append(McsStandIn.esc(contact)).append("</MSISDN><msgNum>")
                    .append(thread.size()).append("</msgNum><unReadMsgNum>").append(unread)
                    .append("</unReadMsgNum><maxTime>").append(last.time).append("</maxTime><msgType>")
                    .append(last.type).append("</msgType><msgCtnt>").append(McsStandIn.esc(last.title))
                    .append("</msgCtnt><msgCtntType>").append(last.titleType).append("</msgCtntType></msgContact>");
        }
        return McsStandIn.result("0", "<array length=\"" + contacts.size() + "\">" + list + "</array>");
    }

    private String mgtMessageInfo(Element root, String account) {
        // A catalog ID names one of the account's boxes: its user id and the box's preset catalog.
        // Only the boxes so named are emptied; an ID of another user id names none of them.
        String userId = userIds.apply(account);
        List<String> boxes = new ArrayList<>();
        for (String catalog : ids(root, "catalogID")) {
            int box = userId != null && catalog.startsWith(userId) ? BOXES.indexOf(catalog.substring(userId.length())) : -1;
            if (box >= 0) boxes.add(String.valueOf(box + 1));
        }
        List<String> ids = ids(root, "messageID");
        // Several contacts come in one request, each on its own line with a blank line between.
        List<String> contacts = Arrays.asList(McsStandIn.text(root, "contact").split("\\s*\n\\s*"));
        boolean removed = messages.removeIf(m -> m.account.equals(account)
                && (boxes.contains(m.box) || ids.contains(m.id) || contacts.contains(m.contact())));
        return McsStandIn.result(removed ? "0" : "9013", "");
    }

    /** The IDs listed under the request's element of that name. */
    private static List<String> ids(Element root, String list) {
        List<String> ids = new ArrayList<>();
        NodeList found = root.getElementsByTagName(list);
        for (int i = 0; i < found.getLength(); i++) {
            NodeList items = ((Element) found.item(i)).getElementsByTagName("ID");
            for (int j = 0; j < items.getLength(); j++) {
                ids.add(items.item(j).getTextContent().trim());
            }
        }
        return ids;
    }

    /** Items begin..end, counted from 1; an end below 1 means to the last. */
    private static <T> List<T> page(List<T> all, int begin, int end) {
        int from = Math.max(begin, 1) - 1;
        int to = end < 1 ? all.size() : Math.min(end, all.size());
        return from >= to ? new ArrayList<>() : new ArrayList<>(all.subList(from, to));
    }

    private static int number(Element e, String tag) {
        String s = McsStandIn.text(e, tag);
        return s.isEmpty() ? 0 : Integer.parseInt(s);
    }
}
