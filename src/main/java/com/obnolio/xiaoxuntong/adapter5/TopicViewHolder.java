package com.obnolio.xiaoxuntong.adapter5;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TopicViewHolder {
    public ImageView contactAvatar;
    public TextView contentTitle;

    public TextView topic2Contact;
    public TextView contentText;
    public TextView contactTime;

    public TextView unreadCount;

    public TextView topicSort;
    public LinearLayout contentLayout;
    public LinearLayout noContentLayout;
}
