/*
 * Immutable Wire protobuf message for one content item posted to a class forum, with seventeen
 * tagged fields. Twelve fields are REQUIRED, thumbImages is a repeated list of strings, and voice,
 * voiceLength, forumname and background are optional. Instances come either from the nested
 * Builder, whose build checks the required fields before the private constructor copies every
 * builder field, or from the public constructor, which checks nothing. equals compares every
 * field, and hashCode computes once and caches its result in the inherited hashCode field.
 * Builder(ChoicenessBean) loads every field from an existing message, so a modified copy can be
 * built.
 */
package com.obnolio.microschool.protobuf.homework;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

import static com.squareup.wire.Message.Datatype.BYTES;
import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class ChoicenessBean extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * Each DEFAULT_ constant holds the zero or empty value for the type of the field with the same
     * name. Neither constructor applies them, so a field that is never set stays null.
     */
    public static final Long DEFAULT_CONTENTID = 0L;

    public static final Integer DEFAULT_HOMEWORKTYPE = 0;

    public static final String DEFAULT_SENDERNAME = "";

    public static final Long DEFAULT_CREATETIME = 0L;

    /**
     * 0 sets none of MessageContentType's bits 1, 2 and 4, so all three contains checks return
     * false for this default.
     */
    public static final Integer DEFAULT_CONTENTTYPE = 0;

    public static final ByteString DEFAULT_CONTENT = ByteString.EMPTY;

    /**
     * A single shared empty list, so it cannot be changed through this constant.
     */
    public static final List<String> DEFAULT_THUMBIMAGES = Collections.emptyList();

    public static final String DEFAULT_VOICE = "";

    public static final Integer DEFAULT_VOICELENGTH = 0;

    public static final Integer DEFAULT_MESSAGETYPE = 0;

    public static final Long DEFAULT_CLASSID = 0L;

    public static final Long DEFAULT_FORUMID = 0L;

    public static final String DEFAULT_FORUMNAME = "";

    public static final String DEFAULT_BACKGROUND = "";

    public static final Integer DEFAULT_ROLE = 0;

    public static final Integer DEFAULT_COMMITLIMIT = 0;

    public static final Long DEFAULT_SCHOOLID = 0L;

    /**
     * 会议分论坛服务器端返回的消息id
     */
    @ProtoField(label = REQUIRED, type = INT64, tag = 1)
    public final Long contentID;

    /**
     * 作业表示本消息为 0x01会议群论坛消息 （友盟客户端有访问权限/或者本人发的） 0x02 作业群论坛消息
     * （友盟客户端有访问权限/或者本人发的）等（andriod提供cmd=33 ）
     **/
    @ProtoField(label = REQUIRED, type = INT32, tag = 2)
    public final Integer homeworkType;

    /**
     * 发送人（如教育部用户）
     */
    @ProtoField(label = REQUIRED, type = STRING, tag = 3)
    public final String senderName;

    /**
     * 发送时间 会议分论坛服务器端返回的发送时间
     */
    @ProtoField(label = REQUIRED, type = INT64, tag = 4)
    public final Long createtime;

    /**
     * 1 文字 2 图片 4 语音
     */
    @ProtoField(label = REQUIRED, type = INT32, tag = 5)
    public final Integer contentType;

    /**
     * protobuf内容 （根据会议分论坛消息内容的类型contentType字段，收到消息后先解析这个二进制）
     * <br>
     * 消息内容，如果是文本消息而不是语音，一般都是会议分论坛列表的内容缩要字段<br>
     * 如果是语音消息，该字段则是二进制
     */
    @ProtoField(label = REQUIRED, type = BYTES, tag = 6)
    public final ByteString content;

    /**
     * 缩略图的文件名（如需要可以执行文件下载）
     */
    @ProtoField(label = REPEATED, type = STRING, tag = 7)
    public final List<String> thumbImages;

    /**
     * 语音 扩展转为的文件名
     */
    @ProtoField(tag = 8, type = STRING)
    public final String voice;

    /**
     * 语音时长
     */
    @ProtoField(tag = 9, type = INT32)
    public final Integer voiceLength;

    /**
     * 是0x0 文字提问， 0x1 语音提问，可能有提问的类型 （判断语音的目的可能是为了接收消息时，下载语音而预留的字段，这个字段不直接用于语音的解析使用）
     * 老的所有模块投入使用后的系统会过渡 如cmd=12 已经告诉客户端语音类型由cmd=12定义解析的渠道。 messageType的就过渡使用到存储（serv端和客户端均）
     */
    @ProtoField(label = REQUIRED, type = INT32, tag = 10)
    public final Integer messageType;

    /**
     * 班级ID
     */
    @ProtoField(label = REQUIRED, type = INT64, tag = 11)
    public final Long classid;

    /**
     * 园地ID
     */
    @ProtoField(label = REQUIRED, type = INT64, tag = 12)
    public final Long forumid;

    /**
     * 园地名称
     */
    @ProtoField(tag = 13, type = STRING)
    public final String forumname;

    /**
     * 素材图片，当前为会议群背景的图片<br>
     * 显示那是群的背景图片名称、图片的链接通过用户个人资料中获取
     */
    @ProtoField(tag = 14, type = STRING)
    public final String background;

    /**
     * 该用户在这个会议群中的角色 0 游客 1 成员 2老师（会议发起人） 3 学生（会议成员）用户角色可设定
     */
    @ProtoField(label = REQUIRED, type = INT32, tag = 15)
    public final Integer role;

    /**
     * 组作业提交context，为花生作业使用（可忽略该字段否） 当0 时，按以前的作业模式去提交作业 1 时，按分别老师、组长、成员三类提交
     */
    @ProtoField(label = REQUIRED, type = INT32, tag = 16)
    public final Integer commitlimit;

    /**
     * schoolid
     */
    @ProtoField(label = REQUIRED, type = INT64, tag = 17)
    public final Long schoolID;

    /**
     * Copies the builder's seventeen fields through the public constructor, then passes the
     * builder to the Message base. Java requires the this(...) call to come first.
     */
    private ChoicenessBean(Builder builder) {
        this(builder.contentID, builder.homeworkType, builder.senderName, builder.createtime, builder.contentType, builder.content, builder.thumbImages, builder.voice, builder.voiceLength, builder.messageType, builder.classid, builder.forumid, builder.forumname, builder.background, builder.role, builder.commitlimit, builder.schoolID);
        setBuilder(builder);
    }

    /**
     * No required-field check is made here, so any argument may be null; only Builder.build
     * enforces the REQUIRED labels.
     */
    public ChoicenessBean(Long contentID, Integer homeworkType, String senderName, Long createtime, Integer contentType, ByteString content, List<String> thumbImages, String voice, Integer voiceLength, Integer messageType, Long classid, Long forumid, String forumname, String background, Integer role, Integer commitlimit, Long schoolID) {
        this.contentID = contentID;
        this.homeworkType = homeworkType;
        this.senderName = senderName;
        this.createtime = createtime;
        this.contentType = contentType;
        this.content = content;
        // Only thumbImages goes through immutableCopyOf. Every other field stores the reference it
        // was given.
        this.thumbImages = immutableCopyOf(thumbImages);
        this.voice = voice;
        this.voiceLength = voiceLength;
        this.messageType = messageType;
        this.classid = classid;
        this.forumid = forumid;
        this.forumname = forumname;
        this.background = background;
        this.role = role;
        this.commitlimit = commitlimit;
        this.schoolID = schoolID;
    }

    @Override
    public boolean equals(Object other) {
        // An identical reference is equal at once. The instanceof test also sends a null argument
        // to false.
        if (other == this) return true;
        if (!(other instanceof ChoicenessBean)) return false;
        ChoicenessBean o = (ChoicenessBean) other;
        // The fields are compared in tag order, and && stops at the first mismatch. A list field
        // therefore affects the result only if all earlier fields are equal.
        return equals(contentID, o.contentID)
                && equals(homeworkType, o.homeworkType)
                && equals(senderName, o.senderName)
                && equals(createtime, o.createtime)
                && equals(contentType, o.contentType)
                && equals(content, o.content)
                && equals(thumbImages, o.thumbImages)
                && equals(voice, o.voice)
                && equals(voiceLength, o.voiceLength)
                && equals(messageType, o.messageType)
                && equals(classid, o.classid)
                && equals(forumid, o.forumid)
                && equals(forumname, o.forumname)
                && equals(background, o.background)
                && equals(role, o.role)
                && equals(commitlimit, o.commitlimit)
                && equals(schoolID, o.schoolID);
    }

    @Override
    public int hashCode() {
        // A cached value of 0 means not yet computed. A message whose real hash is 0 is recomputed
        // on every call.
        int result = hashCode;
        if (result == 0) {
            // Each step multiplies the running value by 37 and adds the next field's hash. For
            // example, contentID 5 and homeworkType 2 give 5 * 37 + 2 = 187 before senderName is
            // added.
            result = contentID != null ? contentID.hashCode() : 0;
            result = result * 37 + (homeworkType != null ? homeworkType.hashCode() : 0);
            result = result * 37 + (senderName != null ? senderName.hashCode() : 0);
            result = result * 37 + (createtime != null ? createtime.hashCode() : 0);
            result = result * 37 + (contentType != null ? contentType.hashCode() : 0);
            result = result * 37 + (content != null ? content.hashCode() : 0);
            // A null thumbImages adds 1, while every other null field adds 0.
            result = result * 37 + (thumbImages != null ? thumbImages.hashCode() : 1);
            result = result * 37 + (voice != null ? voice.hashCode() : 0);
            result = result * 37 + (voiceLength != null ? voiceLength.hashCode() : 0);
            result = result * 37 + (messageType != null ? messageType.hashCode() : 0);
            result = result * 37 + (classid != null ? classid.hashCode() : 0);
            result = result * 37 + (forumid != null ? forumid.hashCode() : 0);
            result = result * 37 + (forumname != null ? forumname.hashCode() : 0);
            result = result * 37 + (background != null ? background.hashCode() : 0);
            result = result * 37 + (role != null ? role.hashCode() : 0);
            result = result * 37 + (commitlimit != null ? commitlimit.hashCode() : 0);
            result = result * 37 + (schoolID != null ? schoolID.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * Public fields with null meaning unset. Setters fill them in any order, and build turns them
     * into a message.
     */
    public static final class Builder extends com.squareup.wire.Message.Builder<ChoicenessBean> {

        public Long contentID;

        public Integer homeworkType;

        public String senderName;

        public Long createtime;

        public Integer contentType;

        public ByteString content;

        public List<String> thumbImages;

        public String voice;

        public Integer voiceLength;

        public Integer messageType;

        public Long classid;

        public Long forumid;

        public String forumname;

        public String background;

        public Integer role;

        public Integer commitlimit;

        public Long schoolID;

        public Builder() {
        }

        public Builder(ChoicenessBean choicenessBean) {
            // The super call runs before the null check, so a null message still reaches the base
            // Builder and then leaves every field unset.
            super(choicenessBean);
            if (choicenessBean == null) return;
            this.contentID = choicenessBean.contentID;
            this.homeworkType = choicenessBean.homeworkType;
            this.senderName = choicenessBean.senderName;
            this.createtime = choicenessBean.createtime;
            this.contentType = choicenessBean.contentType;
            this.content = choicenessBean.content;
            // Only thumbImages goes through copyOf. Every other field shares the message's
            // reference.
            this.thumbImages = copyOf(choicenessBean.thumbImages);
            this.voice = choicenessBean.voice;
            this.voiceLength = choicenessBean.voiceLength;
            this.messageType = choicenessBean.messageType;
            this.classid = choicenessBean.classid;
            this.forumid = choicenessBean.forumid;
            this.forumname = choicenessBean.forumname;
            this.background = choicenessBean.background;
            this.role = choicenessBean.role;
            this.commitlimit = choicenessBean.commitlimit;
            this.schoolID = choicenessBean.schoolID;
        }

        /**
         * 会议分论坛服务器端返回的消息id
         */
        public Builder contentID(Long contentID) {
            // Each setter stores its value without validation and returns this so calls can chain.
            // Passing null makes the field unset again, and build then rejects it if the field is
            // required.
            this.contentID = contentID;
            return this;
        }

        /**
         * 作业表示本消息为 0x01会议群论坛消息 （友盟客户端有访问权限/或者本人发的） 0x02 作业群论坛消息
         * （友盟客户端有访问权限/或者本人发的）等（andriod提供cmd=33 ）
         **/
        public Builder homeworkType(Integer homeworkType) {
            this.homeworkType = homeworkType;
            return this;
        }

        /**
         * 发送人（如教育部用户）
         */
        public Builder senderName(String senderName) {
            this.senderName = senderName;
            return this;
        }

        /**
         * 发送时间 会议分论坛服务器端返回的发送时间
         */
        public Builder createtime(Long createtime) {
            // The value is stored as given; no unit or range is checked.
            this.createtime = createtime;
            return this;
        }

        /**
         * 1 文字 2 图片 4 语音
         */
        public Builder contentType(Integer contentType) {
            // Nothing here checks that the value combines only the bits 1, 2 and 4.
            this.contentType = contentType;
            return this;
        }

        /**
         * protobuf内容
         * （根据会议分论坛消息内容的类型contentType字段，收到消息后先解析这个二进制） <br>
         * 消息内容，如果是文本消息而不是语音，一般都是会议分论坛列表的内容缩要字段<br>
         * 如果是语音消息，该字段则是二进制
         */
        public Builder content(ByteString content) {
            // Required even for text items, so build fails unless some ByteString is set.
            this.content = content;
            return this;
        }

        /**
         * 缩略图的文件名（如需要可以执行文件下载）
         */
        public Builder thumbImages(List<String> thumbImages) {
            // This is the only setter that passes its argument through a helper, checkForNulls,
            // before storing it.
            this.thumbImages = checkForNulls(thumbImages);
            return this;
        }

        /**
         * 语音 扩展转为的文件名
         */
        public Builder voice(String voice) {
            // voice is optional, so build accepts null here.
            this.voice = voice;
            return this;
        }

        /**
         * 语音时长
         */
        public Builder voiceLength(Integer voiceLength) {
            // voiceLength is optional, so build accepts null here.
            this.voiceLength = voiceLength;
            return this;
        }

        /**
         * 是0x0 文字提问， 0x1 语音提问，可能有提问的类型
         * 
         * （判断语音的目的可能是为了接收消息时，下载语音而预留的字段，这个字段不直接用于语音的解析使用）
         * 
         * 老的所有模块投入使用后的系统会过渡 如cmd=12 已经告诉客户端语音类型由cmd=12定义解析的渠道。
         * messageType的就过渡使用到存储（serv端和客户端均）
         */
        public Builder messageType(Integer messageType) {
            // messageType is required, unlike voice and voiceLength.
            this.messageType = messageType;
            return this;
        }

        /**
         * 班级ID
         */
        public Builder classid(Long classid) {
            // classid, forumid and schoolID are all required longs, so each must be set before
            // build.
            this.classid = classid;
            return this;
        }

        /**
         * 园地ID
         */
        public Builder forumid(Long forumid) {
            this.forumid = forumid;
            return this;
        }

        /**
         * 园地名称
         */
        public Builder forumname(String forumname) {
            // forumname is optional, so build accepts null here.
            this.forumname = forumname;
            return this;
        }

        /**
         * 素材图片，当前为会议群背景的图片<br>
         * 显示那是群的背景图片名称、图片的链接通过用户个人资料中获取
         */
        public Builder background(String background) {
            // background is optional, so build accepts null here.
            this.background = background;
            return this;
        }

        /**
         * 该用户在这个会议群中的角色 0 游客 1 成员 2老师（会议发起人） 3 学生（会议成员）用户角色可设定
         */
        public Builder role(Integer role) {
            // role is required, so even a value of 0 has to be set explicitly.
            this.role = role;
            return this;
        }

        /**
         * 组作业提交context，为花生作业使用（可忽略该字段否） 当0 时，按以前的作业模式去提交作业 1 时，按分别老师、组长、成员三类提交
         */
        public Builder commitlimit(Integer commitlimit) {
            // commitlimit is required, so even a value of 0 has to be set explicitly.
            this.commitlimit = commitlimit;
            return this;
        }

        /**
         * schoolid
         */
        public Builder schoolID(Long schoolID) {
            this.schoolID = schoolID;
            return this;
        }

        @Override
        public ChoicenessBean build() {
            // build checks the twelve REQUIRED fields before anything is copied, so a failed check
            // never yields a partly filled message.
            checkRequiredFields();
            return new ChoicenessBean(this);
        }

    }

}
