package com.chinamobile.mcloud.sdk.backup.bean;

import com.chinamobile.mcloud.sdk.backup.imagebackup.image.UploadFile;

import java.util.Map;

/**
 * Marks of the files already uploaded, kept per phone number so that a backup skips them.
 */
public interface IUploadMarkDao {
    void deleteById(String id);

    boolean isUpload(String localPath);

    Map<String, UploadFile> getUploadFiles();

    UploadFile getUploadFileById(String id);

    void saveUploadMark(UploadFile file);
}
