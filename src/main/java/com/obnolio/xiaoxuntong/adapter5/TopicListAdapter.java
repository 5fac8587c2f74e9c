package com.obnolio.xiaoxuntong.adapter5;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.message.AnnouncementMessage;
import com.obnolio.xiaoxuntong.message.ChatMessage;
import com.obnolio.xiaoxuntong.message.PubAccountRichTextInfo;
import com.obnolio.xiaoxuntong.message.Topic;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.topic.OnItemClickListener;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.DateUtil2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Vector;

public class TopicListAdapter extends BaseAdapter {

    private final int thumbSize;
    protected LayoutInflater inflater;
    protected Vector<Topic> topics;

    private final OnItemClickListener clickListener;

    private BaseScreenFragment screen;

    public TopicListAdapter(BaseScreenFragment screen,final Context context, Vector<Topic> topics,
                             OnItemClickListener listener) {
        this.screen = screen;
        this.inflater = LayoutInflater.from(context);
        this.topics = topics;
        this.thumbSize = context.getResources().getDimensionPixelSize(AppResources.DimenRes.forum_image_thumb_dimen);
        this.clickListener = listener;
    }

    public void setTopics(Vector<Topic> topics) {
        this.topics = topics;
    }

    @Override
    public int getCount() {
        return this.topics.size();
    }

