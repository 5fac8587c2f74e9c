/*
 * Turns cloud content descriptions into download beans, asks one of three downloader singletons
 * (MCS, group or family) for a list of DownloadTask objects, and starts each task. Most public
 * entry points hand task creation to DownLoadUtil.mExecutor, so the caller thread returns before
 * any task exists. Every path ends in one of the two startTask overloads, which send a
 * TRANSFER_ACTION notification first. The listener overload also registers a bridging
 * DownloadListener on each task, which relays callbacks to a ContentInfoProgressListener.
 */
package com.chinamobile.mcloud.sdk.trans.download;

import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.ContentInfo;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.trans.EventTag;
import com.chinamobile.mcloud.sdk.trans.TransferUtil;
import com.chinamobile.mcloud.sdk.trans.download.family.FamilyDownloader;
import com.chinamobile.mcloud.sdk.trans.download.group.GroupDownloader;
import com.chinamobile.mcloud.sdk.trans.download.group.bean.GroupDownloadBean;
import com.chinamobile.mcloud.sdk.trans.download.listener.DownloadListener;
import com.chinamobile.mcloud.sdk.trans.download.mcs.McsDownloader;
import com.chinamobile.mcloud.sdk.trans.download.mcs.bean.McsDownloadBean;
import com.chinamobile.mcloud.sdk.trans.listener.ContentInfoProgressListener;
import com.chinamobile.mcloud.sdk.trans.okgo.model.Progress;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadEvent {
    private static final String TAG = "DownloadEvent";
    /**
     * Save path given to every MCS and group bean built here; family beans carry no save path in
     * this class.
     */
    public static final String PICTURE_PATH = Constant.MCS_DOWNLOAD_PATH;

    /**
     * Holder idiom: the JVM creates the instance when getInstance first touches this class, and
     * class initialisation is thread-safe.
     */
    private static class DownloadEventHolder {
        private static DownloadEvent instance = new DownloadEvent();
    }

    public static DownloadEvent getInstance() {
        return DownloadEventHolder.instance;
    }

    /**
     * Sends TRANSFER_ACTION before building tasks, and startTask sends it again, so this path
     * notifies twice.
     */
    private void starGroupDownload(List<GroupDownloadBean> downloadBeans) {
        TransferUtil.sendDownloadNotifyEvent(EventTag.TRANSFER_ACTION);

        List<DownloadTask> downloadTasks = GroupDownloader.getInstance().getGroupDownloadTask(downloadBeans);
        startTask(downloadTasks);
    }

    /**
     * No notification here; startTask(tasks, listener) sends the only one.
     */
    private void starGroupDownload(List<GroupDownloadBean> downloadBeans, ContentInfoProgressListener downloadListener) {
        List<DownloadTask> downloadTasks = GroupDownloader.getInstance().getGroupDownloadTask(downloadBeans);
        startTask(downloadTasks, downloadListener);
    }

    /**
     * Private overload chosen by parameter type. The lambdas in startMcsDownload(McsContentInfo)
     * and startMcsListDownload pass a List<McsDownloadBean>, so they resolve to this method and do
     * not recurse.
     */
    private void startMcsDownload(List<McsDownloadBean> downloadBeans) {
        List<DownloadTask> downloadTasks = McsDownloader.getInstance().getDownloadTask(downloadBeans);
        startTask(downloadTasks);
    }

    /**
     * Runs on the calling thread, unlike the startFileFamilyDownload variants. It passes false for
     * both trailing flags. The notification after startTask is a second one, because startTask
     * already sent one.
     */
    public void startFamilyDownload(List<ContentInfo> downloadBeans, String groupId, String cantentId) {
        List<DownloadTask> downloadTasks = FamilyDownloader.getInstance().getDownloadTask(downloadBeans, groupId, cantentId, false,false);
        startTask(downloadTasks);
        TransferUtil.sendDownloadNotifyEvent(EventTag.TRANSFER_ACTION);
    }

    /**
     * Same as startFamilyDownload except the fourth flag is true and isFolderdown is passed
     * through. Building and starting the tasks both run on the executor.
     */
    public void startFileFamilyDownload(final List<ContentInfo> downloadBeans, final String groupId, final String cantentId, boolean isFolderdown) {
        TransferUtil.sendDownloadNotifyEvent(EventTag.TRANSFER_ACTION);
        DownLoadUtil.mExecutor.execute(() -> startTask(FamilyDownloader.getInstance().getDownloadTask(downloadBeans, groupId, cantentId, true, isFolderdown)));
    }

    /**
     * Listener variant of the method above; the listener receives callbacks from every task built
     * for the list.
     */
    public void startFileFamilyDownload(List<ContentInfo> downloadBeans, String groupId, String cantentId, boolean isFolderdown, ContentInfoProgressListener downloadListener) {
        TransferUtil.sendDownloadNotifyEvent(EventTag.TRANSFER_ACTION);
        DownLoadUtil.mExecutor.execute(() -> startTask(FamilyDownloader.getInstance().getDownloadTask(downloadBeans, groupId, cantentId, true, isFolderdown), downloadListener));
    }

    /**
     * Reads data's fields immediately, so a null data throws on the caller thread before anything
     * is queued.
     */
    public void startFileGroupDownload(final McsContentInfo data, final String groupId, ContentInfoProgressListener downloadListener) {
        final List<GroupDownloadBean> downloadBeans = new ArrayList<>();
        GroupDownloadBean groupDownloadBean = new GroupDownloadBean();
        groupDownloadBean.setMcsContentInfo(data);
        groupDownloadBean.setDate(data.uploadTime);
        groupDownloadBean.setFileName(data.contentName);
        groupDownloadBean.setSavePath(PICTURE_PATH);
        groupDownloadBean.setGroupId(groupId);
        downloadBeans.add(groupDownloadBean);

        // getInstance() is the same object as this, because the class is a singleton.
        DownLoadUtil.mExecutor.execute(() -> DownloadEvent.getInstance().starGroupDownload(downloadBeans, downloadListener));
    }

    /**
     * An empty contentInfos still queues work. startTask then only sends its notification and
     * starts nothing.
     */
    public void startGroupListDownload(final List<McsContentInfo> contentInfos, final String groupId) {
        final List<GroupDownloadBean> downloadBeans = new ArrayList<>();
        for (McsContentInfo mcsContentInfo : contentInfos) {
            GroupDownloadBean groupDownloadBean = new GroupDownloadBean();
            groupDownloadBean.setMcsContentInfo(mcsContentInfo);
            groupDownloadBean.setDate(mcsContentInfo.uploadTime);
            groupDownloadBean.setFileName(mcsContentInfo.contentName);
            groupDownloadBean.setSavePath(PICTURE_PATH);
            groupDownloadBean.setGroupId(groupId);
            downloadBeans.add(groupDownloadBean);
        }
        DownLoadUtil.mExecutor.execute(() -> DownloadEvent.getInstance().starGroupDownload(downloadBeans));
    }

    /**
     * Single-item form of startMcsListDownload. It gives no progress listener, so the tasks run
     * without the bridge registered in startTask.
     */
    public void startMcsDownload(final McsContentInfo data) {
        final List<McsDownloadBean> downloadBeans = new ArrayList<>();
        McsDownloadBean downloadBean = new McsDownloadBean();
        downloadBean.setMcsContentInfo(data);
        downloadBean.setDate(data.uploadTime);
        downloadBean.setFileName(data.contentName);
        downloadBean.setSavePath(PICTURE_PATH);
        downloadBeans.add(downloadBean);

        DownLoadUtil.mExecutor.execute(() -> DownloadEvent.getInstance().startMcsDownload(downloadBeans));
    }

    /**
     * Runs entirely on the calling thread; the Zoom path reaches it through the executor.
     */
    public void startMcsDownload(List<McsDownloadBean> downloadBeans, ContentInfoProgressListener downloadListener) {
        List<DownloadTask> downloadTasks = McsDownloader.getInstance().getDownloadTask(downloadBeans);
        startTask(downloadTasks, downloadListener);
    }

    public void startMcsListDownload(final List<McsContentInfo> contentInfos) {
        final List<McsDownloadBean> downloadBeans = new ArrayList<>();
        for (McsContentInfo mcsContentInfo : contentInfos) {
            McsDownloadBean mcsDownloadBean = new McsDownloadBean();
            mcsDownloadBean.setMcsContentInfo(mcsContentInfo);
            mcsDownloadBean.setDate(mcsContentInfo.uploadTime);
            mcsDownloadBean.setFileName(mcsContentInfo.contentName);
            mcsDownloadBean.setSavePath(PICTURE_PATH);
            downloadBeans.add(mcsDownloadBean);
        }

        DownLoadUtil.mExecutor.execute(() -> DownloadEvent.getInstance().startMcsDownload(downloadBeans));
    }

    /**
     * Copies the list before looping, so the loop walks its own snapshot rather than the caller's
     * list. An empty list only produces the notification.
     */
    public void startTask(List<DownloadTask> downloadTasks) {
        TransferUtil.sendDownloadNotifyEvent(EventTag.TRANSFER_ACTION);

        List<DownloadTask> currentDownTasks = new ArrayList<>(downloadTasks);
        for (int i = 0; i < currentDownTasks.size(); i++) {
            DownloadTask task = currentDownTasks.get(i);
            task.startAll();
        }
    }

    public void startTask(List<DownloadTask> downloadTasks, ContentInfoProgressListener downloadListener) {
        TransferUtil.sendDownloadNotifyEvent(EventTag.TRANSFER_ACTION);
        List<DownloadTask> currentDownTasks = new ArrayList<>(downloadTasks);
        for (int i = 0; i < currentDownTasks.size(); i++) {
            DownloadTask task = currentDownTasks.get(i);
            // Each bridge gets a tag built from the task's progress tag plus "1", for example
            // "abc" becomes "abc1". A null downloadListener makes each relayed callback throw when
            // it fires.
            task.register(new DownloadListener(task.progress.tag + "1") {
                @Override
                public void onFinish(File file, Progress progress) {
                    Logger.d(TAG, "onFinish =");
                    downloadListener.onFinish(progress);
                }

                @Override
                public void onError(Progress progress) {
                    Logger.d(TAG, "onError =");
                    downloadListener.onError(progress);
                }

                @Override
                public void onStart(Progress progress) {
                    Logger.d(TAG, "onStart =");
                    downloadListener.onStart(progress);
                }

                @Override
                public void onRemove(Progress progress) {
                    Logger.d(TAG, "onRemove =");
                    downloadListener.onRemove(progress);
                }

                @Override
                public void onProgress(Progress progress) {
                    // Only updates with LOADING status are relayed; other statuses are dropped
                    // here. p is computed only for the log line, for example a fraction of 0.427
                    // logs 42.
                    if (progress.status == Progress.LOADING) {
                        int p = (int) (progress.fraction * 100);
                        Logger.d(TAG, "Progress =" + p);
                        downloadListener.onProgress(progress);
                    }
                }
            });
            task.startAll();
        }
    }

    /**
     * fileTag 1 selects MCS, 2 selects group and 3 selects family. Any other value falls through
     * the switch and does nothing, sending no notification. groupId is ignored for tag 1, and
     * liveId is used only for tag 3, as the content id.
     */
    public void startZoomDownload(McsContentInfo data, int fileTag, String groupId, String liveId,ContentInfoProgressListener mDownListener) {
        switch (fileTag) {
            case 1:
                startZoomMcsDownload(data,mDownListener);
                break;
            case 2:
                startZoomGroupDownload(data, groupId,mDownListener);
                break;
            case 3:
                startZoomFamilyDownload(data,groupId,liveId,mDownListener);
                break;
        }
    }

    /**
     * Copies the fields the family downloader needs from an McsContentInfo into a new ContentInfo,
     * then queues the List overload.
     */
    public void startZoomFamilyDownload(final McsContentInfo data, String groupId, String cantentId,ContentInfoProgressListener downloadListener) {
        List<ContentInfo> downloadBeans = new ArrayList<>();
        ContentInfo downloadBean = new ContentInfo();
        downloadBean.contentID = data.contentID;
        downloadBean.contentName = data.contentName;
        // Converts contentType by building a string and parsing it. A value that does not parse as
        // an int throws NumberFormatException on the caller thread before anything is queued.
        downloadBean.contentType = Integer.valueOf("" + data.contentType);
        downloadBean.uploadTime = data.uploadTime;
        downloadBean.updateTime = data.updateTime;
        downloadBean.bigthumbnailURL = data.bigthumbnailURL;
        downloadBean.parentCatalogId = data.parentCatalogId;
        downloadBean.contentSize = Long.valueOf(data.contentSize);
        downloadBeans.add(downloadBean);

        // This queued job itself queues another job (see the overload below), so family Zoom
        // downloads take two executor hops before tasks start.
        DownLoadUtil.mExecutor.execute(() -> DownloadEvent.getInstance().startZoomFamilyDownload(downloadBeans, groupId, cantentId,downloadListener));
    }

    public void startZoomFamilyDownload(List<ContentInfo> downloadBeans, String groupId, final String cantentId,ContentInfoProgressListener downloadListener) {
        TransferUtil.sendDownloadNotifyEvent(EventTag.TRANSFER_ACTION);
        // The fourth flag is true only when cantentId is non-null and longer than 64 characters. A
        // 20-character id or a null id gives false. Startup notifies twice: once here and once in
        // startTask.
        DownLoadUtil.mExecutor.execute(() -> startTask(FamilyDownloader.getInstance().getDownloadTask(downloadBeans, groupId, cantentId, null != cantentId && cantentId.length() > 64,false), downloadListener));
    }

    /**
     * Same bean as startFileGroupDownload. The tasks are built by the listener overload of
     * starGroupDownload, which sends no early notification of its own.
     */
    public void startZoomGroupDownload(final McsContentInfo data, final String groupId,ContentInfoProgressListener downloadListener) {
        final List<GroupDownloadBean> downloadBeans = new ArrayList<>();
        GroupDownloadBean groupDownloadBean = new GroupDownloadBean();
        groupDownloadBean.setMcsContentInfo(data);
        groupDownloadBean.setDate(data.uploadTime);
        groupDownloadBean.setFileName(data.contentName);
        groupDownloadBean.setSavePath(PICTURE_PATH);
        groupDownloadBean.setGroupId(groupId);
        downloadBeans.add(groupDownloadBean);

        DownLoadUtil.mExecutor.execute(() -> DownloadEvent.getInstance().starGroupDownload(downloadBeans, downloadListener));
    }

    /**
     * Builds the same single bean as startMcsDownload(McsContentInfo). It differs by carrying a
     * progress listener.
     */
    public void startZoomMcsDownload(final McsContentInfo data,ContentInfoProgressListener downloadListener) {
        final List<McsDownloadBean> downloadBeans = new ArrayList<>();
        McsDownloadBean downloadBean = new McsDownloadBean();
        downloadBean.setMcsContentInfo(data);
        downloadBean.setDate(data.uploadTime);
        downloadBean.setFileName(data.contentName);
        downloadBean.setSavePath(PICTURE_PATH);
        downloadBeans.add(downloadBean);

        // Resolves to the public listener overload of startMcsDownload, which runs here on the
        // executor thread.
        DownLoadUtil.mExecutor.execute(() -> DownloadEvent.getInstance().startMcsDownload(downloadBeans, downloadListener));
    }
}
