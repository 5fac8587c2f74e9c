/*
 * Turns a list into a pull-down control for fetching earlier messages. A header row is measured
 * and then hidden above the first item by negative top padding, and touch events drive a
 * four-value state that reveals it. While the list is at its top, dragging down moves the header
 * by half the finger distance. Passing the header height plus 20 pixels switches to release mode,
 * and lifting the finger then shows a spinner and calls the registered listener. The header stays
 * open until finishRefresh sets the state back to DONE and hides it. onScroll keeps
 * firstVisibleItem current for the touch handler.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;

/**
 * 
 * 消息列表下拉更新，只是用来拉取比现在更早的消息
 */
public class MsgPullListView extends ListView implements AbsListView.OnScrollListener{

    /**
     * Set when a pull gesture may start, which needs the list at its top; cleared on up or cancel.
     */
    private boolean dragging; // 是否触摸中
    /**
     * Updated by onScroll; 0 means the list is scrolled to its top, the only case where a drag can
     * begin.
     */
    private int firstVisibleItem; // 当前可见的第一个条目的id
    /**
     * Y where the current drag began, relative to this view; every pull distance is measured from
     * it.
     */
    private int touchStartY; // 开始触摸的屏幕Y坐标

    /**
     * Holds one of the four constants below; the field starts at 0, which is PULL_TO_REFRESH.
     */
    private int state; // 当前的状态值

    private static final int DONE = 3; // 状态常量：完成刷新
    private static final int RELEASE_TO_REFRESH = 1; // 状态常量：放开刷新
    private static final int PULL_TO_REFRESH = 0; // 状态常量：下拉刷新
    private static final int REFRESHING = 2; // 状态常量：正在刷新
    /**
     * Finger travel is divided by this, so the header moves half as far as the finger; e.g. a 200
     * pixel drag shifts the padding by 100.
     */
    private static final int RATIO = 2; // 实际的padding的距离与界面上偏移距离的比例
    private LinearLayout headerView; // 头布局view
    private ProgressBar progressBar; // 加载进度圈
    private RotateAnimation flipUpAnimation; // 向上旋转箭头的动画
    private RotateAnimation flipDownAnimation; // 向下旋转箭头的动画
    private int headerHeight; // 头布局的高度
    private int headerWidth; // 头布局的宽度
    private int headerPaddingTop; // 头布局原始的上边距
    private TextView statusText; // 头布局提示信息
    private TextView timeText; // 头布局刷新时间
    private ImageView arrowImage; // 头布局箭头
    
    /**
     * May be null; notifyRefresh then does nothing, though the header still enters REFRESHING.
     */
    public OnRefreshListener refreshListener; // 刷新接口工具

    private LayoutInflater inflater; // 布局解析器
    private int scrollState; // scrollView当前滚动的状态
    
    private long refreshStartTime = 0;
    private long previousRefreshTime = 0;
    /**
     * True from the move that enters RELEASE_TO_REFRESH until pull mode is shown again or the
     * finger lifts; tells updateHeaderState to play the flip-down arrow animation.
     */
    private boolean releasing; // 标记是否正在放开刷新

    /**
     * Both constructors run initViews, so the header is built, hidden and attached as soon as the
     * view exists.
     */
    public MsgPullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MsgPullListView(Context context, AttributeSet attrs, int defStyle) {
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
        flipUpAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setInterpolator(new LinearInterpolator());
        flipUpAnimation.setDuration(100);
        // Fill-after keeps the arrow at its final angle after the 100 ms rotation, so it stays
        // flipped while in release mode.
        flipUpAnimation.setFillAfter(true);

        // Reverse rotation, from -180 back to 0, used when the drag falls back below the release
        // distance.
        flipDownAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setInterpolator(new LinearInterpolator());
        flipDownAnimation.setDuration(100);
        flipDownAnimation.setFillAfter(true);

        // 解析get early msg header 布局并设置大小
        inflater = LayoutInflater.from(context);
        
        // Inflated with no parent, so it may have no layout params; measureView then supplies
        // match-parent width and wrap-content height.
        headerView = (LinearLayout) inflater.inflate(AppResources.LayoutRes.message_pull_list_head, null);

        arrowImage = (ImageView)headerView.findViewById(AppResources.IdRes2.pull_to_refresh_image);
        arrowImage.setMinimumWidth(50);
        arrowImage.setMinimumHeight(50);

        progressBar = (ProgressBar) headerView.findViewById(AppResources.IdRes2.pull_to_refresh_progress);
        statusText = (TextView)headerView.findViewById(AppResources.IdRes2.pull_to_refresh_text);
        timeText = (TextView) headerView.findViewById(AppResources.IdRes2.tv_pull_to_refresh_time);

        // Saved before the padding is changed below; REFRESHING restores this value to show the
        // header at its natural spacing.
        headerPaddingTop = headerView.getPaddingTop();
        measureView(headerView);

        // The measured height sets both the hidden offset and the release distance, so it has to
        // be read after measureView.
        headerHeight = headerView.getMeasuredHeight();
        headerWidth = headerView.getMeasuredWidth();
        // Negative top padding equal to the full height hides the header above the list; e.g. a
        // 120 pixel header gets padding -120.
        headerView.setPadding(headerView.getPaddingLeft(), -1 * headerHeight,
                headerView.getPaddingRight(), headerView.getPaddingBottom());
        headerView.invalidate();

        addHeaderView(headerView);
        // Registers this view as its own scroll listener so firstVisibleItem stays current;
        // another setOnScrollListener call would replace it.
        setOnScrollListener(this);
    }