    @Override
    public Object getItem(int position) {
        return this.topics.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TopicViewHolder holder;
        if (convertView == null) {
            holder = new TopicViewHolder();
            convertView = this.inflater.inflate(AppResources.LayoutRes.teacher_aggreate_topic_list_item,null);

            holder.contactAvatar = (ImageView) convertView.findViewById(AppResources.IdRes2.topic_contact_avatar);

            holder.contentTitle = (TextView) convertView.findViewById(AppResources.IdRes2.topic1_content_title);
            holder.contentText = (TextView)convertView.findViewById(AppResources.IdRes2.topic1_content);

            holder.topic2Contact = (TextView) convertView.findViewById(AppResources.IdRes2.topic2_contact);
            holder.contactTime = (TextView)convertView.findViewById(AppResources.IdRes2.topic_contact_time);
            holder.unreadCount = (TextView)convertView.findViewById(AppResources.IdRes2.topic_unread_msg);

            holder.topicSort = (TextView) convertView.findViewById(AppResources.IdRes2.topic_sort_tv);
            holder.contentLayout = (LinearLayout)convertView.findViewById(AppResources.IdRes2.topic_content_lyt);
            holder.noContentLayout = (LinearLayout)convertView.findViewById(AppResources.IdRes2.topic_no_content_lyt);
            convertView.setTag(holder);
        } else {
            holder = (TopicViewHolder) convertView.getTag();
        }

        final Topic topic = this.topics.get(position);
        if(topic == null) return convertView;

        AppLog.verbose("Unread draw \u65f6=", ""+topic.unReadMsg);

        if(topic.unReadMsg > 0){
            holder.unreadCount.setVisibility(View.VISIBLE);
            holder.unreadCount.setText(""+ topic.unReadMsg);
        }else {
            holder.unreadCount.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onItemClick(position, topic);
            }
        });

        // school topic
        if(topic.mReceiverType == 4000){
            final AnnouncementMessage mAnnouncementMessage = (AnnouncementMessage)topic;
            holder.contactAvatar.setImageResource(AppResources.DrawableRes2.topic_school_icon);
            holder.contactTime.setVisibility(View.GONE);
            holder.topicSort.setTextColor(this.screen.getResources().getColor(AppResources.ColorRes2.topic_type_school));
            holder.topicSort.setText(mAnnouncementMessage.mTopicTilte);
            if(!TextUtils.isEmpty(mAnnouncementMessage.content)){
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.noContentLayout.setVisibility(View.GONE);
                holder.contentText.setText(mAnnouncementMessage.authorName);
                holder.topic2Contact.setText(mAnnouncementMessage.content);
            }else {
                holder.contentLayout.setVisibility(View.GONE);
                holder.noContentLayout.setVisibility(View.VISIBLE);
                return convertView;
            }
        // public office topic; type 32 messages carry rich text JSON
        }else if(topic.mReceiverType == 9000){
            holder.contactAvatar.setImageResource(AppResources.DrawableRes2.topic_publicoffice_icon);
            holder.contactTime.setVisibility(View.GONE);
            holder.topicSort.setTextColor(this.screen.getResources().getColor(AppResources.ColorRes2.topic_type_resume));
            holder.topicSort.setText(topic.mTopicTilte);
            if(topic.mMsgs.size() > 0){
                ChatMessage mChatMessage = topic.mMsgs.get(0);
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.noContentLayout.setVisibility(View.GONE);
                String content;

                if(mChatMessage.mType == 32){
                    Gson gson = new Gson();
                    Type type = new TypeToken<PubAccountRichTextInfo>() {
                    }.getType();
                    PubAccountRichTextInfo richTextInfo = gson.fromJson(mChatMessage.mContent, type);
                    content = richTextInfo.articles.get(0).description;
                }else {
                    content = mChatMessage.mContent;
                }
                holder.contentText.setText(ContactManager2.getInstance2().getFriendDisplayName(mChatMessage.mSenderId));
                holder.topic2Contact.setText(content);
            }else {
                holder.contentLayout.setVisibility(View.GONE);
                holder.noContentLayout.setVisibility(View.VISIBLE);
                return convertView;
            }
        // resume topic; messages carry rich text JSON
        }else if(topic.mReceiverType == 5000){
            holder.contactAvatar.setImageResource(AppResources.DrawableRes2.topic_resume_icon);
            holder.contactTime.setVisibility(View.GONE);
            holder.topicSort.setTextColor(this.screen.getResources().getColor(AppResources.ColorRes2.topic_type_resume));
            holder.topicSort.setText(topic.mTopicTilte);
            if(topic.mMsgs.size() > 0){
                ChatMessage mChatMessage = topic.mMsgs.get(0);
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.noContentLayout.setVisibility(View.GONE);
                Gson mGson = new Gson();
                Type mType = new TypeToken<PubAccountRichTextInfo>() {
                }.getType();
                PubAccountRichTextInfo mPubAccountRichTextInfo = mGson.fromJson(mChatMessage.mContent, mType);

                holder.contentText.setText(ContactManager2.getInstance2().getFriendDisplayName(mChatMessage.mSenderId));
                holder.topic2Contact.setText(mPubAccountRichTextInfo.articles.get(0).description);
            }else {
                holder.contentLayout.setVisibility(View.GONE);
                holder.noContentLayout.setVisibility(View.VISIBLE);
                return convertView;
            }
        // comment topic
        }else if(topic.mReceiverType == 3000){
            holder.contactAvatar.setImageResource(AppResources.DrawableRes2.topic_check_on_icon);
            holder.contactTime.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(topic.content) && !topic.content.equalsIgnoreCase("\u6ca1\u6709\u6700\u65b0\u8bc4\u8bed")){
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.noContentLayout.setVisibility(View.GONE);
                holder.contentText.setText(topic.authorName);
                holder.topic2Contact.setText(topic.content);
                holder.contactTime.setText(DateUtil2.formatTodayTime(topic.mLatestRecTime));
                return convertView;
            }else {
                holder.contentLayout.setVisibility(View.GONE);
                holder.noContentLayout.setVisibility(View.VISIBLE);
                return convertView;
            }
        // check-on topic
        }else if(topic.mReceiverType == 6000){
            holder.contactAvatar.setImageResource(AppResources.DrawableRes2.icon_ui_check_on);
            holder.contactTime.setVisibility(View.GONE);
            holder.topicSort.setTextColor(this.screen.getResources().getColor(AppResources.ColorRes2.topic_type_check_on));
            holder.topicSort.setText(topic.mTopicTilte);
            if(topic.mMsgs.size() > 0){
                ChatMessage chatMessage = topic.mMsgs.get(0);

                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.noContentLayout.setVisibility(View.GONE);

                Gson mGson = new Gson();
                Type mType = new TypeToken<PubAccountRichTextInfo>() {
                }.getType();

                holder.contentText.setText(ContactManager2.getInstance2().getFriendDisplayName(chatMessage.mSenderId));
                holder.topic2Contact.setText(chatMessage.mContent);
            }else {
                holder.contentLayout.setVisibility(View.GONE);
                holder.noContentLayout.setVisibility(View.VISIBLE);
                return convertView;
            }
        // homework topic
        }else if(topic.mReceiverType == 2000){
            final AnnouncementMessage mAnnouncementMessage = (AnnouncementMessage)topic;
            holder.contactAvatar.setImageResource(AppResources.DrawableRes2.topic_homework_mark_icon);
            holder.contactTime.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(mAnnouncementMessage.content) &&  !mAnnouncementMessage.content.equalsIgnoreCase("\u6682\u6ca1\u6709\u6700\u65b0\u6d88\u606f")){
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.noContentLayout.setVisibility(View.GONE);
                holder.contentText.setText(mAnnouncementMessage.authorName);
                holder.topic2Contact.setText(mAnnouncementMessage.content);
                holder.contactTime.setText(DateUtil2.formatTodayTime(topic.mLatestRecTime));
                return convertView;
            }else {
                holder.contentLayout.setVisibility(View.GONE);
                holder.noContentLayout.setVisibility(View.VISIBLE);
                return convertView;
            }
        }else {
            holder.contactTime.setVisibility(View.GONE);
            holder.contactAvatar.setImageResource(AppResources.DrawableRes2.topic_chat_icon);
            holder.topicSort.setTextColor(this.screen.getResources().getColor(AppResources.ColorRes2.topic_type_chat));
            holder.topicSort.setText(topic.mTopicTilte);
            if(topic.mMsgs.size() > 0){
                ChatMessage chatMessage = topic.mMsgs.get(0);
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.noContentLayout.setVisibility(View.GONE);
                holder.contentText.setText(ContactManager2.getInstance2().getFriendDisplayName(chatMessage.mSenderId));
                holder.contactTime.setVisibility(View.VISIBLE);
                holder.contactTime.setText(DateUtil2.formatRelative(topic.mLatestRecTime));
                holder.topic2Contact.setText(chatMessage.mContent);
                return convertView;
            }else {
                holder.contentLayout.setVisibility(View.GONE);
                holder.noContentLayout.setVisibility(View.VISIBLE);
                return convertView;
            }
        }
        holder.contactTime.setVisibility(View.VISIBLE);
        holder.contactTime.setText(DateUtil2.formatRelative(topic.mLatestRecTime));
        return convertView;
    }
}
