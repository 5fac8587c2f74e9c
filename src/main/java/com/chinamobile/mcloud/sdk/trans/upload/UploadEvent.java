package com.chinamobile.mcloud.sdk.trans.upload;

import com.chinamobile.mcloud.sdk.base.data.localfile.FileBean;
import com.chinamobile.mcloud.sdk.base.data.localfile.MusicBean;
import com.chinamobile.mcloud.sdk.base.data.localfile.PictureInfoBean;
import com.chinamobile.mcloud.sdk.base.data.localfile.VideoInfoBean;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.trans.EventTag;
import com.chinamobile.mcloud.sdk.trans.TransferUtil;
import com.chinamobile.mcloud.sdk.trans.okgo.OkGoUpload;
import com.chinamobile.mcloud.sdk.trans.okgo.db.UploadManager;
import com.chinamobile.mcloud.sdk.trans.okgo.model.Progress;
import com.chinamobile.mcloud.sdk.trans.upload.family.bean.FaUploadBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Starts uploads of picked local pictures, videos, music and files to a personal catalog, a share group or a family cloud. */
public class UploadEvent {
    private static final UploadEvent INSTANCE = new UploadEvent();

    public static UploadEvent getInstance() {
        return INSTANCE;
    }

    public void startPictureMcsUpload(List<PictureInfoBean> list, String catalogId) {
        List<String> paths = new ArrayList<>();
        for (PictureInfoBean bean : list) paths.add(bean.path);
        start(paths, UploadTask.TYPE_PERSONAL, catalogId, null);
    }

    public void startPictureGroupUpload(List<PictureInfoBean> list, String groupId, String groupPath) {
        List<String> paths = new ArrayList<>();
        for (PictureInfoBean bean : list) paths.add(bean.path);
        start(paths, UploadTask.TYPE_GROUP, groupPath, groupId);
    }

    public void startPictureFamilyUpload(List<FaUploadBean> list) {
        for (FaUploadBean bean : list) {
            List<String> paths = new ArrayList<>();
            paths.add(bean.filePath);
            start(paths, UploadTask.TYPE_FAMILY, bean.catalogID, bean.cloudID);
        }
    }

    public void startVideoMcsUpload(List<VideoInfoBean> list, String catalogId) {
        List<String> paths = new ArrayList<>();
        for (VideoInfoBean bean : list) paths.add(bean.path);
        start(paths, UploadTask.TYPE_PERSONAL, catalogId, null);
    }

    public void startVideoGroupUpload(List<VideoInfoBean> list, String groupId, String groupPath) {
        List<String> paths = new ArrayList<>();
        for (VideoInfoBean bean : list) paths.add(bean.path);
        start(paths, UploadTask.TYPE_GROUP, groupPath, groupId);
    }

    public void startMusicMcsUpload(List<MusicBean> list, String catalogId) {
        List<String> paths = new ArrayList<>();
        for (MusicBean bean : list) paths.add(bean.path);
        start(paths, UploadTask.TYPE_PERSONAL, catalogId, null);
    }

    public void startMusicGroupUpload(List<MusicBean> list, String groupId, String groupPath) {
        List<String> paths = new ArrayList<>();
        for (MusicBean bean : list) paths.add(bean.path);
        start(paths, UploadTask.TYPE_GROUP, groupPath, groupId);
    }

    public void startMusicFamilyUpload(List<MusicBean> list, String cloudId, String cloudName, String nickName, String path) {
        List<String> paths = new ArrayList<>();
        for (MusicBean bean : list) paths.add(bean.path);
        start(paths, UploadTask.TYPE_FAMILY, path, cloudId);
    }

    public void startFileMcsUpload(List<FileBean> list, String catalogId) {
        List<String> paths = new ArrayList<>();
        for (FileBean bean : list) paths.add(bean.path);
        start(paths, UploadTask.TYPE_PERSONAL, catalogId, null);
    }

    public void startFileGroupUpload(List<FileBean> list, String groupId, String groupPath) {
        List<String> paths = new ArrayList<>();
        for (FileBean bean : list) paths.add(bean.path);
        start(paths, UploadTask.TYPE_GROUP, groupPath, groupId);
    }

    public void startFileFamilyUpload(List<FileBean> list, String cloudId, String cloudName, String nickName, String path) {
        List<String> paths = new ArrayList<>();
        for (FileBean bean : list) paths.add(bean.path);
        start(paths, UploadTask.TYPE_FAMILY, path, cloudId);
    }

    /** One stored row and one queued task per file. */
    public List<UploadTask> start(List<String> paths, int type, String targetPath, String targetId) {
        List<Progress> progresses = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path);
            Progress p = new Progress();
            p.tag = UUID.randomUUID().toString();
            p.accountID = CloudSdkAccountManager.getUserInfo().getUserid();
            p.fileName = file.getName();
            p.filePath = path;
            p.totalSize = file.length();
            p.path = targetPath;
            p.folder = targetId;
            p.uploadType = type;
            p.date = System.currentTimeMillis();
            p.status = Progress.WAITING;
            progresses.add(p);
        }
        UploadManager.getInstance().insert(progresses);
        List<UploadTask> tasks = OkGoUpload.restore(progresses);
        for (UploadTask task : tasks) task.start();
        TransferUtil.sendUploadNotifyEvent(EventTag.ADD_UPLOAD_TASK, EventTag.TRANSFER_ACTION);
        return tasks;
    }
}
