/*
 * A Wire message with final fields describing one homework remark. It holds the remark id, the
 * remarker's id and name, a grade, a creation time, optional content bytes, repeated thumbnail
 * strings, an optional voice, voice length and avatar, and a required content type under tag 11.
 * Builder holds the same eleven values as public fields with chaining setters. Its build() checks
 * the required fields, and the private constructor then forwards the values by position to the
 * public one.
 */
package com.obnolio.microschool.protobuf.homework;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

/**
 * 点评作业bean
 */
public final class RemarkHomeworkBean extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_REMARKHOMEWORKID  = 0L;
	public static final Long DEFAULT_SENDER  = 0L;
	public static final String DEFAULT_SENDERNAME  = "";
	public static final Integer DEFAULT_GRADE  = 0;
	public static final Long DEFAULT_CREATETIME  = 0L;
	public static final ByteString DEFAULT_CONTENT = ByteString.EMPTY;
	public static final List<String> DEFAULT_THUMBIMAGES = Collections.emptyList();
	public static final String DEFAULT_VOICE  = "";
	public static final Integer DEFAULT_VOICELENGTH  = 0;
	public static final String DEFAULT_AVATARURL  = "";
	/**
	 * contentType comes last in declaration and tag order (11) even though it is required. Tags 6
	 * and 8 to 10 are optional, so the required set is tags 1 to 5 plus 11.
	 */
	public static final Integer DEFAULT_CONTENTTYPE  = 0;

	/**
	 * 点评作业的Id
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
	public final Long remarkHomeworkID;

	/**
	 * 点评人Id
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
	public final Long sender;

	/**
	 * 点评人姓名
	 */
	@ProtoField(tag = 3, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
	public final String senderName;

	/**
	 * 点评等级
	 */
	@ProtoField(tag = 4, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
	public final Integer grade;

	/**
	 * 点评时间
	 */
	@ProtoField(tag = 5, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
	public final Long createtime;

	/**
	 * 点评内容
	 */
	@ProtoField(tag = 6, type = Message.Datatype.BYTES)
	public final ByteString content;

	/**
	 * 点评缩略图
	 */
	@ProtoField(tag = 7, type = Message.Datatype.STRING, label = Message.Label.REPEATED)
	public final List<String> thumbImages;

	/**
	 * 点评语音
	 */
	@ProtoField(tag = 8, type = Message.Datatype.STRING)
	public final String voice;

	/**
	 * 语音长度
	 */
	@ProtoField(tag = 9, type = Message.Datatype.INT32)
	public final Integer voiceLength;

	/**
	 * 点评人头像
	 */
	@ProtoField(tag = 10, type = Message.Datatype.STRING)
	public final String avatarurl;

	/**
	 * 内容类型
	 */
	@ProtoField(tag = 11, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
	public final Integer contentType;

	private RemarkHomeworkBean(Builder builder) {
		// The argument order must match the public constructor. remarkHomeworkID, sender and
		// createtime are all Long, and senderName, voice and avatarurl are all String, so a swap
		// among them would compile without notice.
		this(builder.remarkHomeworkID, builder.sender, builder.senderName, builder.grade, builder.createtime, builder.content, builder.thumbImages, builder.voice, builder.voiceLength, builder.avatarurl, builder.contentType);
		setBuilder(builder);
	}

	/**
	 * Calling this constructor directly skips checkRequiredFields. Only thumbImages passes through
	 * immutableCopyOf; every other value is stored as given.
	 */
	public RemarkHomeworkBean(Long remarkHomeworkID, Long sender, String senderName, Integer grade, Long createtime, ByteString content, List<String> thumbImages, String voice, Integer voiceLength, String avatarurl, Integer contentType) {
		this.remarkHomeworkID = remarkHomeworkID;
		this.sender = sender;
		this.senderName = senderName;
		this.grade = grade;
		this.createtime = createtime;
		this.content = content;
		this.thumbImages = immutableCopyOf(thumbImages);
		this.voice = voice;
		this.voiceLength = voiceLength;
		this.avatarurl = avatarurl;
		this.contentType = contentType;
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof RemarkHomeworkBean)) {
			return false;
		}
		RemarkHomeworkBean o = (RemarkHomeworkBean) other;
		// The && chain stops at the first unequal field in tag order. Any object that is not a
		// RemarkHomeworkBean is unequal before any field is compared.
		return equals(remarkHomeworkID, o.remarkHomeworkID)
				&& equals(sender, o.sender)
				&& equals(senderName, o.senderName)
				&& equals(grade, o.grade)
				&& equals(createtime, o.createtime)
				&& equals(content, o.content)
				&& equals(thumbImages, o.thumbImages)
				&& equals(voice, o.voice)
				&& equals(voiceLength, o.voiceLength)
				&& equals(avatarurl, o.avatarurl)
				&& equals(contentType, o.contentType);
	}

	@Override
	public int hashCode() {
		int hash = hashCode;
		// Zero doubles as the not-yet-computed marker in the inherited hashCode field, so a bean
		// whose hash is exactly 0 recomputes it on every call.
		if (hash == 0) {
			// Each later field multiplies the running value by 37 and adds its own hash, wrapping
			// on int overflow. For remarkHomeworkID 3L and sender 1L the value is 3*37+1 = 112
			// after two steps.
			hash = remarkHomeworkID != null ? remarkHomeworkID.hashCode() : 0;
			hash = hash * 37 + (sender != null ? sender.hashCode() : 0);
			hash = hash * 37 + (senderName != null ? senderName.hashCode() : 0);
			hash = hash * 37 + (grade != null ? grade.hashCode() : 0);
			hash = hash * 37 + (createtime != null ? createtime.hashCode() : 0);
			hash = hash * 37 + (content != null ? content.hashCode() : 0);
			// A null thumbImages adds 1, the same as an empty list's hash, while other null fields
			// add 0.
			hash = hash * 37 + (thumbImages != null ? thumbImages.hashCode() : 1);
			hash = hash * 37 + (voice != null ? voice.hashCode() : 0);
			hash = hash * 37 + (voiceLength != null ? voiceLength.hashCode() : 0);
			hash = hash * 37 + (avatarurl != null ? avatarurl.hashCode() : 0);
			hash = hash * 37 + (contentType != null ? contentType.hashCode() : 0);
			hashCode = hash;
		}
		return hash;
	}

	public static final class Builder extends Message.Builder<RemarkHomeworkBean> {

		public Long remarkHomeworkID;
		public Long sender;
		public String senderName;
		public Integer grade;
		public Long createtime;
		public ByteString content;
		public List<String> thumbImages;
		public String voice;
		public Integer voiceLength;
		public String avatarurl;
		public Integer contentType;

		public Builder() {
		}

		/**
		 * Passing null leaves every builder field null once the base-class constructor has run.
		 * Otherwise thumbImages goes through copyOf and the other fields are assigned directly.
		 */
		public Builder(RemarkHomeworkBean message) {
			super(message);
			if (message == null) return;
			this.remarkHomeworkID = message.remarkHomeworkID;
			this.sender = message.sender;
			this.senderName = message.senderName;
			this.grade = message.grade;
			this.createtime = message.createtime;
			this.content = message.content;
			this.thumbImages = copyOf(message.thumbImages);
			this.voice = message.voice;
			this.voiceLength = message.voiceLength;
			this.avatarurl = message.avatarurl;
			this.contentType = message.contentType;
		}

		@Override
		public RemarkHomeworkBean build() {
			// checkRequiredFields runs before the private constructor, so the REQUIRED labels on
			// tags 1 to 5 and 11 are checked against the builder's current values.
			checkRequiredFields();
			return new RemarkHomeworkBean(this);
		}

		public Builder remarkHomeworkID(Long remarkHomeworkID) {
			this.remarkHomeworkID = remarkHomeworkID;
			return this;
		}

		public Builder sender(Long sender) {
			this.sender = sender;
			return this;
		}

		public Builder senderName(String senderName) {
			this.senderName = senderName;
			return this;
		}

		public Builder grade(Integer grade) {
			this.grade = grade;
			return this;
		}

		public Builder createtime(Long createtime) {
			this.createtime = createtime;
			return this;
		}

		public Builder content(ByteString content) {
			this.content = content;
			return this;
		}

		public Builder thumbImages(List<String> thumbImages) {
			// Only this setter runs its argument through checkForNulls; assigning the public
			// thumbImages field directly skips that guard.
			this.thumbImages = checkForNulls(thumbImages);
			return this;
		}

		public Builder voice(String voice) {
			this.voice = voice;
			return this;
		}

		public Builder voiceLength(Integer voiceLength) {
			this.voiceLength = voiceLength;
			return this;
		}

		public Builder avatarurl(String avatarurl) {
			this.avatarurl = avatarurl;
			return this;
		}

		public Builder contentType(Integer contentType) {
			this.contentType = contentType;
			return this;
		}
	}

}
