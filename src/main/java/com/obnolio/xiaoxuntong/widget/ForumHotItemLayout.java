/*
 * Shows one forum topic as a row: author avatar and name, time, text, like count, an optional
 * image grid and video preview, and like, delete and open actions. setData stores the topic,
 * compact flag and position, then bindData fills the views and installs click listeners that read
 * those fields when clicked. Like, unlike and delete clicks pack a protocol request and hand its
 * bytes to the Engine. The like icon and count change only in bindData and through
 * onLiked/onUnliked. Navigation clicks first write the chosen topic into shared singletons
 * (ForumDao, ForumSettings, ForumPageState, VideoDraftManager), then ask the Engine to show a
 * numbered screen.
 */
package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.microschool.protocol.ForumCancelLikeProtocol;
import com.obnolio.microschool.protocol.ForumDeletePublishProtocol;
import com.obnolio.microschool.protocol.ForumPublishLikeProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.forum.ForumAuthor;
import com.obnolio.xiaoxuntong.forum.ForumDao;
import com.obnolio.xiaoxuntong.forum.ForumPageState;
import com.obnolio.xiaoxuntong.forum.ForumSettings;
import com.obnolio.xiaoxuntong.forum.ForumTopic2;
import com.obnolio.xiaoxuntong.forum.VideoDraftManager;
import com.obnolio.xiaoxuntong.forum.adapter.ImageGridAdapter;
import com.obnolio.xiaoxuntong.screens.CircleNewScreen;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.DateUtil2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class ForumHotItemLayout extends RelativeLayout implements CircleNewScreen.ForumLikeListener {
    private RoundCornerImageView authorIcon;
    private TextView authorTv;
    private TextView timeTv;
    private TextView contentTv;
    private TextView browseNumTv; // 浏览评论数框
    private TextView likeNumTv;
    private TextView deleteTv;
    private ImageView commentIv;
    private ThumbnailImagesGridView imagesGrid;
    /**
     * Placeholder; bindData overwrites it with the forum_avatar_thumb_dimen pixel size before
     * loading the avatar.
     */
    private int avatarSize = 44;
    private ForumDao forumManager = null;
    private boolean compact = false;

    private RelativeLayout videoLayout;
    private RoundCornerImageView videoPreviewIv;
    private TextView videoTimeTv;
    /**
     * Replaced in the one-argument constructor by the video_preview_forum_dimen size and used as
     * the Glide override for the video thumbnail.
     */
    private int previewSize = 100;
    /**
     * Set only by the one-argument constructor; bindData loads the video preview through it, while
     * the avatar load uses getContext().
     */
    private Context context;
    /**
     * Whether the current user likes the topic. The like click reads it to choose between
     * cancelLike and publishLike.
     */
    private boolean liked = false;
    private RelativeLayout likeLayout;
    private ImageView likeIv;
    private ForumTopic2 topic;
    /**
     * Row position given to setData; each click handler passes it to forumManager.setUnreadTotal
     * before acting.
     */
    private int position = 0;

    /**
     * 点赞
     */
    private void publishLike(long topic_id) {
        AppLog.info("dcc", "publishLike() topicId=" + topic_id);
        ForumPublishLikeProtocol request = new ForumPublishLikeProtocol();

        // The request carries topic id, forum id and the topic's image count as type. The liked
        // flag and count are left untouched here.
        request.command = 16649;
        request.topicid = topic_id;
        request.forumid = topic.getForumId();
        request.type = topic.getImgCount();

        byte[] rosePublishLikeData = request.clientPack();
        if (rosePublishLikeData != null) {
            Engine.getInstance().sendMessage(new ServiceRequest(1, 0L, rosePublishLikeData));
        }
    }

    /**
     * Inflates circle_new_item attached to this layout and caches each child view; every later
     * bind and click uses these references.
     */
    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(AppResources.LayoutRes.circle_new_item, this, true);

        authorIcon = (RoundCornerImageView) findViewById(AppResources.IdRes2.authorIconIv);
        likeIv = (ImageView) findViewById(AppResources.IdRes2.img_like);

        likeLayout = (RelativeLayout) findViewById(AppResources.IdRes2.like_layout);

        authorTv = (TextView) findViewById(AppResources.IdRes2.author_tv);
        timeTv = (TextView) findViewById(AppResources.IdRes2.time);
        contentTv = (TextView) findViewById(AppResources.IdRes2.content);
        browseNumTv = (TextView) findViewById(AppResources.IdRes2.txt_browse_num);
        likeNumTv = (TextView) findViewById(AppResources.IdRes2.txt_like_num);
        deleteTv = (TextView) findViewById(AppResources.IdRes2.txt_delete);
        commentIv = (ImageView) findViewById(AppResources.IdRes2.comment_iv);
        imagesGrid = (ThumbnailImagesGridView) findViewById(AppResources.IdRes2.imagesGv);
        videoLayout = (RelativeLayout) findViewById(AppResources.IdRes2.video_rellay);
        videoPreviewIv = (RoundCornerImageView) findViewById(AppResources.IdRes2.video_preview_iv);
        videoTimeTv = (TextView) findViewById(AppResources.IdRes2.video_time);
        forumManager = ForumDao.getInstance();

    }

    /**
     * Only this constructor inflates the views and sets context and previewSize, which bindData
     * relies on.
     */
    public ForumHotItemLayout(Context context) {
        super(context);
        this.context=context;
        initViews(context);
        Resources resource = this.context.getResources();
        previewSize = resource.getDimensionPixelSize(AppResources.DimenRes.video_preview_forum_dimen);
    }

    public ForumHotItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onLiked() {
        updateLikeState(true);
    }

    @Override
    public void onUnliked() {
        updateLikeState(false);
    }


    /**
     * 取消点赞
     */
    private void cancelLike(long topic_id) {
        AppLog.info("dcc", "cancelLike() topicId=" + topic_id);
        ForumCancelLikeProtocol request = new ForumCancelLikeProtocol();

        // Same fields as publishLike under a different command number; the forum id field here is
        // spelled forumId.
        request.command = 16689;
        request.topicid = topic_id;
        request.forumId = topic.getForumId();
        request.type = topic.getImgCount();

        byte[] rosePublishLikeData = request.clientPack();
        if (rosePublishLikeData != null) {
            Engine.getInstance().sendMessage(new ServiceRequest(1, 0L, rosePublishLikeData));
        }
    }

    /**
     * Baseline like count, reset from the topic's like list at the end of bindData.
     * updateLikeState moves it by one per call.
     */
    private int likeCount = 0;

    /**
     * Dereferences topic throughout, so setData must pass a non-null topic. The image and video
     * checks set visibility in both branches, so rebinding to another topic leaves no stale
     * section.
     */
    private void bindData() {
        Context context = getContext();

        //计算提前加载的图片大小
        Resources resource = context.getResources();
        avatarSize = resource.getDimensionPixelSize(AppResources.DimenRes.forum_avatar_thumb_dimen);

        //作者头像
        RequestOptions myOptions = new RequestOptions()
                .override(avatarSize, avatarSize)
                .placeholder(AppResources.DrawableRes2.avatar_default_mid);

        Glide.with(context)
                .load(topic.getAuthorUrl())
                .apply(myOptions)
                .into(authorIcon);

        // Adds a ForumAuthor for this topic's author to ForumPageState's items, then shows screen
        // 71 with history.
        authorIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ForumPageState state = ForumPageState.getInstance();
                ForumAuthor forum_author = new ForumAuthor(topic.getAuthorId(), topic.getAuthorName(), topic.getAuthorUrl(), 0);
                state.getItems().add(forum_author);
                Engine.getInstance().showScreenWithHistory(71);
            }
        });

        //作者姓名
        authorTv.setText(topic.getAuthorName());

        //发表时间
        timeTv.setText(DateUtil2.formatWeekday(topic.getCreatedDate()));

        //内容
        contentTv.setText(topic.getContent());

        //点赞数
        likeNumTv.setText("" + topic.getLikes().size());

        // Asks ForumDao whether the current user's id has a like on this topic.
        liked = forumManager.hasLike(topic, UserInfoManager.getInstance().getUserInfo().getUserId());
        if (true == liked) {
            likeIv.setImageResource(AppResources.DrawableRes2.icon_like);
        } else {
            likeIv.setImageResource(AppResources.DrawableRes2.icon_unlike);
        }

        //删除
        deleteTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                forumManager.setSelectedTopic(topic);
                forumManager.setUnreadTotal(position);
                deleteTopic(topic.getTopicId());
            }
        });

        //如果有图片显示
        if ((topic.getImages() != null) && (topic.getImages().size() > 0)) {
            imagesGrid.setVisibility(View.VISIBLE);
            ImageGridAdapter adapter = new ImageGridAdapter(getContext(), topic.getImages(), compact);

            //根据屏幕宽度调整图片大小
            int diff_wid = AppUtils.dipToPx(getContext(), 70F);
            int wid = AppUtils.getScreenWidth(getContext());
            int item_wid = (wid - diff_wid) / 3;
            adapter.setThumbSize(item_wid);
            imagesGrid.setAdapter(adapter);
            imagesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    forumManager.setSelectedTopic(topic);
                    // The onItemClick parameter named position shadows the field, so the row
                    // position is read through ForumHotItemLayout.this.
                    forumManager.setUnreadTotal(ForumHotItemLayout.this.position);
                    openDetail();
                }
            });
        } else {
            imagesGrid.setVisibility(View.GONE);
        }

        // These listeners read topic and position at click time, so they follow the latest
        // setData.
        contentTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                forumManager.setSelectedTopic(topic);
                forumManager.setUnreadTotal(position);
                openDetail();
            }
        });

        likeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                forumManager.setSelectedTopic(topic);
                forumManager.setUnreadTotal(position);
                if (liked) {
                    cancelLike(topic.getTopicId());
                } else {
                    publishLike(topic.getTopicId());
                }
            }
        });

        final String videoUrl = topic.getVideoUrl();
        // TextUtils.isEmpty treats null and "" alike, so both hide the video section.
        if (!TextUtils.isEmpty(videoUrl)) {
            videoLayout.setVisibility(View.VISIBLE);
            RequestOptions previewOptions = new RequestOptions()
                    .override(previewSize, previewSize)
                    .centerCrop()
                    .placeholder(AppResources.DrawableRes2.image_default);

            Glide.with(this.context)
                    .load(topic.getVideoImage())
                    .apply(previewOptions)
                    .into(videoPreviewIv);
            videoTimeTv.setText(AppUtils.formatDuration(topic.getVideoLength()));
            videoLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the video and preview paths to VideoDraftManager before screen 155
                    // opens.
                    VideoDraftManager.getInstance().setVideoPath(topic.getVideoUrl());
                    VideoDraftManager.getInstance().setPreviewImagePath(topic.getVideoImage());
                    Engine.getInstance().showScreenWithHistory(155);
                }
            });
        } else {
            videoLayout.setVisibility(View.GONE);
        }

        commentIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                forumManager.setSelectedTopic(topic);
                forumManager.setUnreadTotal(position);
                openDetail();
            }
        });

        //点赞数量
        likeCount = topic.getLikes().size();
    }

    /**
     * 删除论坛主题
     */
    private void deleteTopic(long topicId) {
        // Sends the delete request only if clientPack returns bytes; a null result sends nothing.
        AppLog.info("dcc", "deleteTopic()");
        ForumDeletePublishProtocol request = new ForumDeletePublishProtocol();
        request.command = 16657;
        request.topicId = topicId;
        request.forumId = topic.getForumId();
        request.type = topic.getImgCount();

        byte[] rosePublishData = request.clientPack();
        if (rosePublishData != null) {
            Engine.getInstance().sendMessage(new ServiceRequest(1, 0L, rosePublishData));
        }
    }

    /**
     * Stores the topic id through setUserId, the forum id, and the image count as list mode in
     * ForumSettings, then shows screen 72. The values must be set before the screen is requested.
     */
    private void openDetail() {
        ForumSettings.getInstance().setUserId(topic.getTopicId());
        ForumSettings.getInstance().setSelectedForumId(topic.getForumId());
        ForumSettings.getInstance().setListMode(topic.getImgCount());
        Engine.getInstance().showScreenWithHistory(72);
    }

    /**
     * Stores the arguments and rebinds every view and listener.
     */
    public void setData(ForumTopic2 data, boolean isCompact, int post) {
        this.topic = data;
        compact = isCompact;
        position = post;
        bindData();
    }

    public void updateLikeState(boolean liked) {
        this.liked = liked;
        if (true == liked) {
            likeIv.setImageResource(AppResources.DrawableRes2.icon_like);
        } else {
            likeIv.setImageResource(AppResources.DrawableRes2.icon_unlike);
        }
        // The operands are added before "" is appended, so likeCount 5 with liked true shows "6",
        // not "51".
        likeNumTv.setText(liked ? likeCount + 1 + "" : (likeCount - 1 + ""));
        // Each call moves the count by one whatever the previous liked value was, e.g. 5 → onLiked
        // → 6 → onUnliked → 5.
        likeCount = liked ? (likeCount + 1) : (likeCount - 1);
    }
}
