/*
 * Shows a paged list of homework records in a pull-to-refresh list. A refresh empties the local
 * list and asks HomeworkManager for the latest page. A load-more asks for the page after the
 * homeworkID of the last held row. Each response is wrapped into MSListItemData by toListItems and
 * then either replaces or extends items. refreshAdapter then rebuilds the adapter's HomeworkBean
 * list from items and toggles the empty view. A tap hands the chosen HomeworkBean, with its read
 * state from NoticeStore, to HomeworkManager.
 */
package com.obnolio.xiaoxuntong.screens.applications;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;

import com.obnolio.microschool.protobuf.homework.HomeworkBean;
import com.obnolio.microschool.protobuf.homework.HomeworkListRes;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.net.NetCallback;
import com.obnolio.xiaoxuntong.manager.homework.HomeworkManager;
import com.obnolio.xiaoxuntong.messages.adapter.HomeworkAdapter;
import com.obnolio.xiaoxuntong.model.homework.item.MSHomeworkHistoryListItem;
import com.obnolio.xiaoxuntong.model.homework.item.MSListItemData;
import com.obnolio.xiaoxuntong.notice.NoticeStore;
import com.obnolio.xiaoxuntong.util.AppUtils2;

import java.util.ArrayList;
import java.util.List;

public class HomeworkHistoryFragment extends BaseListScreen {

    private HomeworkAdapter adapter;
    /**
     * Backing list in display order. refreshAdapter copies it into the adapter in the same order,
     * so a clicked position indexes straight into it.
     */
    private List<MSListItemData> items = new ArrayList<>();

    /**
     * Wraps each bean and fills in a MSHomeworkHistoryListItem when the wrapper came without one.
     * Null input gives null, which replaceItems and appendItems treat as no rows. Read state is
     * looked up per homework only when asked: the first page asks for it, load-more pages don't.
     */
    private List<MSListItemData> toListItems(List<HomeworkBean> homeworks, boolean queryReadState) {
        if (homeworks == null) {
            return null;
        }
        List<MSListItemData> msItems = new ArrayList<>();
        for (HomeworkBean homework : homeworks) {
            MSListItemData item = new MSListItemData(homework);
            if (item.getItem() == null) {
                item.setItem(new MSHomeworkHistoryListItem(homework));
            }
            if (queryReadState) {
                item.setReadState(NoticeStore.getInstance().queryReadState(homework.homeworkID, homework.content.utf8()));
            }
            msItems.add(item);
        }
        return msItems;
    }

    /**
     * Positions outside items are ignored, so a click on a row the list no longer holds does
     * nothing. The read state goes into HomeworkManager.mode before the homework is made current.
     */
    private void openHomework(int position) {
        if (items == null || items.size() == 0) {
            return;
        }
        if (position >= 0 && position < items.size()) {
            HomeworkBean homework = (HomeworkBean) items.get(position).getDataBean();
            HomeworkManager.getInstance().mode = NoticeStore.getInstance().queryReadState(homework.homeworkID, homework.content.utf8());
            HomeworkManager.getInstance().setCurrentHomework(homework, true);
        }
    }

    /**
     * Clears before adding, so a null page leaves the list empty.
     */
    private void replaceItems(List<MSListItemData> msItems) {
        items.clear();
        if (msItems != null) {
            items.addAll(msItems);
        }
        refreshAdapter();
    }

    /**
     * Appends after the existing rows, keeping paging order, then rebuilds the adapter from the
     * full list.
     */
    private void appendItems(List<MSListItemData> msItems) {
        if (msItems != null) {
            items.addAll(msItems);
        }
        refreshAdapter();
    }

