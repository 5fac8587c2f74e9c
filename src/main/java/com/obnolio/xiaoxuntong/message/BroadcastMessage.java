/*
 * Topic sent to an explicit list of receiver ids, always typed as the multi-receiver kind.
 */
package com.obnolio.xiaoxuntong.message;

public class BroadcastMessage extends Topic 
{
	// accepted receiver Ids
	public long[] receivers;
	
	public BroadcastMessage(long topicId, long[] recvs)
	{
		super(topicId, ChatMessage.MSG_RECEIVER_TYPE_MUL);
		// The array is kept by reference, so getReceiverIds returns the caller's own array.
		receivers = recvs;
	}
	
	/**
	 * @return receiver Ids
	 * */
	@Override
	public long[] getReceiverIds()
	{
		return receivers;
	}
}
