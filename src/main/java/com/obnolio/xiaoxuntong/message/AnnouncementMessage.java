/*
 * Topic subtype carrying an announcement's text, its author id and display name, and an attached
 * NoticeMessage.
 */
package com.obnolio.xiaoxuntong.message;

import com.obnolio.xiaoxuntong.adapter4.NoticeMessage;

public class AnnouncementMessage extends Topic
{
	public String content;
	public String author;
	public String authorName;
	public NoticeMessage mNoticeMessage;
	
	public AnnouncementMessage(long topicId, short topicType) {
		super(topicId, topicType);
	}
}
