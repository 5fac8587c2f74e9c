package com.chinamobile.mcloud.sdk.backup.comm.fileManager;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.mcloud.sdk.backup.bean.CloudFileInfoModel;
import com.chinamobile.mcloud.sdk.backup.logic.ILogic;

import java.util.List;

/** The cloud file operations of the backup module, as LogicBuilder hands them out (FileManagerLogic). */
public interface IFileManagerLogic extends ILogic {

    void download(List<CloudFileInfoModel> fileList, Handler handler, String type);

    void mkdirNDCatalog(Context context, String catalogId, String catalogName, int autoToRename, int isFolder, String iphone, String path, String groupId);
}
