/*
 * Shows one forum's topics in a pull-to-refresh list, synced with the server in two rounds: a
 * browse request returns topic ids flagged for removal or fetching, and a get-topic request
 * fetches the rest, which ForumDao saves and reloads for the adapter. Each server reply reaches
 * handleMessage, which dispatches on the protocol class; loadState and requestTimestamp track the
 * request in flight so a 20-second timer reports only the newest one. Likes, comments and
 * deletions store their target position, id or pending object in fields before sending, and
 * handleMessage applies the reply through those fields. Admins can also replace the header
 * background via camera or album.
 */
package com.obnolio.xiaoxuntong.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.ForumBrowseProtocol;
import com.obnolio.microschool.protocol.ForumCancelLikeProtocol;
import com.obnolio.microschool.protocol.ForumDeleteCommentProtocol;
import com.obnolio.microschool.protocol.ForumDeletePublishProtocol;
import com.obnolio.microschool.protocol.ForumGetTopicProtocol;
import com.obnolio.microschool.protocol.ForumListProtocol;
import com.obnolio.microschool.protocol.ForumPublishCommentProtocol;
import com.obnolio.microschool.protocol.ForumPublishLikeProtocol;
import com.obnolio.xiaoxuntong.AppResources.ColorRes2;
import com.obnolio.xiaoxuntong.AppResources.DimenRes;
import com.obnolio.xiaoxuntong.AppResources.DrawableRes2;
import com.obnolio.xiaoxuntong.AppResources.IdRes2;
import com.obnolio.xiaoxuntong.AppResources.LayoutRes;
import com.obnolio.xiaoxuntong.AppResources.StringRes2;
import com.obnolio.xiaoxuntong.AppResources.StyleRes2;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.contact.SchoolContactGroup;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.forum.ForumAuthor;
import com.obnolio.xiaoxuntong.forum.ForumComment;
import com.obnolio.xiaoxuntong.forum.ForumDao;
import com.obnolio.xiaoxuntong.forum.ForumDbManager;
import com.obnolio.xiaoxuntong.forum.ForumDraftManager;
import com.obnolio.xiaoxuntong.forum.ForumInfo;
import com.obnolio.xiaoxuntong.forum.ForumLike;
import com.obnolio.xiaoxuntong.forum.ForumNoticeCommentDao;
import com.obnolio.xiaoxuntong.forum.ForumNoticeTopicDao;
import com.obnolio.xiaoxuntong.forum.ForumPageState;
import com.obnolio.xiaoxuntong.forum.ForumSelector;
import com.obnolio.xiaoxuntong.forum.ForumTopic;
import com.obnolio.xiaoxuntong.forum.ForumTopic2;
import com.obnolio.xiaoxuntong.forum.PhotoUploadManager;
import com.obnolio.xiaoxuntong.forum.UploadImageState;
import com.obnolio.xiaoxuntong.forum.VideoDraftManager;
import com.obnolio.xiaoxuntong.forum.adapter.TopicListAdapter;
import com.obnolio.xiaoxuntong.forum.photobrowser.PhotoBucketState;
import com.obnolio.xiaoxuntong.screens.base.MediaPickerFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.widget.MSEditText;
import com.obnolio.xiaoxuntong.widget.PullToRefreshListView;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.obnolio.xiaoxuntong.widget.TopicListFooterView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 话题列表页面
 */
