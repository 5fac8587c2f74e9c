/*
 * Carries two required INT64 values, homeworkID and xxtid, as a Wire message built through its
 * Builder or through the two-argument constructor. build() checks that both are set before
 * constructing. Equality and the cached hash both use the two fields.
 */
package com.obnolio.microschool.protobuf.homework;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class HomeworkDetailReq extends Message {

    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_HOMEWORKID = 0L;
    public static final Long DEFAULT_XXTID = 0L;

    @ProtoField(tag = 1, type = Datatype.INT64, label = Message.Label.REQUIRED)
    public final Long homeworkID;

    /**
     * Both tags are REQUIRED, so build() will not produce a request unless both homeworkID and
     * xxtid are set.
     */
    @ProtoField(tag = 2, type = Datatype.INT64, label = Message.Label.REQUIRED)
    public final Long xxtid;

    private HomeworkDetailReq(Builder builder) {
        this(builder.homeworkID, builder.xxtid);
        setBuilder(builder);
    }

    /**
     * This constructor stores the values as given, so using it directly skips the required-field
     * check.
     */
    public HomeworkDetailReq(Long homeworkID, Long xxtid) {
        this.homeworkID = homeworkID;
        this.xxtid = xxtid;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof HomeworkDetailReq)) {
            return false;
        }
        HomeworkDetailReq other = (HomeworkDetailReq) obj;
        return (equals(homeworkID, other.homeworkID)) && (equals(xxtid, other.xxtid));
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // For homeworkID 5L and xxtid 7L the result is 5*37+7 = 192, which is stored in the
            // inherited cache field and returned directly on later calls.
            result = homeworkID != null ? homeworkID.hashCode() : 0;
            result = result * 37 + (xxtid != null ? xxtid.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<HomeworkDetailReq> {

        public Long homeworkID;
        public Long xxtid;

        public Builder() {
            super();
        }

        public Builder(HomeworkDetailReq message) {
            super(message);
            // A null message yields a builder with both fields null.
            if (message == null) {
                return;
            }
            this.homeworkID = message.homeworkID;
            this.xxtid = message.xxtid;
        }

        public Builder homeworkID(Long homeworkID) {
            this.homeworkID = homeworkID;
            return this;
        }

        public Builder xxtid(Long xxtid) {
            this.xxtid = xxtid;
            return this;
        }

        @Override
        public HomeworkDetailReq build() {
            // A builder with only homeworkID set does not pass this check.
            checkRequiredFields();
            return new HomeworkDetailReq(this);
        }
    }
}
