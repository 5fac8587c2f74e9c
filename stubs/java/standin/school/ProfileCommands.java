package standin.school;

import com.obnolio.microschool.protocol.ChildInfoModifySubmitProtocol;
import com.obnolio.microschool.protocol.HomePageTopicCountProtocol;
import com.obnolio.microschool.protocol.ParentInfoModifySubmitProtocol;
import com.obnolio.microschool.protocol.TeachingInfoProtocol;
import com.obnolio.microschool.protocol.UserInfoGetProtocol;
import com.obnolio.microschool.protocol.UserInfoUpdateNewProtocol;
import com.obnolio.microschool.protocol.UserPrivacyProtocol;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in school server, the profile commands of the socket side (tests and the start command
 * only): a user's info as kept here (4663: name, avatar, role, and a teacher's school and classes
 * for each identity, and the privacy flags the user set with 4661), and the profile update (4705): a user's avatar (1, given an address of its own), name (2, kept on the
 * user, so login and the address book show it), birthday (3), sex (4) and signature (5); a
 * parent's requests to change their relation to the child (4707) and the child's number (4691),
 * and a teacher's request to change their teaching info (4659: a contact number and the kind of
 * change), kept for review; and how many forum topics a user has published (4697). A blank name
 * or number is refused. In memory.
 */
class ProfileCommands {

    static class Profile {
        String avatarUrl = "";
        byte[] avatar;
        String birthday = "";
        byte sex;
        String signature = "";
        int requestedRelation;
        String requestedChildPhone = "";
        String teachInfoContact = "";
        byte teachInfoKind;
    }

    /** The asked-for user's info; an unknown user gets none. */
    UserInfoGetProtocol userInfo(UserInfoGetProtocol p, SchoolStore.User user) {
        if (user == null) {
            return p;
        }
        p.userName = user.name;
        p.avatarURL = profiles.computeIfAbsent(user.userId, k -> new Profile()).avatarUrl;
        p.role = user.role;
        p.bAddFriendCheck = user.addFriendCheck;
        p.bSearchPhoneCheck = user.searchPhoneCheck;
        p.bTeacherPhoneShow = user.teacherPhoneShow;
        int n = user.identities.size();
        p.schoolNames = new String[n];
        p.leadClassNames = new String[n];
        p.teachClassNames = new String[n];
        p.subjectNames = new String[n];
        StringBuilder classes = new StringBuilder();
        for (SchoolStore.ClassEntry entry : user.classes) {
            classes.append(classes.length() == 0 ? "" : ",").append(entry.name);
        }
        for (int i = 0; i < n; i++) {
            p.schoolNames[i] = user.identities.get(i).schoolName;
            p.teachClassNames[i] = classes.toString();
        }
        return p;
    }

    byte[] privacy(SchoolStore.User user, byte[] data) {
        UserPrivacyProtocol p = SchoolSocketServer.unpack(UserPrivacyProtocol::new, data);
        if (user == null) {
            return SchoolSocketServer.refuse(p, 4662, "not logged in");
        }
        user.addFriendCheck = p.bAddFriendCheck;
        user.searchPhoneCheck = p.bSearchPhoneCheck;
        user.teacherPhoneShow = p.bTeacherPhoneShow;
        return SchoolSocketServer.reply(p, 4662);
    }

    byte[] teachInfo(SchoolStore.User user, byte[] data) {
        TeachingInfoProtocol p = SchoolSocketServer.unpack(TeachingInfoProtocol::new, data);
        if (user == null || p.contactInfo.trim().isEmpty()) {
            return SchoolSocketServer.refuse(p, 4660, user == null ? "not logged in" : "blank number");
        }
        Profile profile = profiles.computeIfAbsent(user.userId, k -> new Profile());
        profile.teachInfoContact = p.contactInfo;
        profile.teachInfoKind = p.type;
        return SchoolSocketServer.reply(p, 4660);
    }

    byte[] identity(SchoolStore.User user, byte[] data) {
        ParentInfoModifySubmitProtocol p = SchoolSocketServer.unpack(ParentInfoModifySubmitProtocol::new, data);
        if (user == null) {
            return SchoolSocketServer.refuse(p, 4708, "not logged in");
        }
        profiles.computeIfAbsent(user.userId, k -> new Profile()).requestedRelation = p.relation;
        return SchoolSocketServer.reply(p, 4708);
    }

    byte[] childInfo(SchoolStore.User user, byte[] data) {
        ChildInfoModifySubmitProtocol p = SchoolSocketServer.unpack(ChildInfoModifySubmitProtocol::new, data);
        if (user == null || p.phoneNum.trim().isEmpty()) {
            return SchoolSocketServer.refuse(p, 4692, user == null ? "not logged in" : "blank number");
        }
        profiles.computeIfAbsent(user.userId, k -> new Profile()).requestedChildPhone = p.phoneNum;
        return SchoolSocketServer.reply(p, 4692);
    }

    /** user id -> profile */
    final Map<Long, Profile> profiles = new ConcurrentHashMap<>();

    byte[] answer(SchoolStore.User user, byte[] data) {
        UserInfoUpdateNewProtocol p = SchoolSocketServer.unpack(UserInfoUpdateNewProtocol::new, data);
        if (user == null) {
            return SchoolSocketServer.refuse(p, 4706, "not logged in");
        }
        Profile profile = profiles.computeIfAbsent(user.userId, k -> new Profile());
        switch (p.type) {
            case 1:
                profile.avatar = p.content;
                profile.avatarUrl = "avatar/" + user.userId + "/" + p.filename;
                p.avatarURL = profile.avatarUrl;
                break;
            case 2:
                if (p.userName == null || p.userName.trim().isEmpty()) {
                    return SchoolSocketServer.refuse(p, 4706, "blank name");
                }
                user.name = p.userName;
                break;
            case 3:
                profile.birthday = p.birthday;
                break;
            case 4:
                profile.sex = p.sex;
                break;
            case 5:
                profile.signature = p.signature;
                break;
            default:
                return SchoolSocketServer.refuse(p, 4706, "unknown field " + p.type);
        }
        return SchoolSocketServer.reply(p, 4706);
    }

    /** The asked-for user's count of the topics the forums keep. */
    byte[] topicCount(ForumCommands forum, byte[] data) {
        HomePageTopicCountProtocol p = SchoolSocketServer.unpack(HomePageTopicCountProtocol::new, data);
        p.topicCount = (int) forum.topics.values().stream().filter(t -> t.author == p.userId).count();
        return SchoolSocketServer.reply(p, 4704);
    }
}
