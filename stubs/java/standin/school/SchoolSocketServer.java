package standin.school;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.ClientUpgradeCheckProtocol;
import com.obnolio.microschool.protocol.ConnectionDropProtocol;
import com.obnolio.microschool.protocol.ContactParentProtocol;
import com.obnolio.microschool.protocol.ContactStudentProtocol;
import com.obnolio.microschool.protocol.ContactTeacherProtocol;
import com.obnolio.microschool.protocol.DefaultProtocol;
import com.obnolio.microschool.protocol.NewVersionCheckProtocol;
import com.obnolio.microschool.protocol.PullMessageProtocol;
import com.obnolio.microschool.protocol.SyncCloudMessageProtocol;
import com.obnolio.microschool.protocol.SyncMessageSessionProtocol;
import com.obnolio.microschool.protocol.TokenActiveProtocol;
import com.obnolio.microschool.protocol.TokenLoginProtocol;
import com.obnolio.microschool.protocol.UserActiveProtocol;
import com.obnolio.microschool.protocol.UserGetBySchoolEcCodeProtocol;
import com.obnolio.microschool.protocol.UserGetSubscribeStateProtocol;
import com.obnolio.microschool.protocol.UserInfoGetProtocol;
import com.obnolio.microschool.protocol.UserLoginProtocol;
import com.obnolio.xiaoxuntong.net.XxteaFrameDecoder;
import com.obnolio.xiaoxuntong.net.XxteaFrameEncoder;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Supplier;

/**
 * Stand-in school server, socket side (tests and the start command only): the app's own frame
 * codec (length-prefixed XXTEA frames) and protocol classes' server side, answering the commands
 * of the login sequence from the SchoolStore. One user is logged in on one connection: a login
 * from another connection kicks out the older one (263).
 */
public class SchoolSocketServer {

    private final SchoolStore store;

    private final ChannelGroup channels = new DefaultChannelGroup("school");

    /** userId -> the connection the user is logged in on */
    private final Map<Long, Channel> sessions = new ConcurrentHashMap<>();

    /** connection -> the user who activated or logged in on it */
    private final Map<Channel, SchoolStore.User> users = new ConcurrentHashMap<>();

    /** every command received, in order, for tests to wait on */
    public final LinkedBlockingQueue<Integer> received = new LinkedBlockingQueue<>();

    final ImCommands im;
    /** the class circle's topics, comments and likes */
    public final ForumCommands forum = new ForumCommands();

    /** what users changed of their profiles */
    final ProfileCommands profile = new ProfileCommands();

    /** the recharge cards tests add and the users' paid-until dates */
    public final RechargeCommands recharge = new RechargeCommands();

    private ServerBootstrap bootstrap;

    private int port;

    /** the notice and homework commands (NoticeDesk, HomeworkDesk) */
    public final NoticeDesk notices = new NoticeDesk(this::classMembers, this::push, this::nameOf);
    public final HomeworkDesk homework = new HomeworkDesk(this::classMembers, this::nameOf);

    public SchoolSocketServer(SchoolStore store) {
        this.store = store;
        this.im = new ImCommands(this, store);
    }

    /** A user's xxtId: the xxtUserId of the first identity, else the user id. */
    static long xxtIdOf(SchoolStore.User user) {
        if (user == null) {
            return 0;
        }
        for (SchoolStore.Identity identity : user.identities) {
            if (identity.xxtUserId != null && identity.xxtUserId.matches("[0-9]+")) {
                return Long.parseLong(identity.xxtUserId);
            }
        }
        return user.userId;
    }

    private List<Long> classMembers(long classId) {
        for (SchoolStore.User user : store.usersByPhone.values()) {
            for (SchoolStore.ClassEntry entry : user.classes) {
                if (entry.classId == classId) {
                    return entry.members;
                }
            }
        }
        return new ArrayList<>();
    }

    /** The name of the user with this xxtId, "" when there is none. */
    private String nameOf(long xxtId) {
        for (SchoolStore.User user : store.usersByPhone.values()) {
            if (xxtIdOf(user) == xxtId) {
                return user.name;
            }
        }
        return "";
    }

    private void push(long xxtId, byte[] frame) {
        for (SchoolStore.User user : store.usersByPhone.values()) {
            Channel channel = sessions.get(user.userId);
            if (channel != null && (xxtIdOf(user) == xxtId || user.userId == xxtId)) {
                channel.write(frame);
            }
        }
    }

