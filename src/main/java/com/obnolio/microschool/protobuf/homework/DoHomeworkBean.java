/*
 * Holds one homework answer as an immutable protobuf message for the Wire runtime, with ten tagged
 * fields: seven labelled REQUIRED, one REPEATED (thumbImages) and two optional (voice and
 * voiceLength). An instance is made either through the public constructor or by filling the nested
 * Builder and calling build, which checks the required fields and then goes through the private
 * constructor. equals and hashCode both cover all ten fields in declaration order, and hashCode
 * caches its result in the inherited hashCode field. DoHomeworkDetailRes embeds this type as its
 * doHomework field.
 */
package com.obnolio.microschool.protobuf.homework;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

public final class DoHomeworkBean extends Message {

    /**
     * Fixed serialization version; changing it makes Java serialization reject instances written
     * with the old value.
     */
    private static final long serialVersionUID = 0L;

    /**
     * Defaults declared for each field; nothing in this class applies them, so a field left null
     * by the constructor or the Builder stays null.
     */
    public static final Long DEFAULT_DOHOMEWORKID = 0L;
    public static final String DEFAULT_SENDERNAME = "";
    public static final Integer DEFAULT_GRADE = 0;
    public static final Long DEFAULT_CREATETIME = 0L;
    public static final ByteString DEFAULT_CONTENT = ByteString.EMPTY;
    public static final List<String> DEFAULT_THUMBIMAGES = Collections.emptyList();
    public static final String DEFAULT_VOICE = "";
    public static final Integer DEFAULT_VOICELENGTH = 0;
    public static final Integer DEFAULT_CONTENTTYPE = 0;
    public static final Long DEFAULT_SENDER = 0L;

    /**
     * Tag numbers identify fields on the wire, so renumbering a tag breaks decoding of data
     * written with the old numbers; checkRequiredFields in Builder.build reads the REQUIRED label.
     */
    @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
    public final Long doHomeworkID;

    @ProtoField(tag = 2, type = Datatype.STRING, label = Label.REQUIRED)
    public final String senderName;

