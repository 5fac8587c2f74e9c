package com.obnolio.xiaoxuntong.message;

import android.content.Context;

import com.obnolio.xiaoxuntong.AppResources.StringRes2;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

/**
 * A conversation: its messages, its unread count and a display group derived from the latest
 * receive time.
 */
public class Topic implements Serializable
{

	public static final short TOPIC_GROUP_TODAY = 1;
	public static final short TOPIC_GROUP_YESTODAY = 2;

	public static final short TOPIC_GROUP_BEFORE_YESTODAY = 3;

	public static final short TOPIC_GROUP_OTHER = 4;

	public static final short TOPIC_GROUP_TOP = 5;

	public static final short MSG_RECEIVER_TYPE_CHAT = 7000;

	public static final short TOPIC_RECEIVERID_HOMEWORK = 2000;
	public static final short TOPIC_RECEIVERID_COMMIT = 3000;
	public static final short TOPIC_RECEIVERID_NOTICE = 4000;
	public static final short TOPIC_RECEIVERID_TYPE_RESUME = 5000;
	public static final short TOPIC_RECEIVERID_TYPE_CHECK_ON = 6000;
	public static final short TOPIC_RECEIVERID_SCHOOL = 8000;
	public static final short TOPIC_RECEIVERID_SYSTEM = 9000;
	public static final short TOPIC_RECEIVERID_CHAT = 9001;

	public long mTopicId;

	public long mReceiverId;

	public short mReceiverType;

	public short mTopicGroup;

	public Vector<ChatMessage> mMsgs;

	public int unReadMsg;

	public String mTopicTilte = "";

	public Date mCreateTime;

	public Date mLatestRecTime;

	/**
	 * 在搜索结果中的消息序号，默认-1
	 */
	public int searchMsgIndex = -1;
	/**
	 * 在搜索结果中的消息id，默认0
	 */
	public long searchResultId = 0;
	/**
	 * 在搜索结果中的消息类型，默认0
	 */
	public int searchResultType = 0;
	/**
	 * 在搜索结果中的消息标题,文本内容.图片路径(短路径)
	 */
	public String searchResult = "";
	/**
	 * 在搜索结果中的消息发送时间
	 */
	public Date searchDate = null;

	public String content;

	public String authorName;

	public Topic(long receiverId, short receiverType)
	{
		// Stays -1 until assigned. addMsg copies it into each message, so messages added before
		// then carry -1.
		mTopicId = -1;
		mReceiverId = receiverId;
		mReceiverType = receiverType;
		mMsgs = new Vector<ChatMessage>();
		unReadMsg = 0;
		mCreateTime = new Date(System.currentTimeMillis());

		// Until the first message arrives, the group follows the creation time.
		mTopicGroup = computeTopicGroup(mCreateTime);
	}

	MsgRecvTimeComparator comparator = new MsgRecvTimeComparator();

	public class MsgRecvTimeComparator implements Comparator
	{

		/**
		 * Orders messages by receive time, oldest first.
		 */
		public int compareRecvTime(ChatMessage chat1, ChatMessage chat2)
		{
			if (chat1.mRecvTime.after(chat2.mRecvTime))
			{
				return 1;
			}
			else if (chat1.mRecvTime.before(chat2.mRecvTime))
			{
				return -1;
			}
			else
			{
				return 1;
			}

		}

		@Override
		public int compare(Object arg0, Object arg1)
		{
			return compareRecvTime((ChatMessage) arg0, (ChatMessage) arg1);
		}

	}

	public String getDisplayName(Context context)
	{
		if (!hasTopicTitle())
		{
			String result = context.getString(StringRes2.group_message) + "(" + getReceiverCount() + context.getString(StringRes2.person) + ")";
			return result;
		}

		return mTopicTilte;
	}

	/**
	 * Times are measured against today's local midnight. With midnight at 00:00, 09:00 today gives
	 * TODAY and 23:00 yesterday (1 h before) gives YESTODAY. 10:00 two days ago (38 h before)
	 * gives BEFORE_YESTODAY, and anything more than 48 h before gives OTHER.
	 */
	public short computeTopicGroup(Date recvTime)
	{
		Calendar cal = Calendar.getInstance();
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		if (recvTime.getTime() - cal.getTimeInMillis() > 0 && recvTime.getTime() - cal.getTimeInMillis() < 24 * 60 * 60 * 1000)
		{
			return TOPIC_GROUP_TODAY;
		}
		else
		{
			if (cal.getTimeInMillis() - recvTime.getTime() <= 24 * 60 * 60 * 1000)
			{
				return TOPIC_GROUP_YESTODAY;
			}
			else if (cal.getTimeInMillis() - recvTime.getTime() <= 2 * 24 * 60 * 60 * 1000)
			{
				return TOPIC_GROUP_BEFORE_YESTODAY;
			}
			else
			{
				return TOPIC_GROUP_OTHER;
			}
		}
	}

	public void addMsg(ChatMessage msg, boolean markUnread)
	{
		mMsgs.add(msg);
		msg.mTopicId = mTopicId;

		// Only moves forward; adding an older message leaves it as it is.
		if (mLatestRecTime == null || mLatestRecTime.before(msg.mRecvTime))
		{
			mLatestRecTime = msg.mRecvTime;
		}

		// A topic in TOP keeps that group whatever its message times.
		if (mTopicGroup != TOPIC_GROUP_TOP)
		{
			mTopicGroup = computeTopicGroup(mLatestRecTime);
		}

		if (markUnread)
			unReadMsg++;
	}

	public void setTopicTitle(String title)
	{
		mTopicTilte = title;
	}

	public long[] getReceiverIds()
	{
		// Always a one-element array holding mReceiverId.
		long[] ids = { mReceiverId };
		return ids;
	}

	public boolean isCheckOnTopic()
	{
		return mReceiverType == TOPIC_RECEIVERID_TYPE_CHECK_ON;
	}

	public void clearUnreadCount()
	{
		// The global counter is decreased before zeroing. Swapping the two lines would subtract 0.
		MessageManager.getInstance().decreaseUnread(unReadMsg);
		unReadMsg = 0;
	}

	public void sortMsgs()
	{
		Collections.sort(mMsgs, comparator);
	}

	public boolean hasTopicTitle()
	{
		// An empty title means there is none. The title must not be null, since equalsIgnoreCase
		// is called on it.
		return !mTopicTilte.equalsIgnoreCase("");
	}

	public int getReceiverCount()
	{
		long[] ids = getReceiverIds();
		if (ids == null)
		{
			return 0;
		}
		return ids.length;
	}

	public boolean isSystemTopic()
	{
		return mReceiverType == TOPIC_RECEIVERID_SYSTEM;
	}
}