    /**
     * 计算view大小的辅助方法
     * 
     * @param child
     */
    private void measureView(View child) {
        // Measures the header before it is laid out. Params with a positive fixed height give an
        // EXACTLY spec, while WRAP_CONTENT (-2) or MATCH_PARENT (-1) fail the > 0 test and give
        // UNSPECIFIED, so the view reports its natural height.
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The parent spec 0 is UNSPECIFIED with size 0, so a fixed width gives EXACTLY that width
        // and other widths are left unconstrained.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
                0 + 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 根据当前的状态更新头布局里的view
     * <p>
     * PS：在onTouchEvent事件中，根据偏移距离判断将要进行的动作，然后调用该方法进行更新
     */
    private void updateHeaderState() {
        // Only views change here, except that REFRESHING and DONE also set the header padding; in
        // pull and release modes onTouchEvent sets the padding after this call.
        switch (state) {
            case RELEASE_TO_REFRESH:
                arrowImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.VISIBLE);

                // Clearing first restarts the flip even if an earlier rotation is still running.
                arrowImage.clearAnimation();
                arrowImage.startAnimation(flipUpAnimation);

                statusText.setText(AppResources.StringRes2.release_to_get_msg_label);

                break;
            case PULL_TO_REFRESH:
                progressBar.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.VISIBLE);
                
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.VISIBLE);

                // Only a return from release mode flips the arrow back; entering pull mode from
                // DONE leaves it unrotated, which is why the flag exists.
                if (releasing) {
                    releasing = false;
                    ImageView indicator = arrowImage;
                    indicator.clearAnimation();
                    indicator.startAnimation(flipDownAnimation);
                }

                statusText.setText(AppResources.StringRes2.pull_to_get_early_msg_label);

                break;
            case REFRESHING:
                // Restores the saved padding so the whole header, spinner included, stays open
                // while the listener works.
                headerView.setPadding(headerView.getPaddingLeft(),
                        headerPaddingTop, headerView.getPaddingRight(),
                        headerView.getPaddingBottom());
                headerView.invalidate();

