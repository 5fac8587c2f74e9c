/*
 * Shows one forum topic with its author, text, video, images, likes and comments, and lets the
 * user like, unlike, comment, reply, and delete their own comments or topic. onCreateView finds
 * the views and builds the like/comment menu. loadTopicById then looks for the topic in ForumDao's
 * memory list, then in the database, and finally asks the server; bindTopic fills the views from
 * the topic field. Each action is packed into a protocol and sent through engine.sendRequest.
 * handleMessage receives the reply, updates ForumDao, ForumNoticeCommentDao and the topic, then
 * redraws. Pending fields carry each request's context from click to reply.
 */
package com.obnolio.xiaoxuntong.screens;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.ForumCancelLikeProtocol;
import com.obnolio.microschool.protocol.ForumDeleteCommentProtocol;
import com.obnolio.microschool.protocol.ForumDeletePublishProtocol;
import com.obnolio.microschool.protocol.ForumGetTopicProtocol;
import com.obnolio.microschool.protocol.ForumPublishCommentProtocol;
import com.obnolio.microschool.protocol.ForumPublishLikeProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.contact.Contact;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.forum.ForumAuthor;
import com.obnolio.xiaoxuntong.forum.ForumComment;
import com.obnolio.xiaoxuntong.forum.ForumDao;
import com.obnolio.xiaoxuntong.forum.ForumImage;
import com.obnolio.xiaoxuntong.forum.ForumLike;
import com.obnolio.xiaoxuntong.forum.ForumNoticeCommentDao;
import com.obnolio.xiaoxuntong.forum.ForumPageState;
import com.obnolio.xiaoxuntong.forum.ForumSettings;
import com.obnolio.xiaoxuntong.forum.ForumTopic;
import com.obnolio.xiaoxuntong.forum.ForumTopic2;
import com.obnolio.xiaoxuntong.forum.UploadImageState;
import com.obnolio.xiaoxuntong.forum.VideoDraftManager;
import com.obnolio.xiaoxuntong.forum.adapter.CommentAdapter2;
import com.obnolio.xiaoxuntong.forum.adapter.ImageGridAdapter;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.DateUtil2;
import com.obnolio.xiaoxuntong.widget.CommentsListView;
import com.obnolio.xiaoxuntong.widget.RoundCornerImageView;
import com.obnolio.xiaoxuntong.widget.TextViewFixTouchConsume;
import com.obnolio.xiaoxuntong.widget.ThumbnailImagesGridView;
import com.obnolio.xiaoxuntong.widget.TopBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 话题详情页面
 */
public class ForumTopicDetailScreen extends BaseScreenFragment {

    /**
     * Holds the canonical class name, e.g. com.obnolio.xiaoxuntong.screens.ForumTopicDetailScreen.
     */
    public static String className = ForumTopicDetailScreen.class.getCanonicalName();

    /**
     * The topic being shown. It stays null until loadTopicById or a ForumGetTopicProtocol reply
     * sets it. While it is null, bindTopic only looks up views. The click handlers that bindTopic
     * installs read it when they fire.
     */
    private ForumTopic2 topic = null;

    private View rootView;
    private TextView footMoreTv;
    private ImageView authorIconIv;
    private TextView authorTv;
    private TextView timeTv;
    private TextView contentTv;
    private ThumbnailImagesGridView imagesGv;
    private LinearLayout moreCommentFooter;
    /**
     * Default pixel size for the author avatar. bindTopic replaces it with the
     * forum_avatar_thumb_dimen dimension before loading the image.
     */
    private int avatarSize =44;
    private RelativeLayout videoLayout;
    private TextView videoTimeTv;
    private RoundCornerImageView videoPreviewIv;
    private TextView deleteTv;

    /**
     * Id of the topic whose deletion was requested, or -1 when none is. showDeleteTopicDialog sets
     * it, and the confirm button and the ForumDeletePublishProtocol success branch read it to
     * clear caches. It is reset to -1 when the server reports failure.
     */
    private long deletingTopicId = -1;
    /**
     * Comment id and list position chosen for deletion in onCommentItemClick and
     * showDeleteCommentPopup. The ForumDeleteCommentProtocol reply uses the id for the database
     * calls and the position to remove the row. Both are reset to -1 when the server reports
     * failure.
     */
    private long pendingCommentId = -1;
    private int pendingCommentPosition = -1;
    private TextView likeNumTv;
    private ImageView commentIv;
    private ImageView likeIv;
    private RelativeLayout likeLayout;

    /**
     * Forum data singletons, fetched in onCreateView. forumManager holds topics, comments and
     * likes. forumStore holds the comment notices that refresh and syncPendingComments read.
     */
    private ForumDao forumManager = null;
    private ForumNoticeCommentDao forumStore = null;


    /**
     * Set only in K12 mode from the singlePage arguments. It is passed on when opening a profile
     * (screen 71) and when going back to ForumNoticeListScreen.
     */
    private String targetPage;

    /**
     * 回复评论部分
     */
    private View replyCommentLayout;
    /**
     * Draft of the comment being written, built by showReplyLayout. The
     * ForumPublishCommentProtocol reply completes it by giving it the server's comment id and
     * adding it to the topic; a failed reply sets it to null.
     */
    private ForumComment replyComment = null;
    /**
     * Logged-in user, read once in onCreateView. Its id decides whether a tapped comment is
     * deletable and whether the like item cancels or sends a like.
     */
    private UserInfo2 currentUser = null;
    /*
     * Reply window operations
     */
    private PopupWindow unusedPopup = null;
    private View unusedView = null;
    private EditText replyInput = null;


    /*
     * Delete window operations
     */
    private PopupWindow deletePopup = null;
    /**
     * Inflated once, on the first showDeleteCommentPopup call, and reused by later calls.
     */
    private View deletePopupView = null;
    private CommentsListView commentsLv;
    private ImageView commentsHeadIv;
    /**
     * Created again by bindTopic each time the topic has comments; it stays null while the topic
     * has none.
     */
    private CommentAdapter2 commentAdapter = null;

    /**
     * 喜欢和评论的popmenu
     */
    private PopupWindow likeCommentMenu = null;
    /**
     * View inside likeCommentMenu. showLikeCommentMenu writes its state tags before each showing.
     */
    private View likeCommentMenuView = null;

    /*
     * 屏幕宽度
     */
    private int screenWidth = 320;

    /**
     * 菜单高度
     */
    private int menuHeight = 50;
    /**
     * Shows the likers' names, comma separated. Each name is a ClickableSpan, which is why
     * showLikeNames sets a link movement method on it.
     */
    private TextViewFixTouchConsume likeTv;
    /**
     * Like built when the user taps the like item, before the server answers. The
     * ForumPublishLikeProtocol success branch stores it and adds it to the topic; failure sets it
     * to null.
     */
    private ForumLike pendingLike = null;

    /**
     * Pixel size for the video thumbnail. onCreateView replaces it with the
     * video_preview_forum_dimen dimension.
     */
    private int videoPreviewSize = 100;

    // 发表评论
    private void publishComment(long topicId,long commentId,String content){

        // Packs a ForumPublishCommentProtocol for the selected forum and list mode and sends it;
        // the result arrives in handleMessage. commentId is 0 for a comment on the topic itself
        // (see showReplyLayout) and the replied-to comment's id otherwise.
        String TAG = "publishComment()";
        AppLog.info("dcc", TAG);

        ForumPublishCommentProtocol pro = new ForumPublishCommentProtocol();
        pro.command = 16647;
        pro.forumId = ForumSettings.getInstance().getSelectedForumId();
        pro.topicId = topicId;
        pro.commentId = commentId;
        pro.text = content;
        // The list mode from ForumSettings, narrowed to a byte. Every request this screen sends
        // sets type this way.
        pro.type = (byte) ForumSettings.getInstance().getListMode();

        byte[] buff = pro.clientPack();
        // If clientPack returns null, nothing is sent, so no reply will reach handleMessage.
        if (null != buff) {
            ServiceRequest request = new ServiceRequest(1, 0L, buff);
            engine.sendRequest(request);
        }
    }

