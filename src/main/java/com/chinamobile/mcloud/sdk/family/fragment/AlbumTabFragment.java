/*
 * Shows the current family cloud's albums in a two-column grid with pull-down refresh and pull-up
 * paging. Loading waits until the views exist and the tab is visible. AlbumTabPresenter fetches
 * one page for mCurrentFamilyCloudId and pageIndex and answers through the IAlbumTabView
 * callbacks. Those callbacks post messages to mHandler, and handleMessage fills a single header
 * slot with the album header, an empty view or a failure view. A first page either replaces the
 * adapter data or, when the adapter already holds this cloud's albums, is diffed by photo ID into
 * single removes, inserts and item refreshes. Later pages are appended.
 */
package com.chinamobile.mcloud.sdk.family.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseFragment;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudPhoto;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.FamilyCloud;
import com.chinamobile.mcloud.sdk.base.record.CloudSdkRecordUtil;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.DoubleClickUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.StringUtil;
import com.chinamobile.mcloud.sdk.common.event.ImportUploadEvent;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkPullRefreshLayout;
import com.chinamobile.mcloud.sdk.family.R;
import com.chinamobile.mcloud.sdk.family.activity.CloudSdkFamilyCreateStartActivity;
import com.chinamobile.mcloud.sdk.family.activity.FamilyAlbumDetailActivity;
import com.chinamobile.mcloud.sdk.family.activity.FamilyMainActivity;
import com.chinamobile.mcloud.sdk.family.adapter.AlbumAdapter;
import com.chinamobile.mcloud.sdk.family.presenter.AlbumTabPresenter;
import com.chinamobile.mcloud.sdk.family.util.FamilyCommonUtil;
import com.chinamobile.mcloud.sdk.family.view.IAlbumTabView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumTabFragment extends CloudSdkBaseFragment implements IAlbumTabView {

    /**
     * Message codes that the view callbacks post to mHandler and that handleMessage dispatches;
     * each one carries its payload in Message.obj.
     */
    private static final int MSG_HAS_ALBUM_VIEW = 1;
    private static final int MSG_FAMILY_EMPTY_VIEW = 2;
    private static final int MSG_FAMILY_FAILURE_VIEW = 3;
    private static final int MSG_CHANGE_FAMILY_CLOUD = 4;
    private CloudSdkPullRefreshLayout mPullRefreshLayout;
    private RecyclerView mRecyclerView;
    private AlbumAdapter albumAdapter;
    private AlbumTabPresenter mAlbumTabPresenter;
    private Context mContext;
    /**
     * One-based page sent to the presenter. Refresh, family switch and initData reset it to 1, and
     * pull-up increments it. hasAlbumsData reads it to choose between replacing or diffing (page
     * 1) and appending.
     */
    private int pageIndex = 1;
    private View mFailureView;
    private View mFamilyEmpty;
    private String mCurrentFamilyCloudId;
    /**
     * Set in onCreateView so that a setUserVisibleHint call arriving before the views exist loads
     * nothing.
     */
    protected boolean isInit = false;
    //家庭相册列表头部
    private View mAlbumRlvHead;
    /**
     * Slot above the grid that holds exactly one of mAlbumRlvHead, mFailureView or mFamilyEmpty;
     * every show method clears it before adding its view.
     */
    private LinearLayout headLayout;
    private FamilyCloud mFamilyCloud;

    /**
     * Pull-down reloads from page 1, and pull-up asks for the next page.
     */
    private CloudSdkPullRefreshLayout.onRefreshListener onRefreshListener = new CloudSdkPullRefreshLayout.onRefreshListener() {

        @Override
        public void onDownRefresh() {
            refreshLoad();
        }

        @Override
        public void onUpRefresh() {
            doUpRefresh();
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_tab, container, false);
        isInit = true;
        initView(view);

        // EventBus throws if the same subscriber registers twice, so this guard covers
        // onCreateView running again on the same fragment instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImportUploadEvent(ImportUploadEvent event) {
        // Only importType 1 reloads the list; other import events are ignored here.
        if (event.importType == 1) {
            refreshLoad();
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //懒加载
        isCanLoadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //实现懒加载
        isCanLoadData();
    }

    private void isCanLoadData() {
        if (!isInit) {
            return;
        }

        // The tab loads once its views exist and it is the page shown.
        if (getUserVisibleHint()) {
            // Each pass through both checks builds a fresh presenter and reloads page 1, so the
            // tab refetches every time it becomes visible again.
            initData();
        }
    }

    private void initData() {
        mAlbumTabPresenter = new AlbumTabPresenter(mContext, this);
        // With no stored family cloud nothing is requested, and mCurrentFamilyCloudId keeps its
        // previous value.
        mFamilyCloud = FamilyCommonUtil.getFamilyCloud();
        if (mFamilyCloud != null) {
            mCurrentFamilyCloudId = mFamilyCloud.cloudID;
            pageIndex = 1;
            loadData();
        }
    }

    private void loadData() {
        // loadData can be reached from pull gestures or the reload button before initData has
        // created the presenter; the null check makes those calls no-ops.
        if (mAlbumTabPresenter != null) {
            mAlbumTabPresenter.queryCloudPhoto(mCurrentFamilyCloudId, pageIndex);
        }
    }

    private void initView(View view) {
        mContext = getActivity();
        mPullRefreshLayout = view.findViewById(R.id.pullRefreshLayout);
        mPullRefreshLayout.setOnRefresh(onRefreshListener);
        mRecyclerView = view.findViewById(R.id.recyclerView);

        // The clicked album is handed over through FamilyCommonUtil instead of the Intent, so it
        // must be stored before the detail activity starts.
        albumAdapter = new AlbumAdapter(getActivity(), new AlbumAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CloudPhoto photoBean, int pos) {
                FamilyCommonUtil.setCurrentCloudPhoto(photoBean);
                getActivity().startActivity(new Intent(mContext, FamilyAlbumDetailActivity.class));
            }
        });
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        mRecyclerView.setAdapter(albumAdapter);

        // headLayout must be found before initAlbumHead, which adds the header into it. The
        // failure and empty views are inflated once here and swapped in later.
        headLayout = view.findViewById(R.id.ly_album_head);
        initAlbumHead();
        initFamilyFailureView();
        initFamilyEmptyView();
    }

    @Override
    public void changeFamilyCloud(String familyCloudId) {
        // Only the message goes through mHandler; stopRefresh is called immediately, before the
        // message is handled. The other callbacks below follow the same pattern.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_CHANGE_FAMILY_CLOUD, familyCloudId));
        mPullRefreshLayout.stopRefresh(300);
    }


    /**
     * 根据相册数量显示布局
     *
     * @param data
     */
    @Override
    public void hasAlbumsView(List<CloudPhoto> data) {
        mHandler.sendMessage(mHandler.obtainMessage(MSG_HAS_ALBUM_VIEW, data));
        mPullRefreshLayout.stopRefresh(300);
    }

    @Override
    public void familyEmptyView() {
        mHandler.sendMessage(mHandler.obtainMessage(MSG_FAMILY_EMPTY_VIEW));
        mPullRefreshLayout.stopRefresh(300);
    }

    @Override
    public void getAlbumFailure(String errorMessage) {
        mHandler.sendMessage(mHandler.obtainMessage(MSG_FAMILY_FAILURE_VIEW, errorMessage));
        mPullRefreshLayout.stopRefresh(300);
    }

    @Override
    protected void handleMessage(Message message) {
        // Message.obj is cast according to what: a photo list for MSG_HAS_ALBUM_VIEW and a String
        // for the failure and change-cloud messages.
        switch (message.what) {
            case MSG_HAS_ALBUM_VIEW:
                hasAlbumsData((List<CloudPhoto>) message.obj);
                break;
            case MSG_FAMILY_EMPTY_VIEW:
                showFamilyEmptyView();
                break;
            case MSG_FAMILY_FAILURE_VIEW:
                showAlbumFailureView((String) message.obj);
                break;
            case MSG_CHANGE_FAMILY_CLOUD:
                startChangeFamilyCloud((String) message.obj);
                break;
            default:
                break;
        }
    }

    private void startChangeFamilyCloud(String familyCloudId) {
        // An empty ID is ignored. Otherwise the host activity must be a FamilyMainActivity,
        // because the cast fails for any other host.
        if (!StringUtil.isEmpty(familyCloudId)) {
            ((FamilyMainActivity) getActivity()).switchFamily(familyCloudId);
        }
    }

    private void doUpRefresh() {
        // Pulling up re-enables pull-down before requesting the next page.
        mPullRefreshLayout.setPullDownEnable(true);
        pageIndex++;
        loadData();
    }

    public void refreshLoad() {
        // A short page may have turned pull-up off in hasAlbumsData, so a fresh load from page 1
        // turns it back on.
        mPullRefreshLayout.setPullUpEnable(true);
        pageIndex = 1;
        loadData();
    }

    private void hasAlbumsData(List<CloudPhoto> cloudPhotos) {
        // A successful result always restores the album header and the grid, replacing any empty
        // or failure view shown before.
        headLayout.removeAllViews();
        headLayout.addView(mAlbumRlvHead);
        mRecyclerView.setVisibility(View.VISIBLE);

        // On page 1 the list is diffed only when the adapter is non-empty and its first album
        // belongs to the current cloud. For example, after switching from cloud A to cloud B the
        // first item's cloud ID is A, which does not equal B, so the whole collection is replaced.
        if (pageIndex == 1) {
            FamilyCommonUtil.setFirstCloudPhoto(cloudPhotos.get(0));
            if (albumAdapter.getItemCount() > 0 && mCurrentFamilyCloudId.equals(albumAdapter.getCollection().get(0).getCloudID())) {
                dealAlbumListA(cloudPhotos);
            } else {
                albumAdapter.setCollection(cloudPhotos);
            }
        } else {
            albumAdapter.appendCollection(cloudPhotos);
        }

        albumAdapter.notifyDataSetChanged();
        // Example: a page of 40 albums turns pull-up off, while a page of 99 or more keeps it on.
        // A null list also takes the else branch.
        if (cloudPhotos != null && cloudPhotos.size() < 99) {
            noMoreAlbumList();
        } else {
            mPullRefreshLayout.setPullUpEnable(true);
        }
    }

    /**
     * 新老数据比较方式A  获取新老数据集合重ID相同的集合，用此集合在原list中剔除，在用剔除后的list与新的相同ID集合进行比较
     * 操作个Item或将Item通知数据长生变化
     *
     * @param dataNewList
     */
    private void dealAlbumListA(List<CloudPhoto> dataNewList) {
        // Worked example: old [a,b,c], new [b,d,c2] where c2 has c's ID. The shared lists are
        // [b,c] and [b,c2], and their order matches. a is removed at 0, giving [b,c]. d is
        // inserted at 1, giving [b,d,c]. If c2's update time or name differs from c, that item is
        // refreshed later.
        List<CloudPhoto> dataOldList = albumAdapter.getCollection();
        //新老数据相同ID的集合
        Map<String, List<CloudPhoto>> sameMap = getSameList(dataNewList, dataOldList);
        //默认新老数据都是排序的,以此进行判断是否变了排序
        //判断老数据相同ID集合和新数据相同ID集合是否顺序一样
        if (!isSameSort(sameMap)) {
            //ID顺序不一样刷新数据全部数据
            albumAdapter.setCollection(dataNewList);
            return;
        }
        //ID相同部分集合顺序一样
        //获取原集合中与相同ID集合其他部分索引（删除界面的集合索引）
        List<Integer> deleteIndex = getDeleteItemInOldList(dataOldList, sameMap.get("sameOldList"));
        // Indices arrive sorted highest first, so each removal leaves the positions still to be
        // removed unchanged.
        if (deleteIndex.size() > 0) {
            //从后面删
            for (int i = 0; i < deleteIndex.size(); i++) {
                albumAdapter.removeDataByPosition(deleteIndex.get(i));
            }
        }
        //根据新集合中与相同ID集合其他部分,获取集合和索引(新数据中才有此新增的数据)
        Map<String, Object> newItemInNewMap = getNewItemInNewList(dataNewList, sameMap.get("sameNewList"));
        List<CloudPhoto> newList = (List<CloudPhoto>) newItemInNewMap.get("otherList");
        List<Integer> newIndex = (List<Integer>) newItemInNewMap.get("indexList");
        // The insert indices are positions in dataNewList, in ascending order. Inserting them in
        // that order rebuilds the new order, because every lower position is already filled when
        // an index is used.
        if (newList != null && newIndex != null && newList.size() == newIndex.size() && newList.size() > 0) {
            //刷新界面
            for (int i = 0; i < newIndex.size(); i++) {
                albumAdapter.addDataByPosition(newIndex.get(i), newList.get(i));
            }
        }
        //获取原集合中与新集合相同的集合ID名字发生改变的集合-在老数据集合中
        Map<String, Object> newItemInOldMap = getNewItemInOldList(dataOldList, getChageList(sameMap.get("sameOldList"), sameMap.get("sameNewList")));
        List<CloudPhoto> newChangeList = (List<CloudPhoto>) newItemInOldMap.get("otherList");
        List<Integer> newIndexChange = (List<Integer>) newItemInOldMap.get("indexList");
        if (newChangeList != null && newIndexChange != null && newChangeList.size() == newIndexChange.size() && newChangeList.size() > 0) {
            //延迟通知adapter刷新发生变化的Item
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < newIndexChange.size(); i++) {
                        albumAdapter.notifyItemByPosition(newIndexChange.get(i), newChangeList.get(i));
                    }
                }
            }, 800);

        }
    }

    /**
     * 判断两集合ID顺序是否相同
     *
     * @return
     */
    private boolean isSameSort(Map<String, List<CloudPhoto>> map) {
        // Positions are compared only up to the length of the shared new list; the first
        // mismatched photo ID returns false.
        List<CloudPhoto> newList = map.get("sameNewList");
        List<CloudPhoto> oldList = map.get("sameOldList");

        boolean isOldSort = true;
        for (int i = 0; i < newList.size(); i++) {
            String oldId = oldList.get(i).getPhotoID();
            if (!oldId.equals(newList.get(i).getPhotoID())) {
                //老的不顺序
                isOldSort = false;
                break;
            }
        }
        Logger.d("TAG", "isOldSort--->" + isOldSort);
        return isOldSort;
    }

    /**
     * 获取新老数据相同ID集合
     *
     * @param dataNewList
     * @param dataOldList
     * @return
     */
    private Map<String, List<CloudPhoto>> getSameList(List<CloudPhoto> dataNewList, List<CloudPhoto> dataOldList) {
        // Both loops are nested scans (old size × new size). sameOldList keeps the old order and
        // sameNewList keeps the new order, which is what isSameSort compares. Items with an empty
        // photo ID never match.
        List<CloudPhoto> sameNewList = new ArrayList<>();
        List<CloudPhoto> sameOldList = new ArrayList<>();
        for (int i = 0; i < dataOldList.size(); i++) {
            CloudPhoto photoInfo = dataOldList.get(i);
            for (int j = 0; j < dataNewList.size(); j++) {
                if (!StringUtil.isEmpty(photoInfo.getPhotoID()) && photoInfo.getPhotoID().equals(dataNewList.get(j).getPhotoID())) {
                    sameOldList.add(photoInfo);
                    break;
                }
            }
        }

        for (int i = 0; i < dataNewList.size(); i++) {
            CloudPhoto photoInfo = dataNewList.get(i);
            for (int j = 0; j < dataOldList.size(); j++) {
                if (!StringUtil.isEmpty(photoInfo.getPhotoID()) && photoInfo.getPhotoID().equals(dataOldList.get(j).getPhotoID())) {
                    sameNewList.add(photoInfo);
                    break;
                }
            }
        }

        Map<String, List<CloudPhoto>> map = new HashMap<>();
        map.put("sameNewList", sameNewList);
        map.put("sameOldList", sameOldList);
        return map;
    }

    /**
     * 获取集合中更新时间或图片名称发生改变的Item
     *
     * @param sameOldList
     * @param sameNewList
     * @return
     */
    private List<CloudPhoto> getChageList(List<CloudPhoto> sameOldList, List<CloudPhoto> sameNewList) {
        List<CloudPhoto> changeList = new ArrayList<>();
        // If either list is missing or empty, or their sizes differ, the result is empty and no
        // item is refreshed.
        if (sameOldList != null && sameNewList != null && sameOldList.size() != 0 && sameNewList.size() != 0 && sameOldList.size() == sameNewList.size()) {
            for (int i = 0; i < sameOldList.size(); i++) {
                // A missing update time on either side counts as a change. The returned entries
                // come from the new list, so refreshed items get the new data.
                if (sameOldList.get(i).getLastUpdateTime() == null || sameNewList.get(i).getLastUpdateTime() == null ||
                        !sameNewList.get(i).getLastUpdateTime().equals(sameOldList.get(i).getLastUpdateTime()) ||
                        !sameNewList.get(i).getPhotoName().equals(sameOldList.get(i).getPhotoName())
                ) {
                    changeList.add(sameNewList.get(i));
                }
            }
        }
        return changeList;
    }

    /**
     * 获取旧数据除去ID相同部分其余Item的索引
     *
     * @param dataOldList
     * @param sameOldList
     * @return
     */
    private List<Integer> getDeleteItemInOldList(List<CloudPhoto> dataOldList, List<CloudPhoto> sameOldList) {
        List<Integer> deleteIndex = new ArrayList<>();
        // If the old list is null or empty, the result is an empty list and nothing is removed.
        if (dataOldList != null && dataOldList.size() >= 1) {
            if (sameOldList == null || sameOldList.size() == 0) {
                //新数据中的ID与原集合无相同的ID，即数据全部需要刷新——需要删除掉原集合中全部元素
                for (int i = 0; i < dataOldList.size(); i++) {
                    deleteIndex.add(i);
                }
            } else {
                //获取原集合中与相同ID集合其他部分与原集合的集合
                List<CloudPhoto> newOldList = new ArrayList<>();
                newOldList.addAll(dataOldList);
                // This works on a copy so the adapter's own list is not shortened. The copy still
                // holds the same CloudPhoto objects, so getOtherList resets the cover flag on the
                // adapter's items.
                newOldList = getOtherList(newOldList, sameOldList, false);

                for (int i = 0; i < dataOldList.size(); i++) {//重复的ID可能会删除一些不该删除的
                    CloudPhoto bean = dataOldList.get(i);
                    for (int j = 0; j < newOldList.size(); j++) {
                        if (!StringUtil.isEmpty(bean.getPhotoID()) && bean.getPhotoID().equals(newOldList.get(j).getPhotoID())) {
                            deleteIndex.add(i);
                        }
                    }
                }
            }

            // Sorting highest first matters: removing [0,2] in ascending order would shift old
            // item 2 to position 1 after the first removal. The comparator never returns 0, so the
            // order of equal indices is not fixed.
            Collections.sort(deleteIndex, new Comparator<Integer>() {
                @Override
                public int compare(Integer p1, Integer p2) {
                    return p1 > p2 ? -1 : 1;
                }
            });
        }
        return deleteIndex;
    }

    /**
     * 这个要关注新增的Item在新集合中的索引
     * 遍历迭代，根据新集合中与相同ID集合其他部分，获取集合和索引(新数据中才有此新增的数据)
     *
     * @param dataNewList
     * @param sameNewList
     * @return
     */
    private Map<String, Object> getNewItemInNewList(List<CloudPhoto> dataNewList, List<CloudPhoto> sameNewList) {
        Map<String, Object> resultMap = new HashMap<>();
        List<CloudPhoto> newList = new ArrayList<>();
        List<Integer> newIndex = new ArrayList<>();
        // If the new list is null or empty, an empty map is returned, and the caller's null checks
        // skip the insert step.
        if (dataNewList != null && dataNewList.size() != 0) {
            if (sameNewList == null || sameNewList.size() == 0) {
                //新数据中的ID与原集合无相同的ID，即新集合全部Item都是新增的
                newList.addAll(dataNewList);
                for (int i = 0; i < dataNewList.size(); i++) {
                    newIndex.add(i);
                }
            } else {
                //获取新集合中与相同ID集合其他部分与原集合的集合
                newList.addAll(dataNewList);
                newList = getOtherList(newList, sameNewList, false);

                // newList keeps dataNewList order, so the indices come out ascending. In the
                // example, [b,d,c2] minus the shared [b,c2] leaves [d] at index 1.
                for (CloudPhoto photoInfo : newList) {
                    for (int i = 0; i < dataNewList.size(); i++) {
                        CloudPhoto bean = dataNewList.get(i);
                        if (!StringUtil.isEmpty(photoInfo.getPhotoID()) && photoInfo.getPhotoID().equals(bean.getPhotoID())) {
                            newIndex.add(i);
                        }
                    }
                }
            }
            resultMap.put("otherList", newList);
            resultMap.put("indexList", newIndex);
        }
        return resultMap;
    }

    /**
     * 遍历老数据，与修改的Item进行对比，获取原集合中与新集合相同的集合ID名字发生改变的集合-在老数据集合中
     *
     * @param dataOldList
     * @param changeList
     * @return
     */
    private Map<String, Object> getNewItemInOldList(List<CloudPhoto> dataOldList, List<CloudPhoto> changeList) {
        Map<String, Object> resultMap = new HashMap<>();
        List<Integer> newIndex = new ArrayList<>();
        // Both lists must be non-empty; otherwise an empty map is returned. Each old position
        // whose ID appears in changeList is paired with the new item for that ID.
        if (dataOldList != null && dataOldList.size() >= 1 && changeList != null && changeList.size() != 0) {
            List<CloudPhoto> newList = new ArrayList<>();
            for (int i = 0; i < dataOldList.size(); i++) {
                CloudPhoto bean = dataOldList.get(i);
                for (int j = 0; j < changeList.size(); j++) {
                    if (!StringUtil.isEmpty(bean.getPhotoID()) && bean.getPhotoID().equals(changeList.get(j).getPhotoID())) {
                        newIndex.add(i);
                        //封面状态改成未加载
                        changeList.get(j).setHasLoadCover(0);
                        newList.add(changeList.get(j));
                    }
                }
            }
            resultMap.put("otherList", newList);
            resultMap.put("indexList", newIndex);
        }
        return resultMap;
    }

    /**
     * 集合1与集合2对比，若集合1含有集合2的元素，则从集合1中去除当前元素，最终只剩集合1与集合2差集部分
     * Item重复部分顺序不变
     *
     * @param list1
     * @param list2
     * @param isSub 是否去掉list1的第一个元素
     * @return
     */
    private List<CloudPhoto> getOtherList(List<CloudPhoto> list1, List<CloudPhoto> list2, boolean isSub) {
        // For each element of list2, every list1 item with the same photo ID is removed, and every
        // other item has its cover flag reset. An empty list2 leaves list1 unchanged and resets
        // nothing. The result is list1 itself, modified in place.
        for (CloudPhoto photoInfo : list2) {
            Iterator<CloudPhoto> it = list1.iterator();
            while (it.hasNext()) {
                CloudPhoto bean = it.next();
                if (photoInfo.getPhotoID().equals(bean.getPhotoID())) {
                    it.remove();
                } else {
                    //剩余Item的封面状态改成未加载
                    bean.setHasLoadCover(0);
                }
            }
        }
        //isSub为true时去掉list1的第一个元素
        if (isSub && list1 != null && list1.size() >= 1) {
            list1.remove(0);
        }
        return list1;
    }


    @Override
    public void noMoreAlbumList() {
        // Turns pull-up off so no further page is requested until refreshLoad turns it back on.
        mPullRefreshLayout.setPullUpEnable(false);
    }

    @Override
    public void showNetErrorView() {

        // This path does not go through mHandler, so it stops the refresh indicator itself. It
        // does nothing if the failure view was never inflated.
        if (mFailureView == null) {
            return;
        }
        headLayout.removeAllViews();
        headLayout.addView(mFailureView);

        mRecyclerView.setVisibility(View.GONE);
        mPullRefreshLayout.stopRefresh(300);
        mPullRefreshLayout.setPullUpEnable(false);
        mPullRefreshLayout.setPullDownEnable(true);
    }

    /**
     * 访问家庭云失败显示
     */
    public void showAlbumFailureView(String errorMsg) {
        // Shows the error text, then the failure view. Pull-down stays enabled so the user can
        // retry by pulling.
        showToast(errorMsg);
        headLayout.removeAllViews();
        if (mFailureView != null) {
            headLayout.addView(mFailureView);
        }

        mRecyclerView.setVisibility(View.GONE);
        mPullRefreshLayout.setPullUpEnable(false);
        mPullRefreshLayout.setPullDownEnable(true);
    }

    public void showFamilyEmptyView() {
        if (mFamilyEmpty == null) {
            return;
        }
        headLayout.removeAllViews();
        headLayout.addView(mFamilyEmpty);

        mRecyclerView.setVisibility(View.GONE);
        mPullRefreshLayout.setPullUpEnable(false);
        mPullRefreshLayout.setPullDownEnable(true);
        // The adapter's collection is emptied in place without a notify call.
        albumAdapter.getCollection().clear();
    }

    @Override
    public void showFamilyCloudNotFound() {
        mContext.startActivity(new Intent(getActivity(), CloudSdkFamilyCreateStartActivity.class));
    }

    public void switchFamily(String familyCloudId) {
        if (!TextUtils.isEmpty(familyCloudId)) {
            // A new family always starts from page 1. An empty ID shows the empty view instead.
            mCurrentFamilyCloudId = familyCloudId;
            pageIndex = 1;
            loadData();
        } else {
            showFamilyEmptyView();
        }
    }

    public boolean isAlbumEmpty() {
        // Returns false before the view exists. After that it reports whether the grid is hidden,
        // which the empty, failure and network-error views all cause.
        if (mRecyclerView == null) {
            return false;
        }
        return mRecyclerView.getVisibility() != View.VISIBLE;
    }

    private void initAlbumHead() {
        mAlbumRlvHead = View.inflate(mContext, R.layout.layout_main_album_list_head, null);
        TextView albumHead = mAlbumRlvHead.findViewById(R.id.tv_album_head_add);

        // The fast-click guard blocks repeated taps. The current cloud ID is passed under
        // "cloudId" to the create-album route, and the click is recorded.
        albumHead.setOnClickListener(view -> {
            if (!DoubleClickUtil.isFastClick()) {
                Map<String, Object> paramsMap = new HashMap<>();
                paramsMap.put("cloudId", mCurrentFamilyCloudId);
                ActivityUtil.startActivity("/family/cloudSdk/CloudSdkFamilyGalleryCreateActivity", paramsMap);
                CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.fcloud.mainpage.click.creatalbum");
            }
        });

        // Added immediately, so the first layout shows the header until a result replaces it.
        headLayout.removeAllViews();
        headLayout.addView(mAlbumRlvHead);
    }

    private void initFamilyFailureView() {
        if (mFailureView == null) {
            mFailureView = View.inflate(mContext, R.layout.layout_load_error, null);
            View btnReload = mFailureView.findViewById(R.id.tv_reload);

            // Reload requests pageIndex as it currently stands, so a failed next-page request is
            // retried with the same page number.
            btnReload.setOnClickListener(view -> loadData());
        }
    }

    private void initFamilyEmptyView() {
        if (mFamilyEmpty == null) {
            mFamilyEmpty = View.inflate(mContext, R.layout.layout_family_album_empty, null);
            View tvCreateAlbum = mFamilyEmpty.findViewById(R.id.btn_create_album);
            View titleBar = mFamilyEmpty.findViewById(R.id.titleBar);
            // Only the create button is wired. It opens the same route with the same "cloudId"
            // parameter as the header button.
            titleBar.setVisibility(View.GONE);//隐藏标题栏

            tvCreateAlbum.setOnClickListener(view -> {
                if (!DoubleClickUtil.isFastClick()) {
                    Map<String, Object> paramsMap = new HashMap<>();
                    paramsMap.put("cloudId", mCurrentFamilyCloudId);
                    ActivityUtil.startActivity("/family/cloudSdk/CloudSdkFamilyGalleryCreateActivity", paramsMap);
                    CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.fcloud.mainpage.click.creatalbum");
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreateView, so events stop arriving once the fragment is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
