/*
 * Shows the details of the homework currently selected in the shared HomeworkManager. The screen
 * has a header view, a list of feedback entries, a commit button that slides away while the list
 * is scrolled, pull-to-refresh, an empty-state view and a full-screen photo preview. onCreateView
 * builds the views, wires the listeners, then calls loadHomework. Every reload goes through
 * refreshHandler.onRefreshBegin, and a successful fetch flows into showHomeworkDetail, which fills
 * the header and the adapter. The fetched result is kept in homeworkDetail so that submitting and
 * previewing can use it later, while commitButtonHidden and the two animation fields together
 * track the button's slide state.
 */
package com.obnolio.xiaoxuntong.screens.homework;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obnolio.microschool.protobuf.homework.DoHomeworkBean;
import com.obnolio.microschool.protobuf.homework.HomeworkDetailRes;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.homework.adapter.DoHomeworkAdapter;
import com.obnolio.xiaoxuntong.manager.audio.AudioPlayer;
import com.obnolio.xiaoxuntong.manager.homework.HomeworkManager;
import com.obnolio.xiaoxuntong.net.NetCallback;
import com.obnolio.xiaoxuntong.notice.NoticeStore;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.AppUtils2;
import com.obnolio.xiaoxuntong.util.view.scroll.ListScrollHelper;
import com.obnolio.xiaoxuntong.view.homework.MSEmptyView;
import com.obnolio.xiaoxuntong.view.homework.MSHomeworkDetailHeaderView;
import com.obnolio.xiaoxuntong.view.homework.PullRefreshHeaderView;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.obnolio.xiaoxuntong.widget.photoview.PhotoView;
import com.obnolio.xiaoxuntong.widget.photoview.PhotoViewCallbacks;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

public class HomeworkDetailScreen extends BaseScreenFragment {

    private static final String TAG = "a";

    /**
     * Singleton shared with other screens; it holds the current homework, the read-marking mode
     * and the need-refresh flag that this screen reads and resets.
     */
    private HomeworkManager homeworkManager;

    private View rootView;

    // 顶部栏
    private TopBar topBar;

    // 作业反馈列表
    private ListView feedbackListView;
    /**
     * Its items are replaced wholesale by showFeedbacks on each successful fetch.
     */
    private DoHomeworkAdapter feedbackAdapter;
    private MSHomeworkDetailHeaderView headerView;
    private View footerView;

    private Button commitButton;
    /**
     * True after hideCommitButton and false after showCommitButton; both methods return early when
     * already in the requested state, so repeated direction callbacks do not restart the
     * animation.
     */
    private boolean commitButtonHidden;
    /**
     * After any show or hide call at most one of these two is non-null, because each call cancels
     * and clears the opposite animation before building its own.
     */
    private Animation showAnimation;
    private Animation hideAnimation;

    private PhotoView photoView;
    // 大图地址
    private String thumbUrl;

    // 空页面
    private MSEmptyView emptyView;

    private PtrFrameLayout refreshLayout;

    /**
     * Null until the first fetch reaches showHomeworkDetail; submitHomework and previewThumbnail
     * both read it.
     */
    private HomeworkDetailRes homeworkDetail;

    /**
     * 构造函数
     */
    public HomeworkDetailScreen() {
        this.homeworkManager = HomeworkManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated with attachToRoot false because the fragment machinery attaches the returned
        // view itself.
        rootView = layoutInflater.inflate(AppResources.LayoutRes.homework_detail_screen, viewGroup, false);
        initViews();
        initListeners();
        // Must run after initViews and initListeners, since it immediately uses emptyView and the
        // refresh handler.
        loadHomework();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * With the photo preview open, the first back press only hides it; a second press runs
     * exitScreen.
     */
    @Override
    public void onBack() {
        // 查看照片时，先关掉照片预览
        if (photoView != null
                && photoView.getVisibility() == View.VISIBLE) {
            photoView.setVisibility(View.GONE);
        } else {
            exitScreen();
        }
    }

    @Override
    public void refresh(boolean manual) {}

    @Override
    public void handleMessage(Bundle message) {}

    /**
     * Only a transition to shown (hidden == false) can trigger a reload.
     */
    @Override
    public void onHiddenChanged(boolean boo) {
        super.onHiddenChanged(boo);
        handleVisibilityChange(boo);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the shared audio player whenever the screen pauses, so playback does not continue
        // behind other screens.
        AudioPlayer.getInstance().stop();
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * 初始化界面的各个组件
     */
    private void initViews() {
        topBar = (TopBar) rootView.findViewById(AppResources.IdRes2.top_bar);
        topBar.setMode(1);
        topBar.getTitle().setText(AppResources.StringRes2.homework_detail_title);
        // 隐藏右侧按钮
        topBar.getRightBtn().setVisibility(View.GONE);

        commitButton = (Button) rootView.findViewById(AppResources.IdRes2.btn_commit_homework);

        // 作业反馈列表
        feedbackListView = (ListView) rootView.findViewById(AppResources.IdRes2.lv_feedback);
        // The header is created once per fragment instance and reused if the view is rebuilt, so
        // it is removed before being added to avoid a duplicate header.
        if (null == headerView) {
            headerView = new MSHomeworkDetailHeaderView(
                    engine.getCurrentActivity().getBaseContext());
            headerView.setImageViewClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previewThumbnail();
                }
            });
        }
        feedbackListView.removeHeaderView(headerView);
        // Added as non-selectable, so it takes no item clicks but still shifts list positions by
        // one.
        feedbackListView.addHeaderView(headerView, null, false);
        // 列表尾部留白
        footerView = new View(getActivity().getBaseContext());
        footerView.setBackgroundColor(AppUtils2.getColorValue(AppResources.ColorRes2.transparent));
        // A transparent 10dp spacer below the last feedback row.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AppUtils2.dpToPx(getActivity().getBaseContext(), 10.0F));
        footerView.setLayoutParams(layoutParams);
        feedbackListView.removeFooterView(footerView);
        feedbackListView.addFooterView(footerView, null, false);

