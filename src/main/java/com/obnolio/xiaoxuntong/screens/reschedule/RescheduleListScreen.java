/*
 * Lists reschedule requests in pages of ten, with pull-to-refresh and load-more, and opens the
 * detail screen for a tapped item. pageIndex is the page the next request asks for. Refresh resets
 * it to 1 and replaces the adapter's items, load-more advances it and appends, and a failed
 * load-more steps it back. A page shorter than pageSize tells the refresh layout there is no more
 * data.
 */
package com.obnolio.xiaoxuntong.screens.reschedule;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.obnolio.library.wrapper.retrofit.listener.AckHttpCallback;
import com.obnolio.library.wrapper.retrofit.model.AckBase;
import com.obnolio.xiaoxuntong.ack.reschedule.AckRescheduleDetail;
import com.obnolio.xiaoxuntong.adapter.base.AdapterListeners.OnItemClickListener;
import com.obnolio.xiaoxuntong.reschedule.adapter.RescheduleSimpleAdapter;
import com.obnolio.xiaoxuntong.databinding.RescheduleNoticeBinding;
import com.obnolio.xiaoxuntong.manager.RescheduleManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppUtils;

import java.util.List;

public class RescheduleListScreen extends BaseScreenFragment {
    private RescheduleNoticeBinding binding;

    private RescheduleSimpleAdapter adapter;

    /**
     * pageIndex is 1-based and names the page the next request fetches.
     */
    private int pageSize = 10;
    private int pageIndex = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = RescheduleNoticeBinding.inflate(inflater, container, false);

        // init adapter
        initRecycler();

        // setup listener
        setupListeners();

        return binding.getRoot();
    }

    @Override
    public void refresh(boolean isHiddenChanged) {

    }

    @Override
    public void handleMessage(Bundle msg) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Creates the adapter that setupListeners uses, so it must run first; the first page loads
     * right away.
     */
    private void initRecycler() {
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        adapter = new RescheduleSimpleAdapter(mContext);
        binding.recyclerView.setAdapter(adapter);

        // fetch data when launching
        loadPage(0);
    }

    /**
     * loadType 0 replaces the adapter's items and 1 appends to them.
     */
    private void loadPage(final int loadType) {

        showInProgress("", true, true);
        RescheduleManager.getInstance().getRescheduleList(pageIndex, pageSize, new AckHttpCallback() {
            @Override
            public void onException(Throwable e) {

                cancelInProgress();
                if (loadType == 1) {
                    // the failed page is asked again on the next load-more
                    pageIndex--;
                }

                // Both callbacks end the refresh and load-more animations, whichever one started
                // the load.
                binding.refreshLayout.finishRefresh();
                binding.refreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(AckBase ack, String responseString) {

                cancelInProgress();
                binding.refreshLayout.finishRefresh();
                binding.refreshLayout.finishLoadMore();

                if (AppUtils.isNotNull(ack.data)) {
                    List items = (List) ack.data;

                    // Type 0 (first load or pull-to-refresh) replaces the list; type 1 appends the
                    // next page.
                    if (loadType == 0) {
                        adapter.setItems(items);
                    } else {
                        adapter.addItems(items);
                    }

                    // With pageSize 10, a page of 7 items marks the end and stops further
                    // load-more.
                    if (items.size() < pageSize) {
                        binding.refreshLayout.setNoMoreData(true);
                    }
                }
            }
        });
    }

    private void setupListeners() {

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(View view, int pos, Object o) {

                // Only AckRescheduleDetail items open the detail. detailType is set to NOTICE
                // first because the detail screen reads it from its static field when it loads.
                if (o instanceof AckRescheduleDetail) {
                    RescheduleDetailScreen.detailType = RescheduleDetailScreen.DetailType.NOTICE;

                    Bundle bundle = new Bundle();
                    bundle.putInt("rescheduleId", ((AckRescheduleDetail) o).rescheduleId);

                    engine.setScreenBundle(bundle, "RescheduleDetailScreen");

                    // jump
                    engine.changeScreen(179);
                }
            }
        });

        binding.refreshLayout.setOnRefreshLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener() {

            @Override
            public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
                // Refresh restarts from page 1, while load-more increments first so that the
                // request asks for the next page.
                pageIndex = 1;
                loadPage(0);
            }

            @Override
            public void onLoadMore(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
                pageIndex++;
                loadPage(1);
            }
        });
    }

}
