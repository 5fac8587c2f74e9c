/*
 * Drives the backup screen. It owns a main-looper Handler that is registered with every logic from
 * the shared LogicBuilder. It turns the numeric state messages arriving on that handler into calls
 * on the activity, and it starts the scan-then-backup flow. The constructor must run first,
 * because it gets the builder, the file-manager logic and the handler. destory undoes the
 * registration and drops the activity, after which getV returns null. Folder creation is
 * asynchronous: its success message carries the new folder, which is stored in wechatFolder and
 * then opened in the cloud file list.
 */
package com.chinamobile.mcloud.sdk.backup.wechat.presenter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.bean.CloudFileInfoModel;
import com.chinamobile.mcloud.sdk.backup.comm.fileManager.IFileManagerLogic;
import com.chinamobile.mcloud.sdk.backup.logic.BaseLogicBuilder;
import com.chinamobile.mcloud.sdk.backup.logic.ILogic;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.backup.wechat.WeChatBackupManager;
import com.chinamobile.mcloud.sdk.backup.wechat.WeChatBackupStatusManager;
import com.chinamobile.mcloud.sdk.backup.wechat.WechatLocalFileFilterUtils;
import com.chinamobile.mcloud.sdk.backup.wechat.activity.WeChatBackupActivity;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.huawei.mcs.cloud.file.node.FileNode;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeChatBackupPresenter{
    private IFileManagerLogic mFileManagerLogic;
    private final String TAG="WeChatBackupPresenter";
    private Handler mHandler;
    private WeChatBackupActivity mContext;
    /**
     * Null until the folder-created message arrives; handleStateMessage is the only place in this
     * class that assigns it.
     */
    public CloudFileInfoModel wechatFolder;
    /**
     * Passed unchanged as the rename-mode argument of mkdirNDCatalog.
     */
    private final int manualRename = 2;
    private BaseLogicBuilder sLogicBuilder;
    /**
     * If no user info is available, mCurPhoneNumber stays null and is passed as null to the
     * folder-creation call. Order matters here: the builder must exist before the logic lookup and
     * the handler registration below.
     */
    public WeChatBackupPresenter(WeChatBackupActivity context) {
        this.mContext = context;
        if (CloudSdkAccountManager.getUserInfo() != null) {
            mCurPhoneNumber = CloudSdkAccountManager.getUserInfo().getAccount();
        }

        ensureLogicBuilder();
        mFileManagerLogic = (IFileManagerLogic) getLogicByInterfaceClass(IFileManagerLogic.class);
        sLogicBuilder.addHandlerToAllLogics(getHandler());
    }

    /**
     * Holds the presenter only weakly, so messages still queued on the main looper do not keep a
     * destroyed presenter and its activity reachable. Messages that arrive after the presenter has
     * been collected are silently dropped.
     */
    private static class UIHandler extends Handler {
        private WeakReference<WeChatBackupPresenter> presenterRef;

        private UIHandler(Looper looper, WeChatBackupPresenter presenter) {
            super(looper);
            presenterRef = new WeakReference<WeChatBackupPresenter>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(presenterRef != null && presenterRef.get() != null){
                presenterRef.get().handleStateMessage(msg);
            }
        }
    }

    /**
     * Asks the file-manager logic to create the default-named folder under the fixed parent
     * catalog id. The outcome comes back later as a handler message, not as a return value.
     */
    public void createDefaultWechatBackupDir() {
        String currentFolderId = "00019700101000000001";
        String folderName = mContext.getString(R.string.wechat_backup_defalut_folder_name);
        mFileManagerLogic.mkdirNDCatalog(mContext, currentFolderId, folderName, manualRename, 0, mCurPhoneNumber, null, null);
    }

    /**
     * Clears queued messages and unregisters the handler before nulling it, so logics stop posting
     * to this presenter. On a second call the guard fails, and only the activity reference is
     * nulled again.
     */
    public void destory(){
        if(this.sLogicBuilder != null && mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
            sLogicBuilder.removeHandlerToAllLogics(mHandler);
            mHandler = null;
            sLogicBuilder = null;
        }
        this.mContext = null;
    }

    protected void ensureLogicBuilder() {
        if (sLogicBuilder == null) {
            sLogicBuilder = LogicBuilder.getInstance(CloudSdkApplication.getInstance().getGlobalContext());
        }
    }

    /**
     * Creates the handler lazily on the main looper, so handleStateMessage always runs on the UI
     * thread. The constructor calls this, so the handler exists before any logic can post.
     */
    public final Handler getHandler() {
        if (mHandler == null) {
            mHandler = new UIHandler(Looper.getMainLooper(), this);
        }
        return mHandler;
    }

    /**
     * Checks the builder again, so a lookup after destory fetches the singleton once more instead
     * of failing on null.
     */
    protected ILogic getLogicByInterfaceClass(Class<?> interfaceClazz) {
        ensureLogicBuilder();
        return sLogicBuilder.getLogicByInterfaceClass(interfaceClazz);
    }

    public WeChatBackupActivity getV(){
        return mContext;
    }

    /**
     * Dispatches on msg.what, using the codes sent by the folder-creation and backup flow. For the
     * folder-created code, msg.obj must be a CloudFileInfoModel, otherwise the cast throws.
     * Unknown codes are only logged.
     */
    public void handleStateMessage(Message msg){
        switch(msg.what){
            case 318767107: //目录创建成功
                getV().hideProgress();
                this.wechatFolder = (CloudFileInfoModel) msg.obj;
                handleWeChatBackupPath(wechatFolder);
                break;
            // These codes only dismiss the progress indicator and change nothing else.
            case 318767108:
            case 318767139:
            case 318767150:
            case 318767176:
                getV().hideProgress();
                break;
            case 1224736768://开始备份
                LogUtil.i(TAG,"WECHAT_BACKUP_START...............");
                getV().showBackupProgress();
                break;
            case 1224736769://备份进度
                LogUtil.i(TAG,"WECHAT_BACKUP_PROGRESS:"+msg.arg1);
                getV().updateBackupProgressTip();
            	break;
            case 1224736770://备份暂停
                LogUtil.i(TAG,"WECHAT_BACKUP_PAUSE..............");
                String msgInfo = WeChatBackupStatusManager.getInstance().getBackupPauseInfo();
                getV().showBackupException(msgInfo);
                break;
            case 1224736771://备份完成
                LogUtil.i(TAG,"WECHAT_BACKUP_SUCCESS..................");
                getV().showBackupSucceed(WeChatBackupStatusManager.getInstance().getBackupSucceedInfo());
                break;
            case 1224736773:
                LogUtil.i(TAG,"WECHAT_BACKUP_FILE_COUNT_IS_NULL...............");
                getV().showUnBackupTaskRun();
                break;
            case 1224736772:  //备份过程终止，备份项目改变
                LogUtil.i(TAG,"WECHAT_BACKUP_TYPE_HAS_CHANGE...........");
                // The tip is refreshed only while a backup task is still running; in any other
                // status this message changes nothing on screen.
                if(WeChatBackupStatusManager.getInstance().getBackupStatus() == WeChatBackupStatusManager.BACK_UP_TASK_RUNNING){
                    getV().updateBackupProgressTip();
                }
            	break;
            case 1224736774:
            	 getV().showBackupException("备份失败，请稍后重新尝试");
            	break;
            case 1224736775:
            	LogUtil.i(TAG,"WECHAT_BACKUP_STOPPING..................");
                getV().showBackupStopping();
            	break;
            case 1224736776:
            	LogUtil.i(TAG,"WECHAT_BACKUP_STOPPED..................");
                getV().showDefault();
            	break;
            case 1224736777:
                getV().showScanningProgress();
                break;
            default:
                LogUtil.i(TAG,"handleStateMessage default..................");
                return;
        }
    }

    /**
     * Account of the signed-in user, captured in the constructor and passed to mkdirNDCatalog.
     */
    private String mCurPhoneNumber;

    /**
     * Wraps the folder's name and id in a catalog description and routes to the cloud file list
     * page. It passes that description together with INTENT_BACK_FINISH set to true.
     */
    public void handleWeChatBackupPath(CloudFileInfoModel folderModel){
        McsCatalogInfo catalogInfo = new McsCatalogInfo();
        catalogInfo.catalogName = folderModel.getName();
        catalogInfo.catalogID = folderModel.getFileID();
        Map<String, Object> params = new HashMap<>();
        params.put("INTENT_PARAM_CLASS", catalogInfo);
        params.put("INTENT_BACK_FINISH", true);
        ActivityUtil.startActivity("/file/cloudSdk/CloudSdkFileListActivity", params);
    }

    /**
     * Sets the status to scanning and sends the scanning code before the asynchronous load starts.
     * handleStateMessage maps that code to showScanningProgress while files are gathered from the
     * two configured paths.
     */
    public void scanWeChatFile(){
        WeChatBackupStatusManager.getInstance().setBackupStatus(WeChatBackupStatusManager.SCANNING_FILE);
        MessageCenter.getInstance().sendEmptyMessage(1224736777);
        WechatLocalFileFilterUtils.loadLocalFiles(mContext, WechatLocalFileFilterUtils.path,WechatLocalFileFilterUtils.path2,new WechatLocalFileFilterUtils.LoadFileTaskCallBack() {
            @Override
            public void finish(String taskId, final List<FileNode> result) {
                // A null or empty result means there is nothing to back up: the status is reset to
                // stopped and the empty-count code is sent, which handleStateMessage turns into
                // showUnBackupTaskRun. Otherwise the files are tagged by type before the backup
                // manager starts.
                if (result != null && result.size() != 0) {
                    WechatLocalFileFilterUtils.setTypeToWeChatFile(result);  //设置微信文件类型
                    WeChatBackupManager.getInstance().start();
                } else {
                    WeChatBackupStatusManager.getInstance().setBackupStatus(WeChatBackupStatusManager.BACKUP_TASK_STOP);
                    MessageCenter.getInstance().sendEmptyMessage(1224736773);
                }
            }
        });
    }
}
