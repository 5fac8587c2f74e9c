/*
 * Binds a list of forum topics to list rows, one topic per row, reusing inflated rows through a
 * holder kept in each row's tag. Each bind fills the date, body text, image grid, video preview,
 * like names, comments and a flower badge, and picks colours by whether the current user's role is
 * 1. Per-topic view state is kept on the topic objects themselves: a cached line count in
 * selectedIndex, a text expand flag in scrollOffset and a comment expand flag in likeState, so the
 * state survives row recycling. User actions are passed out through listener interfaces that the
 * host sets before the list is shown.
 */
package com.obnolio.xiaoxuntong.forum.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.forum.ForumComment;
import com.obnolio.xiaoxuntong.forum.ForumImage;
import com.obnolio.xiaoxuntong.forum.ForumLike;
import com.obnolio.xiaoxuntong.forum.ForumTopic2;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.widget.CommentsListView;
import com.obnolio.xiaoxuntong.widget.RoundCornerImageView;
import com.obnolio.xiaoxuntong.widget.TextViewFixTouchConsume;
import com.obnolio.xiaoxuntong.widget.ThumbnailImagesGridView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

//空间列表Aader
public class ForumTopicAdapter extends BaseAdapter {
    /**
     * Backing list; positions handed to every listener index into it, and getItem reads it
     * directly.
     */
    private List<ForumTopic2> topics;
    private Context context;
    private LayoutInflater inflater;
    private boolean isPersonal;
    /**
     * Filled lazily from the first row whose title bar has been measured, then shared by all rows;
     * while it is 0, line counts are not computed.
     */
    private int contentWidth = 0;//内容的宽度用于计算行数
    /**
     * The constructor replaces this default with a dimension resource value.
     */
    private int thumbnailSize = 100;//缩略图大小

    /**
     * Listeners called without a null check (delete, image, comment action, comment long click,
     * comment reply from comments) must be set before the matching view can be tapped.
     */
    private DeleteListener deleteListener;
    private ImageClickListener imageClickListener;
    private CommentActionListener commentActionListener;
    private CommentLongClickListener commentLongClickListener;
    private CommentReplyListener commentReplyListener;
    private TopicIdClickListener topicIdClickListener;
    private ContentClickListener contentClickListener;
    private TopicLongClickListener topicLongClickListener;

