/*
 * Lists the current user's leave requests page by page in a pull-to-refresh list and opens the
 * detail screen for a tapped entry. loadRecords fetches a page through AskLeaveManager. On refresh
 * it replaces the adapter items, and on load-more it appends them, working out the page number
 * from how many items are already shown. Each non-null reply also clears the static
 * AckLeaveDataInfo.isToDo flag, so LeaveDetailFragment opened from here treats the entry as a
 * record rather than a to-do item.
 */
package com.obnolio.xiaoxuntong.screens.leave;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.obnolio.library.wrapper.retrofit.listener.AckHttpCallback;
import com.obnolio.library.wrapper.retrofit.model.AckBase;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.ack.askLeave.AckLeaveDataInfo;
import com.obnolio.xiaoxuntong.adapter.base.AdapterListeners.OnItemClickListener;
import com.obnolio.xiaoxuntong.adapter.leave.LeaveRecordAdapter;
import com.obnolio.xiaoxuntong.constants.Constants2;
import com.obnolio.xiaoxuntong.databinding.RecyclerRefreshBinding;
import com.obnolio.xiaoxuntong.manager.leave.AskLeaveManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;

import java.util.ArrayList;

public class LeaveRecordFragment extends BaseScreenFragment
{
    private LeaveRecordAdapter adapter;
    /**
     * The 1-based page last requested; set at the start of each loadRecords call.
     */
    private int                page    = 0;

    public static final String TAG     = LeaveRecordFragment.class.getCanonicalName();
    private RecyclerRefreshBinding binding ;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        binding = DataBindingUtil.inflate(inflater, AppResources.LayoutRes.activity_ask_leave_record_list, container, false);
        mContext = container.getContext();
        onInitData();
        onInitEvent();
        return binding.getRoot();
    }

    @Override
    protected void onInitData() {
        engine = Engine.getInstance();
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new LeaveRecordAdapter(mContext);
        // Starts the first load, page 1, before the adapter is attached to the list below.
        loadRecords(0);
        binding.topBar.getTitle().setText("请假记录");
        binding.topBar.setMode(1);
        binding.topBar.getRightLayout().setVisibility(View.GONE);
        binding.topBar.getLeftBtn().setVisibility(View.VISIBLE);
        binding.recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void screenTrack() {
        super.screenTrack();
        engine.trackEvent("/home/takeleave/leaverecord","请假记录");
    }

    /**
     * 获取记录数据
     * @param type 标志加载类型
     */
    private void loadRecords(final int type)
    {
        showInProgress(AppResources.StringRes2.text_loading, false, true);
        // Type 0 restarts from page 1. Any other type asks for the page after the loaded items:
        // with maxCount 10 and 20 items shown, 20 / 10 + 1 = 3.
        if (type == 0)
        {
            page = 1;
        }
        else
        {
            page = adapter.getItems().size() / Constants2.maxCount + 1;
        }
        showInProgress(AppResources.StringRes2.text_loading, false, true);
        AskLeaveManager.getInstance().fetchPagedLeaves(ServerConfig.queryUserLeaveListUrl, page, new AckHttpCallback()
        {
            @Override
            public void onException(Throwable throwable)
            {
                // A failed request leaves the list untouched but still ends both the refresh and
                // load-more animations, so the layout does not keep spinning.
                cancelInProgress();
                AppLog.verbose("queryAskLeaveTodoList error=" + throwable.getMessage());
                binding.refreshLayout.finishRefresh();
                binding.refreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(AckBase ack, String payload)
            {
                binding.refreshLayout.finishRefresh();
                binding.refreshLayout.finishLoadMore();
                cancelInProgress();
                AppLog.verbose("queryAskLeaveTodoList onSuccess json=" + payload);
                if (ack != null)
                {
                    ArrayList dataList = (ArrayList)ack.data;
                    // Cleared on every non-null reply, before the list is checked, so entries
                    // opened from here take LeaveDetailFragment's record branch.
                    AckLeaveDataInfo.isToDo = false;
                    if (AppUtils.isListNotEmpty(dataList))
                    {
                        if (type == 0)
                        {
                            adapter.setItems(dataList);
                        }
                        else
                        {
                            adapter.addItems(dataList);
                        }
                        // A page with fewer than 10 entries is treated as the last and turns off
                        // further load-more; a full page of 10 leaves it on.
                        if (dataList.size() < 10)
                        {
                            binding.refreshLayout.setNoMoreData(true);
                        }
                    }
                    else
                    {
                        // An empty page keeps the current items, whether refreshing or loading
                        // more.
                        showShortToast("没有最新请假记录！");
                    }

                }
            }
        });
    }

    @Override
    protected void onInitEvent()
    {
        binding.topBar.getLeftBtn().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Engine.getInstance().goBackDefault();

            }
        });

        adapter.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onClick(View v, int position, Object item)
            {
                // The tapped item goes under detailDataKey, with the bundle keyed by
                // LeaveDetailFragment.TAG, whose onInitData reads it back.
                Bundle bundle = new Bundle();
                bundle.putSerializable(Constants2.detailDataKey, (AckLeaveDataInfo)item);
                engine.putScreenArgs(bundle, LeaveDetailFragment.TAG);
                engine.showScreenWithHistory(10003);
            }
        });

        binding.refreshLayout.setOnRefreshLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener()
        {
            @Override
            public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout)
            {
                // Pull-down reloads from page 1 and replaces the list, while pull-up below appends
                // the next page.
                loadRecords(0);

            }

            @Override
            public void onLoadMore(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout)
            {
                loadRecords(1);

            }
        });
    }

    @Override
    public void refresh(boolean forced)
    {

    }

    @Override
    public void handleMessage(Bundle message)
    {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

    }
}
