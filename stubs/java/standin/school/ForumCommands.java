package standin.school;

import com.obnolio.microschool.protocol.CommentNoticeContent;
import com.obnolio.microschool.protocol.ForumBrowseProtocol;
import com.obnolio.microschool.protocol.ForumCancelLikeProtocol;
import com.obnolio.microschool.protocol.ForumChangeBGImageProtocol;
import com.obnolio.microschool.protocol.ForumChangeHomepageBGImageProtocol;
import com.obnolio.microschool.protocol.ForumDeletePublishProtocol;
import com.obnolio.microschool.protocol.ForumGetHotTopicProtocol;
import com.obnolio.microschool.protocol.ForumGetTopicProtocol;
import com.obnolio.microschool.protocol.ForumHomepageProtocol;
import com.obnolio.microschool.protocol.ForumListProtocol;
import com.obnolio.microschool.protocol.ForumNoticeReceivedProtocol;
import com.obnolio.microschool.protocol.ForumPublishCommentProtocol;
import com.obnolio.microschool.protocol.ForumPublishLikeProtocol;
import com.obnolio.microschool.protocol.ForumPublishTopicProtocol;
import com.obnolio.microschool.protocol.PullForumNoticeProtocol;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in school server, the class circle commands of the socket side (tests and the start
 * command only): one forum for each class of the user (16641), topics published into a forum (16645), listed newest first (16643) and read in
 * full (16673), a speaker's own topics in the given forums, ten at a time, newest first, after a
 * topic id when the next page is asked for (16661), commented on (16647), liked and unliked (16649, 16689) and deleted by their author
 * (16657), a class forum's background picture (16663, listed by its address), a user's homepage background (16677), and the hot
 * topics of the circle page (16691: the newest three of each of the user's class forums), the notices of others'
 * comments on the user's topics until the user has told it they were received (16683, 16681). A topic needs
 * text, pictures or a video, whose bytes the HTTP side then serves; a missing topic or another user's delete is refused, and so is a
 * background for a forum that is not one of the user's classes. In memory.
 */
public class ForumCommands {

    public static class Comment {
        public long id, author, replyTo;
        public String authorName, content;
        Date time = new Date();
    }

    public static class Topic {
        public long id, forumId, author;
        public String authorName, content;
        public String[] pictures = new String[0];
        /** the address the video is downloaded from, or "" */
        public String video = "";
        int videoLength;
        Date time = new Date();
        public final List<Comment> comments = new ArrayList<>();
        /** user id -> name of the users who like it */
        public final Map<Long, String> likes = new ConcurrentHashMap<>();
    }

    private final AtomicLong ids = new AtomicLong(900000);

    /** topic id -> topic, all forums */
    public final Map<Long, Topic> topics = new ConcurrentHashMap<>();

    /** forum id -> its background picture */
    public final Map<Long, byte[]> backgrounds = new ConcurrentHashMap<>();

    /** user id -> the background picture of their homepage */
    public final Map<Long, byte[]> homepageBackgrounds = new ConcurrentHashMap<>();

    /** ids of the comments whose notice their topic's author has received */
    private final Set<Long> noticed = ConcurrentHashMap.newKeySet();

    /** the files the HTTP side serves: a topic's pictures and video are kept there and listed as their addresses */
    Map<String, byte[]> files = new ConcurrentHashMap<>();

    private String keep(String path, byte[] bytes) {
        files.put(path, bytes);
        return SchoolServer.httpBase() + path;
    }

    byte[] answer(SchoolStore.User user, int command, byte[] data) {
        switch (command) {
            case 16641: {
                ForumListProtocol p = SchoolSocketServer.unpack(ForumListProtocol::new, data);
                for (SchoolStore.ClassEntry entry : user == null ? new ArrayList<SchoolStore.ClassEntry>() : user.classes) {
                    ForumListProtocol.Forum forum = p.new Forum();
                    forum.forumId = entry.classId;
                    forum.forumName = entry.name;
                    forum.classId = entry.classId;
                    forum.type = 1; // a class's group, whose topics the speaker's homepage lists
                    forum.backgroundImage = backgrounds.containsKey(entry.classId) ? "forum/" + entry.classId + "/background" : "";
                    p.forums.add(forum);
                }
                return SchoolSocketServer.reply(p, 16642);
            }
            case 16645: {
                ForumPublishTopicProtocol p = SchoolSocketServer.unpack(ForumPublishTopicProtocol::new, data);
                int pictures = p.image == null ? 0 : p.image.length;
                boolean video = p.video != null && p.video.length > 0;
                if (user == null || ((p.text == null || p.text.trim().isEmpty()) && pictures == 0 && !video)) {
                    return SchoolSocketServer.refuse(p, 16646, user == null ? "not logged in" : "empty topic");
                }
                Topic t = new Topic();
                t.id = ids.incrementAndGet();
                t.forumId = p.forumId;
                t.author = user.userId;
                t.authorName = user.name;
                t.content = p.text;
                t.pictures = new String[pictures];
                for (int i = 0; i < pictures; i++) {
                    String suffix = p.imageSuffixs != null && i < p.imageSuffixs.length ? p.imageSuffixs[i] : "webp";
                    t.pictures[i] = keep("forum/" + t.id + "/" + i + "." + suffix, p.image[i]);
                }
                if (video) {
                    t.video = keep("forum/video/" + t.id + "." + (p.videoSuffixs == null || p.videoSuffixs.isEmpty() ? "mp4" : p.videoSuffixs), p.video);
                }
                t.videoLength = p.videoLength;
                topics.put(t.id, t);
                return SchoolSocketServer.reply(p, 16646);
            }
            case 16643: {
                ForumBrowseProtocol p = SchoolSocketServer.unpack(ForumBrowseProtocol::new, data);
                p.topics = new ArrayList<>();
                for (Topic t : newestFirst(p.forumId)) {
                    ForumBrowseProtocol.Topic item = p.new Topic();
                    item.id = t.id;
                    item.forumId = t.forumId;
                    p.topics.add(item);
                }
                return SchoolSocketServer.reply(p, 16644);
            }
            case 16661: {
                ForumHomepageProtocol p = SchoolSocketServer.unpack(ForumHomepageProtocol::new, data);
                List<Long> forums = new ArrayList<>();
                for (long id : p.forumIds == null ? new long[0] : p.forumIds) {
                    forums.add(id);
                }
                List<Topic> list = new ArrayList<>(topics.values());
                list.sort((a, b) -> Long.compare(b.id, a.id));
                for (Topic t : list) {
                    if (t.author == p.userId && (forums.isEmpty() || forums.contains(t.forumId))
                            && (p.mode != 2 || t.id < p.topicId) && p.topics.size() < 10) {
                        ForumHomepageProtocol.Topic item = p.new Topic();
                        item.id = t.id;
                        item.oper = 1;
                        item.forumId = t.forumId;
                        p.topics.add(item);
                    }
                }
                return SchoolSocketServer.reply(p, 16662);
            }
            case 16673: {
                ForumGetTopicProtocol p = SchoolSocketServer.unpack(ForumGetTopicProtocol::new, data);
                p.topics = new ArrayList<>();
                for (long id : p.topicIds == null ? new long[0] : p.topicIds) {
                    Topic t = topics.get(id);
                    if (t != null) {
                        p.topics.add(full(p, t));
                    }
                }
                return SchoolSocketServer.reply(p, 16674);
            }
            case 16647: {
                ForumPublishCommentProtocol p = SchoolSocketServer.unpack(ForumPublishCommentProtocol::new, data);
                Topic t = topics.get(p.topicId);
                if (user == null || t == null) {
                    return SchoolSocketServer.refuse(p, 16648, "no such topic " + p.topicId);
                }
                Comment c = new Comment();
                c.id = ids.incrementAndGet();
                c.author = user.userId;
                c.authorName = user.name;
                c.replyTo = p.commentId;
                c.content = p.text;
                t.comments.add(c);
                p.commentId = c.id;
                return SchoolSocketServer.reply(p, 16648);
            }
            case 16649: {
                ForumPublishLikeProtocol p = SchoolSocketServer.unpack(ForumPublishLikeProtocol::new, data);
                Topic t = topics.get(p.topicid);
                if (user == null || t == null) {
                    return SchoolSocketServer.refuse(p, 16656, "no such topic " + p.topicid);
                }
                t.likes.put(user.userId, user.name);
                return SchoolSocketServer.reply(p, 16656);
            }
            case 16689: {
                ForumCancelLikeProtocol p = SchoolSocketServer.unpack(ForumCancelLikeProtocol::new, data);
                Topic t = topics.get(p.topicid);
                if (user == null || t == null) {
                    return SchoolSocketServer.refuse(p, 16690, "no such topic " + p.topicid);
                }
                t.likes.remove(user.userId);
                return SchoolSocketServer.reply(p, 16690);
            }
            case 16663: {
                ForumChangeBGImageProtocol p = SchoolSocketServer.unpack(ForumChangeBGImageProtocol::new, data);
                if (user == null || user.classes.stream().noneMatch(c -> c.classId == p.forumId)) {
                    return SchoolSocketServer.refuse(p, 16664, "not a forum of yours " + p.forumId);
                }
                backgrounds.put(p.forumId, p.image);
                return SchoolSocketServer.reply(p, 16664);
            }
            case 16677: {
                ForumChangeHomepageBGImageProtocol p = SchoolSocketServer.unpack(ForumChangeHomepageBGImageProtocol::new, data);
                if (user == null || p.image == null || p.image.length == 0) {
                    return SchoolSocketServer.refuse(p, 16678, user == null ? "not logged in" : "no picture");
                }
                homepageBackgrounds.put(user.userId, p.image);
                return SchoolSocketServer.reply(p, 16678);
            }
            case 16691: {
                ForumGetHotTopicProtocol p = SchoolSocketServer.unpack(ForumGetHotTopicProtocol::new, data);
                for (SchoolStore.ClassEntry entry : user == null ? new ArrayList<SchoolStore.ClassEntry>() : user.classes) {
                    List<Topic> newest = newestFirst(entry.classId);
                    for (Topic t : newest.subList(0, Math.min(3, newest.size()))) {
                        p.classHottopics.add(hot(p, t, entry.name));
                    }
                }
                return SchoolSocketServer.reply(p, 16692);
            }
            case 16657: {
                ForumDeletePublishProtocol p = SchoolSocketServer.unpack(ForumDeletePublishProtocol::new, data);
                Topic t = topics.get(p.topicId);
                if (user == null || t == null || t.author != user.userId) {
                    return SchoolSocketServer.refuse(p, 16658, "cannot delete topic " + p.topicId);
                }
                topics.remove(p.topicId);
                return SchoolSocketServer.reply(p, 16658);
            }
            case 16683: {
                PullForumNoticeProtocol p = SchoolSocketServer.unpack(PullForumNoticeProtocol::new, data);
                List<CommentNoticeContent> notices = new ArrayList<>();
                for (Topic t : topics.values()) {
                    for (Comment c : t.comments) {
                        if (user != null && t.author == user.userId && c.author != user.userId && !noticed.contains(c.id)
                                && notices.size() < p.commentCount) {
                            notices.add(notice(t, c));
                        }
                    }
                }
                p.commentNotices = notices.toArray(new CommentNoticeContent[0]);
                return SchoolSocketServer.reply(p, 16684);
            }
            case 16681: {
                ForumNoticeReceivedProtocol p = SchoolSocketServer.unpack(ForumNoticeReceivedProtocol::new, data);
                for (long id : p.commentIDs == null ? new long[0] : p.commentIDs) {
                    noticed.add(id);
                }
                return SchoolSocketServer.reply(p, 16682);
            }
            default:
                return null;
        }
    }

    private List<Topic> newestFirst(long forumId) {
        List<Topic> list = new ArrayList<>();
        for (Topic t : topics.values()) {
            if (t.forumId == forumId) {
                list.add(t);
            }
        }
        list.sort((a, b) -> Long.compare(b.id, a.id));
        return list;
    }

    private static ForumGetHotTopicProtocol.Topic hot(ForumGetHotTopicProtocol p, Topic t, String className) {
        ForumGetHotTopicProtocol.Topic item = p.new Topic();
        item.id = t.id;
        item.type = 1;
        item.forumId = t.forumId;
        item.author = t.author;
        item.authorName = t.authorName;
        item.content = t.content;
        item.imgCount = t.pictures.length;
        item.thumbUrl = t.pictures;
        item.imgUrl = t.pictures;
        item.time = t.time;
        item.video = t.video;
        item.videoLength = t.videoLength;
        item.className = className;
        for (Comment c : t.comments) {
            ForumGetHotTopicProtocol.Comment comment = p.new Comment();
            comment.id = c.id;
            comment.author = c.author;
            comment.authorName = c.authorName;
            comment.replyID = c.replyTo;
            comment.replyName = "";
            comment.content = c.content;
            comment.time = c.time;
            item.comments.add(comment);
        }
        item.commentsCount = item.comments.size();
        for (Map.Entry<Long, String> like : t.likes.entrySet()) {
            ForumGetHotTopicProtocol.Like l = p.new Like();
            l.author = like.getKey();
            l.authorName = like.getValue();
            l.time = t.time;
            item.likes.add(l);
        }
        item.likesCount = item.likes.size();
        return item;
    }

    private static ForumGetTopicProtocol.Topic full(ForumGetTopicProtocol p, Topic t) {
        ForumGetTopicProtocol.Topic item = p.new Topic();
        item.id = t.id;
        item.forumId = t.forumId;
        item.author = t.author;
        item.authorName = t.authorName;
        item.authorURL = "";
        item.content = t.content;
        item.imgCount = (byte) t.pictures.length;
        item.thumbUrl = t.pictures;
        item.imgUrl = t.pictures;
        item.time = t.time;
        item.videoImage = "";
        item.video = t.video;
        item.videoLength = t.videoLength;
        for (Comment c : t.comments) {
            ForumGetTopicProtocol.Comment comment = p.new Comment();
            comment.id = c.id;
            comment.author = c.author;
            comment.authorName = c.authorName;
            comment.replyID = c.replyTo;
            comment.replyName = "";
            comment.content = c.content;
            comment.time = c.time;
            item.comments.add(comment);
        }
        for (Map.Entry<Long, String> like : t.likes.entrySet()) {
            ForumGetTopicProtocol.Like l = p.new Like();
            l.author = like.getKey();
            l.authorName = like.getValue();
            l.time = t.time;
            item.likes.add(l);
        }
        return item;
    }

    /** A comment as its topic's author is told of it: replyID is the comment, commentID the one it answers. */
    private static CommentNoticeContent notice(Topic t, Comment c) {
        CommentNoticeContent n = new CommentNoticeContent();
        n.followerID = c.author;
        n.followerName = c.authorName;
        n.forumID = t.forumId;
        n.topicID = t.id;
        n.topicWithGfx = t.pictures.length > 0;
        n.topicContent = t.content == null ? "" : t.content;
        n.replyID = c.id;
        n.commentID = c.replyTo;
        for (Comment answered : t.comments) {
            if (answered.id == c.replyTo) {
                n.commentAuthorID = answered.author;
                n.commentAuthorName = answered.authorName;
            }
        }
        n.content = c.content;
        n.date = c.time;
        return n;
    }
}
