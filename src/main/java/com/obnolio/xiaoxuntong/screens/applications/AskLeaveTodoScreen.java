/*
 * Lists leave requests from queryExamineLeaveListUrl. Page 1 loads when the screen's data is
 * initialised, on each pull-to-refresh and whenever the adapter's action listener fires. Load-more
 * appends later pages until a page of under 10 items arrives. Tapping a row passes the record
 * through the engine bundle and opens screen 10003 with showScreenWithHistory.
 */
package com.obnolio.xiaoxuntong.screens.applications;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;

import com.obnolio.library.wrapper.retrofit.listener.AckHttpCallback;
import com.obnolio.library.wrapper.retrofit.model.AckBase;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.ack.askLeave.AckLeaveDataInfo;
import com.obnolio.xiaoxuntong.constants.Constants2;
import com.obnolio.xiaoxuntong.manager.leave.AskLeaveManager;
import com.obnolio.xiaoxuntong.messages.adapter.TeacherAskLeaveAdapter;
import com.obnolio.xiaoxuntong.screens.leave.LeaveDetailFragment;
import com.obnolio.xiaoxuntong.util.AppUtils;

import java.util.ArrayList;

public class AskLeaveTodoScreen extends BaseListScreen {
    /**
     * Holds all loaded pages; its count sets the next page index.
     */
    private TeacherAskLeaveAdapter toDoAdapter;
    private boolean noMoreData;
    private int pageIndex=0;

    private void loadToDoList(final int type) {
        // The block check sits in the loader itself, so refresh, load-more, initial load and
        // adapter actions are all skipped while requests are blocked.
        if (engine.isRequestBlocked()){
            return;
        }
        showInProgress(AppResources.StringRes2.text_loading,false,true);
        if (type ==0){
            pageIndex=1;
        }else{
            // The page number comes from the rows already shown. For example, 30 rows with
            // Constants2.maxCount at 10 gives 30/10+1 = 4.
            pageIndex=toDoAdapter.getCount()/Constants2.maxCount+1;
        }
        AskLeaveManager.getInstance().fetchPagedLeaves(ServerConfig.queryExamineLeaveListUrl, pageIndex, new AckHttpCallback() {
            @Override
            public void onException(Throwable e) {
                cancelInProgress();
                // A failure keeps the old rows and only recomputes whether the empty view or the
                // list is visible.
                emptyView.setVisibility(toDoAdapter.getCount()==0? View.VISIBLE:View.GONE);
                listView.setVisibility(toDoAdapter.getCount()==0? View.GONE:View.VISIBLE);
                finishLoading();
            }
            @Override
            public void onSuccess(AckBase baseInfo, String message) {
                cancelInProgress();
                if (baseInfo != null) {
                    ArrayList<AckLeaveDataInfo> slInfoList = (ArrayList<AckLeaveDataInfo>) baseInfo.data;
                    // This sets the static flag shared with the history screen, which sets it back
                    // to false on its own loads.
                    AckLeaveDataInfo.isToDo = true;
                    if (AppUtils.isListNotEmpty(slInfoList)) {
                        if (type == 0){
                            toDoAdapter.setItems(slInfoList);
                        }else {
                            toDoAdapter.appendItems(slInfoList);
                        }
                        // Fewer than 10 items marks this as the last page.
                        noMoreData=slInfoList.size()<10;
                    } else if (type == 0) {
                        toDoAdapter.setItems(new ArrayList<AckLeaveDataInfo>());
                    }

                }
                // An empty result on a refresh clears the old items; on load-more it changes
                // nothing.
                emptyView.setVisibility(toDoAdapter.getCount()==0? View.VISIBLE:View.GONE);
                listView.setVisibility(toDoAdapter.getCount()==0? View.GONE:View.VISIBLE);
                toDoAdapter.notifyDataSetChanged();
                runCompletionCallback();
                finishLoading();
            }
        });
    }

    @Override
    public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        loadToDoList(0);

    }

    @Override
    public void onLoadMore(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        // After a short page no request is sent and the layout reports there is no more data.
        if (noMoreData){
            refreshLayout.finishLoadMoreWithNoMoreData();
        }else{
            loadToDoList(1);
        }

    }

    @Override

    public void handleMessage(Bundle params) {
        super.handleMessage(params);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        loadToDoList(0);
    }

    @Override
    protected void onInitEvent() {
        super.onInitEvent();
        // Any action reported by the adapter reloads from page 1, which drops the pages appended
        // by load-more.
        toDoAdapter.setListener(new TeacherAskLeaveAdapter.OnLeaveActionListener() {
            @Override
            public void onClick(View view) {
                loadToDoList(0);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AckLeaveDataInfo info = (AckLeaveDataInfo) toDoAdapter.getItem(i);
                Bundle bundle = new Bundle();
                bundle.putSerializable(Constants2.detailDataKey, info);
                engine.setScreenBundle(bundle,LeaveDetailFragment.TAG);
                // The bundle is stored before the screen is shown. This screen opens it with
                // showScreenWithHistory, where the history screen uses showScreen.
                engine.showScreenWithHistory(10003);
            }
        });

    }

    @Override
    protected void onInitVariable() {
        super.onInitVariable();
    }

    @Override
    protected void onInitView() {
        super.onInitView();

        // Created here and attached to listView; the loader and click handlers all read it.
        toDoAdapter = new TeacherAskLeaveAdapter();
        listView.setAdapter(toDoAdapter);

    }
}
