package standin.school;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in school server (tests and the start command only): the in-memory store of users, their
 * identities (school accounts), contacts, classes, sessions and teaching resources that tests fill and the socket and
 * HTTP sides answer from.
 */
public class SchoolStore {

    /** One school account of a user (an identity to choose at login). */
    public static class Identity {
        public String xxtUserId;
        public String schoolId;
        public String schoolName;
        public String ecCode;
        public String cityId = "1";
        public int isAdmin;
    }

    /** A contact of a user's address book. */
    public static class ContactEntry {
        public long userId;
        public String name;
        public String phone;
        /** 1 teacher, 2 parent, 3 student */
        public byte role;
        /** 1 a friend; 0 a friend request the owner has not answered yet */
        public byte friendState = 1;
    }

    /** A class (or group) with its members. */
    public static class ClassEntry {
        public long classId;
        public String name;
        public List<Long> members = new ArrayList<>();
    }

    /** A parent's child, as queryUserList lists it. */
    public static class Child {
        public long kidId;
        public String name;
        public long classId;
    }

    public static class User {
        public long userId;
        public String phone;
        public String password;
        public String name;
        /** 1 teacher, 2 parent, 4 an official account */
        public byte role;
        public String token;
        public boolean needSmsCode;
        /** whether the user's school takes part in the campus activity (the user flag) */
        public boolean campusActive;
        public List<Identity> identities = new ArrayList<>();
        public List<ContactEntry> contacts = new ArrayList<>();
        public List<ClassEntry> classes = new ArrayList<>();
        /** whether the user administers their school (the contact list's master flag) */
        public boolean schoolAdmin;
        /** a parent's children */
        public List<Child> children = new ArrayList<>();
        /** privacy (4661, read back by 4663): adding the user needs their consent, the user is found by phone, a teacher's phone is shown */
        public volatile boolean addFriendCheck, searchPhoneCheck, teacherPhoneShow;
    }

    private final AtomicLong ids = new AtomicLong(10000);

    final Map<String, User> usersByPhone = new ConcurrentHashMap<>();

    /** ticket -> phone, handed out by the HTTP login step */
    final Map<String, String> tickets = new ConcurrentHashMap<>();

    /** ticket -> the verification code sent for it */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();

    /** Phone number of the SIM in the device: one-tap login issues an access token for it. */
    public volatile String simPhone;

    /** The launch (start-over) image and the page it opens; null: none. */
    public volatile String launchImageUrl;
    public volatile String launchPageUrl;

    /** Newest client version; a client below it is offered an upgrade. 0: none offered. */
    public volatile int latestVersion;

    /** The teaching resources that appListPage lists (title, desc, image, addr, order), as tests put them; none at first. */
    public final List<Map<String, Object>> resources = new CopyOnWriteArrayList<>();

    public void addResource(String title, String desc, String image, String addr, int order) {
        resources.add(Map.of("title", title, "desc", desc, "image", image, "addr", addr, "order", order));
    }

    public User addUser(String phone, String password, String name, byte role) {
        User user = new User();
        user.userId = ids.incrementAndGet();
        user.phone = phone;
        user.password = password;
        user.name = name;
        user.role = role;
        usersByPhone.put(phone, user);
        return user;
    }

    public Identity addIdentity(User user, String schoolName, String ecCode) {
        Identity identity = new Identity();
        identity.xxtUserId = String.valueOf(ids.incrementAndGet());
        identity.schoolId = String.valueOf(ids.incrementAndGet());
        identity.schoolName = schoolName;
        identity.ecCode = ecCode;
        user.identities.add(identity);
        return identity;
    }

    public ContactEntry addContact(User user, String name, String phone, byte role) {
        ContactEntry contact = new ContactEntry();
        contact.userId = ids.incrementAndGet();
        contact.name = name;
        contact.phone = phone;
        contact.role = role;
        user.contacts.add(contact);
        return contact;
    }

    public ClassEntry addClass(User user, String name, ContactEntry... members) {
        ClassEntry entry = new ClassEntry();
        entry.classId = ids.incrementAndGet();
        entry.name = name;
        for (ContactEntry member : members) {
            entry.members.add(member.userId);
        }
        user.classes.add(entry);
        return entry;
    }

    public Child addChild(User parent, String name, long classId) {
        Child child = new Child();
        child.kidId = ids.incrementAndGet();
        child.name = name;
        child.classId = classId;
        parent.children.add(child);
        return child;
    }

    public User userById(long userId) {
        for (User user : usersByPhone.values()) {
            if (user.userId == userId) {
                return user;
            }
        }
        return null;
    }

    public String newTicket(String phone) {
        String ticket = "T" + ids.incrementAndGet();
        tickets.put(ticket, phone);
        return ticket;
    }
}
