/*
 * Response message with a required ErrorCode and a required 64-bit doHomeworkID. It is built
 * directly or through Builder, whose build checks that both are set before the private constructor
 * runs.
 */
package com.obnolio.microschool.protobuf.homework;

import com.obnolio.microschool.protobuf.common.ErrorCode;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class DoHomeworkRes extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * Declared default for doHomeworkID; nothing here applies it, and errorCode has no declared
     * default.
     */
    public static final Long DEFAULT_DOHOMEWORKID = 0L;

    @ProtoField(tag = 1, label = Label.REQUIRED)
    public final ErrorCode errorCode;

    @ProtoField(tag = 2, type = Datatype.INT64, label = Label.REQUIRED)
    public final Long doHomeworkID;

    public DoHomeworkRes(ErrorCode errorCode, Long doHomeworkID) {
        this.errorCode = errorCode;
        this.doHomeworkID = doHomeworkID;
    }

    private DoHomeworkRes(Builder builder) {
        this(builder.errorCode, builder.doHomeworkID);
        this.setBuilder(builder);
    }

    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof DoHomeworkRes)) {
            return false;
        } else {
            DoHomeworkRes o = (DoHomeworkRes)other;
            return equals(this.errorCode, o.errorCode) && equals(this.doHomeworkID, o.doHomeworkID);
        }
    }

    /**
     * The hash is cached after the first call unless the result is 0. With errorCode null and
     * doHomeworkID 7, the steps give 0, then 0 * 37 + 7 = 7.
     */
    public int hashCode() {
        int result = this.hashCode;
        if(result == 0) {
            result = this.errorCode != null?this.errorCode.hashCode():0;
            result = result * 37 + (this.doHomeworkID != null?this.doHomeworkID.hashCode():0);
            this.hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<DoHomeworkRes> {

        public ErrorCode errorCode;
        public Long doHomeworkID;

        public Builder() {
        }

        /**
         * Seeds both fields from an existing response; a null message leaves them null.
         */
        public Builder(DoHomeworkRes message) {
            super(message);
            if(message != null) {
                this.errorCode = message.errorCode;
                this.doHomeworkID = message.doHomeworkID;
            }
        }

        public DoHomeworkRes.Builder errorCode(ErrorCode errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public DoHomeworkRes.Builder doHomeworkID(Long doHomeworkID) {
            this.doHomeworkID = doHomeworkID;
            return this;
        }

        /**
         * checkRequiredFields must come first, so a response missing errorCode or doHomeworkID is
         * never constructed.
         */
        public DoHomeworkRes build() {
            checkRequiredFields();
            return new DoHomeworkRes(this);
        }
    }
}
