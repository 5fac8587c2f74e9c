package standin.school;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.notice.ContactGroup;
import com.obnolio.microschool.protocol.notice.DeleteNoticeProtocol;
import com.obnolio.microschool.protocol.notice.MasterContactProtocol;
import com.obnolio.microschool.protocol.notice.NoticeDetailProtocol;
import com.obnolio.microschool.protocol.notice.NoticeMessageListProtocol;
import com.obnolio.microschool.protocol.notice.NoticeMessageProtocol;
import com.obnolio.microschool.protocol.notice.NoticeReceipt;
import com.obnolio.microschool.protocol.notice.SchoolGroup;
import com.obnolio.microschool.protocol.notice.NoticeSendedMessageProtocol;
import com.obnolio.microschool.protocol.notice.SendNoticeMessageProtocol;
import com.obnolio.microschool.protocol.notice.UserInfo;
import com.obnolio.xiaoxuntong.util.AesCipher;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Stand-in for the school server's notice commands (24835 send, 24837 received list, 24841 sent
 * list, 24849 detail, 24851 delete) and its notice push (24839). State lives in memory: each sent
 * notice with its receivers, and each receiver's copy, made when the notice is delivered (a timed one at its time). The school stand-in hands every request frame
 * of these commands to handle(...) with the sender's xxtId, writes the reply back, and delivers the
 * pushes through its Pusher; its contact store resolves class and group ids through Directory. The
 * HTTP stand-in answers receiptInfo with receipts(...).
 */
public class NoticeDesk {

    /** Members (xxtIds) of a class or group id of the receiver JSON. */
    public interface Directory {
        Collection<Long> membersOf(long classOrGroupId);
    }

    /** Sends a server frame to a logged-in user, if that user is online. */
    public interface Pusher {
        void push(long xxtId, byte[] frame);
    }

    private static final short SEND = 24835;
    private static final short LIST = 24837;
    private static final short PUSH = 24839;
    private static final short SENT = 24841;
    private static final short DETAIL = 24849;
    private static final short DELETE = 24851;

    private static final class Sent {
        long id;
        long sender;
        String senderName;
        SendNoticeMessageProtocol request;
        String[] imageUrls = new String[0];
        String voiceUrl = "";
        Date created = new Date();
        final Map<Long, Received> copies = new HashMap<>();
    }

    private static final class Received {
        long id;
        long receiver;
        Sent notice;
        boolean read;
    }

    private final Directory directory;
    private final Pusher pusher;
    /** a receiver's name by xxtId, for the receipts */
    private final java.util.function.LongFunction<String> names;
    private final Map<Long, Sent> sent = new HashMap<>();
    private final Map<Long, Received> received = new HashMap<>();
    /** One id space for the messages the server keeps, notices and homework alike (receiptInfo looks either up by it). */
    private static final java.util.concurrent.atomic.AtomicLong IDS = new java.util.concurrent.atomic.AtomicLong();
    private final Timer timer = new Timer("timed notices", true);
    /** the files the HTTP side serves: a notice's pictures and voice are kept there and relayed as their addresses */
    Map<String, byte[]> files;

    public NoticeDesk(Directory directory, Pusher pusher, java.util.function.LongFunction<String> names) {
        this.directory = directory;
        this.pusher = pusher;
        this.names = names;
    }

    public static boolean handles(short command) {
        return command == SEND || command == LIST || command == SENT || command == DETAIL || command == DELETE;
    }

    /** The reply frame to one request frame from user xxtId. */
    public synchronized byte[] handle(long xxtId, byte[] request) {
        short command = ByteBuffer.wrap(request).getShort();
        switch (command) {
            case SEND:
                return send(xxtId, request);
            case LIST:
                return list(xxtId, request);
            case SENT:
                return sentList(xxtId, request);
            case DETAIL:
                return detail(request);
            case DELETE:
                return delete(xxtId, request);
            default:
                throw new IllegalArgumentException("not a notice command: " + command);
        }
    }

    private static byte[] refuse(AbstractProtocol reply, short command, String why) {
        reply.command = command;
        reply.errorCode = 1;
        reply.errorInfo = why;
        return reply.serverPack();
    }

