/*
 * A Wire request message with a single required 64-bit field, xxtid, under proto tag 1. Callers
 * create it either with the public constructor or with Builder, whose build() runs
 * checkRequiredFields and then hands the builder to the private constructor.
 */
package com.obnolio.microschool.protobuf.homework;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 发布优秀作业请求
 */
public final class PublishChoicenessReq extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_XXTID  = 0L;

	/**
	 * Tag 1 and the INT64 type fix how this field is encoded, so changing either breaks decoding
	 * by peers that use the same schema.
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
	public final Long xxtid;

	private PublishChoicenessReq(Builder builder) {
		this(builder.xxtid);
		setBuilder(builder);
	}

	public PublishChoicenessReq(Long xxtid) {
		this.xxtid = xxtid;
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof PublishChoicenessReq)) {
			return false;
		}
		return equals(xxtid, ((PublishChoicenessReq) other).xxtid);
	}

	@Override
	public int hashCode() {
		int hash = hashCode;
		// Zero marks the cached hash as not yet computed. For xxtid 5L the stored hash is 5, while
		// a null xxtid gives 0, which is recomputed on every call.
		if (hash == 0) {
			hash = xxtid != null ? xxtid.hashCode() : 0;
			hashCode = hash;
		}
		return hash;
	}

	public static final class Builder extends Message.Builder<PublishChoicenessReq> {

		public Long xxtid;

		public Builder() {
		}

		public Builder(PublishChoicenessReq message) {
			super(message);
			if (message == null) return;
			this.xxtid = message.xxtid;
		}

		@Override
		public PublishChoicenessReq build() {
			checkRequiredFields();
			return new PublishChoicenessReq(this);
		}

		public Builder xxtid(Long xxtid) {
			this.xxtid = xxtid;
			return this;
		}
	}

}
