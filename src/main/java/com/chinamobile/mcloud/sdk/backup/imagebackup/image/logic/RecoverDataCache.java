/*
 * Process-wide singleton holding the data offered for restore. It keeps counts and sizes for
 * contacts, SMS and apps, plus per-directory RecoverStatisticsItem lists for images, videos and
 * WeChat files. getRecoverStatisticsItemList builds six category rows from these values once, and
 * getRecoverTasks turns the selected rows into RecoverTaskItem entries once. Both results stay
 * cached, so the setters only take effect if they are called before the first build. destory drops
 * the instance, so the next get() starts empty.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic;

import android.content.Context;
import android.os.Environment;

import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.model.RecoverStatisticsItem;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.model.RecoverTaskItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecoverDataCache {
    private List<RecoverStatisticsItem> imageDirList;
    private List<RecoverStatisticsItem> videoDirList;
    private List<RecoverStatisticsItem> wechatDirList;
    private List<RecoverTaskItem> recoverTasks;

    private int contactsNum;
    private int smsNum;
    private int appNum;
    private long contactsSize;
    private long smssSize;
    private long appSize;

    private static RecoverDataCache cache;

    private RecoverDataCache() {
    }

    /**
     * Creates the instance lazily, checking again under the class lock so that concurrent first
     * calls make only one.
     */
    public static RecoverDataCache get() {
        if (cache == null) {
            synchronized (RecoverDataCache.class) {
                if (cache == null) {
                    cache = new RecoverDataCache();
                }
            }
        }
        return cache;
    }

    /**
     * Copies type, name, dirSize into totalSize and totol into total; a null item gives null.
     */
    private RecoverTaskItem transTo(RecoverStatisticsItem item) {
        if (item == null) {
            return null;
        }
        RecoverTaskItem dropTaskItem = new RecoverTaskItem();
        dropTaskItem.type = item.type;
        dropTaskItem.totalSize = item.dirSize;
        dropTaskItem.total = item.totol;
        dropTaskItem.name = item.name;
        return dropTaskItem;
    }

    /**
     * Only the two cached lists and the static reference are cleared; code still holding the old
     * instance keeps its counts and directory lists.
     */
    public void destory() {
        if (recoverTasks != null) {
            recoverTasks = null;
        }
        if (recoverStatisticsItemList != null) {
            recoverStatisticsItemList = null;
        }
        cache = null;
    }

    public int getAppNum() {
        return appNum;
    }

    public long getAppSize() {
        return appSize;
    }

    public int getContactsNum() {
        return contactsNum;
    }

    public long getContactsSize() {
        // Estimated at 100 per contact from contactsNum (12 contacts give 1200). The value passed
        // to setContactsSize is what the contacts row of getRecoverStatisticsItemList uses.
        return contactsNum * 100;
    }

    public String getDownloadPath(Context context) {
        // The context is not used. The path is always DCIM/Camera on public external storage, and
        // it is also stored in the public downloadPath field.
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        downloadPath = new File(path, "Camera").getAbsolutePath();
        return downloadPath;
    }

    public List<RecoverStatisticsItem> getImageDirList() {
        return imageDirList;
    }

    private List<RecoverStatisticsItem> recoverStatisticsItemList;

    /**
     * Built on the first call and then reused; later changes to counts or directory lists show up
     * only after destory or setRecoverStatisticsItemList. The rows have types 1 to 6 in a fixed
     * order, and only images, videos and WeChat files are expandable, with size and count summed
     * over their directory lists.
     */
    public List<RecoverStatisticsItem> getRecoverStatisticsItemList() {
        if (recoverStatisticsItemList == null) {
            recoverStatisticsItemList = new ArrayList<>();
            /**
             * 联系人
             */
            RecoverStatisticsItem recoverStatisticsItem0 = new RecoverStatisticsItem();
            recoverStatisticsItem0.type = 1;
            recoverStatisticsItem0.name = "联系人";
            recoverStatisticsItem0.dirSize = contactsSize;
            recoverStatisticsItem0.expandAble = false;
            recoverStatisticsItem0.totol = contactsNum;

            recoverStatisticsItemList.add(recoverStatisticsItem0);

            /**
             * 短信
             */
            RecoverStatisticsItem recoverStatisticsItem1 = new RecoverStatisticsItem();

            recoverStatisticsItem1.type = 2;
            recoverStatisticsItem1.name = "短信";
            recoverStatisticsItem1.dirSize = smssSize;
            recoverStatisticsItem1.expandAble = false;
            recoverStatisticsItem1.totol = smsNum;
            recoverStatisticsItemList.add(recoverStatisticsItem1);
            /**
             * app
             */
            RecoverStatisticsItem recoverStatisticsItem2 = new RecoverStatisticsItem();

            recoverStatisticsItem2.type = 3;
            recoverStatisticsItem2.name = "应用";
            recoverStatisticsItem2.dirSize = appSize;
            recoverStatisticsItem2.expandAble = false;
            recoverStatisticsItem2.totol = appNum;
            recoverStatisticsItemList.add(recoverStatisticsItem2);
            /**
             * 图片
             */
            RecoverStatisticsItem recoverStatisticsItem3 = new RecoverStatisticsItem();
            recoverStatisticsItem3.type = 4;
            recoverStatisticsItem3.name = "图片";
            // A null or empty directory list gives a size and count of 0 rather than failing.
            recoverStatisticsItem3.dirSize = getTotalSize(imageDirList);
            recoverStatisticsItem3.expandAble = true;
            recoverStatisticsItem3.totol = getTotalNum(imageDirList);
            recoverStatisticsItemList.add(recoverStatisticsItem3);
            /**
             * 视频
             */
            RecoverStatisticsItem recoverStatisticsItem4 = new RecoverStatisticsItem();
            recoverStatisticsItem4.type = 5;
            recoverStatisticsItem4.name = "视频";
            recoverStatisticsItem4.dirSize = getTotalSize(videoDirList);
            recoverStatisticsItem4.expandAble = true;
            recoverStatisticsItem4.totol = getTotalNum(videoDirList);
            recoverStatisticsItemList.add(recoverStatisticsItem4);
            /**
             * 微信文件
             */
            RecoverStatisticsItem recoverStatisticsItem5 = new RecoverStatisticsItem();
            recoverStatisticsItem5.type = 6;
            recoverStatisticsItem5.name = "微信文件";
            recoverStatisticsItem5.dirSize = getTotalSize(wechatDirList);
            recoverStatisticsItem5.expandAble = true;
            recoverStatisticsItem5.totol = getTotalNum(wechatDirList);
            recoverStatisticsItemList.add(recoverStatisticsItem5);
        }

        return recoverStatisticsItemList;
    }

    public List<RecoverTaskItem> getRecoverTasks() {
        // Returns null until the category list has been built or set and is non-empty.
        if (recoverStatisticsItemList == null || recoverStatisticsItemList.isEmpty()) {
            return null;
        }
        // Built once from the rows whose isSelected is true; later changes to the selection, or a
        // new list from setRecoverStatisticsItemList, do not rebuild it until destory.
        if (recoverTasks == null) {
            recoverTasks = new ArrayList<>();
            for (RecoverStatisticsItem item : recoverStatisticsItemList) {
                if (item.isSelected) {
                    RecoverTaskItem recoverTaskItem = transTo(item);
                    recoverTasks.add(recoverTaskItem);
                }
            }
        }
        return recoverTasks;
    }

    /**
     * Replaces the category rows but keeps any recoverTasks already built from the old rows.
     */
    public void setRecoverStatisticsItemList(ArrayList<RecoverStatisticsItem> recoverStatisticsItemList) {
        this.recoverStatisticsItemList = recoverStatisticsItemList;
    }

    public List<String> getSelectedImageIds() {
        // Returns null when there are no image directories, and an empty list when directories
        // exist but none is selected; null entries are skipped. The video and WeChat variants
        // below follow the same rules.
        if (imageDirList == null || imageDirList.isEmpty()) {
            return null;
        }
        List<String> selectedImageList = new ArrayList<>();
        for (RecoverStatisticsItem item : imageDirList) {
            if (item == null) {
                continue;
            }
            if (item.isSelected) {
                selectedImageList.add(item.catalogId);
            }
        }
        return selectedImageList;
    }

    public List<String> getSelectedVideoIds() {
        if (videoDirList == null || videoDirList.isEmpty()) {
            return null;
        }
        List<String> selectedImageList = new ArrayList<>();
        for (RecoverStatisticsItem item : videoDirList) {
            if (item == null) {
                continue;
            }
            if (item.isSelected) {
                selectedImageList.add(item.catalogId);
            }
        }
        return selectedImageList;
    }

    public List<String> getSelectedWechatIds() {
        if (wechatDirList == null || wechatDirList.isEmpty()) {
            return null;
        }
        List<String> selectedImageList = new ArrayList<>();
        for (RecoverStatisticsItem item : wechatDirList) {
            if (item == null) {
                continue;
            }
            if (item.isSelected) {
                selectedImageList.add(item.catalogId);
            }
        }
        return selectedImageList;
    }

    public int getSmsNum() {
        return smsNum;
    }

    public long getSmsSize() {
        // Estimated at 100 per message, so 5 messages give 500; the value from setSmssSize is not
        // used here.
        return smsNum * 100;
    }

    /**
     * For example, 10 contacts, 5 messages, 2 apps and image directories holding 30 items give 47.
     */
    public int getTotalNum() {
        int imageNum = getTotalNum(imageDirList);
        int videoNum = getTotalNum(videoDirList);
        int wechatNum = getTotalNum(wechatDirList);
        return contactsNum + smsNum + appNum + imageNum + videoNum + wechatNum;
    }

    /**
     * Sums totol over the list, skipping null entries; a null or empty list gives 0.
     */
    public int getTotalNum(List<RecoverStatisticsItem> list) {
        int size = 0;
        if (list == null || list.isEmpty()) {
            return size;
        }
        for (RecoverStatisticsItem item : list) {
            if (item == null) {
                continue;
            }
            size += item.totol;
        }
        return size;
    }

    public long getTotalSize() {
        long imageSize = getTotalSize(imageDirList);
        long videoSize = getTotalSize(videoDirList);
        long wechatSize = getTotalSize(wechatDirList);
        // Estimated at 100 per contact and 100 per message, plus the app size and the directory
        // sizes. For example, 10 contacts, 5 messages, app 0 and directories 1000 give 1000 + 500 +
        // 1000 = 2500.
        return contactsNum * 100 + smsNum * 100 + appSize + imageSize + videoSize + wechatSize;
    }

    /**
     * Sums dirSize in the same way, as a long, skipping null entries.
     */
    public long getTotalSize(List<RecoverStatisticsItem> list) {
        long size = 0;
        if (list == null || list.isEmpty()) {
            return size;
        }
        for (RecoverStatisticsItem item : list) {
            if (item == null) {
                continue;
            }
            size += item.dirSize;
        }
        return size;
    }

    public List<RecoverStatisticsItem> getVideoDirList() {
        return videoDirList;
    }

    public List<RecoverStatisticsItem> getWechatDirList() {
        return wechatDirList;
    }

    public void setAppNum(int appNum) {
        this.appNum = appNum;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public void setContactsNum(int contactsNum) {
        this.contactsNum = contactsNum;
    }

    public void setContactsSize(long contactsSize) {
        this.contactsSize = contactsSize;
    }

    /**
     * Takes effect in the category rows only if called before their first build.
     */
    public void setImageDirList(List<RecoverStatisticsItem> imageDirList) {
        this.imageDirList = imageDirList;
    }

    public void setSmsNum(int smsNum) {
        this.smsNum = smsNum;
    }

    public void setSmssSize(long smssSize) {
        this.smssSize = smssSize;
    }

    public void setVideoDirList(List<RecoverStatisticsItem> videoDirList) {
        this.videoDirList = videoDirList;
    }

    public void setWechatDirList(List<RecoverStatisticsItem> wechatDirList) {
        this.wechatDirList = wechatDirList;
    }

    /**
     * Written by getDownloadPath each time it is called.
     */
    public String downloadPath;
}