    /**
     * Guests never fetch. The empty view is updated and loading stopped before the request, and
     * again in each callback.
     */
    private void loadHomework() {
        if (engine.isGuest()) {
            return;
        }
        emptyView.setVisibility((adapter.getCount() == 0) ? View.VISIBLE : View.GONE);
        listView.setVisibility((adapter.getCount() == 0) ? View.GONE : View.VISIBLE);
        finishLoading();

        boolean loadMore = HomeworkManager.getInstance().fetchPageLatest(new NetCallback() {
            @Override
            public void onComplete() {
                emptyView.setVisibility((adapter.getCount() == 0) ? View.VISIBLE : View.GONE);
                listView.setVisibility((adapter.getCount() != 0) ? View.VISIBLE : View.GONE);
                finishLoading();
                replaceItems(null);
            }

            @Override
            public void onResult(Object o) {
                HomeworkListRes res = (HomeworkListRes) o;
                // A null response or a nonzero error code keeps the current rows and only resets
                // the empty view and loading state.
                if (res == null || res.errorCode.code != 0) {
                    emptyView.setVisibility((adapter.getCount() == 0) ? View.VISIBLE : View.GONE);
                    listView.setVisibility((adapter.getCount() != 0) ? View.VISIBLE : View.GONE);
                    finishLoading();
                    return;
                }
                List<MSListItemData> msItems = toListItems(res.homeworks, true);
                replaceItems(msItems);
            }
        });

        // When fetchPageLatest returns false, this block updates the empty view and stops loading
        // itself.
        if (!loadMore) {
            emptyView.setVisibility((adapter.getCount() == 0) ? View.VISIBLE : View.GONE);
            listView.setVisibility((adapter.getCount() != 0) ? View.VISIBLE : View.GONE);
            finishLoading();
        }
    }

    /**
     * -1 stands for no rows; loadMoreHomework treats any negative id as nothing to page from.
     */
    private long latestHomeworkId() {
        HomeworkBean item = lastItemBean();
        if (item == null) {
            return -1;
        }
        return item.homeworkID;
    }

    private HomeworkBean lastItemBean() {
        if (items == null || items.size() == 0) {
            return null;
        }
        return (HomeworkBean) items.get(items.size() - 1).getDataBean();
    }

    /**
     * Paging is keyed on the last held homeworkID, so with an empty list nothing is fetched and
     * only a refresh can load the first page. Example: rows ending with homeworkID 57 call
     * fetchPage(57, ...).
     */
    private void loadMoreHomework() {
        if (engine.isGuest()) {
            return;
        }
        long homeworkId = latestHomeworkId();
        if (homeworkId < 0) {
            return;
        }
        showInProgress(AppResources.StringRes2.loading_tip, true, true);
        HomeworkManager.getInstance().fetchPage(homeworkId, new NetCallback() {
            @Override
            public void onComplete() {
                cancelInProgress();
                emptyView.setVisibility((adapter.getCount() == 0) ? View.VISIBLE : View.GONE);
                listView.setVisibility((adapter.getCount() != 0) ? View.VISIBLE : View.GONE);
                finishLoading();
            }

            @Override
            public void onResult(Object o) {
                // The progress dialog is dismissed on every result, before the error check.
                cancelInProgress();

                HomeworkListRes res = (HomeworkListRes) o;
                if (res == null || res.errorCode.code != 0) {
                    emptyView.setVisibility((adapter.getCount() == 0) ? View.VISIBLE : View.GONE);
                    listView.setVisibility((adapter.getCount() == 0) ? View.GONE : View.VISIBLE);
                    finishLoading();
                    return;
                }
                List<MSListItemData> msItems = toListItems(res.homeworks, false);
                appendItems(msItems);
            }
        });
    }

    /**
     * Does nothing until onInitData has created the adapter. The whole bean list is rebuilt from
     * items each time, then the completion callback runs and loading stops.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            List<HomeworkBean> homeworks = new ArrayList<>();
            for (MSListItemData item : items) {
                homeworks.add((HomeworkBean) item.getDataBean());
            }
            adapter.setHomeworks(homeworks);

            emptyView.setVisibility((adapter.getCount() == 0) ? View.VISIBLE : View.GONE);
            listView.setVisibility((adapter.getCount() != 0) ? View.VISIBLE : View.GONE);

            adapter.notifyDataSetChanged();
            runCompletionCallback();
            finishLoading();
        }
    }

    @Override
    public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        // Both lists are emptied before the fetch, so an error response leaves the screen empty.
        items.clear();
        adapter.clearHomeworks();
        loadHomework();
    }

    @Override
    public void onLoadMore(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        loadMoreHomework();
    }

    @Override
    public void handleMessage(Bundle bundle) {
        super.handleMessage(bundle);
    }

    @Override
    protected void onInitData() {
        super.onInitData();

        // The adapter must exist before loadHomework, which reads adapter.getCount().
        adapter = new HomeworkAdapter();
        listView.setAdapter(adapter);

        loadHomework();
    }

    @Override
    protected void onInitEvent() {
        super.onInitEvent();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                openHomework(i);
            }
        });
    }

    @Override
    protected void onInitVariable() {
        super.onInitVariable();

        AppUtils2.hideKeyboard();
    }

    @Override
    protected void onInitView() {
        super.onInitView();
    }

}
