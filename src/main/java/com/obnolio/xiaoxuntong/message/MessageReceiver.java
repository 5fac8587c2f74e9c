/*
 * Plain per-receiver delivery record for a message: who received it, its state and any reply text.
 */
package com.obnolio.xiaoxuntong.message;

public class MessageReceiver
{
	public long receiverId;
	public long receiverUserId;
	public long receiverGroupId;
	public short receiverType;
	public String receiverName;
	public long msgId;
	public long terminateId;
	public short state;
	public String replyContent;
}
