/*
 * Maps transfer task statuses onto the state fields of file models and orders local files by age.
 * Task statuses 0, 2 and 3 form one group and status 1 another; each setter writes a
 * group-specific code into its target and leaves the target unchanged for any other status.
 * matchUploadBase pairs each cloud file with its upload task from TransferTaskManager and applies
 * the CloudFileInfoModel setter.
 */
package com.chinamobile.mcloud.sdk.backup.util;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.bean.Base;
import com.chinamobile.mcloud.sdk.backup.bean.CloudFileInfoModel;
import com.chinamobile.mcloud.sdk.backup.bean.FileModel;
import com.chinamobile.mcloud.sdk.backup.bean.TransferTaskInfo;
import com.chinamobile.mcloud.sdk.backup.bean.sms.TransferTaskManager;
import com.chinamobile.mcloud.sdk.backup.wechat.DisplayConstants;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class FileCheckUtil {

    private FileCheckUtil() {
    }

    public static int getStateByTransferTask(CloudFileInfoModel baseInfo, TransferTaskInfo taskInfo) {
        // Returns 3 for statuses 0, 2 and 3, 4 for status 1, and -1 for any other status.
        int state = -1;
        switch (taskInfo.getStatus()) {
            case 2:
            case 0:
            case 3:
                state = 3;
                break;
            case 1:
                state = 4;
                break;
            default:
                break;
        }
        return state;
    }

    public static void matchUploadBase(List<CloudFileInfoModel> baseInfos, Context context) {

        // A null or empty list, an empty task list, or an exception from the lookup leaves the
        // models as they are; an exception partway through keeps the states already written and
        // ends the pass silently.
        if (baseInfos != null && !baseInfos.isEmpty()) {
            try {
                List<TransferTaskInfo> taskList = TransferTaskManager.getInstance(context).getTaskList();
                if (taskList != null && !taskList.isEmpty()) {
                    for (CloudFileInfoModel baseInfo : baseInfos) {
                        // Because of the break below, only the first upload task whose content ID
                        // equals the file ID is applied to each file.
                        for (TransferTaskInfo taskInfo : taskList) {
                            // task type 1: upload
                            if (taskInfo.getTaskType() == 1
                                    && baseInfo.getFileID().equals(taskInfo.getContentId())) {
                                FileCheckUtil.setStateByTransferTask(baseInfo, taskInfo);
                                break;
                            }
                        }
                    }
                }

            } catch (Exception e) {
            }
        }

    }

    public static void setBaseByTransferTask(Base baseInfo, TransferTaskInfo taskInfo, int type) {
        switch (taskInfo.getStatus()) {
            case 2:
            case 0:
            case 3:
                // Type 2 shifts both codes up by ten: statuses 0, 2 and 3 give 13 instead of 3,
                // and status 1 gives 14 instead of 4.
                if (type == 2) {
                    baseInfo.setState(13);
                } else {
                    baseInfo.setState(3);
                }
                break;
            case 1:
                if (type == 2) {
                    baseInfo.setState(14);
                } else {
                    baseInfo.setState(4);
                }
                break;
            default:
                break;
        }
    }

    public static void setStateByTransferTask(CloudFileInfoModel baseInfo, TransferTaskInfo taskInfo) {
        switch (taskInfo.getStatus()) {

            case 2:
            case 0:
            case 3:
                baseInfo.setState(3);
                break;

            case 1:
                baseInfo.setState(4);
                break;

            default:
                break;
        }
    }

    /**
     * FileModel takes its check status instead, with codes 4 and 5 for the same two status groups.
     */
    public static void setStateByTransferTask(FileModel baseInfo, TransferTaskInfo taskInfo) {
        switch (taskInfo.getStatus()) {

            case 2:
            case 0:
            case 3:
                baseInfo.setCheckStatus(4);
                break;

            case 1:
                baseInfo.setCheckStatus(5);
                break;

            default:
                break;
        }
    }

    public static void sortFileLists(List<File> loadList) {
        try {
            if (!loadList.isEmpty()) {
                // Sorts newest first, since a file with a smaller lastModified compares as
                // greater. A null on either side compares as equal to anything.
                Collections.sort(loadList, new Comparator<File>() {
                    @Override
                    public int compare(File file1, File file2) {
                        if (file1 == null || file2 == null) {
                            return 0;
                        }
                        if (file1.lastModified() < file2.lastModified()) {
                            return 1;
                        } else if (file1.lastModified() == file2.lastModified()) {
                            return 0;
                        }
                        return -1;
                    }
                });
            }
        } catch (IllegalArgumentException e) {
            // Collections.sort throws IllegalArgumentException when it detects that the
            // comparisons are inconsistent, which can happen when nulls sit among files with
            // different times. In that case the file at DisplayConstants.TEMP_LOC_IMAGE_PATH is
            // deleted if it exists.
            File file = new File(DisplayConstants.TEMP_LOC_IMAGE_PATH);
            if (file.exists()) {
                file.delete();
            }
        }

    }

}
