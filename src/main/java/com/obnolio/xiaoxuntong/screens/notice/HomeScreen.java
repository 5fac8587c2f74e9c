package com.obnolio.xiaoxuntong.screens.notice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.adapter4.NoticeMessage;
import com.obnolio.xiaoxuntong.adapter5.ReceiveHomeworkAdapter;
import com.obnolio.xiaoxuntong.notice.NoticeStore;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;

/**
 * The home page of received notices: the newest stored notices, asked again from the server when
 * the page opens; a tap makes the notice current and opens its detail (117).
 */
public class HomeScreen extends BaseScreenFragment {

    private static final int NOTICE_TYPE = 1;

    private ReceiveHomeworkAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.LayoutRes.notice_home_screen, container, false);
        RecyclerView listView = (RecyclerView) rootView.findViewById(AppResources.IdRes2.rv_notice_list);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ReceiveHomeworkAdapter(getActivity(),
                NoticeStore.getInstance().loadLocalNotices(NOTICE_TYPE), ResultCallbackBridge.of(this));
        listView.setAdapter(adapter);
        NoticeStore.getInstance().requestNoticeList(true, NOTICE_TYPE);
        return rootView;
    }

    void openNotice(int position, NoticeMessage notice) {
        NoticeStore.getInstance().setCurrentNotice(notice);
        engine.showScreenWithHistory(117);
    }

    @Override
    public void handleMessage(Bundle bData) {
        refresh(false);
    }

    @Override
    public void refresh(boolean updateFromServer) {
        if (adapter != null) {
            adapter.setItems(NoticeStore.getInstance().loadLocalNotices(NOTICE_TYPE));
            adapter.notifyDataSetChanged();
        }
    }
}
