/*
 * Holds references to the views of a topic list row so that callers can fill them without
 * searching the view tree again; it has no behaviour of its own.
 */
package com.obnolio.xiaoxuntong.adapter5;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TopicViewHolder {
    /**
     * There is no constructor, so every field starts as null until code outside this class assigns
     * it.
     */
    public ImageView contactAvatar;
    public TextView contentTitle;

    public TextView topic2Contact;
    public TextView contentText;
    public TextView contactTime;

    public TextView unreadCount;

    public TextView topicSort;
    public LinearLayout contentLayout;
    public LinearLayout noContentLayout;

    // rows of topic_list_item
    public ImageView avatar;
    public TextView name;
    public TextView count;
    public TextView time;
    public TextView unreadMsg;
    public LinearLayout titleBar;
    public TextView preview;
    public LinearLayout headerLayout;
    public TextView headerText;
    public TextView timeText;
    public CheckBox checkBox;
}
