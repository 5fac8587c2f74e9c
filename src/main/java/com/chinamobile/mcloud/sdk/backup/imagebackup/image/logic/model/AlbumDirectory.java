/*
 * Mutable model of one local album folder: its name and path, file count, byte size, cover file,
 * selection fields, and optional lists of child files and thumbnails. Both constructors start with
 * selectState 0 and doQuery false. The child lists stay null until set, except that
 * setDoQuery(true) creates an empty childFileList. The selection fields are stored separately; the
 * class does not keep isSelected, selectState and partSelectSize in sync.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.model;

import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.FileBase;

import java.util.ArrayList;
import java.util.List;

public class AlbumDirectory {
    private String dirName = "";// 文件夹名
    /**
     * File count given at construction and adjusted by addDirSize or setDirSize.
     */
    private int dirSize;
    private long dirVolume;//大小
    private FileBase cover;
    private boolean isSelected = false;// 是否全选
    private int partSelectSize;//选中的数量

    /* 文件夹完整路径 */
    private String dirPath;
    private int selectState;
    /**
     * When set to true through setDoQuery, childFileList is guaranteed non-null.
     */
    private boolean doQuery;

    /**
     * Leaves dirPath null; use the four-argument constructor when the full path is known.
     */
    public AlbumDirectory(String dirName, int dirSize, FileBase cover) {
        this.dirName = dirName;
        this.dirSize = dirSize;
        setCover(cover);
        selectState = 0;
        doQuery = false;
    }

    public AlbumDirectory(String dirName, int dirSize, String dirPath, FileBase cover) {
        this.dirName = dirName;
        this.dirSize = dirSize;
        this.dirPath = dirPath;
        setCover(cover);
        selectState = 0;
        doQuery = false;
    }

    /**
     * Returns the stored list itself, so changes by the caller show up here; null until
     * setChildThumbnailList is called.
     */
    public List<FileBase> getChildThumbnailList() {
        return childThumbnailList;
    }

    public void setChildThumbnailList(List<FileBase> childThumbnailList) {
        this.childThumbnailList = childThumbnailList;
    }

    /**
     * Both lists start null; callers must check for null unless setDoQuery(true) has created
     * childFileList.
     */
    private List<FileBase> childThumbnailList;
    private List<FileBase> childFileList;

    public List<FileBase> getChildFileList() {
        return childFileList;
    }

    public void setChildFileList(List<FileBase> childFileList) {
        this.childFileList = childFileList;
    }

    public long getDirVolume() {
        return dirVolume;
    }

    public void setDirVolume(long dirVolume) {
        this.dirVolume = dirVolume;
    }

    public int getSelectState() {
        return selectState;
    }

    public void setSelectState(int selectState) {
        this.selectState = selectState;
    }

    public int getPartSelectSize() {
        return partSelectSize;
    }

    public void setPartSelectSize(int partSelectSize) {
        this.partSelectSize = partSelectSize;
    }

    /**
     * Leaves out size in bytes, selection counts and child lists.
     */
    @Override
    public String toString() {
        return "AlbumDirectory{" +
                "dirName='" + dirName + '\'' +
                ", dirSize=" + dirSize +
                ", cover=" + cover +
                ", isSelected=" + isSelected +
                ", dirPath='" + dirPath + '\'' +
                '}';
    }

    public boolean isDoQuery() {
        return doQuery;
    }

    /**
     * Turning the flag off keeps any existing childFileList, and turning it on never replaces a
     * list that is already there.
     */
    public void setDoQuery(boolean doQuery) {
        this.doQuery = doQuery;
        if (this.doQuery) {//需要查询,则需要初始化内部的数据
            if (childFileList == null) {
                childFileList = new ArrayList<>();
            }
        }
    }

    /**
     * 增加本文件夹中文件的数量
     *
     * @param num
     */
    public void addDirSize(int num) {
        // No bounds check: a negative num lowers the count, e.g. 10 with -3 gives 7, and the value
        // can drop below zero.
        dirSize += num;
    }

    public String getDirPath() {
        return dirPath;
    }

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }

    public FileBase getCover() {
        return cover;
    }

    public void setCover(FileBase cover) {
        this.cover = cover;
    }

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public int getDirSize() {
        return dirSize;
    }

    public void setDirSize(int dirSize) {
        this.dirSize = dirSize;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }


}
