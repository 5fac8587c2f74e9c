package com.chinamobile.mcloud.sdk.family.cache;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.ContentInfo;
import com.chinamobile.mcloud.sdk.family.bean.AlbumDetailItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The rows of each album as last loaded, the rows of the album being loaded (all its pages so
 * far), and the contents picked to copy to another album.
 */
public class AlbumDetailCache {
    private static final AlbumDetailCache INSTANCE = new AlbumDetailCache();
    private final Map<String, ArrayList<AlbumDetailItem>> albums = new HashMap<>();
    private ArrayList<AlbumDetailItem> loading = new ArrayList<>();
    private ArrayList<ContentInfo> selectContentList = new ArrayList<>();

    public static AlbumDetailCache getInstance() {
        return INSTANCE;
    }

    public synchronized ArrayList<AlbumDetailItem> getAlbumDetailItemList(String photoId) {
        return albums.get(photoId);
    }

    public synchronized ArrayList<AlbumDetailItem> getAlbumDetailItemList() {
        return loading;
    }

    public synchronized void setAlbumDetailItemList(String photoId, ArrayList<AlbumDetailItem> items) {
        albums.put(photoId, items);
        loading = items;
    }

    public ArrayList<ContentInfo> getSelectContentList() {
        return selectContentList;
    }

    public void setSelectContentList(ArrayList<ContentInfo> list) {
        selectContentList = list;
    }
}
