package standin.school;

import com.obnolio.microschool.protocol.ContactAddConfirmProtocol;
import com.obnolio.microschool.protocol.ContactAddRequestProtocol;
import com.obnolio.microschool.protocol.ContactAliasModifyProtocol;
import com.obnolio.microschool.protocol.ContactGroupCreateProtocol;
import com.obnolio.microschool.protocol.ContactGroupDeleteProtocol;
import com.obnolio.microschool.protocol.ContactGroupModifyProtocol;
import com.obnolio.microschool.protocol.ContactSearchProtocol;
import com.obnolio.microschool.protocol.ContactTeacherProtocol;
import com.obnolio.microschool.protocol.DeleteMessageProtocol;
import com.obnolio.microschool.protocol.MassMessageStatusProtocol;
import com.obnolio.microschool.protocol.MessageContent;
import com.obnolio.microschool.protocol.MessageStatus;
import com.obnolio.microschool.protocol.PubAccountSearchProtocol;
import com.obnolio.microschool.protocol.PushMessageProtocol;
import com.obnolio.microschool.protocol.SendMessageProtocol;
import com.obnolio.microschool.protocol.SessionPair;
import com.obnolio.microschool.protocol.UserFavoriteProtocol;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.jboss.netty.channel.Channel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in school server, socket side of the chat commands (tests and the start command only): a
 * message sent (0x2101) gets its ids and is pushed (0x2103) to every receiver that is online, a
 * group's or class's members one by one (a picture or audio as the address where the HTTP side serves its file);
 * contact groups are created (0x1215), renamed (0x1255) and deleted (0x1241); a friend's remark is
 * changed (0x1245); messages and sessions are deleted (0x211B), unknown ids refused one by one;
 * a user is found by phone (0x1207), with whether the searcher has them already and an official account by name (0x1277); a friend request is
 * kept (0x1209) and accepted (0x1213), the accepter's address book pushed again (0x1222); a mass message's delivery per receiver is told (0x2119); favourites (0x1227)
 * go to FavoriteCommands; the official accounts a user follows go into the address book. State in
 * memory.
 */
class ImCommands {

    private final SchoolSocketServer server;

    private final SchoolStore store;

    private final AtomicLong ids = new AtomicLong(500000);

    /** group id -> the group, with its name and members */
    final Map<Long, SchoolStore.ClassEntry> groups = new ConcurrentHashMap<>();

    /** the messages sent and not deleted, by their originate and their terminate ids */
    final Map<Long, MessageContent> messages = new ConcurrentHashMap<>();

    /** originate id -> receiver -> the terminate id and whether it was pushed to the receiver */
    final Map<Long, Map<Long, long[]>> deliveries = new ConcurrentHashMap<>();

    final FavoriteCommands favorites = new FavoriteCommands();

    /** "owner:contact" -> the remark the owner gave the contact */
    final Map<String, String> aliases = new ConcurrentHashMap<>();

    /** the files the HTTP side serves: a picture or audio sent is kept there and relayed as its address */
    Map<String, byte[]> files;

    ImCommands(SchoolSocketServer server, SchoolStore store) {
        this.server = server;
        this.store = store;
    }

