package com.obnolio.xiaoxuntong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.adapter5.TopicViewHolder;
import com.obnolio.xiaoxuntong.message.ChatMessage;
import com.obnolio.xiaoxuntong.message.Topic;

import java.util.Vector;

/** The plain topic list: messages holds the topics oldest first, the rows show them newest first. */
public class TopicListAdapter extends BaseAdapter {

    protected final LayoutInflater inflater;
    protected Vector<Topic> messages;

    public TopicListAdapter(Context context, Vector<Topic> topics) {
        this.inflater = LayoutInflater.from(context);
        this.messages = topics;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(messages.size() - 1 - position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopicViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(AppResources.LayoutRes.topic_list_item, null);
            holder = new TopicViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(AppResources.IdRes2.topic_contact_avatar);
            holder.name = (TextView) convertView.findViewById(AppResources.IdRes2.topic_contact_name);
            holder.count = (TextView) convertView.findViewById(AppResources.IdRes2.topic_contact_count);
            holder.time = (TextView) convertView.findViewById(AppResources.IdRes2.topic_contact_time);
            holder.timeText = holder.time;
            holder.unreadMsg = (TextView) convertView.findViewById(AppResources.IdRes2.topic_unread_msg);
            holder.titleBar = (LinearLayout) convertView.findViewById(AppResources.IdRes2.topic_title_bar);
            holder.preview = (TextView) convertView.findViewById(AppResources.IdRes2.topic_contact_preview);
            holder.headerLayout = holder.titleBar;
            holder.headerText = (TextView) convertView.findViewById(AppResources.IdRes2.topic_title_text);
            holder.checkBox = (CheckBox) convertView.findViewById(AppResources.IdRes2.topic_chkbox);
            convertView.setTag(holder);
        } else {
            holder = (TopicViewHolder) convertView.getTag();
        }
        Topic topic = (Topic) getItem(position);
        holder.name.setText(topic.getDisplayName(convertView.getContext()));
        holder.count.setText(String.valueOf(topic.getReceiverCount()));
        ChatMessage last = topic.mMsgs.isEmpty() ? null : topic.mMsgs.lastElement();
        holder.preview.setText(last == null || last.mContent == null ? "" : last.mContent);
        holder.unreadMsg.setVisibility(topic.unReadMsg > 0 ? View.VISIBLE : View.GONE);
        holder.unreadMsg.setText(String.valueOf(topic.unReadMsg));
        holder.checkBox.setVisibility(View.GONE);
        return convertView;
    }
}
