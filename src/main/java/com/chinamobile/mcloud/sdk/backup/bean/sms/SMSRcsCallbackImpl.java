/*
 * Receives the end states of an SMS backup and turns them into global status, progress-manager
 * messages, toasts and a timeline entry. cancel and failSMS both notify the progress manager and
 * show a toast. finish stores the finished status and shows a summary unless the app is in the
 * background. It then clears the notice flag and, when messages were added, creates a timeline
 * event. sendMsg forwards its message to the MessageCenter.
 */
package com.chinamobile.mcloud.sdk.backup.bean.sms;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.chinamobile.mcloud.sdk.backup.manager.SmsProgressManager;
import com.chinamobile.mcloud.sdk.backup.util.BackupUtil;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.backup.wechat.util.ToastUtil;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;

import java.util.List;

public class SMSRcsCallbackImpl implements SMSRcsCallback {
    static final String TAG = "SMSRcsCallbackImpl";

    private Context mContext;

    private String currActivity;

    public SMSRcsCallbackImpl(Context context, String currActivity) {
        this.mContext = context;
        this.currActivity = currActivity;
    }

    @Override
    public void cancel() {
        // 取消备份
        if (SmsProgressManager.getInstance().getHandler() != null) {
            // This is skipped when no handler is registered, but the cancel toast below is shown
            // either way.
            SmsProgressManager.getInstance().getHandler().sendEmptyMessage(-2147483611);
        }

        Toast.makeText(mContext, mContext.getString(R.string.sms_backup_cancel),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void failSMS(List<FailSMS> failList) {
        String message = mContext.getString(R.string.offline_no_unstable);

        // Stores the failed status in GlobalConfig, then signals the progress manager, then shows
        // the toast, and does this the same way for any failure list.
        GlobalConfig.getInstance().setSmsBackupStatus(-2147483608);
        SmsProgressManager.getInstance().sendEmptyMessage(-2147483613);
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void finish(int addSmsAlResult, int failsmsNum, int queryNum, int dupliNum, String time) {

        Logger.d(TAG, "UploadMultiMMS  finish");
        GlobalConfig.getInstance().setSmsBackupStatus(-2147483635);
        ITimeLineLogic timeLineLogic =
                (ITimeLineLogic) LogicBuilder.getInstance(CloudSdkApplication.getInstance().getGlobalContext())
                        .getLogicByInterfaceClass(ITimeLineLogic.class);
        // Successes are what is left of the queried count after duplicates and failures, with a
        // floor of 0. For example, queryNum 10, dupliNum 3 and failsmsNum 2 give 5, while 4, 3 and
        // 2 give -1, which becomes 0.
        int succNum = queryNum - dupliNum - failsmsNum;
        if (succNum < 0)
            succNum = 0;

        // 显示信息
        if (BackupUtil.isBackground(mContext) == false) {
            // The summary counts successes, failures and duplicates in that order, and it is built
            // only when the app is in the foreground.
            StringBuffer infoBuf = new StringBuffer();
            infoBuf.append("备份成功" + succNum + "条").append(
                    "，" + mContext.getString(R.string.sms_backup_fail_num) + failsmsNum + "条")
                    .append("，" + mContext.getString(R.string.sms_backup_dupli_num) + dupliNum + "条");

            ToastUtil.showDefaultToast(mContext, infoBuf.toString());
        }

        // Runs whether or not the summary toast was shown.
        BaseSMSTask.setShowNoticy(false);
        // 添加一条上传成功时间线
        if (addSmsAlResult > 0) {
            // Reached only when addSmsAlResult is positive. The type-20 event is created only if
            // LogicBuilder returned a logic object; it takes the saved phone_number preference (or
            // an empty string) as its second argument and addSmsAlResult as its last.
            if (timeLineLogic != null) {
                timeLineLogic.newEvent(
                        null,
                        SharePreferencesUtil.getString("phone_number", ""),
                        20,
                        null,
                        null,
                        null,
                        addSmsAlResult);
            }

        }

    }

    @Override
    public void sendMsg(Message msg) {
        MessageCenter.getInstance().sendMessage(msg);
    }

}
