/*
 * Response message that pairs a required ErrorCode and a required DoHomeworkBean with an optional
 * RemarkHomeworkBean. It is built directly or through Builder; build checks that errorCode and
 * doHomework are set, while remarkHomework may stay null. equals and hashCode both delegate to the
 * nested objects, and the hash is cached in the inherited hashCode field.
 */
package com.obnolio.microschool.protobuf.homework;

import com.obnolio.microschool.protobuf.common.ErrorCode;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class DoHomeworkDetailRes extends Message {

    private static final long serialVersionUID = 0L;

    @ProtoField(tag = 1, label = Label.REQUIRED)
    public final ErrorCode errorCode;

    @ProtoField(tag = 2, label = Label.REQUIRED)
    public final DoHomeworkBean doHomework;

    @ProtoField(tag = 3)
    public final RemarkHomeworkBean remarkHomework;

    public DoHomeworkDetailRes(ErrorCode errorCode, DoHomeworkBean doHomework, RemarkHomeworkBean remarkHomework) {
        this.errorCode = errorCode;
        this.doHomework = doHomework;
        this.remarkHomework = remarkHomework;
    }

    private DoHomeworkDetailRes(Builder builder) {
        this(builder.errorCode, builder.doHomework, builder.remarkHomework);
        this.setBuilder(builder);
    }

    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof DoHomeworkDetailRes)) {
            return false;
        } else {
            DoHomeworkDetailRes o = (DoHomeworkDetailRes)other;
            // The nested objects are compared by their own equality, so two responses match only
            // when their embedded DoHomeworkBean values match under DoHomeworkBean.equals.
            return equals(this.errorCode, o.errorCode) && equals(this.doHomework, o.doHomework) && equals(this.remarkHomework, o.remarkHomework);
        }
    }

    /**
     * A null field contributes 0. With errorCode and remarkHomework both null the steps give 0,
     * then the doHomework hash, then 37 times that hash.
     */
    public int hashCode() {
        int result = this.hashCode;
        if(result == 0) {
            result = this.errorCode != null?this.errorCode.hashCode():0;
            result = result * 37 + (this.doHomework != null?this.doHomework.hashCode():0);
            result = result * 37 + (this.remarkHomework != null?this.remarkHomework.hashCode():0);
            this.hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<DoHomeworkDetailRes> {

        public ErrorCode errorCode;
        public DoHomeworkBean doHomework;
        public RemarkHomeworkBean remarkHomework;

        public Builder() {
        }

        /**
         * Copies the three references from an existing response; a null message leaves all three
         * null.
         */
        public Builder(DoHomeworkDetailRes message) {
            super(message);
            if(message != null) {
                this.errorCode = message.errorCode;
                this.doHomework = message.doHomework;
                this.remarkHomework = message.remarkHomework;
            }
        }

        public DoHomeworkDetailRes.Builder errorCode(ErrorCode errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public DoHomeworkDetailRes.Builder doHomework(DoHomeworkBean doHomework) {
            this.doHomework = doHomework;
            return this;
        }

        public DoHomeworkDetailRes.Builder remarkHomework(RemarkHomeworkBean remarkHomework) {
            this.remarkHomework = remarkHomework;
            return this;
        }

        /**
         * remarkHomework is not labelled REQUIRED, so only errorCode and doHomework must be set
         * before the private constructor runs.
         */
        public DoHomeworkDetailRes build() {
            checkRequiredFields();
            return new DoHomeworkDetailRes(this);
        }
    }

}
