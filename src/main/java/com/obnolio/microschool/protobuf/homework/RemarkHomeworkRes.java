/*
 * Wire protobuf reply to a homework remark request, pairing an ErrorCode with the id of the
 * remark. It follows the same pattern as the request: an immutable message built directly or
 * through a Builder whose build step checks both REQUIRED fields. Equality compares it field by
 * field, and its hash is cached.
 */
package com.obnolio.microschool.protobuf.homework;

import com.obnolio.microschool.protobuf.common.ErrorCode;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class RemarkHomeworkRes extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * Neither constructor applies this default, so an unset remarkHomeworkID stays null.
	 */
	public static final Long DEFAULT_REMARKHOMEWORKID = 0L;

	@ProtoField(tag = 1, label = Label.REQUIRED)
	public final ErrorCode errorCode;

	@ProtoField(tag = 2, type = Datatype.INT64, label = Label.REQUIRED)
	public final Long remarkHomeworkID;

	public RemarkHomeworkRes( final ErrorCode errorCode, final Long remarkHomeworkID ) {
		this.errorCode = errorCode;
		this.remarkHomeworkID = remarkHomeworkID;
	}

	private RemarkHomeworkRes( final Builder builder ) {
		this( builder.errorCode, builder.remarkHomeworkID );
		setBuilder( builder );
	}

	@Override
	public boolean equals( final Object o ) {
		if( o == this )
			return true;
		if( !( o instanceof RemarkHomeworkRes ) )
			return false;
		final RemarkHomeworkRes other = (RemarkHomeworkRes) o;
		return equals( errorCode, other.errorCode ) && equals( remarkHomeworkID, other.remarkHomeworkID );
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		// Zero marks a hash that has not been computed. Example: errorCode null and
		// remarkHomeworkID 7 give 0 * 37 + 7 = 7, which is then cached.
		if( result == 0 ) {
			result = errorCode != null ? errorCode.hashCode() : 0;
			result = result * 37 + ( remarkHomeworkID != null ? remarkHomeworkID.hashCode() : 0 );
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<RemarkHomeworkRes> {

		public ErrorCode errorCode;
		public Long remarkHomeworkID;

		public Builder() {
		}

		/**
		 * A null message leaves both fields null, as with the no-argument constructor.
		 */
		public Builder( final RemarkHomeworkRes message ) {
			super( message );
			if( message == null )
				return;
			this.errorCode = message.errorCode;
			this.remarkHomeworkID = message.remarkHomeworkID;
		}

		@Override
		public final RemarkHomeworkRes build() {
			checkRequiredFields();
			return new RemarkHomeworkRes( this );
		}

		public final Builder errorCode( final ErrorCode value ) {
			this.errorCode = value;
			return this;
		}

		public final Builder remarkHomeworkID( final Long value ) {
			this.remarkHomeworkID = value;
			return this;
		}
	}
}