public class ForumTopicListScreen extends MediaPickerFragment implements OnClickListener,
        PullToRefreshListView.OnForumScrollListener, PullToRefreshListView.OnMovedListener,
        PullToRefreshListView.OnPullRefreshListener {

    /**
     * Log tag for most of this screen's messages; some like and notice branches log under other
     * tags.
     */
    public static final String TAG = "dcc";

    private PullToRefreshListView topicListView = null;
    private TopicListAdapter topicAdapter = null;
    private TopicListFooterView footerView = null;
    private ForumDao topicManager = null;
    private PopupWindow deletePopup = null; //删除评论弹出面板
    private View deletePopupView = null;
    private PopupWindow extraPopup = null;
    private View extraPopupView = null;
    private PopupWindow photoPopup = null; //更换背景图片弹出面板
    private View photoPopupView = null;

    private UserInfo2 currentUser = null;

    private MSEditText inputEditText = null;
    private View replyLayout;
    private LinearLayout emptyLayout;
    private TextView emptyTextView;

    private Button deleteCommentButton = null;

    /**
     * Comment being written in the reply box. showReplyBox builds it with the reply target's id (0
     * for the topic itself); a successful publish reply overwrites that id with the server's new
     * comment id before it is saved.
     */
    private ForumComment pendingComment = null;
    /**
     * Index into ForumDao's topic list of the topic a comment or delete acts on; handleMessage
     * reads it when the reply arrives, so the list must not be reordered in between. -1 means
     * none.
     */
    private int selectedTopicPos = -1;
    /**
     * Index of the selected comment within its topic's comment list; a successful delete-comment
     * reply removes the comment at this index.
     */
    private int selectedCommentPos = -1;
    /**
     * Server id of the comment to delete, set by the delete popup and by the admin reply box;
     * reset to -1 when a delete fails.
     */
    private long selectedCommentId = -1;
    private long selectedTopicId = -1;
    /**
     * The context menu gets its copy item only while this flag is set and no drag has just
     * happened; building the menu clears it.
     */
    private boolean copyMenuPending = false;
    /**
     * Set by onMoved when the list is dragged so that the long press ending a drag opens neither
     * the copy dialog nor the context menu; the next long press or context-menu build clears it.
     */
    private boolean suppressContextMenu = false;
    private String copyText;
    private Dialog copyDialog;
    /**
     * Request phase: 1 refresh sent, 2 next page sent, 3 refresh finished, 4 next page finished, 5
     * server error. The timeout handler acts only while it is 1 or 2.
     */
    private int loadState = 0;
    /**
     * Stops onForumScroll from firing a second next-page request while one is pending; cleared
     * when a load starts and set again by resetFooter or by any get-topic reply.
     */
    private boolean canLoadMore = true;
    /**
     * Last scroll state reported by the list; 0 is AbsListView's idle state, so reaching the end
     * loads more only during a touch scroll or fling.
     */
    private int scrollState;
    private int menuBottom = 0;
    private TextView noticeCountView;
    private ImageView unreadImageView;
    private SharedPreferences sharedPrefs;
    private View noDataLayout;
    private View noDataTipView;
    private int pendingCounter = 0;
    private ForumDbManager forumManager;
    private TopBar topBar;
    private boolean commentPending = false;
    private int classType;  //1:班级

    private PopupWindow likeMenuPopup = null; //赞评论弹出菜单面板
    private View likeMenuView = null;
    /**
     * Defaults only; onCreateView replaces both with the display's pixel size, and screenWidth
     * places the like menu.
     */
    private int screenWidth = 320;
    private int screenHeight = 480;
    /**
     * Height of the like/comment popup in pixels, read from a dimension in onInitView before
     * initLikeMenu sizes the popup with it.
     */
    private int menuHeight = 50;
    /**
     * Like built before a publish-like request and saved only when the reply succeeds.
     */
    private ForumLike pendingLike = null;
    /**
     * Topic index the like or cancel-like request targets; the reply looks the topic up again at
     * this index.
     */
    private int pendingLikePos = -1;
    /**
     * Set at the end of onCreateView; setUserVisibleHint reloads data only once the views exist.
     */
    private boolean viewCreated = false;
    private String targetPage;
    /**
     * When true, onCreateView loads data at once instead of waiting for setUserVisibleHint.
     */
    private boolean showOnInit = false;

    /**
     * Time in milliseconds of the latest startTimer call; a timeout message carrying an older
     * value is ignored.
     */
    private long requestTimestamp;

    //弹出赞评菜单项监听器
    public class LikeMenuListener implements OnClickListener {
        /**
         * Both menu items share this listener and read an int[] tag set by showLikeMenu: topic
         * index, comment index (-1 from the action button) and 1 if the current user already liked
         * the topic.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == IdRes2.pop_menu_item_send_like_rl) {//赞
                int[] posArray = (int[]) v.getTag();
                ForumTopic2 topic = topicManager.getTopics().get(posArray[0]);
                pendingLikePos = posArray[0];
                if (posArray[2] == 1) {	//已经点赞则取消赞
                    cancelLike(topic.getId());
                } else {
                    // Built from the current user and the present time; handleMessage attaches the
                    // topic id and saves it only on a successful reply.
                    pendingLike = new ForumLike(currentUser.getUserId(), currentUser.getUserName(), new Date());
                    publishLike(topic.getId());
                }
            } else if (v.getId() == IdRes2.pop_menu_item_send_comment_rl) {//评论菜单
                int[] posArray = (int[]) v.getTag();
                // The comment item's tag is set only for forums whose comment limit is 0, so a
                // missing tag skips commenting.
                if (posArray != null && posArray.length > 1) {
                    AppLog.info(TAG, "posArray[0]=" + posArray[0] + ", posArray[1]=" + posArray[1]);
                    commentPending = true;
                    // No anchor view is needed because onCommentClicked never reads it, and
                    // comment index -1 opens the reply box for the topic itself.
                    onCommentClicked(null, posArray[0], posArray[1]);
                }
            }
            // Dismissed after either item so the menu does not stay over the list while the reply
            // box or the request proceeds.
            likeMenuPopup.dismiss();
        }

    }

    /**
     * Main-thread messages: 0 ends the pull-refresh animation, 1 hides the footer, 2 runs
     * loadForum. Posting 2 lets onInitData finish before the forum is chosen.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AppLog.info(TAG, "handleMessage msg.what=" + msg.what);
            if (msg.what == 0) {//结束下拉刷新
                topicListView.finishRefresh();
            } else if (msg.what == 1) {
                footerView.setSelfVisible(View.GONE);//隐藏“更多”
                topicListView.setFooterDividersEnabled(false);
            } else if (msg.what == 2) {//加载论坛
                loadForum();
            }

        }
    };

    //请求超时处理
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // msg.obj holds the timestamp of the startTimer call that queued it. If startTimer
                // ran at 1000 and again at 5000, the first message arrives at 21000 carrying 1000,
                // which no longer matches, so only the second request can time out.
                if (requestTimestamp == Long.parseLong("" + msg.obj)) {
                    // Still 1 after 20 s: the pull spinner is stopped shortly after and a timeout
                    // toast shown.
                    if (loadState == 1) {
                        refreshHandler.sendEmptyMessageDelayed(0, 100);
                        Toast.makeText(engine.getActivity(), getString(StringRes2.connect_time_out), Toast.LENGTH_SHORT).show();
                    }
                    // Still 2 after 20 s: the footer goes from its loading look back to the
                    // tappable more label.
                    if (loadState == 2) {
                        footerView.setMoreTextContent(getString(StringRes2.more));
                        footerView.setProgressBarVisible(View.GONE);
                        footerView.setSelfVisible(View.VISIBLE);
                        topicListView.setFooterDividersEnabled(true);
                        Toast.makeText(engine.getActivity(), getString(StringRes2.connect_time_out), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles the camera (100) and album (200) results of the photo popup. PhotoBucketState's max
     * count picks where the image goes: 1, set by the publish and browse entries, opens screen 74;
     * 2, set by the header click, opens the clip screen 69 with singlePage and targetPage
     * arguments. Any other count, such as the 0 set by onInitData, opens nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.info(TAG, "topiclist onActivityResult requestCode=" + requestCode);
        // The camera button leaves the photo popup open, so it is closed here once any result
        // returns.
        dismissPopup();
        // 用相机拍照
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                // The camera writes to photoPath, which is handed to the next screen through
                // pickedPhotoPath.
                engine.pickedPhotoPath = photoPath;
                if (PhotoBucketState.getInstance().getMaxCount() == 1) {
                    Bundle args = new Bundle();
                    args.putSerializable("singlePage", true);
                    args.putSerializable("targetPage", targetPage);
                    engine.putScreenArgs(args, ForumPhotoSaveScreen.TAG);
                    engine.showScreenWithHistory(74);
                }

                if (PhotoBucketState.getInstance().getMaxCount() == 2) {
                    Bundle args = new Bundle();
                    args.putSerializable("singlePage", true);
                    args.putSerializable("targetPage", targetPage);
                    engine.putScreenArgs(args, "ForumPhotoClipScreen");
                    engine.showScreenWithHistory(69);
                }
            }
        }

        // 从相册选取
        else if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK) {
                // For the album, the file path is resolved from the returned content Uri; a null
                // path shows an error dialog and opens no screen.
                Uri uri = data.getData();
                engine.pickedPhotoPath = engine.getRealPathFromUri(uri);
                if (engine.pickedPhotoPath == null) {
                    new AlertDialog.Builder(mContext).setTitle(StringRes2.tip).setMessage(StringRes2.pic_error)
                            .setPositiveButton(StringRes2.confirm, null).show();
                } else {
                    if (PhotoBucketState.getInstance().getMaxCount() == 1) {
                        engine.showScreenWithHistory(74);
                    }
                    if (PhotoBucketState.getInstance().getMaxCount() == 2) {
                        Bundle args = new Bundle();
                        args.putSerializable("singlePage", true);
                        args.putSerializable("targetPage", targetPage);
                        engine.putScreenArgs(args, "ForumPhotoClipScreen");
                        engine.showScreenWithHistory(69);
                    }
                }
            }
        }
    }

    /**
     * Builds the bottom popup on first call and reuses it afterwards; a call while it is showing
     * does nothing.
     */
    public void showPhotoPopup() {
        if (photoPopup != null && photoPopup.isShowing()) {
            return;
        } else if (photoPopup == null) {
            photoPopupView = LayoutInflater.from(engine.getActivity()).inflate(LayoutRes.upload_pop_window, null);
            TextView titleTextView = (TextView) photoPopupView.findViewById(IdRes2.title_tv);
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(StringRes2.popwindow_get_photo_class_title_txt);
            Button button = (Button) photoPopupView.findViewById(IdRes2.camera_btn);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The popup stays open here; onActivityResult closes it when the capture
                    // returns.
                    doCapture();
                }
            });
            button = (Button) photoPopupView.findViewById(IdRes2.photos_btn);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    doGetAlbum();
                    dismissPopup();
                }
            });
            button = (Button) photoPopupView.findViewById(IdRes2.cancel_btn);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoPopup.dismiss();
                }
            });
            photoPopup = new PopupWindow(engine.getActivity());
            photoPopup.setFocusable(true);
            // A non-null background lets the focusable popup close on an outside touch.
            photoPopup.setBackgroundDrawable(new BitmapDrawable());
            photoPopup.setContentView(photoPopupView);
            photoPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            photoPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            photoPopup.setAnimationStyle(StyleRes2.popuStyle);
        }
        photoPopup.showAtLocation(engine.getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0); //显示在底部
    }

    /**
     * Prepares pendingComment for the topic at topicPos (commentPos -1) or as a reply to one of
     * its comments, rebinds the paste, delete and send handlers, and opens the keyboard. The
     * handlers are set anew on each call, so they act on the newest pendingComment and
     * selectedCommentId.
     */
    public void showReplyBox(int topicPos, int commentPos) {
        AppLog.info(TAG, "showReplyCommentLayout");
        ForumTopic2 topic = topicManager.getTopics().get(topicPos);
        // Comment id 0 means a comment on the topic itself. A reply stores the replied-to
        // comment's id, which publishComment sends as the reply target.
        if (commentPos == -1) { //评论话题
            pendingComment = new ForumComment(0, currentUser.getUserId(), currentUser.getUserName(), 0, "", "", new Date());
        } else {//回复某条评论
            ForumComment aComment = topic.getComments().get(commentPos);
            pendingComment = new ForumComment(aComment.getId(), currentUser.getUserId(), currentUser.getUserName(), aComment.getUserId(), aComment.getUserName(), "", new Date());
            // Remembered so the admin delete button below removes the comment being replied to.
            selectedCommentId = aComment.getId();
        }
        // Topic and forum ids are copied onto the comment because the send handler reads them from
        // pendingComment.
        pendingComment.setTopicId(topic.getId());
        pendingComment.setForumId(topic.getForumId());
        inputEditText = (MSEditText) replyLayout.findViewById(IdRes2.input_ed);
        //粘贴时追加剪贴板文本
        inputEditText.setListener(new MSEditText.PasteListener() {

            @Override
            public void onPaste() {

                // Appends the whole clipboard text to the end of the field, whatever the cursor
                // position.
                if (hasClipboardText()) {
                    String paste = getClipboardText();
                    inputEditText.setText(inputEditText.getText().append(paste));
                }
            }
        });

        deleteCommentButton = (Button) replyLayout.findViewById(IdRes2.delete_btn);
        if (UserInfoManager.getInstance().getUserInfo().isAdmin() && commentPos != -1) {//管理员回复他人评论时显示删除按钮
            deleteCommentButton.setVisibility(View.VISIBLE);
            deleteCommentButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no network the delete is skipped and the reply box stays open.
                    if (!checkNetConnected()) {
                        return;
                    }

                    // selectedCommentPos was set by onCommentClicked for this same comment, so a
                    // successful reply removes the matching list entry.
                    deleteComment(selectedCommentId);
                    hiddenKeyboard();
                    replyLayout.setVisibility(View.GONE);
                }
            });
        } else {
            deleteCommentButton.setVisibility(View.GONE);
        }

        Button button = (Button) replyLayout.findViewById(IdRes2.send_btn);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String textValue = inputEditText.getText().toString();
                // Whitespace-only input gets a toast from isBlankText and nothing is sent; the box
                // stays open.
                if (isBlankText(textValue)) {
                    return;
                }
                if (!checkNetConnected()) {
                    return;
                }
                // The text is stored on pendingComment so the comment saved on success carries it.
                pendingComment.setContent(inputEditText.getText().toString());
                // The third argument is the reply target: 0 for a comment on the topic, otherwise
                // the replied-to comment's id.
                publishComment(pendingComment.getForumId(), pendingComment.getTopicId(), pendingComment.getId(), inputEditText.getText().toString());

                // The box is cleared and hidden at once without waiting for the reply; a failure
                // later only shows a toast.
                inputEditText.setText("");
                hiddenKeyboard();
                replyLayout.setVisibility(View.GONE);
            }
        });

        // Focus is requested before the layout is shown and the keyboard opened, so typing goes
        // into this field.
        inputEditText.requestFocus();
        if (replyLayout.getVisibility() != View.VISIBLE) {
            replyLayout.setVisibility(View.VISIBLE);
        }
        openKeyboard();
    }

    /**
     * Lazily builds the bottom delete popup and shows it. The id is stored before the showing
     * check, so a call while the popup is open still changes which comment the delete button
     * removes.
     */
    public void showDeleteCommentPopup(long commentId) {
        AppLog.info(TAG, "showDeleteCommentUploadWindow commentId=" + commentId);
        selectedCommentId = commentId;
        if (deletePopup != null && deletePopup.isShowing()) {
            return;
        } else if (deletePopup == null) {
            deletePopupView = LayoutInflater.from(engine.getActivity()).inflate(LayoutRes.delete_comment_pop_window, null);
            Button button = (Button) deletePopupView.findViewById(IdRes2.delete_btn);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLog.info(TAG, "showDeleteCommentUploadWindow deleteCommentId=" + selectedCommentId);
                    if (!checkNetConnected()) {
                        return;
                    }
                    // Reads selectedCommentId at click time, not the id this popup was first
                    // opened with.
                    deleteComment(selectedCommentId);
                    deletePopup.dismiss();
                }
            });
            button = (Button) deletePopupView.findViewById(IdRes2.cancel_btn);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    deletePopup.dismiss();
                }
            });
            deletePopup = new PopupWindow(engine.getActivity());
            deletePopup.setFocusable(true);
            deletePopup.setBackgroundDrawable(new BitmapDrawable());
            deletePopup.setContentView(deletePopupView);
            deletePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            deletePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            deletePopup.setAnimationStyle(StyleRes2.popuStyle);
        }
        deletePopup.showAtLocation(engine.getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }


    @Override
    public void onForumScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    //滚动到底部时加载下一页
    @Override
    public void onForumScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads more only when the last row is visible, a scroll is in progress and the topic
        // count is a nonzero multiple of 10; a partial page is taken as the end. With 20 topics a
        // fling to the end requests the page after the 20th topic; with 25 nothing happens.
        int size = topicManager.getTopics().size();
        if ((firstVisibleItem + visibleItemCount == totalItemCount) && scrollState != 0 && size > 0 && size % 10 == 0 && canLoadMore) {
            AppLog.info(TAG, "******************loading more. time=" + new Date());
            // Cleared first so further scroll callbacks during this load do not start another.
            canLoadMore = false;
            // Offline, more topics come from the local database instead; a count of 0 shows the
            // network tip, otherwise the footer is reset and scroll loading re-enabled.
            if (!checkNetConnected(false)) {
                int count = topicManager.loadMoreTopics();
                loadState = 4;
                if (count == 0) {
                    showLoadFailure(true);
                } else {
                    resetFooter();
                }
                return;
            }
            try {
                // The footer switches to its loading look and the timeout starts before the
                // request is sent.
                footerView.setMoreTextContent(getString(StringRes2.text_loading));
                footerView.setProgressBarVisible(View.VISIBLE);
                startTimer();
                requestTopicIds(false);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * The stored page goes into the arguments of the photo, notice and detail screens and makes
     * startPublish use showPopupForTarget; null means none.
     */
    public void setTargetPage(String page) {
        this.targetPage = page;
    }

    public void setShowOnInit(boolean showOnInit) {
        this.showOnInit = showOnInit;
    }

    /**
     * Only the photo popup is closed; the delete and like popups are left as they are.
     */
    @Override
    protected void dismissPopup() {
        if (photoPopup != null && photoPopup.isShowing()) {
            photoPopup.dismiss();
        }
    }

    @Override
    protected void onPickerClosed() {
    }

    /**
     * 1 selects class wording for the loading text and the class default background; any other
     * value uses the school ones.
     */
    public void setClassType(int classType) {
        this.classType = classType;
    }

    /**
     * A pull-to-refresh reruns the whole onInitData sequence, including the forum list request and
     * loadForum, with a timeout started first.
     */
    @Override
    public void onRefresh() {
        startTimer();
        onInitData();
    }

    @Override
    public void onMoved() {
        suppressContextMenu = true;
    }

    /**
     * Shows a single-item copy dialog unless one is already open. The item copies copyText when
     * tapped, so setting copyText right after this call, as the long-click handler does, still
     * copies the intended text.
     */
    public void showCopyDialog() {
        if (copyDialog != null && copyDialog.isShowing()) {
            return;
        } else {
            copyDialog = new AlertDialog.Builder(getActivity()).setTitle(getString(StringRes2.copy_text)).setItems(new String[]{getString(StringRes2.copy)}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ClipboardManager cbm = (ClipboardManager) engine.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    cbm.setText(copyText);
                }
            }).setCancelable(false).show();
            // Set after show so a touch outside the dialog closes it.
            copyDialog.setCanceledOnTouchOutside(true);
        }
    }

    public boolean hasClipboardText() { // 判断剪切板中是否有文本数据
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.hasText();

    }

    /**
     * Called only after hasClipboardText has returned true.
     */
    public String getClipboardText() { // 得到剪切板中的文本内容
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        String clipboardText = clipboard.getText().toString();

        return clipboardText;
    }

    /**
     * The system back action and the top bar's left button both go through handleBack.
     */
    @Override
    public void onBack() {
        handleBack();
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Receives each server reply as the AbstractProtocol stored under "pack" and dispatches on its
     * class. Browse and get-topic replies drive list loading by mode (1 refresh, 2 next page);
     * comment, like and delete replies are matched to their request through the selected and
     * pending fields, so only one such request should be outstanding at a time.
     */
    @Override
    public void handleMessage(Bundle b) {
        AppLog.info(TAG, "ForumTopicListScreen handleMessage");
        AbstractProtocol obj = (AbstractProtocol) b.get("pack");
        ForumPublishCommentProtocol protocal;
        if (obj instanceof ForumBrowseProtocol) {
            ForumBrowseProtocol pro = (ForumBrowseProtocol) obj;
            AppLog.info(TAG, "pro.error_code=" + pro.errorCode + ", pro.errorInfo=" + pro.errorInfo);
            if (pro.errorCode != 0) {
                // Any browse error ends the load: the progress dialog goes and the pull spinner
                // stops at once.
                loadState = 5;
                Toast.makeText(engine.getActivity(), pro.errorInfo, Toast.LENGTH_SHORT).show();
                cancelInProgress();
                refreshHandler.sendEmptyMessage(0);
                return;
            }
            if (pro.mode == 1) {//下拉刷新
                AppLog.info(TAG, "protocol.mode=" + pro.mode + "protocol.topics.=" + pro.topics.size() + ",protocol.topicId=");
                // Topic ids came back: refreshTopicList either asks for their details or, if none
                // need fetching, shows local data.
                if (pro.topics != null && pro.topics.size() > 0) {
                    refreshTopicList(pro.topics, true);
                } else {
                    // An empty refresh is final: local topics are shown and loadState marks the
                    // refresh done.
                    loadState = 3;
                    topicManager.loadTopics();
                    if (topicManager.getTopics().size() <= 0) {
                        Toast.makeText(engine.getActivity(), "班级论坛没有话题。请发布一个话题", Toast.LENGTH_SHORT).show();
                    }
                    showPage();
                }
            } else {
                if (pro.mode == 2) {//下一页
                    AppLog.info(TAG, "Browse FORUM_BROWSE_NEXTPAGE protocol.topics.=" + pro.topics.size());
                    if (pro.topics != null && pro.topics.size() > 0) {
                        refreshTopicList(pro.topics, false);
                    } else {
                        loadState = 4;
                        // An empty next page shows the no-more-data tip with the footer back to
                        // its more label.
                        showLoadFailure(false);
                    }
                }
                // Next-page replies return here so they never reach the delayed spinner stop at
                // the end.
                return;
            }
        } else if (obj instanceof ForumGetTopicProtocol) {//获取话题
            ForumGetTopicProtocol pro = (ForumGetTopicProtocol) obj;
            AppLog.info(TAG, "ForumGetTopicProtocol pro.error_code=" + pro.errorCode + ", pro.errorInfo=" + pro.errorInfo);
            if (pro.errorCode != 0) {
                loadState = 5;
                // canLoadMore is restored on error too, so scrolling can try again.
                canLoadMore = true;
                cancelInProgress();
                refreshHandler.sendEmptyMessage(0);
                return;
            }
            canLoadMore = true;
            if (pro.mode == 1) {
                if (pro.topics != null && pro.topics.size() > 0) {
                    // Fetched details are saved and, on refresh, the first page is reloaded from
                    // the DAO.
                    replaceTopics(pro.topics, true);
                } else {
                    // An empty detail reply still shows whatever is stored locally.
                    topicManager.loadTopics();
                }
                showPage();
                loadState = 3;
            } else {
                if (pro.mode == 2) {
                    AppLog.info(TAG, "GetTopic FORUM_BROWSE_NEXTPAGE protocol.mode=" + pro.mode + "protocol.topics.=" + pro.topics.size());
                    if (pro.topics != null && pro.topics.size() > 0) {
                        // Next-page details are appended through loadMoreTopics and the footer is
                        // recomputed; an empty reply leaves the footer as it is.
                        replaceTopics(pro.topics, false);
                        resetFooter();
                    }
                    loadState = 4;
                }
                return;
            }
        } else if (obj instanceof ForumPublishCommentProtocol) {
            //评论话题
            protocal = (ForumPublishCommentProtocol) obj;
            AppLog.info(TAG, "ForumPublishCommentProtocol pro.error_code=" + protocal.errorCode + ", pro.errorInfo=" + protocal.errorInfo);
            if (protocal.errorCode == 0) {
                Toast.makeText(engine.getActivity(), "评论成功", Toast.LENGTH_SHORT).show();
                AppLog.info(TAG, "protocal.commentId" + protocal.commentId);
                // The server's new id replaces the reply-target id so the comment is stored under
                // its own id.
                pendingComment.setId(protocal.commentId);
                topicManager.saveComment(pendingComment);
                ForumTopic2 topic = topicManager.getTopics().get(selectedTopicPos);
                // The topic is flagged with operation 2 and then reloads this comment by id from
                // the DAO.
                topic.setOperation(2);
                topicManager.loadCommentById(topic, protocal.commentId);
                topicAdapter.notifyDataSetChanged();
            } else {
                // On failure the pending state is dropped; the typed text is already gone, since
                // the send handler cleared the box.
                pendingComment = null;
                selectedTopicPos = -1;
                Toast.makeText(engine.getActivity(), AppUtils.nullToEmpty(protocal.errorInfo), Toast.LENGTH_SHORT).show();
            }
            return;
        } else if (obj instanceof ForumDeleteCommentProtocol) {
            ForumDeleteCommentProtocol pro = (ForumDeleteCommentProtocol) obj;
            AppLog.info(TAG, "ForumDeleteCommentProtocol pro.error_code=" + pro.errorCode + ", pro.errorInfo=" + pro.errorInfo);
            if (pro.errorCode != 0) {
                // A failed delete clears the selection and shows no message.
                selectedCommentId = -1;
                selectedCommentPos = -1;
                return;
            }
            Toast.makeText(engine.getActivity(), "删除评论成功", Toast.LENGTH_SHORT).show();
            // Removed from the database by comment id and from memory by index, both taken from
            // the selection fields.
            topicManager.deleteComment(selectedCommentId, topicManager.getTopics().get(selectedTopicPos).getId());
            topicManager.getTopics().get(selectedTopicPos).getComments().remove(selectedCommentPos);
            topicAdapter.notifyDataSetChanged();
            return;
        } else if (obj instanceof ForumDeletePublishProtocol) {

            ForumDeletePublishProtocol pro = (ForumDeletePublishProtocol) obj;
            AppLog.info(TAG, "ForumDeletePublishProtocol pro.error_code=" + pro.errorCode + ", pro.errorInfo=" + pro.errorInfo);
            if (pro.errorCode == 0) {
                // selectedTopicId and selectedTopicPos were set together in showDeleteTopicDialog;
                // the topic leaves both the database and the in-memory list.
                topicManager.deleteTopic(selectedTopicId);
                topicManager.getTopics().remove(selectedTopicPos);
                topicAdapter.notifyDataSetChanged();
            } else {
                selectedTopicPos = -1;
                selectedTopicId = -1;
                Toast.makeText(engine.getActivity(), "删除话题失败", Toast.LENGTH_SHORT).show();
            }
            return;
        } else if (obj instanceof ForumPublishLikeProtocol) {

            ForumPublishLikeProtocol pro = (ForumPublishLikeProtocol) obj;
            AppLog.info("ssy", "ForumPublishLikeProtocol pro.errorCode=" + pro.errorCode + ", pro.errorInfo=" + pro.errorInfo);

            if (pro.errorCode == 0) {//点赞成功：保存赞并刷新显示
                // The topic at pendingLikePos gives the like its topic id; after saving, the DAO
                // reloads the current user's likes into that topic.
                ForumTopic2 topic = topicManager.getTopics().get(pendingLikePos);
                pendingLike.setTopicId(topic.getId());
                topicManager.saveLike(pendingLike);
                topicManager.loadCurrentUserLikes(topic);
                topicAdapter.notifyDataSetChanged();
            } else {
                pendingLike = null;
                pendingLikePos = -1;
                Toast.makeText(engine.getActivity(), AppUtils.nullToEmpty(pro.errorInfo), Toast.LENGTH_SHORT).show();
            }
            return;
        } else if (obj instanceof ForumCancelLikeProtocol) {	//取消赞：删除数据库中的赞并刷新显示
            ForumCancelLikeProtocol pro = (ForumCancelLikeProtocol) obj;
            AppLog.info("ssy", "ForumCancelLikeProtocol pro.errorCode=" + pro.errorCode + ", pro.errorInfo=" + pro.errorInfo);

            if (pro.errorCode == 0) {
                ForumTopic2 topic = topicManager.getTopics().get(pendingLikePos);
                // Removed both from the database by topic, forum and user, and from the in-memory
                // topic.
                topicManager.deleteLike(topic.getId(), topic.getForumId(), currentUser.getUserId());
                topicManager.removeLike(topic, currentUser.getUserId());
                topicAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(engine.getActivity(), pro.errorInfo, Toast.LENGTH_SHORT).show();
            }
            return;
        } else {
            return;
        }
        // Only two paths reach this line: a successful mode-1 ForumBrowseProtocol and a successful
        // mode-1 ForumGetTopicProtocol. Every other branch returns early; the error branches of
        // both stop the pull-refresh spinner at once, and here it stops 500 ms later.
        refreshHandler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * Adds a single copy item (id 1) only while copyMenuPending is set and no drag preceded;
     * otherwise the drag flag is cleared so the next long press works.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (copyMenuPending && !suppressContextMenu) {
            menu.setHeaderTitle(getString(StringRes2.copy_text));
            menu.add(0, 1, 0, getString(StringRes2.copy));
            copyMenuPending = false;
        } else {
            suppressContextMenu = false;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Any selected item copies copyText; the item id is not checked.
        ClipboardManager cbm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        cbm.setText(copyText);
        return super.onContextItemSelected(item);
    }

    /**
     * Order matters: onInitView reads menuHeight, which initLikeMenu needs; views must exist
     * before onInitData touches them; and onInitEvent binds listeners to views found by
     * onInitView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (engine.getActivity() != null) {
            engine.getActivity().getWindow().setSoftInputMode(34); //平移布局，默认隐藏软键盘
        }
        rootView = inflater.inflate(LayoutRes.forum_topic_list, container, false);
        mContext = getActivity();
        // Pixel size of the display, used to place the like menu from the right edge.
        screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        // ForumDao holds the current forum and its topic list; ForumDbManager holds the cached
        // forum list.
        topicManager = ForumDao.getInstance();
        forumManager = ForumDbManager.getInstance();
        currentUser = UserInfoManager.getInstance().getUserInfo();
        onInitView();
        initLikeMenu();
        if (showOnInit) {
            onInitData();
        }
        onInitEvent();
        viewCreated = true;
        isExit = false;
        return rootView;
    }

    /**
     * Chooses among three states: a guest sees the no-data layout; a user with classes gets the
     * forum list request, a progress dialog, cached forums and a queued loadForum; a user with no
     * classes sees the no-data layout and a tip.
     */
    @Override
    protected void onInitData() {
        topicListView.setVisibility(View.GONE);
        // Resets the picker mode so a camera or album result opens no screen until a flow sets 1
        // or 2 again.
        PhotoBucketState.getInstance().setMaxCount(0);
        if (engine.isGuest()) {
            noDataLayout.setVisibility(View.VISIBLE);
            topicListView.setVisibility(View.GONE);
        } else if (ContactManager2.getInstance2().getClasses().size() > 0) {
            noDataLayout.setVisibility(View.GONE);
            topicListView.setVisibility(View.VISIBLE);
            getForumList();
            // When the DAO's hasMore flag is set, the message names the class or school forum and
            // the flag is cleared; otherwise a generic refreshing message is used. loadForum sets
            // the flag again.
            if (topicManager.isHasMore()) {
                showInProgress(classType == 1 ? StringRes2.class_forumlist_loading : StringRes2.school_forumlist_loading, true, true);
                topicManager.setHasMore(false);
            } else {
                showInProgress(StringRes2.refreshing_tip, true, true);
            }
            // Cached forums are loaded before loadForum runs, since it looks the forum up in this
            // list.
            forumManager.loadFromDatabase();
            refreshHandler.sendEmptyMessage(2); // 加载论坛
            // sharedPrefs is assigned on this branch, or in onPause if still unset. onPause writes
            // the photo path through it whenever photoPath is set.
            sharedPrefs = rootView.getContext().getSharedPreferences("data", 0);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            topicListView.setVisibility(View.GONE);
            showShortToast(StringRes2.no_class_tip);
        }
    }

    @Override
    protected void onInitEvent() {
        topBar.getLeftLayout().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        topBar.getRightLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLog.info(TAG, "publish btn clicked.");
                // Marks the picker flow's origin; the header click sets the same value.
                PhotoBucketState.getInstance().setFromState(159);
                startPublish();
            }
        });
        // A long press on the publish button opens the photo and video browser instead of the
        // publish popup.
        topBar.getRightLayout().setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                startPhotoBrowser();
                return true;
            }

        });
        //管理员点击头部背景可更换图片
        topicListView.getHeaderBackgroundView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserInfoManager.getInstance().getUserInfo().isAdmin()) {
                    // Max count 2 routes the picked image to the clip screen in onActivityResult.
                    PhotoBucketState.getInstance().setMaxCount(2);
                    PhotoBucketState.getInstance().setFromState(159);
                    showPhotoPopup();
                } else {
                    Toast.makeText(engine.getActivity(), getString(StringRes2.forum_change_bg_tip), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The list reports drags to onMoved and scrolling to the two onForumScroll callbacks.
        topicListView.setMovedListener(this);
        topicListView.setForumOnScrollListener(this);
    }

    /**
     * Finds the views and reads sizes; setting listeners is left to onInitEvent.
     */
    @Override
    protected void onInitView() {
        topBar = (TopBar) rootView.findViewById(IdRes2.top_bar);
        topBar.setMode(1);
        topBar.getTitle().setText(topicManager.getForumName());
        topBar.getRightBtn().setBackgroundResource(DrawableRes2.icon_post_topic);
        // The publish button appears only when the DAO's forum type, which loadForum fills from
        // the forum's commit limit, is 0.
        topBar.getRightBtn().setVisibility(ForumDao.getInstance().getForumType() == 0 ? View.VISIBLE : View.GONE);

        noticeCountView = (TextView) topBar.findViewById(IdRes2.mNotifyCommentNum);
        unreadImageView = (ImageView) topBar.findViewById(IdRes2.unReadTopic_iv);
        topicListView = (PullToRefreshListView) rootView.findViewById(IdRes2.pull_listview);
        topicListView.setHeaderImageVisible(true);

        noDataLayout = rootView.findViewById(IdRes2.no_data_layout);
        noDataTipView = noDataLayout.findViewById(IdRes2.no_data_tip);

        emptyLayout = (LinearLayout) rootView.findViewById(IdRes2.empty_ll);
        emptyTextView = (TextView) emptyLayout.findViewById(IdRes2.empty_description_tv);
        replyLayout = rootView.findViewById(IdRes2.reply_comment_pop_window_layout);
        menuHeight = mContext.getResources().getDimensionPixelSize(DimenRes.forum_like_comment_popmenu_height_dimen);

    }

    private void setDefaultBackground() {
        ImageView iv = topicListView.getHeaderBackgroundView();
        iv.setImageDrawable((classType == 1 ? getResources().getDrawable(DrawableRes2.mis_class_bg) : getResources().getDrawable(DrawableRes2.mis_school_bg)));
    }

    /**
     * Picks the current forum from the cached forums, copies its settings into ForumDao, clears
     * the topic list, sets the header background and starts loading the first page. Sort type 1
     * picks by class and 2 by forum type 2; any other sort type, or no matching forum, loads
     * nothing.
     */
    private void loadForum() {
        long classId = engine.getClassId();
        // A class id that is none yet, or none of this user's classes (another account's kept in the
        // preference), falls back to the first class, and that choice is saved back on engine.
        List<SchoolContactGroup> classes = ContactManager2.getInstance2().getClasses();
        if (classId <= 0 || !classes.isEmpty() && classes.stream().noneMatch(c -> c.groupId == classId)) {	//班级id无效时默认选择第一个班级
            engine.setClassId(classes.get(0).groupId);
        }
        ForumInfo forum = null;
        if (topicManager.getSortType() == 1) {
            forum = findForumByClass();
        } else if (topicManager.getSortType() == 2) {
            forum = findForumByType(2);
        }
        if (forum != null) {
            topicManager.setForumId(forum.getForumId());
            topicManager.setForumName(forum.getForumName());
            // The commit limit is stored as the DAO's forum type; 0 enables publishing and
            // commenting from the like menu.
            topicManager.setForumType(forum.getCommitLimit());
            // Role 2 turns on editing.
            topicManager.setEditing(forum.getRole() == 2 ? true : false);
            topicManager.setSchoolId(forum.getSchoolId());
            topicManager.setSortType(topicManager.getSortType());
            AppLog.verbose("loadForum  getForumType fromType=" + topicManager.getSortType() + "formId=" + topicManager.getForumId());
            // hasMore is set for the next onInitData, and the list is emptied before topics are
            // fetched again.
            topicManager.setHasMore(true);
            topicManager.getTopics().clear();
            // The header uses, in order, a local background file, a remote image loaded by Glide
            // with a placeholder, or the default drawable.
            ForumInfo id = ForumDbManager.getInstance().findForumById(topicManager.getForumId());
            if (!TextUtils.isEmpty(id.getBackgroundLocalPath())) {
                applyForumBackground(id);
            } else if (id.getBackground() != null && !"".equals(id.getBackground())) {
                RequestOptions options = new RequestOptions();
                options.placeholder(DrawableRes2.class_forum_bg);
                Glide.with(mContext).load(id.getBackground()).apply(options).into(topicListView.getHeaderBackgroundView());
            } else {
                setDefaultBackground();
            }
            loadTopics(true);
        }
    }


    /**
     * Scans without stopping, so if several forums share the current class id the last one wins,
     * whereas findForumByType takes the first match.
     */
    private ForumInfo findForumByClass() {//查找当前班级的论坛
        ForumInfo f = null;
        for (ForumInfo fi : forumManager.getForums()) {
            if (engine.getClassId() == fi.getClassId()) {
                AppLog.verbose("loadForum cached findByClassId engine.getClassId()=" + engine.getClassId() + " ClassId=" + fi.getClassId() + " type=" + fi.getForumType());
                f = fi;
            }
        }
        return f;
    }

    @Nullable
    private ForumInfo findForumByType(int type) {
        ForumInfo f = null;
        for (ForumInfo fi : forumManager.getForums()) {
            if (fi.getForumType() == type) {
                AppLog.verbose("loadForum cached findByType" + " engine.getClassId()=" + engine.getClassId() + " ClassId=" + fi.getClassId() + " type=" + fi.getForumType());
                f = fi;
                break;
            }
        }
        return f;
    }

    /**
     * A press with the reply box open only closes it and the keyboard; otherwise the keyboard is
     * hidden and the memory cache cleared before leaving.
     */
    private void handleBack() {
        if (replyLayout.getVisibility() == View.VISIBLE) {//收起回复面板
            replyLayout.setVisibility(View.GONE);
            hiddenKeyboard();
        } else {
            hiddenKeyboard();
            clearMemoryCache();
            // Back goes to screen 10004 only when a target page is set and the last screen was 4.
            // A last screen of 13 goes to 10005. Opened alone as 73 (from the forum list, which
            // it keeps in history), back returns there. Anything else needs a second press to exit.
            if (targetPage != null && engine.getLastScreenId() == 4) {
                engine.showScreenWithHistory(10004);
                engine.showBottomBar(4);
            } else if (engine.getLastScreenId() == 13) {
                engine.showScreenWithHistory(10005);
                engine.showBottomBar(13);
            } else if (engine.getScreenId() == 73) {
                engine.goBackDefault();
            } else {
                exitBy2Click();
            }
        }
    }

    /**
     * Shows the unread-comment banner with the count and the first notice's avatar, or hides it
     * when there are none; tapping the banner opens notice screen 82 for this forum.
     */
    private void refreshNotices() {
        topicManager = ForumDao.getInstance();
        List<ForumTopic> itemArray = ForumNoticeCommentDao.getInstance().loadUnreadNotices(topicManager.getForumId());
        // Notices are loaded before this check; without the list view nothing is shown.
        if (topicListView == null) {
            return;
        }
        if (itemArray.size() > 0) {
            topicListView.setNoticeCommentLayoutVisible(View.VISIBLE);
            topicListView.setNoticeCommentText(itemArray.size());
            RequestOptions options = new RequestOptions();
            options.placeholder(DrawableRes2.avatar_default_mid);
            Glide.with(mContext).load(itemArray.get(0).getAvatarUrl()).apply(options).into(topicListView.getNoticeAvatarImageView());

            topicListView.getNoticeCommentLayout().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selector is given this forum and the cached forum list before the notice
                    // screen opens.
                    ForumSelector.getInstance().setSelectedForumId(topicManager.getForumId());
                    ForumSelector.getInstance().updateForumList(ForumDbManager.getInstance().getForums());
                    if (UserInfoManager.getInstance().getUserInfo().isK12 == 1) {
                        Bundle args = new Bundle();
                        args.putSerializable("singlePage", true);
                        args.putSerializable("targetPage", targetPage);
                        engine.putScreenArgs(args, ForumNoticeListScreen.TAG);
                    }
                    engine.showScreenWithHistory(82);//话题通知
                }
            });
        } else {
            topicListView.setNoticeCommentLayoutVisible(View.GONE);
        }
    }

    //把未读通知中的评论加入到对应话题中
    private void addNoticeCommentsToTopics() {
        AppLog.info("YN", "addNoticeCommentToTopicList");
        List<ForumTopic> noticeList = ForumNoticeCommentDao.getInstance().loadUnreadNotices(topicManager.getForumId());
        // Each unread notice not yet flagged becomes a comment saved to the database and appended
        // to its loaded topic; the notice is then flagged so a later pass skips it.
        if (noticeList.size() > 0) {
            AppLog.info("YN", "addNoticeCommentToTopicList " + noticeList.size());
            for (int i = 0; i < noticeList.size(); i++) {

                long topicId = noticeList.get(i).getTopicId();//通知对应评论的话题id
                long forumId = topicManager.getForumId();
                ForumTopic n = noticeList.get(i);
                if (n.isAdded()) {
                    continue;		//已加入过的通知跳过
                }
                ForumComment comment = new ForumComment(n.getCommentId(), 		//评论的ID号
                        n.getUserId(), 		//评论的用户ID号
                        n.getUserName(),
                        n.getReplyUserId(), //被回复者的ID
                        n.getReplyUserName(),		//被回复者的昵称
                        n.getContent(),		//评论的内容
                        n.getDate()		//时间
                );
                comment.setTopicId(topicId);
                comment.setForumId(forumId);
                // Saved even when its topic is not in the loaded list.
                topicManager.saveComment(comment);
                int size = topicManager.getTopics().size();
                for (int j = 0; j < size; j++) {
                    ForumTopic2 t = topicManager.getTopics().get(j);
                    // Added only when the topic is loaded and has no comment with this id; a
                    // notice for comment 55 already present in topic 7 adds nothing.
                    if (topicId == t.getId() && !containsComment(comment.getId(), t.getComments())) {
                        t.getComments().add(comment);
                    }
                }
                n.setAdded(true);

            }
        }
    }


    /**
     * Linear search by id; an empty list gives false.
     */
    private boolean containsComment(long commentId, List<ForumComment> al) {
        boolean contains = false;
        for (int i = 0; i < al.size(); i++) {
            if (al.get(i).getId() == commentId) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    //向服务器请求论坛话题Id
    private void requestTopicIds(boolean toRefresh) {
        AppLog.info(TAG, "refreshTopicIds()");
        // The phase is set before sending so the timeout and reply handlers know which load this
        // is.
        loadState = toRefresh ? 1 : 2;
        ForumBrowseProtocol pro = new ForumBrowseProtocol();
        pro.command = 0x4103;
        pro.forumId = topicManager.getForumId();
        pro.mode = (toRefresh ? (byte) 1 : (byte) 2);
        // Refresh sends the id from getRefreshTopicId; next page sends the id of the last loaded
        // topic, so the list must not be empty then. With 20 topics the 20th topic's id is sent.
        pro.topicId = (toRefresh ? getRefreshTopicId() : topicManager.getTopics().get(topicManager.getTopics().size() - 1).getId());
        pro.schoolId = topicManager.getSchoolId();
        pro.type = (byte) topicManager.getSortType();
        AppLog.verbose("loadForum refreshTopicIds" + " forumId=" + pro.forumId + " topicId=" + pro.topicId + " schoolId=" + pro.schoolId + " forumType=" + pro.type);
        byte[] bytes = pro.clientPack();
        // A null packet sends nothing; any timer already started still fires.
        if (bytes != null) {
            engine.sendMessage(new ServiceRequest(1, 0, bytes));
        }
    }

    /**
     * With 25 topics this returns the id at index 9, the tenth; with 7, the id at index 6; with
     * none, 0.
     */
    public long getRefreshTopicId() {

        int listSize = topicManager.getTopics().size();
        long id = 0;
        //超过一页时取第10条，否则取最后一条
        if (listSize > 10) {
            ForumTopic2 topic = topicManager.getTopics().get(9);
            id = topic.getId();
        } else if (listSize <= 10 && listSize > 0) {
            ForumTopic2 topic = topicManager.getTopics().get(listSize - 1);
            id = topic.getId();
        }
        AppLog.info(TAG, "**getRefreshTopicId id=" + id);
        return id;
    }


    /**
     * The requery flag is not used; notices are reread and merged into topics before the list
     * redraws.
     */
    @Override
    public void refresh(boolean requery) {
        refreshNotices();
        addNoticeCommentsToTopics();
        if (topicAdapter != null) {
            topicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rereads notices and redraws; unlike refresh, notice comments are not merged into topics
     * here.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppLog.info(TAG, "TopicList onResume mContentListAdapter" + topicListView.getAdapter());
        refreshNotices();
        if (topicAdapter != null) {
            topicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Saves a pending camera photoPath under key "path" in the "data" preferences with a
     * synchronous commit before the fragment pauses.
     */
    @Override
    public void onPause() {
        if (photoPath != null) {
            if (sharedPrefs == null) {
                sharedPrefs = rootView.getContext().getSharedPreferences("data", 0);
            }
            SharedPreferences.Editor editor = sharedPrefs.edit();
            AppLog.info(TAG, "onPause: photoPath 2" + photoPath);
            editor.putString("path", photoPath);
            editor.commit();
        }
        super.onPause();
    }

    /**
     * Opens screen 68 for a video post: max count 1, an emptied video draft and isTextPublish
     * false.
     */
    public void startPhotoBrowser() {
        PhotoBucketState.getInstance().setMaxCount(1);
        engine.setCurrentScreen(this);
        VideoDraftManager.getInstance().clear();
        engine.isTextPublish = false;//视频
        engine.showScreenWithHistory(68);
    }

    /**
     * Starts a text post with at most one image and empty upload content; a set targetPage selects
     * the target-aware popup.
     */
    public void startPublish() {
        PhotoBucketState.getInstance().setMaxCount(1);
        engine.setCurrentScreen(this);
        PhotoUploadManager.getInstance().setContent("");
        engine.isTextPublish = true;//文字
        if (targetPage != null) {
            showPopupForTarget(false, targetPage);
        } else {
            showPopup(false);
        }
    }

    /**
     * Saves the cached forums and the DAO's state into the map.
     */
    @Override
    protected void onSaveInstanceMap(HashMap<String, Object> outState) {
        AppLog.info(TAG, "ForumTopicListScreen onSaveInstanceMap()");
        ForumDbManager.getInstance().exportForums(outState);
        ForumDao.getInstance().toParams(outState);
    }

    /**
     * isRestore makes the next loadTopics show local data without the offline toast; showPage
     * clears it.
     */
    @Override
    protected void onRestoreInstanceMap(HashMap<String, Object> inState) {
        AppLog.info(TAG, "ForumTopicListScreen onRestoreInstanceMap()");
        isRestore = true;
        ForumDbManager.getInstance().restoreForums(inState);
        ForumDao.getInstance().fromParams(inState);
    }


    /**
     * Falls back to the default drawable when external storage is not mounted or the file cannot
     * be decoded.
     */
    private void applyForumBackground(ForumInfo forum) {//加载本地背景
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            Bitmap bitmap = BitmapFactory.decodeFile(forum.getBackgroundLocalPath());
            if (bitmap != null) {
                topicListView.getHeaderBackgroundView().setImageBitmap(bitmap);
            } else {
                setDefaultBackground();
            }
        } else {
            setDefaultBackground();
        }
    }

    /**
     * getTopicIdArray also fills the DAO's id lists. If any topics need details, a get-topic
     * request is sent and its reply finishes the load; otherwise deleteSelected runs and the local
     * list is shown.
     */
    private void refreshTopicList(List<ForumBrowseProtocol.Topic> newTopicList, boolean toRefresh) {
        AppLog.info(TAG, "refreshTopicList");
        long topicIdArray[] = getTopicIdArray(newTopicList);
        if (topicIdArray != null && topicIdArray.length > 0) {
            getTopicInfoList(topicIdArray, toRefresh, topicManager.getForumId(), topicManager.getSortType());
        } else {
            topicManager.deleteSelected();
            topicManager.loadTopics();
            showPage();
        }
    }

    /**
     * Order: fetched topics are saved, deleteSelected runs, then the list reloads the first page
     * on refresh or appends the next page otherwise.
     */
    private void replaceTopics(List<ForumGetTopicProtocol.Topic> topics, boolean refresh) {
        AppLog.info(TAG, "replaceData");
        topicManager.saveTopics(topics);
        topicManager.deleteSelected();
        if (refresh) {
            topicManager.loadTopics();
        } else {
            topicManager.loadMoreTopics();
        }
    }

    /**
     * Restored state or no network uses the database and stops the spinner after 500 ms; otherwise
     * the browse request goes out and its reply continues the load.
     */
    private void loadTopics(boolean refresh) {
        if (isRestore || !AppUtils.isNetworkAvailable(engine.getActivity())) {//恢复状态或无网络时加载本地数据
            topicManager.loadTopics();
            if (!isRestore) {
                Toast.makeText(engine.getActivity(), getString(StringRes2.forum_refresh_page_net_disconn_tip), Toast.LENGTH_SHORT).show();
            }
            showPage();
            refreshHandler.sendEmptyMessageDelayed(0, 500);
        } else {
            requestTopicIds(refresh);
        }
    }

    /**
     * Ends the progress dialog, creates the adapter on first call over ForumDao's topic list,
     * rebinds it and its listeners, sets up the footer, and shows the empty layout when no topics
     * are loaded. It runs after each load, so the listeners are replaced each time.
     */
    private void showPage() {
        AppLog.info(TAG, "showPage() TopicListManager.getInstance().getTopicList()=" + ForumDao.getInstance().getTopics().size());
        isRestore = false;
        cancelInProgress();
        if (topicAdapter == null) {
            topicAdapter = new TopicListAdapter(mContext, ForumDao.getInstance().getTopics());
        }

        topicListView.setAdapter(topicAdapter);
        topicAdapter.notifyDataSetChanged();
        topicAdapter.setOnCommentActionListener(new TopicListAdapter.CommentActionListener() {

            @Override
            public void onAction(View syncButton, int topicPos, int commentPos) {
                // Comment index -1 comes from the topic's action button and opens the like menu; a
                // comment index opens reply or delete.
                if (commentPos == -1) {
                    showLikeMenu(syncButton, topicPos, commentPos);

                } else {
                    onCommentClicked(syncButton, topicPos, commentPos);
                }
            }
        });

        topicAdapter.setOnDeleteClickListener(new TopicListAdapter.DeleteClickListener() {
            @Override
            public void onDelete(int topicPos) {
                //删除话题及其下的所有评论
                showDeleteTopicDialog(topicPos);
            }
        });

        topicAdapter.setOnImageItemClickListener(new TopicListAdapter.ImageItemClickListener() {

            @Override
            public void onImageClick(int topicPos, int pos) {

                // The image viewer gets the topic's image list and the tapped index.
                UploadImageState.getInstance().setImageList(topicManager.getTopics().get(topicPos).getImages());
                UploadImageState.getInstance().setCount(pos);
                engine.showScreenWithHistory(70);
            }

        });

        topicAdapter.setOnReplyListener(new TopicListAdapter.CommentReplyListener() {

            @Override
            public void onReply(long userId, String userName, String avatarMid) {
                AppLog.info(TAG, "authorId=" + userId);

                // The author is added to the page state's item list before detail screen 71 opens.
                ForumPageState.getInstance().getItems().add(new ForumAuthor(userId, userName, avatarMid, 0));
                if (UserInfoManager.getInstance().getUserInfo().isK12 == 1) {
                    Bundle args = new Bundle();
                    args.putSerializable("singlePage", true);
                    args.putSerializable("targetPage", targetPage);
                    engine.putScreenArgs(args, ForumDetailScreen.TAG);
                }

                engine.showScreenWithHistory(71);
            }
        });


        topicAdapter.setOnCommentLongClickListener(new TopicListAdapter.CommentLongClickListener() {

            @Override
            public void onCommentLongClick(int topicPos, int commentPos, View longClickcCommentView) {
                AppLog.info(TAG, "topicPos=" + topicPos + ", commentPos=" + commentPos);
                // Negative indices ignore the press. A press that ends a drag clears the drag flag
                // and shows no dialog.
                if (topicPos >= 0 && commentPos >= 0) {
                    if (suppressContextMenu) {
                        suppressContextMenu = false;
                        return;
                    }
                    showCopyDialog();
                    copyText = topicManager.getTopics().get(topicPos).getComments().get(commentPos).getContent();
                }
            }
        });

        topicAdapter.setOnContentClickListener(new TopicListAdapter.ContentClickListener() {

            @Override
            public void onContentClick(String topicContent) {

                ForumDraftManager.getInstance().setContent(topicContent);
                engine.showScreenWithHistory(84);
            }
        });

        topicAdapter.setOnThumbnailClickListener(new TopicListAdapter.ThumbnailClickListener() {
            @Override
            public void onClick(int topicPos) {
                AppLog.info("itper", "点击了班级圈视频");
                VideoDraftManager.getInstance().setVideoPath(topicManager.getTopics().get(topicPos).getVideoUrl());
                VideoDraftManager.getInstance().setPreviewImagePath(topicManager.getTopics().get(topicPos).getVideoImage());
                engine.showScreenWithHistory(155);
            }
        });

        topicListView.setOnRefreshListener(this);
        // The footer is inflated once and added only when the list has none, since showPage runs
        // many times.
        if (footerView == null) {
            footerView = (TopicListFooterView) engine.getActivity().getLayoutInflater().inflate(LayoutRes.forum_pull_listview_footer, null);
        }
        if (topicListView.getFooterViewsCount() <= 0) {
            topicListView.addFooterView(footerView);
        }

        //点击底部加载下一页
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                footerView.setMoreTextContent(getString(StringRes2.text_loading));
                footerView.setProgressBarVisible(View.VISIBLE);
                // Online the timer starts and the next page is requested; offline more topics come
                // from the database, with the same footer handling as scroll loading.
                if (checkNetConnected(false)) {
                    startTimer();
                    requestTopicIds(false);
                } else {
                    int count = topicManager.loadMoreTopics();
                    loadState = 4;
                    if (count == 0) {
                        showLoadFailure(true);
                    } else {
                        resetFooter();
                    }
                }
            }
        });
        formatFooter();
        if (topicManager.getTopics().size() > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            // The empty tip depends on the network: no topics while online shows the empty-forum
            // tip, offline the connection tip.
            emptyTextView.setText(checkNetConnected(false) ? StringRes2.empty_forum_topic_tip : StringRes2.net_conn_failed_forum_tip);
        }
        // Shown topics are marked read for this forum.
        ForumNoticeTopicDao.getInstance().markTopicsRead(topicManager.getForumId());
    }

    /**
     * Shows the more footer only when the topic count is a nonzero multiple of 10: 20 shows it, 15
     * or 0 hide it.
     */
    private void formatFooter() {
        int totalItemCount = ForumDao.getInstance().getTopics().size();
        int size = totalItemCount % 10;
        AppLog.info(TAG, "formatFooter size = " + totalItemCount + "size % FORUM_DEF.TOPIC_PAGE_SIZE=" + size);
        if (totalItemCount <= 0 || size != 0) {
            footerView.setSelfVisible(View.GONE);
            topicListView.setFooterDividersEnabled(false);
        } else {
            footerView.setMoreTextContent(getString(StringRes2.more));
            footerView.setProgressBarVisible(View.GONE);
            footerView.setSelfVisible(View.VISIBLE);
            topicListView.setFooterDividersEnabled(true);
        }
    }

    /**
     * Re-enables scroll loading, redraws, re-adds the footer if it is absent and recomputes its
     * visibility.
     */
    private void resetFooter() {
        canLoadMore = true;
        topicAdapter.notifyDataSetChanged();
        if (topicListView.getFooterViewsCount() <= 0) {
            topicListView.addFooterView(footerView);
        }
        formatFooter();
    }

    /**
     * Removes every whitespace match and treats an empty result as blank, with a toast: " \n\t" is
     * blank, " a " is not.
     */
    private boolean isBlankText(String text) {
        Pattern pattern = Pattern.compile("\\s");
        Matcher matcher = pattern.matcher(text);
        String result = matcher.replaceAll("");
        if (result.equalsIgnoreCase("")) {
            Toast.makeText(engine.getActivity(), StringRes2.empty_msg_alarm, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * true means an offline next page found nothing locally (network tip); false means the server
     * had no more (no-more-data tip). Either way the footer returns to its tappable more state.
     */
    private void showLoadFailure(boolean isForumBrowse) {
        if (isForumBrowse) {
            Toast.makeText(engine.getActivity(), getString(StringRes2.forum_get_next_page_net_disconn_tip), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(engine.getActivity(), getString(StringRes2.tip_no_more_data), Toast.LENGTH_SHORT).show();
        }
        footerView.setMoreTextContent(getString(StringRes2.more));
        footerView.setProgressBarVisible(View.GONE);
        footerView.setSelfVisible(View.VISIBLE);
        topicListView.setFooterDividersEnabled(true);
    }

    /**
     * Inflates a fresh menu view and wires both items to LikeMenuListener; the popup is created on
     * first call and otherwise just takes the new view. The background follows the user's isK12
     * flag.
     */
    public void initLikeMenu() {//初始化赞/评论弹出菜单
        boolean k12 = UserInfoManager.getInstance().getUserInfo().isK12 == 1 ? true : false;
        likeMenuView = LayoutInflater.from(engine.getActivity()).inflate(LayoutRes.forum_like_comment_pop_menu, null);
        likeMenuView.setBackgroundDrawable(engine.getActivity().getResources().getDrawable(k12 ? DrawableRes2.round_rect_blue_menu_like : DrawableRes2.round_rect_gray_menu_like));
        likeMenuView.findViewById(IdRes2.pop_menu_item_send_like_rl).setOnClickListener(new LikeMenuListener());
        likeMenuView.findViewById(IdRes2.pop_menu_item_send_comment_rl).setOnClickListener(new LikeMenuListener());
        if (likeMenuPopup == null) {
            // Measuring with unspecified specs gives the content's natural width; the height is
            // the fixed menuHeight.
            likeMenuView.measure(0, 0);
            //宽度自适应
            likeMenuPopup = new PopupWindow(likeMenuView, likeMenuView.getMeasuredWidth(), menuHeight, true);
            likeMenuPopup.setBackgroundDrawable(new BitmapDrawable());
        } else {
            likeMenuPopup.setContentView(likeMenuView);
        }
        likeMenuPopup.setOutsideTouchable(true);
        likeMenuPopup.setFocusable(false);
        likeMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }

        });

    }


    /**
     * Refreshes the menu for the topic at topicPos: tags the items with topic index, comment index
     * and liked flag, sets colors and icons by the isK12 flag, then toggles the popup, showing it
     * beside the tapped button or dismissing it if already shown.
     */
    private void showLikeMenu(View syncButton, int topicPos, int commentPos) {
        if (likeMenuPopup != null) {
            boolean isLiked = topicManager.isLikedAt(topicPos, currentUser.getUserId());
            boolean k12 = UserInfoManager.getInstance().getUserInfo().isK12 == 1 ? true : false;
            int[] valObjects = new int[]{topicPos, commentPos, (isLiked ? 1 : 0)};
            View viewById = likeMenuView.findViewById(IdRes2.pop_menu_item_send_like_rl);
            viewById.setTag(valObjects);
            View viewBySeparator = likeMenuView.findViewById(IdRes2.pop_menu_item_send_like_separator);
            if (k12) {
                viewBySeparator.setBackgroundDrawable(null);
                viewBySeparator.setBackgroundColor(engine.getActivity().getResources().getColor(ColorRes2.send_like_indicator_color));
            } else {
                viewBySeparator.setBackgroundColor(0);
                viewBySeparator.setBackgroundDrawable(engine.getActivity().getResources().
                        getDrawable(DrawableRes2.pop_menu_icon_forum_divider_vertical_line));
            }
            TextView replycommentTextView = (TextView) likeMenuView.findViewById(IdRes2.pop_menu_item_comment_tv);
            replycommentTextView.setTextColor(engine.getActivity().getResources().
                    getColor(k12 ? ColorRes2.tabbar_selected_text_color : ColorRes2.gray));


            // Only a forum with no comment limit (0) offers commenting from this menu. Otherwise the
            // comment text is hidden and its tag is not refreshed.
            int val = ForumDao.getInstance().getForumType();
            if (val == 0) {
                replycommentTextView.setVisibility(View.VISIBLE);
                viewById = likeMenuView.findViewById(IdRes2.pop_menu_item_send_comment_rl);
                viewById.setTag(valObjects);
            } else {
                replycommentTextView.setVisibility(View.GONE);
            }

            // Compound drawables need explicit bounds; each icon gets a 14 dp square.
            int dimensionPixelSize = AppUtils.dipToPx(engine.getActivity(), 14.0F);

            TextView likeTextView = (TextView) likeMenuView.findViewById(IdRes2.pop_menu_item_like_tv);
            likeTextView.setTextColor(engine.getActivity().getResources().getColor(k12 ? ColorRes2.tabbar_selected_text_color : ColorRes2.gray));
            // A liked topic offers cancel with a solid icon; otherwise like with an outline icon.
            if (isLiked) {
                likeTextView.setText("取消");
                Drawable drawable = engine.getActivity().getResources().getDrawable(k12 ? DrawableRes2.forum_like_solid : DrawableRes2.pop_menu_icon_forum_like_solid);
                drawable.setBounds(0, 0, dimensionPixelSize, dimensionPixelSize);
                likeTextView.setCompoundDrawables(drawable, null, null, null);
            } else {
                likeTextView.setText("赞");
                Drawable drawable = engine.getActivity().getResources().getDrawable(k12 ? DrawableRes2.forum_like_strock : DrawableRes2.pop_menu_icon_forum_like);
                drawable.setBounds(0, 0, dimensionPixelSize, dimensionPixelSize);
                likeTextView.setCompoundDrawables(drawable, null, null, null);
            }

            TextView replyTextView = (TextView) likeMenuView.findViewById(IdRes2.pop_menu_item_comment_tv);
            Drawable drawable = engine.getActivity().getResources().
                    getDrawable(k12 ? DrawableRes2.icon_forum_comment_strock : DrawableRes2.pop_menu_icon_forum_comment);
            drawable.setBounds(0, 0, dimensionPixelSize, dimensionPixelSize);
            replyTextView.setCompoundDrawables(drawable, null, null, null);

            if (!likeMenuPopup.isShowing()) {
                //获得图标位置
                int[] xy = new int[2];
                // With Gravity.RIGHT the x offset counts from the right edge, so screenWidth minus
                // the button's x puts the menu's right edge at the button's left. On a 1080 px
                // screen with the button at x 900, y 600, 60 px tall and a 100 px menu, the offset
                // is 180 and the top is 600 + 30 - 50 = 580.
                syncButton.getLocationOnScreen(xy);
                AppLog.info(TAG, "xy[0]=" + xy[0] + ", xy[1]=" + xy[1]);
                int pos = this.topicListView.getPositionForView(syncButton);
                int firstVisiblePosition = this.topicListView.getFirstVisiblePosition();
                final Rect topicListTopArea = new Rect();
                View childAt = this.topicListView.getChildAt(pos -
                        firstVisiblePosition);
                childAt.getGlobalVisibleRect(topicListTopArea);
                this.menuBottom = topicListTopArea.bottom;
                //菜单右对齐到图标左侧，垂直方向与图标居中
                likeMenuPopup.showAtLocation(syncButton, Gravity.RIGHT | Gravity.TOP,
                        screenWidth - xy[0], xy[1] + syncButton.getHeight() / 2 - likeMenuPopup.getHeight() / 2);
                engine.trackEvent("/life/circle/comment", "话题评论");//统计
            } else {
                // A second tap on the button while the menu shows closes it.
                likeMenuPopup.dismiss();
            }
        }
    }

    /**
     * Returns null without a dialog when offline. Stores the topic index and id first, since the
     * confirm button and the delete reply both read them; the message differs when the topic has
     * comments.
     */
    public Dialog showDeleteTopicDialog(int topicPos) {
        if (!checkNetConnected(true)) {
            return null;
        }
        selectedTopicPos = topicPos;
        selectedTopicId = topicManager.getTopics().get(topicPos).getId();
        String msg = getString((topicManager.getTopics().get(topicPos).getComments().size() > 0) ?
                StringRes2.confirm_delete_topic_comment : StringRes2.confirm_delete_topic);
        AlertDialog ad = new AlertDialog.Builder(engine.getActivity()).setTitle(getString(StringRes2.tip)).setMessage(msg)
                .setPositiveButton(getString(StringRes2.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (!checkNetConnected()) {
                            return;
                        }
                        deleteTopic(selectedTopicId);
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(StringRes2.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
        return ad;
    }

    /**
     * Forum id and sort type come from ForumDao; the reply is applied in handleMessage through
     * selectedTopicPos and selectedTopicId.
     */
    private void deleteTopic(long topicId) {
        AppLog.info(TAG, "deleteTopic()");
        ForumDeletePublishProtocol pro = new ForumDeletePublishProtocol();
        pro.command = 0x4111;
        pro.topicId = topicId;
        pro.forumId = topicManager.getForumId();
        pro.type = (byte) topicManager.getSortType();
        byte[] bytes = pro.clientPack();
        if ((bytes != null)) {
            engine.sendMessage(new ServiceRequest(1, 0, bytes));
        }
    }

    @Override
    public void showInProgress(int messageId, boolean outSide, boolean cancleable) {
        showInProgress(getString(messageId), outSide, cancleable);
    }

    /**
     * Only the comment id is sent with forum and sort type; which list entry to remove on success
     * comes from selectedTopicPos and selectedCommentPos.
     */
    private void deleteComment(long commentId) {
        AppLog.info(TAG, "deleteComment commentId =" + commentId);
        ForumDeleteCommentProtocol pro = new ForumDeleteCommentProtocol();
        pro.command = 0x4113;
        pro.commentId = commentId;
        pro.forumId = topicManager.getForumId();
        pro.type = (byte) topicManager.getSortType();
        byte[] bytes = pro.clientPack();
        if ((bytes != null)) {
            engine.sendMessage(new ServiceRequest(1, 0, bytes));
        }
    }

    //启动20秒请求超时计时
    private void startTimer() {
        AppLog.info(TAG, "startTimer .");
        // Each call supersedes earlier pending timeouts, because only the newest timestamp is
        // matched; older messages stay queued but do nothing.
        requestTimestamp = System.currentTimeMillis();
        Message msg = timeoutHandler.obtainMessage();
        msg.what = 0;
        msg.obj = requestTimestamp;
        timeoutHandler.sendMessageDelayed(msg, 20000);
    }

    /**
     * Sent without waiting on a reply here; loadForum works from the cached forums loaded from the
     * database.
     */
    private void getForumList() {
        AppLog.info(TAG, "getForumList()");
        ForumListProtocol pro = new ForumListProtocol();
        pro.command = 0x4101;
        byte[] bytes = pro.clientPack();
        if ((bytes != null)) {
            engine.sendMessage(new ServiceRequest(1, 0, bytes));
        }
    }

    //区分删除与新增的话题及评论，返回需要获取详情的话题id
    private long[] getTopicIdArray(List<ForumBrowseProtocol.Topic> topics) {
        // All four DAO id lists are cleared so each browse reply starts fresh.
        topicManager.getTopicIds().clear();
        topicManager.getAddTopicIds().clear();
        topicManager.getCommentIds().clear();
        topicManager.getCommentTopicIds().clear();

        AppLog.info(TAG, "list.size()=" + topics.size());

        for (int i = 0; i < topics.size(); i++) {
            // A topic flagged 2 is only recorded by id and gets no detail request; any other topic
            // is requested, and its comments flagged 2 are recorded as pairs at the same index in
            // the comment-topic and comment id lists. Topics 5 (flag 2) and 6 (flag 1, comment 40
            // flagged 2) give [5] recorded, [6] requested and the pair (6, 40).
            if (topics.get(i).oper == 2) {
                topicManager.getTopicIds().add(topics.get(i).id);
            } else {
                topicManager.getAddTopicIds().add(topics.get(i).id);
                for (int k = 0; k < topics.get(i).comments.size(); k++) {
                    ForumBrowseProtocol.Comment comment = topics.get(i).comments.get(k);
                    if (comment.oper == 2) {
                        topicManager.getCommentTopicIds().add(topics.get(i).id);
                        topicManager.getCommentIds().add(comment.id);
                    }
                }
            }
        }
        AppLog.info(TAG, "manager.getAddTopicIds().size()=" + topicManager.getAddTopicIds().size());
        // The returned array keeps the server's order and is empty when every topic was flagged 2.
        long[] addTopicIdArray = new long[topicManager.getAddTopicIds().size()];
        for (int i = 0; i < topicManager.getAddTopicIds().size(); i++) {
            addTopicIdArray[i] = topicManager.getAddTopicIds().get(i);
        }
        return addTopicIdArray;
    }

    /**
     * mode carries refresh (1) or next page (2) through the server, so the get-topic reply branch
     * knows which load it answers.
     */
    private void getTopicInfoList(long[] topicIdArray, boolean refresh, long forumId, int type) {
        AppLog.info(TAG, "getTopicInfoList() topicIdArray.length" + topicIdArray.length);
        ForumGetTopicProtocol pro = new ForumGetTopicProtocol();
        pro.command = 0x4121;
        pro.mode = refresh ? (byte) 1 : (byte) 2;
        pro.topicIds = topicIdArray;
        pro.forumId = forumId;
        pro.type = (byte) type;
        AppLog.verbose("ForumGetTopicProtocol", "mode=" + pro.mode
                + " topicIds= " + pro.topicIds.length
                + " forumId=" + pro.forumId
                + " type=" + pro.type);
        byte[] bytes = pro.clientPack();
        if (bytes != null) {
            engine.sendMessage(new ServiceRequest(1, 0, bytes));
        }
    }

    /**
     * Records the topic index, and the comment index when given, for the reply handler, then opens
     * the reply box for the topic, the delete popup for the user's own comment, or the reply box
     * for someone else's. syncButton is not read.
     */
    private void onCommentClicked(View syncButton, int topicPos, int commentPos) {
        ForumTopic2 commentedTopic = topicManager.getTopics().get(topicPos);
        selectedTopicPos = topicPos;
        if (commentPos == -1) {  //评论话题
            showReplyBox(topicPos, -1);
        } else {
            ForumComment comment = commentedTopic.getComments().get(commentPos);
            selectedCommentPos = commentPos;
            if (comment.getUserId() == currentUser.getUserId()) {//自己的评论则弹出删除
                AppLog.info(TAG, "checkPopupWindowToShow comment.getId()=" + comment.getId());
                showDeleteCommentPopup(comment.getId());
            } else {
                showReplyBox(topicPos, commentPos);
            }
        }
    }


    /**
     * The topic id comes from the topic at pendingLikePos, and the reply is applied through that
     * same index.
     */
    private void publishLike(long topicId) {
        AppLog.info(TAG, "publishLike() topicId=" + topicId);
        ForumPublishLikeProtocol pro = new ForumPublishLikeProtocol();
        pro.command = 0x4109;
        pro.forumid = topicManager.getForumId();
        pro.topicid = topicId;
        pro.type = (byte) topicManager.getSortType();
        byte[] bytes = pro.clientPack();
        if ((bytes != null)) {
            engine.sendMessage(new ServiceRequest(1, 0, bytes));
        }
    }


    private void cancelLike(long topicId) {
        AppLog.info(TAG, "cancelLike() topicId=" + topicId);
        ForumCancelLikeProtocol pro = new ForumCancelLikeProtocol();
        pro.command = 0x4131;
        pro.topicid = topicId;
        pro.forumId = topicManager.getForumId();
        pro.type = (byte) topicManager.getSortType();
        byte[] bytes = pro.clientPack();
        if ((bytes != null)) {
            engine.sendMessage(new ServiceRequest(1, 0, bytes));
        }
    }


    /**
     * replyCommentId 0 comments on the topic; any other value replies to that comment.
     */
    private void publishComment(long forumId, long topicId, long replyCommentId, String commentText) {
        AppLog.info(TAG, "publishComment()");
        ForumPublishCommentProtocol pro = new ForumPublishCommentProtocol();
        pro.command = 0x4107;
        pro.forumId = forumId;
        pro.topicId = topicId;
        pro.commentId = replyCommentId;
        pro.text = commentText;
        pro.type = (byte) topicManager.getSortType();
        byte[] bytes = pro.clientPack();
        if ((bytes != null)) {
            engine.sendMessage(new ServiceRequest(1, 0, bytes));
        }
    }

    /**
     * Claims the current screen on every call, visible or not, and reruns onInitData when becoming
     * visible after the views exist.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        AppLog.info("isVisibleToUser = " + isVisibleToUser);
        engine.setCurrentScreen(this);
        if (isVisibleToUser & viewCreated) {
            onInitData();
        }
    }

    /**
     * Becoming visible again with an adapter rereads notices, merges their comments and redraws;
     * hiding does nothing more.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden || topicAdapter == null) {
            return;
        }
        refreshNotices();
        addNoticeCommentsToTopics();
        topicAdapter.notifyDataSetChanged();
    }
}
