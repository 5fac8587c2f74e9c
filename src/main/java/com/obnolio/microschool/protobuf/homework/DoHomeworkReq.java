/*
 * Request message with nine tagged fields: six REQUIRED, a REPEATED thumbImages list and optional
 * voice and voiceLength. It shares seven field names with DoHomeworkBean but uses different tag
 * numbers, so the two do not encode alike. It is built directly or through Builder, whose build
 * checks the required fields. equals and hashCode cover all nine fields in declaration order, with
 * the hash cached in the inherited hashCode field.
 */
package com.obnolio.microschool.protobuf.homework;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

public final class DoHomeworkReq extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * Defaults are declared for every field, the required ones included, but the constructor never
     * falls back to them; a null argument stays null.
     */
    public static final Long DEFAULT_HOMEWORKID = 0L;
    public static final Long DEFAULT_SENDER = 0L;
    public static final String DEFAULT_SENDERNAME = "";
    public static final Integer DEFAULT_CONTENTTYPE = 0;
    public static final ByteString DEFAULT_CONTENT = ByteString.EMPTY;
    public static final List<String> DEFAULT_THUMBIMAGES = Collections.emptyList();
    public static final String DEFAULT_VOICE = "";
    public static final Integer DEFAULT_VOICELENGTH = 0;
    public static final Long DEFAULT_DOHOMEWORKID = 0L;

    /**
     * The tag number is each field's identity on the wire. For example, sender is tag 2 here but
     * tag 10 in DoHomeworkBean, so a matching name says nothing about the encoding.
     */
    @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
    public final Long homeworkID;

    @ProtoField(tag = 2, type = Datatype.INT64, label = Label.REQUIRED)
    public final Long sender;

    @ProtoField(tag = 3, type = Datatype.STRING, label = Label.REQUIRED)
    public final String senderName;

    @ProtoField(tag = 4, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer contentType;

    @ProtoField(tag = 5, type = Datatype.BYTES, label = Label.REQUIRED)
    public final ByteString content;

    @ProtoField(tag = 6, type = Datatype.STRING, label = Label.REPEATED)
    public final List<String> thumbImages;

    @ProtoField(tag = 7, type = Datatype.STRING)
    public final String voice;

    @ProtoField(tag = 8, type = Datatype.INT32)
    public final Integer voiceLength;

    /**
     * Spelled doHomeworkId, unlike doHomeworkID in the other homework messages; the Builder field
     * and setter use this same spelling.
     */
    @ProtoField(tag = 9, type = Datatype.INT64, label = Label.REQUIRED)
    public final Long doHomeworkId;

    /**
     * Stores each argument as given, except thumbImages, which passes through immutableCopyOf;
     * this path makes no required-field check.
     */
    public DoHomeworkReq(Long homeworkID, Long sender, String senderName, Integer contentType, ByteString content, List<String> thumbImages, String voice, Integer voiceLength, Long doHomeworkId) {
        this.homeworkID = homeworkID;
        this.sender = sender;
        this.senderName = senderName;
        this.contentType = contentType;
        this.content = content;
        this.thumbImages = immutableCopyOf(thumbImages);
        this.voice = voice;
        this.voiceLength = voiceLength;
        this.doHomeworkId = doHomeworkId;
    }

    /**
     * Reached only from Builder.build, after checkRequiredFields; setBuilder passes the builder to
     * the Message base class once the fields are assigned.
     */
    private DoHomeworkReq(Builder builder) {
        this(builder.homeworkID, builder.sender, builder.senderName, builder.contentType, builder.content, builder.thumbImages, builder.voice, builder.voiceLength, builder.doHomeworkId);
        this.setBuilder(builder);
    }

    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof DoHomeworkReq)) {
            return false;
        } else {
            DoHomeworkReq o = (DoHomeworkReq)other;
            // Returns false at the first of the nine fields that differs, in declaration order;
            // this is the same as chaining the equals-helper calls with &&.
            return !equals(this.homeworkID, o.homeworkID)?false:(!equals(this.sender, o.sender)?false:(!equals(this.senderName, o.senderName)?false:(!equals(this.contentType, o.contentType)?false:(!equals(this.content, o.content)?false:(!equals(this.thumbImages, o.thumbImages)?false:(!equals(this.voice, o.voice)?false:(!equals(this.voiceLength, o.voiceLength)?false:equals(this.doHomeworkId, o.doHomeworkId))))))));
        }
    }

    /**
     * A cached value of zero means not yet computed. Each step is result * 37 plus the field hash,
     * and a null thumbImages adds 1 instead of 0. For example, homeworkID 3 with sender 4 starts
     * at 3, then 3 * 37 + 4 = 115.
     */
    public int hashCode() {
        int result = this.hashCode;
        if(result == 0) {
            result = this.homeworkID != null?this.homeworkID.hashCode():0;
            result = result * 37 + (this.sender != null?this.sender.hashCode():0);
            result = result * 37 + (this.senderName != null?this.senderName.hashCode():0);
            result = result * 37 + (this.contentType != null?this.contentType.hashCode():0);
            result = result * 37 + (this.content != null?this.content.hashCode():0);
            result = result * 37 + (this.thumbImages != null?this.thumbImages.hashCode():1);
            result = result * 37 + (this.voice != null?this.voice.hashCode():0);
            result = result * 37 + (this.voiceLength != null?this.voiceLength.hashCode():0);
            result = result * 37 + (this.doHomeworkId != null?this.doHomeworkId.hashCode():0);
            this.hashCode = result;
        }

        return result;
    }

    public static final class Builder extends Message.Builder<DoHomeworkReq> {

        public Long homeworkID;
        public Long sender;
        public String senderName;
        public Integer contentType;
        public ByteString content;
        public List<String> thumbImages;
        public String voice;
        public Integer voiceLength;
        public Long doHomeworkId;

        public Builder() {
        }

        /**
         * Pre-fills the builder from an existing request; a null message leaves every field null.
         * thumbImages goes through copyOf, while the rest are assigned directly.
         */
        public Builder(DoHomeworkReq message) {
            super(message);
            if(message != null) {
                this.homeworkID = message.homeworkID;
                this.sender = message.sender;
                this.senderName = message.senderName;
                this.contentType = message.contentType;
                this.content = message.content;
                this.thumbImages = DoHomeworkReq.copyOf(message.thumbImages);
                this.voice = message.voice;
                this.voiceLength = message.voiceLength;
                this.doHomeworkId = message.doHomeworkId;
            }

        }

        public DoHomeworkReq.Builder homeworkID(Long homeworkID) {
            this.homeworkID = homeworkID;
            return this;
        }

        public DoHomeworkReq.Builder sender(Long sender) {
            this.sender = sender;
            return this;
        }

        public DoHomeworkReq.Builder senderName(String senderName) {
            this.senderName = senderName;
            return this;
        }

        public DoHomeworkReq.Builder contentType(Integer contentType) {
            this.contentType = contentType;
            return this;
        }

        public DoHomeworkReq.Builder content(ByteString content) {
            this.content = content;
            return this;
        }

        /**
         * The only setter that runs its argument through checkForNulls before storing it.
         */
        public DoHomeworkReq.Builder thumbImages(List<String> thumbImages) {
            this.thumbImages = Message.Builder.checkForNulls(thumbImages);
            return this;
        }

        public DoHomeworkReq.Builder voice(String voice) {
            this.voice = voice;
            return this;
        }

        public DoHomeworkReq.Builder voiceLength(Integer voiceLength) {
            this.voiceLength = voiceLength;
            return this;
        }

        public DoHomeworkReq.Builder doHomeworkId(Long doHomeworkId) {
            this.doHomeworkId = doHomeworkId;
            return this;
        }

        /**
         * checkRequiredFields runs before construction, so a builder missing homeworkID, sender,
         * senderName, contentType, content or doHomeworkId yields no message.
         */
        public DoHomeworkReq build() {
            checkRequiredFields();
            return new DoHomeworkReq(this);
        }
    }

}
