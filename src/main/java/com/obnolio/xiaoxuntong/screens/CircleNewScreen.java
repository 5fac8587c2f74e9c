/*
 * Forum home screen that shows the class and school hot topics, an ad carousel and an embedded
 * news page, and opens the forum and news screens. onCreateView binds the views, wires the click
 * listeners and then starts loading data. Hot topics are requested through the engine, and the
 * replies come back to handleMessage, which picks a branch by protocol type. A hot-topic reply
 * rebuilds both lists of ForumHotItemLayout rows, a delete reply clears them and asks again, and a
 * like or cancel-like reply updates ForumDao and notifies a row listener. The rows and layoutIndex
 * are shared between the request and reply paths.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.ForumCancelLikeProtocol;
import com.obnolio.microschool.protocol.ForumDeletePublishProtocol;
import com.obnolio.microschool.protocol.ForumGetHotTopicProtocol;
import com.obnolio.microschool.protocol.ForumPublishLikeProtocol;
import com.obnolio.xiaoxuntong.AppResources.ColorRes2;
import com.obnolio.xiaoxuntong.AppResources.IdRes2;
import com.obnolio.xiaoxuntong.AppResources.LayoutRes;
import com.obnolio.xiaoxuntong.AppResources.StringRes2;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.ad.AdDataManager;
import com.obnolio.xiaoxuntong.ad.AdModel;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.forum.ForumComment;
import com.obnolio.xiaoxuntong.forum.ForumDao;
import com.obnolio.xiaoxuntong.forum.ForumFlags;
import com.obnolio.xiaoxuntong.forum.ForumImage;
import com.obnolio.xiaoxuntong.forum.ForumLike;
import com.obnolio.xiaoxuntong.forum.ForumTopic2;
import com.obnolio.xiaoxuntong.message.ResourceUrlBuilder;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.CustomWebViewClient;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.widget.CarouselDiagramPage;
import com.obnolio.xiaoxuntong.widget.ForumHotItemLayout;
import com.obnolio.xiaoxuntong.widget.TopBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CircleNewScreen extends BaseScreenFragment implements View.OnClickListener {
    public static final String TAG = "CircleNewScreen";
    private Context context;
    private View rootView;

    private TopBar topBar;
    private CarouselDiagramPage carousel;
    private RelativeLayout classCircleLayout, schoolCircleLayout, newsTeacherLayout, newsExpertLayout;
    private TextView classMoreText, schoolMoreText;
    private LinearLayout classLayout, schoolLayout;

    private WebView topicWebView, newsWebView;
    private LinearLayout classAddLayout, schoolAddLayout;


    /**
     * Set to a fresh like record after a successful like reply, and cleared when a like reply
     * reports an error.
     */
    private ForumLike pendingLike = null;
    /**
     * Read once in onCreateView; its id and name are used to build and delete like records.
     */
    private UserInfo2 currentUser = null;

    private List<AdModel> adList = null;

    /**
     * 当前帖子 应该放到 单独的对象中
     */
    protected ForumTopic2 currentTopic = null;

    /**
     * Singleton forum store; the delete and like branches read its selected topic, so one must be
     * selected before those replies arrive.
     */
    private ForumDao forumManager = null;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The activity can be null while the fragment is detached, so the soft-input mode is only
        // set when one exists.
        if (engine.getActivity() != null) {
            engine.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); // 键盘弹出，输入框不被遮挡
        }


        rootView = inflater.inflate(LayoutRes.screen_circle_new, container, false);
        // Taken from the inflated view and later used to construct each ForumHotItemLayout row.
        context = rootView.getContext();
        // 论坛数据
        forumManager = ForumDao.getInstance();
        currentUser = UserInfoManager.getInstance().getUserInfo();


        // Views must be bound first, because the event and data steps use the fields that
        // onInitView fills.
        onInitView();
        onInitEvent();
        onInitData();

        return rootView;
    }

    @Override
    protected void onInitView() {
        topBar = rootView.findViewById(IdRes2.top_bar);
        topBar.setMode(1);
        topBar.getHomeLayout().setBackgroundColor(getResources().getColor(ColorRes2.page_bg_color));
        topBar.getLeftBtn().setVisibility(View.GONE);
        topBar.getTitle().setTextColor(Color.BLACK);
        topBar.getTitle().setText(StringRes2.text_forum);

        carousel = rootView.findViewById(IdRes2.lunbo_rl);

        classCircleLayout = rootView.findViewById(IdRes2.class_circle_layout);
        schoolCircleLayout = rootView.findViewById(IdRes2.school_circle_layout);
        newsTeacherLayout = rootView.findViewById(IdRes2.news_teacher_layout);
        newsExpertLayout = rootView.findViewById(IdRes2.news_expert_layout);
        classMoreText = rootView.findViewById(IdRes2.class_more);
        schoolMoreText = rootView.findViewById(IdRes2.school_more);

        newsWebView = rootView.findViewById(IdRes2.news_webView);
        topicWebView = rootView.findViewById(IdRes2.topic_webView);

        classLayout = rootView.findViewById(IdRes2.class_layout);
        schoolLayout = rootView.findViewById(IdRes2.school_layout);
        classAddLayout = rootView.findViewById(IdRes2.class_add_layout);
        schoolAddLayout = rootView.findViewById(IdRes2.school_add_layout);

    }


    @Override
    protected void onInitEvent() {

        classCircleLayout.setOnClickListener(this);
        schoolCircleLayout.setOnClickListener(this);
        newsTeacherLayout.setOnClickListener(this);
        newsExpertLayout.setOnClickListener(this);
        classMoreText.setOnClickListener(this);
        schoolMoreText.setOnClickListener(this);

    }

    @Override
    protected void onInitData() {
        // 热门话题数据
        requestHotTopics();
        // 轮播图
        adList = AdDataManager.getInstance().loadCarouselList(2);
        carousel.setAdList(adList);
        carousel.loadAdData();

        // The page address is the hot-news base, a slash, then the stored sid; a base "B" with sid
        // "42" gives "B/42".
        String forumUrl = ServerConfig.hotNewsUrl+"/"+PreferenceUtil.getInstance().getSid();
        loadWebPage(topicWebView,forumUrl);
    }

    /**
     * One listener per hot-topic row, in the order the rows were added: class topics first, then
     * school topics.
     */
    private List<ForumLikeListener> itemLayouts = new ArrayList<ForumLikeListener>();
    private int layoutIndex = 0;
    /**
     * 请求热点话题数据
     */
    private void requestHotTopics() {
        // Restarts row numbering at 0 for the next rebuild; itemLayouts itself is cleared when the
        // reply arrives.
        layoutIndex = 0;

        AppLog.info("","getForumHotList()");
        ForumGetHotTopicProtocol pack = new ForumGetHotTopicProtocol();
        pack.command = 16691;
        // If packing yields null, nothing is sent and the lists keep their current rows.
        byte[] respBody = pack.clientPack();
        if (respBody != null) {
            this.engine.sendMessage(new ServiceRequest(1, 0, respBody));
        }
    }

    @Override
    public void handleMessage(Bundle msg) {
        AppLog.info("","CircleNewScreen handleMessage");
        // The reply protocol object travels in the bundle under "pack"; types not matched below
        // are ignored.
        AbstractProtocol pack = (AbstractProtocol) msg.get("pack");
        if (pack instanceof ForumGetHotTopicProtocol) {
            ForumGetHotTopicProtocol pro = (ForumGetHotTopicProtocol) pack;

            AppLog.info("","CircleNewScreen handleMessage pro.error_code="+pro.errorCode+", pro.errorInfo="+pro.errorInfo);
            // 清空
            classAddLayout.removeAllViews();
            schoolAddLayout.removeAllViews();
            itemLayouts.clear();

            // 班级热点数据
            if(pro.classHottopics != null && pro.classHottopics.size()>0){
                classLayout.setVisibility(View.VISIBLE);
                showHotTopics(pro.classHottopics,true);
            }

            // 学校热点数据
            if(pro.schoolHotTopics != null && pro.schoolHotTopics.size()>0){
                schoolLayout.setVisibility(View.VISIBLE);
                showHotTopics(pro.schoolHotTopics,false);
            }
        }else if (pack instanceof ForumDeletePublishProtocol) {
            ForumDeletePublishProtocol pro = (ForumDeletePublishProtocol) pack;
            AppLog.info("","ForumDeletePublishProtocol pro.error_code="+pro.errorCode+", pro.errorInfo="+pro.errorInfo);
            if (pro.errorCode != 0) {
                Toast.makeText(this.engine.getActivity(), "",
                        Toast.LENGTH_SHORT).show();
            } else {
                // 清空，重新加载
                classAddLayout.removeAllViews();
                schoolAddLayout.removeAllViews();
                itemLayouts.clear();
                // The selected topic is removed from the local store by id before the lists are
                // requested again.
                forumManager.deleteTopic(forumManager.getSelectedTopic().getTopicId());
                this.requestHotTopics();// 重新加载
            }
        } else if (pack instanceof ForumPublishLikeProtocol) {
            ForumPublishLikeProtocol pro = (ForumPublishLikeProtocol) pack;
            AppLog.info("","ForumPublishLikeProtocol pro.errorCode="+pro.errorCode+", pro.errorInfo="+pro.errorInfo);
            if (pro.errorCode != 0) {
                this.pendingLike = null;
                Toast.makeText(this.engine.getActivity(), AppUtils.nullToEmpty(pro.errorInfo),
                        Toast.LENGTH_SHORT).show();
            } else {
                // 不再刷新，直接更新数据
                this.pendingLike = new ForumLike(currentUser.getUserId(),currentUser.getUserName(),new Date());
                this.pendingLike.setTopicId(forumManager.getSelectedTopic().getTopicId());
                forumManager.saveLike(this.pendingLike);
                forumManager.loadCurrentUserLikes(forumManager.getSelectedTopic());
                // 修改当前帖子数据，更新到第index个
                this.itemLayouts.get(forumManager.getUnreadTotal()).onLiked();
            }
        } else if (pack instanceof ForumCancelLikeProtocol) {
            ForumCancelLikeProtocol pro = (ForumCancelLikeProtocol) pack;
            AppLog.info("","ForumCancelLikeProtocol pro.errorCode="+pro.errorCode+", pro.errorInfo="+pro.errorInfo);
            if (pro.errorCode != 0) {
                Toast.makeText(this.engine.getActivity(), pro.errorInfo,
                        Toast.LENGTH_SHORT).show();
            } else {
                // 修改当前帖子数据，更新到第index个

                forumManager.deleteLike(forumManager.getSelectedTopic().getTopicId(),
                        forumManager.getSelectedTopic().getForumId(),
                    currentUser.getUserId());
                forumManager.removeLike(forumManager.getSelectedTopic(),currentUser.getUserId());

                this.itemLayouts.get(forumManager.getUnreadTotal()).onUnliked();
            }
        }
    }

    /**
     * 赞或取消赞 的回调函数
     */
    public interface ForumLikeListener{
        /**
         * 点赞成功后回调
         */
        public void onLiked();

        /**
         * 取消赞后回调
         */
        public void onUnliked();
    }


    /**
     * Converts each protocol topic into a ForumTopic2 with its likes, images and comments, wraps
     * it in a row, registers the row as a like listener and appends it to the class or school
     * container. currentTopic is overwritten on every pass and ends up holding the last topic.
     */
    private void showHotTopics(List<ForumGetHotTopicProtocol.Topic> list, boolean isClassTopic){
        for (ForumGetHotTopicProtocol.Topic topic : list){
            List<ForumLike> likes = new ArrayList<ForumLike>();
            for (ForumGetHotTopicProtocol.Like like : topic.likes) {
                likes.add(new ForumLike(like.author, like.authorName, like.time));
            }

            int type = isClassTopic ? 1:2;
            // The section is written back onto the protocol topic as type 1 for class topics or 2
            // for school topics, before the ForumTopic2 is built from it.
            topic.type = (byte) type;

            currentTopic = new ForumTopic2(topic.id,
                topic.forumId,
                topic.author,
                topic.authorName,
                topic.authorURL,
                topic.content,
                topic.time,
                topic.type,
                topic.video,
                topic.videoImage,
                topic.videoLength,
                likes);

            // 缩略图
            if (topic.thumbUrl != null && topic.imgUrl != null) {
                int extent = 3;
                // With more than three thumbnails, only the first two pairs are kept and an empty
                // third is added: 5 thumbnails give [t0, t1, ""] and three ForumImage entries.
                // With 2 thumbnails, extent is 2 and two entries are added.
                if (topic.thumbUrl.length > 3) {// 最大是 3张
                    topic.thumbUrl = new String[] { topic.thumbUrl[0],
                            topic.thumbUrl[1], "" };
                    topic.imgUrl = new String[] { topic.imgUrl[0],
                            topic.imgUrl[1], "" };
                } else {
                    extent = topic.thumbUrl.length;
                }

                for (int i = 0; i < extent; i++) {
                    ForumImage forumImage = new ForumImage(topic.thumbUrl[i], topic.imgUrl[i]);
                    currentTopic.getImages().add(forumImage);
                }
            }

            // 评论
            for (int i_comment = 0; i_comment < topic.comments.size(); i_comment++) {
                ForumGetHotTopicProtocol.Comment comment = topic.comments
                    .get(i_comment);
                ForumComment mComment = new ForumComment(
                    comment.id,
                    comment.author,
                    comment.authorName,
                    comment.replier,
                    comment.replyName,
                    comment.content,
                    comment.time);
                currentTopic.getComments().add(mComment);
            }

            ForumHotItemLayout view = new ForumHotItemLayout(this.context);
            // The post-increment gives the first row index 0, the second index 1, and so on across
            // both sections.
            view.setData(this.currentTopic,true, layoutIndex++);
            itemLayouts.add(view);

            if(isClassTopic){
                classAddLayout.addView(view);
            }else{
                schoolAddLayout.addView(view);
            }
        }
    }



    /**
     * Configures the WebView and loads the given url. Online, it always fetches fresh content;
     * offline, it falls back to cached content. JavaScript and DOM storage are enabled, and mixed
     * content runs in compatibility mode on API 21 and above.
     */
    private void loadWebPage(WebView webView, String url) {

        WebSettings settings = webView.getSettings();

        if (Engine.getInstance().isNetworkAvailable()) {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }


        webView.setWebViewClient(new CustomWebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url1) {
                AppLog.verbose("",""+url1);
                // The sid is everything before the marker, minus the one separator character in
                // front of it: "X/open_in_app_news" has the marker at index 2, so the sid is "X".
                if (url1.contains("open_in_app_news")) {// 打开消息
                    ResourceUrlBuilder screenParams = new ResourceUrlBuilder();
                    String sid = url1.substring(0, url1.indexOf("open_in_app_news") - 1);
                    screenParams.sid = sid;
                    screenParams.loaded = false;
                    screenParams.closeOnBack = true;
                    screenParams.showTitle = true;

                    // The parameters must be set before the screen is shown, because that screen
                    // is opened with whatever parameters are set on the engine.
                    engine.setScreenParams(screenParams);
                    engine.showScreenWithHistory(98);
                    // Returning true stops the WebView from loading the intercepted url itself.
                    return true;
                } else if (url1.contains("open_app_login_tab")) {
                    engine.showScreen(1, false);
                    return true;
                }

                // Any other url is left to CustomWebViewClient.
                return super.shouldOverrideUrlLoading(view, url1);
            }
        });
        AppLog.verbose("",""+url);
        webView.loadUrl(url);
    }

    /**
     * Unlike the WebView interception, this path supplies a url and marks the resource as already
     * loaded.
     */
    private void openNewsMessage(String sid, String resUrl) {
        ResourceUrlBuilder screenParams = new ResourceUrlBuilder();
        screenParams.sid = sid;
        screenParams.url = resUrl;
        screenParams.loaded = true;
        screenParams.closeOnBack = true;

        this.engine.setScreenParams(screenParams);
        this.engine.showScreenWithHistory(98);
    }

    @Override
    public void refresh(boolean bSyn) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs on every visibility change, both hiding and showing, so the hot topics are
        // requested again each time.
        requestHotTopics();//重新加载
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onClick(View view) {
        // These are separate ifs rather than else-ifs. The class entry clears allowReplies and the
        // school entry clears allowPosting; both open the same screen, and neither flag is set
        // back to true here.
        if (view == classMoreText || view == classCircleLayout) {// 班级圈
            ForumFlags.allowReplies = false;
            engine.showScreenWithHistory(95);
        }
        if (view == schoolMoreText || view == schoolCircleLayout) {// 学校圈
            ForumFlags.allowPosting = false;
            engine.showScreenWithHistory(95);
        }
        if (view == newsTeacherLayout) {// 教育头条
            openNewsMessage(ServerConfig.educationNewsUrl, getString(StringRes2.news_teacher));
        }

        if (view == newsExpertLayout) {//专家话题
            openNewsMessage(ServerConfig.expertNewsUrl, getString(StringRes2.expert_topic));
        }
    }


}
