/*
 * Reads the SMS operation status held by GlobalConfig and tests it against fixed status codes,
 * converts messages between the cloud MsgNode form and the local SMSModel form in both directions,
 * opens the system SMS composer, and checks whether another app's activity is on top. Every status
 * check reads GlobalConfig afresh, so results follow whatever status was set last.
 */
package com.chinamobile.mcloud.sdk.backup.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSModel;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.huawei.mcs.cloud.msg.node.MsgNode;
import com.huawei.mcs.cloud.trans.util.FileNameUtils;

import java.util.List;

public class ShowSMSUtil {
    public static enum CancelType {
        backupMsg
        ,restoreMsg,listMsgSession,listMsg,delMsg
    }

    public static boolean mhasDeleted = false;

    public static void sendSMS(Context context, String number){
        // The smsto: URI names no recipient; the passed string goes into the sms_body extra, so it
        // fills the message text. FLAG_ACTIVITY_NEW_TASK lets this start from a context that is
        // not an Activity.
        Uri uri = Uri.parse("smsto:");
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra("sms_body", number);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is asked for. The result is true when its top activity belongs to
        // another package; an empty task list gives false.
        List<ActivityManager.RunningTaskInfo> appProcesses = activityManager
                .getRunningTasks(1);
        if (!appProcesses.isEmpty()) {
            ComponentName componentName = appProcesses.get(0).topActivity;
            if (!componentName.getPackageName().equals(context.getPackageName())) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public static int getSMSStatus(){
        return GlobalConfig.getInstance().getSmsBackupStatus();
    }

    public static boolean isPendding(){
        // Covers the two codes of isBackupPendding plus the code of isRestorePendding, so it is
        // true whenever either of those is.
        if (getSMSStatus() == -2147483613 || getSMSStatus() == -2147483608
                || getSMSStatus() == -2147483612) {
            //处理中状态
            return true;
        } else{
            return false;
        }
    }

    public static boolean isBackupSuccess(){
        if (getSMSStatus() == -2147483635) {
            return true;
        } else{
            return false;
        }
    }

    public static boolean isDelSucess(){
        if (getSMSStatus() == -2147483614) {
            return true;
        } else{
            return false;
        }
    }

    public static boolean isRestoreSuccess(){
        if (getSMSStatus() == -2147483633) {
            return true;
        } else{
            return false;
        }
    }

    public static boolean isRestorePendding(){
        if (getSMSStatus() == -2147483612) {
            return true;
        } else{
            return false;
        }
    }

    public static boolean isBackupPendding(){
        if (getSMSStatus() == -2147483613 || getSMSStatus() == -2147483608) {
            return true;
        } else{
            return false;
        }
    }

    public static boolean isBackuping(){
        if (getSMSStatus() == -2147483636 || getSMSStatus() == -2147483609) {
            return true;
        } else{
            return false;
        }
    }

    public static boolean isRestoring(){
        if (getSMSStatus() == -2147483634) {
            return true;
        } else{
            return false;
        }
    }

    public static boolean isDeling(){
        if (getSMSStatus() == -2147483615) {
            return true;
        } else{
            return false;
        }
    }

    public static boolean isAutoDoing(){
        // Each code here is shared, -2147483608 with isBackupPendding and -2147483609 with
        // isBackuping, so this is true only when one of those is too.
        if (getSMSStatus() == -2147483608 || getSMSStatus() == -2147483609) {
            return true;
        } else{
            return false;
        }
    }

    public static boolean isOperateing(){
        // Tests exactly the four codes of isBackuping, isRestoring and isDeling, so it equals
        // those three joined with or.
        if (getSMSStatus() == -2147483634 || getSMSStatus() == -2147483636 || getSMSStatus() == -2147483609
                || getSMSStatus() == -2147483615) {
            return true;
        } else{
            return false;
        }
    }

    public static boolean isOperateSucess(){
        // Tests the codes of isRestoreSuccess, isBackupSuccess and isDelSucess plus -2147483611,
        // which no other method here checks.
        if (getSMSStatus() == -2147483633 || getSMSStatus() == -2147483635 || getSMSStatus() == -2147483611
                || getSMSStatus() == -2147483614) {
            return true;
        } else{
            return false;
        }
    }

    public static boolean isEmpty(String str){
        // Only null and the empty string count; a string of spaces is not empty.
        return str == null || "".equals(str);
    }

    public static SMSModel nodeToSMSModel(Context context,MsgNode node){
        // A null node gives null. If a later step throws, the error is printed and null is
        // returned.
        SMSModel model = null;
        try {
            if(node!=null)
            {
                model = new SMSModel();
                model.setId(node.msgId);
                // Outbox messages get type 2; every other box type, not only inbox, gets type 1.
                if(node.boxType == MsgNode.BoxType.outbox){
                    // For outbox messages the address is the other party: when the receiver is the
                    // stored own number, the sender is used. A null receiver or sender throws, is
                    // caught below, and null is returned.
                    model.setAddress(node.receiver.equals(SharePreferencesUtil.getString("phone_number","")) ? node.sender : node.receiver);
                    model.setType(2);
                }else{
                    model.setAddress(node.sender.equals(SharePreferencesUtil.getString("phone_number", "")) ? node.receiver : node.sender);
                    model.setType(1);
                }

                // The contact map is loaded once into the static SMSUtil.allContacts and reused by
                // later calls; a null result makes the next call load it again.
                if(SMSUtil.allContacts == null)
                    SMSUtil.allContacts = SMSUtil.getContactAll(context);

                // The person name is the contact name for the address when the map has one,
                // otherwise the address itself; a blank address leaves the name unset.
                if (SMSUtil.allContacts != null
                        && !FileNameUtils.isBlank(model.getAddress()))
                    model.setPersonName( SMSUtil.allContacts.get(model.getAddress()) == null ? model.getAddress() : SMSUtil.allContacts.get(model.getAddress()));
                else {
                    if(!FileNameUtils.isBlank(model.getAddress()))
                        model.setPersonName(model.getAddress());
                }

                // Read state is stored as 1 or 0, the values getMsgNodes maps back to isRead.
                if(node.isRead){
                    model.setRead(1);
                }else{
                    model.setRead(0);
                }
                model.setLocked(node.locked);
                // A date that is not numeric throws here, and null is returned.
                model.setDate(Long.valueOf(node.time));

                // A message type that is neither sms nor mms leaves protocol and body unset.
                if(node.msgType == MsgNode.MsgType.sms){
                    model.setProtocol(0);
                    model.setBody(node.content);
                }else if(node.msgType == MsgNode.MsgType.mms){
                    model.setProtocol(1);
                    model.setBody(node.content);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            model = null;
        }
        return model;
    }

    public static MsgNode[] getMsgNodes(Context context,List<SMSModel> list,boolean isSio){
        if(list!=null){
            // One node per model at the same index; an empty list gives an empty array.
            MsgNode[] nodes = new MsgNode[list.size()];
            MsgNode node;
            SMSModel sms;
            for(int i = 0;i<list.size();i++){
                sms = list.get(i);
                node = new MsgNode();
                node.content = sms.getBody();
                node.msgId = sms.getId();
                node.isRead = sms.getRead() == 0?false:true;
                node.locked = sms.getLocked();
                // Type 1 becomes inbox and type 2 outbox; any other type leaves boxType and isSend
                // unset.
                if(sms.getType() == 1){
                    node.boxType = MsgNode.BoxType.inbox;
                    node.isSend = false;

                    if(node.receiver == null) {
                        node.receiver = CloudSdkAccountManager.getUserInfo().getAccount();
                    }
                }else if(sms.getType() == 2){
                    node.boxType = MsgNode.BoxType.outbox;
                    node.isSend = true;

                    if(node.sender == null) {
                        node.sender = CloudSdkAccountManager.getUserInfo().getAccount();
                    }
                }
                // Protocol 0 maps to sms and any other value to mms, matching the 0 and 1 that
                // nodeToSMSModel sets.
                node.msgType = sms.getProtocol() == 0 ? MsgNode.MsgType.sms : MsgNode.MsgType.mms;
                // In this branch sender and receiver are overwritten from the address and the
                // account, replacing the account set above; a type other than 1 or 2 keeps what
                // the new node holds.
                if(isSio){//不需要任何的时间转换
                    node.time = String.valueOf(sms.getDate());
                    if(sms.getType() == 1){//接收
                        node.sender = sms.getAddress();
                        node.receiver = CloudSdkAccountManager.getUserInfo().getAccount();
                    }else if(sms.getType() == 2){//发送
                        node.sender = CloudSdkAccountManager.getUserInfo().getAccount();
                        node.receiver = sms.getAddress();
                    }
                }else{
                    // Here both ends come from the model through SMSUtil.transUtf8, replacing the
                    // account set above for either box type.
                    node.sender = SMSUtil.transUtf8(sms.getAddress());
                    node.receiver = SMSUtil.transUtf8(sms.getReceidaddress());
                    // Both branches store the date as a decimal string, the form nodeToSMSModel
                    // parses back with Long.valueOf.
                    node.time = String.valueOf(sms.getDate());
                }
                nodes[i] = node;
            }
            return nodes;
        }else{
            // A null list gives null rather than an empty array.
            return null;
        }
    }
}
