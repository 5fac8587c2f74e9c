/*
 * Shows a list whose footer row offers to load more items and asks a listener for them. The list
 * is its own scroll listener: each scroll event toggles the footer's visibility and goes to a
 * ListScrollHelper, whose direction-change callback starts a load on a switch to SCROLL_UP. Every
 * event is then forwarded to the LoadMoreListener. Two flags gate loading: loading says more data
 * may be fetched, and loadPending blocks scroll-started loads until the caller reports back.
 * Callers add the footer with addLoadMoreFooter, then answer each onLoadMore with showLoadMore,
 * showNoMore or showTapToLoadMore.
 */
package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.view.scroll.ListScrollHelper;

/**
 * A {@link ListView} which can contain a load more item on the list footer.
 */
public class MSLoadMoreListView extends ListView implements  AbsListView.OnScrollListener, ListScrollHelper.ListScrollHelperCallback {

    //是否允许加载更多
    private boolean loading = false;
    /**
     * Set when a load starts and by showTapToLoadMore; while true, further scroll-up events start
     * no new load. Only showLoadMore clears it.
     */
    private boolean loadPending = false;

    /**
     * Receives load requests and a copy of every scroll callback. loadMore calls it without a null
     * check, so set it before the footer can be tapped or a scroll-up can start a load.
     */
    private LoadMoreListener loadMoreListener;

    private LayoutInflater inflater;

    private ProgressBar loadingProgress;

    private TextView loadMoreText;

    private View footerView;

    private ListScrollHelper scrollDirectionCalculator;

    private boolean scrollDirectionEnabled ;// 默认不识别滑动方向

    public MSLoadMoreListView(Context context) {
        super(context);
        initView(context);
    }

    public MSLoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public MSLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // This list is passed as both arguments: as the view and as the ListScrollHelperCallback
        // whose onScrollDirectionChanged gets direction changes.
        scrollDirectionCalculator = new ListScrollHelper(this,this);

        inflater = LayoutInflater.from(context);
        footerView = inflater.inflate(AppResources.LayoutRes.ms_load_more_list_footer_view_layout, null);
        footerView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap loads even while loadPending is set, which is how the tap-to-load state is
                // left. It still does nothing after showNoMore.
                loadMore();
            }
        });
        loadingProgress = (ProgressBar) footerView.findViewById(AppResources.IdRes2.pb_loading);
        loadMoreText = (TextView) footerView.findViewById(AppResources.IdRes2.tv_load_more);
        // The list is its own scroll listener. Callers who set a different listener replace this
        // one, which stops the footer toggling and direction tracking. Callers get scroll events
        // through LoadMoreListener.onScroll and onScrollStateChanged instead.
        setOnScrollListener(this);
    }

    /*
     * Load more data.
     */
    private void loadMore() {
        // Here "loading" means more data may be loaded. False after showNoMore
        // or removeLoadMoreFooter, so the call does nothing then.
        if (!loading) {
            return;
        }
        loading = true;
        loadingProgress.setVisibility(VISIBLE);
        loadMoreText.setText(AppResources.StringRes2.homework_load_more);
        loadPending = true;
        // Until the caller answers with showLoadMore, showNoMore or showTapToLoadMore, the footer
        // keeps showing the progress bar and scroll-ups start no new load.
        loadMoreListener.onLoadMore();
    }

    public void addLoadMoreFooter(){
        loading = true;
        // Counts all footers, not this one, so if another footer view was added first this footer
        // is not added, though loading still turns on.
        if(getFooterViewsCount() == 0){
            addFooterView(footerView);
        }
    }

    public void removeLoadMoreFooter(){
        if(getFooterViewsCount() > 0){
            removeFooterView(footerView);
        }
        loading = false;
    }

    /**
     * 设置加载更多的属性,设为加载完成,但是还能加载更多属性
     */
    public void showLoadMore() {
        loading = true;
        loadPending = false;
        loadingProgress.setVisibility(GONE);
        loadMoreText.setText(AppResources.StringRes2.homework_load_more);
    }

    /**
     * 设置加载更多的属性,设为加载完成,已经没有更多数据属性
     */
    public void showNoMore() {
        // Leaves loadPending as it was. With loading false, neither scrolling nor tapping starts a
        // load until showLoadMore, showTapToLoadMore or addLoadMoreFooter turns it on again.
        loading = false;
        loadingProgress.setVisibility(GONE);
        loadMoreText.setText(AppResources.StringRes2.homework_no_more);
    }

    /**
     * 设置加载更多的属性,设为点击加载更多状态
     */
    public void showTapToLoadMore() {
        loading = true;
        loadingProgress.setVisibility(GONE);
        loadMoreText.setText(AppResources.StringRes2.homework_tap_to_load_more);
        loadPending = true;
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        scrollDirectionCalculator.onScroll(view,firstVisibleItem,visibleItemCount,totalItemCount);
        if (footerView != null) {
            // totalItemCount includes header and footer rows. For example, 5 items plus the footer
            // give 6, and with all 6 on screen the footer is hidden.
            if (visibleItemCount == totalItemCount) {
                footerView.setVisibility(GONE);
            } else {
                footerView.setVisibility(VISIBLE);
            }
        }
        if(loadMoreListener!=null){
            loadMoreListener.onScroll(view,firstVisibleItem,visibleItemCount,totalItemCount);
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        scrollDirectionCalculator.onScrollStateChanged(view,scrollState);
        if(loadMoreListener!=null){
            loadMoreListener.onScrollStateChanged(view,scrollState);
        }
    }

    public void onScrollDown(){
        if(loadMoreListener!=null){
            loadMoreListener.onDownScrolled();
        }
    }
    public void onScrollUp(){
        // Loading follows the change to upward direction, not reaching the bottom. Each switch to
        // SCROLL_UP loads while loading is true and no load is pending.
        if(loading&&!loadPending){
            loadMore();
        }
        if(loadMoreListener!=null){
            loadMoreListener.onUpScrolled();
        }
    }
    @Override
    public void onScrollDirectionChanged(int newScrollDirection){
        AppLog.info("滑动方向改变了！！！！！！！"+newScrollDirection);
        // Any value other than SCROLL_UP counts as downward. The listener gets onUpScrolled or
        // onDownScrolled first and onScrollDirectionChanged after.
        if (newScrollDirection == ListScrollHelper.SCROLL_UP) {
            onScrollUp();
        } else {
            onScrollDown();
        }

        if(loadMoreListener!=null){
            loadMoreListener.onScrollDirectionChanged(newScrollDirection);
        }
    }

    public interface LoadMoreListener {
        /**
         * load more data
         */
        void onLoadMore();

        void onScrollDirectionChanged(int newScrollDirection);

        void onScrollStateChanged(AbsListView view, int scrollState);

        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        void onDownScrolled();

        void onUpScrolled();
    }

    public void setLoadMoreListViewListener(LoadMoreListener loadMoreListViewListener) {
        this.loadMoreListener = loadMoreListViewListener;
    }
    /**
     * 设置是否识别滑动方向
     */
    public void setScrollDirectionCalculatorEnable(boolean scrollDirectionEnable){
        this.scrollDirectionEnabled = scrollDirectionEnable;
        if(scrollDirectionCalculator!=null){
            scrollDirectionCalculator.setEnabled(scrollDirectionEnabled);
        }

    }

}
