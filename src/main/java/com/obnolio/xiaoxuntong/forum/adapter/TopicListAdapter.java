/*
 * Backs a forum feed list in which each row shows one topic: the author's avatar, name and
 * relative time, the topic text, an image grid or video tile, likes and comments. User taps are
 * passed to listener interfaces that the host sets. getView reuses row views through a ViewHolder
 * kept in the row tag and rebinds every view for the topic at that position. It calls bindContent
 * to fold long text and bindLikes to build the clickable line of liker names. Per-topic display
 * state is stored on the ForumTopic2 objects, so it survives row recycling: selectedIndex caches
 * the measured line count, scrollOffset records whether folded text is open, and likeState records
 * whether a long comment list is open.
 */
package com.obnolio.xiaoxuntong.forum.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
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

import com.obnolio.xiaoxuntong.AppResources.ColorRes2;
import com.obnolio.xiaoxuntong.AppResources.DimenRes;
import com.obnolio.xiaoxuntong.AppResources.DrawableRes2;
import com.obnolio.xiaoxuntong.AppResources.IdRes;
import com.obnolio.xiaoxuntong.AppResources.LayoutRes;
import com.obnolio.xiaoxuntong.AppResources.StringRes2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.forum.ForumImage;
import com.obnolio.xiaoxuntong.forum.ForumDao;
import com.obnolio.xiaoxuntong.forum.ForumLike;
import com.obnolio.xiaoxuntong.forum.ForumTopic2;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.DateUtil2;
import com.obnolio.xiaoxuntong.widget.CircleImageView;
import com.obnolio.xiaoxuntong.widget.CommentsListView;
import com.obnolio.xiaoxuntong.widget.RoundCornerImageView;
import com.obnolio.xiaoxuntong.widget.TextViewFixTouchConsume;
import com.obnolio.xiaoxuntong.widget.ThumbnailImagesGridView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * The topic list is kept as passed in, and getCount and getItem read it directly. Callers change
 * that list and then call notifyDataSetChanged.
 */
