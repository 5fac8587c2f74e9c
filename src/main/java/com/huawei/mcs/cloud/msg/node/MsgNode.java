/*
 * A plain message record whose public fields other code fills and reads directly, with enums for
 * sort order, box, message type and the outcome of storing a message. Equality compares the
 * toString text, so two nodes are equal exactly when their id, type, box, time, sender, receiver,
 * content and sent and read flags print the same.
 */
package com.huawei.mcs.cloud.msg.node;

public class MsgNode {

	public String msgId;
	public int startIndex;
	public int count;
	public byte[] contentBytes;
	public int size;

	public enum Order {
		date, date_Reverse, sender, sender_Reverse, receiver, receiver_Reverse, thread, thread_Reverse
	}

	public enum BoxType {
		inbox,
		outbox, draft
	}

	public enum MsgType {
		sms, mms
	}

	public enum Result {
		success, duplication, fail, ignor
	}

	public MsgType msgType;

	public BoxType boxType;

	public String time;

	public String sender;

	public String receiver;

	public String content;

	public boolean isSend;

	public boolean isRead;

	public Result result;

	/** The phone's locked flag of the message (1 locked), carried between the SMS lists and the nodes. */
	public int locked;

	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof MsgNode)) {
			return false;
		} else {
			// startIndex, count, contentBytes, size, result and locked are not in that text, so
			// they never affect equality.
			return this.toString().equals(obj.toString());
		}
	}

	@Override
	public int hashCode() {
		assert (false) : "hashCode not designed";
		return 42;
	}

	@Override
	public String toString() {
		return "MsgNode [ id=" + msgId + ", msgType=" + msgType + ", boxType="
				+ boxType + ", time=" + time + ", sender=" + sender
				+ ", receiver=" + receiver + ", content=" + content
				+ ", isSend=" + isSend + ", isRead=" + isRead + " ]";
	}
}
