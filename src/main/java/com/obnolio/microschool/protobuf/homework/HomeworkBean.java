/*
 * Holds one homework record as an immutable Wire protobuf message with fifteen tagged fields,
 * created either through the all-arguments constructor or through the nested Builder. A caller
 * fills a Builder, and build() runs the required-field check before the private constructor copies
 * every builder field into the final fields and passes the builder to the Message base. Equality
 * and hashing cover all fifteen fields in the same order. The hash is cached in the inherited
 * hashCode field after its first computation. The type is used as an element of HomeworkListRes
 * and as the homework field of HomeworkDetailRes.
 */
package com.obnolio.microschool.protobuf.homework;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

public final class HomeworkBean extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * Neither constructor applies these defaults, so an unset optional field stays null and any
     * reader has to substitute the matching constant itself.
     */
    public static final Long DEFAULT_HOMEWORKID = 0L;
    public static final Integer DEFAULT_HOMEWORKTYPE = 0;
    public static final String DEFAULT_SENDERNAME = "";
    public static final String DEFAULT_RECEIVERNAME = "";
    public static final Long DEFAULT_CREATETIME = 0L;
    public static final Integer DEFAULT_CONTENTTYPE = 0;
    public static final ByteString DEFAULT_CONTENT = ByteString.EMPTY;
    /**
     * The repeated field's default is an empty list rather than null.
     */
    public static final List<String> DEFAULT_THUMBIMAGES = Collections.emptyList();
    public static final String DEFAULT_VOICE = "";
    public static final Integer DEFAULT_VOICELENGTH = 0;
    public static final Long DEFAULT_RECEIVERSCOUNT = 0L;
    public static final Integer DEFAULT_ISRECEIPT = 0;
    public static final Integer DEFAULT_SENDEDCOUNT = 0;
    public static final Integer DEFAULT_READEDCOUNT = 0;
    public static final Integer DEFAULT_ISREAD = 0;

    /**
     * Tag numbers identify each field on the wire, so renumbering or reusing one breaks decoding
     * of bytes written with the old numbers. Eight fields carry REQUIRED: tags 1 to 7 and 11.
     */
    @ProtoField(tag = 1, type = Datatype.INT64, label = Message.Label.REQUIRED)
    public final Long homeworkID;

    @ProtoField(tag = 2, type = Datatype.INT32, label = Message.Label.REQUIRED)
    public final Integer homeworkType;

    @ProtoField(tag = 3, type = Datatype.STRING, label = Message.Label.REQUIRED)
    public final String senderName;

    @ProtoField(tag = 4, type = Datatype.STRING, label = Message.Label.REQUIRED)
    public final String receiverName;

    @ProtoField(tag = 5, type = Datatype.INT64, label = Message.Label.REQUIRED)
    public final Long createtime;

    @ProtoField(tag = 6, type = Datatype.INT32, label = Message.Label.REQUIRED)
    public final Integer contentType;

    @ProtoField(tag = 7, type = Datatype.BYTES, label = Message.Label.REQUIRED)
    public final ByteString content;

    /**
     * The only repeated field in this message, which is why hashCode and the Builder treat it
     * differently from the scalars.
     */
    @ProtoField(tag = 8, type = Datatype.STRING, label = Message.Label.REPEATED)
    public final List<String> thumbImages;

    /**
     * Fields with no label (voice, voiceLength, isReceipt, sendedCount, readedCount, isRead) are
     * optional, so they may still be null after build().
     */
    @ProtoField(tag = 9, type = Datatype.STRING)
    public final String voice;

    @ProtoField(tag = 10, type = Datatype.INT32)
    public final Integer voiceLength;

    /**
     * receiversCount is REQUIRED even though it sits among the optional fields, so the
     * required-field check in build() covers it.
     */
    @ProtoField(tag = 11, type = Datatype.INT64, label = Message.Label.REQUIRED)
    public final Long receiversCount;

    @ProtoField(tag = 12, type = Datatype.INT32)
    public final Integer isReceipt;

    @ProtoField(tag = 13, type = Datatype.INT32)
    public final Integer sendedCount;

    @ProtoField(tag = 14, type = Datatype.INT32)
    public final Integer readedCount;

    @ProtoField(tag = 15, type = Datatype.INT32)
    public final Integer isRead;

    /**
     * Delegates to the public constructor so the field assignments live in one place, then calls
     * setBuilder so the Message base also receives the builder and anything it holds beyond the
     * named fields.
     */
    private HomeworkBean(Builder builder) {
        this(builder.homeworkID, builder.homeworkType, builder.senderName, builder.receiverName, builder.createtime,
                builder.contentType, builder.content, builder.thumbImages, builder.voice, builder.voiceLength,
                builder.receiversCount, builder.isReceipt, builder.sendedCount, builder.readedCount, builder.isRead);
        setBuilder(builder);
    }

    /**
     * Assigns fields as given with no validation, so calling it directly skips the required-field
     * check that Builder.build() performs, and a null for a required field is kept.
     */
    public HomeworkBean(Long homeworkID, Integer homeworkType, String senderName, String receiverName, Long createtime,
            Integer contentType, ByteString content, List<String> thumbImages, String voice, Integer voiceLength,
            Long receiversCount, Integer isReceipt, Integer sendedCount, Integer readedCount, Integer isRead) {
        this.homeworkID = homeworkID;
        this.homeworkType = homeworkType;
        this.senderName = senderName;
        this.receiverName = receiverName;
        this.createtime = createtime;
        this.contentType = contentType;
        this.content = content;
        // Only the list goes through immutableCopyOf; the scalar and ByteString fields are stored
        // by plain assignment.
        this.thumbImages = immutableCopyOf(thumbImages);
        this.voice = voice;
        this.voiceLength = voiceLength;
        this.receiversCount = receiversCount;
        this.isReceipt = isReceipt;
        this.sendedCount = sendedCount;
        this.readedCount = readedCount;
        this.isRead = isRead;
    }

    @Override
    public boolean equals(Object obj) {
        // The identity check returns early, and instanceof also turns away null and other message
        // types before the cast.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof HomeworkBean)) {
            return false;
        }
        HomeworkBean other = (HomeworkBean) obj;
        // Compares every field through the inherited two-argument equals helper, in the same order
        // that hashCode folds them in.
        return (equals(homeworkID, other.homeworkID)) && (equals(homeworkType, other.homeworkType))
                && (equals(senderName, other.senderName)) && (equals(receiverName, other.receiverName))
                && (equals(createtime, other.createtime)) && (equals(contentType, other.contentType))
                && (equals(content, other.content)) && (equals(thumbImages, other.thumbImages))
                && (equals(voice, other.voice)) && (equals(voiceLength, other.voiceLength))
                && (equals(receiversCount, other.receiversCount)) && (equals(isReceipt, other.isReceipt))
                && (equals(sendedCount, other.sendedCount)) && (equals(readedCount, other.readedCount))
                && (equals(isRead, other.isRead));
    }

    @Override
    public int hashCode() {
        // The inherited hashCode field acts as a cache where 0 means not yet computed; a message
        // whose fields really hash to 0 recomputes on every call and gets the same answer.
        int result = hashCode;
        if (result == 0) {
            result = homeworkID != null ? homeworkID.hashCode() : 0;
            // Each step multiplies the running value by 37 and adds the next field's hash, using 0
            // for a null scalar; for example homeworkID 2L and then homeworkType 3 give 2*37+3 =
            // 77 before senderName is folded in.
            result = result * 37 + (homeworkType != null ? homeworkType.hashCode() : 0);
            result = result * 37 + (senderName != null ? senderName.hashCode() : 0);
            result = result * 37 + (receiverName != null ? receiverName.hashCode() : 0);
            result = result * 37 + (createtime != null ? createtime.hashCode() : 0);
            result = result * 37 + (contentType != null ? contentType.hashCode() : 0);
            result = result * 37 + (content != null ? content.hashCode() : 0);
            // A null list contributes 1 instead of the 0 used for null scalars.
            result = result * 37 + (thumbImages != null ? thumbImages.hashCode() : 1);
            result = result * 37 + (voice != null ? voice.hashCode() : 0);
            result = result * 37 + (voiceLength != null ? voiceLength.hashCode() : 0);
            result = result * 37 + (receiversCount != null ? receiversCount.hashCode() : 0);
            result = result * 37 + (isReceipt != null ? isReceipt.hashCode() : 0);
            result = result * 37 + (sendedCount != null ? sendedCount.hashCode() : 0);
            result = result * 37 + (readedCount != null ? readedCount.hashCode() : 0);
            result = result * 37 + (isRead != null ? isRead.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * Mutable companion with public fields and chained setters; nothing is checked until build(),
     * so a builder can stay half-filled.
     */
    public static final class Builder extends Message.Builder<HomeworkBean> {

        public Long homeworkID;
        public Integer homeworkType;
        public String senderName;
        public String receiverName;
        public Long createtime;
        public Integer contentType;
        public ByteString content;
        public List<String> thumbImages;
        public String voice;
        public Integer voiceLength;
        public Long receiversCount;
        public Integer isReceipt;
        public Integer sendedCount;
        public Integer readedCount;
        public Integer isRead;

        public Builder() {
            super();
        }

        /**
         * A null message leaves every field null after the base constructor runs, which is the
         * same state as the no-argument form.
         */
        public Builder(HomeworkBean message) {
            super(message);
            if (message == null) {
                return;
            }
            this.homeworkID = message.homeworkID;
            this.homeworkType = message.homeworkType;
            this.senderName = message.senderName;
            this.receiverName = message.receiverName;
            this.createtime = message.createtime;
            this.contentType = message.contentType;
            this.content = message.content;
            // Only the list passes through copyOf; every other field is a plain assignment from
            // the message.
            this.thumbImages = copyOf(message.thumbImages);
            this.voice = message.voice;
            this.voiceLength = message.voiceLength;
            this.receiversCount = message.receiversCount;
            this.isReceipt = message.isReceipt;
            this.sendedCount = message.sendedCount;
            this.readedCount = message.readedCount;
            this.isRead = message.isRead;
        }

        public Builder homeworkID(Long homeworkID) {
            this.homeworkID = homeworkID;
            return this;
        }

        public Builder homeworkType(Integer homeworkType) {
            this.homeworkType = homeworkType;
            return this;
        }

        public Builder senderName(String senderName) {
            this.senderName = senderName;
            return this;
        }

        public Builder receiverName(String receiverName) {
            this.receiverName = receiverName;
            return this;
        }

        public Builder createtime(Long createtime) {
            this.createtime = createtime;
            return this;
        }

        public Builder contentType(Integer contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder content(ByteString content) {
            this.content = content;
            return this;
        }

        public Builder thumbImages(List<String> thumbImages) {
            // Unlike every other setter, this one passes its argument through checkForNulls before
            // storing it.
            this.thumbImages = checkForNulls(thumbImages);
            return this;
        }

        public Builder voice(String voice) {
            this.voice = voice;
            return this;
        }

        public Builder voiceLength(Integer voiceLength) {
            this.voiceLength = voiceLength;
            return this;
        }

        public Builder receiversCount(Long receiversCount) {
            this.receiversCount = receiversCount;
            return this;
        }

        public Builder isReceipt(Integer isReceipt) {
            this.isReceipt = isReceipt;
            return this;
        }

        public Builder sendedCount(Integer sendedCount) {
            this.sendedCount = sendedCount;
            return this;
        }

        public Builder readedCount(Integer readedCount) {
            this.readedCount = readedCount;
            return this;
        }

        public Builder isRead(Integer isRead) {
            this.isRead = isRead;
            return this;
        }

        @Override
        public HomeworkBean build() {
            // The check runs before construction, so a builder missing any of the eight REQUIRED
            // fields never yields a message. The six unlabeled fields and thumbImages may stay
            // unset.
            checkRequiredFields();
            return new HomeworkBean(this);
        }
    }
}
