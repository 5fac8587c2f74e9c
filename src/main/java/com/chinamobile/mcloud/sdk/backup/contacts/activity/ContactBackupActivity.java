/*
 * Runs the contacts backup and restore screen: it shows the cloud and local contact counts, starts
 * a backup or restore task through the contacts logic, and turns that task's messages into
 * progress, tips and button states. Counts and the last operation time come from preferences whose
 * keys are prefixed with the account's phone number, and handleMessage writes fresh counts back to
 * them. onCreate fetches the logic before wiring the views, and registers one handler with both
 * the logic and MessageCenter, so every count, progress, result and network message arrives in
 * handleMessage. The permission callbacks form a loop: a grant reloads counts or repeats device
 * registration, and a denial leads to a dialog that opens the settings page or finishes the page.
 * The fields opType, progress, canCancel and isRecovering are shared between the click handlers
 * and handleMessage, and they decide which buttons and texts are shown.
 */
package com.chinamobile.mcloud.sdk.backup.contacts.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.chinamobile.icloud.im.permission.PermissionManage;
import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.contacts.IContactsLogic;
import com.chinamobile.mcloud.sdk.backup.contacts.PushService;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.AccessPermissionTipDialog;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.ConfigUtil;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.ContactUtil;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.EasyPermissions;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.PermissionHelper;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.PermissionUtil;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.ThreadRunner;
import com.chinamobile.mcloud.sdk.backup.contacts.view.ConfirmDialog;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.backup.util.ModelAdaptationUtil;
import com.chinamobile.mcloud.sdk.backup.util.SMSUtil;
import com.chinamobile.mcloud.sdk.backup.widget.sms.BackupProgressBaseView;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.base.record.CloudSdkRecordUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkDialogUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkBaseDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * mProgressView, mTvTip, mHandler, TAG and the setProgress, setTips and count setters are not
 * declared here, so they are inherited from ContactBackupBasicActivity.
 */
