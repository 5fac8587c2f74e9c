/*
 * A Wire request for publishing homework with fourteen fields. They hold the sender id and name,
 * homework and content type codes, receiver ids and name, a member type, raw content bytes, two
 * repeated string lists for image suffixes and thumbnails, and four voice and receipt fields that
 * carry no label. Builder has one public field and one chaining setter for each message field. Its
 * build() checks the required fields and then gives itself to the private constructor, which
 * forwards all fourteen values by position to the public constructor.
 */
package com.obnolio.microschool.protobuf.homework;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

/**
 * 发布作业请求
 */
public final class PublishHomeworkReq extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * Each DEFAULT_ constant matches one field's type, but nothing in this class puts them in
	 * place of null fields, so an unset field stays null.
	 */
	public static final Long DEFAULT_SENDER  = 0L;
	public static final String DEFAULT_SENDERNAME  = "";
	public static final Integer DEFAULT_HOMEWORKTYPE  = 0;
	public static final Integer DEFAULT_CONTENTTYPE  = 0;
	public static final String DEFAULT_RECEIVERIDS  = "";
	public static final String DEFAULT_RECEIVERNAME  = "";
	public static final Integer DEFAULT_MEMBERTYPE  = 0;
	public static final ByteString DEFAULT_CONTENT = ByteString.EMPTY;
	public static final List<String> DEFAULT_IMAGESUFFIXS = Collections.emptyList();
	public static final List<String> DEFAULT_THUMBIMAGES = Collections.emptyList();
	public static final String DEFAULT_VOICESUFFIX  = "";
	public static final String DEFAULT_VOICE  = "";
	public static final Integer DEFAULT_VOICELENGTH  = 0;
	public static final Integer DEFAULT_ISRECEIPT  = 0;

	/**
	 * 发送者的Id
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
	public final Long sender;

	/**
	 * 发送者姓名
	 */
	@ProtoField(tag = 2, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
	public final String senderName;

	/**
	 * 作业类型
	 */
	@ProtoField(tag = 3, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
	public final Integer homeworkType;

	/**
	 * 内容类型
	 */
	@ProtoField(tag = 4, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
	public final Integer contentType;

	/**
	 * 接收者的Id列表
	 */
	@ProtoField(tag = 5, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
	public final String receiverIDs;

	/**
	 * 接收者的姓名
	 */
	@ProtoField(tag = 6, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
	public final String receiverName;

	/**
	 * 成员类型
	 */
	@ProtoField(tag = 7, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
	public final Integer memberType;

	/**
	 * 作业内容
	 */
	@ProtoField(tag = 8, type = Message.Datatype.BYTES, label = Message.Label.REQUIRED)
	public final ByteString content;

	/**
	 * 图片后缀列表
	 */
	@ProtoField(tag = 9, type = Message.Datatype.STRING, label = Message.Label.REPEATED)
	public final List<String> imageSuffixs;

	/**
	 * 缩略图列表
	 */
	@ProtoField(tag = 10, type = Message.Datatype.STRING, label = Message.Label.REPEATED)
	public final List<String> thumbImages;

	/**
	 * 语音文件后缀
	 */
	@ProtoField(tag = 11, type = Message.Datatype.STRING)
	public final String voiceSuffix;

	/**
	 * 语音
	 */
	@ProtoField(tag = 12, type = Message.Datatype.STRING)
	public final String voice;

	/**
	 * 语音长度
	 */
	@ProtoField(tag = 13, type = Message.Datatype.INT32)
	public final Integer voiceLength;

	/**
	 * 是否需要回执
	 */
	@ProtoField(tag = 14, type = Message.Datatype.INT32)
	public final Integer isReceipt;

	/**
	 * The argument order must match the public constructor's parameters. Several neighbours share
	 * a type (senderName, receiverIDs and receiverName are all String; homeworkType, contentType
	 * and memberType are all Integer), so a swap would still compile but put values in the wrong
	 * fields.
	 */
	private PublishHomeworkReq(Builder builder) {
		this(builder.sender, builder.senderName, builder.homeworkType, builder.contentType, builder.receiverIDs, builder.receiverName, builder.memberType, builder.content, builder.imageSuffixs, builder.thumbImages, builder.voiceSuffix, builder.voice, builder.voiceLength, builder.isReceipt);
		// setBuilder runs only after every final field has been assigned by the delegated
		// constructor, and it hands the builder to the Message base class.
		setBuilder(builder);
	}

	/**
	 * Direct construction skips checkRequiredFields, so only build() applies the REQUIRED labels
	 * on tags 1 to 8.
	 */
	public PublishHomeworkReq(Long sender, String senderName, Integer homeworkType, Integer contentType, String receiverIDs, String receiverName, Integer memberType, ByteString content, List<String> imageSuffixs, List<String> thumbImages, String voiceSuffix, String voice, Integer voiceLength, Integer isReceipt) {
		this.sender = sender;
		this.senderName = senderName;
		this.homeworkType = homeworkType;
		this.contentType = contentType;
		this.receiverIDs = receiverIDs;
		this.receiverName = receiverName;
		this.memberType = memberType;
		this.content = content;
		// Only the two repeated fields pass through immutableCopyOf; the scalars and the content
		// ByteString are kept as passed.
		this.imageSuffixs = immutableCopyOf(imageSuffixs);
		this.thumbImages = immutableCopyOf(thumbImages);
		this.voiceSuffix = voiceSuffix;
		this.voice = voice;
		this.voiceLength = voiceLength;
		this.isReceipt = isReceipt;
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof PublishHomeworkReq)) {
			return false;
		}
		PublishHomeworkReq o = (PublishHomeworkReq) other;
		// The && chain compares fields in tag order and stops at the first difference. Any object
		// that is not a PublishHomeworkReq is unequal before any field is checked.
		return equals(sender, o.sender)
				&& equals(senderName, o.senderName)
				&& equals(homeworkType, o.homeworkType)
				&& equals(contentType, o.contentType)
				&& equals(receiverIDs, o.receiverIDs)
				&& equals(receiverName, o.receiverName)
				&& equals(memberType, o.memberType)
				&& equals(content, o.content)
				&& equals(imageSuffixs, o.imageSuffixs)
				&& equals(thumbImages, o.thumbImages)
				&& equals(voiceSuffix, o.voiceSuffix)
				&& equals(voice, o.voice)
				&& equals(voiceLength, o.voiceLength)
				&& equals(isReceipt, o.isReceipt);
	}

	@Override
	public int hashCode() {
		int hash = hashCode;
		// The inherited hashCode field caches the result, with 0 meaning not yet computed, so a
		// message whose hash works out to exactly 0 recomputes it on every call.
		if (hash == 0) {
			// Each later step multiplies the running value by 37 and adds the next field's hash in
			// tag order, wrapping silently on int overflow. With sender 2L and senderName null,
			// the value is 2*37+0 = 74 after two steps.
			hash = sender != null ? sender.hashCode() : 0;
			hash = hash * 37 + (senderName != null ? senderName.hashCode() : 0);
			hash = hash * 37 + (homeworkType != null ? homeworkType.hashCode() : 0);
			hash = hash * 37 + (contentType != null ? contentType.hashCode() : 0);
			hash = hash * 37 + (receiverIDs != null ? receiverIDs.hashCode() : 0);
			hash = hash * 37 + (receiverName != null ? receiverName.hashCode() : 0);
			hash = hash * 37 + (memberType != null ? memberType.hashCode() : 0);
			hash = hash * 37 + (content != null ? content.hashCode() : 0);
			// Both lists add 1 when null, the same as an empty list's List.hashCode, so null and
			// empty lists contribute alike; every other null field adds 0.
			hash = hash * 37 + (imageSuffixs != null ? imageSuffixs.hashCode() : 1);
			hash = hash * 37 + (thumbImages != null ? thumbImages.hashCode() : 1);
			hash = hash * 37 + (voiceSuffix != null ? voiceSuffix.hashCode() : 0);
			hash = hash * 37 + (voice != null ? voice.hashCode() : 0);
			hash = hash * 37 + (voiceLength != null ? voiceLength.hashCode() : 0);
			hash = hash * 37 + (isReceipt != null ? isReceipt.hashCode() : 0);
			hashCode = hash;
		}
		return hash;
	}

	/**
	 * The builder fields are public and mutable, so callers can assign them directly, which skips
	 * the checkForNulls guard that the two list setters apply.
	 */
	public static final class Builder extends Message.Builder<PublishHomeworkReq> {

		public Long sender;
		public String senderName;
		public Integer homeworkType;
		public Integer contentType;
		public String receiverIDs;
		public String receiverName;
		public Integer memberType;
		public ByteString content;
		public List<String> imageSuffixs;
		public List<String> thumbImages;
		public String voiceSuffix;
		public String voice;
		public Integer voiceLength;
		public Integer isReceipt;

		public Builder() {
		}

		/**
		 * Seeds a builder from an existing message so it can be edited and rebuilt. A null message
		 * is still passed to the base builder constructor, and then every field here stays null.
		 */
		public Builder(PublishHomeworkReq message) {
			super(message);
			if (message == null) return;
			this.sender = message.sender;
			this.senderName = message.senderName;
			this.homeworkType = message.homeworkType;
			this.contentType = message.contentType;
			this.receiverIDs = message.receiverIDs;
			this.receiverName = message.receiverName;
			this.memberType = message.memberType;
			this.content = message.content;
			this.imageSuffixs = copyOf(message.imageSuffixs);
			this.thumbImages = copyOf(message.thumbImages);
			this.voiceSuffix = message.voiceSuffix;
			this.voice = message.voice;
			this.voiceLength = message.voiceLength;
			this.isReceipt = message.isReceipt;
		}

		@Override
		public PublishHomeworkReq build() {
			// checkRequiredFields runs before the private constructor, so the REQUIRED labels on
			// tags 1 to 8 are checked against the builder's current values.
			checkRequiredFields();
			return new PublishHomeworkReq(this);
		}

		public Builder sender(Long sender) {
			this.sender = sender;
			return this;
		}

		public Builder senderName(String senderName) {
			this.senderName = senderName;
			return this;
		}

		public Builder homeworkType(Integer homeworkType) {
			this.homeworkType = homeworkType;
			return this;
		}

		public Builder contentType(Integer contentType) {
			this.contentType = contentType;
			return this;
		}

		public Builder receiverIDs(String receiverIDs) {
			this.receiverIDs = receiverIDs;
			return this;
		}

		public Builder receiverName(String receiverName) {
			this.receiverName = receiverName;
			return this;
		}

		public Builder memberType(Integer memberType) {
			this.memberType = memberType;
			return this;
		}

		public Builder content(ByteString content) {
			this.content = content;
			return this;
		}

		public Builder imageSuffixs(List<String> imageSuffixs) {
			// Only the two list setters run their argument through checkForNulls; every other
			// setter stores the value as given and returns the builder for chaining.
			this.imageSuffixs = checkForNulls(imageSuffixs);
			return this;
		}

		public Builder thumbImages(List<String> thumbImages) {
			this.thumbImages = checkForNulls(thumbImages);
			return this;
		}

		public Builder voiceSuffix(String voiceSuffix) {
			this.voiceSuffix = voiceSuffix;
			return this;
		}

		public Builder voice(String voice) {
			this.voice = voice;
			return this;
		}

		/**
		 * voiceLength is one of the four fields (tags 11 to 14) whose ProtoField annotation has no
		 * REQUIRED label.
		 */
		public Builder voiceLength(Integer voiceLength) {
			this.voiceLength = voiceLength;
			return this;
		}

		public Builder isReceipt(Integer isReceipt) {
			this.isReceipt = isReceipt;
			return this;
		}
	}

}
