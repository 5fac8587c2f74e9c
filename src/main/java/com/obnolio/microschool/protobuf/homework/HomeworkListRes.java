/*
 * Carries an ErrorCode, a REQUIRED noReadNum count and a repeated list of HomeworkBean messages as
 * one Wire message. The list is the only optional part: a builder without it still builds, while
 * build() checks errorCode and noReadNum. Each list element is a complete HomeworkBean with its
 * own required fields. Equality and the cached hash run over all three fields.
 */
package com.obnolio.microschool.protobuf.homework;

import com.obnolio.microschool.protobuf.common.ErrorCode;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class HomeworkListRes extends Message {

    private static final long serialVersionUID = 0L;

    public static final Integer DEFAULT_NOREADNUM = 0;
    /**
     * The repeated field's default is an empty list rather than null.
     */
    public static final List<HomeworkBean> DEFAULT_HOMEWORKS = Collections.emptyList();

    @ProtoField(tag = 1, label = Message.Label.REQUIRED)
    public final ErrorCode errorCode;

    @ProtoField(tag = 2, type = Datatype.INT32, label = Message.Label.REQUIRED)
    public final Integer noReadNum;

    /**
     * Each element is encoded as a nested HomeworkBean message, with the element class declared in
     * messageType.
     */
    @ProtoField(tag = 3, label = Message.Label.REPEATED, messageType = HomeworkBean.class)
    public final List<HomeworkBean> homeworks;

    public HomeworkListRes(ErrorCode errorCode, Integer noReadNum, List<HomeworkBean> homeworks) {
        this.errorCode = errorCode;
        this.noReadNum = noReadNum;
        // Only the list goes through immutableCopyOf; errorCode and noReadNum are plain
        // assignments.
        this.homeworks = immutableCopyOf(homeworks);
    }

    private HomeworkListRes(Builder builder) {
        this(builder.errorCode, builder.noReadNum, builder.homeworks);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof HomeworkListRes)) {
            return false;
        }
        HomeworkListRes other = (HomeworkListRes) obj;
        return (equals(errorCode, other.errorCode)) && (equals(noReadNum, other.noReadNum))
                && (equals(homeworks, other.homeworks));
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = errorCode != null ? errorCode.hashCode() : 0;
            result = result * 37 + (noReadNum != null ? noReadNum.hashCode() : 0);
            // A null list contributes 1 rather than 0, so a response with no list and one with an
            // empty list can hash differently.
            result = result * 37 + (homeworks != null ? homeworks.hashCode() : 1);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<HomeworkListRes> {

        public ErrorCode errorCode;
        public Integer noReadNum;
        public List<HomeworkBean> homeworks;

        public Builder() {
            super();
        }

        public Builder(HomeworkListRes message) {
            super(message);
            if (message == null) {
                return;
            }
            this.errorCode = message.errorCode;
            this.noReadNum = message.noReadNum;
            // Only the list passes through copyOf when seeding a builder from an existing
            // response.
            this.homeworks = copyOf(message.homeworks);
        }

        public Builder errorCode(ErrorCode errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Builder noReadNum(Integer noReadNum) {
            this.noReadNum = noReadNum;
            return this;
        }

        public Builder homeworks(List<HomeworkBean> homeworks) {
            // The list setter routes its argument through checkForNulls before storing it.
            this.homeworks = checkForNulls(homeworks);
            return this;
        }

        @Override
        public HomeworkListRes build() {
            // Fails to produce a response when errorCode or noReadNum is unset; homeworks may stay
            // unset.
            checkRequiredFields();
            return new HomeworkListRes(this);
        }
    }
}