public class ContactBackupActivity extends ContactBackupBasicActivity implements
        BackupProgressBaseView.AnimatorFinishCallback {
    /**
     * Checked only on the device model singled out by SMSUtil. When AppOpsManager reports this
     * mode for writing contacts, the three permissions are requested; any other mode requests
     * nothing.
     */
    private static final int MODE_PERMISSION_NEED_TO_BE_ASKED = 4;
    /**
     * Used for the first contacts and phone-state request, for the retry after a denial, and for
     * the settings-page round trip that follows.
     */
    private static final int REQUEST_ALL_PERMISSIONS = 12;
    /**
     * Marks requests that come from the device-register callback. onPermissionsGranted uses it to
     * decide whether to register again.
     */
    private static final int REQUEST_DEVICE_REGISTER_PERMISSION = 229;
    /**
     * Created on first use and then reused, so each call to showPermissionConfirmDlg overwrites
     * the title, text, labels and callback of the previous call.
     */
    protected ConfirmDialog permissionConfirmDlg;
    /**
     * Holds the permissions most recently asked for by the device-register callback. It stays null
     * until that callback first reports a missing permission.
     */
    private String[] contactsPermissions;
    private Context mContext;
    /** 云端通讯录条数 */
    private int cloudContactsNum = -1;

    /** 本地通讯录条数 */
    private int localContactsNum = -2;

    /** 手机账号 */
    private String phoneNumber = ConfigUtil.getPhoneNumber(this);

    /**
     * The percentage from the latest progress message. clearProgress resets it to 0, and it is
     * shown again with the paused label when the network is lost or a task fails.
     */
    private int progress;

    /** 当前操作 0:没有操作（暂停或完成），1--备份,2--恢复 */
    private int opType = 0;
    private RelativeLayout mRlCloudContact;
    private TextView mTvBackup;
    private TextView mTvCancelBackup;
    private TextView mTvRecover;
    private TextView mTvCancelRecover;
    
    /**
     * Set in initLogic, which onCreate calls before initView. The click handlers and clearProgress
     * dereference it.
     */
    private IContactsLogic mContactsLogic;
    
    private int frequencyType;
    private TextView mTvFrequency;
    private long lastBackupTime;
    
    boolean isReqTrdptyerrpolicy = true;
    
    /**
     * Set to false when a 1342177314 message carries arg1 equal to 1. Any other arg1 sets it to
     * true and puts the message's text, if present, into the tip.
     */
    boolean contactsIsAvailableServer = false;
    
	private final int SHOW_BACKUP_CONTACT_NUM = 1000;
	
	/**
	 * Set to true only when the user taps backup. showBackupNow swaps the backup button for the
	 * cancel button only while it is true. Success, failure and message 536871029 clear it.
	 */
	private boolean canCancel = false ;
	/**
	 * Set by the first restore progress message and cleared by a restore success. The backup click
	 * uses it to choose between the restoring and backing-up toasts.
	 */
	private boolean isRecovering = false;

	private boolean isFirstLoadLocalContact = true;
    
    /**
     * The checks run in order: network and running task first, then logic readiness and a positive
     * local count. opType is set before showBackupNow so that the backup layout is chosen.
     * clearProgress ends with showNormal, so the cancel button is hidden again until the first
     * progress message calls showBackupNow.
     */
    private void backup() {
    	if(!checkForFactor())
    		return;
    	
		// A false result from preStartContactsAutoSync and a local count of zero or less both end
		// with the same no-local-contacts toast.
		if(!mContactsLogic.preStartContactsAutoSync() || localContactsNum <= 0){
			Toast.makeText(this, getString(R.string.contacts_local_none), Toast.LENGTH_SHORT).show();
			return;
		}
    	//备份
		opType = 1;
		showBackupNow(opType);
    	clearProgress();
    	// The task is sized by getMaxNum. For example, 120 local and 80 cloud contacts give 120.
    	mContactsLogic.addToTaskMgr(1122334, getMaxNum());
    }
    
    /**
     * The left button confirms the cancel. The right button only checks the running and animating
     * state, and the task keeps running.
     */
    private void cancelBackup() {
		CloudSdkDialogUtil.createCustomDialog(
		        this.getContext(),
		        "提示",
		        "当前正在备份通讯录，是否确定取消备份",
		        "确定",
		        new CloudSdkBaseDialog.OnLeftClickListener() {

		            @Override
		            public void onLeftClick(View view) {
		            	// The task is stopped only while one is running, but the progress reset
		            	// below always happens, so the screen returns to its idle layout even if
		            	// the task has already ended.
		            	if (ContactUtil.isContactsRunning(ContactBackupActivity.this)) {
		                    ContactUtil.stopContactsTask(ContactBackupActivity.this);
		                }

		                clearProgress();
		            }
		        },
		        "取消",
		        new CloudSdkBaseDialog.OnRightClickListener() {

		            @Override
		            public void onRightClick(View view) {
		            	if (!ContactUtil.isContactsRunning(CloudSdkApplication.getInstance().getGlobalContext())) {
		            		if (mProgressView.isIsAnimating()) {
                            
		            		}
		            	}
		            }
		        }).show();

    }
    
    /**
     * Matches cancelBackup except for the text. Both stop whichever contacts task ContactUtil
     * reports as running.
     */
    private void cancelRecover() { 

    	CloudSdkDialogUtil.createCustomDialog(
		        this.getContext(),
		        "提示",
		        "当前正在恢复通讯录，是否确定取消恢复",
		        "确定",
		        new CloudSdkBaseDialog.OnLeftClickListener() {

		            @Override
		            public void onLeftClick(View view) {
		            	if (ContactUtil.isContactsRunning(ContactBackupActivity.this)) {
		                    ContactUtil.stopContactsTask(ContactBackupActivity.this);
		                }

		                clearProgress();
		            }
		        },
		        "取消",
		        new CloudSdkBaseDialog.OnRightClickListener() {

		            @Override
		            public void onRightClick(View view) {
		            	if (!ContactUtil.isContactsRunning(CloudSdkApplication.getInstance().getGlobalContext())) {
		            		if (mProgressView.isIsAnimating()) {
                            
		            		}
		            	}
		            }
		        }).show();

    }

    /**
     * 校验网络可用且当前没有正在运行的通讯录任务
     */
    private boolean checkForFactor() {
        // When offline, the toast is shown and false is returned. Otherwise the result is false
        // exactly when a task is already running, and checkIsRunning has then shown its own
        // message.
        if (!NetworkUtil.isActiveNetworkConnected(this)) {
            Toast.makeText(this, getString(R.string.transfer_offline_no_operate), Toast.LENGTH_SHORT).show();
            return false;
        }
        return !checkIsRunning();
    }

    /**
     * Besides answering, it shows a toast through showOPMsg that explains what is running.
     */
    private boolean checkIsRunning() {
        if (mContactsLogic.getContactsRunning()) {
            showOPMsg();
            return true;
        }
        return false;
    }
    
    /**
     * Unlike backup, a false preStartContactsAutoSync returns without a toast. Only a cloud count
     * of exactly 0 is refused, so the unknown value -1 still lets the restore start.
     */
    private void recover() {
    	if(!checkForFactor())
    		return;
    	
    	if(!mContactsLogic.preStartContactsAutoSync())
    		return;
    	//恢复
    	if(cloudContactsNum == 0) {//云端没有通讯录不允许恢复
    		Toast.makeText(this, getString(R.string.contacts_cloud_none), Toast.LENGTH_SHORT).show();
    		return;
    	}
    	opType = 2;
    	showBackupNow(opType);
    	clearProgress();
    	mContactsLogic.addToTaskMgr(1122335, getMaxNum());
    }
    
    /**
     * Returns the larger of the two counts. It can be negative if both counts are still unknown.
     */
    private int getMaxNum(){
        return localContactsNum > cloudContactsNum ? localContactsNum : cloudContactsNum;
    }
    
    /**
     * Always resets the stored progress and the logic's progress, and always ends in the idle
     * button layout.
     */
    private void clearProgress() {
        progress = 0;
        //清楚进度0
        mContactsLogic.setProgress(0);
        // Worked cases: if no task is running and the view is animating, the finishing animation
        // keeps its value. If a task is running, the view is reset to "0" even while animating.
        if(!mContactsLogic.getContactsRunning() && mProgressView.isIsAnimating()){
            //备份恢复结束时不能调用此方法，会使进度重置为0
        }else{
	        mProgressView.setProgressAndState("0", "");
        	setLastTime();
        }
        showNormal();
    }
    
    
    /** ****************** android 6.0 动态获取权限start ****************** */
    private void contactsDeviceRegister() {
        // PushService reports the permissions it still lacks. A non-empty set is stored and
        // requested under the device-register code, so onPermissionsGranted can call this method
        // again once every one of them is granted.
        PushService.deviceRegister(getApplicationContext(), new PermissionManage.ICheckPermission() {
            @Override
            public void result(String[] permissions) throws Exception {
                if (permissions != null && permissions.length > 0) {
                    contactsPermissions = permissions;
                    PermissionHelper.requestPermissions(ContactBackupActivity.this, "", REQUEST_DEVICE_REGISTER_PERMISSION, permissions);
                }
            }
        });
    }
    
    /**
     * 换取token
     */
    private void exchangeToken() {
    	
		// If the token is still effective, nothing happens. Otherwise the exchange runs on a new
		// thread, so onCreate goes on without waiting for it.
		if(ContactUtil.isEffectiveToken(this))
			return;
		
		ThreadRunner.runInNewThread(new Runnable(){
			@Override
			public void run() {
				ContactUtil.checkAndExchangeToken(ContactBackupActivity.this);
			}
		});
    }
    
    
    private void initData() {
        //本地通讯录条数
    	localContactsNum = ConfigUtil.LocalConfigUtil.getInt(this,
    			phoneNumber + "contacts_last_local_num");
    	// A negative cached local count is replaced by a direct count, with no refresh requested.
    	// A valid cached count is shown at once, and a fresh count is requested through the
    	// handler.
    	if(localContactsNum < 0)
        	localContactsNum = ContactUtil.getLocalContactNum(this);
    	else
            ContactUtil.notifyChangeLocalNum(this, getHandler());
    	//云端通讯录条数
    	int lastCloudNum = ConfigUtil.LocalConfigUtil.getInt(this,
    			phoneNumber + "contacts_last_cloud_num");
    	// The cloud count follows the same rule. With no valid cache, the field keeps its initial
    	// value until the cloud-count message arrives.
    	if (lastCloudNum >= 0) {
    		cloudContactsNum = lastCloudNum;
    	} else {
            ContactUtil.notifyChangeCloudNum(this, getHandler());
    	}

    	lastBackupTime = ConfigUtil.LocalConfigUtil.getLong(this,
    			phoneNumber + "contacts_the_lastest_operate_time");
    	//备份频率
    	frequencyType = ConfigUtil.LocalConfigUtil.getInt(this,
    			phoneNumber + "contacts_backup_frequency_type");
    }
    
    private void initUiState() {
    	setLastTime();
    }
    
    private void initLogic() {
    	// initView's click handlers call into this logic, so it must be fetched before them.
    	mContactsLogic = (IContactsLogic) LogicBuilder.getInstance(this).getLogicByInterfaceClass(IContactsLogic.class);
    	// the logic's progress and result messages go to the handlers added to it
    	mContactsLogic.addHandler(getHandler());
    }
    
    private void initView() {
    	mTvBackup = (TextView)findViewById(R.id.tv_backup_contact);
    	mTvCancelBackup = (TextView)findViewById(R.id.tv_cancel_backup_contact);
    	mTvRecover = (TextView)findViewById(R.id.tv_recover_contact);
    	mTvCancelRecover = (TextView)findViewById(R.id.tv_cancel_recover_contact);
    	mRlCloudContact = (RelativeLayout)findViewById(R.id.rl_view_cloud_contact);
		
    	TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(R.string.contact_backup_title);
		findViewById(R.id.top_bar).setBackgroundColor(getResources().getColor(R.color.background_grey));
	    title.setTextColor(getResources().getColor(R.color.black));
		title.setTypeface(Typeface.DEFAULT_BOLD);
		ImageButton topBack = (ImageButton) findViewById(R.id.ib_back);
		if( topBack != null){
			// The back button only finishes the page; it does not touch any running task.
			topBack.setOnClickListener(v -> finish());
		}
		
    	//点击查看云端通讯录
    	RelativeLayout rlCloudContact =(RelativeLayout)findViewById(R.id.rl_view_cloud_contact);
    	if(rlCloudContact != null)
    		rlCloudContact.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(ContactBackupActivity.this, CloudContactsActivity.class));
				}
    		});
    	//点击备份
    	TextView backup = (TextView)findViewById(R.id.tv_backup_contact);
    	if(backup != null)
    		backup.setOnClickListener(new View.OnClickListener() {
    			
				@Override
				public void onClick(View v) {
		            // A backup starts only when no task is running and no animation is in
		            // progress, so a finishing animation also blocks a new tap. canCancel is set
		            // first so that the cancel button can be shown.
		            if (!mContactsLogic.getContactsRunning() && !mProgressView.isIsAnimating()) {
		            	canCancel = true ;
		            	backup();
		                return;
		            }else if(isRecovering){
		            	Toast.makeText(ContactBackupActivity.this, "正在恢复中…", Toast.LENGTH_SHORT).show();
		            }else{
		            	Toast.makeText(ContactBackupActivity.this, "正在备份中…", Toast.LENGTH_SHORT).show();
		            }        
				}
			});
    	//点击恢复
    	TextView recover = (TextView)findViewById(R.id.tv_recover_contact);
    	if(recover != null)
    		recover.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Restore first shows a merge warning. Only the right button, "继续恢复", goes on;
					// the left button just closes the dialog.
					CloudSdkDialogUtil.createCustomDialog(ContactBackupActivity.this.getContext(),
							"温馨提示",
							"恢复通讯录默认合并操作，当云端和本地存在相同联系人，会删除本地数据使用云端数据覆盖，但不影响实际联系人数据。",
							"取消",
							new CloudSdkBaseDialog.OnLeftClickListener() {

								@Override
								public void onLeftClick(View view) {

								}
							},
							"继续恢复",
							new CloudSdkBaseDialog.OnRightClickListener() {
								@Override
								public void onRightClick(View view) {
									// The same backing-up toast is shown whether the running task
									// is a backup or a restore.
									if (ContactUtil.isContactsRunning(CloudSdkApplication.getInstance().getGlobalContext())
											|| mProgressView.isIsAnimating()) {
										Toast.makeText(ContactBackupActivity.this, "正在备份中…", Toast.LENGTH_SHORT).show();
									} else {
										recover();
									}
								}
							}).show();
				}
			});
    	//暂停备份
    	if (mTvCancelBackup != null) {
    		mTvCancelBackup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					cancelBackup();
				}
			});
    	}
    	//暂停恢复
    	if (mTvCancelRecover != null) {
			mTvCancelRecover.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					cancelRecover();
				}
			});
    	}
    }

    /**
     * Shows the cached counts at once, with a negative cloud count shown as 0, and then asks for
     * fresh counts. handleMessage replaces both values when they arrive. It is called from
     * onResume, after READ_CONTACTS is granted, and after each sync result.
     */
    private void loadCloudLocNum() {


        cloudContactsNum = ConfigUtil.LocalConfigUtil.getInt(this,
                phoneNumber + "contacts_last_cloud_num");
        localContactsNum = ConfigUtil.LocalConfigUtil.getInt(this,
                phoneNumber + "contacts_last_local_num");
        if (cloudContactsNum < 0) {
            cloudContactsNum = 0;
        }
        setBackupedCount(cloudContactsNum);
        setUnBackupCount(localContactsNum);
        Logger.d(TAG, "---cloudContactsNum="+cloudContactsNum+
                "---localContactsNum"+localContactsNum);

        ContactUtil.notifyChangeLocalNum(this, getHandler());
        ContactUtil.notifyChangeCloudNum(this, getHandler());
    }

    /**
     * On the model checked by SMSUtil, nothing is requested below API 23, without an
     * AppOpsManager, or when the write-contacts op is in any mode other than
     * MODE_PERMISSION_NEED_TO_BE_ASKED. Every other device always requests the three permissions.
     */
    private void requestPermissions() {
        String[] permissions = null;
        if (SMSUtil.isRedmiNote4X()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return;
            }
            AppOpsManager op = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            if (null == op) {
                return;
            }
            if (MODE_PERMISSION_NEED_TO_BE_ASKED == op.checkOp(AppOpsManager.OPSTR_WRITE_CONTACTS, android.os.Process.myUid(), getPackageName())) {
                permissions = new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE};
            } else {
                return;
            }
        } else {
            permissions = new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE};
        }
        PermissionHelper.requestPermissions(this, "", REQUEST_ALL_PERMISSIONS, permissions);
    }


    protected void handlePermissionDeny(final Activity activity, final int requestCode, final String permission) {
        // When the system will not show a rationale, the user is sent to settings through a
        // dialog. Otherwise the page only finishes, and only if EasyPermissions.isCancelFinish
        // allows it.
        if (!PermissionHelper.shouldShowRequestPermissionRationale(activity, permission)) {
            showPermissionConfirmDlg(PermissionHelper.getPermissionRetionaleTitle(activity, ""), PermissionHelper.getPermissionRetionale(activity, permission), "取消", "去设置",
                    new ConfirmDialog.DialogCallback() {
                        @Override
                        public void submit() {
                            try {
                                // The app details page is tried first, and the list of all apps is
                                // the fallback. Both use the same request code, so the result
                                // comes back under the original request.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, requestCode);
                            } catch (ActivityNotFoundException e) {
                                //根据显式intent启动页面失败
                                e.printStackTrace();
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                startActivityForResult(intent, requestCode);
                            }
                        }

                        @Override
                        public void cancel() {
                            if (EasyPermissions.isCancelFinish(activity)) {
                                activity.finish();
                            }
                        }
                    });
        } else {
            if (EasyPermissions.isCancelFinish(activity)) {
                activity.finish();
            }
        }
    }

    /**
     * An empty label keeps the button's previous text, and a null callback keeps the previous
     * callback. While the dialog is already showing, or the page is finishing, a call only updates
     * its content.
     */
    protected void showPermissionConfirmDlg(String title, String text, String btnleft,
                                            String btnright, final ConfirmDialog.DialogCallback callback) {
        if (permissionConfirmDlg == null) {
            permissionConfirmDlg = new ConfirmDialog(this, R.style.dialog);
        }
        permissionConfirmDlg.setTitle(title);
        permissionConfirmDlg.setText(text);
        //屏蔽back键
        permissionConfirmDlg.setCanBack(false);
        if (!TextUtils.isEmpty(btnleft)) {
            permissionConfirmDlg.setLeftBtn(btnleft);
        }
        if (!TextUtils.isEmpty(btnright)) {
            permissionConfirmDlg.setRigthBtn(btnright);
        }
        if (callback != null) {
            permissionConfirmDlg.setCallback(callback);
        }
        if (!permissionConfirmDlg.isShowing() && !isFinishing()) {
            permissionConfirmDlg.show();
        }
    }



    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        Logger.d(TAG, "被允许的权限： " + perms.toString());
        // Reading contacts is what local counting needs, so a grant reloads both counts at once.
        if (perms.contains(android.Manifest.permission.READ_CONTACTS)) {
            loadCloudLocNum();
        }
        // A phone-state grant from any other request starts device registration. The register
        // request's own result is handled below.
        if (requestCode != REQUEST_DEVICE_REGISTER_PERMISSION && perms.contains(android.Manifest.permission.READ_PHONE_STATE)) {
            contactsDeviceRegister();
        }

        if (requestCode == REQUEST_DEVICE_REGISTER_PERMISSION && perms.size() > 0){
            boolean iscontinue = true;
            // A device-register result continues only when every permission the register callback
            // asked for was granted. A single denial stops the retry. A page recreated while the
            // request was pending has no set to check and registers; the callback asks for what is
            // still missing.
            for (String per: contactsPermissions == null ? new String[0] : contactsPermissions){
                // Example: if registration asked for READ_CONTACTS and READ_PHONE_STATE but only
                // READ_CONTACTS was granted, no new registration happens.
                if (!perms.contains(per)){
                    iscontinue = false;
                    break;
                }
            }
            if (iscontinue){
                contactsDeviceRegister();
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        Logger.d(TAG, "被拒绝的权限： " + perms.toString());
        // An empty denial list is ignored.
        if (perms.size() <= 0) {
            return;
        }
        if (requestCode == REQUEST_ALL_PERMISSIONS) {
            if (perms.contains(android.Manifest.permission.READ_CONTACTS) || perms.contains(Manifest.permission.WRITE_CONTACTS) || perms.contains(android.Manifest.permission.READ_PHONE_STATE)) {
                // Any of the three denied leads to requestPermissionsForContact, which either
                // offers the settings page or finishes the page.
                requestPermissionsForContact();
            }
        } else if (requestCode == REQUEST_DEVICE_REGISTER_PERMISSION) {
            // Each denied permission reuses the single confirm dialog, so when several are denied,
            // the last one's rationale text stays on screen.
            for (String perm : perms) {
                handlePermissionDeny(this, REQUEST_DEVICE_REGISTER_PERMISSION, perm);
            }
        }
    }

    private void requestPermissionsForContact() {
        // The names array matches the permissions by index. The first two share one name, which
        // the duplicate check later merges.
        requestPermissions(this, REQUEST_ALL_PERMISSIONS,
                new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE},
                new String[]{"通讯录", "通讯录", "设备信息"}, true);
    }

    public void requestPermissions(final Activity activity, final int requestCode, final String[] permissions, String[] permissionNames, boolean needConfirm) {
        if (permissions != null && permissions.length > 0) {
            if (permissionNames == null || permissionNames.length <= 0 || permissionNames.length < permissions.length) {
                // A names array shorter than the permissions array throws before anything is
                // checked.
                throw new RuntimeException("permissionName not mach perms");
            }
            final List<String> perms = new ArrayList<String>(permissions.length);
            StringBuilder permissionNameSb = new StringBuilder();
            String permissionName = null;
            boolean neverAsk = false;
            for (int i = 0; i < permissions.length; i++) {
                String p = permissions[i];
                permissionName = permissionNames[i];
                // Already granted permissions are skipped. If all three are granted, nothing
                // happens at all.
                if (!PermissionHelper.checkPermissions(this, p)){
                    perms.add(p);
                    // Example: with WRITE_CONTACTS and READ_CONTACTS both missing, the second
                    // "通讯录" is already in the text, so the dialog names it only once.
                    if (!permissionNameSb.toString().contains(permissionName)) {
                        permissionNameSb.append(permissionName);
                    }

                    if (!PermissionHelper.shouldShowRequestPermissionRationale(this, p)) {
                        neverAsk = true;
                    }
                }
            }


            if (perms.size() > 0) {
                // If any missing permission no longer shows a rationale, the user is offered the
                // settings page, and cancelling finishes the page. If every missing one would
                // still show a rationale, the page finishes at once.
                if (neverAsk) {
                    showPermissionConfirmDlg(PermissionHelper.getPermissionRetionaleTitle(activity, ""), activity.getString(R.string.dlg_content_request_reason, permissionNameSb.toString()), "取消", "去设置",
                            new ConfirmDialog.DialogCallback() {
                                @Override
                                public void submit() {
                                    try {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + activity.getPackageName()));
                                        startActivityForResult(intent, requestCode);
                                    } catch (ActivityNotFoundException e) {
                                        //根据显式intent启动页面失败
                                        e.printStackTrace();
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                        startActivityForResult(intent, requestCode);
                                    }
                                }

                                @Override
                                public void cancel() {
                                    activity.finish();
                                }
                            });
                } else {
                    activity.finish();
                }
            }
        }
    }

    /** ****************** android 6.0 动态获取权限end ****************** */

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The token exchange starts before anything else and runs off the main thread.
        exchangeToken();

    	// The logic is fetched before the views so their listeners have a target. Data loads
    	// before initUiState because setLastTime reads the counts.
    	initLogic();
    	initView();
    	initData();
    	initUiState();
        // MessageCenter also delivers network and server-state messages to the same handler that
        // the logic uses.
        MessageCenter.getInstance().addHandler(getHandler());

        // Registration starts here only when phone state is already granted. Otherwise it waits
        // for the grant in onPermissionsGranted.
        if (PermissionHelper.checkPermissions(this, Manifest.permission.READ_PHONE_STATE)){
            contactsDeviceRegister();
        }

        PermissionUtil.parsePermissionExplainDialog(this, "key_permission_explain_in_contact_backup", getString(R.string.contacts_backup_permission_dialog_content_tip), new AccessPermissionTipDialog.ConfirmListener() {
            @Override
            public void confirm(boolean isChecked) {
                // Only confirming the explanation dialog triggers the permission request.
                ContactBackupActivity.this.requestPermissions();
            }
        });
    }

    @Override
    protected void onResume() {

    	// The counts are reloaded before super.onResume so setLastTime below sees the cached
    	// values.
    	loadCloudLocNum();
        super.onResume();
        // The tip is recomputed unless a task is both running and animating, so live progress is
        // not replaced.
        if (!ContactUtil.isContactsRunning(this) || !mProgressView.isIsAnimating()) {
            setLastTime();
        }
        // On resume, ContactUtil decides whether an interrupted operation should be retried with
        // this logic.
        ContactUtil.checkIfNeedRetryOpr(this, mContactsLogic);
        // SDK页面访问埋点
        CloudSdkRecordUtil.onPageLoad("SDK.Android.backup.address.mainpage.load");

    }

    @Override
    protected void onPause() {
        super.onPause();
        // SDK页面结束访问埋点
        CloudSdkRecordUtil.onPagePauseSimple(this, "SDK.Android.backup.address.mainpage.load");

    }

    protected final Handler getHandler() {
        return mHandler;
    }

    @Override
    protected void handleMessage(Message msg) {
        String tip = null;
        switch (msg.what) {
        case 1000:
            //延迟刷新未备份数量
            int remainNum = localContactsNum - cloudContactsNum;
            if (remainNum > 0) {
                setProgress(String.valueOf(remainNum), "未备份");
                tip = getString(R.string.contact_backup_without_backup_tips);
                setTips(tip);
            }
            break;
        case 1342177285:
            //本地联系人个数
            localContactsNum = msg.arg1;
            // The permission tip appears only when the local count is 0 on the models checked by
            // ModelAdaptationUtil.
            boolean showtip = (localContactsNum == 0 && (ModelAdaptationUtil.isChuizi()||ModelAdaptationUtil.isMeiZu()));
            showPermissionTips(showtip);
            // A value of -1 shows 0 unbacked and caches nothing. Any other value is shown and
            // written to the shared red-number key, but only non-negative values go to the
            // per-account cache.
            if (localContactsNum != -1) {
                setUnBackupCount(localContactsNum);
                // While the progress view animates, the unbacked figure is not drawn over the
                // running progress.
                if (!mProgressView.isIsAnimating()){
                    int unbackupNum = localContactsNum - cloudContactsNum;
                    if (localContactsNum - cloudContactsNum > 0){
                        setProgress(String.valueOf(unbackupNum), getString(R.string.contact_backup_unbackup_state));
                        tip = getString(R.string.contact_backup_without_backup_tips);
                        setTips(tip);
                    }
                    if (unbackupNum > 0) {
                        setProgress(String.valueOf(unbackupNum), "未备份");
                        tip = getString(R.string.contact_backup_without_backup_tips);
                        setTips(tip);
                    }
                }

                //更新本地联系人个数保存到SharedPreferences(限定用户)
                if (localContactsNum >= 0){
                    ConfigUtil.LocalConfigUtil.putInt(this,
                            phoneNumber + "contacts_last_local_num",
                            localContactsNum);
                }
                //更新本地联系人个数保存到SharedPreferences(公用)
                ConfigUtil.LocalConfigUtil.putInt(this, ConfigUtil
                                .getPhoneNumber(this) + "menu_contacts_small_red_num",
                        localContactsNum);
            } else {
                setUnBackupCount(0);
            }
            break;
        case 1342177284:
            //云端联系人个数
            if (msg.arg1 >= 0) {
                cloudContactsNum = msg.arg1;
                //将获取到的请求条数为缓存值
                ConfigUtil.LocalConfigUtil.putInt(this, phoneNumber
                        + "contacts_last_cloud_num", cloudContactsNum);
                setBackupedCount(cloudContactsNum);
            }
            break;
        case 1342177314:
        	if(Integer.parseInt(msg.arg1+"")== 1){
        		//服务器出错不做操作
        		contactsIsAvailableServer = false;
        	}else{
        		contactsIsAvailableServer = true; 
        		if(msg.obj != null){
					String state_msg = (String) msg.obj;
                    mTvTip.setText(state_msg);
				} 
        	}
        	break;
        case 1342177291:
            //同步结果
            ContactUtil.stopContactsTask(this);
            updateUiBySynType(msg.arg1);
            break;
        case 1342177292:
            //更新进度
            if (ContactUtil.isContactsRunning(this)) {
                // Progress is dropped when no task is running or the network is unavailable, so
                // the last shown value stays.
                if(!NetworkUtil.isActiveNetworkAvaliable(this)) {
                	break;
                }
                progress = msg.arg1;
                StringBuilder builder = new StringBuilder();
                // A progress message that arrives while no operation is recorded is treated as a
                // backup.
                if(opType == 0)
                    opType = 1;
                if(opType == 1) {
                    setProgress(progress, getString(R.string.contact_backup_now_state));
                    // Example: 200 local contacts at 35% give round(70.0) = 70 backed up and 130
                    // remaining.
                    int backup = (int) Math.round(localContactsNum * 1.0 * (progress * 1.0/100.0));

                    builder.append("已备份").append(backup).append("个，")
                            .append("剩余").append(localContactsNum - backup).append("个未备份");
                    setBackupedCount((int) Math.round(localContactsNum * 1.0*(progress*1.0/100.0)));

                    showBackupNow(opType);
                } else if(opType == 2) {
                	isRecovering = true;
                    setProgress(progress, getString(R.string.contact_recover_now_prompt));
                    // Example: 80 cloud contacts at 50% give 40 restored. That figure goes into
                    // the unbacked-count slot.
                    int recover = (int) Math.round(cloudContactsNum * 1.0 * (progress * 1.0/100.0));

                    builder.append("已恢复").append(recover).append("个，")
                            .append("剩余").append(cloudContactsNum - recover).append("个未恢复");

                    setUnBackupCount((int)Math.round(cloudContactsNum*1.0*(progress*1.0/100.0)));
                    showBackupNow(opType);
                }
                tip = builder.toString();
                setTips(tip);
            }
            break;
        case 1342177299:
            ContactUtil.stopContactsTask(this);
            break;
        case 335544327:
            Logger.i(TAG, "NET_STATUS_TYPE_CONNECTED");
            // When the network reconnects, ContactUtil may resume an interrupted operation.
            ContactUtil.checkIfNeedRetryOpr(this, mContactsLogic);
            break;
        case 1073741825:
            // This case only re-posts a 1342177314 message through MessageCenter. The case above
            // handles it once it comes back to a registered handler.
            Message cloudMessage = new Message();
            cloudMessage.what = 1342177314;
            MessageCenter.getInstance().sendMessage(cloudMessage);
            break;
        case 536871029:
        	// Later showBackupNow calls keep the plain backup button instead of the cancel button.
        	canCancel = false;
        	break;
        default:
            break;
        }
    }
    
    private void setLastTime(){
    	//记录上次备份过程中状态
        String tip = null;
    	// When offline, the current progress is shown with the paused label and nothing is read
    	// from the cache.
    	if(!NetworkUtil.isActiveNetworkConnected(this)) {
       		setTips(getString(R.string.contact_backup_waiting_net));
    		setProgress(progress, "已暂停");
    		return;
    	}

		long millis = ConfigUtil.LocalConfigUtil.getLong(this, phoneNumber
				+ "contacts_the_lastest_operate_time");
		// A stored time of 0 means no operation has been recorded. Example: 30 local and 30 cloud
		// contacts show "0 未备份" and return without changing the tip.
		if (millis == 0) {
			int remain = localContactsNum - cloudContactsNum;
			if (remain <= 0) {
				setProgress("0", "未备份");
				return;
			}
			setProgress(String.valueOf(remain), getString(R.string.contact_backup_unbackup_state));
			tip = getString(R.string.contact_backup_without_backup_tips);
		} else {
			// The cached local count wins over the field here, and a direct count is made only
			// when the cache is negative.
			localContactsNum = ConfigUtil.LocalConfigUtil.getInt(this,
					phoneNumber + "contacts_last_local_num");
			if (localContactsNum < 0)
				localContactsNum = ContactUtil.getLocalContactNum(this);
			// This local variable shadows the field of the same name. The field is only updated
			// when the cached value is non-negative, and remain below uses the field.
			int cloudContactsNum = ConfigUtil.LocalConfigUtil.getInt(this,
					phoneNumber + "contacts_last_cloud_num");
			if (cloudContactsNum >= 0) {
				this.cloudContactsNum = cloudContactsNum;
			}
			int lastBackupNum = ConfigUtil.LocalConfigUtil.getInt(this,
					"contacts_last_backup_num");

			int remain = localContactsNum - this.cloudContactsNum;

			// 同步成功之后使用本地通讯录条数减去云端联系人个数，如果大于零按照同步之前来处理。
			if (localContactsNum - this.cloudContactsNum > 0) {
				setProgress(String.valueOf(remain),
						getString(R.string.contact_backup_unbackup_state));
				tip = getString(R.string.contact_backup_without_backup_tips);
			} else {
				// The finished state shows the last backup number, and the tip carries the last
				// operation time when one is stored.
				setFinishWithStatus("" + lastBackupNum);
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd  HH:mm");
				Long lastOperatorTime = ConfigUtil.LocalConfigUtil.getLong(
						this, phoneNumber
								+ "contacts_the_lastest_operate_time");
				String dateString = "";
				if (lastOperatorTime != 0) {
					try {
						// If formatting fails, the date stays empty and the tip shows the prompt
						// alone.
						dateString = formatter.format(lastOperatorTime);
					} catch (Exception e) {
					}
					tip = new StringBuilder(
							getString(R.string.contact_backup_last_backup_success_time_prompt))
							.append(dateString).toString();
				} else {
					tip = getString(R.string.contact_backup_without_backup_tips);
				}
			}
		}
    	//先显示上次操作的时间
    	setTips(tip);
    }

    /**
     * 更新云端和本地条数 根据同步类型更新不同状态UI
     * @param type
     */
    private void updateUiBySynType(int type) {


        //同步完之后更新云端和本地显示
        loadCloudLocNum();
        // opType is 0 when no operation was started from this screen, so the result only refreshes
        // the idle display.
        if (opType == 0){
            //开始同步之前，点击取消同步
            Logger.d(TAG, "canceled return");
            setLastTime();
            showNormal();
            return;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
        Long lastOperatorTime = ConfigUtil.LocalConfigUtil.getLong(this, phoneNumber + "contacts_the_lastest_operate_time");
        // With no stored operation time, the current time is shown in the success tip.
        if(lastOperatorTime == 0){
            lastOperatorTime = System.currentTimeMillis();
        }
        //更新同步结果

        switch (type) {
            case 1:
        		// Only a backup success updates the reminder date.
        		ConfigUtil.setContactBackupRemindDate(this, new Date());
                setFinishWithAnimate(getString(R.string.contact_backup_success_state));
                setTips(getString(R.string.contact_backup_success_time_prompt) + formatter.format(lastOperatorTime));
                showNormal();
            	canCancel = false;

                break;
            case 2:
                setFinishWithAnimate(getString(R.string.contact_recover_success_state));
                showNormal();
                setTips(getString(R.string.contact_recover_success_time_prompt) + formatter.format(lastOperatorTime));

                int lastBackctNum = ConfigUtil.LocalConfigUtil.getInt(this, phoneNumber + "contacts_last_backup_num");
                int lastInnertAddNum = ConfigUtil.LocalConfigUtil.getInt(this, phoneNumber + "contacts_last_recover_add_num");
                // Example: 40 local contacts plus 10 added by the restore, against 45 in the
                // cloud, leaves 5, so the delayed message 1000 shows the difference three seconds
                // later.
                int remain = localContactsNum + lastInnertAddNum - cloudContactsNum;

                    //后台还原完成
                if (remain > 0) {
                    getHandler().sendEmptyMessageDelayed(1000, 3 * 1000);
                }
            	isRecovering = false;
                break;
            case 5:
                Logger.d(TAG, "---操作失败CONTACTS_TASK_FAIL");
                ContactUtil.stopContactsTask(this);
                // A failure keeps the last percentage under the paused label. With canCancel
                // cleared, showBackupNow shows the plain backup button.
                if (opType == 1 || opType == 2) {
                    setProgress(progress, "已暂停");
                }

            	canCancel = false;
        		showBackupNow(opType);
                break;
            default:
                break;
        }
        // This runs for every result type, including unknown ones, so opType is always back at 0
        // afterwards.
        setUnBackupCount(localContactsNum);
        opType = 0;
    }
    
    private void showNormal() {
    	/**
    	 * 显示两个按钮
    	 */
        mTvBackup.setVisibility(View.VISIBLE);
        // Used by clearProgress and after results, this is the idle layout: both action buttons
        // shown, both cancel buttons hidden, and the counts taken from the fields.
        mTvRecover.setVisibility(View.VISIBLE);
        /**
         * 取消两个按钮不显示
         */
        mTvCancelBackup.setVisibility(View.GONE);
        mTvCancelRecover.setVisibility(View.GONE);
        /**
         * 刷新已备份和未备份数量
         */
        setBackupedCount(cloudContactsNum);
        setUnBackupCount(localContactsNum);
    }
    
    private void showBackupNow(int operation) {
    	// A backup keeps restore available and shows its cancel button only when canCancel is set.
    	// A restore always shows its cancel button and keeps backup visible. Any other value
    	// leaves the buttons unchanged.
    	switch (operation) {
		case 1://备份
			/**
			 * 显示立即备份
			 */
			mTvRecover.setVisibility(View.VISIBLE);
			mTvCancelRecover.setVisibility(View.GONE);
			if(canCancel){
	            mTvBackup.setVisibility(View.GONE);
	            mTvCancelBackup.setVisibility(View.VISIBLE);
			}else{
	            mTvBackup.setVisibility(View.VISIBLE);
	            mTvCancelBackup.setVisibility(View.GONE);
			}
			break;
		case 2://恢复
			/**
			 * 显示立即恢复
			 */
            mTvCancelRecover.setVisibility(View.VISIBLE);
			mTvBackup.setVisibility(View.VISIBLE);
			mTvRecover.setVisibility(View.GONE);
            mTvCancelBackup.setVisibility(View.GONE);
			break;
		default:
			break;
		}
    }
    
    private void showOPMsg() {
    	Logger.d(TAG, "action:" + ContactUtil.getConatctsOpState());
        // Each state gets its own toast, except state 5, which stops the task instead.
        switch (ContactUtil.getConatctsOpState()) {
            case 1:
                Toast.makeText(this,
                        getString(R.string.contacts_backuping),
                        Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(this,
                        getString(R.string.contacts_recovering),
                        Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(this,
                        getString(R.string.contacts_syncing),
                        Toast.LENGTH_SHORT).show();
                break;
            case 5:
                ContactUtil.stopContactsTask(this);
                break;
            case 0:
                // With no operation state, the listener's last action picks the message. If none
                // of the cases match and the background service is not running, only a log line is
                // written.
                int lastAction = mContactsLogic.getListener().getAction();
                if (lastAction == 4
                		|| lastAction == 5
                		) {

                    Toast.makeText(this,
                            getString(R.string.contacts_is_canceling),
                            Toast.LENGTH_SHORT).show();
                }else if(lastAction == 3){
                	Toast.makeText(this,
                			getString(R.string.contacts_auto_sync_waiting),
                			Toast.LENGTH_SHORT).show();
                }
                //如果服务正在后台运行
                else if(mContactsLogic.getServiceRunning()) {
                	Logger.d(TAG, "和通讯录正在后台同步，请稍后重试");
                    Toast.makeText(this, getString(R.string.contacts_running_backupground_service),
                            Toast.LENGTH_SHORT).show();
                }else{
                	Logger.d(TAG, "任务正在后台运行，请稍后重试");
                }
                break;
        	default:
            	break;
        }


    }

    @Override
    public int footerViewId() {
        // Supplies the content layout to the base activity.
        return R.layout.activity_backup_contact;
    }


    /**
     * The progress animation's finish callback does nothing here. Buttons and tips are updated
     * from handleMessage instead.
     */
    @Override
    public void onFinish() {
    }
}
