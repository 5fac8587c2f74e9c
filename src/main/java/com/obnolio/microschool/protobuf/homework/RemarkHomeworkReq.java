/*
 * Wire protobuf message for a request that attaches a remark to a submitted homework. It carries
 * eleven tagged fields: ids, sender details, a grade, content bytes with their type, thumbnail
 * strings, voice data and an avatar URL. Instances are immutable and can be made directly through
 * the public constructor or through the nested Builder. The Builder's build step runs Wire's
 * required-field check before it calls the private constructor. equals and hashCode cover all
 * eleven fields, and the hash is cached in the inherited hashCode field after its first
 * computation.
 */
package com.obnolio.microschool.protobuf.homework;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

public final class RemarkHomeworkReq extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * Neither constructor nor the Builder applies these defaults. A field left unset stays null,
	 * so readers must fall back to these values themselves.
	 */
	public static final Long DEFAULT_DOHOMEWORKID = 0L;
	public static final Long DEFAULT_SENDER = 0L;
	public static final String DEFAULT_SENDERNAME = "";
	public static final Integer DEFAULT_GRADE = 0;
	public static final Integer DEFAULT_CONTENTTYPE = 0;
	public static final ByteString DEFAULT_CONTENT = ByteString.EMPTY;
	public static final List<String> DEFAULT_THUMBIMAGES = Collections.emptyList();
	public static final String DEFAULT_VOICE = "";
	public static final Integer DEFAULT_VOICELENGTH = 0;
	public static final String DEFAULT_AVATARURL = "";
	public static final Long DEFAULT_REMARKHOMEWORKID = 0L;

	/**
	 * Tags 1 to 5 and 11 are REQUIRED, so Builder.build rejects a builder missing any of them. The
	 * public constructor performs no such check.
	 */
	@ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
	public final Long doHomeworkID;

	@ProtoField(tag = 2, type = Datatype.INT64, label = Label.REQUIRED)
	public final Long sender;

	@ProtoField(tag = 3, type = Datatype.STRING, label = Label.REQUIRED)
	public final String senderName;

	@ProtoField(tag = 4, type = Datatype.INT32, label = Label.REQUIRED)
	public final Integer grade;

	@ProtoField(tag = 5, type = Datatype.INT32, label = Label.REQUIRED)
	public final Integer contentType;

	@ProtoField(tag = 6, type = Datatype.BYTES)
	public final ByteString content;

	/**
	 * REPEATED field of strings. It is the only field the constructor passes through
	 * immutableCopyOf, and hashCode counts it as 1 rather than 0 when it is null.
	 */
	@ProtoField(tag = 7, type = Datatype.STRING, label = Label.REPEATED)
	public final List<String> thumbImages;

	@ProtoField(tag = 8, type = Datatype.STRING)
	public final String voice;

	@ProtoField(tag = 9, type = Datatype.INT32)
	public final Integer voiceLength;

	@ProtoField(tag = 10, type = Datatype.STRING)
	public final String avatarurl;

	@ProtoField(tag = 11, type = Datatype.INT64, label = Label.REQUIRED)
	public final Long remarkHomeworkId;

	/**
	 * Only Builder.build calls this, after the required-field check. The fields are assigned
	 * through the public constructor first, and then setBuilder hands the builder to the base
	 * Message.
	 */
	private RemarkHomeworkReq( final Builder builder ) {
		this( builder.doHomeworkID, builder.sender, builder.senderName, builder.grade, builder.contentType, builder.content, builder.thumbImages,
			  builder.voice, builder.voiceLength, builder.avatarurl, builder.remarkHomeworkId );
		setBuilder( builder );
	}

	public RemarkHomeworkReq( final Long doHomeworkID, final Long sender, final String senderName, final Integer grade,
							  final Integer contentType, final ByteString content, final List<String> thumbImages, final String voice,
							  final Integer voiceLength, final String avatarurl, final Long remarkHomeworkId ) {
		this.doHomeworkID = doHomeworkID;
		this.sender = sender;
		this.senderName = senderName;
		this.grade = grade;
		this.contentType = contentType;
		this.content = content;
		this.thumbImages = immutableCopyOf( thumbImages );
		this.voice = voice;
		this.voiceLength = voiceLength;
		this.avatarurl = avatarurl;
		this.remarkHomeworkId = remarkHomeworkId;
	}

	@Override
	public boolean equals( final Object o ) {
		if( o == this )
			return true;
		if( !( o instanceof RemarkHomeworkReq ) )
			return false;
		final RemarkHomeworkReq other = (RemarkHomeworkReq) o;
		return equals( doHomeworkID, other.doHomeworkID ) && equals( sender, other.sender ) && equals( senderName, other.senderName )
			   && equals( grade, other.grade ) && equals( contentType, other.contentType ) && equals( content, other.content )
			   && equals( thumbImages, other.thumbImages ) && equals( voice, other.voice ) && equals( voiceLength, other.voiceLength )
			   && equals( avatarurl, other.avatarurl ) && equals( remarkHomeworkId, other.remarkHomeworkId );
	}

	@Override
	public int hashCode() {
		// A cached value of 0 means the hash has not been computed yet, so a message whose fields
		// really hash to 0 is recomputed on every call. Example: with doHomeworkID = 5 and every
		// other field null, result starts at 5 and becomes 185 after sender. Each later step
		// multiplies by 37 and adds the next field's hash, with thumbImages adding 1 when it is
		// null.
		int result = hashCode;
		if( result == 0 ) {
			result = doHomeworkID != null ? doHomeworkID.hashCode() : 0;
			result = result * 37 + ( sender != null ? sender.hashCode() : 0 );
			result = result * 37 + ( senderName != null ? senderName.hashCode() : 0 );
			result = result * 37 + ( grade != null ? grade.hashCode() : 0 );
			result = result * 37 + ( contentType != null ? contentType.hashCode() : 0 );
			result = result * 37 + ( content != null ? content.hashCode() : 0 );
			result = result * 37 + ( thumbImages != null ? thumbImages.hashCode() : 1 );
			result = result * 37 + ( voice != null ? voice.hashCode() : 0 );
			result = result * 37 + ( voiceLength != null ? voiceLength.hashCode() : 0 );
			result = result * 37 + ( avatarurl != null ? avatarurl.hashCode() : 0 );
			result = result * 37 + ( remarkHomeworkId != null ? remarkHomeworkId.hashCode() : 0 );
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<RemarkHomeworkReq> {

		public Long doHomeworkID;
		public Long sender;
		public String senderName;
		public Integer grade;
		public Integer contentType;
		public ByteString content;
		public List<String> thumbImages;
		public String voice;
		public Integer voiceLength;
		public String avatarurl;
		public Long remarkHomeworkId;

		public Builder() {
		}

		/**
		 * Starts a builder from an existing message so callers can change a few fields and
		 * rebuild. With a null message only the base constructor runs, and every field stays null.
		 */
		public Builder( final RemarkHomeworkReq message ) {
			super( message );
			if( message == null )
				return;
			this.doHomeworkID = message.doHomeworkID;
			this.sender = message.sender;
			this.senderName = message.senderName;
			this.grade = message.grade;
			this.contentType = message.contentType;
			this.content = message.content;
			this.thumbImages = copyOf( message.thumbImages );
			this.voice = message.voice;
			this.voiceLength = message.voiceLength;
			this.avatarurl = message.avatarurl;
			this.remarkHomeworkId = message.remarkHomeworkId;
		}

		public final Builder avatarurl( final String value ) {
			this.avatarurl = value;
			return this;
		}

		@Override
		public final RemarkHomeworkReq build() {
			// Throws from checkRequiredFields if any of the six REQUIRED fields is still null, so
			// no message reaches the private constructor without them.
			checkRequiredFields();
			return new RemarkHomeworkReq( this );
		}

		public final Builder content( final ByteString value ) {
			this.content = value;
			return this;
		}

		public final Builder contentType( final Integer value ) {
			this.contentType = value;
			return this;
		}

		public final Builder doHomeworkID( final Long value ) {
			this.doHomeworkID = value;
			return this;
		}

		public final Builder grade( final Integer value ) {
			this.grade = value;
			return this;
		}

		public final Builder remarkHomeworkId( final Long value ) {
			this.remarkHomeworkId = value;
			return this;
		}

		public final Builder sender( final Long value ) {
			this.sender = value;
			return this;
		}

		public final Builder senderName( final String value ) {
			this.senderName = value;
			return this;
		}

		/**
		 * Unlike the other setters, this one passes the value through checkForNulls before storing
		 * it.
		 */
		public final Builder thumbImages( final List<String> value ) {
			this.thumbImages = checkForNulls( value );
			return this;
		}

		public final Builder voice( final String value ) {
			this.voice = value;
			return this;
		}

		public final Builder voiceLength( final Integer value ) {
			this.voiceLength = value;
			return this;
		}
	}
}
