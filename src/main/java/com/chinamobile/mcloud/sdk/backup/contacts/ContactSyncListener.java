/*
 * Implements the contact platform's ContactManager.SyncListener callbacks to drive one backup,
 * restore or sync run. It supplies an Auth built from the saved token, device id and account. It
 * turns the platform's raw progress reports into a 1–99 percentage for a CallBack. It parses the
 * server's line-based result text into a ContactsLog and summary strings, and on success or
 * failure writes a log and notifies the UI. The callbacks share syncType, progress, lastValue, the
 * cached mAuth, contactsLog and the change counts. Its logs number the run's steps:
 * onPreExecuteAuthSession, onAuthSession, onExecuting, httpResponseText, then onSync.
 */
package com.chinamobile.mcloud.sdk.backup.contacts;

import android.content.Context;
import android.text.TextUtils;

import com.chinamobile.icloud.im.aoe.util.AOEHelperUtils;
import com.chinamobile.icloud.im.exception.NoRWDException;
import com.chinamobile.icloud.im.sync.model.Auth;
import com.chinamobile.icloud.im.sync.model.RawContact;
import com.chinamobile.icloud.im.sync.platform.ContactManager;
import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.ConfigUtil;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.ContactUtil;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.ContactsLog;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.NumberUtils;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.PermissionHelper;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.ThreadRunner;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.backup.wechat.util.ToastUtil;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactSyncListener implements ContactManager.SyncListener {
    private static final String TAG = "ContactSyncListener";
    private Context mContext;
    private CallBack mCallBack;

    /**
     * Action code set through setAction or setSyncType. updateProgress maps 2, 4 and 5 to UI op
     * types 3, 1 and 2, operateFail maps 4 and 5 to log actions 1 and 2, and parseResponseText
     * stores extra counts for 23 and 24.
     */
    private int syncType = 0;// 操作类型
    private Auth mAuth;
    /**
     * Highest percentage reported so far in the current run. It only grows inside updateProgress
     * and is reset to 0 by operateSucess, operateFail and clear.
     */
    private float progress = 0;// 进度值
    /**
     * Raw value from the previous onProgress call, used to turn cumulative values into increments.
     */
    private int lastValue = 0;// 上次保存的进度值

    /**
     * Seeded from serverAfter only while still 0, so the first parsed response wins unless
     * setMaxNum overrides it.
     */
    private int maxNum = 0;// 服务器存储的通讯录条目总数
    private int serverAfter;// 获取服务器端通讯录条目信息响应
    private String resultLogLocal;// 获得同步后，本地操作结果信息
    private String resultLogCloud;// 获得同步后，服务器端操作结果信息
    private ContactsLog contactsLog;// 通讯录快照日志
    private int changeCountLocal;// 总变化联系人条目，本地
    private int changeCountCloud;// 总变化联系人条目，云端

    public ContactSyncListener(Context context, CallBack callBack) {
        mContext = context;
        mCallBack = callBack;
        // The platform manager is initialised with the application context so it does not hold on
        // to an Activity passed in as context.
        ContactManager.init(context.getApplicationContext());
    }

    public interface CallBack {
        void notifyUiChange(int opType, String errorMsg);

        void updateContactsSyncProgress(int progress, int opType);
    }

    private void notifyUiChange(int opType, String errorMsg) {
        if (null != mCallBack) {
            mCallBack.notifyUiChange(opType, errorMsg);
        }
    }

    /**
     * Splits each line on ':' and keeps the first two pieces. For example, "add:3" gives add=3,
     * and "a:b:c" gives a=b. Lines without a colon are skipped, and a repeated key keeps the last
     * value.
     */
    private void creatLogMap(Map<String, String> logMap, String resultStr) {
        if (TextUtils.isEmpty(resultStr)) {
            return;
        }
        String[] logArray = resultStr.split("\n");
        for (String str : logArray) {
            String[] values = str.split(":");
            if (values.length >= 2) {
                logMap.put(values[0], values[1]);
            }
        }
    }

    @Override
    public int getAction() {
        return syncType;
    }

    /**
     * Reuses the cached Auth only when its result code is 1, which onPreExecuteAuthSession sets.
     * Otherwise it builds a fresh Auth and carries over only the auto-sync flag. The device id
     * stays null unless READ_PHONE_STATE is granted, and username and userId are set only when
     * non-null.
     */
    @Override
    public Auth getAuth() {
        boolean isAutoSync = false;
        if (null != mAuth) {
            isAutoSync = mAuth.isAutoSync();
        }

        if (null == mAuth || mAuth.getResult_code() != 1) {
            mAuth = new Auth();
        } else {
            return mAuth;
        }
        // 设置登录内容

        mAuth.setSession(getAuthToken());
        mAuth.setThirdPart(true);
        String deviceId = null;
        if (PermissionHelper.checkPermissions(mContext, "android.permission.READ_PHONE_STATE")) {
            deviceId = AOEHelperUtils.getUUID(mContext);
        }
        mAuth.setDeviceId(deviceId);
        mAuth.setChannelId("mcontact_sdk_huawei");
        mAuth.setAutoSync(isAutoSync);
        String username = CloudSdkAccountManager.getUserInfo().getAccount();
        if (username != null) {
            mAuth.setUsername(username);
        }
        String mcontactUserId = ContactUtil.getMcloudContactUserId(mContext);
        Logger.d(TAG, "getUserId from saved:" + mcontactUserId);
        if (mcontactUserId != null) {
            mAuth.setUserId(mcontactUserId);
        }
        return mAuth;
    }

    @Override
    public String getAuthToken() {
        return ContactUtil.getMcloudAccountToken(mContext);
    }

    /**
     * 返回同步后，本地，或者云端操作结果日志
     */
    public String getResultLog(boolean local) {
        if (local) {
            return resultLogLocal;
        } else {
            return resultLogCloud;
        }
    }

    @Override
    public String getFrom() {
        return "mcontact_sdk_huawei";
    }

    @Override
    public String getUser() {
        return null;
    }

    /**
     * The response is parsed only when code is "1"; otherwise contactsLog keeps its previous
     * value, which may still be null.
     */
    @Override
    public void httpResponseText(String result, String code) {
        Logger.d(TAG, "httpResponseText  返回处理结果，及内容 steps5");
        Logger.d(TAG, "httpResponseText:" + result);
        if ("1".equals(code)) {
            contactsLog = parseResponseText(result);
        }

        // Adds five points while an operation state is active; updateProgress still caps the
        // result at 99.
        if (ContactUtil.getConatctsOpState() != 0) {
            updateProgress(progress + 5);
        }
    }

    @Override
    public boolean isContactCanReadAndWrite() {
        return true;
    }

    @Override
    public boolean isReContactCanReadAndWrite() {
        return true;
    }

    @Override
    public void isRuning(Auth auth) {
        Logger.d(TAG, "isRuning  通知当前正在运行同步操作 移动通讯录---任务进行中……");
        // Clears the saved "contacts_change" flag in local config once the platform reports a run
        // in progress.
        ConfigUtil.LocalConfigUtil.putBoolean(mContext, "contacts_change", false);
    }

    @Override
    public void onAck(Auth auth, String ack) {
        Logger.d(TAG, "onAck:" + ack);
    }

    @Override
    public void onAuthSession(Auth auth, boolean isTimeOut) {
        Logger.d(TAG, "onAuthSession 验证的预处理操作steps2");
        Logger.d(TAG, "onAuthSession getResult_code:" + auth.getResult_code() + " timeOut:" + isTimeOut);
        // Treated as failure when the result code is 0 or any error code is non-zero. Both
        // branches report the code to IContactsLogic and end in operateFail.
        if (auth.getResult_code() == 0 || auth.getError_code() != 0) {// 验证登陆信息
            String error_message = auth.getError_message();
            int error_code = auth.getError_code();
            Logger.i(TAG, "onAuthSession getError_code:" + error_code + "异常msg:" + error_message);
            if (isTimeOut) {// httpClient链接而得到异常
                Logger.d(TAG, this.mContext.getString(R.string.contacts_timeout));
                IContactsLogic iContactsLogic = (IContactsLogic) LogicBuilder.getInstance(mContext).getLogicByInterfaceClass(IContactsLogic.class);
                iContactsLogic.contactsException(error_code + "", mContext);
            } else {
                // -32602 is reported with an empty message, so the UI gets no error text for it.
                if (error_code == -32602) {
                    error_message = "";
                }
                IContactsLogic iContactsLogic = (IContactsLogic) LogicBuilder.getInstance(mContext).getLogicByInterfaceClass(IContactsLogic.class);
                iContactsLogic.contactsException(error_code + "", mContext);
                // 重新登录以刷新token
                ThreadRunner.runInNewThread(new Runnable() {
                    public void run() {
                        LoginContactsTask loginTask = new LoginContactsTask(mContext);
                        loginTask.thirdLogin();
                    }
                });
            }

            operateFail(error_message);
        }
    }

    @Override
    public void onDeleteContacts(List<RawContact> rclist) {
        Logger.d(TAG, "onDeleteContacts");
    }

    /**
     * Every path ends in operateFail. Token codes -32074 and -32032 start a background re-login
     * with an empty message. -32023 uses the count-limit string. -32602 and any other code give an
     * empty message.
     */
    public void onDeliverError(int rCode, int eCode) {
        Logger.d(TAG, "onDeliverError");
        String message = "";
        switch (eCode) {
            case -32074:
            case -32032:
                // Token失效
                ThreadRunner.runInNewThread(new Runnable() {
                    public void run() {
                        LoginContactsTask loginTask = new LoginContactsTask(mContext);
                        loginTask.thirdLogin();
                    }
                });
                break;
            case -32023:
                message = mContext.getString(R.string.contacts_sync_countlimit);
                break;
            case -32602:
                message = "";
                break;
        }

        operateFail(message);
    }

    @Override
    public void onThrowException(Auth auth, int action, Exception error) {
        final int opState = ContactUtil.getConatctsOpState();
        int error_code = auth.getError_code();
        String error_message = auth.getError_message();
        Logger.e(TAG, "onThrowException code:" + error_code + "--msg:" + error_message + "--OpState:" + opState);
        // A failure is recorded only when ContactUtil reports a non-zero operation state.
        if (opState != 0) {
            operateFail(error_message);
        }

        if (error instanceof NoRWDException) {
            // 两秒后发送提示消息
            MessageCenter.getInstance().sendEmptyMessageDelayed(1342177313, 2 * 1000L);
        }
    }

    @Override
    public void onExecuting(Auth auth, int action) {
        Logger.d(TAG, "onExecuting 提交交互数据 steps3");
        Logger.d(TAG, "onExecuting 返回当前正执行的同步Action" + action);
        // Progress jumps to 30 before the error check. If the Auth carries an error, operateFail
        // then resets progress to 0.
        updateProgress(30);
        onsdkDeliverError(auth, null);
    }

    /**
     * 返回是否在发生异常时，是否有异常码
     */
    private boolean onsdkDeliverError(Auth auth, Exception pe) {
        int rCode = auth.getResult_code();
        int eCode = auth.getError_code();

        if (rCode == 0 || eCode != 0) {
            Logger.e(TAG, "rCode:" + rCode + "--eCode:" + eCode);
            if (pe != null) {
                onDeliverError(0, -1);
            } else {
                onDeliverError(rCode, eCode);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onPreAck(Auth auth) {
        Logger.d(TAG, "onPreAck");
    }

    @Override
    public void onPreExecuteAuthSession(Auth auth) {
        Logger.d(TAG, "onPreExecuteAuthSession 验证的预处理操作steps 1");
        // Expects getAuth to have already created mAuth. Setting result code 1 makes the next
        // getAuth call reuse this Auth instead of rebuilding it.
        mAuth.setResult_code(1);
        updateProgress(1);
    }

    @Override
    public void onProgress(Auth auth, int action, int value, int allValue) {
        // A value that is not larger than the last one starts a new count, so the whole value is
        // treated as new progress.
        if (value <= lastValue) {
            lastValue = 0;
        }

        float preFlogValue = 0.0f;
        // Action 16 maps onto 0–30 of the bar. For example, value 50 of allValue 100 gives 15,
        // with the fraction truncated by the int cast.
        if (16 == action) {
            if (allValue != 0) {
                preFlogValue = (int) ((float) value / allValue * 30.0f);
                Logger.d(TAG, "当前进度: " + preFlogValue + "   ation:" + action);
            }
        } else {

            // Other actions spread 60 points over changeCountLocal changed entries, on top of
            // current progress. For example, progress 35, lastValue 10, value 20 and 40 changes
            // give 35 + 600/40 = 50. With zero changes, or with allValue 0 above, the value stays
            // 0.
            if (changeCountLocal != 0) {
                preFlogValue = progress + (float) ((value - lastValue) * 60) / changeCountLocal;
            }
        }

        lastValue = value;
        updateProgress(preFlogValue);
    }

    /**
     * Keeps the bar monotonic within a run. A value of 0 becomes 1, anything at or above 99
     * becomes 99, and a lower value leaves progress unchanged. For example, 20 while progress is
     * 45 still reports 45. The value is sent as a truncated int, with op type -1 for any syncType
     * other than 2, 4 or 5.
     */
    private void updateProgress(float currProgress) {
        int mOpType = -1;
        if (currProgress == 0) {
            currProgress = 1;
        }

        if (currProgress >= 99) {// 保证在没有最终结果数据，不会显示100%
            currProgress = 99;
        }
        if (currProgress >= progress) {
            progress = currProgress;
        }

        switch (syncType) {
            case 2:
                mOpType = 3;
                break;
            case 4:
                mOpType = 1;
                break;
            case 5:
                mOpType = 2;
                break;
        }
        if (null != mCallBack) {
            mCallBack.updateContactsSyncProgress((int) progress, mOpType);
        }
    }

    @Override
    public void onSync(Auth auth, int action, boolean isSucess) {
        Logger.d(TAG, "onSync 同步结果反馈 steps6");
        Logger.d(TAG, "onSync action:" + action + "--success:" + isSucess);
        // Stays at 99 until the result is handled; operateSucess and operateFail then reset
        // progress to 0.
        updateProgress(99);
        String errorMsg = "";
        int opState = ContactUtil.getConatctsOpState();
        if (isSucess) {// 同步成功的操作
            // Op state 1 (backup) and 2 (restore) become actions 4 and 5; any other state is
            // treated as a sync (3).
            switch (opState) {
                case 1:// 备份
                    operateSucess(4);
                    break;
                case 2:// 恢复
                    operateSucess(5);
                    break;
                default:
                    operateSucess(3);
                    break;
            }

        } else {// 同步失败的操作
            // 联系人数量超过已定义常量，只能是备份或者同步情况
            int errorCode = auth.getError_code();
            errorMsg = auth.getError_message();
            Logger.e(TAG, "onSync 异常code:" + errorCode + "异常msg:" + errorMsg);
            // The count-limit message depends on the op state. Outside backup and restore it is
            // used only when action is 3, which also sends a MessageCenter message.
            if (errorCode == -32023) {// 大与5000条数据的状态
                switch (opState) {
                    case 1:
                        errorMsg = mContext.getString(R.string.contacts_upload_countlimit);
                        break;
                    case 2:
                        errorMsg = mContext.getString(R.string.contacts_download_countlimit);
                        break;
                    default:
                        if (action == 3) {
                            errorMsg = mContext.getString(R.string.contacts_sync_countlimit);
                            MessageCenter.getInstance().sendEmptyMessage(1342177313);
                        }
                        break;
                }
            }
            // Checked after the count-limit branch, so -32602 always ends with an empty message.
            if (errorCode == -32602) {
                errorMsg = "";
            }
            if (errorCode == -32023) {
                ToastUtil.showDefaultToast(this.mContext,"备份失败，联系人数量超过5000人");
            }
            IContactsLogic iContactsLogic = (IContactsLogic) LogicBuilder.getInstance(mContext).getLogicByInterfaceClass(IContactsLogic.class);
            iContactsLogic.contactsException(errorCode + "", mContext);
            PushService.deviceRegister(mContext);
            // Result code 0 forces the next getAuth call to rebuild the Auth from scratch.
            mAuth.setResult_code(0);
            operateFail(errorMsg);
            MessageCenter.getInstance().sendEmptyMessage(536871029);
        }
    }

    /**
     * 平台对于同步整理出来的，备份或者恢复失败的联系人
     */
    @Override
    public void onSyncFailData(List<RawContact> list) {
    }

    /**
     * 同步操作成功后信息
     */
    private void operateSucess(int action) {
        int opAction = 2;
        switch (action) {
            case 3:
                opAction = 0;
                int localBackupNum = changeCountCloud + changeCountLocal;
                break;
            case 4:
                opAction = 1;
                if (null != mCallBack) {
                    mCallBack.notifyUiChange(1, "");
                }
                break;
            case 5:
                if (null != mCallBack) {
                    mCallBack.notifyUiChange(2, "");
                }
                break;
            default:
                opAction = 0;
                break;

        }
        ContactUtil.createContactsSyncSuccessLog(mContext, contactsLog, opAction);

        this.progress = 0;
    }

    /**
     * 解析响应文本
     */
    private ContactsLog parseResponseText(String result) {
        ContactsLog contactsLog = new ContactsLog();
        Map<String, String> result_map = new HashMap<String, String>();
        this.creatLogMap(result_map, result);
        contactsLog.setErrorCode(result_map.get("errorCode"));
        contactsLog.setErrorMsg(result_map.get("errorMsg"));
        String serverAdds = result_map.get("serverAddIds");
        contactsLog.setServerAdd(serverAdds);
        String serverUpdate = result_map.get("serverUpdateIds");
        contactsLog.setServerUpdate(serverUpdate);
        String serverDel = result_map.get("serverDeleteIds");
        contactsLog.setServerDel(serverDel);
        String localAdd = result_map.get("add");
        contactsLog.setAdd(localAdd);
        String localUpdate = result_map.get("replace");
        contactsLog.setUpdate(localUpdate);
        String localDel = result_map.get("delete");
        contactsLog.setDel(localDel);
        String serverafter = result_map.get("serverafter");
        String serverfail = result_map.get("serverfail");
        String serverNotSync = result_map.get("serverNotSync");
        // Sync types 23 and 24 store a count in local config under a key prefixed by the saved
        // phone number. Type 23 stores serverNotSync as the last backup count; type 24 stores the
        // local add count as the last recover count.
        if (syncType == 23) {
            int localBackupNum = NumberUtils.parseInt(serverNotSync, 0);
            ConfigUtil.LocalConfigUtil.putInt(this.mContext, ConfigUtil.LocalConfigUtil.getString(mContext, "phone_number", "") + "contacts_last_backup_num", localBackupNum);
        }
        if (syncType == 24) {
            int localBackupNum = NumberUtils.parseInt(localAdd, 0);
            ConfigUtil.LocalConfigUtil.putInt(this.mContext, ConfigUtil.LocalConfigUtil.getString(mContext, "phone_number", "") + "contacts_last_recover_add_num", localBackupNum);
        }
        try {
            // serverAfter changes only for a non-empty value. A non-numeric value is caught, and
            // serverAfter keeps its previous value.
            if (serverafter != null && serverafter.length() > 0) {
                serverAfter = Integer.valueOf(serverafter);
            }
            if (maxNum == 0) {
                maxNum = serverAfter;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        result_map.clear();
        Logger.i(TAG, "serverAfter:" + serverAfter);
        int localTotal = NumberUtils.parseInt(localAdd, 0) + NumberUtils.parseInt(localUpdate, 0) + NumberUtils.parseInt(localDel, 0);
        int cloudTotal = NumberUtils.parseInt(serverAdds, 0) + NumberUtils.parseInt(serverUpdate, 0) + NumberUtils.parseInt(serverDel, 0);
        // Each summary is empty when its three counts sum to zero; otherwise it is filled from a
        // format resource.
        if (localTotal == 0) {
            resultLogLocal = "";
        } else {
            resultLogLocal = String.format(mContext.getString(R.string.contact_operate_log_local), localAdd, localUpdate, localDel);
        }
        if (cloudTotal == 0) {
            resultLogCloud = "";
        } else {
            resultLogCloud = "  " + String.format(mContext.getString(R.string.contact_operate_log_cloud), serverAdds, serverUpdate, serverDel);
        }

        try {
            // 记录总变化联系人条目，本地
            changeCountLocal = localTotal;
            // 记录总变化联系人条目，云端
            changeCountCloud = cloudTotal;

            // Replaces the local summary with success and fail counts. For example, add=3,
            // serverNotSync=0 and serverfail=1 give "成功3个，失败1个". If localAdd or serverNotSync is
            // missing or non-numeric, Integer.valueOf throws, and the formatted summary above is
            // kept. The change counts are already stored by then.
            if (Integer.valueOf(localAdd) > 0 && Integer.valueOf(serverNotSync) == 0) {
                resultLogLocal = "成功" + localAdd + "个，失败" + serverfail + "个";
            } else {
                resultLogLocal = "成功" + serverNotSync + "个，失败" + serverfail + "个";
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return contactsLog;
    }

    /**
     * 同步操作失败后信息
     */
    private void operateFail(String errorMsg) {
        if (contactsLog == null) {// 通讯录log日志为空的时候
            contactsLog = new ContactsLog();
            contactsLog.setErrorMsg(mContext.getString(R.string.contacts_connection_fail));
        }
        int opAction = 0;
        switch (this.syncType) {
            case 4:
                opAction = 1;
                break;
            case 5:
                opAction = 2;
                break;

        }
        ContactUtil.createContactsSyncFailLog(mContext, contactsLog, opAction);
        notifyUiChange(5, errorMsg);
        ContactUtil.setLastOprErrorMsg(mContext, true);
        this.progress = 0;
    }

    /**
     * setAction and setSyncType both write syncType, so whichever runs last decides the mappings.
     */
    @Override
    public void setAction(int action) {
        this.syncType = action;
    }

    public void setMaxNum(int num) {
        this.maxNum = num;
    }

    public void setSyncType(int syncType) {
        this.syncType = syncType;
    }

    /**
     * Resets only the run's type and progress counters; the cached Auth, contactsLog, change
     * counts and summaries are kept.
     */
    public void clear() {
        syncType = 0;
        progress = 0;
        // 百分比进度置为初始值
        lastValue = 0;

    }

}
