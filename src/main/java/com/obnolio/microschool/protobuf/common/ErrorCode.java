/*
 * Immutable Wire protobuf message pairing a numeric error code with a message string, both tagged
 * REQUIRED. The nested Builder collects the two values, and build checks them before the private
 * constructor copies them in. The public constructor sets them directly without that check. equals
 * compares both fields, and hashCode computes once and caches the result in the inherited hashCode
 * field.
 */
package com.obnolio.microschool.protobuf.common;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class ErrorCode extends Message {

	private static final long serialVersionUID = 0L;

	public static final String DEFAULT_MSG = "";

	public static final Integer DEFAULT_CODE = 0;

	/**
	 * 错误码
	 */
	@ProtoField(label = REQUIRED, type = INT32, tag = 1)
	public final Integer code;

	/**
	 * 错误信息
	 */
	@ProtoField(label = REQUIRED, type = STRING, tag = 2)
	public final String msg;

	private ErrorCode(ErrorCode.Builder builder) {
		this(builder.code, builder.msg);
		// setBuilder runs only after both fields are assigned, handing the builder to the Message
		// base.
		setBuilder(builder);
	}

	/**
	 * This constructor runs no required-field check, so either value may be null here.
	 */
	public ErrorCode(Integer code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof ErrorCode)) {
			return false;
		}
		ErrorCode o = (ErrorCode) other;
		return equals(code, o.code) && equals(msg, o.msg);
	}

	@Override
	public int hashCode() {
		// A cached value of 0 means not yet computed. A message whose real hash is 0 is therefore
		// recomputed on every call.
		int result = hashCode;
		if (result == 0) {
			result = code != null ? code.hashCode() : 0;
			// For example, code 5 and a null msg give 5 * 37 + 0 = 185.
			result = result * 37 + (msg != null ? msg.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends com.squareup.wire.Message.Builder<ErrorCode> {

		public Integer code;
		public String msg;

		public Builder() {
		}

		public Builder(ErrorCode message) {
			super(message);
			// A null message leaves both fields unset, the same as the no-argument constructor.
			if (message == null) {
				return;
			}
			this.code = message.code;
			this.msg = message.msg;
		}

		/**
		 * 错误码
		 */
		public ErrorCode.Builder code(Integer code) {
			this.code = code;
			return this;
		}

		/**
		 * 错误信息
		 */
		public ErrorCode.Builder msg(String msg) {
			this.msg = msg;
			return this;
		}

		@Override
		public ErrorCode build() {
			// build rejects a builder whose code or msg is still unset; the setters themselves
			// check nothing.
			checkRequiredFields();
			return new ErrorCode(this);
		}
	}

}
