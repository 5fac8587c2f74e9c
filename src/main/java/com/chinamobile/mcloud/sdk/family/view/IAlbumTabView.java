package com.chinamobile.mcloud.sdk.family.view;
import androidx.annotation.Nullable;
import androidx.annotation.NonNull;

import java.util.List;
import android.view.View;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudPhoto;

public interface IAlbumTabView {
    void onDownRefresh();
    void onUpRefresh();
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);
    void onViewCreated(View view, @Nullable Bundle savedInstanceState);
    void setUserVisibleHint(boolean isVisibleToUser);
    void onItemClick(CloudPhoto photoBean, int pos);
    void changeFamilyCloud(String familyCloudId);
    void hasAlbumsView(List<CloudPhoto> data);
    void familyEmptyView();
    void getAlbumFailure(String errorMessage);
    void run();
    int compare(Integer p1, Integer p2);
    void noMoreAlbumList();
    void showNetErrorView();
    void showFamilyCloudNotFound();
    void onDestroy();
}