    byte[] answer(SchoolStore.User user, int command, byte[] data) {
        switch (command) {
            case 8449:
                return send(user, SchoolSocketServer.unpack(SendMessageProtocol::new, data));
            case 4629: {
                ContactGroupCreateProtocol p = SchoolSocketServer.unpack(ContactGroupCreateProtocol::new, data);
                if (user == null || p.groupName == null || p.groupName.trim().isEmpty()) {
                    return SchoolSocketServer.refuse(p, 4630, "empty group name");
                }
                SchoolStore.ClassEntry group = new SchoolStore.ClassEntry();
                group.classId = ids.incrementAndGet();
                group.name = p.groupName;
                group.members.add(user.userId);
                groups.put(group.classId, group);
                p.groupId = group.classId;
                return SchoolSocketServer.reply(p, 4630);
            }
            case 4693: {
                ContactGroupModifyProtocol p = SchoolSocketServer.unpack(ContactGroupModifyProtocol::new, data);
                SchoolStore.ClassEntry group = groups.get(p.groupId);
                if (group == null) {
                    return SchoolSocketServer.refuse(p, 4694, "unknown group " + p.groupId);
                }
                if (p.groupName.trim().isEmpty()) {
                    return SchoolSocketServer.refuse(p, 4694, "empty group name");
                }
                group.name = p.groupName;
                return SchoolSocketServer.reply(p, 4694);
            }
            case 4673: {
                ContactGroupDeleteProtocol p = SchoolSocketServer.unpack(ContactGroupDeleteProtocol::new, data);
                if (groups.remove(p.groupId) == null) {
                    return SchoolSocketServer.refuse(p, 4674, "unknown group " + p.groupId);
                }
                return SchoolSocketServer.reply(p, 4674);
            }
            case 4677: {
                ContactAliasModifyProtocol p = SchoolSocketServer.unpack(ContactAliasModifyProtocol::new, data);
                if (user == null || p.alias.trim().isEmpty()) {
                    return SchoolSocketServer.refuse(p, 4678, "empty remark");
                }
                aliases.put(user.userId + ":" + p.contactId, p.alias);
                p.aliasPY = pinyin(p.alias);
                return SchoolSocketServer.reply(p, 4678);
            }
            case 4615: {
                ContactSearchProtocol p = SchoolSocketServer.unpack(ContactSearchProtocol::new, data);
                SchoolStore.User found = store.usersByPhone.get(p.search);
                if (user == null || found == null) {
                    return SchoolSocketServer.refuse(p, 4616, "no user with phone " + p.search);
                }
                // bExist: already in the searcher's address book
                p.bExist = user.contacts.stream().anyMatch(c -> c.userId == found.userId);
                p.guest = found.userId;
                p.userName = found.name;
                p.role = found.role;
                p.avatarURL = "";
                p.signature = "";
                return SchoolSocketServer.reply(p, 4616);
            }
            case 4727: {
                PubAccountSearchProtocol p = SchoolSocketServer.unpack(PubAccountSearchProtocol::new, data);
                for (SchoolStore.User account : store.usersByPhone.values()) {
                    if (account.role == 4 && account.name != null && account.name.contains(p.searchName)) { // official accounts
                        PubAccountSearchProtocol.PubAccountInfo info = p.new PubAccountInfo();
                        info.pubAccount = account.userId;
                        info.phoneNumber = account.phone;
                        info.userName = account.name;
                        info.role = account.role;
                        info.bExist = user != null && user.contacts.stream().anyMatch(c -> c.userId == account.userId); // already followed
                        p.PubAccountInfoList.add(info);
                    }
                }
                return SchoolSocketServer.reply(p, 4728);
            }
            case 4617: {
                ContactAddRequestProtocol p = SchoolSocketServer.unpack(ContactAddRequestProtocol::new, data);
                SchoolStore.User guest = userById(p.guest);
                if (user == null || guest == null) {
                    return SchoolSocketServer.refuse(p, 4618, "unknown user " + p.guest);
                }
                if (guest.contacts.stream().noneMatch(c -> c.userId == user.userId)) {
                    SchoolStore.ContactEntry request = store.addContact(guest, user.name, user.phone, user.role);
                    request.userId = user.userId;
                    request.friendState = 0;
                }
                return SchoolSocketServer.reply(p, 4618);
            }
            case 4627: {
                ContactAddConfirmProtocol p = SchoolSocketServer.unpack(ContactAddConfirmProtocol::new, data);
                SchoolStore.User asker = userById(p.contactId);
                if (user == null || asker == null) {
                    return SchoolSocketServer.refuse(p, 4628, "unknown contact " + p.contactId);
                }
                befriend(user, asker);
                befriend(asker, user);
                // the accepter's address book, pushed again with the request now a friend
                Channel channel = server.channelOf(user.userId);
                if (channel != null) {
                    channel.write(SchoolSocketServer.reply(SchoolSocketServer.addressBook(new ContactTeacherProtocol(), user), 4642));
                }
                return SchoolSocketServer.reply(p, 4628);
            }
            case 4647:
                return favorites.answer(user, SchoolSocketServer.unpack(UserFavoriteProtocol::new, data), messages);
            case 8473: {
                MassMessageStatusProtocol p = SchoolSocketServer.unpack(MassMessageStatusProtocol::new, data);
                Map<Long, long[]> sent = deliveries.get(p.messageID);
                if (sent == null) {
                    return SchoolSocketServer.refuse(p, 8474, "unknown message " + p.messageID);
                }
                p.status = new MessageStatus[sent.size()];
                int i = 0;
                for (Map.Entry<Long, long[]> entry : sent.entrySet()) {
                    MessageStatus status = new MessageStatus();
                    status.messageID = entry.getValue()[0];
                    status.receiver = entry.getKey();
                    status.isReceived = entry.getValue()[1] == 1;
                    p.status[i++] = status;
                }
                return SchoolSocketServer.reply(p, 8474);
            }
            case 8475:
                return delete(SchoolSocketServer.unpack(DeleteMessageProtocol::new, data));
            default:
                return null;
        }
    }

