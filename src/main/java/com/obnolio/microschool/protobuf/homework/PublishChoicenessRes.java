/*
 * A Wire response message with final fields: a required error code under tag 1 and a repeated list
 * of ChoicenessBean entries under tag 2. Builder collects both values, and build() runs
 * checkRequiredFields before the private constructor delegates to the public one, so the list
 * reaches immutableCopyOf on both construction paths. Equality and the cached hash cover both
 * fields.
 */
package com.obnolio.microschool.protobuf.homework;

import com.obnolio.microschool.protobuf.common.ErrorCode;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

/**
 * 发布优秀作业应答
 */
public final class PublishChoicenessRes extends Message {

	private static final long serialVersionUID = 0L;

	public static final List<ChoicenessBean> DEFAULT_CHOICENESSS = Collections.emptyList();

	/**
	 * 错误码
	 */
	@ProtoField(tag = 1, label = Message.Label.REQUIRED)
	public final ErrorCode errorCode;

	/**
	 * 优秀作业信息
	 */
	@ProtoField(tag = 2, label = Message.Label.REPEATED, messageType = ChoicenessBean.class)
	public final List<ChoicenessBean> choicenesss;

	public PublishChoicenessRes(ErrorCode errorCode, List<ChoicenessBean> choicenesss) {
		this.errorCode = errorCode;
		this.choicenesss = immutableCopyOf(choicenesss);
	}

	private PublishChoicenessRes(Builder builder) {
		this(builder.errorCode, builder.choicenesss);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof PublishChoicenessRes)) {
			return false;
		}
		PublishChoicenessRes o = (PublishChoicenessRes) other;
		return equals(errorCode, o.errorCode)
				&& equals(choicenesss, o.choicenesss);
	}

	@Override
	public int hashCode() {
		int hash = hashCode;
		if (hash == 0) {
			hash = errorCode != null ? errorCode.hashCode() : 0;
			// A null list adds 1, not 0. An empty list's List.hashCode is also 1, so null and
			// empty lists hash alike; with an errorCode hash h, either one gives h*37+1.
			hash = hash * 37 + (choicenesss != null ? choicenesss.hashCode() : 1);
			hashCode = hash;
		}
		return hash;
	}

	public static final class Builder extends Message.Builder<PublishChoicenessRes> {

		public ErrorCode errorCode;
		public List<ChoicenessBean> choicenesss;

		public Builder() {
		}

		public Builder(PublishChoicenessRes message) {
			super(message);
			if (message == null) return;
			this.errorCode = message.errorCode;
			this.choicenesss = copyOf(message.choicenesss);
		}

		@Override
		public PublishChoicenessRes build() {
			checkRequiredFields();
			return new PublishChoicenessRes(this);
		}

		public Builder choicenesss(List<ChoicenessBean> choicenesss) {
			// The list passes through checkForNulls before it is stored, whereas errorCode and the
			// public fields are assigned as given.
			this.choicenesss = checkForNulls(choicenesss);
			return this;
		}

		public Builder errorCode(ErrorCode errorCode) {
			this.errorCode = errorCode;
			return this;
		}
	}

}
