/*
 * Carries five REQUIRED scalar fields (xxtid, type, msgId, mode, count) as a Wire message. A
 * caller fills a Builder, and build() checks that all five are set before the private constructor
 * creates the immutable object. Equality and the cached hash are computed over all five fields.
 */
package com.obnolio.microschool.protobuf.homework;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class HomeworkListReq extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * Only count has a nonzero default, 10. No constructor applies these constants, so they matter
     * only to code that substitutes them for a null field itself.
     */
    public static final Long DEFAULT_XXTID = 0L;
    public static final Integer DEFAULT_TYPE = 0;
    public static final Long DEFAULT_MSGID = 0L;
    public static final Integer DEFAULT_MODE = 0;
    public static final Integer DEFAULT_COUNT = 10;

    /**
     * Every tag here is REQUIRED, so count must be set explicitly even though a default of 10
     * exists.
     */
    @ProtoField(tag = 1, type = Datatype.INT64, label = Message.Label.REQUIRED)
    public final Long xxtid;

    @ProtoField(tag = 2, type = Datatype.INT32, label = Message.Label.REQUIRED)
    public final Integer type;

    @ProtoField(tag = 3, type = Datatype.INT64, label = Message.Label.REQUIRED)
    public final Long msgId;

    @ProtoField(tag = 4, type = Datatype.INT32, label = Message.Label.REQUIRED)
    public final Integer mode;

    @ProtoField(tag = 5, type = Datatype.INT32, label = Message.Label.REQUIRED)
    public final Integer count;

    private HomeworkListReq(Builder builder) {
        this(builder.xxtid, builder.type, builder.msgId, builder.mode, builder.count);
        setBuilder(builder);
    }

    /**
     * Stores the raw values without the required-field check that build() performs.
     */
    public HomeworkListReq(Long xxtid, Integer type, Long msgId, Integer mode, Integer count) {
        this.xxtid = xxtid;
        this.type = type;
        this.msgId = msgId;
        this.mode = mode;
        this.count = count;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof HomeworkListReq)) {
            return false;
        }
        HomeworkListReq other = (HomeworkListReq) obj;
        return (equals(xxtid, other.xxtid)) && (equals(type, other.type)) && (equals(msgId, other.msgId))
                && (equals(mode, other.mode)) && (equals(count, other.count));
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // For xxtid 1L, type 2, msgId 3L, mode 0 and count 10 the steps give 1, 1*37+2 = 39,
            // 39*37+3 = 1446, 1446*37+0 = 53502 and 53502*37+10 = 1979584.
            result = xxtid != null ? xxtid.hashCode() : 0;
            result = result * 37 + (type != null ? type.hashCode() : 0);
            result = result * 37 + (msgId != null ? msgId.hashCode() : 0);
            result = result * 37 + (mode != null ? mode.hashCode() : 0);
            result = result * 37 + (count != null ? count.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<HomeworkListReq> {

        public Long xxtid;
        public Integer type;
        public Long msgId;
        public Integer mode;
        public Integer count;

        public Builder() {
            super();
        }

        public Builder(HomeworkListReq message) {
            super(message);
            // A null message leaves all five builder fields null.
            if (message == null) {
                return;
            }
            this.xxtid = message.xxtid;
            this.type = message.type;
            this.msgId = message.msgId;
            this.mode = message.mode;
            this.count = message.count;
        }

        public Builder xxtid(Long xxtid) {
            this.xxtid = xxtid;
            return this;
        }

        public Builder type(Integer type) {
            this.type = type;
            return this;
        }

        public Builder msgId(Long msgId) {
            this.msgId = msgId;
            return this;
        }

        public Builder mode(Integer mode) {
            this.mode = mode;
            return this;
        }

        public Builder count(Integer count) {
            this.count = count;
            return this;
        }

        @Override
        public HomeworkListReq build() {
            // A builder that sets four fields and leaves count null does not pass this check.
            checkRequiredFields();
            return new HomeworkListReq(this);
        }
    }
}