public class TopicListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<ForumTopic2> topics;
    /**
     * Overwritten from the forum_avatar_thumb_dimen dimension on every bind, so this default only
     * holds until the first row is drawn.
     */
    private int avatarSize = 44;
    private CommentReplyListener replyListener;
    private ThumbnailClickListener thumbnailClickListener;
    private ContentClickListener contentClickListener;
    private CommentLongClickListener commentLongClickListener;
    private TopicLongClickListener topicLongClickListener;
    private DeleteClickListener deleteClickListener;
    private ImageItemClickListener imageItemClickListener;
    private CommentActionListener commentActionListener;
    /**
     * Pixel width of a row's title layout, used to measure topic text; 0 means not known yet. It
     * is taken from the first bound row that reports a measured width and then kept for all rows.
     */
    private int contentWidth = 0;
    /**
     * Read from ForumDao's sort type in the constructor and again in notifyDataSetChanged.
     */
    private int displayLimit = 1;
    /**
     * Side in pixels of the square video tile. The constructor replaces this default with a third
     * of the screen width left after a 96dp inset and two 4dp margins.
     */
    private int imageSize = 100;

    /**
     * Called on a long press of a comment with the topic position, the comment's position within
     * that topic, and the whole topic row view rather than the comment item.
     */
    public interface CommentLongClickListener {
        public void onCommentLongClick(int posistion, int position1, View view);
    }

    /**
     * Called on a long press of the video tile with the topic itself; the call is skipped while
     * the field is null.
     */
    public interface TopicLongClickListener {
        public void onTopicLongClick(ForumTopic2 topic);
    }

    /**
     * Receives the full text of a topic whose content measured 12 lines or more, when its two-line
     * preview is tapped.
     */
    public interface ContentClickListener {
        public void onContentClick(String content);
    }

    public void setOnCommentLongClickListener(final CommentLongClickListener commentLongClickListener) {
        this.commentLongClickListener = commentLongClickListener;
    }

    public void setOnContentClickListener(final ContentClickListener contentClickListener) {
        this.contentClickListener = contentClickListener;
    }

    public void setOnReplyListener(CommentReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    /**
     * Receives whom to reply to. This is a topic author from an avatar tap (with the avatar URL),
     * a comment author forwarded from CommentAdapter, or a liker from a name in the like line
     * (with a null avatar). Avatar and comment taps call it without a null check, so it must be
     * set before rows can be tapped.
     */
    public interface CommentReplyListener {
        public void onReply(long replyTo, String nickname, String avatar);
    }

    public void setOnThumbnailClickListener(ThumbnailClickListener listener) {
        this.thumbnailClickListener = listener;
    }

    /**
     * Called with the topic position when that topic's video tile is tapped; a null listener is
     * tolerated.
     */
    public interface ThumbnailClickListener {
        public void onClick(int position);
    }

    public void setOnDeleteClickListener(DeleteClickListener listener) {
        this.deleteClickListener = listener;
    }

    /**
     * Called with the row position when the delete label is tapped, and without a null check. The
     * label is shown only to the topic's author or an admin.
     */
    public interface DeleteClickListener {
        public void onDelete(int position);
    }

    public void setOnImageItemClickListener(ImageItemClickListener listener) {
        this.imageItemClickListener = listener;
    }

    /**
     * Called with the topic position and the index of the tapped picture in that topic's image
     * grid; there is no null check.
     */
    public interface ImageItemClickListener {
        public void onImageClick(int topicPos, int currentPos);
    }

    public void setOnCommentActionListener(CommentActionListener listener) {
        this.commentActionListener = listener;
    }

    /**
     * Called with the tapped view, the topic position and a comment position. A comment position
     * of -1 means the topic's own comment icon was tapped rather than a comment row.
     */
    public interface CommentActionListener {
        public void onAction(View parent, int topicPos, int commentPos);
    }

    /**
     * Computes the sizes that depend only on the screen once, so getView does not repeat the work
     * for every row.
     */
    public TopicListAdapter(Context context, List<ForumTopic2> topics) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.topics = topics;
        this.displayLimit = ForumDao.getInstance().getSortType();
        int width = AppUtils.dipToPx(context, 96f);
        int margin = AppUtils.dipToPx(context, 4f);
        // For example, on a 1080px-wide screen at 3x density, 96dp is 288px and 4dp is 12px, so
        // the tile is (1080 - 288 - 24) / 3 = 256px square.
        this.imageSize = (AppUtils.getScreenWidth(context) - width - margin * 2) / 3;
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when topics are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AppLog.info("dcc", "position=" + position);

        ViewHolder viewHolder;

        View view = null;
        // Only new rows inflate the layout and look up their children into a ViewHolder stored in
        // the tag; recycled rows read that holder back.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(LayoutRes.forum_topic_list_item_new, null);
            viewHolder.avatarView = (CircleImageView) view.findViewById(IdRes.authorIconIv);
            viewHolder.authorView = (TextView) view.findViewById(IdRes.author_tv);
            viewHolder.timeView = (TextView) view.findViewById(IdRes.time);
            viewHolder.contentView = (TextView) view.findViewById(IdRes.content);
            viewHolder.imagesGrid = (ThumbnailImagesGridView) view.findViewById(IdRes.imagesGv);
            viewHolder.commentsList = (CommentsListView) view.findViewById(IdRes.commentsLv);
            viewHolder.commentHeadView = (ImageView) view.findViewById(IdRes.comments_head_iv);
            viewHolder.moreCommentFooter = (LinearLayout) view.findViewById(IdRes.moreCommentFooterLL);
            viewHolder.moreCommentText = (TextView) view.findViewById(IdRes.foot_more_tv);
            viewHolder.specialImageView = (ImageView) view.findViewById(IdRes.special_image_iv);
            viewHolder.controlContentView = view.findViewById(IdRes.control_content_tv);
            viewHolder.titleLayout = view.findViewById(IdRes.titleLinear);
            viewHolder.commentsLayout = view.findViewById(IdRes.comments_layout);
            viewHolder.likeView = view.findViewById(IdRes.like_tv);
            viewHolder.videoLayout = view.findViewById(IdRes.video_rellay);
            viewHolder.videoPreview = view.findViewById(IdRes.video_preview_iv);
            viewHolder.videoTimeView = view.findViewById(IdRes.video_time);

            viewHolder.likeCountView = view.findViewById(IdRes.txt_like_num);
            viewHolder.deleteView = view.findViewById(IdRes.txt_delete);
            viewHolder.commentIcon = view.findViewById(IdRes.comment_iv);
            viewHolder.likeIcon = view.findViewById(IdRes.img_like);
            viewHolder.likeLayout = view.findViewById(IdRes.like_layout);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // Listeners created below capture this topic and position. A later bind of the same row
        // view replaces them with ones for the new topic.
        final ForumTopic2 topic = (ForumTopic2) getItem(position);
        if (topic != null) {

            if(contentWidth <= 0) {
                // A freshly inflated row that has not been laid out yet reports 0 here. On that
                // pass the text is left unmeasured and is bound as short text.
                contentWidth = viewHolder.titleLayout.getMeasuredWidth();
            }
            // A style of 1 selects the alternate colours and icon for every styled view below; any
            // other value uses the default resources.
            int style = UserInfoManager.getInstance().getUserInfo().style;

            viewHolder.timeView.setTextColor(context.getResources().getColor(ColorRes2.forum_topic_time_color));

            viewHolder.deleteView.setTextColor(context.getResources().getColor(style == 1 ? ColorRes2.tabbar_selected_text_color : ColorRes2.red));
            viewHolder.likeView.setTextColor(context.getResources().getColor(style == 1 ? ColorRes2.tabbar_selected_text_color : ColorRes2.forum_comment_author_color));
            viewHolder.likeView.setBackgroundColor(context.getResources().getColor(style == 1 ? ColorRes2.consume_bg_color : ColorRes2.transparent));
            viewHolder.commentsList.setBackgroundColor(context.getResources().getColor(style == 1 ? ColorRes2.consume_bg_color : ColorRes2.transparent));

            viewHolder.authorView.setTextColor(context.getResources().getColor(style == 1 ? ColorRes2.forum_topic_author_name_color_k12 : ColorRes2.forum_topic_author_name_color));
            viewHolder.controlContentView.setTextColor(context.getResources().getColor(style == 1 ? ColorRes2.forum_topic_author_name_color_k12 : ColorRes2.forum_topic_author_name_color));
            viewHolder.moreCommentText.setTextColor(context.getResources().getColor(style == 1 ? ColorRes2.forum_topic_author_name_color_k12 : ColorRes2.forum_topic_author_name_color));
            // Overrides the time colour set earlier in this bind, so the style decides the final
            // colour.
            viewHolder.timeView.setTextColor(context.getResources().getColor(style == 1 ? ColorRes2.forum_topic_time_color_k12 : ColorRes2.forum_topic_time_color));
            viewHolder.contentView.setTextColor(context.getResources().getColor(style == 1 ? ColorRes2.forum_topic_content_color_k12 : ColorRes2.forum_topic_content_color));
            viewHolder.commentIcon.setImageResource(style == 1 ? DrawableRes2.forum_topic_icon_detail : DrawableRes2.icon_detail);

            viewHolder.authorView.setText(topic.getAuthorName());
            viewHolder.timeView.setText(DateUtil2.formatRelative(topic.getCreatedDate()));

            // The text is set even when empty, so a recycled row never shows the previous topic's
            // content.
            viewHolder.contentView.setText(topic.getContent());
            if (topic.getContent() != null && !"".equals(topic.getContent())) {
                viewHolder.contentView.setVisibility(View.VISIBLE);
                // Measuring happens once per topic, only when a row width is known and
                // selectedIndex still holds -1. The result is stored back on the topic for
                // bindContent and for later binds.
                if (contentWidth > 0 && topic.getSelectedIndex() == -1) {
                    // measure how many lines the content takes at the current width
                    TextPaint paint = viewHolder.contentView.getPaint();
                    int width = contentWidth - viewHolder.contentView.getPaddingLeft() - viewHolder.contentView.getPaddingRight();
                    StaticLayout staticLayout = new StaticLayout(topic.getContent(), paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
                    int height = staticLayout.getHeight();
                    // One line's height is taken as the font's descent minus its top, and the
                    // layout height is divided by it and rounded up.
                    int lineSpace = (int) (paint.getFontMetrics().descent - paint.getFontMetrics().top);
                    // For example, a layout 300px high at 40px per line gives ceil(7.5) = 8 lines,
                    // which bindContent shows in full.
                    int lines = (int) Math.ceil(height * 1.0 / lineSpace);
                    AppLog.info("dcc", "lines=" + lines + " topic.content=" + topic.getContent());
                    topic.setSelectedIndex(lines);
                }
                // When measuring was skipped, selectedIndex stays -1 and bindContent treats the
                // text as short.
                bindContent(viewHolder.contentView, topic, viewHolder.controlContentView);
            } else {
                viewHolder.contentView.setVisibility(View.GONE);
                viewHolder.controlContentView.setVisibility(View.GONE);
            }

            Resources res = context.getResources();
            avatarSize = res.getDimensionPixelSize(DimenRes.forum_avatar_thumb_dimen);
            AppLog.info(topic.getAuthorUrl());
            RequestOptions options = new RequestOptions();
            options
                    .centerCrop()
                    .override(avatarSize, avatarSize)
                    .placeholder(DrawableRes2.avatar_default_mid);
            // Glide loads into the avatar view and shows the placeholder until the bitmap arrives.
            // Loading into the same view also replaces any load still pending from the row's
            // previous topic.
            Glide.with(context).asBitmap().load(AppUtils.splitAndPick(true, topic.getAuthorUrl())).apply(options).into(viewHolder.avatarView);

            viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // An avatar tap offers a reply to the topic's author, passing the avatar URL.
                    replyListener.onReply(topic.getAuthorId(), topic.getAuthorName(), topic.getAuthorUrl());
                }
            });

            // POST MASTER OR ADMIN CAN DO DELETE THEIR POST
            boolean isAdmin = UserInfoManager.getInstance().getUserInfo().isAdmin();
            long userId = UserInfoManager.getInstance().getUserInfo().getUserId();

            // Delete is offered only to the topic's author or an admin. The else branch also
            // clears the listener, so a recycled row cannot delete a topic the user may not
            // remove.
            if(userId == topic.getAuthorId() || isAdmin) {
                viewHolder.deleteView.setVisibility(View.VISIBLE);
                viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLog.verbose("getUserId()=" +UserInfoManager.getInstance().getUserInfo().getUserId());
                        AppLog.verbose("topic.author=" + topic.getAuthorId());

                        AppLog.verbose("isAdmin()=" + UserInfoManager.getInstance().getUserInfo().isAdmin());
                        // Reports the row position rather than the topic, so the host looks the
                        // topic up in the same list it gave this adapter.
                        deleteClickListener.onDelete(position);
                    }
                });
            } else {
                viewHolder.deleteView.setVisibility(View.GONE);
                viewHolder.deleteView.setOnClickListener(null);
            }

            viewHolder.commentIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The -1 comment position tells the listener that the tap came from the
                    // topic's comment icon.
                    commentActionListener.onAction(v, position, -1);
                }
            });

            List<ForumImage> imageList = topic.getImages();
            if (imageList != null && imageList.size() > 0) {
                viewHolder.imagesGrid.setVisibility(View.VISIBLE);
                // A new ImageGridAdapter is built on every bind from this topic's images.
                viewHolder.imagesGrid.setAdapter(new ImageGridAdapter(context, topic.getImages(), false));
                viewHolder.imagesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position1, long id) {
                        // Passes both the topic position and the picture's index within the grid.
                        imageItemClickListener.onImageClick(position, position1);
                    }
                });
            } else {
                viewHolder.imagesGrid.setVisibility(View.GONE);
            }

            // The video tile appears only when a video URL is present. Its preview uses the square
            // size computed in the constructor.
            if (!TextUtils.isEmpty(topic.getVideoUrl())) {
                viewHolder.videoLayout.setVisibility(View.VISIBLE);
                RoundCornerImageView tempView = viewHolder.videoPreview;
                RequestOptions tempOptions = new RequestOptions();
                tempOptions
                        .centerCrop()
                        .override(imageSize, imageSize)
                        .placeholder(DrawableRes2.image_default);
                Glide.with(context).load(topic.getVideoImage()).apply(tempOptions).into(tempView);
                ViewGroup.LayoutParams linearLayoutParams = viewHolder.videoLayout.getLayoutParams();
                // Existing layout params are resized in place; new LinearLayout params are created
                // only when the tile has none.
                if(linearLayoutParams == null) {
                    linearLayoutParams = new LinearLayout.LayoutParams(imageSize, imageSize);
                    viewHolder.videoLayout.setLayoutParams(linearLayoutParams);
                }
                else {
                    linearLayoutParams.width = imageSize;
                    linearLayoutParams.height = imageSize;
                }

                viewHolder.videoTimeView.setText(AppUtils.formatDuration(topic.getVideoLength()));
                viewHolder.videoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(thumbnailClickListener != null) {
                            thumbnailClickListener.onClick(position);
                        }
                    }
                });

                viewHolder.videoLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if(topicLongClickListener != null) {
                            topicLongClickListener.onTopicLongClick(topic);
                        }
                        // Returning true consumes the long press, so the tile's click does not
                        // also fire.
                        return true;
                    }
                });
            } else {
                viewHolder.videoLayout.setVisibility(View.GONE);
            }

            final List<ForumLike> likeList = topic.getLikes();

            // Likes are bound before comments. This block shows the shared comments area when
            // there are likes, and the comment block below either shows it again or, with no
            // comments, re-checks the likes. The area therefore stays visible when either list has
            // items.
            if(likeList != null && likeList.size() > 0) {
                viewHolder.commentsLayout.setVisibility(View.VISIBLE);
                viewHolder.likeView.setVisibility(View.VISIBLE);
                // Only a non-empty list reaches bindLikes, which it needs to drop the trailing
                // comma.
                bindLikes(viewHolder, likeList);
                viewHolder.likeCountView.setText(likeList.size() + "");
            } else {
                viewHolder.commentsLayout.setVisibility(View.GONE);
                viewHolder.likeView.setVisibility(View.GONE);
                viewHolder.likeCountView.setText("0");
            }

            final List commentList = topic.getComments();

            if (commentList != null && commentList.size() > 0) {
                AppLog.verbose("TopicCommentInfo", "size=" + commentList.size());
                viewHolder.commentsLayout.setVisibility(View.VISIBLE);
                // The comment adapter is rebuilt on every bind from this topic's comments and
                // receives the topic as well.
                CommentAdapter adapter = new CommentAdapter(context, commentList, topic);
                adapter.setReplyCallback(new CommentAdapter.CommentReplyCallback() {

                    @Override
                    public void onReply(long replyTo, String nickname, String avatar) {
                        replyListener.onReply(replyTo, nickname, avatar);
                    }
                });
                viewHolder.commentsList.setAdapter(adapter);
                viewHolder.commentsList.setVisibility(View.VISIBLE);
                // The whole row view is captured so the long-press listener can hand the row, not
                // the comment item, to the host.
                final View finalView = view;
                viewHolder.commentsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position1, long id) {
                        AppLog.info("dcc", "commment onRecycleViewItemClick poss=" + position + ", pos=" + position1);
                        commentActionListener.onAction(v, position, position1);
                    }
                });
                viewHolder.commentsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View v, int position1, long id) {
                        AppLog.info("dcc", "commment onItem Long Click poss=" + position + ", pos=" + position1);
                        // Returning true keeps an item click from following the long press.
                        commentLongClickListener.onCommentLongClick(position, position1, finalView);
                        return true;
                    }
                });
                // more than six comments get a footer to expand or fold them
                if (commentList.size() > 6) {
                    int moreNum = commentList.size() - 6;
                    viewHolder.moreCommentFooter.setVisibility(View.VISIBLE);
                    final ViewHolder holderCopy = viewHolder;
                    viewHolder.moreCommentFooter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // likeState works as the open flag for the comment list. 1 or 2 means
                            // open, so a tap folds it back to 0; 0 means folded, so a tap opens it
                            // to 1; any other value ignores the tap. For example, a topic with 9
                            // comments shows this footer, and the first tap from state 0 sets 1
                            // and switches the label to the fold text.
                            if (topic.getLikeState() == 1 || topic.getLikeState() == 2) {
                                topic.setLikeState(0);
                                holderCopy.moreCommentText.setText(context.getString(StringRes2.text_comment_more));
                                holderCopy.moreCommentText.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableRes2.forum_content_expand, 0);
                            } else {
                                if(topic.getLikeState() != 0) {
                                    return;
                                }
                                topic.setLikeState(1);
                                holderCopy.moreCommentText.setText(context.getString(StringRes2.text_closed));
                                holderCopy.moreCommentText.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableRes2.forum_content_enfold, 0);
                            }
                            // The label changes in place and the adapter, built with this same
                            // topic, is told to redraw; the list row itself is not rebound.
                            CommentAdapter commentAdapter = (CommentAdapter) holderCopy.commentsList.getAdapter();
                            commentAdapter.notifyDataSetChanged();
                        }
                    });
                    // The footer label and arrow are restored from the stored state so a recycled
                    // row matches this topic. State values other than 0, 1 and 2 leave the label
                    // untouched.
                    if (topic.getLikeState() == 1 || topic.getLikeState() == 2) {
                        viewHolder.moreCommentText.setText(context.getString(StringRes2.text_closed));
                        viewHolder.moreCommentText.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableRes2.forum_content_enfold, 0);
                    } else {
                        if(topic.getLikeState() == 0) {
                            viewHolder.moreCommentText.setText(context.getString(StringRes2.text_comment_more));
                            viewHolder.moreCommentText.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableRes2.forum_content_expand, 0);
                        }
                    }
                } else {
                    viewHolder.moreCommentFooter.setVisibility(View.GONE);
                }

            } else {
                AppLog.verbose("TopicCommentInfo", "size=" + 0);
                // With no comments, the area remains visible only for likes, and the comment list
                // and footer are hidden.
                if(likeList != null && likeList.size() > 0) {
                    viewHolder.commentsLayout.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.commentsLayout.setVisibility(View.GONE);
                }

                viewHolder.commentsList.setVisibility(View.GONE);
                viewHolder.moreCommentFooter.setVisibility(View.GONE);
            }

            // The special badge shows only when the topic's image count is exactly 2.
            if(topic.getImgCount() != 1 && topic.getImgCount() == 2) {
                viewHolder.specialImageView.setVisibility(View.VISIBLE);
                viewHolder.specialImageView.setBackgroundResource(DrawableRes2.msg_icon_flower);
            } else {
                viewHolder.specialImageView.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * Chooses how much topic text to show from the line count cached in selectedIndex, with
     * viewById as the open/fold label. Up to 8 lines shows in full with no label. From 9 to 11
     * lines the text folds to 6 lines with an ellipsis and a toggle that opens it to 12. At 12 or
     * more it shows 2 lines on a gray background and hands taps to contentClickListener. An
     * unmeasured count of -1 takes the first case.
     */
    private void bindContent(final TextView contentView, final ForumTopic2 topic, final TextView viewById) {
        int lines = topic.getSelectedIndex();
        if (lines > 8) {
            if(lines > 8 && lines < 12) {
                // scrollOffset 0 means folded and any other value means open. Reading it here
                // keeps the reader's choice across recycling; for example, 10 lines with
                // scrollOffset 1 shows up to 12 lines and the fold label.
                if (topic.getScrollOffset() == 0) {
                    contentView.setMaxLines(6);
                    contentView.setEllipsize(TruncateAt.END);
                    contentView.setBackgroundColor(context.getResources().getColor(ColorRes2.white));
                    contentView.setClickable(false);
                    viewById.setText(context.getString(StringRes2.all_content));
                    viewById.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableRes2.forum_content_expand, 0);
                } else {
                    contentView.setMaxLines(12);
                    contentView.setEllipsize(null);
                    contentView.setBackgroundColor(context.getResources().getColor(ColorRes2.white));
                    contentView.setClickable(false);
                    viewById.setText(context.getString(StringRes2.text_closed));
                    viewById.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableRes2.forum_content_enfold, 0);
                }
                viewById.setVisibility(View.VISIBLE);
                // The toggle changes the view directly and flips scrollOffset between 0 and 1, so
                // the next bind restores the same state.
                viewById.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (topic.getScrollOffset() == 0) {
                            contentView.setMaxLines(12);
                            contentView.setEllipsize(null);
                            topic.setScrollOffset(1);
                            viewById.setText(context.getString(StringRes2.text_closed));
                            viewById.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableRes2.forum_content_enfold, 0);
                        } else {
                            contentView.setMaxLines(6);
                            contentView.setEllipsize(TruncateAt.END);
                            topic.setScrollOffset(0);
                            viewById.setText(context.getString(StringRes2.all_content));
                            viewById.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableRes2.forum_content_expand, 0);
                        }
                    }
                });
            } else {
                if (lines >= 12) {

                    // Long text is never opened inline: it is cut to two lines, and a tap sends
                    // the whole content to the host when a listener is set.
                    contentView.setMaxLines(2);
                    contentView.setEllipsize(TruncateAt.END);
                    contentView.setClickable(true);
                    contentView.setBackgroundColor(context.getResources().getColor(ColorRes2.forum_content_gray_color));
                    contentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(contentClickListener != null) {
                                contentClickListener.onContentClick(topic.getContent());
                            }
                        }
                    });
                }
                viewById.setVisibility(View.GONE);
            }
        } else {
            // Clearing the ellipsis, the background and clickability undoes long-text settings
            // left on a recycled view, and 8 lines is the cap for short text.
            contentView.setEllipsize(null);
            contentView.setBackgroundColor(context.getResources().getColor(ColorRes2.white));
            contentView.setClickable(false);
            contentView.setMaxLines(8);
            viewById.setVisibility(View.GONE);
        }
    }

    /**
     * Joins liker names with commas, then colours each name and makes it tappable. The list must
     * not be empty, because the trailing comma is removed with length - 1.
     */
    private void bindLikes(final ViewHolder viewHolder, final List<ForumLike> likeList) {
        StringBuffer likeListStringBuffer = new StringBuffer();
        int style = UserInfoManager.getInstance().getUserInfo().style;
        for(ForumLike like : likeList) {
                likeListStringBuffer.append(like.getAuthorName());
                likeListStringBuffer.append(",");
        }

        String spanText = likeListStringBuffer.toString().substring(0, likeListStringBuffer.length() - 1);
        AppLog.info("LikeData", "spanText=" + spanText);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spanText);
        // start and end track each name's range in the joined text by stepping over the comma
        // between names. For example, names ab and cde give ab,cde with ranges 0 to 2 and 3 to 6.
        int start = 0, end = 0;
        int i = 0;
        for(final ForumLike like : likeList) {
            if(i == 0) {
                start = 0;
                end = like.getAuthorName().length();
            } else {
                start = end + ",".length();
                end = start + like.getAuthorName().length();
            }

            spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(style == 1 ? ColorRes2.tabbar_selected_text_color : ColorRes2.forum_comment_author_color)),
                    start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // A tap on a name offers a reply to that liker with a null avatar. updateDrawState
            // removes the underline that a ClickableSpan draws by default.
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(final View widget) {
                    if (replyListener != null) {
                        replyListener.onReply(like.getAuthorId(), like.getAuthorName(), null);
                    }
                }

                @Override
                public void updateDrawState(final TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            i++;
        }

        viewHolder.likeView.setText(spannableStringBuilder);
        // Clickable spans receive taps only through a link movement method; this one is supplied
        // by TextViewFixTouchConsume.
        viewHolder.likeView.setMovementMethod(TextViewFixTouchConsume.FixLinkMovementMethod.getInstance());

        // The like icon is sized to 16dp square and placed before the text. setCompoundDrawables
        // uses the bounds set beforehand.
        int iconSize = AppUtils.dipToPx(context, 16f);
        Drawable likeDrawable = context.getResources().getDrawable(style == 1 ? DrawableRes2.forum_like_strock : DrawableRes2.pop_menu_icon_forum_like);
        likeDrawable.setBounds(0, 0, iconSize, iconSize);
        viewHolder.likeView.setCompoundDrawables(likeDrawable, null, null, null);
    }

    @Override
    public void notifyDataSetChanged() {
        // The sort type is read again before the list redraws, so rows bound afterwards see the
        // current value.
        this.displayLimit = ForumDao.getInstance().getSortType();
        super.notifyDataSetChanged();
    }

    /**
     * Holds a row's child views so getView does not search the layout on every bind. One instance
     * lives in each row view's tag.
     */
    class ViewHolder {
        private CircleImageView avatarView;
        private TextView authorView;
        private TextView contentView;
        private TextView timeView;
        private ThumbnailImagesGridView imagesGrid;
        private ImageView commentHeadView;
        private CommentsListView commentsList;
        private LinearLayout moreCommentFooter;
        private TextView moreCommentText;
        private ImageView specialImageView;
        private TextView controlContentView;
        private LinearLayout titleLayout;
        private LinearLayout commentsLayout;
        private TextViewFixTouchConsume likeView;
        private RelativeLayout videoLayout;
        private RoundCornerImageView videoPreview;
        private TextView videoTimeView;
        private ImageView commentIcon;
        private ImageView likeIcon;
        private RelativeLayout likeLayout;
        private TextView likeCountView;
        private TextView deleteView;
    }
}
