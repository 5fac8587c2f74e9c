/*
 * Shows a paged history list of homework items with pull-to-refresh, load-more paging, a
 * full-screen image preview and exposure reporting. onCreateView builds the views, binds listeners
 * and then calls initAdapter, which starts the first refresh through refreshHandler. A refresh
 * asks HomeworkManager for the latest page and replaces dataList through updateList. Load-more
 * asks for the page after the last item's homeworkID and appends it through appendList. Both paths
 * end in refreshAdapterAndExposure, which pushes the shared dataList to the adapter and the
 * ExposureTracker.
 */
package com.obnolio.xiaoxuntong.screens.homework;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obnolio.microschool.protobuf.homework.HomeworkBean;
import com.obnolio.microschool.protobuf.homework.HomeworkListRes;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.homework.adapter.HomeworkHistoryAdapter;
import com.obnolio.xiaoxuntong.manager.audio.AudioPlayer;
import com.obnolio.xiaoxuntong.manager.homework.HomeworkManager;
import com.obnolio.xiaoxuntong.model.homework.item.MSHomeworkHistoryListItem;
import com.obnolio.xiaoxuntong.model.homework.item.MSListItemData;
import com.obnolio.xiaoxuntong.net.NetCallback;
import com.obnolio.xiaoxuntong.notice.NoticeStore;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils2;
import com.obnolio.xiaoxuntong.util.stats.exposure.ExposureTracker;
import com.obnolio.xiaoxuntong.view.homework.MSEmptyView;
import com.obnolio.xiaoxuntong.view.homework.PullRefreshHeaderView;
import com.obnolio.xiaoxuntong.widget.MSLoadMoreListView;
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

import java.util.ArrayList;
import java.util.List;

public class HomeworkHistoryListScreen extends BaseScreenFragment {

    /**
     * Overlay for the enlarged image; while it is visible, back and tap close the preview instead
     * of leaving the screen.
     */
    private PhotoView photoView;

    public static final String TAG = "d";

    /**
     * The m list view.
     */
    private MSLoadMoreListView listView;

    /**
     * The m empty view.
     */
    private MSEmptyView emptyView;

    /**
     * The pull-to-refresh layout.
     */
    private PtrFrameLayout refreshLayout;

    private View rootView;

    private TopBar topBar;
    /**
     * URL of the image most recently chosen for preview, reused by saveImage when the user
     * long-presses the preview.
     */
    private String imageUrl;
    private HomeworkHistoryAdapter adapter;
    //所有数据集合
    private List<MSListItemData> dataList;
    /**
     * Before each report, this tracker is given the current list through setDataList in
     * refreshAdapterAndExposure.
     */
    private final ExposureTracker exposureTracker = new ExposureTracker(dataList);
    //当前滚动状态
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    /**
     * Shared singleton that runs the page requests; openHomework also writes its mode field.
     */
    private final HomeworkManager homeworkManager = HomeworkManager.getInstance();

    // 下拉刷新监听器
    private PtrHandler refreshHandler = new PtrHandler() {
        @Override
        public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
            // Delegates to the library's default check, so a pull only starts a refresh when the
            // list content can be pulled down.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }

        @Override
        public void onRefreshBegin(final PtrFrameLayout frame) {
            // The frame argument is ignored and the refreshLayout field is used instead, because
            // several callers pass null here.
            boolean connected = checkNetConnected(true);
            if (!connected) { //未连接
                emptyView.show(MSEmptyView.DisplayType.NoNetWork);
                refreshLayout.refreshComplete();
                return;
            }

            // A false return means the request was not started, and the no-network view is shown
            // below.
            boolean canRefresh = homeworkManager.fetchPageLatest(new NetCallback() {
                @Override
                public void onComplete() {
                    // 未连上服务器
                    emptyView.hide();
                    // This callback is the failure path. updateList(null) gives count -1, which
                    // ends the refresh animation and shows the no-network empty view.
                    Toast.makeText(engine.getActivity(), AppResources.StringRes.homework_tip_timeout, Toast.LENGTH_SHORT).show();
                    updateList(null);
                }

                @Override
                public void onResult(Object res) {
                    emptyView.hide();
                    HomeworkListRes response = (HomeworkListRes) res;
                    // A null response or a non-zero error code is handled like a failed request.
                    if (response != null && response.errorCode.code == 0) {
                        // Read state is looked up only for the first page; pages appended by
                        // load-more skip it.
                        List<MSListItemData> dataFetch = buildListItems(response.homeworks, true/*requiredReadState*/);
                        updateList(dataFetch);
                    } else {
                        updateList(null);
                    }
                }
            });
            // On this branch only the empty view changes; refreshComplete is not called here.
            if (!canRefresh) {
                emptyView.show(MSEmptyView.DisplayType.NoNetWork);
            }
        }
    };

