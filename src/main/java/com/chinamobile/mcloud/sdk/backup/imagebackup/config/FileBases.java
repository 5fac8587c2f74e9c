/*
 * Holds two lists of FileBase objects, one named for backup and one general, in a single
 * process-wide instance that getInstance creates on first use. Callers read and replace the lists
 * through the getters and setters, and nothing here copies or checks them.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.config;

import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.FileBase;

import java.io.Serializable;
import java.util.List;

public class FileBases implements Serializable {
    private static final long serialVersionUID = 6061669766120298960L;
    private static FileBases fileBases;
    private List<FileBase> backupFileBaseList;
    private List<FileBase> fileBaseList;
    
    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static FileBases getInstance() {
    	if(fileBases == null){
    		fileBases = new FileBases();
    	}
        return fileBases;
    }

    public List<FileBase> getBackupFileBaseList() {
        return backupFileBaseList;
    }

    public List<FileBase> getFileBaseList() {
        return fileBaseList;
    }

    public void setBackupFileBaseList(List<FileBase> backupFileBaseList) {
        this.backupFileBaseList = backupFileBaseList;
    }

    public void setFileBaseList(List<FileBase> fileBaseList) {
        this.fileBaseList = fileBaseList;
    }
}
