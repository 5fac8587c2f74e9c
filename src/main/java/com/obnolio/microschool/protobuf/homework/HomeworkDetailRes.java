/*
 * Holds an ErrorCode, one nested HomeworkBean, a list of DoHomeworkBean entries and a doHomeworkID
 * as a single Wire message. errorCode, homework and doHomeworkID are REQUIRED, while the repeated
 * list may be left unset. The nested HomeworkBean is built separately, through its own Builder or
 * constructor, and then placed here. Equality and the cached hash cover all four fields, and the
 * hash calls HomeworkBean.hashCode on the nested record.
 */
package com.obnolio.microschool.protobuf.homework;

import com.obnolio.microschool.protobuf.common.ErrorCode;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class HomeworkDetailRes extends Message {

    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_DOHOMEWORKID = 0L;
    public static final List<DoHomeworkBean> DEFAULT_DOHOMEWORKS = Collections.emptyList();

    /**
     * No type attribute is given, so the encoding follows from the field's declared Java type.
     */
    @ProtoField(tag = 1, label = Message.Label.REQUIRED)
    public final ErrorCode errorCode;

    @ProtoField(tag = 2, label = Message.Label.REQUIRED)
    public final HomeworkBean homework;

    /**
     * Repeated message field whose element class is declared explicitly in messageType.
     */
    @ProtoField(tag = 3, label = Message.Label.REPEATED, messageType = DoHomeworkBean.class)
    public final List<DoHomeworkBean> doHomeworks;

    @ProtoField(tag = 4, type = Datatype.INT64, label = Message.Label.REQUIRED)
    public final Long doHomeworkID;

    public HomeworkDetailRes(ErrorCode errorCode, HomeworkBean homework, List<DoHomeworkBean> doHomeworks,
            Long doHomeworkID) {
        this.errorCode = errorCode;
        this.homework = homework;
        // Only the list goes through immutableCopyOf; errorCode and homework are stored by plain
        // assignment, so the nested HomeworkBean is the same instance the caller passed in.
        this.doHomeworks = immutableCopyOf(doHomeworks);
        this.doHomeworkID = doHomeworkID;
    }

    private HomeworkDetailRes(Builder builder) {
        // Runs the shared constructor first, then hands the builder to the Message base through
        // setBuilder.
        this(builder.errorCode, builder.homework, builder.doHomeworks, builder.doHomeworkID);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof HomeworkDetailRes)) {
            return false;
        }
        HomeworkDetailRes other = (HomeworkDetailRes) obj;
        return (equals(errorCode, other.errorCode)) && (equals(homework, other.homework))
                && (equals(doHomeworks, other.doHomeworks)) && (equals(doHomeworkID, other.doHomeworkID));
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = errorCode != null ? errorCode.hashCode() : 0;
            result = result * 37 + (homework != null ? homework.hashCode() : 0);
            // As in HomeworkBean, a null list contributes 1 rather than 0. The homework term calls
            // HomeworkBean.hashCode, which caches its own result.
            result = result * 37 + (doHomeworks != null ? doHomeworks.hashCode() : 1);
            result = result * 37 + (doHomeworkID != null ? doHomeworkID.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<HomeworkDetailRes> {

        public ErrorCode errorCode;
        public HomeworkBean homework;
        public List<DoHomeworkBean> doHomeworks;
        public Long doHomeworkID;

        public Builder() {
            super();
        }

        public Builder(HomeworkDetailRes message) {
            super(message);
            if (message == null) {
                return;
            }
            this.errorCode = message.errorCode;
            this.homework = message.homework;
            // The list goes through copyOf, while the nested homework is assigned directly.
            this.doHomeworks = copyOf(message.doHomeworks);
            this.doHomeworkID = message.doHomeworkID;
        }

        public Builder errorCode(ErrorCode errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Builder homework(HomeworkBean homework) {
            this.homework = homework;
            return this;
        }

        public Builder doHomeworks(List<DoHomeworkBean> doHomeworks) {
            // Only the list setter routes its argument through checkForNulls.
            this.doHomeworks = checkForNulls(doHomeworks);
            return this;
        }

        public Builder doHomeworkID(Long doHomeworkID) {
            this.doHomeworkID = doHomeworkID;
            return this;
        }

        @Override
        public HomeworkDetailRes build() {
            // Fails to produce a response when errorCode, homework or doHomeworkID is unset; an
            // unset doHomeworks does not stop the build.
            checkRequiredFields();
            return new HomeworkDetailRes(this);
        }
    }
}