    private byte[] send(long xxtId, byte[] frame) {
        SendNoticeMessageProtocol p = new SendNoticeMessageProtocol();
        p.serverUnpack(frame);
        Set<Long> receivers = receiversOf(p.receiverIDs);
        if (receivers.isEmpty()) {
            return refuse(p, (short) (SEND + 1), "no receiver");
        }
        if (p.datetime > 0 && p.datetime < System.currentTimeMillis()) {
            return refuse(p, (short) (SEND + 1), "send time is past");
        }
        Sent notice = new Sent();
        notice.id = nextMessageId();
        notice.sender = xxtId;
        notice.senderName = p.senderName;
        notice.request = p;
        if (p.image != null) {
            notice.imageUrls = new String[p.image.length];
            for (int i = 0; i < p.image.length; i++) {
                notice.imageUrls[i] = keep("notice/" + notice.id + "-" + i + "." + p.imageSuffixs[i], p.image[i]);
            }
        }
        if (p.voice != null) {
            notice.voiceUrl = keep("notice/" + notice.id + "." + p.voiceSuffix, p.voice);
        }
        sent.put(notice.id, notice);
        if (p.datetime > System.currentTimeMillis()) { // a timed notice reaches its receivers at its time
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (NoticeDesk.this) {
                        deliver(notice, receivers);
                    }
                }
            }, new Date(p.datetime));
        } else {
            deliver(notice, receivers);
        }
        SendNoticeMessageProtocol reply = new SendNoticeMessageProtocol();
        reply.command = SEND + 1;
        reply.sendMsgId = notice.id;
        return reply.serverPack();
    }

    private void deliver(Sent notice, Set<Long> receivers) {
        for (long receiver : receivers) {
            Received copy = new Received();
            copy.id = nextMessageId();
            copy.receiver = receiver;
            copy.notice = notice;
            notice.copies.put(receiver, copy);
            received.put(copy.id, copy);
            NoticeMessageProtocol push = toMessage(copy);
            push.command = PUSH;
            pusher.push(receiver, push.serverPack());
        }
    }

    static long nextMessageId() {
        return IDS.incrementAndGet();
    }

    private String keep(String path, byte[] bytes) {
        files.put(path, bytes);
        return SchoolServer.httpBase() + path;
    }

    private Set<Long> receiversOf(String json) {
        return receiversOf(json, directory);
    }

    /** Members, the members of each class and group, and children, of the receiver JSON. */
    static Set<Long> receiversOf(String json, Directory directory) {
        Set<Long> ids = new LinkedHashSet<>();
        if (json == null || json.trim().isEmpty()) {
            return ids;
        }
        JsonObject tree = new Gson().fromJson(json, JsonObject.class);
        for (String key : new String[]{"members", "childrens"}) {
            for (long id : longs(tree, key)) {
                ids.add(id);
            }
        }
        for (String key : new String[]{"classIds", "groupIds"}) {
            for (long id : longs(tree, key)) {
                ids.addAll(directory.membersOf(id));
            }
        }
        return ids;
    }

    private static List<Long> longs(JsonObject tree, String key) {
        List<Long> out = new ArrayList<>();
        if (tree != null && tree.has(key) && tree.get(key).isJsonArray()) {
            JsonArray array = tree.getAsJsonArray(key);
            for (JsonElement e : array) {
                out.add(e.getAsLong());
            }
        }
        return out;
    }

    private NoticeMessageProtocol toMessage(Received copy) {
        SendNoticeMessageProtocol p = copy.notice.request;
        NoticeMessageProtocol m = new NoticeMessageProtocol();
        m.receiveMessageID = copy.id;
        m.type = p.messageType;
        m.homeworkType = p.homeworkType;
        m.senderName = copy.notice.senderName == null ? "" : copy.notice.senderName;
        m.receiverName = p.receiverName == null ? "" : p.receiverName;
        m.createtime = copy.notice.created;
        m.contentType = p.contentType;
        m.content = p.content;
        m.isReceiptNum = p.isReceipt == 1 ? -1 : 0;
        m.receiverid = copy.receiver;
        m.contentID = copy.notice.id;
        m.isRead = copy.read ? 1 : 0;
        m.imgCount = (byte) copy.notice.imageUrls.length;
        m.imgUrl = copy.notice.imageUrls;
        return m;
    }

    /** Mode 1 gives the newest page; mode 2 the page older than msgId. */
    private byte[] list(long xxtId, byte[] frame) {
        NoticeMessageListProtocol p = new NoticeMessageListProtocol();
        p.serverUnpack(frame);
        List<Received> mine = new ArrayList<>();
        int unread = 0;
        for (Received copy : received.values()) {
            if (copy.receiver == xxtId && (p.type == 0 || copy.notice.request.messageType == p.type)) {
                mine.add(copy);
                if (!copy.read) {
                    unread++;
                }
            }
        }
        mine.sort((a, b) -> Long.compare(b.id, a.id));
        NoticeMessageListProtocol reply = new NoticeMessageListProtocol();
        reply.command = LIST + 1;
        reply.mode = p.mode;
        reply.type = p.type;
        reply.noReadNum = unread;
        for (Received copy : mine) {
            if (reply.messages.size() >= p.count) {
                break;
            }
            if (p.mode == 2 && p.msgId > 0 && copy.id >= p.msgId) {
                continue;
            }
            reply.messages.add(toMessage(copy));
        }
        return reply.serverPack();
    }

    private byte[] sentList(long xxtId, byte[] frame) {
        NoticeSendedMessageProtocol p = new NoticeSendedMessageProtocol();
        p.serverUnpack(frame);
        List<Sent> mine = new ArrayList<>();
        for (Sent notice : sent.values()) {
            if (notice.sender == xxtId && (p.type == 0 || notice.request.messageType == p.type)) {
                mine.add(notice);
            }
        }
        mine.sort((a, b) -> Long.compare(b.id, a.id));
        NoticeSendedMessageProtocol reply = new NoticeSendedMessageProtocol();
        reply.command = 24848;
        reply.mode = p.mode;
        for (Sent notice : mine) {
            if (reply.messages.size() >= p.count) {
                break;
            }
            if (p.mode == 2 && p.msgId > 0 && notice.id >= p.msgId) {
                continue;
            }
            NoticeSendedMessageProtocol.Message m = reply.new Message();
            m.sendMessageID = notice.id;
            m.type = notice.request.messageType;
            m.homeworkType = notice.request.homeworkType;
            m.sender = notice.sender;
            m.receiverName = notice.request.receiverName;
            m.createtime = notice.created;
            m.contentType = notice.request.contentType;
            m.content = notice.request.content;
            m.isReceiptNum = notice.request.isReceipt == 1 ? readCount(notice) : -1;
            m.isSchedule = (byte) (notice.request.datetime > System.currentTimeMillis() ? 1 : 0); // still waiting for its time
            m.scheduleTime = notice.request.datetime;
            reply.messages.add(m);
        }
        return reply.serverPack();
    }

    private static int readCount(Sent notice) {
        int read = 0;
        for (Received copy : notice.copies.values()) {
            if (copy.read) {
                read++;
            }
        }
        return read;
    }

    /** A receiver's request marks the copy read; either side gets the notice with its receipts. */
    private byte[] detail(byte[] frame) {
        NoticeDetailProtocol p = new NoticeDetailProtocol();
        p.serverUnpack(frame);
        Received copy = received.get(p.recvMessageID);
        Sent notice = copy != null ? copy.notice : sent.get(p.sendMessageID);
        NoticeDetailProtocol reply = new NoticeDetailProtocol();
        if (notice == null) {
            return refuse(reply, (short) (DETAIL + 1), "no such notice");
        }
        if (copy != null) {
            copy.read = true;
        }
        reply.command = DETAIL + 1;
        reply.sendMessageID = notice.id;
        reply.recvMessageID = copy != null ? copy.id : 0;
        reply.createtime = notice.created;
        reply.content = notice.request.content;
        reply.receiverName = notice.request.receiverName == null ? "" : notice.request.receiverName;
        reply.isReceipt = notice.request.isReceipt;
        reply.senderName = notice.senderName == null ? "" : notice.senderName;
        reply.imgCount = (byte) notice.imageUrls.length;
        reply.thumbUrl = notice.imageUrls;
        reply.imgUrl = notice.imageUrls;
        reply.voiceUrl = notice.voiceUrl;
        reply.voiceLength = notice.request.voiceLength;
        reply.isSchedule = notice.request.datetime > System.currentTimeMillis() ? 1 : 0;
        reply.scheduleTime = notice.request.datetime;
        reply.sendedCount = notice.copies.size();
        reply.readedCount = readCount(notice);
        List<NoticeReceipt> receipts = new ArrayList<>();
        for (Received each : notice.copies.values()) {
            NoticeReceipt receipt = new NoticeReceipt();
            receipt.mtRecvId = each.id;
            receipt.userId = each.receiver;
            receipt.userName = names.apply(each.receiver);
            receipt.authorURL = "";
            receipt.mtSendId = notice.id;
            receipt.creatTime = notice.created;
            receipt.recvTime = notice.created;
            receipt.receiptTime = each.read ? new Date() : null;
            receipts.add(receipt);
        }
        reply.noticeReceipts = receipts.toArray(new NoticeReceipt[0]);
        return reply.serverPack();
    }

    /** The sender deletes its sent notices (originate ids), a receiver its copies (terminate ids). */
    private byte[] delete(long xxtId, byte[] frame) {
        DeleteNoticeProtocol p = new DeleteNoticeProtocol();
        p.serverUnpack(frame);
        DeleteNoticeProtocol reply = new DeleteNoticeProtocol();
        reply.command = DELETE + 1;
        if (p.originateMessageIDs != null) {
            reply.originateResults = new HashMap<>();
            for (long id : p.originateMessageIDs) {
                Sent notice = sent.get(id);
                boolean mine = notice != null && notice.sender == xxtId;
                if (mine) {
                    sent.remove(id);
                }
                reply.originateResults.put(id, (byte) (mine ? 0 : 1));
            }
        }
        if (p.terminateMessageIDs != null) {
            reply.terminateResults = new HashMap<>();
            for (long id : p.terminateMessageIDs) {
                Received copy = received.get(id);
                boolean mine = copy != null && copy.receiver == xxtId;
                if (mine) {
                    received.remove(id);
                }
                reply.terminateResults.put(id, (byte) (mine ? 0 : 1));
            }
        }
        return reply.serverPack();
    }
    /**
     * The HTTP contactList answer: the receiver tree of the teacher whose xxtId the app sends
     * encrypted (with three random digits appended): one school per identity, holding that
     * teacher's classes as student groups with their members, and the school's teachers as a teacher group.
     */
    static MasterContactProtocol masterContacts(SchoolStore store, String encryptedXxtId) {
        String plain = AesCipher.getInstance(APP_AES_KEY, APP_AES_KEY).decryptNoWrap(encryptedXxtId);
        long xxtId = Long.parseLong(plain.substring(0, plain.length() - 3));
        MasterContactProtocol answer = new MasterContactProtocol();
        for (SchoolStore.User user : store.usersByPhone.values()) {
            if (SchoolSocketServer.xxtIdOf(user) != xxtId) {
                continue;
            }
            SchoolGroup school = new SchoolGroup();
            school.groupId = Long.parseLong(user.identities.get(0).schoolId);
            school.groupName = user.identities.get(0).schoolName;
            school.senderName = user.name;
            school.isMaster = user.schoolAdmin ? 1 : 0;
            for (SchoolStore.ClassEntry entry : user.classes) {
                ContactGroup group = new ContactGroup();
                group.groupId = entry.classId;
                group.groupName = entry.name;
                group.groupType = 1;
                for (long member : entry.members) {
                    UserInfo info = new UserInfo();
                    info.userId = member;
                    info.userName = String.valueOf(member);
                    for (SchoolStore.User other : store.usersByPhone.values()) {
                        if (SchoolSocketServer.xxtIdOf(other) == member) {
                            info.userName = other.name;
                        }
                    }
                    group.members.add(info);
                }
                school.groups.add(group);
            }
            ContactGroup teachers = new ContactGroup(); // the school's teachers, under the school's id
            teachers.groupId = school.groupId;
            teachers.groupName = "教师组";
            teachers.groupType = 2;
            for (SchoolStore.User other : store.usersByPhone.values()) {
                if (other.role == 1 && !other.identities.isEmpty() && other.identities.get(0).schoolId.equals(user.identities.get(0).schoolId)) {
                    UserInfo info = new UserInfo();
                    info.userId = SchoolSocketServer.xxtIdOf(other);
                    info.userName = other.name;
                    teachers.members.add(info);
                }
            }
            school.groups.add(teachers);
            answer.groups.add(school);
        }
        return answer;
    }

    /** The AES key and IV the app's Engine hands out for the xxtId it sends. */
    private static final String APP_AES_KEY = "0123456789abcdef0123456789abcdef";

    /** The arrived/read receipts of a notice (its sent id or a receiver's copy id) as the receipt screen reads them over HTTP. */
    public synchronized Map<String, Object> receipts(long id) {
        Sent notice = sent.containsKey(id) ? sent.get(id) : received.containsKey(id) ? received.get(id).notice : null;
        if (notice == null) {
            return receipts(0, null, names);
        }
        Map<Long, Boolean> read = new HashMap<>();
        for (Received copy : notice.copies.values()) {
            read.put(copy.receiver, copy.read);
        }
        return receipts(notice.id, read, names);
    }

    /** The receipt answer for message sendId from each receiver's read state, with the receivers' names; none for a message not known. */
    static Map<String, Object> receipts(long sendId, Map<Long, Boolean> read, java.util.function.LongFunction<String> names) {
        List<Map<String, Object>> list = new ArrayList<>();
        int readCount = 0;
        if (read != null) {
            for (Map.Entry<Long, Boolean> receiver : read.entrySet()) {
                Map<String, Object> row = new HashMap<>();
                row.put("userid", receiver.getKey());
                row.put("mt_send_id", sendId);
                row.put("recid", receiver.getKey());
                row.put("username", names.apply(receiver.getKey()));
                row.put("status", receiver.getValue() ? 1 : 0);
                list.add(row);
                readCount += receiver.getValue() ? 1 : 0;
            }
        }
        Map<String, Object> data = new HashMap<>();
        data.put("list", list);
        data.put("sendedCount", list.size());
        data.put("readedCount", readCount);
        Map<String, Object> ack = new HashMap<>();
        ack.put("errCode", read == null ? 1 : 0);
        ack.put("data", data);
        return ack;
    }
}