    /**
     * Reads the thumbnail dimension once here, so the context must already have its resources
     * available.
     */
    public ForumTopicAdapter(Context context, List<ForumTopic2> topics,
                             boolean isPersonal) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.topics = topics;
        this.isPersonal = isPersonal;
        thumbnailSize = context.getResources().getDimensionPixelSize(
                R.dimen.video_preview_forum_dimen);
    }

    public void setCommentLongClickListener(
            CommentLongClickListener commentLongClickListener) {
        this.commentLongClickListener = commentLongClickListener;
    }

    public void setTopicIdClickListener(
            TopicIdClickListener topicIdClickListener) {
        this.topicIdClickListener = topicIdClickListener;
    }

    public void setCommentReplyListener(
            CommentReplyListener commentReplyListener) {
        this.commentReplyListener = commentReplyListener;
    }

    /**
     * Chooses how much of the body text to show from the cached line count in selectedIndex. It
     * has three bands: up to 8, 9 to 11, and 12 or more. A count of -1, meaning not yet computed,
     * falls into the first band.
     */
    private void bindContent(final TextView contentText, final ForumTopic2 topic,
                             final TextView expandText) {
        int lines = topic.getSelectedIndex();
        // Short text, including an uncomputed count of -1, shows in full up to 8 lines with no
        // toggle; expandText is hidden at the end of the method.
        if (lines <= 8) {
            contentText.setEllipsize(null);
            contentText.setClickable(false);
            contentText.setBackgroundColor(context.getResources().getColor(
                    R.color.white));
            contentText.setMaxLines(8);
        } else if (lines > 8 && lines < 12) {
            int drawableRes;
            if (topic.getScrollOffset() == 0) {
                contentText.setMaxLines(6);
                contentText.setEllipsize(TextUtils.TruncateAt.END);
                contentText.setBackgroundColor(context.getResources().getColor(
                        R.color.white));
                contentText.setClickable(false);
                expandText
                        .setText(context.getString(R.string.all_content));
                drawableRes = R.drawable.forum_content_expand;
            } else {
                contentText.setMaxLines(12);
                contentText.setEllipsize(null);
                contentText.setBackgroundColor(context.getResources().getColor(
                        R.color.white));
                contentText.setClickable(false);
                expandText.setText(context.getString(R.string.text_closed));
                drawableRes = R.drawable.forum_content_enfold;
            }
            expandText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    drawableRes, 0);
            expandText.setVisibility(View.VISIBLE);

            // The click handler reads and writes scrollOffset on the topic, not a local copy, so
            // the chosen state is restored when the row is recycled and rebound.
            expandText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (topic.getScrollOffset() == 0) {// 要展开

                        contentText.setMaxLines(12);
                        contentText.setEllipsize(null);
                        topic.setScrollOffset(1);
                        expandText.setText(context.getString(R.string.text_closed));
                        expandText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.forum_content_enfold, 0);
                    } else {// 要收起
                        contentText.setMaxLines(6);
                        contentText.setEllipsize(TextUtils.TruncateAt.END);
                        topic.setScrollOffset(0);
                        expandText
                                .setText(context.getString(R.string.all_content));
                        expandText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.forum_content_expand, 0);

                    }

                }
            });
            // Early return keeps the toggle visible; every other band falls through and hides it.
            return;

        } else if (lines >= 12) {

            // Long text is cut to 2 lines on a grey background and becomes clickable as a whole,
            // with no in-place expand.
            contentText.setMaxLines(2);
            contentText.setEllipsize(TextUtils.TruncateAt.END);
            contentText.setClickable(true);
            contentText.setBackgroundColor(context.getResources().getColor(
                    R.color.light_grey));
            contentText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (topicIdClickListener != null) {
                        // Passes the topic's content string, not an id, to the listener.
                        topicIdClickListener.onTopicIdClick(topic
                                .getContent());
                    }
                }
            });

        }

        expandText.setVisibility(View.GONE);
    }

    /**
     * Told the row position when a topic's video preview is tapped.
     */
    public interface ContentClickListener {
        public void onClick(int position);
    }

    /**
     * Given the topic when its video preview is long-pressed.
     */
    public interface TopicLongClickListener {
        public void onTopicLongClick(ForumTopic2 topic);
    }

    /**
     * Receives the full content text of a topic whose body is 12 or more lines, when that body is
     * tapped.
     */
    public interface TopicIdClickListener {
        public void onTopicIdClick(String id);
    }

    /**
     * Fired from a tapped like name with null content, or forwarded from the comment adapter's
     * reply callback.
     */
    public interface CommentReplyListener {
        public void onReply(long authorId, String name, String content);
    }

    /**
     * Gets the row position and the tapped image's index within that row's grid.
     */
    public interface ImageClickListener {
        public void onImageClick(int position, int pos);
    }

    /**
     * Gets the tapped view, the row position and the comment index; the comment icon passes -1 as
     * the index.
     */
    public interface CommentActionListener {
        public void onCommentAction(View view, int position, int pos);
    }

    /**
     * Gets the row position of a topic the current user authored.
     */
    public interface DeleteListener {
        public void onDelete(int position);
    }

    /**
     * Gets the row position, the comment index and the whole row view rather than the comment's
     * own view.
     */
    public interface CommentLongClickListener {
        public void onCommentLongClick(int position, int pos, View view);
    }

    public void setContentClickListener(
            ContentClickListener contentClickListener) {
        this.contentClickListener = contentClickListener;
    }

    /**
     * Caches the row's child views after one round of findViewById calls; it is stored as the
     * row's tag so recycled rows skip the lookups.
     */
    class ViewHolder {
        private TextView monthText;
        private TextView dayText;
        private TextView yearText;
        private TextView contentText;
        private TextView deleteText;
        private ImageView commentIcon;
        private LinearLayout commentsLayout;
        private ThumbnailImagesGridView imagesGrid;
        private TextViewFixTouchConsume likeText;
        private CommentsListView commentsList;
        private ImageView commentsHeadIcon;
        private LinearLayout moreCommentFooter;
        private TextView footMoreText;
        private ImageView specialImage;
        private TextView controlContentText;
        private LinearLayout titleLinear;
        private RelativeLayout videoLayout;
        private RoundCornerImageView videoPreview;
        private TextView videoTime;
    }

    public void setImageClickListener(ImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    public void setCommentActionListener(
            CommentActionListener commentActionListener) {
        this.commentActionListener = commentActionListener;
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    /**
     * Every branch below sets both the visible and the hidden state of each view. A recycled row
     * may still carry another topic's values, listeners and visibility, and an unhandled branch
     * would leak them.
     */
    @Override
    public View getView(final int position, View convertView,
                        final ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the row's root layout params come from the list when
            // it is added.
            convertView = inflater.inflate(R.layout.forum_personal_topic_list_item, null);

            holder.monthText = (TextView) convertView
                    .findViewById(R.id.month_tv);
            holder.dayText = (TextView) convertView.findViewById(R.id.day_tv);
            holder.yearText = (TextView) convertView.findViewById(R.id.year_tv);
            holder.contentText = (TextView) convertView
                    .findViewById(R.id.content);
            holder.deleteText = (TextView) convertView
                    .findViewById(R.id.delete_tv);
            holder.commentIcon = (ImageView) convertView
                    .findViewById(R.id.comment_iv);
            holder.imagesGrid = (ThumbnailImagesGridView) convertView
                    .findViewById(R.id.imagesGv);
            holder.commentsList = (CommentsListView) convertView
                    .findViewById(R.id.commentsLv);
            holder.commentsHeadIcon = (ImageView) convertView
                    .findViewById(R.id.comments_head_iv);
            holder.moreCommentFooter = (LinearLayout) convertView
                    .findViewById(R.id.moreCommentFooterLL);
            holder.footMoreText = (TextView) convertView
                    .findViewById(R.id.foot_more_tv);

            holder.specialImage = (ImageView) convertView
                    .findViewById(R.id.special_image_iv);
            holder.controlContentText = (TextView) convertView
                    .findViewById(R.id.control_content_tv);
            holder.titleLinear = (LinearLayout) convertView
                    .findViewById(R.id.titleLinear);
            holder.commentsLayout = (LinearLayout) convertView
                    .findViewById(R.id.comments_layout);
            holder.likeText = (TextViewFixTouchConsume) convertView
                    .findViewById(R.id.like_tv);
            holder.videoLayout = (RelativeLayout) convertView.findViewById(R.id.video_rellay);
            holder.videoPreview = (RoundCornerImageView) convertView.findViewById(R.id.video_preview_iv);
            holder.videoTime = (TextView) convertView.findViewById(R.id.video_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ForumTopic2 topic = (ForumTopic2) getItem(position);
        if (topic != null) {
            // Role 1 switches delete, comment icon, like text and comment list to the alternate
            // colour set.
            boolean isTeacher = UserInfoManager.getInstance().getUserInfo().getRole() == 1;
            holder.deleteText
                    .setTextColor(context.getResources().getColor(
                            isTeacher ? R.color.tabbar_selected_text_color : R.color.red));
            holder.commentIcon
                    .setImageResource(isTeacher ? R.drawable.forum_topic_icon_detail
                            : R.drawable.forum_comment_btn);
            holder.likeText
                    .setTextColor(context
                            .getResources()
                            .getColor(
                                    isTeacher ? R.color.tabbar_selected_text_color
                                            : R.color.forum_comment_author_color));
            holder.likeText.setBackgroundColor(context
                    .getResources()
                    .getColor(
                            isTeacher ? R.color.consume_bg_color : R.color.transparent));
            holder.commentsList.setBackgroundColor(context
                    .getResources()
                    .getColor(
                            isTeacher ? R.color.consume_bg_color : R.color.transparent));
            // A freshly inflated row has not been measured and reports width 0; the width is
            // therefore taken from a recycled, already laid-out row, and earlier rows keep an
            // uncomputed line count.
            if (contentWidth <= 0) {
                contentWidth = holder.titleLinear.getMeasuredWidth();
            }

            {
                // The short date is split on spaces. Two parts are read as month and day with the
                // year hidden; three parts are read as year, month and day. Any other shape leaves
                // these three views as they were.
                String date = AppUtils.formatDateShort(topic.getCreatedDate());
                if (date != null && !"".equals(date)) {
                    if (date.indexOf(" ") > 0) {
                        String[] dates = date.split(" ");
                        if (dates.length == 2) {
                            holder.monthText.setText(dates[0]);
                            holder.dayText.setText(dates[1]);
                            holder.yearText.setVisibility(View.GONE);
                        } else if (dates.length == 3) {
                            holder.yearText.setText(dates[0]);
                            holder.monthText.setText(dates[1]);
                            holder.dayText.setText(dates[2]);
                            holder.yearText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            holder.contentText.setText(topic.getContent());

            if (topic.getContent() != null && !"".equals(topic.getContent())) {
                holder.contentText.setVisibility(View.VISIBLE);
                // The line count is computed once per topic and cached in selectedIndex. It is
                // layout height divided by single-line height, rounded up. For example, a height
                // of 300px with a line height of 40px gives 7.5, so 8, which is the short band.
                if (contentWidth > 0 && topic.getSelectedIndex() == -1) {
                    TextPaint paint = holder.contentText.getPaint();
                    // Padding is removed so the measuring width matches the space the text
                    // actually wraps in.
                    int screenWidth = contentWidth
                            - holder.contentText.getPaddingLeft()
                            - holder.contentText.getPaddingRight();
                    //computing height
                    StaticLayout layout = new StaticLayout(topic.getContent(), paint, screenWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
                    int staticHeight = layout.getHeight();
                    //computing height of a line
                    int singleLineHeight = (int) (paint.getFontMetrics().descent - paint.getFontMetrics().top);
                    //computing number of lines
                    double line = staticHeight * 1.0 / singleLineHeight;
                    topic.setSelectedIndex((int) Math.ceil(line));
                }
                // Runs after the count is cached, so bindContent sees the fresh value on this same
                // bind whenever the width was available.
                bindContent(holder.contentText, topic, holder.controlContentText);
            } else {
                holder.contentText.setVisibility(View.GONE);
                // The toggle is hidden too, because an empty body has no bands to switch between.
                holder.controlContentText.setVisibility(View.GONE);
            }
            // Only the topic's author sees the delete action. The listener is cleared otherwise,
            // so a recycled row cannot delete another topic.
            if (UserInfoManager.getInstance().getUserInfo().getUserId() != topic
                    .getAuthorId()) {
                holder.deleteText.setVisibility(View.GONE);
                holder.deleteText.setOnClickListener(null);
            } else {
                holder.deleteText.setVisibility(View.VISIBLE);
                holder.deleteText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        deleteListener.onDelete(position);
                    }
                });
            }
            holder.commentIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commentActionListener.onCommentAction(v, position, -1);
                }
            });

            List<ForumImage> images = topic.getImages();
            if (images != null && images.size() > 0) {
                holder.imagesGrid.setVisibility(View.VISIBLE);
                // A new grid adapter is built on every bind, so the grid always shows exactly this
                // topic's images.
                ImageGridAdapter imageAdapter = new ImageGridAdapter(context,
                        topic.getImages(), false);
                // Each cell is a third of the screen width less a 60dp margin and two 4dp gaps.
                // For example, on a 1080px screen where 60dp is 180px and 4dp is 12px, the result
                // is (1080-180-24)/3 = 292px.
                int width = AppUtils.dipToPx(context, 60.0F);
                int bottomWidth = AppUtils.getScreenWidth(context) - width
                        - AppUtils.dipToPx(context, 4.0F) * 2;
                int gvWidth = bottomWidth / 3;
                imageAdapter.setThumbSize(gvWidth);
                holder.imagesGrid.setAdapter(imageAdapter);
                holder.imagesGrid
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int pos, long id) {
                                imageClickListener.onImageClick(position, pos);
                            }
                        });
            } else {
                holder.imagesGrid.setVisibility(View.GONE);
            }
            // The video cell is sized like one image cell and forced square through its layout
            // params.
            if(!TextUtils.isEmpty(topic.getVideoUrl())) {
                holder.videoLayout.setVisibility(View.VISIBLE);
                int width = AppUtils.dipToPx(context, 60.0F);
                int bottomWidth = AppUtils.getScreenWidth(context) - width
                        - AppUtils.dipToPx(context, 4.0F) * 2;
                int gvWidth = bottomWidth / 3;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.videoLayout.getLayoutParams();
                params.width = gvWidth;
                params.height = gvWidth;
                RoundCornerImageView preview = holder.videoPreview;
                RequestOptions options = new RequestOptions();
                options.centerCrop();
                options.override(gvWidth, gvWidth);
                options.placeholder(R.drawable.image_default);
                // Loads the preview image, not the video itself, cropped to fill the square, with
                // a placeholder shown until it arrives.
                Glide.with(context).load(topic.getVideoImage()).apply(options).into(preview);

                holder.videoTime.setText(AppUtils.formatDuration(topic.getVideoLength()));

                holder.videoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(contentClickListener != null) {
                            contentClickListener.onClick(position);
                        }
                    }
                });

                // Returning true consumes the long press, so a tap is not also reported after it.
                holder.videoLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if(topicLongClickListener != null) {
                            topicLongClickListener.onTopicLongClick(topic);
                        }
                        return true;
                    }
                });
            } else {
                holder.videoLayout.setVisibility(View.GONE);
            }

            final List<ForumLike> userLikes = topic.getLikes();
            // Likes alone are enough to show the shared comments area. The comments branch below
            // may show it again, so the area stays visible when either likes or comments exist.
            if (userLikes != null && userLikes.size() > 0) {
                holder.commentsLayout.setVisibility(View.VISIBLE);
                holder.likeText.setVisibility(View.VISIBLE);
                bindLikes(holder, userLikes);
            } else {
                holder.commentsLayout.setVisibility(View.GONE);
                holder.likeText.setVisibility(View.GONE);
            }

            // The comment adapter is given the whole topic along with its comments, and is rebuilt
            // on each bind.
            final List<ForumComment> comments = topic.getComments();
            if (comments != null && comments.size() > 0) {
                holder.commentsLayout.setVisibility(View.VISIBLE);
                CommentAdapter adapter = new CommentAdapter(context, comments,
                        topic);
                adapter.setReplyCallback(new CommentAdapter.CommentReplyCallback() {

                    @Override
                    public void onReply(long authorId, String name, String content) {
                        commentReplyListener.onReply(authorId, name, content);
                    }
                });
                holder.commentsList.setAdapter(adapter);
                holder.commentsList.setVisibility(View.VISIBLE);
                holder.commentsList
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int pos, long id) {
                                commentActionListener.onCommentAction(view,
                                        position, pos);
                            }
                        });

                // The row view is captured so the long-click callback can report the whole row.
                final View rowView = convertView;

                holder.commentsList
                        .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                            @Override
                            public boolean onItemLongClick(
                                    AdapterView<?> parent, View view, int pos,
                                    long id) {
                                AppLog.info("dcc",
                                        "commment onItem Long Click poss="
                                                + position + ", pos=" + pos);
                                commentLongClickListener.onCommentLongClick(
                                        position, pos, rowView);
                                return true;
                            }
                        });

                // With more than 6 comments, a footer toggles likeState on the topic. A value of 0
                // is collapsed; 1 or 2 is expanded and resets to 0 when tapped. Any other value
                // makes the tap do nothing.
                if (comments.size() > 6) {
                    int count = comments.size();
                    holder.moreCommentFooter.setVisibility(View.VISIBLE);
                    holder.moreCommentFooter
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (topic.getLikeState() == 1
                                            || topic.getLikeState() == 2) {
                                        topic.setLikeState(0);
                                        holder.footMoreText
                                                .setText(context
                                                        .getString(R.string.text_comment_more));
                                        holder.footMoreText
                                                .setCompoundDrawablesWithIntrinsicBounds(
                                                        null,
                                                        null,
                                                        context.getResources()
                                                                .getDrawable(
                                                                        R.drawable.forum_content_expand),
                                                        null);
                                    } else if (topic.getLikeState() == 0) {
                                        topic.setLikeState(1);
                                        holder.footMoreText.setText(context
                                                .getString(R.string.text_closed));
                                        holder.footMoreText
                                                .setCompoundDrawablesWithIntrinsicBounds(
                                                        null,
                                                        null,
                                                        context.getResources()
                                                                .getDrawable(
                                                                        R.drawable.forum_content_enfold),
                                                        null);
                                    } else {
                                        return;
                                    }
                                    // Re-reads the list's current adapter instead of the one made
                                    // in this bind, so the tap redraws whatever adapter the row
                                    // holds at that moment.
                                    CommentAdapter adapter = (CommentAdapter) (holder.commentsList
                                            .getAdapter());
                                    adapter.notifyDataSetChanged();
                                }
                            });
                    // Restores the footer label and arrow from likeState, because a recycled
                    // footer may still show another topic's label. Values other than 0, 1 or 2
                    // keep the old label.
                    if (topic.getLikeState() == 1
                            || topic.getLikeState() == 2) {
                        holder.footMoreText.setText(context
                                .getString(R.string.text_closed));
                        holder.footMoreText
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        null,
                                        null,
                                        context.getResources().getDrawable(
                                                R.drawable.forum_content_enfold),
                                        null);
                    } else if (topic.getLikeState() == 0) {
                        holder.footMoreText.setText(context
                                .getString(R.string.text_comment_more));
                        holder.footMoreText
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        null,
                                        null,
                                        context.getResources().getDrawable(
                                                R.drawable.forum_content_expand),
                                        null);

                    }
                } else {
                    holder.moreCommentFooter.setVisibility(View.GONE);
                }

            } else {
                // With no comments, the shared area still shows if there are likes, and only the
                // list and footer are hidden.
                if (userLikes != null && userLikes.size() > 0) {
                    holder.commentsLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.commentsLayout.setVisibility(View.GONE);
                }
                holder.commentsList.setVisibility(View.GONE);
                holder.moreCommentFooter.setVisibility(View.GONE);
            }
            // Only an image count of exactly 2 shows the badge; 1 and every other value hide it.
            if (topic.getImgCount() == 1) {
                holder.specialImage.setVisibility(View.GONE);
            } else if (topic.getImgCount() == 2) {// 显示花图标
                holder.specialImage.setVisibility(View.VISIBLE);
                holder.specialImage
                        .setBackgroundResource(R.drawable.msg_icon_flower);
            } else {
                holder.specialImage.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 绑定点赞数据
     */
    private void bindLikes(ViewHolder holder, List<ForumLike> likes) {
        boolean isTeacher = false;
        isTeacher = (UserInfoManager.getInstance().getUserInfo().getRole() == 1);
        StringBuffer sb = new StringBuffer();
        for (ForumLike like : likes) {
            sb.append(like.getAuthorName()).append(",");
        }
        // Drops the comma added after the last name.
        String spanText = sb.toString()
                .substring(0, sb.length() - 1);
        AppLog.info("dcc", "spanText=" + spanText);
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(
                spanText);
        // Each range starts one comma past the previous end. For example, "Amy" and "Bo" give
        // "Amy,Bo" with ranges [0,3) and [4,6).
        int i = 0;
        int start = 0, end = 0;
        for (final ForumLike like : likes) {
            if (i == 0) {// 第一个起始
                start = 0;
                end = like.getAuthorName().length();
            } else {
                start = end + ",".length();
                end = start + like.getAuthorName().length();
            }
            spanBuilder
                    .setSpan(
                            new ForegroundColorSpan(
                                    context.getResources()
                                            .getColor(
                                                    isTeacher ? R.color.tabbar_selected_text_color
                                                            : R.color.forum_comment_author_color)),
                            start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Tapping a name starts a reply to that person, with null content.
            spanBuilder.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    if (commentReplyListener != null) {// 发起评论
                        commentReplyListener.onReply(like.getAuthorId(),
                                like.getAuthorName(), null);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            i++;
        }
        holder.likeText.setText(spanBuilder);
        // A link movement method is required for ClickableSpan taps to reach onClick; this variant
        // comes from the custom TextView class.
        holder.likeText.setMovementMethod(TextViewFixTouchConsume.FixLinkMovementMethod
                .getInstance());
        int iconWidth = AppUtils.dipToPx(context, 16.0F);
        Drawable likeD = context.getResources().getDrawable(
                isTeacher ? R.drawable.forum_like_strock
                        : R.drawable.pop_menu_icon_forum_like);
        // setCompoundDrawables draws with the bounds already on the drawable, so they are set to
        // 16dp square first.
        likeD.setBounds(0, 0, iconWidth,
                iconWidth);
        holder.likeText.setCompoundDrawables(likeD, null, null, null);
    }
}