        feedbackAdapter = new DoHomeworkAdapter(engine.getCurrentActivity());
        feedbackListView.setAdapter(feedbackAdapter);

        // Teachers never see the commit button; the scroll callback also skips showing or hiding
        // it for them.
        commitButton.setVisibility(engine.isTeacher() ? View.GONE : View.VISIBLE);

        // 空View
        emptyView = (MSEmptyView) rootView.findViewById(AppResources.IdRes2.msev_empty);
        emptyView.hide();
        emptyView.setEmptyViewListener(emptyViewListener);

        // 下拉刷新
        PullRefreshHeaderView header = new PullRefreshHeaderView(engine.getCurrentActivity());
        refreshLayout = (PtrFrameLayout) rootView.findViewById(AppResources.IdRes2.ptrl_refresh);
        refreshLayout.setHeaderView(header);
        refreshLayout.setPtrHandler(refreshHandler);
        // The header is registered both as the visible view and as a UI handler, so it receives
        // pull-progress callbacks.
        refreshLayout.addPtrUIHandler(header);
        // Stops horizontal swipes from being read as a pull-down.
        refreshLayout.disableWhenHorizontalMove(true);

        // 点击查看大图
        photoView = (PhotoView) rootView.findViewById(AppResources.IdRes2.pv_photo_preview);
    }

    /**
     * 刷新的监听器
     */
    private PtrHandler refreshHandler = new PtrHandler() {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                         View header) {
            // A pull is allowed only when the list content is already scrolled to its top.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                    content, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // 检测网络，网络无连接时，无需请求网络
            if (!checkNetConnected(false)) {
                refreshLayout.refreshComplete();
                emptyView.show(MSEmptyView.DisplayType.NoNetWork);
                return;
            }

            // 刷新，下拉加载最新的内容
            boolean ret = homeworkManager.fetchDetail(homeworkManager.getCurrentHomework().homeworkID.longValue(), new NetCallback() {
                @Override
                public void onResult(Object result) {
                    refreshLayout.refreshComplete();
                    emptyView.hide();
                    // 处理查询结果
                    HomeworkDetailRes queryRes = (HomeworkDetailRes) result;
                    // Success requires a non-null result with error code 0; for example, a result
                    // with code 5 ends in the NoData view instead.
                    if (null != queryRes && queryRes.errorCode.code.intValue() == 0) {
                        // 显示查询到的数据
                        showHomeworkDetail(queryRes);
                    } else {
                        emptyView.show(MSEmptyView.DisplayType.NoData);
                    }
                }

                @Override
                public void onComplete() {
                    refreshLayout.refreshComplete();
                    emptyView.show(MSEmptyView.DisplayType.NoNetWork);
                }
            });

            // A false return means the request was not started, which is handled the same way as
            // having no connection.
            if (!ret) {
                refreshLayout.refreshComplete();
                emptyView.show(MSEmptyView.DisplayType.NoNetWork);
            }
        }
    };

    /**
     * 监听器
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The scroll listener is registered before scrollHelper is created in initListeners,
            // so early callbacks must skip a null helper.
            if (scrollHelper == null) return;
            scrollHelper.onScrollStateChanged(view, scrollState);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (scrollHelper == null) return;
            scrollHelper.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    };

    /**
     * 列表滑动方向检测
     */
    private ListScrollHelper scrollHelper;
    private ListScrollHelper.ListScrollHelperCallback scrollHelperCallback = new ListScrollHelper.ListScrollHelperCallback() {
        @Override
        public void onScrollDirectionChanged(int t) {
            // Direction 1 hides the button and 2 shows it; any other value is ignored, and
            // teachers return before either action.
            if (t == 1) {
                AppLog.info("~~~~~~~~~~~~~~~~~~~~~~~~~~上滑");
                if (engine.isTeacher()) {
                    return;
                }
                hideCommitButton(true);
            } else if (t == 2) {
                AppLog.info("~~~~~~~~~~~~~~~~~~~~~~~~~~下滑");
                if (engine.isTeacher()) {
                    return;
                }
                showCommitButton(true);
            }
        }

        @Override
        public void onScrollStop() {}

        @Override
        public void onScrollStart() {}
    };

    /**
     * 空数据界面的监听点击事件的接口
     */
    private MSEmptyView.EmptyViewListener emptyViewListener = new MSEmptyView.EmptyViewListener() {
        @Override
        public void onRefreshClick() {
            // Both empty-view taps do the same thing: show the loading state, then rerun the whole
            // refresh flow.
            emptyView.showLoading();
            refreshHandler.onRefreshBegin(null);
        }

        @Override
        public void onEmptyViewClick() {
            emptyView.showLoading();
            refreshHandler.onRefreshBegin(null);
        }
    };


    /**
     * Depends on initViews having set topBar, feedbackListView, commitButton and photoView.
     */
    private void initListeners() {
        // 点击返回图标
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        // 发回复
        feedbackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                onFeedbackClicked(position);
            }
        });
        // 设置监听器
        feedbackListView.setOnScrollListener(scrollListener);
        // Created after the scroll listener is registered; until then, scroll events are dropped
        // by the null checks.
        scrollHelper = new ListScrollHelper(feedbackListView, scrollHelperCallback);
        scrollHelper.setEnabled(true);

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitHomework();
            }
        });
        // 点击大图关闭预览
        photoView.setOnPhotoTapListener(new PhotoViewCallbacks.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                AppLog.info("dcc", "onPhotoTap");
                // Tapping the open preview goes through onBack, which hides it.
                if (photoView != null
                        && photoView.getVisibility() == View.VISIBLE) {
                    onBack();
                }
            }
        });
        // 长按图片保存到本地
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showImageSavePopupWindow();
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
    }

    /**
     * 加载作业数据
     */
    private void loadHomework() {
        // Without a current homework nothing loads, and the empty view stays hidden.
        if (null == homeworkManager.getCurrentHomework()) return;
        // 标记已读
        if (homeworkManager.mode == 0) {
            NoticeStore.getInstance().markRead(
                    2,
                    homeworkManager.getCurrentHomework().homeworkID.longValue());
            homeworkManager.mode = 1;
        }
        // 查询作业数据
        emptyView.showLoading();
        refreshHandler.onRefreshBegin(null);
    }

    /**
     * 反馈列表项点击事件
     */
    private void onFeedbackClicked(int position) {
        // ListView.getAdapter returns the header-wrapping adapter, so the position, which already
        // counts the header, maps to the right feedback item.
        DoHomeworkBean doHomeworkBean = (DoHomeworkBean) feedbackListView
                .getAdapter().getItem(position);
        String userId = UserInfoManager.getInstance().getUserInfo().getXxtId();
        // The user id is stored as a string and parsed here; a non-numeric id would throw
        // NumberFormatException. Tapping your own feedback resubmits; tapping anyone else's hands
        // that entry to the manager.
        if (doHomeworkBean.sender.longValue() == Long.valueOf(userId).longValue()) {
            // 点击自己的反馈，重新提交作业
            submitHomework();
        } else {
            // 回复他人反馈
            homeworkManager.setDoHomework(doHomeworkBean);
        }
    }

    /**
     * 显示作业详细数据（含反馈列表）
     *
     * @param hwDetailRes 作业实体数据
     */
    private void showHomeworkDetail(HomeworkDetailRes hwDetailRes) {
        // Assigned before the null check, so a null argument also clears any previously stored
        // detail.
        this.homeworkDetail = hwDetailRes;
        if (homeworkDetail == null) {
            emptyView.show(MSEmptyView.DisplayType.NoData);
            return;
        }

        refreshLayout.refreshComplete();
        // 作业头部数据
        headerView.bind(hwDetailRes.homework);

        AppLog.verbose(" homeworkId=" + hwDetailRes.homework.homeworkID);

        // 作业尾部数据
        if (hwDetailRes.doHomeworks == null || hwDetailRes.doHomeworks.size() == 0) {
            headerView.setBottomTip(AppUtils2.getAppString(AppResources.StringRes2.homework_tip_no_feedback));
        } else {
            String tipText = String.format(AppUtils2.getAppString(AppResources.StringRes2.homework_tip_feedback_content),
                    hwDetailRes.doHomeworks.size(), hwDetailRes.homework.receiversCount);
            headerView.setBottomTip(tipText);
        }

        // 反馈列表
        showFeedbacks(hwDetailRes.doHomeworks);
    }

    /**
     * 显示作业反馈列表
     */
    private void showFeedbacks(List<DoHomeworkBean> doHomeworkBeans) {
        // A null list leaves whatever the adapter already holds.
        if (feedbackAdapter != null && doHomeworkBeans != null) {
            feedbackAdapter.setItems(doHomeworkBeans);
            feedbackAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 当页面显示隐藏切换时执行
     *
     * @param hidden
     */
    private void handleVisibilityChange(boolean hidden) {
        if (hidden) return;

        // 需要刷新时，重新加载列表
        if (homeworkManager.isNeedRefresh()) {
            refreshHandler.onRefreshBegin(null);
            homeworkManager.setNeedRefresh(false);
        }
    }

    /**
     * 显示提交按钮
     *
     * @param withAnimation 是否有动画效果
     */
    private void showCommitButton(boolean withAnimation) {
        // Only acts when the button is currently hidden, so the first call on a fresh screen does
        // nothing.
        if (!commitButtonHidden) return;
        commitButtonHidden = false;
        if (hideAnimation != null) {
            hideAnimation.cancel();
            hideAnimation = null;
        }
        if (showAnimation == null) {
            // withAnimation false gives a zero-length animation, so the button just appears.
            long duration = withAnimation ? 200 : 0;
            showAnimation = AppUtils2.createSlideUpAnimation(duration);
            showAnimation.setFillAfter(false);
            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The button is made visible as the slide starts; no end handler is needed
                    // because it stays visible.
                    commitButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
        }
        commitButton.startAnimation(showAnimation);
    }

    /**
     * 隐藏提交按钮
     *
     * @param withAnimation 是否有动画效果
     */
    private void hideCommitButton(boolean withAnimation) {
        // Mirror of showCommitButton: it acts only when the button is shown, cancels any pending
        // show animation, and slides the button down.
        if (commitButtonHidden) return;
        commitButtonHidden = true;
        if (showAnimation != null) {
            showAnimation.cancel();
            showAnimation = null;
        }
        if (hideAnimation == null) {
            long duration = withAnimation ? 200 : 0;
            hideAnimation = AppUtils2.createSlideDownAnimation(duration);
            hideAnimation.setFillAfter(false);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Forced visible at the start so the slide-down can be seen, even if the
                    // button had been set GONE earlier.
                    commitButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // If showCommitButton ran before this callback fired, the flag is false again
                    // and the button stays visible.
                    if (!commitButtonHidden) return;
                    commitButton.setVisibility(View.GONE);
                }
            });
        }
        commitButton.startAnimation(hideAnimation);
    }

    /**
     * 退出页面
     */
    private void exitScreen() {
        // Stops audio and clears the manager's current homework.
        AudioPlayer.getInstance().stop();
        homeworkManager.clearHomework();
        AudioPlayer.getInstance().stop();
    }

    /**
     * 提交作业
     */
    private void submitHomework() {
        // Without a network connection, a toast is shown and homeworkDetail is not handed over.
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            showShortToast(AppResources.StringRes2.network_disable);
            return;
        }

        // Passes the last fetched detail, which is still null if no fetch has succeeded yet.
        homeworkManager.setDetailRes(homeworkDetail);
    }

    /**
     * Saves the image whose URL was last set by previewThumbnail.
     */
    @Override
    protected void saveImage() {
        saveImage(thumbUrl, photoView);
    }

    /**
     * 查看大图
     */
    private void previewThumbnail() {
        // Needs a fetched detail and expects its thumbImages list to have at least one entry; an
        // empty URL string cancels the preview.
        if (homeworkDetail == null)
            return;
        thumbUrl = homeworkDetail.homework.thumbImages.get(0);
        if (TextUtils.isEmpty(thumbUrl))
            return;
        // The bitmap is requested at screen width by screen height, after the thumbnail suffix is
        // stripped from the URL.
        RequestOptions options = new RequestOptions();
        options.override(AppUtils2.getScreenWidth(), AppUtils2.getScreenHeight());
        Glide.with(getActivity())
                .asBitmap()
                .load(AppUtils2.stripThumbnailSuffix(thumbUrl))
                .apply(options)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // The preview opens only after the bitmap has loaded.
                        if (resource != null) {
                            photoView.setImageBitmap(resource);
                            photoView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }
}