    public int start() {
        bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(
                Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
        bootstrap.setPipelineFactory(() -> Channels.pipeline(
                new XxteaFrameDecoder(Integer.MAX_VALUE, 0, 4, 0, 4),
                new XxteaFrameEncoder(4, false),
                new Handler()));
        Channel server = bootstrap.bind(new InetSocketAddress("localhost", 0));
        channels.add(server);
        port = ((InetSocketAddress) server.getLocalAddress()).getPort();
        return port;
    }

    public int getPort() {
        return port;
    }

    public void stop() {
        channels.close().awaitUninterruptibly();
        bootstrap.releaseExternalResources();
    }

    /** Closes every client connection (a network drop). */
    public void dropConnections() {
        for (Channel channel : new ArrayList<>(channels)) {
            if (channel.getParent() != null) {
                channel.close().awaitUninterruptibly();
            }
        }
    }

    /** Sends the kick-out push (263) to the connection the user is logged in on. */
    public boolean kickOut(long userId) {
        Channel channel = sessions.remove(userId);
        if (channel == null) {
            return false;
        }
        channel.write(reply(new ConnectionDropProtocol(), 263));
        return true;
    }

    public boolean isLoggedIn(long userId) {
        return sessions.containsKey(userId);
    }

    static byte[] reply(AbstractProtocol protocol, int command) {
        protocol.command = (short) command;
        return protocol.serverPack();
    }

    static byte[] refuse(AbstractProtocol protocol, int command, String info) {
        protocol.command = (short) command;
        protocol.errorCode = 1;
        protocol.errorInfo = info;
        return protocol.serverPack();
    }

    static <T extends AbstractProtocol> T unpack(Supplier<T> factory, byte[] data) {
        T protocol = factory.get();
        protocol.serverUnpack(data);
        return protocol;
    }

    byte[] answer(Channel channel, byte[] data) {
        int command = ((data[0] & 0xff) << 8) | (data[1] & 0xff);
        received.add(command);
        SchoolStore.User user = users.get(channel);
        if (NoticeDesk.handles((short) command)) {
            return notices.handle(xxtIdOf(user), data);
        }
        if (HomeworkDesk.handles((short) command)) {
            return homework.handle(xxtIdOf(user), data);
        }
        switch (command) {
            case 261:
                return reply(new DefaultProtocol(), 262);
            case 4681: {
                ClientUpgradeCheckProtocol p = unpack(ClientUpgradeCheckProtocol::new, data);
                p.bUpgrade = store.latestVersion > p.version;
                if (p.bUpgrade) {
                    p.upgradeType = 2; // optional: 1 would force it
                    p.lastVesionNum = String.valueOf(store.latestVersion);
                    p.upgradeText = "version " + store.latestVersion;
                    p.upgradeURL = SchoolServer.httpBase() + "app-" + store.latestVersion + ".apk";
                }
                return reply(p, 4688);
            }
            case 4689: { // the version check the user starts on the about page
                NewVersionCheckProtocol p = unpack(NewVersionCheckProtocol::new, data);
                p.bUpgrade = store.latestVersion > p.version;
                if (p.bUpgrade) {
                    p.lastVesionNum = String.valueOf(store.latestVersion);
                    p.upgradeText = "version " + store.latestVersion;
                    p.upgradeURL = SchoolServer.httpBase() + "app-" + store.latestVersion + ".apk";
                }
                return reply(p, 4690);
            }
            case 4609:
            case 4731: {
                boolean token = command == 4731;
                UserActiveProtocol p = unpack(token ? TokenActiveProtocol::new : UserActiveProtocol::new, data);
                SchoolStore.User found = token ? byToken(((TokenActiveProtocol) p).token)
                        : store.usersByPhone.get(p.phoneNumber);
                if (found == null) {
                    return refuse(p, command + 1, token ? "token invalid" : "user " + p.phoneNumber + " not found");
                }
                if (!token && !found.password.equals(p.password)) {
                    return refuse(p, command + 1, "wrong password for " + p.phoneNumber);
                }
                if (!token && found.role != p.role) { // TokenActive sends no role; tokenLogin.do checked it
                    return refuse(p, command + 1, SchoolHttpServer.NO_IDENTITY);
                }
                users.put(channel, found);
                fillProfile(p, found);
                im.favorites.fillFolders(p, found.userId);
                return reply(p, command + 1);
            }
            case 4353:
            case 4733: {
                boolean token = command == 4733;
                UserLoginProtocol p = unpack(token ? TokenLoginProtocol::new : UserLoginProtocol::new, data);
                SchoolStore.User found = store.userById(p.userId);
                boolean ok = found != null && (token ? found.token != null && found.token.equals(((TokenLoginProtocol) p).token)
                        : found.password.equals(p.password));
                if (!ok) {
                    return refuse(p, command + 1, "login refused for " + p.userId);
                }
                Channel older = sessions.put(found.userId, channel);
                if (older != null && older != channel) {
                    older.write(reply(new ConnectionDropProtocol(), 263));
                }
                users.put(channel, found);
                p.bSynSign = true;
                p.bSynContactSign = true;
                p.bSameDevice = true;
                p.lastDeviceId = p.currentDeviceId;
                p.lastLoginTime = new Date();
                return reply(p, command + 1);
            }
            case 4611:
                return reply(addressBook(unpack(ContactTeacherProtocol::new, data), user), 4612);
            case 4625:
                return reply(addressBook(unpack(ContactParentProtocol::new, data), user), 4626);
            case 4723:
                return reply(unpack(ContactStudentProtocol::new, data), 4724);
            case 4721: {
                UserGetBySchoolEcCodeProtocol p = unpack(UserGetBySchoolEcCodeProtocol::new, data);
                p.schoolsList = new ArrayList<>();
                if (user != null) {
                    for (SchoolStore.Identity identity : user.identities) {
                        UserGetBySchoolEcCodeProtocol.SchoolEcCodeInfo info = p.new SchoolEcCodeInfo();
                        info.schoolname = identity.schoolName;
                        info.ecCode = identity.ecCode;
                        p.schoolsList.add(info);
                    }
                }
                return reply(p, 4722);
            }
            case 8464:
                return reply(unpack(SyncMessageSessionProtocol::new, data), 8465);
            case 8466:
                return reply(unpack(SyncCloudMessageProtocol::new, data), 8467);
            case 8455:
                return reply(unpack(PullMessageProtocol::new, data), 8456);
            case 20743:
                return reply(unpack(UserGetSubscribeStateProtocol::new, data), 20744);
            case 4663: {
                UserInfoGetProtocol p = unpack(UserInfoGetProtocol::new, data);
                return reply(profile.userInfo(p, store.userById(p.userID)), 4664);
            }
            case 16641:
            case 16643:
            case 16645:
            case 16647:
            case 16649:
            case 16657:
            case 16661:
            case 16663:
            case 16673:
            case 16689:
            case 16691:
            case 16681:
            case 16683:
            case 16677:
                return forum.answer(user, command, data);
            case 4705:
                return profile.answer(user, data);
            case 4707:
                return profile.identity(user, data);
            case 4691:
                return profile.childInfo(user, data);
            case 4659:
                return profile.teachInfo(user, data);
            case 4661:
                return profile.privacy(user, data);
            case 4697:
                return profile.topicCount(forum, data);
            case 12547:
                return recharge.denominations(data);
            case 12549:
                return recharge.recharge(user, data);
            case 4355:
                if (user != null) {
                    sessions.remove(user.userId, channel);
                }
                return null;
            default:
                return im.answer(user, command, data);
        }
    }

    /** the connection of a logged-in user, or null */
    Channel channelOf(long userId) {
        return sessions.get(userId);
    }

    private SchoolStore.User byToken(String token) {
        for (SchoolStore.User user : store.usersByPhone.values()) {
            if (token != null && token.equals(user.token)) {
                return user;
            }
        }
        return null;
    }

    private static void fillProfile(UserActiveProtocol p, SchoolStore.User user) {
        p.userId = user.userId;
        p.phoneNumber = user.phone;
        p.password = user.password;
        p.userName = user.name;
        p.role = user.role;
        p.avatarURL = "";
        p.birthday = "";
        p.signature = "";
        p.childName = "";
        if (user.role == 1) {
            int n = user.identities.size();
            p.schoolNames = new String[n];
            p.leadClassNames = new String[n];
            p.teachClassNames = new String[n];
            p.subjectNames = new String[n];
            for (int i = 0; i < n; i++) {
                p.schoolNames[i] = user.identities.get(i).schoolName;
            }
        }
    }

    /**
     * The address book of a user: its classes and its teacher contacts, written into the fields
     * that the teacher and the parent contact protocols share by name.
     */
    static <T extends AbstractProtocol> T addressBook(T p, SchoolStore.User user) {
        if (user == null) {
            return p;
        }
        int c = user.classes.size();
        long[] classIds = new long[c];
        String[] classNames = new String[c];
        long[][] members = new long[c][];
        for (int i = 0; i < c; i++) {
            SchoolStore.ClassEntry entry = user.classes.get(i);
            classIds[i] = entry.classId;
            classNames[i] = entry.name;
            members[i] = entry.members.stream().mapToLong(Long::longValue).toArray();
        }
        set(p, "classIDs", classIds);
        set(p, "classTypes", new byte[c]);
        set(p, "classNames", classNames);
        set(p, "classUserIDs", members);
        List<SchoolStore.ContactEntry> teachers = new ArrayList<>();
        for (SchoolStore.ContactEntry contact : user.contacts) {
            if (contact.role == 1) {
                teachers.add(contact);
            }
        }
        int n = teachers.size();
        long[] ids = new long[n];
        String[] names = new String[n];
        String[] phones = new String[n];
        byte[] types = new byte[n];
        byte[] friendStates = new byte[n];
        for (int i = 0; i < n; i++) {
            ids[i] = teachers.get(i).userId;
            names[i] = teachers.get(i).name;
            phones[i] = teachers.get(i).phone;
            types[i] = 1;
            friendStates[i] = teachers.get(i).friendState;
        }
        set(p, "teacherTypes", types);
        set(p, "teacherContactIDs", ids);
        set(p, "teacherIDs", ids);
        set(p, "teacherNames", names);
        set(p, "teacherPhones", phones);
        set(p, "teacherFriendState", friendStates);
        set(p, "teacherSexs", new byte[n]);
        set(p, "teacherLevels", new int[n]);
        set(p, "teacherPreset", new byte[n]);
        set(p, "teacherVisibles", new boolean[n]);
        set(p, "teacherClassInfos", new String[n][]);
        for (String name : new String[]{"teacherAvatarURLs", "teacherBirthdays", "teacherSignatures", "teacherAliases",
                "teacherAliasesPY", "teacherVerifyText", "teacherHonorInfos"}) {
            set(p, name, new String[n]);
        }
        set(p, "teacherAliases", names); // the name shown until the user gives a remark
        parents(p, user);
        ImCommands.pubAccounts(p, user);
        return p;
    }

    /** The parents among the user's contacts, in the address book's parent fields (no child shown). */
    private static void parents(Object p, SchoolStore.User user) {
        List<SchoolStore.ContactEntry> parents = new ArrayList<>();
        for (SchoolStore.ContactEntry contact : user.contacts) {
            if (contact.role == 2) {
                parents.add(contact);
            }
        }
        int n = parents.size();
        long[] ids = new long[n];
        String[] names = new String[n];
        String[] phones = new String[n];
        byte[] types = new byte[n];
        byte[] friendStates = new byte[n];
        for (int i = 0; i < n; i++) {
            ids[i] = parents.get(i).userId;
            names[i] = parents.get(i).name;
            phones[i] = parents.get(i).phone;
            types[i] = 2;
            friendStates[i] = parents.get(i).friendState;
        }
        set(p, "parentTypes", types);
        set(p, "parentContactIDs", ids);
        set(p, "parentIDs", ids);
        set(p, "parentNames", names);
        set(p, "parentAliases", names);
        set(p, "parentPhones", phones);
        set(p, "parentFriendState", friendStates);
        set(p, "parentSexs", new byte[n]);
        set(p, "parentLevels", new int[n]);
        set(p, "parentPreset", new byte[n]);
        set(p, "childVisibles", new boolean[n]);
        for (String name : new String[]{"parentAvatarURLs", "parentBirthdays", "childSignatures", "parentAliasesPY",
                "parentVerifyText", "childAvatarURLs"}) {
            set(p, name, new String[n]);
        }
    }

    static void set(Object protocol, String field, Object value) {
        try {
            protocol.getClass().getField(field).set(protocol, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(field, e);
        }
    }

    private class Handler extends SimpleChannelHandler {
        @Override
        public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e) {
            channels.add(e.getChannel());
        }

        @Override
        public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) {
            SchoolStore.User user = users.remove(e.getChannel());
            if (user != null) {
                sessions.remove(user.userId, e.getChannel());
            }
        }

        @Override
        public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
            byte[] answer = answer(e.getChannel(), (byte[]) e.getMessage());
            if (answer != null) {
                e.getChannel().write(answer);
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
            e.getCause().printStackTrace();
            e.getChannel().close();
        }
    }

    /** the users' favourite folders */
    public FavoriteCommands favorites() {
        return im.favorites;
    }
}
