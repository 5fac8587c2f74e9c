/*
 * Shows leave records from queryUserLeaveListUrl as a pageable list for one selected child. A
 * refresh calls fetchLeaveList(0). If AskLeaveManager already holds a selected kid, that call
 * requests page 1 at once. It also reloads the kid list, then either picks the only kid or lets
 * the user choose one before requesting page 1. Load-more calls fetchLeaveList(1) until a short
 * page sets noMoreData. Tapping a row hands that record to screen 10003 through the engine's
 * bundle.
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
import com.obnolio.xiaoxuntong.ack.AckKidInfo;
import com.obnolio.xiaoxuntong.ack.askLeave.AckLeaveDataInfo;
import com.obnolio.xiaoxuntong.constants.Constants2;
import com.obnolio.xiaoxuntong.manager.leave.AskLeaveManager;
import com.obnolio.xiaoxuntong.messages.adapter.StudentAskLeaveAdapter;
import com.obnolio.xiaoxuntong.screens.leave.LeaveDetailFragment;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.widget.SelectChildRoleDialog;

import java.util.ArrayList;

public class AskLeaveHistoryScreen extends BaseListScreen {
    /**
     * Holds every loaded page in order. Its item count also decides which page load-more asks for
     * next.
     */
    private StudentAskLeaveAdapter leaveAdapter;
    /**
     * Set when the last successful page had fewer than 10 items; onLoadMore then stops paging
     * instead of sending a request.
     */
    private boolean noMoreData;
    private int pageIndex=0;


    /**
     * type 0 replaces the list with page 1; any other value appends the next page after the rows
     * already shown.
     */
    private void requestLeaveList(final int type){
        showInProgress(AppResources.StringRes2.text_loading,false,true);
        if (type ==0){
            pageIndex=1;
        }else{
            // The next page is derived from the rows already loaded. For example, with
            // Constants2.maxCount at 10 and 20 rows shown, 20/10+1 = 3.
            pageIndex=leaveAdapter.getCount()/Constants2.maxCount+1;
        }
        AskLeaveManager.getInstance().fetchLeaveList(ServerConfig.queryUserLeaveListUrl, pageIndex, new AckHttpCallback() {
            @Override
            public void onException(Throwable e) {
                cancelInProgress();
                // On failure the list keeps whatever it already had. The empty view appears only
                // when nothing has been loaded.
                emptyView.setVisibility(leaveAdapter.getCount()==0? View.VISIBLE:View.GONE);
                listView.setVisibility(leaveAdapter.getCount()==0? View.GONE:View.VISIBLE);
                finishLoading();
            }

            @Override
            public void onSuccess(AckBase baseInfo, String message) {
                cancelInProgress();

                if (baseInfo != null) {
                    ArrayList<AckLeaveDataInfo> slInfoList = (ArrayList<AckLeaveDataInfo>) baseInfo.data;
                    // This is a static flag on the record class, shared with the to-do screen, so
                    // the screen whose load last succeeded decides its value.
                    AckLeaveDataInfo.isToDo = false;
                    if (AppUtils.isListNotEmpty(slInfoList)) {
                        if (type == 0){
                            leaveAdapter.setItems(slInfoList);
                        }else{
                            leaveAdapter.appendItems(slInfoList);
                        }
                        // A page shorter than 10 items is taken as the last one.
                        noMoreData=slInfoList.size()<10;
                    }else{
                        // An empty answer shows a toast. Only a refresh wipes the old rows; a
                        // load-more leaves them in place.
                        showShortToast("没有最新请假记录！");
                        if (type ==0){
                            leaveAdapter.clear();
                        }
                    }
                }
                // This runs on every success path, including a null baseInfo, so visibility,
                // redraw, the completion callback and finishLoading always follow a reply.
                emptyView.setVisibility(leaveAdapter.getCount()==0? View.VISIBLE:View.GONE);
                listView.setVisibility(leaveAdapter.getCount()==0? View.GONE:View.VISIBLE);
                leaveAdapter.notifyDataSetChanged();
                runCompletionCallback();
                finishLoading();
            }
        });
    }


    public void fetchLeaveList(final int type){
        // While the engine blocks requests, neither the leave list nor the kid list is loaded.
        if (engine.isRequestBlocked()){
            return;
        }
        // With a child already chosen, the list is requested straight away. On a refresh the kid
        // list below is still fetched, and its success path requests the list again once a child
        // is set.
        if (AskLeaveManager.getInstance().selectedKid!=null){
            requestLeaveList(type);
        }

        if (type == 0){
            // Only a refresh reloads the kid list. A single kid is selected automatically; with
            // several, the dialog's index is looked up in AskLeaveManager.getKids().
            AskLeaveManager.getInstance().fetchKidList(ServerConfig.queryUserListUrl,new AckHttpCallback() {
                @Override
                public void onException(Throwable e) {
                    // A failed kid lookup is only logged; this callback touches no loading state.
                    e.printStackTrace();
                }

                @Override
                public void onSuccess(AckBase baseInfo, String message) {
                    if (baseInfo!=null){
                        ArrayList<AckKidInfo> kids= (ArrayList<AckKidInfo>) baseInfo.data;
                        if (kids!=null&&kids.size()>0){
                            if (kids.size()==1){
                                AskLeaveManager.getInstance().setKids(kids);
                                AskLeaveManager.getInstance().selectedKid=kids.get(0);

                                requestLeaveList(type);
                            }else{
                                AskLeaveManager.getInstance().showChildRoleDialog(kids, AskLeaveHistoryScreen.this, new SelectChildRoleDialog.OnRoleSelectListener() {
                                    @Override
                                    public void onRoleSelected(int role) {
                                        AskLeaveManager.getInstance().dismissRoleDialog();
                                        AskLeaveManager.getInstance().selectedKid=AskLeaveManager.getInstance().getKids().get(role);

                                        requestLeaveList(type);
                                    }
                                });
                            }
                        }

                    }
                }
            });
        }
    }

    @Override
    public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        fetchLeaveList(0);
    }

    @Override
    public void onLoadMore(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        // After a short page no request is made, and the layout is told there is no more data.
        if (noMoreData){
            refreshLayout.finishLoadMoreWithNoMoreData();
        }else{
            fetchLeaveList(1);
        }
    }

    @Override

    public void handleMessage(Bundle params) {
        super.handleMessage(params);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
    }


    @Override
    protected void onInitEvent() {
        super.onInitEvent();
        // The tapped record goes into a bundle under Constants2.detailDataKey. That bundle is
        // stored for LeaveDetailFragment.TAG before screen 10003 is shown, so it is in place when
        // that screen opens.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                AckLeaveDataInfo info = (AckLeaveDataInfo) leaveAdapter.getItem(i);
                Bundle bundle = new Bundle();
                bundle.putSerializable(Constants2.detailDataKey, info);
                engine.setScreenBundle(bundle,LeaveDetailFragment.TAG);
                engine.showScreen(10003);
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

        // Created here and attached to listView; every callback above reads its count.
        leaveAdapter = new StudentAskLeaveAdapter();
        listView.setAdapter(leaveAdapter);

    }
}
