/*
 * Builds and filters the list of local files offered for backup. loadLocalFiles scans two
 * caller-given folders plus the fixed path3 folder on an I/O thread and hands the combined list to
 * a callback on the main thread. setTypeToWeChatFile sets each node's type from its file name and
 * stores the nodes under the shared key "wechat_backup_list" in WeChatLocalDataValueUtil.
 * getWeChatLists and addBackupByTypes read that stored list, so they return data only after
 * setTypeToWeChatFile has stored it. Both also drop any file whose local path LocalFileTable
 * reports as already backed up.
 */
package com.chinamobile.mcloud.sdk.backup.wechat;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.chinamobile.mcloud.sdk.base.util.FileUtil;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.wechat.db.LocalFileTable;
import com.chinamobile.mcloud.sdk.backup.wechat.util.WeChatLocalDataValueUtil;
import com.chinamobile.mcloud.sdk.base.taskscheduler.TaskScheduler;
import com.chinamobile.mcloud.sdk.base.taskscheduler.callback.Observer;
import com.chinamobile.mcloud.sdk.base.taskscheduler.callback.Task;
import com.chinamobile.mcloud.sdk.base.taskscheduler.schedule.Schedulers;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkFileUtil;
import com.huawei.mcs.cloud.file.node.FileNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WechatLocalFileFilterUtils {
    public static String TAG = "WechatLocalFileFilterUtils";


    public static long count = 0;

    /**
     * Built from the external storage root when the class loads; path3 is always scanned by
     * loadLocalFiles on top of the two folders the caller passes.
     */
    public static String path = Environment.getExternalStorageDirectory() + "/tencent/MicroMsg/Download";
    public static String path2 = Environment.getExternalStorageDirectory() + "/tencent/MicroMsg/WeiXin";
    public static String path3 = Environment.getExternalStorageDirectory() + "/tencent/MicroMsg/WeChat";



    /**
     * Returns null, not an empty list, when types or the stored list is null or empty, so callers
     * must check for null. Otherwise a stored node is kept when its type is in types and its
     * localPath is not yet recorded as backed up.
     */
    public static List<FileNode> addBackupByTypes(Context context,List<FileNode.Type> types) {
        List<FileNode> lists = new ArrayList<>();
        List<FileNode> datas = (List<FileNode>) WeChatLocalDataValueUtil.getValue("wechat_backup_list");
        if (types == null || (types != null && types.size() <= 0) || datas == null || (datas != null && datas.size() <= 0)) {
            return null;
        }
        // The outer loop runs over stored nodes and the inner one over types, so repeated entries
        // in types add a node more than once: types [photo, photo] adds each unbacked photo node
        // twice.
        for(int i = 0;i < datas.size() ; i++){
            for(int j = 0;j < types.size(); j++){
                if(types.get(j) == datas.get(i).type && (!LocalFileTable.isBackup(context,datas.get(i).localPath))){
                    lists.add(datas.get(i));
                    Logger.i(TAG,"添加了文件 --> " + datas.get(i).name);
                }
            }
        }



        return lists;
    }

    /**
     * Reads four user settings from WeChatBackupConfig and keeps the stored, not yet backed-up
     * nodes whose type is enabled; Type.all is the category tied to the "other" setting. The
     * result is empty, never null, when nothing is stored.
     */
    public static List<FileNode> getWeChatLists(Context context) {
        boolean hasImageBackup = WeChatBackupConfig.hasBackupImageFileType(context);
        boolean hasVideoBackup = WeChatBackupConfig.hasBackupVideoFileType(context);
        boolean hasDocumentBackup = WeChatBackupConfig.hasBackupDocFileType(context);
        boolean hasOtherBackup = WeChatBackupConfig.hasBackupOtherFileType(context);

        List<FileNode> lists = new ArrayList<>();
        List<FileNode> datas = (List<FileNode>) WeChatLocalDataValueUtil.getValue("wechat_backup_list");
        LogUtil.i(TAG,"内存中取出datas = " + (datas == null ? "" : datas.size()));
        if (datas != null && datas.size() > 0) {
            for (int i = 0; i < datas.size(); i++) {
                // Nodes without a local path are skipped before LocalFileTable is queried, since
                // the backup check is keyed by that path.
                if(TextUtils.isEmpty(datas.get(i).localPath)){
                    continue;
                }
                if(LocalFileTable.isBackup(context,datas.get(i).localPath)){
                    continue;
                }else{
                    FileNode node = datas.get(i);
                    // A node has one type, so at most one branch matches: a video node with video
                    // backup off is dropped even when "other" backup is on.
                    if (hasImageBackup && node.type == FileNode.Type.photo) {
                        lists.add(node);
                    } else if (hasVideoBackup && node.type == FileNode.Type.video) {
                        lists.add(node);
                    } else if (hasDocumentBackup && node.type == FileNode.Type.document) {
                        lists.add(node);
                    } else if (hasOtherBackup && node.type == FileNode.Type.all) {
                        lists.add(node);
                    }
                }
            }
        }
        LogUtil.i(TAG,"微信备份lists = " + lists.size());
        return lists;
    }


    /**
     * Delegates with filtering turned on (needFileter true).
     */
    public static void loadLocalFiles(final Context context,final String pakToScan,String pakToScan2, final LoadFileTaskCallBack callback) {
        loadLocalFiles(context,pakToScan,pakToScan2,true, callback);
    }

    /**
     * 异步加载手机上的微信备份文件
     *
     * @param pakToScan
     * @param context
     */
    public static void loadLocalFiles(final Context context,final String pakToScan,final String pakToScan2, final boolean needFileter,
                                      final LoadFileTaskCallBack callback) {
        // Scans pakToScan, then pakToScan2, then path3, appending each non-empty result, so the
        // returned list is grouped by folder in that order.
        TaskScheduler.create(new Task<List<FileNode>>() {
            @Override
            public List<FileNode> run() {
                Logger.i(TAG, "开始加载指定目录下的文件" + pakToScan + " ," + pakToScan2);
                List<FileNode> fileNodeLinkedList = new ArrayList<FileNode>();

                FileNode fileNode = new FileNode(new File(pakToScan));
                List<FileNode> list = FileUtil.createWeChatFileList(context, fileNode, needFileter, ".");
                if (list != null && list.size() > 0) {
                    fileNodeLinkedList.addAll(list);
                }
                FileNode fileNode1 = new FileNode(new File(pakToScan2));
                List<FileNode> list1 = FileUtil.createWeChatFileList(context, fileNode1, needFileter, ".");
                if (list1 != null && list1.size() > 0) {
                    fileNodeLinkedList.addAll(list1);
                }

                FileNode fileNode2 = new FileNode(new File(path3));
                List<FileNode> list2 = FileUtil.createWeChatFileList(context, fileNode2, needFileter, ".");
                if (list2 != null && list2.size() > 0) {
                    fileNodeLinkedList.addAll(list2);
                }

                return fileNodeLinkedList;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.mainThread())
                .subscribe(new Observer<List<FileNode>>() {
                    @Override
                    public void onNext(@NonNull List<FileNode> data) {
                        if (callback != null) {
                            // Only pakToScan is passed as the path, although three folders were
                            // scanned.
                            callback.finish(pakToScan, data);
                        }
                    }

                    // The body is empty, so a scan that throws never reaches the callback.
                    @Override
                    public void onError(Throwable e) {
                    }

                });
    }
    /**
     * Changes the type of each input node in place, testing the name for image, then video, then
     * document, and falling back to all. A name that would pass two checks gets the first type
     * that matches.
     */
    public static void setTypeToWeChatFile(List<FileNode> data) {
        List<FileNode> datas = new ArrayList<>();
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                if(TextUtils.isEmpty(data.get(i).localPath)){
                    continue;
                }
                if (CloudSdkFileUtil.isImageType(data.get(i).name)) {
                    data.get(i).type = FileNode.Type.photo;
                    datas.add(data.get(i));
                } else if (CloudSdkFileUtil.isVideoType(data.get(i).name)) {
                    data.get(i).type = FileNode.Type.video;
                    datas.add(data.get(i));
                } else if (CloudSdkFileUtil.isDocumentType(data.get(i).name)) {
                    data.get(i).type = FileNode.Type.document;
                    datas.add(data.get(i));
                } else {
                    data.get(i).type = FileNode.Type.all;
                    datas.add(data.get(i));
                }
                // The list is stored again after each node, so the stored value grows to hold
                // every node with a local path. When no node has one, nothing is stored and the
                // previous value stays.
                WeChatLocalDataValueUtil.putValue("wechat_backup_list",datas);
            }
        }
    }

    /**
     * finish is called on the main thread with the first scanned folder and the combined node
     * list.
     */
    public interface LoadFileTaskCallBack {
        void finish(String path,List<FileNode> data);
    }
}
