package com.obnolio.xiaoxuntong.message;

/**
 * Only time and receiverIds can change after construction.
 */
public class MessageSendInfo 
{

	/**
	 * the receiver ids of the message
	 */
	private long[] receiverIds;

	/**
	 * the sending count
	 */
	private int count = 0;
	
	/**
	 * the message source id 
	 */
	private long sourceId = 0;

	/**
	 * the state, which represents the message sending state
	 */
	private byte state = 0;
	
	/**
	 * the source time
	 */
	private long time = 0;
	
	public MessageSendInfo(int count, byte state, long time, long sourceId)
	{
		this.count = count;
		this.state = state;
		this.time = time;
		this.sourceId = sourceId;
	}
	
	public byte getState() {
		return state;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setReceiverIds(long []receiverIds)
	{
		this.receiverIds = receiverIds;
	}
	
	public int getCount() {
		return count;
	}
	
	public long getTime()
	{
		return time;
	}
	

	/**
	 * Null until setReceiverIds is called. Returns the stored array itself.
	 */
	public long[] getReceiverIds() {
		return receiverIds;
	}
	
	public long getSourceId()
	{
		return sourceId;
	}
	/** The session index is the sending count. */
	public int getSessionIndex() {
		return count;
	}
	/** The session type is the state byte. */
	public byte getSessionType() {
		return state;
	}
	/** The topic id is the source id. */
	public long getTopicId() {
		return sourceId;
	}
}