    /** Numbers the message, answers the sender and pushes it to each receiver that is online. */
    private byte[] send(SchoolStore.User sender, SendMessageProtocol p) {
        if (sender == null) {
            return SchoolSocketServer.refuse(p, 8450, "not logged in");
        }
        if (p.receiverIDs == null || p.receiverIDs.length == 0) {
            return SchoolSocketServer.refuse(p, 8450, "no receivers");
        }
        for (long id : p.receiverIDs) {
            if (userById(id) == null && members(sender, id) == null) {
                return SchoolSocketServer.refuse(p, 8450, "unknown receiver " + id);
            }
        }
        p.originateMessageID = ids.incrementAndGet();
        if (p.contentType == 2 || p.contentType == 4) {
            if (p.content == null) {
                return SchoolSocketServer.refuse(p, 8450, "no file");
            }
            String path = "chat/" + p.originateMessageID + "." + p.suffix;
            files.put(path, p.content);
            p.content = (SchoolServer.httpBase() + path).getBytes(StandardCharsets.UTF_8);
        }
        p.sessionType = p.receiverType;
        p.sessionID = p.receiverIDs.length == 1 ? p.receiverIDs[0] : p.originateMessageID;
        p.recvTime = new Date();
        p.terminateMessageIDs = new ConcurrentHashMap<>();
        Map<Long, long[]> sent = new java.util.LinkedHashMap<>();
        deliveries.put(p.originateMessageID, sent);
        List<Long> receivers = new ArrayList<>();
        for (long id : p.receiverIDs) { // a group or class goes to each member but the sender
            List<Long> members = userById(id) == null ? members(sender, id) : null;
            receivers.addAll(members == null ? List.of(id) : members);
        }
        receivers.removeIf(id -> id == sender.userId);
        for (long id : receivers) {
            long terminateId = ids.incrementAndGet();
            p.terminateMessageIDs.put(id, terminateId);
            MessageContent message = content(sender.userId, terminateId, p);
            messages.put(p.originateMessageID, message);
            messages.put(terminateId, message);
            sent.put(id, new long[]{terminateId, push(id, message) ? 1 : 0});
        }
        return SchoolSocketServer.reply(p, 8450);
    }

    /** The members of a group created here or of a class of the sender; null when the id is neither. */
    private List<Long> members(SchoolStore.User sender, long id) {
        SchoolStore.ClassEntry group = groups.get(id);
        for (SchoolStore.ClassEntry entry : sender.classes) {
            if (entry.classId == id) {
                group = entry;
            }
        }
        return group == null ? null : group.members;
    }