    /**
     * Wraps each HomeworkBean in an MSListItemData and keeps the input order. A null input returns
     * null, which updateList treats like a failed request even when the error code was 0.
     */
    private List<MSListItemData> buildListItems(List<HomeworkBean> responseList, boolean requiredReadState) {
        if (responseList == null) return null;
        List<MSListItemData> data = new ArrayList<>();
        for (HomeworkBean item : responseList) {
            MSListItemData listItemData = new MSListItemData(item);
            // A history list item is created only when the wrapper did not already build one from
            // the bean.
            if(listItemData.getItem() == null){
                listItemData.setItem(new MSHomeworkHistoryListItem(item));
            }
            if (requiredReadState) {
                // The read state is looked up by homework ID and content text.
                listItemData.setReadState(NoticeStore.getInstance().queryReadState(item.homeworkID, item.content.utf8()));
            }
            data.add(listItemData);
        }
        return data;
    }

    /**
     * 监听上拉加载
     */
    private MSLoadMoreListView.LoadMoreListener loadMoreListener = new MSLoadMoreListView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            /* 获取列表最后一条的homeworkID */
            final long lastHomeworkId = getLastHomeworkId();
            // getLastHomeworkId returns -1 for an empty list, so with no rows the footer just
            // shows that there is nothing more to load.
            if (lastHomeworkId < 0) { // 查询数据不存在，表示无更多数据
                listView.showNoMore();
            } else { //获取新的数据
                // Requests the page that follows the homework ID of the last row currently shown.
                homeworkManager.fetchPage(lastHomeworkId, new NetCallback() {
                    @Override
                    public void onComplete() {
                        cancelInProgress();
                        Toast.makeText(engine.getActivity(), AppResources.StringRes.homework_tip_timeout, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResult(Object res) {
                        cancelInProgress();
                        HomeworkListRes response = (HomeworkListRes) res;
                        // A null response or a non-zero error code is dropped, so appendList is
                        // not called and no rows are added.
                        if (response != null && response.errorCode.code == 0) {
                            // If homeworks is null, buildListItems returns null and appendList
                            // switches the footer to tap-to-load-more.
                            List<MSListItemData> dataFetch = buildListItems(response.homeworks, false/*requiredReadState*/);
                            appendList(dataFetch);
                        }
                    }
                });
            }
        }

        @Override
        public void onScrollDirectionChanged(int scrollDirection) {
            // do nothing;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            HomeworkHistoryListScreen.this.scrollState = scrollState;
            AppLog.info("onScrollStateIdle ------ " + view.getLastVisiblePosition() + " ------ " + view.getLastVisiblePosition());
            //滚动状态发生变化时，也可以统计曝光日志
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // Exposure is reported only when scrolling stops, the list has data, and the last
                // visible position is above 0.
                if (null != dataList && !dataList.isEmpty() && view.getLastVisiblePosition() > 0) {
                    exposureTracker.reportExposure(view.getFirstVisiblePosition(), view.getLastVisiblePosition());
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (null != dataList && !dataList.isEmpty()) {
                // Passes the scroll state saved in onScrollStateChanged, so the tracker knows
                // whether the list is idle.
                exposureTracker.onScroll(firstVisibleItem, visibleItemCount, scrollState);
            }
        }

        @Override
        public void onDownScrolled() {
            // do nothing;
        }

        @Override
        public void onUpScrolled() {
            // do nothing;
        }
    };


    private MSEmptyView.EmptyViewListener emptyViewListener = new MSEmptyView.EmptyViewListener() {

        @Override
        public void onEmptyViewClick() {
            // Both empty-view actions show the loading state and rerun the same refresh path as a
            // pull gesture, with a null frame.
            emptyView.showLoading();
            refreshHandler.onRefreshBegin(null);
        }

        @Override
        public void onRefreshClick() {
            emptyView.showLoading();
            refreshHandler.onRefreshBegin(null);
        }
    };

    private void initViews() {
        topBar = (TopBar) rootView.findViewById(AppResources.IdRes.top_bar);
        topBar.setMode(1);
        topBar.getTitle().setText(AppResources.StringRes.homework_history_title);
        topBar.getRightBtn().setVisibility(View.GONE);

        emptyView = (MSEmptyView) rootView.findViewById(AppResources.IdRes.msev_empty);
        emptyView.hide();

        listView = (MSLoadMoreListView) rootView.findViewById(AppResources.IdRes.lv_history_list);
        listView.setScrollDirectionCalculatorEnable(false);
        photoView = (PhotoView) rootView.findViewById(AppResources.IdRes.pv_photo_preview);
        PullRefreshHeaderView header = new PullRefreshHeaderView(engine.getActivity());
        refreshLayout = (PtrFrameLayout) rootView.findViewById(AppResources.IdRes.ptr_refresh);
        // The same header instance is set as the header view and added as a UI handler, so it
        // receives the pull and refresh state changes.
        refreshLayout.setHeaderView(header);
        refreshLayout.setPtrHandler(refreshHandler);
        refreshLayout.addPtrUIHandler(header);
        // Horizontal drags do not trigger a pull-to-refresh.
        refreshLayout.disableWhenHorizontalMove(true);
    }

    private void openHomework(int position) {
        // Guards against a stale or out-of-range click position, so an empty list or bad index
        // does nothing.
        if (dataList == null || dataList.size() == 0 || position < 0 || position >= dataList.size()) {
            return;
        }
        HomeworkBean homework = (HomeworkBean) dataList.get(position).getDataBean();
        //保存作业的已读状态
        int mode = NoticeStore.getInstance().queryReadState(homework.homeworkID, homework.content.utf8());
        // The read state is written to the manager before setCurrentHomework, so the manager
        // already holds it when the current homework changes.
        homeworkManager.mode = mode;
        homeworkManager.setCurrentHomework(homework, false);
    }

    /**
     * Replaces all rows and picks the screen state from count. Null input leaves count at -1 and
     * shows the no-network view. An empty list gives 0 and shows the no-data view. For example, 7
     * rows remove the load-more footer, while 10 or more add it and show load-more.
     */
    private void updateList(List<MSListItemData> datas) {
        dataList.clear();
        int count = -1;
        if (datas != null) {
            dataList.addAll(datas);
            count = dataList.size();
        }

        // The refresh animation is ended in every case, including failure and empty results.
        refreshLayout.refreshComplete();

        if (count == 0) {  // 无数据
            emptyView.setDisplayType(MSEmptyView.DisplayType.NoData);
            emptyView.showDefault();
            listView.removeLoadMoreFooter();

        } else if (count < 0) { // 查询数据不存在，表示联网无数据
            emptyView.setDisplayType(MSEmptyView.DisplayType.NoNetWork);
            emptyView.showDefault();
        } else {
            // A first page with fewer than 10 items is treated as the only page, so the footer is
            // removed.
            if (count < 10) {
                listView.removeLoadMoreFooter();
            } else {
                listView.addLoadMoreFooter();
                listView.showLoadMore();
            }
            emptyView.hide();
        }
        // Runs on every outcome, so the adapter stays in step with dataList even after the list is
        // cleared.
        refreshAdapterAndExposure();
    }


    private void bindListeners() {
        // back
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        emptyView.setEmptyViewListener(emptyViewListener);
        // Tapping the shown image closes it through onBack.
        photoView.setOnPhotoTapListener(new PhotoViewCallbacks.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                AppLog.info("dcc", "onPhotoTap");
                if (photoView != null && photoView.getVisibility() == View.VISIBLE) {
                    onBack();
                }
            }
        });
        // A long press opens the save popup; returning false leaves the event unconsumed.
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showImageSavePopupWindow();
                return false;
            }
        });
        listView.setLoadMoreListViewListener(loadMoreListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openHomework(position);
            }
        });
    }


    /**
     * Filled from the display metrics in onCreateView and used as the Glide target size for
     * previews.
     */
    int screenWidth;
    int screenHeight;

    /**
     * 加载图片预览
     */
    private void loadImagePreview(int position) {
        // Same bounds guard as openHomework, because the adapter reports positions that may be out
        // of date.
        if (dataList == null || dataList.size() == 0 || position < 0 || position >= dataList.size()) {
            return;
        }
        HomeworkBean data = (HomeworkBean) dataList.get(position).getDataBean();
        // Only the first thumbnail of the homework is previewed.
        imageUrl = data.thumbImages.get(0);
        if (TextUtils.isEmpty(imageUrl)) return;
        RequestOptions options = new RequestOptions();
        options.override(screenWidth, screenHeight);
        Glide.with(getActivity())
                .asBitmap()
                .load(AppUtils2.stripThumbnailSuffix(imageUrl))
                .apply(options)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // The overlay becomes visible only once a bitmap arrives, so a failed load
                        // leaves the list on screen.
                        if (resource != null) {
                            photoView.setImageBitmap(resource);
                            photoView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }


    /**
     * Adds one page and sets the footer from its size. Null input means the request failed and the
     * footer shows tap-to-load-more. For example, 0 to 9 rows show no more, and 10 or more keep
     * load-more active for the next page.
     */
    private void appendList(List<MSListItemData> moreData) {
        int count = -1;
        if (moreData != null) {
            dataList.addAll(moreData);
            count = moreData.size();
        }
        // count < 10 没有更多数据
        if (count < 10 && count >= 0) {
            listView.showNoMore();
        } else if (count < 0) {
            //联网查询失败
            listView.showTapToLoadMore();
        } else {
            //正常加载
            listView.showLoadMore();
        }
        refreshAdapterAndExposure();
    }


    /**
     * 初始化列表项适配器
     */
    private void initAdapter() {
        // dataList is first created here, so this must run before any updateList or appendList
        // call dereferences it.
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        adapter = new HomeworkHistoryAdapter(engine.getActivity());
        adapter.setImageClickListener(new HomeworkHistoryAdapter.ImageClickListener() {
            @Override
            public void onImageClick(int position) {
                AppLog.info("点击了第 --- " + position + " --- 个图片了！！！！！！！！！！！");
                loadImagePreview(position);
            }
        });
        listView.setAdapter(adapter);
        //设置下拉刷新监听并执行第一次请求
        emptyView.showLoading();
        // Makes the first request as if the user had pulled to refresh.
        refreshHandler.onRefreshBegin(null);
    }


    @Override
    protected void screenTrack() {
        super.screenTrack();
        // Page tracking is sent only when the current user is not a teacher.
        if(!engine.isTeacher()) {
            engine.trackPage("/teach/homework","作业");
        }
    }

    /**
     * 保存图片
     */
    @Override
    protected void saveImage() {
        // Saves the image at the last previewed URL, using the preview view.
        super.saveImage(imageUrl, photoView);
    }


    /**
     * Returns -1 when there are no rows, which load-more reads as "no more data".
     */
    private long getLastHomeworkId() {
        HomeworkBean homework = getLastItem();
        if (homework == null) {
            return -1;
        }

        return homework.homeworkID;
    }

    private HomeworkBean getLastItem() {
        if (dataList == null || dataList.size() == 0) {
            return null;
        }

        // The last row's data bean is cast to HomeworkBean, as for every row built by
        // buildListItems.
        MSListItemData itemData = dataList.get(dataList.size() - 1);
        HomeworkBean homework = (HomeworkBean) itemData.getDataBean();
        return homework;
    }

    /**
     * Pushes dataList to the adapter, then reports exposure for the rows now visible.
     */
    private void refreshAdapterAndExposure() {
        if (adapter != null) {
            adapter.setItems(dataList);
            adapter.notifyDataSetChanged();
        }

        //重置曝光统计数据
        if (null == dataList || dataList.isEmpty()) {
            return;
        }
        // When the list is empty, the method returns before this point, so the tracker keeps its
        // previous list and nothing is reported.
        exposureTracker.setDataList(dataList);

        // Posted so the visible positions are read on a later pass of the main thread, after the
        // adapter change has been applied to the list.
        listView.post(new Runnable() {
            @Override
            public void run() {
                AppLog.verbose("MSHomeworkListView", "listView.getLastVisiblePosition()=" + listView.getLastVisiblePosition());
                if (listView.getLastVisiblePosition() > 0) {
                    exposureTracker.reportExposure(listView.getFirstVisiblePosition(), listView.getLastVisiblePosition());
                }
            }
        });
    }


    /**
     * 资源释放
     */
    private void releaseResources() {
        // Tells the manager its state changed and stops any audio still playing.
        homeworkManager.notifyStateChanged();
        AudioPlayer.getInstance().stop();
    }


    @Override
    public void onBack() {
        // Back first closes an open image preview, and only a second back releases resources.
        if (photoView != null && photoView.getVisibility() == View.VISIBLE) {
            photoView.setVisibility(View.GONE);
        } else {
            releaseResources();
        }
    }


    @Override
    public void handleMessage(Bundle data) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.info("返回回来结果了！！！！ requestCode : " + requestCode + "resultCode : " + resultCode + " data : " + data);
    }

    /**
     * Screen size is read before the views are built. initViews must come before bindListeners and
     * initAdapter, because both use the views that initViews looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.verbose("curScreen HomeworkHistoryListScreen");
        DisplayMetrics dm = new DisplayMetrics();
        //获取屏幕宽度和高度
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        rootView = inflater.inflate(AppResources.LayoutRes.homework_history_list_screen, container, false);
        initViews();
        bindListeners();
        initAdapter();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.info("我被销毁了！！！！！！！！！！！！！！！！！！");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        AppLog.verbose("onHiddenChanged hidden=" + hidden);
        // Each time the screen is shown again, the first page is reloaded, which replaces any
        // pages appended by load-more.
        if (!hidden) {
            emptyView.showLoading();
            refreshHandler.onRefreshBegin(null);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Audio is stopped whenever the screen is paused, not only when leaving it through back.
        AudioPlayer.getInstance().stop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void refresh(boolean fromMyself) {
        // do nothing;
    }

}
