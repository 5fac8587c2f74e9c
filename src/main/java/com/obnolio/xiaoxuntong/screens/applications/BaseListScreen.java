/*
 * Base fragment for list screens. onCreateView inflates one shared layout that holds a no-data
 * view and an ExpandedListView, then runs the init hooks in a fixed order: variables, views,
 * events, data. Subclasses can therefore build adapters in onInitView and attach listeners to them
 * in onInitEvent. Refresh and load-more hooks are empty here for subclasses to override. A
 * completion callback, fired only when it is both set and enabled, lets callers learn when a
 * subclass ends a load attempt.
 */
package com.obnolio.xiaoxuntong.screens.applications;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.widget.ExpandedListView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public abstract class BaseListScreen extends BaseScreenFragment {

    protected ExpandedListView listView;
    protected View noDataLayout;
    protected View emptyView;

    private Runnable completionCallback;
    private boolean callbackEnabled;

    // Sum of the measured item heights plus all dividers, or -1 without a list or adapter.
    public int getListHeight() {
        if (listView == null) {
            return -1;
        } else {
            ListAdapter adapter = listView.getAdapter();

            if (adapter == null) {
                return -1;
            } else {
                int height = 0;
                // The adapter must be a BaseAdapter, or this cast throws ClassCastException. Each
                // row is built fresh with no recycled view and measured with spec 0, which is
                // UNSPECIFIED, so it takes its natural height.
                BaseAdapter mAdapter = (BaseAdapter) adapter;
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    View view = mAdapter.getView(i, null, listView);
                    view.measure(0, 0);
                    height += view.getMeasuredHeight();
                }
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                // Count plus one dividers are added: 3 rows of 40 px with a 2 px divider give 120
                // + 2 * 4 = 128.
                return height + (listView.getDividerHeight() * (mAdapter.getCount() + 1));
            }
        }
    }

    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
    }


    public void setCompletionCallback(Runnable completionCallback) {
        this.completionCallback = completionCallback;
    }


    public void setCallbackEnabled(boolean callbackEnabled) {
        this.callbackEnabled = callbackEnabled;
    }

    protected void runCompletionCallback() {
        // Does nothing unless the callback is both enabled and set, so subclasses may call this
        // after every load without checking.
        if (callbackEnabled && completionCallback != null) {
            completionCallback.run();
        }
    }

    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
    }

    @Override
    public void handleMessage(Bundle bData) {

    }

    @Override
    public void onBack() {
        exitBy2Click();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        cancelFullScreen();
        rootView = inflater.inflate(AppResources.LayoutRes.new_ui_messages_part_screen, container, false);
        // The context comes from the container, so this needs a non-null container.
        mContext = container.getContext();
        // rootView must exist before onInitView looks up views, and onInitView must run before
        // onInitEvent, which uses the list and adapters created there.
        onInitVariable();
        onInitView();
        onInitEvent();

        onInitData();
        isExit = false;
        engine.updateCurrentScreen();
        return rootView;
    }

    @Override
    protected void onInitView() {
        emptyView = noDataLayout = rootView.findViewById(AppResources.IdRes2.no_data_layout);
        listView = (ExpandedListView) rootView.findViewById(AppResources.IdRes2.content_list_view);
    }

    @Override
    public void refresh(boolean isbool) {

    }

    @Override
    protected void setCurrentScreen() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onResume() {
        super.onResume();
        engine.updateCurrentScreen();
    }
}
