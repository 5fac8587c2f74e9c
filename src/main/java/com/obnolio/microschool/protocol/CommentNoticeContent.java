/*
 * Serializes one comment notice as a fixed sequence of longs, strings, a boolean and a timestamp,
 * and read consumes the fields in exactly the order write produces them. Null strings are written
 * as empty strings and a null date as 0. For most fields, read turns those back into null.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

/**
 * 评论提醒内容
 *
 */
public class CommentNoticeContent implements Serializable {
    private static final long serialVersionUID = -4505884062716670926L;
    public long followerID;
    public String followerName = null;
    public String followerAvatarURL = null;
    public long forumID;
    public long topicID;
    public boolean topicWithGfx = false;
    public String topicContent = null;
    public long commentID;
    public long commentAuthorID;
    public String commentAuthorName = null;
    public long replyID;
    public String content = null;
    public Date date = null;

    public CommentNoticeContent() {

    }

    public void read(DataInputStream is) throws IOException {
        followerID = is.readLong();
        followerName = is.readUTF();
        // An empty name reads back as null, so an empty name and a missing one cannot be told
        // apart. The same mapping applies to the avatar URL, the comment author name and the
        // content.
        if (followerName.equals(""))
            followerName = null;
        followerAvatarURL = is.readUTF();
        if (followerAvatarURL.equals(""))
            followerAvatarURL = null;
        forumID = is.readLong();
        topicID = is.readLong();
        topicWithGfx = is.readBoolean();
        // Unlike the strings around it, topicContent keeps an empty string as read, so a null
        // passed to write arrives as an empty string, not null.
        topicContent = is.readUTF();
        commentID = is.readLong();
        commentAuthorID = is.readLong();
        commentAuthorName = is.readUTF();
        if (commentAuthorName.equals(""))
            commentAuthorName = null;
        replyID = is.readLong();
        content = is.readUTF();
        if (content.equals(""))
            content = null;
        long dt = is.readLong();
        // Zero means no date, so a Date of exactly millisecond 0 also reads back as null.
        date = (dt == 0) ? null : new Date(dt);
    }

    public void write(DataOutputStream os) throws IOException {
        os.writeLong(followerID);
        os.writeUTF(followerName == null ? "" : followerName);
        os.writeUTF(followerAvatarURL == null ? "" : followerAvatarURL);
        os.writeLong(forumID);
        os.writeLong(topicID);
        os.writeBoolean(topicWithGfx);
        os.writeUTF(topicContent == null ? "" : topicContent);
        os.writeLong(commentID);
        os.writeLong(commentAuthorID);
        os.writeUTF(commentAuthorName == null ? "" : commentAuthorName);
        os.writeLong(replyID);
        os.writeUTF(content == null ? "" : content);
        os.writeLong(date == null ? 0 : date.getTime());
    }
}
