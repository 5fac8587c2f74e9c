/*
 * Receives transfer events for backup uploads and turns them into calls on the WeChatBackupManager
 * singleton. A pending event pauses the backup, progress events report a fraction, and success and
 * error events mark the current node; an out-of-space error pauses instead of marking failure.
 * Only the first node of each callback is acted on. The isPendding flag carries state between
 * callbacks, and every path returns 0.
 */
package com.chinamobile.mcloud.sdk.backup.wechat;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.imagebackup.util.ConfigUtil;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.backup.wechat.util.ToastUtil;
import com.chinamobile.mcloud.sdk.base.util.CrashReportUtil;
import com.huawei.mcs.base.constant.BatchInfo;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.cloud.trans.TransCallback;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.cloud.trans.util.FileNameUtils;

public class WechatBackupCallback implements TransCallback {

    private static final String TAG = "WechatBackupCallback";

    /**
     * Used to read the Wi-Fi-only setting and to show the out-of-space toast.
     */
    private Context context;
    /**
     * Set by the first pending event and cleared only by an error whose first node is not itself
     * pending; while it is set, further pending events do nothing.
     */
    private boolean isPendding = false;

    public WechatBackupCallback(Context mContext) {
        this.context=mContext;
    }

    private void sendNoSpaceMsg() {
        Message message = new Message();
        message.what = 570425372;
        message.arg1 = 0x24d0;
        MessageCenter.getInstance().sendMessage(message);
    }

    /**
     * Returns the first node, or null for a null or empty array, so branches must check the result
     * before dereferencing it.
     */
    protected TransNode getCurrentTransNode(TransNode[] nodes) {
        return (null != nodes && nodes.length > 0) ? nodes[0] : null;
    }

    /**
     * Divides transferred size by total size as floats, so sizes {512, 2048} give 0.25. Any
     * exception, such as a null batch info or a short sizes array, is logged and 0 is returned.
     */
    protected float getProgress(BatchInfo batchInfo) {
        float progress = 0.0f;
        try {
            progress = batchInfo.sizes[0] / Float.valueOf(batchInfo.sizes[1]);
        } catch (Exception e) {
            LogUtil.e(TAG, "message:" + e.getMessage());
        }
        return progress;
    }

    @Override
    public int transCallback(Object target, McsOperation op, McsEvent event, BatchInfo info, TransNode[] nodes) {
        TransNode node = getCurrentTransNode(nodes);
        try {
            switch (event) {
                case started:
                case sub_started:
                    LogUtil.i(TAG, "wechat backup transCallback sub_started :" + ((null != node && node.localPath != null) ? node.localPath : ""));
                    break;
                case pendding:
                    // pause only once; the reason depends on the Wi-Fi-only setting
                    if (!isPendding) {
                        isPendding = true;
                        boolean onlyWifi = ConfigUtil.getWeChatBackupOnlyWifiSet(context);
                        WeChatBackupManager.getInstance().pause(onlyWifi ? WeChatBackupManager.PAUSE_NO_WIFI : WeChatBackupManager.PAUSE_NO_NETWORK);
                    }
                    break;
                case progress:
                    if (null != node) {
                        // Late progress events for a node already paused or canceled are not
                        // forwarded.
                        if (node.status != McsStatus.paused && node.status != McsStatus.canceled) {
                            WeChatBackupManager.getInstance().updateProgress(node, getProgress(info));
                        }
                    }
                    break;
                case success:
                    LogUtil.i(TAG, "wechat backup transCallback success :" + (null != node && node.localPath != null ? node.localPath : ""));
                    WeChatBackupManager.getInstance().updateSuccess(node);
                    break;
                case error:
                    LogUtil.e(TAG, "wechat backup transCallback Event :" + event + " nodes.result:" + ((null != node && null != node.error) ? node.error.toString() : ""));
                    try {
                        //错误走到这里，代表非暂停，重置暂停状态为false，类似于二次失败
                        if (nodes[0].status != McsStatus.pendding) {
                            isPendding = false;
                        }
                        if (nodes[0].error != null) {
                            if (!FileNameUtils.isBlank(nodes[0].error.mcsCode)) {
                                // A non-numeric code makes Integer.valueOf throw, which the inner
                                // catch handles the same way.
                                int error = Integer.valueOf(nodes[0].error.mcsCode);
                                if (error == 0x24d0) {//云盘空间不足
                                    ToastUtil.showDefaultToast(context, R.string.activity_display_basic_upload_fail_cloud_space);
                                    WeChatBackupManager.getInstance().pause(WeChatBackupManager.PAUSE_NO_SPACE);
                                    CrashReportUtil.postCatchedException(new IllegalStateException("微信备份上传失败，云盘空间不足，请扩容后重试"));
                                    // Returning here skips updateFail, so an out-of-space error
                                    // pauses the backup rather than marking the node failed.
                                    return 0;
                                }
                            }
                            // node is the same element as nodes[0], so its error is already
                            // non-null here. Code 9599 is reported with only its description, any
                            // other code with both code and description.
                            if (null != node.error && TextUtils.equals(node.error.mcsCode, "9599")) {
                                CrashReportUtil.postCatchedException(new IllegalStateException("微信备份上传失败，9599  mcsDesc：" + node.error.mcsDesc));
                            } else if (null != node.error) {
                                CrashReportUtil.postCatchedException(new IllegalStateException("微信备份上传失败，mcsCode：" + node.error.mcsCode + "  mcsDesc：" + node.error.mcsDesc));
                            }
                        } else {
                            CrashReportUtil.postCatchedException(new IllegalStateException("微信备份上传失败，nodes[0].result == null"));
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, "message:" + e.getMessage());
                        CrashReportUtil.postCatchedException(new IllegalStateException("微信备份上传失败，message" + e.getMessage()));
                    }
                    // Reached after every error except the out-of-space return, including when the
                    // inner block threw.
                    WeChatBackupManager.getInstance().updateFail(node);
                    break;
                case paused:
                case resumed:
                    LogUtil.i(TAG, "wechat backup transCallback " + event + " " + (null != node && null != node.localPath ? node.localPath : ""));
                    break;
                case canceled:
                    LogUtil.i(TAG, "wechat backup transCallback " + event + " " + (null != node && null != node.localPath ? node.localPath : ""));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception escaping the switch is only printed; the callback still returns 0.
            e.printStackTrace();
        }
        return 0;
    }

}