    @ProtoField(tag = 3, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer grade;

    @ProtoField(tag = 4, type = Datatype.INT64, label = Label.REQUIRED)
    public final Long createtime;

    @ProtoField(tag = 5, type = Datatype.BYTES, label = Label.REQUIRED)
    public final ByteString content;

    /**
     * It is the only field the constructor passes through immutableCopyOf, and the only one whose
     * null case adds 1 rather than 0 in hashCode.
     */
    @ProtoField(tag = 6, type = Datatype.STRING, label = Label.REPEATED)
    public final List<String> thumbImages;

    @ProtoField(tag = 7, type = Datatype.STRING)
    public final String voice;

    @ProtoField(tag = 8, type = Datatype.INT32)
    public final Integer voiceLength;

    @ProtoField(tag = 9, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer contentType;

    @ProtoField(tag = 10, type = Datatype.INT64, label = Label.REQUIRED)
    public final Long sender;

    /**
     * Assigns every argument as given, with no null or range checks; this constructor itself does
     * not check the required fields.
     */
    public DoHomeworkBean(Long doHomeworkID, String senderName, Integer grade, Long createtime, ByteString content, List<String> thumbImages, String voice, Integer voiceLength, Integer contentType, Long sender) {
        this.doHomeworkID = doHomeworkID;
        this.senderName = senderName;
        this.grade = grade;
        this.createtime = createtime;
        this.content = content;
        this.thumbImages = immutableCopyOf(thumbImages);
        this.voice = voice;
        this.voiceLength = voiceLength;
        this.contentType = contentType;
        this.sender = sender;
    }

    /**
     * Reached only from Builder.build, after the required-field check; setBuilder hands the
     * builder to the Message base class once the fields are set.
     */
    private DoHomeworkBean(Builder builder) {
        this(builder.doHomeworkID, builder.senderName, builder.grade, builder.createtime, builder.content, builder.thumbImages, builder.voice, builder.voiceLength, builder.contentType, builder.sender);
        this.setBuilder(builder);
    }

    /**
     * Each nested ternary returns false at the first field that differs, so this is the same as
     * joining the ten equals-helper calls with &&.
     */
    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof DoHomeworkBean)) {
            return false;
        } else {
            DoHomeworkBean o = (DoHomeworkBean)other;
            return !equals(this.doHomeworkID, o.doHomeworkID)?false:(!equals(this.senderName, o.senderName)?false:(!equals(this.grade, o.grade)?false:(!equals(this.createtime, o.createtime)?false:(!equals(this.content, o.content)?false:(!equals(this.thumbImages, o.thumbImages)?false:(!equals(this.voice, o.voice)?false:(!equals(this.voiceLength, o.voiceLength)?false:(!equals(this.contentType, o.contentType)?false:equals(this.sender, o.sender)))))))));
        }
    }

    /**
     * A cached value of zero means not yet computed, so a message whose fields hash to exactly 0
     * is recomputed on every call. Each step is result * 37 plus the field hash, so field order
     * matters: doHomeworkID 1 with senderName null gives 1, then 1 * 37 + 0 = 37.
     */
    public int hashCode() {
        int result = this.hashCode;
        if(result == 0) {
            result = this.doHomeworkID != null?this.doHomeworkID.hashCode():0;
            result = result * 37 + (this.senderName != null?this.senderName.hashCode():0);
            result = result * 37 + (this.grade != null?this.grade.hashCode():0);
            result = result * 37 + (this.createtime != null?this.createtime.hashCode():0);
            result = result * 37 + (this.content != null?this.content.hashCode():0);
            result = result * 37 + (this.thumbImages != null?this.thumbImages.hashCode():1);
            result = result * 37 + (this.voice != null?this.voice.hashCode():0);
            result = result * 37 + (this.voiceLength != null?this.voiceLength.hashCode():0);
            result = result * 37 + (this.contentType != null?this.contentType.hashCode():0);
            result = result * 37 + (this.sender != null?this.sender.hashCode():0);
            this.hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<DoHomeworkBean> {

        public Long doHomeworkID;
        public String senderName;
        public Integer grade;
        public Long createtime;
        public ByteString content;
        public List<String> thumbImages;
        public String voice;
        public Integer voiceLength;
        public Integer contentType;
        public Long sender;

        public Builder() {
        }

        /**
         * Seeds the builder from an existing message so it can be copied and changed; a null
         * message leaves every field null. thumbImages goes through copyOf, while the other fields
         * are assigned directly.
         */
        public Builder(DoHomeworkBean message) {
            super(message);
            if(message != null) {
                this.doHomeworkID = message.doHomeworkID;
                this.senderName = message.senderName;
                this.grade = message.grade;
                this.createtime = message.createtime;
                this.content = message.content;
                this.thumbImages = DoHomeworkBean.copyOf(message.thumbImages);
                this.voice = message.voice;
                this.voiceLength = message.voiceLength;
                this.contentType = message.contentType;
                this.sender = message.sender;
            }
        }

        public DoHomeworkBean.Builder doHomeworkID(Long doHomeworkID) {
            this.doHomeworkID = doHomeworkID;
            return this;
        }

        public DoHomeworkBean.Builder senderName(String senderName) {
            this.senderName = senderName;
            return this;
        }

        public DoHomeworkBean.Builder grade(Integer grade) {
            this.grade = grade;
            return this;
        }

        public DoHomeworkBean.Builder createtime(Long createtime) {
            this.createtime = createtime;
            return this;
        }

        public DoHomeworkBean.Builder content(ByteString content) {
            this.content = content;
            return this;
        }

        /**
         * Unlike the other setters, it runs the list through checkForNulls before storing it.
         */
        public DoHomeworkBean.Builder thumbImages(List<String> thumbImages) {
            this.thumbImages = Message.Builder.checkForNulls(thumbImages);
            return this;
        }

        public DoHomeworkBean.Builder voice(String voice) {
            this.voice = voice;
            return this;
        }

        public DoHomeworkBean.Builder voiceLength(Integer voiceLength) {
            this.voiceLength = voiceLength;
            return this;
        }

        public DoHomeworkBean.Builder contentType(Integer contentType) {
            this.contentType = contentType;
            return this;
        }

        public DoHomeworkBean.Builder sender(Long sender) {
            this.sender = sender;
            return this;
        }

        /**
         * checkRequiredFields must run before construction, so a builder missing doHomeworkID,
         * senderName, grade, createtime, content, contentType or sender yields no message;
         * thumbImages, voice and voiceLength may stay unset.
         */
        public DoHomeworkBean build() {
            checkRequiredFields();
            return new DoHomeworkBean(this);
        }
    }

}