                progressBar.setVisibility(View.VISIBLE);
                
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.GONE);

                statusText.setText(AppResources.StringRes2.pull_to_refresh_refreshing_label);
                timeText.setVisibility(View.GONE);
                
                break;
            case DONE:
                // Hides the header again at the same offset used in initViews.
                headerView.setPadding(headerView.getPaddingLeft(),
                        -1 * headerHeight, headerView.getPaddingRight(),
                        headerView.getPaddingBottom());
                headerView.invalidate();

                progressBar.setVisibility(View.GONE);
                
                arrowImage.clearAnimation();
                // Resets the arrow image; clearing the animation also drops any rotation left by
                // fill-after.
                arrowImage.setImageResource(AppResources.DrawableRes2.drawable_arrow);
                
                statusText.setText(AppResources.StringRes2.pull_to_get_early_msg_label);

                timeText.setVisibility(View.VISIBLE);
                
                break;
        }
    }

    /**
     * 重置下拉item的头布局为初始状态
     */
    private void resetHeader() {
        state = DONE;
        updateHeaderState();
    }

    /**
     * 通知工具类刷新
     */
    private void notifyRefresh() {
        // The start time is recorded just before the callback, and only when a listener exists.
        if (refreshListener!=null) {
            refreshStartTime = System.currentTimeMillis();
            refreshListener.onRefresh();
        }
    }

    /**
     * 完成刷新方法，供外部调用
     */
    public void finishRefresh() {
        // Callers must call this after onRefresh's work ends. Until then the header stays open
        // and pulling is blocked. It changes views, so call it on the UI thread.
        resetHeader();
    }

    // 滚动listener
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
    }

    // 滚动状态listener
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Raw getAction() values are compared, and every path ends in super.onTouchEvent, so the
        // list keeps scrolling normally while the header is pulled.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A drag begins only when the list is at its top; otherwise the down is left to
                // normal scrolling.
                if (firstVisibleItem == 0 && !dragging) {
                    touchStartY = (int) ev.getY();
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release while refreshing or already done changes nothing; the spinner stays
                // until finishRefresh.
                if (state == REFRESHING || state == DONE) {

                } else if (state == PULL_TO_REFRESH) {
                    // Released short of the threshold: the header collapses and no refresh is
                    // requested.
                    state = DONE;
                    updateHeaderState();
                } else if (state == RELEASE_TO_REFRESH) {
                    // Released past the threshold: the header is opened first, then the listener
                    // is told.
                    state = REFRESHING;
                    updateHeaderState();
                    notifyRefresh();
                }
                dragging = false;
                releasing = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int temp = (int) ev.getY();
                int offset;
                // Starts a drag mid-gesture when the list reaches its top during the move,
                // measuring from this point so the header doesn't jump.
                if (!dragging && firstVisibleItem == 0) {
                    dragging = true;
                    touchStartY = temp;
                }
                // While REFRESHING, moves are ignored so the open header is not disturbed; the
                // else-if chain allows only one state change per event.
                if (state != REFRESHING && dragging) {
                    if (state == RELEASE_TO_REFRESH) {
                        // Moving back under header height + 20 while the distance is still
                        // positive returns to pull mode; at or above the start point the drag ends
                        // in DONE.
                        if (temp - touchStartY < headerHeight + 20
                                && (temp - touchStartY) > 0) {
                            state = PULL_TO_REFRESH;
                            updateHeaderState();
                        } else if (temp - touchStartY <= 0) {
                            state = DONE;
                            updateHeaderState();
                        }
                    } else if (state == PULL_TO_REFRESH) {
                        // Example with a 100 pixel header: a drag of 120 or more enters release
                        // mode and arms the flip-back animation.
                        if (temp - touchStartY >= headerHeight + 20) {
                            state = RELEASE_TO_REFRESH;
                            releasing = true;
                            updateHeaderState();
                        } else if (temp - touchStartY <= 0) {
                            state = DONE;
                            updateHeaderState();

                        }
                    } else if (state == DONE) {
                        // From DONE any downward distance starts pulling, so each new drag begins
                        // in pull mode.
                        if (temp - touchStartY > 0) {
                            state = PULL_TO_REFRESH;
                            updateHeaderState();
                        }
                    }
                    if (state == PULL_TO_REFRESH) {
                        // Example: header 100 and drag 60 give padding -100 + 30 = -70, so 30
                        // pixels of header show.
                        offset = -1 * headerHeight + (temp - touchStartY)
                                / RATIO;
                        headerView.setPadding(headerView.getPaddingLeft(),
                                offset, headerView.getPaddingRight(),
                                headerView.getPaddingBottom());
                        headerView.invalidate();
                    }
                    if (state == RELEASE_TO_REFRESH) {
                        // Same formula as pull mode; e.g. header 100 and drag 160 give 80 - 100 =
                        // -20, so the header is nearly fully out.
                        offset = (temp - touchStartY) / RATIO - headerHeight;
                        headerView.setPadding(headerView.getPaddingLeft(),
                                offset, headerView.getPaddingRight(),
                                headerView.getPaddingBottom());
                        headerView.invalidate();
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 配置刷新接口，供外部调用
     * 
     * @param refreshListener
     */
    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        // Replaces any earlier listener; passing null stops notifications.
        this.refreshListener = refreshListener;
    }

    /**
     * 刷新的接口工具类，供内部类调用
     * 
     */
    public interface OnRefreshListener {
        public void onRefresh();
    }

}