    /** Each id gets 0 when it is deleted, 1 when it is not known; each session gets 0. */
    private byte[] delete(DeleteMessageProtocol p) {
        if (p.originateMessageIDs != null) {
            p.originateResults = new ConcurrentHashMap<>();
            for (long id : p.originateMessageIDs) {
                p.originateResults.put(id, messages.remove(id) != null ? (byte) 0 : (byte) 1);
            }
        }
        if (p.terminateMessageIDs != null) {
            p.terminateResults = new ConcurrentHashMap<>();
            for (long id : p.terminateMessageIDs) {
                p.terminateResults.put(id, messages.remove(id) != null ? (byte) 0 : (byte) 1);
            }
        }
        if (p.sessions != null) {
            p.sessionResults = new ConcurrentHashMap<>();
            for (SessionPair session : p.sessions) {
                p.sessionResults.put(session, (byte) 0);
            }
        }
        return SchoolSocketServer.reply(p, 8476);
    }

    private static MessageContent content(long senderId, long messageId, SendMessageProtocol sent) {
        MessageContent message = new MessageContent();
        message.messageID = messageId;
        message.sender = senderId;
        message.sessionType = sent.sessionType;
        message.sessionID = senderId;
        message.contentType = sent.contentType;
        message.length = sent.length;
        message.date = sent.recvTime;
        message.content = sent.content;
        message.msgType = sent.msgtype;
        return message;
    }

    /** Pushes the message to the receiver if it is online; tells whether it was. */
    private boolean push(long receiverId, MessageContent message) {
        Channel channel = server.channelOf(receiverId);
        if (channel == null) {
            return false;
        }
        PushMessageProtocol push = new PushMessageProtocol();
        push.receiver = receiverId;
        push.messages = new MessageContent[]{message};
        channel.write(SchoolSocketServer.reply(push, 8451));
        return true;
    }

    private static void befriend(SchoolStore.User owner, SchoolStore.User friend) {
        for (SchoolStore.ContactEntry contact : owner.contacts) {
            if (contact.userId == friend.userId) {
                contact.friendState = 1;
                return;
            }
        }
        SchoolStore.ContactEntry contact = new SchoolStore.ContactEntry();
        contact.userId = friend.userId;
        contact.name = friend.name;
        contact.phone = friend.phone;
        contact.role = friend.role;
        owner.contacts.add(contact);
    }

    /** The official accounts a user follows (contacts of role 4), in the address book's fields. */
    static void pubAccounts(Object p, SchoolStore.User user) {
        List<SchoolStore.ContactEntry> accounts = new ArrayList<>();
        for (SchoolStore.ContactEntry contact : user.contacts) {
            if (contact.role == 4) {
                accounts.add(contact);
            }
        }
        int n = accounts.size();
        long[] ids = new long[n];
        String[] names = new String[n];
        String[] spelled = new String[n];
        String[] empty = new String[n];
        boolean[] visible = new boolean[n];
        for (int i = 0; i < n; i++) {
            ids[i] = accounts.get(i).userId;
            names[i] = accounts.get(i).name;
            spelled[i] = pinyin(names[i]);
            empty[i] = "";
            visible[i] = true;
        }
        SchoolSocketServer.set(p, "pubAccountTypes", new byte[n]);
        SchoolSocketServer.set(p, "pubAccountContactIDs", ids);
        SchoolSocketServer.set(p, "pubAccountIDs", ids);
        SchoolSocketServer.set(p, "pubAccountAvatarURLs", empty);
        SchoolSocketServer.set(p, "pubAccountNames", names);
        SchoolSocketServer.set(p, "pubAccountNamesPY", spelled);
        SchoolSocketServer.set(p, "pubAccountSignatures", empty);
        SchoolSocketServer.set(p, "pubAccountVisibles", visible);
        SchoolSocketServer.set(p, "pubAccountPreset", new byte[n]);
    }

    /** The remark spelled in pinyin, for the address book's letter index. */
    private static String pinyin(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] spellings = PinyinHelper.toHanyuPinyinStringArray(c);
            sb.append(spellings == null ? String.valueOf(c) : spellings[0].replaceAll("[0-9]", ""));
        }
        return sb.toString();
    }

    private SchoolStore.User userById(long userId) {
        for (SchoolStore.User user : store.usersByPhone.values()) {
            if (user.userId == userId) {
                return user;
            }
        }
        return null;
    }
}
