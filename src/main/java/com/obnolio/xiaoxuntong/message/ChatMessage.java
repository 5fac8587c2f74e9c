/*
 * Serializable data holder for one chat message: its topic, type, content, sender and receivers,
 * plus client-side state for sending, downloading, audio playback and picture preview and upload
 * addresses.
 */
package com.obnolio.xiaoxuntong.message;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

public class ChatMessage implements Serializable {
	/**
	 * Receiver type codes; BroadcastMessage always uses MSG_RECEIVER_TYPE_MUL.
	 */
	public static final short MSG_RECEIVER_TYPE_CLASS = 0;
	public static final short MSG_RECEIVER_TYPE_GROUP = 1;
	public static final short MSG_RECEIVER_TYPE_PERSONAL = 100;
	public static final short MSG_RECEIVER_TYPE_MUL = 200;
	
	/**
	 * Each type is a distinct single bit (1, 2, 4, 8, 0x20), so the values never collide.
	 */
	public static final int  MSG_TYPE_TEXT = 0x1; 
	public static final int  MSG_TYPE_PIC = 0x2; 
	public static final int  MSG_TYPE_AUDIO = 0x4; 
	public static final int  MSG_TYPE_FLOWER = 0x8; 
	public static final int  MSG_TYPE_RICHTEXT = 0x20; 
	
	public static final int MSG_AUDIO_UNREAD = 0;
	public static final int MSG_AUDIO_PLAYING = 1;
	public static final int MSG_AUDIO_READED = 2;
	
	public static final int MESSAGE_REPLY_STATE = 0;

	public String clientUniKey = ""; // 客户端唯一标示
	public int sendType = -1;
	
	public long msgId;
	public short mTopicType; // 主题类型
	public long mTopicId; // 主题ID
	public short mType; // 消息类型
	public String mContent; // 消息内容
	public long mOriginateMessageID; // 源消息ID
	public long mSenderId; // 发送者ID
	public int mReply; // 是否是回复
	public Date mRecvTime; // 创建时间

	public Vector<MessageReceiver> mReceivers = new Vector<MessageReceiver>(); // 接收者信息	
	
	/**
	 * True for a null or empty list; the null check matters because mReceivers is public and can
	 * be reassigned.
	 */
	public boolean hasNoReceivers() {
		return mReceivers == null || mReceivers.size() <= 0;
	}

	// 自定义
	public int sendProgress = 0; // 发送进度
	public String url = "";
	/**
	 * Defaults to read, so a message only shows as unread or playing when that state is set
	 * explicitly.
	 */
	public byte audioState = MSG_AUDIO_READED;

	public int audioLen; // 时长
	public String fileName = ""; // 文件名称
	public String mPicPrivewAddr = ""; // 预览图地址
	public String mPicAddr = ""; // 原始图地址

	public String mPicPrivewUrl = ""; // 预览图上传url
	public String mPicUrl = ""; // 原始图上传url

	public int downloadProgress = 0; // 下载进度

	public String replyContent;
}
