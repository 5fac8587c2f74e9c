/*
 * List adapter that shows one notice row per ForumTopic: an avatar image, a name line, a content
 * line, a relative time, and either a thumbnail image or a text line. Rows are recycled through a
 * view holder kept as the row's tag, and images load asynchronously through Glide at the avatar
 * dimension.
 */
package com.obnolio.xiaoxuntong.forum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.forum.ForumTopic;
import com.obnolio.xiaoxuntong.util.DateUtil2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class NoticeAdapter extends BaseAdapter {


    private List<ForumTopic> notices;
    private LayoutInflater inflater;
    private Context context;
    /**
     * The initial 44 is replaced from the dimension resource in every getView call before it is
     * used.
     */
    private int avatarDimen = 44;


    public NoticeAdapter(Context context, List<ForumTopic> notices) {
        this.notices = notices;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return notices.size();
    }

    @Override
    public Object getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoticeViewHolder holder;
        // A new row inflates the layout and caches its six views in the holder; a recycled row
        // takes the holder back from its tag.
        if(convertView == null) {
            holder = new NoticeViewHolder();
            convertView = inflater.inflate(AppResources.LayoutRes.forum_notice_list_item, null);

            holder.avatarView = convertView.findViewById(AppResources.IdRes2.authorIconIv);
            holder.authorView = convertView.findViewById(AppResources.IdRes2.author_tv);
            holder.contentView = convertView.findViewById(AppResources.IdRes2.content_tv);
            holder.timeView = convertView.findViewById(AppResources.IdRes2.time_tv);
            holder.thumbnailView = convertView.findViewById(AppResources.IdRes2.thumbnailIv);
            holder.topicContentView = convertView.findViewById(AppResources.IdRes2.topic_content_tv);
            convertView.setTag(holder);
        }else{
            holder = (NoticeViewHolder) convertView.getTag();

        }
        ForumTopic forumTopic = (ForumTopic) getItem(position);
        // load avatar
        avatarDimen = context.getResources().getDimensionPixelSize(AppResources.DimenRes.forum_avatar_thumb_dimen);
        RequestOptions options = new RequestOptions();
        options = options.override(avatarDimen, avatarDimen).placeholder(AppResources.DrawableRes2.avatar_default_mid);
        // The avatar URL comes from getSummary and the name line from getTitle; the default avatar
        // shows until the load finishes.
        Glide.with(context).load(forumTopic.getSummary()).apply(options).into(holder.avatarView);
        holder.authorView.setText(forumTopic.getTitle());
        // A positive forum id makes the line read 回复了, then getImageUrl, a colon and
        // getAuthorName; otherwise only getAuthorName is shown.
        if(forumTopic.getForumId() > 0) {
            holder.contentView.setText("回复了" + forumTopic.getImageUrl() + ":" + forumTopic.getAuthorName());
        }else{
            holder.contentView.setText(forumTopic.getAuthorName());
        }

        holder.timeView.setText(DateUtil2.formatRelativeDay(forumTopic.getPublishDate()));


        // Pinned topics show getAttachmentUrl as a thumbnail with an empty text line; others show
        // it as text.
        if(forumTopic.isPinned()) {
            holder.topicContentView.setText("");
            options = new RequestOptions().override(avatarDimen, avatarDimen).placeholder(AppResources.DrawableRes2.rect_gray);
            Glide.with(context).load(forumTopic.getAttachmentUrl()).apply(options).into(holder.thumbnailView);
        }else{
            // Clearing cancels any load still pending on a recycled row, so an earlier topic's
            // thumbnail cannot later replace the gray placeholder.
            Glide.with(context).clear(holder.thumbnailView);
            holder.thumbnailView.setImageResource(AppResources.DrawableRes2.rect_gray);
            holder.topicContentView.setText(forumTopic.getAttachmentUrl());
        }

        return convertView;
    }


    class NoticeViewHolder {
        private ImageView avatarView;
        private TextView authorView;
        private TextView contentView;
        private TextView timeView;
        private ImageView thumbnailView;
        private TextView topicContentView;
    }


}
