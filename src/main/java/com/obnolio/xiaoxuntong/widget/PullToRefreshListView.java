/*
 * Adds a pull-to-refresh header to a list. Besides the progress row, the header holds a background
 * image, a portrait block and a new-message notice, which callers fill through the setters and
 * getters. At rest the header is shifted up only by the progress section's height, not by its full
 * height. Touch events drive a four-step state machine, with release armed at the progress height
 * plus 20 pixels and only while the list reports touch scrolling. Scroll events are passed on to
 * an optional forum listener, and any lift after a move of 2 or more pixels notifies the moved
 * listener.
 */
package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.util.AppLog;

/**
 * 
 *          下拉刷新的ListView
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * True while a pull can move the header; needs the list at its top, cleared on up or cancel.
     */
    private boolean dragging; // 是否触摸中

    private int firstVisibleItem; // 当前可见的第一个条目的id

    private int touchStartY; // 开始触摸的屏幕Y坐标
    
    /**
     * Set when entering release mode; cleared on the next pull-mode update or on lift.
     */
    private boolean releasing; // 标记是否正在放开刷新
    
    /**
     * Measured height of the progress section; the header's collapsed top padding is its negative.
     */
    private int progressHeight; // 进度圈布局的高度
    
    private int headerHeight; // 头布局的高度

    private int headerWidth; // 头布局的宽度

    /**
     * Drag distance that arms release, progressHeight + 20; e.g. a 60 pixel section needs 80
     * pixels of drag.
     */
    private int threshold; // 放开刷新的阙值

    /**
     * Starts at 0, which is PULL_TO_REFRESH; the constants below name the values.
     */
    private int state; // 当前的状态值

    /**
     * Last scroll state from onScrollStateChanged; release mode can be armed only in
     * SCROLL_STATE_TOUCH_SCROLL.
     */
    private int scrollState; // scrollView当前滚动的状态

    private OnMovedListener movedListener; // 移动接口工具
    private OnForumScrollListener forumScrollListener; // 滚动接口工具
    
    private ImageView headerBackground; // 头布局背景图片

    private LayoutInflater inflater; // 布局解析器

    private LinearLayout headView; // 头布局view

    private ProgressBar progressBar; // 加载进度圈

    public OnPullRefreshListener refreshListener; // 刷新接口工具

    private TextView pullText; // 头布局提示信息

    private TextView timeText; // 头布局刷新时间
    
    private FrameLayout headerImageContainer; // 头布局背景图片容器
    
    private RotateAnimation flipUpAnimation; // 向上旋转箭头的动画
    
    private RotateAnimation flipDownAnimation; // 向下旋转箭头的动画
    
    private LinearLayout progressLayout; // 进度圈布局
    
    /**
     * portrait_layout
     */
    private RelativeLayout portraitLayout;
    
    private TextView portraitText;
    
    private TextView portraitDetailText;
    
    private ImageView portraitImage;

    private static final int DONE = 3; // 状态常量：完成刷新

    private static final int RELEASE_TO_REFRESH = 1; // 状态常量：放开刷新

    private static final int PULL_TO_REFRESH = 0; // 状态常量：下拉刷新

    private static final int REFRESHING = 2; // 状态常量：正在刷新
    
    /**
     * Treated like REFRESHING: moves are ignored and a release changes nothing.
     */
    private static final int GETTING_EARLY_MSG = 4; // 状态常量：拉取更早消息中

    /**
     * A 3:1 damping, so a 90 pixel drag moves the header 30 pixels.
     */
    private static final int RATIO = 3; // 实际的padding的距离与界面上偏移距离的比例
    
    private int originalTopPadding;
    
    /**
     * 用于判断手指按下到抬起之间是否发生了移动
     */
    int touchDownY = 0;
    int touchUpY = 0;
    /**
     * Distances are absolute, so direction doesn't matter; 2 pixels on either axis counts as a
     * move.
     */
    int yDistance = 0;
    int touchDownX = 0;
    int touchUpX = 0;
    int xDistance = 0;
    /**
     * 留言条数和头像等
     */
    private TextView noticeText; // 留言条数
    private ImageView noticeAvatar; // 头像
    private LinearLayout noticeCommentLayout;
    
    
    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * 初始化方法
     * 
     * @param context
     */
    private void initViews(Context context) {

        // 旋转动画变量初始化
        flipUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setInterpolator(new LinearInterpolator());
        flipUpAnimation.setDuration(100);
        flipUpAnimation.setFillAfter(true);

        flipDownAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setInterpolator(new LinearInterpolator());
        flipDownAnimation.setDuration(100);
        flipDownAnimation.setFillAfter(true);

        // 解析头变量 Header 布局变量并设置大小
        inflater = LayoutInflater.from(context);
        // Inflated with no parent; measureView falls back to match-parent width and wrap-content
        // height when no params exist.
        headView = (LinearLayout) inflater.inflate(AppResources.LayoutRes.forum_pull_listview_head, null);

        headerBackground = (ImageView)headView.findViewById(AppResources.IdRes2.header_bg_iv);
        headerImageContainer = (FrameLayout)headView.findViewById(AppResources.IdRes2.header_zone);
        progressBar = (ProgressBar)headView.findViewById(AppResources.IdRes2.pull_to_refresh_progress);
        pullText = (TextView)headView.findViewById(AppResources.IdRes2.pull_to_refresh_text);
        timeText = (TextView)headView.findViewById(AppResources.IdRes2.tv_pull_to_refresh_time);
        portraitLayout = (RelativeLayout)headView.findViewById(AppResources.IdRes2.portrait_rl);
        portraitText = (TextView)headView.findViewById(AppResources.IdRes2.portrait_tv);
        portraitDetailText = (TextView)headView.findViewById(AppResources.IdRes2.portrait_detail_tv);
        portraitImage = (ImageView)headView.findViewById(AppResources.IdRes2.portrait_iv);
        // Recorded and logged here; REFRESHING opens the header with padding 0 rather than this
        // value.
        originalTopPadding = headView.getPaddingTop();
        AppLog.info("jdoe", "headContentOriginalTopPadding="+originalTopPadding);
        noticeCommentLayout = (LinearLayout)headView.findViewById(AppResources.IdRes2.notice_msg_ll);
        noticeText = (TextView)headView.findViewById(AppResources.IdRes2.notice_msg_tv);
        noticeAvatar = (ImageView)headView.findViewById(AppResources.IdRes2.notice_msg_avatar_iv);
        progressLayout = (LinearLayout)headView.findViewById(AppResources.IdRes2.progress_ll);

        // The progress section is measured on its own so its height can be read apart from the
        // whole header.
        measureView(progressLayout);
        measureView(headView);
        
        headerHeight = headView.getMeasuredHeight();

        headerWidth = headView.getMeasuredWidth();
        
        progressHeight = progressLayout.getMeasuredHeight();

        threshold = progressHeight + 20;

        // Shifts the header content up by the progress section's height rather than the full
        // header height, matching the DONE offset.
        headView.setPadding(headView.getPaddingLeft(), -1 * progressHeight, headView.getPaddingRight(), headView.getPaddingBottom());

        headView.invalidate();

        addHeaderView(headView);

        setOnScrollListener(this);
    }

    /**
     * 计算view大小的辅助方法
     * 
     * @param child
     */
    private void measureView(View child) {
        // Measures a view before layout: a positive fixed height gives an EXACTLY spec, while
        // WRAP_CONTENT or MATCH_PARENT give UNSPECIFIED so the natural height is reported.
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 根据当前的状态更新头布局里的view
     * <p>
     * PS：在onTouchEvent事件中，根据偏移距离判断将要进行的动作，然后调用该方法进行更新
     */
    private void updateHeaderState() {
        // Sets visibility and text for each state; only REFRESHING and DONE touch the padding,
        // while pull and release positions come from onTouchEvent after this call. Other values,
        // such as GETTING_EARLY_MSG, fall to default and change nothing.
        switch (state) {
            case RELEASE_TO_REFRESH:
                progressBar.setVisibility(View.GONE);
                pullText.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.VISIBLE);
                //公告广告图片拉出时保持显示
                headerBackground.setVisibility(View.VISIBLE);

                pullText.setText(AppResources.StringRes2.pull_to_refresh_release_label);
                AppLog.verbose("PullToRefreshListView", "Current state refresh release");
                break;

            case PULL_TO_REFRESH:
                progressBar.setVisibility(View.GONE);
                pullText.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.VISIBLE);
                headerBackground.setVisibility(View.VISIBLE);
                if (releasing) {
                    releasing = false;
                }
                pullText.setText(AppResources.StringRes2.pull_to_refresh_pull_label);
                AppLog.verbose("PullToRefreshListView", "Current status, pull-down refresh");
                break;

            case REFRESHING:
                // 显示headerbar区域
                headView.setPadding(headView.getPaddingLeft(), 0, headView.getPaddingRight(), headView.getPaddingBottom());
                headView.invalidate();
                
                progressBar.setVisibility(View.VISIBLE);

                pullText.setText(AppResources.StringRes2.pull_to_refresh_refreshing_label);

                timeText.setVisibility(View.GONE);

                AppLog.verbose("PullToRefreshListView", "Current state of being refreshed ...");
                break;

            case DONE:
                // Returns to the collapsed offset set in initViews.
                headView.setPadding(headView.getPaddingLeft(), -1 * progressHeight, headView.getPaddingRight(),
                        headView.getPaddingBottom());
                headView.invalidate();

                progressBar.setVisibility(View.GONE);
                pullText.setText(AppResources.StringRes2.pull_to_refresh_pull_label);
                timeText.setVisibility(View.VISIBLE);

                AppLog.verbose("PullToRefreshListView", "current state done");
                break;

            default:
                break;
        }
    }

    /**
     * 通知工具类刷新
     */
    private void notifyRefresh() {
        // Called after the header is already in REFRESHING; with no listener the spinner stays
        // until finishRefresh.
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * 完成刷新方法，供外部调用
     */
    public void finishRefresh() {
        // Must be called once the refresh work ends, on the UI thread since it changes views;
        // until then moves are ignored and the header stays open.
        state = DONE;
        updateHeaderState();
    }

    /**
     * Header child views are exposed so callers can set images or listeners on them directly.
     */
    public ImageView getHeaderBackgroundView() {
        return headerBackground;
    }

    public ImageView getNoticeAvatarImageView() {
        return noticeAvatar;
    }
    
    public View getNoticeCommentLayout() {
        return noticeCommentLayout;
    }

    public ImageView getPortraitImageView() {
        return portraitImage;
    }

    // 滚动的监听动作事件
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stored before forwarding so onTouchEvent has the current value; the forum listener gets
        // each call unchanged.
        this.firstVisibleItem = firstVisibleItem;
        if (forumScrollListener!=null) {
            forumScrollListener.onForumScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

    }

    // 滚动状态的监听动作事件
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (forumScrollListener!=null) {
            forumScrollListener.onForumScrollStateChanged(view, scrollState);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Each event goes on to super afterwards, so normal scrolling continues while the header
        // moves.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (firstVisibleItem == 0 && !dragging) {
                    touchStartY = (int) ev.getY();
                    dragging = true;
                }
                // Recorded on every down, unlike touchStartY, so movement is checked even when no
                // pull began.
                touchDownY = (int) ev.getY();
                touchDownX = (int) ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchUpY = (int) ev.getY();
                touchUpX = (int) ev.getX();
                yDistance = Math.abs(touchUpY-touchDownY);
                xDistance = Math.abs(touchUpX-touchDownX);
                // Example: down at (100, 300) and up at (101, 301) is a 1 pixel change on each
                // axis, so no callback; up at (100, 302) fires onMoved. Cancel counts the same as
                // up.
                if ((yDistance>=2 || xDistance>=2) && movedListener!=null) {
                    movedListener.onMoved();
                }                
                // A release while refreshing, fetching or done leaves the state alone.
                if (state == REFRESHING || state == GETTING_EARLY_MSG || state == DONE) {
                } else if (state == PULL_TO_REFRESH) {
                    state = DONE;
                    updateHeaderState();
                } else if (state == RELEASE_TO_REFRESH) {
                    // The header is opened before the listener is told.
                    state = REFRESHING;
                    updateHeaderState();
                    notifyRefresh();
                }
                dragging = false;
                releasing = false;
                break;

            case MotionEvent.ACTION_MOVE:
                int temp = (int) ev.getY();

                // A drag can begin mid-gesture once the list reaches its top; distance is then
                // measured from here.
                if (!dragging && firstVisibleItem == 0) {
                    dragging = true;
                    touchStartY = temp;
                }
                // 如果当前状态是正在刷新或者正在进行拉取早期留言则不进行处理
                if (state != REFRESHING && dragging && state != GETTING_EARLY_MSG) {                    
                    if (state == RELEASE_TO_REFRESH) {
                        // Moving back under the threshold with a positive distance returns to pull
                        // mode; at or above the start point the drag ends in DONE.
                        if (temp - touchStartY < threshold && (temp - touchStartY) > 0) {
                            state = PULL_TO_REFRESH;
                            updateHeaderState();

                        } else if (temp - touchStartY <= 0) {
                            state = DONE;
                            updateHeaderState();
                        }
                    } else if (state == PULL_TO_REFRESH) {
                        // Release needs both the distance and an active touch scroll; e.g. with
                        // threshold 80 a drag of 85 arms it only if the list reported
                        // SCROLL_STATE_TOUCH_SCROLL.
                        if (temp - touchStartY >= threshold && scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                            state = RELEASE_TO_REFRESH;
                            releasing = true;
                            updateHeaderState();
                        } else if (temp - touchStartY <= 0) {
                            state = DONE;
                            updateHeaderState();
                        }
                    } else if (state == DONE) {	// 完成状态下向下拉则进入下拉刷新状态
                    	// Any downward distance from the start begins a new pull.
                    	if (temp - touchStartY > 0) {
                            state = PULL_TO_REFRESH;
                            updateHeaderState();
                        }
                    }

                    // Example: progressHeight 60 and drag 90 give padding -60 + 30 = -30.
                    if (state == PULL_TO_REFRESH) {
                    	// temp - touchStartY 为手指拖动的距离，除以RATIO使头布局下拉的距离比手指移动的距离短
                        headView.setPadding(headView.getPaddingLeft(), -1 * progressHeight + (temp - touchStartY) / RATIO, headView.getPaddingRight(),
                                headView.getPaddingBottom());
                        // 给headView重绘
                        headView.invalidate();                         
                    }
                    // 同理
                    if (state == RELEASE_TO_REFRESH) {
                    	// Same offset as pull mode; e.g. drag 120 with progressHeight 60 gives 40
                    	// - 60 = -20.
                    	headView.setPadding(headView.getPaddingLeft(), (temp - touchStartY) / RATIO - progressHeight, headView.getPaddingRight(),
                                headView.getPaddingBottom());
                        headView.invalidate();
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 配置刷新接口，供外部调用
     * @param refreshListener
     */
    public void setOnRefreshListener(OnPullRefreshListener refreshListener) {
        // Replaces any earlier listener; with null a release opens the spinner but nothing is
        // called.
        this.refreshListener = refreshListener;
    }
    
    public void setMovedListener(OnMovedListener movedListener) {
        this.movedListener = movedListener;
    }
    
    /**
     * Use this rather than setOnScrollListener: the list registers itself as the scroll listener
     * and forwards each call to the one set here.
     */
    public void setForumOnScrollListener(OnForumScrollListener forumScrollListener) {
        this.forumScrollListener = forumScrollListener;
    }

    /**
     * 显示或隐藏整个头布局
     * @param isVisible
     */
    public void setHeadViewVisible(boolean isVisible) {
        // Shows or hides the whole header; the refresh state is left unchanged.
        if (isVisible){
        	headView.setVisibility(View.VISIBLE);
        } else {
        	headView.setVisibility(View.GONE);
        }
    }
    
    public void setHeaderImageVisible(boolean isVisible) {
        if (isVisible){
        	headerImageContainer.setVisibility(View.VISIBLE);
        } else {
        	headerImageContainer.setVisibility(View.GONE);
        }
    }
    
    /**
     * 供外部调用设置头布局中的留言条数
     * @param number
     */
    public void setNoticeCommentText(int number) {
        // The count is joined to a fixed label with no separator.
        noticeText.setText(number+"条新消息");
    }
    
    /**
     * 控制新消息布局的显示或隐藏
     * @param visibility
     */
    public void setNoticeCommentLayoutVisible(int visibility) {
        noticeCommentLayout.setVisibility(visibility);
        // Header dividers are off while the notice block shows and on otherwise;
        // setPortraitLayoutVisible writes the same flag, so the later call wins.
        setHeaderDividersEnabled(visibility != View.VISIBLE);
    }
    
    /**
     * 控制头像名称等个人信息布局的显示或隐藏
     * @param visibility
     */
    public void setPortraitLayoutVisible(int visibility) {
        portraitLayout.setVisibility(visibility);
        setHeaderDividersEnabled(visibility != View.VISIBLE);
    }
    
    /**
     * 供外部调用设置头布局中的用户名称
     * @param name
     */
    public void setPortraitText(String name) {
        portraitText.setText(name);
    }
    
    /**
     * 供外部调用设置头布局中的用户详细信息
     * @param detailInfos
     */
    public void setPortraitDetailText(String detailInfos) {
        portraitDetailText.setText(detailInfos);
    }
    
    /**
     * 触摸接口工具
     * 
     */
    public interface OnMovedListener {
        /**
         * Called on lift or cancel after a move of 2 or more pixels, whatever the refresh state.
         */
        public void onMoved();
    }
    
    public interface OnForumScrollListener {
        /**
         * Receives the scroll callbacks that this list keeps for itself.
         */
        public void onForumScrollStateChanged(AbsListView view, int scrollState);
        
        public void onForumScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }
    
    /**
     * 刷新的接口工具类，供内部类调用
     * 
     */
    public interface OnPullRefreshListener {

        public void onRefresh();

    }
}
