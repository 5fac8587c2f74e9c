/*
 * A Wire response to a homework publish, with a required error code under tag 1 and a required
 * 64-bit sendMsgId under tag 2. Builder gathers both values, and build() checks the required
 * fields before the private constructor delegates to the public one and then calls setBuilder.
 * Equality and the cached hash cover both fields.
 */
package com.obnolio.microschool.protobuf.homework;

import com.obnolio.microschool.protobuf.common.ErrorCode;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 发布作业应答
 */
public final class PublishHomeworkRes extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_SENDMSGID  = 0L;

	/**
	 * 错误码
	 */
	@ProtoField(tag = 1, label = Message.Label.REQUIRED)
	public final ErrorCode errorCode;

	/**
	 * 发送消息的Id
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
	public final Long sendMsgId;

	public PublishHomeworkRes(ErrorCode errorCode, Long sendMsgId) {
		this.errorCode = errorCode;
		this.sendMsgId = sendMsgId;
	}

	private PublishHomeworkRes(Builder builder) {
		this(builder.errorCode, builder.sendMsgId);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof PublishHomeworkRes)) {
			return false;
		}
		PublishHomeworkRes o = (PublishHomeworkRes) other;
		return equals(errorCode, o.errorCode)
				&& equals(sendMsgId, o.sendMsgId);
	}

	@Override
	public int hashCode() {
		int hash = hashCode;
		if (hash == 0) {
			hash = errorCode != null ? errorCode.hashCode() : 0;
			// The hash is errorCode's hash times 37 plus sendMsgId's hash. With errorCode null and
			// sendMsgId 7L it is 0*37+7 = 7, and it is kept in the inherited hashCode field unless
			// it comes out 0.
			hash = hash * 37 + (sendMsgId != null ? sendMsgId.hashCode() : 0);
			hashCode = hash;
		}
		return hash;
	}

	public static final class Builder extends Message.Builder<PublishHomeworkRes> {

		public ErrorCode errorCode;
		public Long sendMsgId;

		public Builder() {
		}

		public Builder(PublishHomeworkRes message) {
			super(message);
			// A null message leaves both builder fields null after the base constructor runs.
			if (message == null) return;
			this.errorCode = message.errorCode;
			this.sendMsgId = message.sendMsgId;
		}

		@Override
		public PublishHomeworkRes build() {
			checkRequiredFields();
			return new PublishHomeworkRes(this);
		}

		public Builder errorCode(ErrorCode errorCode) {
			this.errorCode = errorCode;
			return this;
		}

		public Builder sendMsgId(Long sendMsgId) {
			this.sendMsgId = sendMsgId;
			return this;
		}
	}

}
