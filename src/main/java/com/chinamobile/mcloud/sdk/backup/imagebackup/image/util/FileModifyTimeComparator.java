package com.chinamobile.mcloud.sdk.backup.imagebackup.image.util;

import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.FileBase;

import java.util.Comparator;

/** Orders files by their last modification, oldest first. */
public class FileModifyTimeComparator implements Comparator<FileBase> {

    @Override
    public int compare(FileBase a, FileBase b) {
        return Long.compare(a.getLastModifyTime(), b.getLastModifyTime());
    }
}
