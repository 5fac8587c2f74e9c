/*
 * Request message with one required 64-bit doHomeworkID; it is built directly or through Builder,
 * whose build checks that the ID is set.
 */
package com.obnolio.microschool.protobuf.homework;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class DoHomeworkDetailReq extends Message {

    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_DOHOMEWORKID = 0L;

    @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
    public final Long doHomeworkID;

    public DoHomeworkDetailReq(Long doHomeworkID) {
        this.doHomeworkID = doHomeworkID;
    }

    private DoHomeworkDetailReq(Builder builder) {
        this(builder.doHomeworkID);
        this.setBuilder(builder);
    }

    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof DoHomeworkDetailReq)) {
            return false;
        } else {
            DoHomeworkDetailReq o = (DoHomeworkDetailReq)other;
            return equals(this.doHomeworkID, o.doHomeworkID);
        }
    }

    /**
     * The hash is just the ID's Long hash, so doHomeworkID 5 hashes to 5. A null ID, or an ID
     * whose hash is 0 such as 0 itself, leaves the cache at 0, so the hash is recomputed on each
     * call.
     */
    public int hashCode() {
        int result = this.hashCode;
        if(result == 0) {
            result = this.doHomeworkID != null?this.doHomeworkID.hashCode():0;
            this.hashCode = result;
        }

        return result;
    }

    public static final class Builder extends Message.Builder<DoHomeworkDetailReq> {

        public Long doHomeworkID;

        public Builder() {
        }

        public Builder(DoHomeworkDetailReq message) {
            super(message);
            if(message != null) {
                this.doHomeworkID = message.doHomeworkID;
            }
        }

        public DoHomeworkDetailReq.Builder doHomeworkID(Long doHomeworkID) {
            this.doHomeworkID = doHomeworkID;
            return this;
        }

        /**
         * checkRequiredFields runs first, so a builder with no doHomeworkID never yields a
         * message.
         */
        public DoHomeworkDetailReq build() {
            checkRequiredFields();
            return new DoHomeworkDetailReq(this);
        }
    }

}