    /**
     * Looks up every detail view under view and, when topic is set, fills them and installs click
     * handlers. It runs after each load and after several handleMessage updates, so each run
     * replaces the listeners and builds a fresh CommentAdapter2 when there are comments. It needs
     * moreCommentFooter and likeTv to have been found in onCreateView first, because the
     * no-comment branch and showLikes use them.
     */
    private void bindTopic(View view) {
        //是否是k12模式
        boolean isK12Model = UserInfoManager.getInstance().getUserInfo().isK12 == 1;

        authorIconIv = (ImageView) view.findViewById(AppResources.IdRes2.authorIconIv);
        authorTv = (TextView) view.findViewById(AppResources.IdRes2.author_tv);
        //k12话題詳情的作者颜色改为黑色
        authorTv.setTextColor(isK12Model?Color.BLACK:getContext().getResources().getColor(AppResources.ColorRes2.forum_topic_author_name_color));
        timeTv = (TextView) view.findViewById(AppResources.IdRes2.time);
        contentTv = (TextView) view.findViewById(AppResources.IdRes2.content);
        imagesGv = (ThumbnailImagesGridView) view.findViewById(AppResources.IdRes2.imagesGv);
        commentsLv = (CommentsListView) view.findViewById(AppResources.IdRes2.commentsLv);
        // The comment list background is consume_bg_color in K12 mode and transparent otherwise.
        commentsLv.setBackgroundColor(mContext.getResources().getColor(UserInfoManager.getInstance().getUserInfo().isK12 == 1? AppResources.ColorRes2.consume_bg_color: AppResources.ColorRes2.transparent));
        commentsHeadIv = (ImageView) view.findViewById(AppResources.IdRes2.comments_head_iv);

        videoLayout = (RelativeLayout) view.findViewById(AppResources.IdRes2.video_rellay);
        videoPreviewIv = (RoundCornerImageView) view.findViewById(AppResources.IdRes2.video_preview_iv);
        videoTimeTv = (TextView) view.findViewById(AppResources.IdRes2.video_time);
        likeNumTv = (TextView) view.findViewById(AppResources.IdRes2.txt_like_num);
        deleteTv = (TextView) view.findViewById(AppResources.IdRes2.txt_delete);
        commentIv = (ImageView) view.findViewById(AppResources.IdRes2.comment_iv);
        likeIv = (ImageView) view.findViewById(AppResources.IdRes2.img_like);
        likeLayout = (RelativeLayout) view.findViewById(AppResources.IdRes2.like_layout);


        if (topic != null) {
            authorTv.setText(topic.getAuthorName());
            timeTv.setText(DateUtil2.formatRelativeDay(topic.getCreatedDate()));

            contentTv.setText(topic.getContent());
            // The content view is hidden when the text is null or empty, so no blank block is
            // left.
            if (topic.getContent() != null && !"".equals(topic.getContent())) {
                contentTv.setVisibility(View.VISIBLE);
            } else {
                contentTv.setVisibility(View.GONE);

            }

            // The avatar loads at the forum_avatar_thumb_dimen size in both directions, with the
            // default avatar shown as a placeholder until the image arrives.
            avatarSize = getResources().getDimensionPixelSize(AppResources.DimenRes.forum_avatar_thumb_dimen);
            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
            options.override(avatarSize, avatarSize).placeholder(AppResources.DrawableRes2.avatar_default_mid);

            com.bumptech.glide.Glide.with(mContext)
                    .load(topic.getAuthorUrl())
                    .apply(options)
                    .into(authorIconIv);

            // 点击头像,跳转到fragment个人页面的事件
            authorIconIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Appends the author to ForumPageState's item list, then opens screen 71. In
                    // K12 mode, singlePage and targetPage are first put into ForumDetailScreen's
                    // arguments. Comment names and like names repeat this same sequence.
                    ForumPageState forumPageState = ForumPageState.getInstance();
                    ForumAuthor itemInfo = new ForumAuthor(topic.getAuthorId(), topic.getAuthorName(),
                            topic.getAuthorUrl(), 0);
                    forumPageState.getItems().add(itemInfo);
                    AppLog.info("FromPageType", "PersonalParamsList().size()=" + forumPageState.getItems().size());
                    if (UserInfoManager.getInstance().getUserInfo().isK12 == 1) {
                        // 如果是家校通页面
                        Bundle args = new Bundle();
                        args.putSerializable("singlePage", true);
                        args.putSerializable("targetPage", targetPage);
                        engine.setScreenArgs(args, ForumDetailScreen.TAG);
                    }
                    engine.showScreen(71);
                }
            });

            // Delete is offered only when the current user's id equals the topic author's id.
            // Otherwise the button is hidden and its listener removed, since bindTopic may run
            // again on the same views.
            if (UserInfoManager.getInstance().getUserInfo().getUserId() == topic.getAuthorId()){
                // 如果是该用户创建的话题,那么有删除话题
                deleteTv.setVisibility(View.VISIBLE);
                deleteTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteTopicDialog();
                    }
                });
            }else{
                deleteTv.setVisibility(View.GONE);
                deleteTv.setOnClickListener(null);
            }

            // 点击评论,弹出点赞和评论的popmenu
            commentIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // -1 marks the topic itself rather than a comment. It travels through the menu
                    // tag to onCommentItemClick, which opens the reply bar for a comment on the
                    // topic.
                    showLikeCommentMenu(view,-1);
                }
            });

            // The video block is shown only when a video URL exists. Tapping it hands the video
            // and preview paths to VideoDraftManager, then opens screen 155 through
            // showScreenWithHistory.
            if(!TextUtils.isEmpty(topic.getVideoUrl())){
                // 如果视频链接不为空,那么显示预览图,时间 点击,跳转到视频播放页面
                videoLayout.setVisibility(View.VISIBLE);
                RoundCornerImageView imageView = videoPreviewIv;
                com.bumptech.glide.request.RequestOptions options2 = new com.bumptech.glide.request.RequestOptions();
                options2.centerCrop().override(videoPreviewSize, videoPreviewSize).placeholder(AppResources.DrawableRes2.image_default);
                com.bumptech.glide.Glide.with(mContext).load(topic.getVideoImage()).apply(options2).into(imageView);
                // The duration text comes from AppUtils.formatDuration applied to the topic's
                // video length.
                videoTimeTv.setText(AppUtils.formatDuration(topic.getVideoLength()));
                videoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        VideoDraftManager.getInstance().setVideoPath(topic.getVideoUrl());
                        VideoDraftManager.getInstance().setPreviewImagePath(topic.getVideoImage());
                        engine.showScreenWithHistory(155);
                    }
                });
            }else{
                videoLayout.setVisibility(View.GONE);
            }

            List<ForumImage> imageList = topic.getImages();
            // The image grid is shown only for a non-empty image list. Tapping stores the whole
            // list and the tapped index in UploadImageState before opening screen 70.
            if (imageList != null && imageList.size() > 0) {
                imagesGv.setVisibility(View.VISIBLE);
                ImageGridAdapter imageAdapter = new ImageGridAdapter(engine.getCurrentActivity(), topic.getImages(), false);
                imagesGv.setAdapter(imageAdapter);
                imagesGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                        UploadImageState.getInstance().setImageList(topic.getImages());
                        UploadImageState.getInstance().setCount(position);
                        engine.showScreen(70);
                    }
                });
            } else {
                imagesGv.setVisibility(View.GONE);
            }

            List<ForumComment> commentList = topic.getComments();
            // With comments present, a new adapter is built over the topic's own comment list.
            // Later additions and removals made to that list in handleMessage appear after
            // notifyDataSetChanged.
            if (commentList != null && commentList.size() > 0) {
                commentsHeadIv.setVisibility(View.GONE); // 评论列表显示出来,那么"最新评论"的标题应该去掉
                commentAdapter = new CommentAdapter2(engine.getCurrentActivity(), commentList,topic);
                // 点击评论的名称 跳转到fragment个人信息详情页面
                commentAdapter.setClickListener(new CommentAdapter2.CommentClickListener() {
                    @Override
                    public void onCommentClick(long userId, String authorName, String authorUrl) {
                        ForumPageState forumPageState = ForumPageState.getInstance();
                        ForumAuthor itemInfo = new ForumAuthor(userId, authorName, authorUrl, 0);
                        forumPageState.getItems().add(itemInfo);
                        AppLog.info("FromPageType",
                                "PersonalParamsList().size()=" + forumPageState.getItems().size());
                        if (UserInfoManager.getInstance().getUserInfo().isK12 == 1) {
                            // 如果是家校通页面
                            Bundle args = new Bundle();
                            args.putSerializable("singlePage", true);
                            args.putSerializable("targetPage", targetPage);
                            engine.setScreenArgs(args, ForumDetailScreen.TAG);
                        }
                        engine.showScreen(71);
                    }
                });
                commentsLv.setAdapter(commentAdapter);
                commentsLv.setVisibility(View.VISIBLE);
                // 点击评论,自己的评论弹出删除窗口,否则回复该评论
                commentsLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // Routes the tap by list position. The user's own comment opens the delete
                        // popup; anyone else's opens the reply bar.
                        onCommentItemClick(position);
                    }
                });

            } else {
                commentsLv.setVisibility(View.GONE);
                commentsHeadIv.setVisibility(View.GONE); // 因为评论列表没有,所以"最新评论'的标题也应该隐藏
                // onCreateView assigns moreCommentFooter before it calls loadTopicById, so the
                // footer exists when this branch runs.
                moreCommentFooter.setVisibility(View.GONE); // 评论列表没有评论,所以"共4条评论"也应该隐藏
            }

            // The like line is redrawn from the topic's current like list on every bind.
            showLikes();
        }
    }


    /**
     * 显示喜欢和评论的Menu
     *
     * @param anchorView
     *            锚点Y
     */
    private void showLikeCommentMenu(View anchorView,int position) {

        // Does nothing until initLikeCommentMenu has created the popup. Otherwise it tags both
        // menu items and sets the like item to 取消 with a solid icon if the user already likes the
        // topic, or to 赞 with an outline icon if not. It then toggles the popup: a hidden menu is
        // shown beside the anchor, and a showing one is dismissed.
        if (likeCommentMenu != null) {

            /*
             * 设置menu里的标签和喜欢的状态
             */
            int likeState = forumManager.hasLike(topic, currentUser.getUserId()) ? 1 : 0;

            // 标签: {0, 评论位置, 是否已赞}
            int[] tagValue = new int[]{
                    0,position,likeState
            };
            // Both items share one array. PopupMenuClickListener reads index 2 to choose cancel or
            // like, and index 1 as the comment position.
            likeCommentMenuView.findViewById(AppResources.IdRes2.pop_menu_item_send_like_rl).setTag(tagValue);
            likeCommentMenuView.findViewById(AppResources.IdRes2.pop_menu_item_send_comment_rl).setTag(tagValue);
            /**
             * 评论按钮可见情况
             */
            TextView commentTv = (TextView)likeCommentMenuView.findViewById(AppResources.IdRes2.pop_menu_item_comment_tv);
            // The comment item's text is visible only when ForumDao reports forum type 0.
            if(ForumDao.getInstance().getForumType() == 0){
                commentTv.setVisibility(View.VISIBLE);
                likeCommentMenuView.findViewById(AppResources.IdRes2.pop_menu_item_send_comment_rl).setTag(tagValue);
            }else{
                commentTv.setVisibility(View.GONE);
            }
            /*
             * 设置喜欢的状态of文字显示的内容
             */
            TextView likeTextView = (TextView) likeCommentMenuView.findViewById(AppResources.IdRes2.pop_menu_item_like_tv);
            // Icons are 14dp square, converted to pixels. setBounds is needed because
            // setCompoundDrawables uses each drawable's bounds as they are, unlike the
            // intrinsic-bounds variant.
            int size  = AppUtils.dipToPx(engine.getCurrentActivity(),14);
            boolean isK12Model = UserInfoManager.getInstance().getUserInfo().isK12 == 1;
            if (likeState==1) {

                likeTextView.setText("取消");
                Drawable cancelDrawable=engine.getCurrentActivity().getResources().getDrawable(isK12Model?AppResources.DrawableRes2.forum_like_solid: AppResources.DrawableRes2.pop_menu_icon_forum_like_solid);
                cancelDrawable.setBounds(0, 0, size,size);
                likeTextView.setCompoundDrawables(cancelDrawable,null,null,null);

            } else {
                likeTextView.setText("赞");
                Drawable sendLikeDrawable=engine.getCurrentActivity().getResources().getDrawable(isK12Model?AppResources.DrawableRes2.forum_like_strock: AppResources.DrawableRes2.pop_menu_icon_forum_like);
                sendLikeDrawable.setBounds(0, 0, size, size);
                likeTextView.setCompoundDrawables(sendLikeDrawable,null,null,null);
            }

            if(!likeCommentMenu.isShowing()){
                int[] location = new int[2];
                anchorView.getLocationOnScreen(location);
                // With Gravity.RIGHT, the x offset is measured from the screen's right edge, so
                // the menu's right edge meets the anchor's left edge. The y offset centres the
                // menu on the anchor. Example: screenWidth 1080, anchor at (900, 600) with height
                // 40, menu height 50. The offsets are 1080-900=180 and 600+20-25=595.
                likeCommentMenu.showAtLocation(anchorView, Gravity.RIGHT | Gravity.TOP, screenWidth - location[0], location[1]  + anchorView.getHeight()/2 - likeCommentMenu.getHeight()/2 );

                // The statistics event is recorded only when the menu opens, not when it closes.
                engine.trackEvent("/life/circle/comment", "话题评论");// 统计标签
            }else {
                likeCommentMenu.dismiss();
            }

        }
    }

    /**
     * Builds a ForumTopic2 from the first protocol topic and stores it in topic; other entries are
     * ignored, and an empty list leaves topic unchanged. Author names come from the contact list
     * when the id is known, falling back to the names the server sent. No views are bound here:
     * handleMessage's fetch branch falls through to bindTopic afterwards.
     */
    private void loadTopic(List<ForumGetTopicProtocol.Topic> topicList) {
        if (topicList.size() > 0) {

            ForumGetTopicProtocol.Topic topicProtocol = topicList.get(0);
            String authorName = getContactName(topicProtocol.author);
            if (authorName == null) {
                authorName = topicProtocol.authorName;
            }

            List<ForumLike> likeList = new ArrayList<ForumLike>();

            for (ForumGetTopicProtocol.Like protocolLike:topicProtocol.likes){
                ForumLike like = new ForumLike(protocolLike.author,protocolLike.authorName,protocolLike.time);
                likeList.add(like);

            }

            topic = new ForumTopic2(topicProtocol.id, topicProtocol.forumId, topicProtocol.author,
                    authorName, topicProtocol.authorURL, topicProtocol.content, topicProtocol.time,
                    topicProtocol.type, topicProtocol.video, topicProtocol.videoImage, topicProtocol.videoLength, likeList);
            // thumbUrl and imgUrl are paired by index, and the loop runs over thumbUrl's length,
            // so imgUrl must be at least as long. Example: 3 thumbnails and 3 full images give 3
            // ForumImage entries. If either array is null, no images are added.
            if(topicProtocol.thumbUrl != null && topicProtocol.imgUrl != null) {
                for (int i = 0; i < topicProtocol.thumbUrl.length; i++) {
                    ForumImage imageInfo = new ForumImage(topicProtocol.thumbUrl[i], topicProtocol.imgUrl[i]);
                    topic.getImages().add(imageInfo);
                }
            }
            // Comments keep the server's order, and the author and the replied-to user are each
            // resolved through getContactName first.
            for (int i = 0; i < topicProtocol.comments.size(); i++) {
                ForumGetTopicProtocol.Comment protocolComment = topicProtocol.comments.get(i);
                String commentAuthorName = getContactName(protocolComment.author);
                if (commentAuthorName == null) {
                    commentAuthorName = protocolComment.authorName;
                }

                String replierName = getContactName(protocolComment.replier);
                if (replierName == null) {
                    replierName = protocolComment.replyName;
                }


                ForumComment comment = new ForumComment(protocolComment.id, protocolComment.author, commentAuthorName,
                        protocolComment.replier, replierName, protocolComment.content, protocolComment.time);
                topic.getComments().add(comment);
            }
        }
    }

    /**
     * Asks the server for the given topic ids in the selected forum; isNew picks mode 1, otherwise
     * mode 2. loadTopicById calls it with one id when the topic is in neither memory nor the
     * database. The reply reaches handleMessage's ForumGetTopicProtocol branch.
     */
    private void requestTopics(long[] topicIdArray, boolean isNew) {

        String TAG = "getTopicInfoList() topicIdArray.length" + topicIdArray.length;
        AppLog.info("dcc", TAG);

        String TAG2 = "getTopicInfoList() forumType" + ForumDao.getInstance().getSortType();
        AppLog.info("dcc", TAG2);

        ForumGetTopicProtocol protocol = new ForumGetTopicProtocol();
        protocol.command = 16673;

        protocol.mode = isNew ? (byte) 1 : (byte) 2;
        protocol.topicIds = topicIdArray;
        protocol.forumId = ForumSettings.getInstance().getSelectedForumId();
        protocol.type = (byte) ForumSettings.getInstance().getListMode();

        byte[] buff = protocol.clientPack();
        if (null != buff) {

            ServiceRequest request = new ServiceRequest(1, 0L, buff);
            engine.sendRequest(request);
        }
    }

    /**
     * Linear scan by comment id. It returns true on the first match and false for an empty list.
     * syncPendingComments uses it so the same notice comment is not added twice.
     */
    private boolean containsComment(long commentId, List<ForumComment> comments) {
        boolean ret = false;
        for (int i = 0; i < comments.size(); i++) {
            ForumComment comment = comments.get(i);
            if (comment.getCommentId() == commentId) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Removes every whitespace character matched by \s and treats the input as empty when nothing
     * is left, showing the empty_msg_alarm toast as a side effect. Example: "  \n " becomes "" and
     * returns true; " a " becomes "a" and returns false.
     */
    private boolean isEmptyInput( String input){

        String temp = input;
        Pattern p = Pattern.compile("\\s");
        Matcher matcher = p.matcher(temp);
        temp = matcher.replaceAll("");

        // 如果全部是空格,那么还是isEmpty ='';
        if(temp.equalsIgnoreCase("")){
            Toast.makeText(engine.getCurrentActivity(), AppResources.StringRes2.empty_msg_alarm , Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;

    }

    /**
     * Position -1 comes from the topic's menu and opens a reply on the topic itself. Any other
     * value indexes the topic's comment list. The user's own comment opens the delete popup, and
     * the position is kept for removal once the server confirms; anyone else's comment opens a
     * reply to it.
     */
    private void onCommentItemClick(int position) {

        // 说明是用户自己给自己话题添加评论
        if(position == -1){
            showReplyLayout(-1);
            return;
        }

        ForumComment selectedComment = topic.getComments().get(position);

        // This is recorded for replies too, but only the delete reply in handleMessage reads it.
        pendingCommentPosition = position;
        if (selectedComment.getAuthorId() == currentUser.getUserId()) {
            showDeleteCommentPopup(selectedComment.getCommentId());
        } else {
            /*
             * Reply another's comment
             */
            showReplyLayout(position);
        }
    }

    /**
     * @param positon 代表那条评论 选中发表评论的话 positon就代表哪条评论 如果是点击话题就是-1
     */
    public void showReplyLayout(int positon){
        // Builds replyComment for the target, wires the send button, and shows the reply bar with
        // the keyboard. For -1 the draft has comment id 0, replier id 0 and an empty replier name.
        // For a comment, the draft takes that comment's id and uses its author as the replier. The
        // send handler reads the replyComment field when clicked, so it always sends for the
        // latest target.
        String TAG2 = "showReplyCommentLayout";
        AppLog.info("dcc", TAG2);
        replyInput.requestFocus();
        if(replyCommentLayout.getVisibility() != View.VISIBLE){
            replyCommentLayout.setVisibility(View.VISIBLE);
        }

        if(positon == -1){
            // The constructor arguments are, in order: comment id, author id, author name, replier
            // id, replier name, content, time. The current user is always the author.
            replyComment = new ForumComment(0,currentUser.getUserId(),currentUser.getUserName(),0,"","",new Date());
        }else {
            ForumComment selectedComment = topic.getComments().get(positon);
            replyComment = new ForumComment(selectedComment.getCommentId(),currentUser.getUserId(),currentUser.getUserName(),
                    selectedComment.getAuthorId(), selectedComment.getAuthorName(),"",
                    new Date());
        }
        // The draft carries the topic id, so publishComment and the later saveComment know which
        // topic it belongs to.
        replyComment.setTopicId(topic.getTopicId());
        replyInput.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String TAG3 = "input_ed long click";
                AppLog.info("dcc", TAG3);
                return false;//返回false,弹出粘贴菜单
            }
        });
        /**
         * 回复输入框的点击 发送按钮的监听
         */
        Button sendBtn = (Button)replyCommentLayout.findViewById(AppResources.IdRes2.send_btn);
        // Sending stops on whitespace-only input or when there is no network. Otherwise the text
        // is stored in the draft and sent, then the field is cleared, the keyboard hidden and the
        // bar closed. The draft joins the topic's comments only when the server confirms.
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if(isEmptyInput(replyInput.getText().toString())){
                    return;
                }
                if(!checkNetConnected()){
                    return;
                }
                replyComment.setContent(replyInput.getText().toString());

                publishComment(replyComment.getTopicId(),replyComment.getCommentId(),replyInput.getText().toString());
                replyInput.setText("");
                hiddenKeyboard();
                replyCommentLayout.setVisibility(View.GONE);
            }
        });



        replyInput.requestFocus();
        if(replyCommentLayout.getVisibility() != View.VISIBLE){
            replyCommentLayout.setVisibility(View.VISIBLE);
        }
        // The keyboard is opened after focus is requested, so typing goes straight into
        // replyInput.
        openKeyboard();

    }

    /**
     * Records the comment id, then shows a delete/cancel popup at the bottom of the window. The
     * popup is built once and reused. Its delete button reads pendingCommentId at click time, so
     * it acts on the most recently chosen comment. If the popup is already showing, the method
     * returns after updating the id.
     */
    public void showDeleteCommentPopup(final long commentId) {

        pendingCommentId = commentId;
        if (null != deletePopup) {
            if (deletePopup.isShowing()) {
                return;
            }
        } else {
            deletePopupView = LayoutInflater.from(engine.getCurrentActivity()).inflate(
                    AppResources.LayoutRes.delete_comment_pop_window, null);

            Button deleteBtn = (Button) deletePopupView.findViewById(AppResources.IdRes2.delete_btn);
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!checkNetConnected()){
                        return;
                    }
                    // The popup is dismissed right after sending; the comment leaves the list only
                    // in handleMessage, once the server confirms.
                    requestDeleteComment(pendingCommentId);
                    deletePopup.dismiss();
                }
            });

            Button cancelBtn = (Button) deletePopupView.findViewById(AppResources.IdRes2.cancel_btn);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deletePopup.dismiss();
                }
            });

            deletePopup = new PopupWindow(engine.getCurrentActivity());
            deletePopup.setFocusable(true);
            // A background drawable is set so that touches outside the focusable popup dismiss it.
            deletePopup.setBackgroundDrawable(new BitmapDrawable());
            deletePopup.setContentView(deletePopupView);
            deletePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            deletePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            deletePopup.setAnimationStyle(AppResources.StyleRes2.popuStyle);
        }

        deletePopup.showAtLocation(engine.getCurrentActivity().getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);
    }
    /**
     * Back first closes an open reply bar and stays on this screen. Otherwise, when targetPage was
     * received (K12 single-page flow), singlePage and targetPage are put into
     * ForumNoticeListScreen's arguments before going back.
     */
    public void handleBack() {

        if(replyCommentLayout.getVisibility() == View.VISIBLE){
            replyCommentLayout.setVisibility(View.GONE);
            return;
        }
        if (targetPage != null) {
            // 针对家校通的
            Bundle args = new Bundle();
            args.putSerializable("singlePage", true);
            args.putSerializable("targetPage", targetPage);
            engine.setScreenArgs(args, ForumNoticeListScreen.TAG);
        }
        engine.goBack();
    }
    /**
     * Records the topic id, picks the warning text that mentions comments when the topic has any,
     * and shows a confirm dialog. Confirming sends the delete request only when the network check
     * passes. Local data is cleared only when the ForumDeletePublishProtocol reply reports
     * success.
     */
    public Dialog showDeleteTopicDialog() {

        deletingTopicId = topic.getTopicId();
        String messageStr = getString(topic.getComments().size()>0? AppResources.StringRes2.confirm_delete_topic_comment:AppResources.StringRes2.confirm_delete_topic);
        AlertDialog dialog = new AlertDialog.Builder(engine.getCurrentActivity())
                .setTitle(getString(AppResources.StringRes2.tip))
                .setMessage(messageStr)
                .setPositiveButton(getString(AppResources.StringRes2.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(!checkNetConnected()){
                            return;
                        }
                        requestDeleteTopic(deletingTopicId);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(AppResources.StringRes2.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();

        return dialog;
    }

    /**
     * Removes from ForumDao's in-memory list every topic whose id equals deletingTopicId. It uses
     * the iterator's remove, so the list can change during the loop without a
     * ConcurrentModificationException.
     */
    private void removeTopicFromCache() {

        List<ForumTopic2> topics = forumManager.getTopics();
        Iterator<ForumTopic2> iter = topics.iterator();
        while (iter.hasNext()) {
            ForumTopic2 temp = iter.next();
            if (temp.getTopicId() == deletingTopicId) {
                iter.remove();

            }
        }

    }
    /**
     * Sends the delete request for the whole topic; cleanup of the database, caches and notices
     * happens in handleMessage.
     */
    private void requestDeleteTopic(long topicId) {

        String TAG = "deleteComment()";
        AppLog.info("dcc", TAG);

        ForumDeletePublishProtocol pro = new ForumDeletePublishProtocol();
        pro.command = 16657;
        pro.topicId = topicId;
        pro.forumId = ForumSettings.getInstance().getSelectedForumId();
        pro.type = (byte) ForumSettings.getInstance().getListMode();

        byte[] buff = pro.clientPack();

        if (null != buff) {

            ServiceRequest request = new ServiceRequest(1, 0L, buff);

            engine.sendRequest(request);
        }
    }
    /**
     * The comment is identified by its id together with the forum and list mode; no topic id is
     * sent.
     */
    private void requestDeleteComment(long commentId) {

        String TAG = "deleteComment()";
        AppLog.info("dcc", TAG);

        ForumDeleteCommentProtocol pro = new ForumDeleteCommentProtocol();
        pro.command = 16659;
        pro.commentId = commentId;
        pro.forumId = ForumSettings.getInstance().getSelectedForumId();
        pro.type = (byte) ForumSettings.getInstance().getListMode();

        byte[] buff = pro.clientPack();

        if (null != buff) {

            ServiceRequest request = new ServiceRequest(1, 0L, buff);

            engine.sendRequest(request);
        }
    }

    /**
     * Drops from the notice list every entry whose getAuthorId() equals deletingTopicId.
     * syncPendingComments also uses a notice's getAuthorId() as the topic id of its comment.
     */
    private void removeLocalItemsById()
    {

        List<ForumTopic> noticeTopics = forumStore.getNotices();
        Iterator<ForumTopic> iter = noticeTopics.iterator();
        while (iter.hasNext()) {
            ForumTopic temp = iter.next();
            if (temp.getAuthorId() == deletingTopicId) {
                iter.remove();
            }
        }

    }

    /**
     * Drops every notice whose getUpdateTime() equals pendingCommentId. syncPendingComments
     * likewise uses a notice's getUpdateTime() as its comment id.
     */
    private void removeLocalItemsByTopic(){
        List<ForumTopic> noticeTopics = forumStore.getNotices();
        Iterator<ForumTopic> iter = noticeTopics.iterator();
        while (iter.hasNext()) {
            ForumTopic temp = iter.next();
            if (temp.getUpdateTime() == pendingCommentId) {
                iter.remove();
            }
        }
    }
    /**
     * Sends the like for this topic. The caller has already put the like in pendingLike; it is
     * stored only when the reply confirms.
     */
    private void requestPublishLike(long topicId) {

        AppLog.info("dcc", "publishLike() topicId=" + topicId);

        ForumPublishLikeProtocol pro = new ForumPublishLikeProtocol();
        pro.command = 16649;
        pro.topicid = topicId;
        pro.forumid = ForumSettings.getInstance().getSelectedForumId();
        pro.type = (byte) ForumSettings.getInstance().getListMode();

        byte[] buff = pro.clientPack();
        if (null != buff) {
            ServiceRequest request = new ServiceRequest(1, 0L, buff);
            engine.sendRequest(request);
        }
    }


    /**
     * Returns the getClassName() value of the contact with this id, or null when the contact list
     * has no such id. Callers then fall back to the name the server sent.
     */
    public String getContactName(long id) {

        String retName = null;
        Contact contact = ContactManager2.getInstance2().findContactById(id);
        if (contact != null) {
            retName = contact.getClassName();
        }
        return retName;
    }
    /**
     * Inflates the like/comment menu, styles it for K12 or the default theme, and gives both items
     * a PopupMenuClickListener. The PopupWindow is created on the first call only. This must run
     * before showLikeCommentMenu, which does nothing while likeCommentMenu is null; onCreateView
     * calls it before loading the topic.
     */
    public void initLikeCommentMenu() {

        likeCommentMenuView = LayoutInflater.from(engine.getCurrentActivity()).inflate(AppResources.LayoutRes.forum_like_comment_pop_menu, null);

        //是否是k12
        boolean isK12Model = UserInfoManager.getInstance().getUserInfo().isK12 == 1;
        /*
         * 设置竖型分割线
         */
        View sep=likeCommentMenuView.findViewById(AppResources.IdRes2.pop_menu_item_send_like_separator);
        // K12 uses a solid separator colour; the default theme uses a vertical divider drawable.
        if(isK12Model){
            sep.setBackgroundDrawable(null);
            sep.setBackgroundColor(engine.getCurrentActivity().getResources().getColor(AppResources.ColorRes2.send_like_indicator_color));
        }else {
            sep.setBackgroundColor(Color.TRANSPARENT);
            sep.setBackgroundDrawable(engine.getCurrentActivity().getResources().getDrawable(AppResources.DrawableRes2.pop_menu_icon_forum_divider_vertical_line));
        }
        /*
         * 设置评论颜色
         */
        TextView commentTextView = (TextView) likeCommentMenuView.findViewById(AppResources.IdRes2.pop_menu_item_comment_tv);
        commentTextView.setTextColor(engine.getCurrentActivity().getResources().getColor(isK12Model?AppResources.ColorRes2.tabbar_selected_text_color:AppResources.ColorRes2.gray));

        /*
         * 设置赞的Tv，和其颜色,图片
         */
        int size  = AppUtils.dipToPx(engine.getCurrentActivity(),14);
        TextView likeTextView = (TextView) likeCommentMenuView.findViewById(AppResources.IdRes2.pop_menu_item_like_tv);
        likeTextView.setTextColor(engine.getCurrentActivity().getResources().getColor(isK12Model?AppResources.ColorRes2.tabbar_selected_text_color:AppResources.ColorRes2.gray));
        // The like item starts with the solid icon. showLikeCommentMenu resets the text and icon
        // to the real state each time it opens.
        Drawable sendLikeDrawable=engine.getCurrentActivity().getResources().getDrawable(isK12Model?AppResources.DrawableRes2.forum_like_solid: AppResources.DrawableRes2.pop_menu_icon_forum_like_solid);
        sendLikeDrawable.setBounds(0, 0, size,size);
        likeTextView.setCompoundDrawables(sendLikeDrawable,null,null,null);
        /*
         * 设置评论的Tv，和其颜色,图片
         */
        TextView sendCommentTextView = (TextView) likeCommentMenuView.findViewById(AppResources.IdRes2.pop_menu_item_comment_tv);
        Drawable commentDrawable=engine.getCurrentActivity().getResources().getDrawable(isK12Model?AppResources.DrawableRes2.icon_forum_comment_strock: AppResources.DrawableRes2.pop_menu_icon_forum_comment);
        commentDrawable.setBounds(0, 0, size, size);
        sendCommentTextView.setCompoundDrawables(commentDrawable,null,null,null);
        /*
         * 设置监听事件
         */
        likeCommentMenuView.findViewById(AppResources.IdRes2.pop_menu_item_send_like_rl).setOnClickListener(new PopupMenuClickListener());
        likeCommentMenuView.findViewById(AppResources.IdRes2.pop_menu_item_send_comment_rl).setOnClickListener(new PopupMenuClickListener());

        /*
         * 创建对象
         */
        if (null == likeCommentMenu) {
            // measure(0, 0) passes UNSPECIFIED specs, so the popup width is the content's natural
            // width. The height is fixed at menuHeight.
            likeCommentMenuView.measure(0, 0);
            likeCommentMenu = new PopupWindow(likeCommentMenuView,
                    likeCommentMenuView.getMeasuredWidth(), menuHeight, true);
            likeCommentMenu.setBackgroundDrawable(new BitmapDrawable());

        }
        // Outside touches are enabled and focus is turned off after creation, so the menu does not
        // take input focus from the screen.
        likeCommentMenu.setOutsideTouchable(true);
        likeCommentMenu.setFocusable(false);
    }

    /**
     * Handles both menu items using the int[] tag set by showLikeCommentMenu. On the like item,
     * tag[2] == 1 (already liked) sends a cancel; any other value builds pendingLike and sends a
     * like. On the comment item, tag[1] goes to onCommentItemClick. The menu is dismissed after
     * either item.
     */
    public class PopupMenuClickListener implements View.OnClickListener {

        public void onClick(View v) {

            int[] tag = null;
            // 点赞或取消点赞
            if (v.getId() == AppResources.IdRes2.pop_menu_item_send_like_rl) {

                tag = (int[]) v.getTag();
                switch (tag[2]) {
                case 1:

                    requestCancelLike(topic.getTopicId());
                    break;
                default:
                    pendingLike = new ForumLike(currentUser.getUserId(), currentUser.getUserName(), new Date());

                    requestPublishLike(topic.getTopicId());
                    break;
                }
            } else if (v.getId() == AppResources.IdRes2.pop_menu_item_send_comment_rl) {

                tag = (int[]) v.getTag();
                onCommentItemClick(tag[1]);
            }

            likeCommentMenu.dismiss();
        }

    }

    /**
     * 请求 取消否决点赞操作
     * @param topicId
     */
    private void requestCancelLike(long topicId) {

        // Sends the unlike for this topic; the local like is removed only when handleMessage sees
        // success.
        String TAG = "cancelLike() topicId=" + topicId;
        AppLog.info("dcc", TAG);

        ForumCancelLikeProtocol pro = new ForumCancelLikeProtocol();
        pro.command = 16689;
        pro.topicid = topicId;
        pro.forumId = ForumSettings.getInstance().getSelectedForumId();
        pro.type = (byte) ForumSettings.getInstance().getListMode();

        byte[] buff = pro.clientPack();
        if (null != buff) {
            ServiceRequest request = new ServiceRequest(1, 0L, buff);
            engine.sendRequest(request);
        }
    }

    /**
     * Turns each unread notice whose status is "0" into a ForumComment and saves it through
     * ForumDao. The comment is appended to the matching in-memory topic unless one with the same
     * id is already there, and the notice is marked read. Read notices and other statuses are
     * skipped, so a second run adds nothing new.
     */
    private void syncPendingComments() {

        ForumDao forumDao = ForumDao.getInstance();
        List<ForumTopic> tmpTopics = ForumNoticeCommentDao.getInstance().getNotices();
        if (tmpTopics.size() > 0) {

            for (int i = 0; i < tmpTopics.size(); i++) {

                long tmpAuthorId = tmpTopics.get(i).getAuthorId();
                ForumTopic tmpTopic = tmpTopics.get(i);
                if (!tmpTopic.isRead() && tmpTopic.getStatus().equals(String.valueOf(0))) {
                    // Notice fields map onto the comment as follows: getUpdateTime() becomes the
                    // comment id, getId() the author id and getTitle() the author name. The reply
                    // user's id and name become the replier, getAuthorName() the content, and
                    // getPublishDate() the time.
                    ForumComment comment = new ForumComment(tmpTopic.getUpdateTime(), tmpTopic.getId(), tmpTopic.getTitle(),
                            tmpTopic.getReplyUserId(), tmpTopic.getReplyUserName(), tmpTopic.getAuthorName(),
                            tmpTopic.getPublishDate());
                    // The notice's getAuthorId() serves as the topic id, both for the saved
                    // comment and in the topic match below.
                    comment.setTopicId(tmpAuthorId);
                    forumDao.saveComment(comment);
                    int len = forumDao.getTopics().size();
                    // 遍历topics
                    for (int j = 0; j < len; j++) {
                        ForumTopic2 tempTopic = forumDao.getTopics().get(j);
                        if (tmpAuthorId == tempTopic.getTopicId()) {
                            // 如果topcis的topicId==tmpComment的authorId

                            if (!containsComment(comment.getCommentId(), tempTopic.getComments())) {
                                tempTopic.getComments().add(comment);
                            }
                        }
                    }
                    tmpTopic.setRead(true);
                }
            }
        }
    }
    /**
     * Hides the like line when the topic has no likes and fills it otherwise. The size check also
     * protects showLikeNames, whose trailing-comma trim needs at least one name.
     */
    private void showLikes() {

        List<ForumLike> tmpLikes = topic.getLikes();

        if (tmpLikes != null && (tmpLikes.size() > 0)) {
            likeTv.setVisibility(View.VISIBLE);
            showLikeNames(tmpLikes);
        } else {
            likeTv.setVisibility(View.GONE);
        }

    }

    /**
     * Joins the likers' names with commas, then puts a colour span and a click span over each
     * name. Each span starts one character after the previous span's end. Example: Li and Wang
     * give "Li,Wang", with spans 0–2 and 3–7. Clicking a name pushes that liker onto
     * ForumPageState and opens screen 71, the same way author names do.
     */
    private void showLikeNames(final List<ForumLike> likes) {

        //是否是k12
        boolean isK12Model = UserInfoManager.getInstance().getUserInfo().isK12 == 1;

        StringBuffer likeNames = new StringBuffer();
        for (ForumLike tmpLike : likes) {
            likeNames.append(tmpLike.getAuthorName());
            likeNames.append(",");
        }

        // Cuts off the trailing comma. An empty list would make this substring(0, -1), so callers
        // must pass at least one like.
        String spanText = likeNames.toString().substring(0, likeNames.length() - 1);
        AppLog.info("dcc", "spanText=" + spanText);
        SpannableStringBuilder style = new SpannableStringBuilder(spanText);

        int start = 0;
        int end = 0;

        for (int i = 0; i < likes.size(); i++) {

            final ForumLike like = likes.get(i);
            if (i == 0) {
                start = 0;
                end = like.getAuthorName().length();
            } else {
                start = end + ",".length();
                end = start + like.getAuthorName().length();
            }
            style.setSpan(new ForegroundColorSpan(engine.getCurrentActivity().getResources()
                    .getColor(isK12Model ? AppResources.ColorRes2.tabbar_selected_text_color : AppResources.ColorRes2.forum_comment_author_color)), start,
                    end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            style.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {

                    ForumPageState forumPageState = ForumPageState.getInstance();
                    ForumAuthor itemInfo = new ForumAuthor(like.getAuthorId(), like.getAuthorName(), null, 0);
                    forumPageState.getItems().add(itemInfo);

                    if (UserInfoManager.getInstance().getUserInfo().isK12 == 1) {
                        // 如果是家校通页面
                        Bundle args = new Bundle();
                        args.putSerializable("singlePage", true);
                        args.putSerializable("targetPage", targetPage);
                        engine.setScreenArgs(args, ForumDetailScreen.TAG);
                    }
                    engine.showScreen(71);
                }

                @Override
                public void updateDrawState(TextPaint ds) {

                    // Turns off the underline that ClickableSpan draws by default.
                    ds.setUnderlineText(false);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        likeTv.setText(style);
        // A link movement method is needed for ClickableSpan clicks to fire; this one comes from
        // TextViewFixTouchConsume.
        likeTv.setMovementMethod(TextViewFixTouchConsume.FixLinkMovementMethod.getInstance());
    }

    /**
     * Finds the topic in three steps: ForumDao's in-memory list, then ForumDao.loadTopicById, then
     * a server request. The first two bind at once. The third leaves topic null and binding waits
     * for the ForumGetTopicProtocol reply. Only the first step makes topic the same object that
     * refresh and syncPendingComments update.
     */
    private void loadTopicById(long topicId) {

        List<ForumTopic2> allTopics = ForumDao.getInstance().getTopics();
        for (int i = 0; i < allTopics.size(); i++) {
            ForumTopic2 tmp = allTopics.get(i);
            if (tmp.getTopicId() == topicId) {
                topic = tmp;
                bindTopic(rootView);
                return;
            }
        }

        topic = ForumDao.getInstance().loadTopicById(topicId);
        if (topic != null) {
            bindTopic(rootView);
        } else {
            long[] topicIds = new long[1];
            topicIds[0] = topicId;
            requestTopics(topicIds, true);
        }
    }

    /**
     * Steps run in an order that later steps depend on. It reads the K12 arguments, inflates the
     * layout and reads sizes. It then gets the DAOs and current user, sets up the top bar, finds
     * the footer, reply bar and like line, and builds the like menu. The topic is loaded last,
     * because loading may bind at once and bindTopic uses those views and fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = this.getArguments();
        boolean isK12Model = UserInfoManager.getInstance().getUserInfo().isK12 == 1;
        // In K12 mode with singlePage true, targetPage is kept and both keys are removed from the
        // arguments, so they are consumed once.
        if (isK12Model && args != null && args.containsKey("singlePage") && (Boolean) args.getBoolean("singlePage")) {
            args.remove("singlePage");
            targetPage = args.getString("targetPage");
            args.remove("targetPage");
        }


        if (engine.getCurrentActivity() != null) {
            // 默认隐藏软键盘,并调整窗口大小
            engine.getCurrentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        rootView = inflater.inflate(AppResources.LayoutRes.forum_topic_detail_new, container, false);
        // mContext comes from the container, so this screen must be created with a non-null
        // parent.
        mContext = container.getContext();
        videoPreviewSize = mContext.getResources().getDimensionPixelSize(AppResources.DimenRes.video_preview_forum_dimen);
        forumManager = ForumDao.getInstance();


        DisplayMetrics dm = engine.getCurrentActivity().getResources().getDisplayMetrics();
        // screenWidth is needed to place the like/comment menu by its right-edge offset.
        screenWidth = dm.widthPixels;

        menuHeight = engine.getCurrentActivity().getResources()
                .getDimensionPixelSize(AppResources.DimenRes.forum_like_comment_popmenu_height_dimen);

        forumStore = ForumNoticeCommentDao.getInstance();
        currentUser = UserInfoManager.getInstance().getUserInfo();
        TopBar titleBar = (TopBar) rootView.findViewById(AppResources.IdRes2.top_bar);
        titleBar.setMode(1);

        titleBar.getTitle().setText(AppResources.StringRes2.title_forum_topic_detail);

        titleBar.getRightBtn().setVisibility(View.GONE);
        titleBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBack();
            }
        });
        moreCommentFooter = (LinearLayout) rootView.findViewById(AppResources.IdRes2.moreCommentFooterLL);
        footMoreTv = (TextView) rootView.findViewById(AppResources.IdRes2.foot_more_tv);

        replyCommentLayout = rootView.findViewById(AppResources.IdRes2.reply_comment_pop_window_layout);
        replyInput=(EditText)replyCommentLayout.findViewById(AppResources.IdRes2.input_ed);

        likeTv = (TextViewFixTouchConsume) rootView.findViewById(AppResources.IdRes2.like_tv);

        /*
         * 设置赞的Icon，和其颜色
         */
        int size  = AppUtils.dipToPx(engine.getCurrentActivity(),14);
        Drawable sendLikeDrawable=engine.getCurrentActivity().getResources().getDrawable(isK12Model?AppResources.DrawableRes2.forum_like_strock: AppResources.DrawableRes2.pop_menu_icon_forum_like);
        sendLikeDrawable.setBounds(0, 0, size,size);
        likeTv.setCompoundDrawables(sendLikeDrawable,null,null,null);

        likeTv.setTextColor(mContext.getResources().getColor(isK12Model?AppResources.ColorRes2.tabbar_selected_text_color: AppResources.ColorRes2.forum_comment_author_color));
        likeTv.setBackgroundColor(mContext.getResources().getColor(isK12Model? AppResources.ColorRes2.consume_bg_color: AppResources.ColorRes2.transparent));

        initLikeCommentMenu();

        // The id looked up is the value ForumSettings.getUserId() returns; loadTopicById treats it
        // as a topic id.
        long topicId = ForumSettings.getInstance().getUserId();
        loadTopicById(topicId);

        return rootView;
    }

    /**
     * Pulls new unread notices for the current forum, merges them into the cached topics as
     * comments, marks the forum read and rebinds. The shown topic gains those comments when it is
     * the same object held in ForumDao's list.
     */
    @Override
    public void refresh(boolean newInstance) {

        forumStore.loadNewUnreadNotices(ForumDao.getInstance().getForumId());
        syncPendingComments();
        forumStore.markForumRead(ForumDao.getInstance().getForumId());

        bindTopic(rootView);
    }

    /**
     * Dispatches the server reply stored under "pack" by protocol type. Fetch successes and
     * delete-comment successes fall through to the bindTopic call at the end. The other branches
     * return after updating what they changed, and unknown types are ignored.
     */
    @Override
    public void handleMessage(Bundle args) {
        String TAG = "ForumTopicDetailScreen handleMessage";
        AppLog.info("dcc", TAG);

        AbstractProtocol pro = (AbstractProtocol) args.get("pack");
        Toast toast;
        if (pro instanceof ForumGetTopicProtocol) {

            ForumGetTopicProtocol protocol = (ForumGetTopicProtocol) pro;
            String TAG2 = "ForumGetTopicProtocol pro.error_code=" + protocol.errorCode + ", pro.errorInfo="
                    + protocol.errorInfo;
            AppLog.info("dcc", TAG2);

            int errorCode = protocol.errorCode;
            // A fetch error, or a reply with no topics, closes the screen, since there is nothing
            // to show.
            if (errorCode != 0) {

                engine.closeCurrentScreen();
                return;
            }

            String TAG3 = "protocol.mode=" + protocol.mode + "protocol.topics.=" + protocol.topics.size();
            AppLog.info("dcc", TAG3);
            if (protocol.topics != null && protocol.topics.size() > 0) {

                loadTopic(protocol.topics);
            } else {

                engine.closeCurrentScreen();
                return;
            }
        } else if (pro instanceof ForumDeletePublishProtocol) {

            ForumDeletePublishProtocol protocol = (ForumDeletePublishProtocol) pro;
            String TAG2 = "ForumDeletePublishProtocol pro.error_code=" + protocol.errorCode + ", pro.errorInfo="
                    + protocol.errorInfo;
            AppLog.info("dcc", TAG2);

            int errorCode = protocol.errorCode;
            // On success, the topic is removed from the database, the in-memory list, its stored
            // notice comments and the notice list, and then the screen leaves. onBack goes through
            // handleBack, so the same reply-bar and targetPage handling applies.
            if (errorCode == 0) {
                forumManager.deleteTopic(deletingTopicId);
                // 将话题缓存到内存中删除
                removeTopicFromCache();
                forumStore.deleteTopicComments(deletingTopicId, forumManager.getForumId());
                removeLocalItemsById();
                onBack();
                return;

            } else {
                deletingTopicId = -1;
                toast = Toast.makeText(engine.getCurrentActivity(), "删除话题失败", Toast.LENGTH_SHORT);
                toast.show();
                return;
            }
        } else if (pro instanceof ForumDeleteCommentProtocol) {

            ForumDeleteCommentProtocol protocol = (ForumDeleteCommentProtocol) pro;
            String TAG2 = "ForumDeleteCommentProtocol pro.error_code=" + protocol.errorCode + ", pro.errorInfo="
                    + protocol.errorInfo;
            AppLog.info("dcc", TAG2);

            int errorCode = protocol.errorCode;
            if (errorCode != 0) {

                // On failure, both pending values are reset and the comment list is left as it
                // was.
                pendingCommentId = -1;
                pendingCommentPosition = -1;

                return;
            }
            toast = Toast.makeText(engine.getCurrentActivity(), "删除评论成功", Toast.LENGTH_SHORT);
            toast.show();
            // On success, the comment is removed from the database, from the shown list by the
            // position recorded at tap time, and from the notice store and notice list.
            forumManager.deleteComment(pendingCommentId, topic.getTopicId());
            topic.getComments().remove(pendingCommentPosition);
            commentAdapter.notifyDataSetChanged();
            forumStore.deleteComment(pendingCommentId, topic.getTopicId(), forumManager.getForumId());
            removeLocalItemsByTopic();
            // If the current reply draft pointed at the deleted comment, that draft object is also
            // removed from the list.
            if (replyComment != null && replyComment.getCommentId() == pendingCommentId) {
                topic.getComments().remove(replyComment);
            }
        } else if (pro instanceof ForumPublishCommentProtocol) {

            ForumPublishCommentProtocol protocol = (ForumPublishCommentProtocol) pro;
            String TAG2 = "ForumPublishCommentProtocol pro.error_code=" + protocol.errorCode + ", pro.errorInfo="
                    + protocol.errorInfo;
            AppLog.info("dcc", TAG2);

            int errorCode = protocol.errorCode;
            if (errorCode != 0) {
                // On failure, the draft is dropped and the server's error text is shown, or an
                // empty string when it is null.
                replyComment = null;
                toast = Toast.makeText(engine.getCurrentActivity(), AppUtils.nullToEmpty(protocol.errorInfo), Toast.LENGTH_SHORT);
                toast.show();
                return;
            }
            toast = Toast.makeText(engine.getCurrentActivity(), "评论成功", Toast.LENGTH_SHORT);
            toast.show();
            String TAG3 = "protocal.commentId" + protocol.commentId;
            AppLog.info("dcc", TAG3);
            // The server-assigned id replaces the draft's id (the replied-to comment's id, or 0)
            // before the draft is saved and shown.
            replyComment.setCommentId(protocol.commentId);

            forumManager.saveComment(replyComment);
            topic.setLikeState(2);

            forumManager.loadCommentById(topic, protocol.commentId);
            topic.getComments().add(replyComment);

            // bindTopic runs before notifyDataSetChanged. When the topic had no comments before,
            // bindTopic creates commentAdapter, which would otherwise still be null.
            bindTopic(rootView);

            commentAdapter.notifyDataSetChanged();
            return;
        } else if (pro instanceof ForumPublishLikeProtocol) {

            ForumPublishLikeProtocol protocol = (ForumPublishLikeProtocol) pro;
            String TAG2 = "ForumPublishLikeProtocol pro.errorCode=" + protocol.errorCode + ", pro.errorInfo="
                    + protocol.errorInfo;
            AppLog.info("dcc", TAG2);

            int errorCode = protocol.errorCode;
            if (errorCode != 0) {
                // On failure, the pending like is dropped and the server's error text is shown.
                pendingLike = null;
                toast = Toast.makeText(engine.getCurrentActivity(), AppUtils.nullToEmpty(protocol.errorInfo), Toast.LENGTH_SHORT);
                toast.show();
                return;
            }

            // On success, the pending like gets the topic id, is saved, and joins the topic's
            // likes before the like line is redrawn.
            pendingLike.setTopicId(topic.getTopicId());
            forumManager.saveLike(pendingLike);
            topic.getLikes().add(pendingLike);
            showLikes();
            return;
        } else if (pro instanceof ForumCancelLikeProtocol) {
            // 服务器返回取消点赞结果
            ForumCancelLikeProtocol protocol = (ForumCancelLikeProtocol) pro;
            String TAG2 = "ForumCancelLikeProtocol pro.errorCode=" + protocol.errorCode + ", pro.errorInfo="
                    + protocol.errorInfo;
            AppLog.info("dcc", TAG2);

            int errorCode = protocol.errorCode;
            if (errorCode != 0) {
                toast = Toast.makeText(engine.getCurrentActivity(), protocol.errorInfo, Toast.LENGTH_SHORT);
                toast.show();
                return;
            }

            // On success, the like row is deleted and ForumDao.removeLike removes the user's like
            // from the topic. pendingLike is also removed from the list, then the like line is
            // redrawn.
            forumManager.deleteLike(topic.getTopicId(), topic.getForumId(), currentUser.getUserId());
            forumManager.removeLike(topic, currentUser.getUserId());
            topic.getLikes().remove(pendingLike);
            showLikes();
            return;
        } else {
            return;
        }

        bindTopic(rootView);
    }

    /**
     * System back and the top bar's back both go through handleBack, so they behave alike.
     */
    @Override
    public void onBack() {
        handleBack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


}
