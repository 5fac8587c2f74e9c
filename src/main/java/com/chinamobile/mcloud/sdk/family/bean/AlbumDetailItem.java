package com.chinamobile.mcloud.sdk.family.bean;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.ContentInfo;

import java.util.ArrayList;

/**
 * One row of an album's detail list: up to four contents of one day (groupDate), the first row of
 * a day showing the date (newGroupDate). selectList and selectNo run beside contents: whether each
 * is selected and its selection number (0 unselected); isSelectAll: the day still has unselected
 * contents.
 */
public class AlbumDetailItem {
    public boolean newGroupDate;
    public String groupDate;
    public ArrayList<Integer> selectNo = new ArrayList<>();
    public ArrayList<Boolean> selectList = new ArrayList<>();
    public boolean isSelectAll = true;
    public ArrayList<ContentInfo> contents = new ArrayList<>();
}
