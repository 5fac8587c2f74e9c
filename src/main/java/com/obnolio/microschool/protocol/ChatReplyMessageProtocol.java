/*
 * Holds the fields of a reply to a chat message, such as its content, status, both message IDs and
 * the replying user; this class defines no pack or unpack code of its own.
 */
package com.obnolio.microschool.protocol;

/**
 * 回复聊天信息 上行
 * */

public class ChatReplyMessageProtocol extends DefaultProtocol {
    private static final long serialVersionUID = 1L;

    /**
     * 消息的类型
     */
    public int chatType;

    /**
     * 消息内容
     */
    public String content;

    /**
     * 消息状态
     */
    public String chatStatus;

    /**
     * 回复的消息ID
     */
    public long replyMessageId;

    /**
     * 原始的消息id
     */
    public int chatMessageId;

    /**
     * 回复人的Id
     */
    public long replyUserId;

}
