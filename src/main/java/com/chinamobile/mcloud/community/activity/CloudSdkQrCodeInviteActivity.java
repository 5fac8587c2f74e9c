/*
 * Shows an invite QR code for either a shared group or a family cloud, and lets the user share it
 * or save it to the gallery. initParam reads the cloud-type extra and falls back to share-group
 * mode when it is absent. In family mode the code is drawn at once from the URL passed in. In
 * group mode requestInviteInfo first asks the server for an invitation URL, and its success
 * callback draws the code. generateQrCode stores the bitmap in mQRBitmap and posts MSG_REFRESH_URL
 * so that handleMessage can put it on screen, and the share and save buttons refuse to act while
 * mQRBitmap is still null.
 */
package com.chinamobile.mcloud.community.activity;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chinamobile.mcloud.community.R;
import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkCallback;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.McsAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.groupgenerateinvitationurl.McsGroupGenerateInvitationUrlReq;
import com.chinamobile.mcloud.sdk.base.data.groupgenerateinvitationurl.McsGroupGenerateInvitationUrlRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.record.CloudSdkRecordUtil;
import com.chinamobile.mcloud.sdk.base.util.CloudPermissionUtils;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.event.ShareGroupFinishEvent;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkViewUtil;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkZxingUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkCommonMultiStatusLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkConfirmDialog;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/community/cloudSdk/CloudSdkShareGroupInviteActivity")
public class CloudSdkQrCodeInviteActivity extends CloudSdkBaseActivity {
    /**
     * Sent from the request's error callback, so the dialog is built in handleMessage rather than
     * inside the network callback.
     */
    private static final int MSG_GROUP_NOT_IN = 4; //群已经不存在了
    /**
     * Its obj carries the freshly drawn QR bitmap, and handleMessage only displays it when obj is
     * non-null.
     */
    protected final int MSG_REFRESH_URL = 1001;
    private TextView mTvTips;
    private TextView mTvDownload;
    private TextView mTvShareFriend;
    private TextView mTvGroupName;
    private ImageView mIvInvite;
    /**
     * The whole invite card (QR code, group name and tips) is captured from this layout, so a
     * shared or saved image holds more than the bare code.
     */
    ConstraintLayout mInviteImgLayout;

    private CloudSdkCommonMultiStatusLayout mMultiStatusLayout;

    private CloudSdkTitleBar mTitleBar;
    /**
     * Stays null until generateQrCode has run, and both button handlers treat null as "not ready
     * yet".
     */
    Bitmap mQRBitmap;
    /**
     * In family mode this comes from the "title" extra, and in group mode it is the group name; it
     * is used in the on-screen name and in the share or save caption.
     */
    String mTitle;
    int mCloudType = Constant.TYPE_CLOUD_SHARE_GROUP; //默认是彩云
    private String mGroupId;
    private String mGroupName;
    private String mGroupNickName;
    /**
     * Read only in family mode, and initParam finishes the page when it is empty.
     */
    private String mQrCodeUrl;//二维码链接
    /**
     * Filled only in group mode, from the server's invitationUrl.
     */
    private String mInviteUrl;

    /**
     * Sets no "INTENT_CLOUD_TYPE" extra, so initParam falls back to TYPE_CLOUD_SHARE_GROUP and the
     * URL is fetched from the server.
     */
    public static void launch(Context context, String groupId, String groupName, String groupNickName){
        Intent intent = new Intent(context, CloudSdkQrCodeInviteActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupName);
        intent.putExtra("groupNickName", groupNickName);
        context.startActivity(intent);
    }

    /**
     * Only TYPE_CLOUD_FAMILY reads "title" and "qrCodeUrl"; any other type takes the group branch,
     * which reads extras this overload does not set.
     */
    public static void launch(Context context, int cloudType, String title, String qrcCodeUrl){
        Intent intent = new Intent(context, CloudSdkQrCodeInviteActivity.class);
        intent.putExtra("INTENT_CLOUD_TYPE", cloudType);
        intent.putExtra("title", title);
        intent.putExtra("qrCodeUrl", qrcCodeUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_sdk_qr_code_invite);

        Intent intent = getIntent();
        if (intent == null) {
            showToast("未获取到信息，请稍后重试");
            finish();
            return;
        }
        //解析参数
        initParam(intent);

        // initView must follow initParam because it reads mCloudType and mTitle; initListener must
        // follow initView because it attaches to the views found there.
        initView();
        initListener();
        // The family URL is already known, so the code is drawn at once and the status layout is
        // cleared without any request.
        if (mCloudType == Constant.TYPE_CLOUD_FAMILY){
            generateQrCode(mQrCodeUrl);
            mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.NONE);
        }else { //默认走彩云的逻辑
            requestInviteInfo();
        }
    }

    //生成二维码
    public void generateQrCode(String url){
        // The centre logo depends on the mode: the mini-program icon for family and the full icon
        // for everything else.
        int bitmapResId;
        if (mCloudType == Constant.TYPE_CLOUD_FAMILY){
            bitmapResId = R.mipmap.icon_mcloud_mini_program;
        }else {
            bitmapResId = R.mipmap.icon_mcloud_full;
        }
        // The logo is decoded at up to 420x420 from resources and overlaid on an 800x800
        // black-on-white code.
        mQRBitmap = CloudSdkZxingUtil.createLogoQRCodeBitmap(url, 800, 800, "UTF-8", "H", "1", Color.BLACK, Color.WHITE, SystemUtil.decodeBitmapFromRes(getResources(), bitmapResId, 420, 420), 0.3F);

        // The view is not updated here; handleMessage sets the image and hides the progress
        // indicator.
        Message message = mHandler.obtainMessage(MSG_REFRESH_URL, mQRBitmap);
        mHandler.sendMessage(message);
    }

    @Override
    protected void handleMessage(Message msg) {
        // Messages with any other "what" value are ignored.
        switch (msg.what){
            case MSG_REFRESH_URL:
                if (msg.obj!=null){
                    mIvInvite.setImageBitmap(mQRBitmap);
                }
                // Runs even when no bitmap came with the message, so the progress indicator never
                // stays up after a refresh message.
                hideProgress();
                break;
            case MSG_GROUP_NOT_IN:
                // Shown only for server code 1909011503. Its single button hands
                // ShareGroupFinishEvent to EventBus.getDefault().post, then finishes this page.
                CloudSdkConfirmDialog dialog = new CloudSdkConfirmDialog(this);
                dialog.setTitle(getString(R.string.comm_sdk_tips))
                        .setMessage(getString(R.string.community_group_not_exists))
                        .setSingle(true)
                        .setOnClickBottomListener(new CloudSdkConfirmDialog.OnClickBottomListener() {
                            @Override
                            public void onPositiveClick() {
                                EventBus.getDefault().post(new ShareGroupFinishEvent());
                                finish();
                                //发送事件关闭群主页面直接回到群列表页面
                            }

                            @Override
                            public void onNegtiveClick() {

                            }
                        }).show();
                break;
        }
    }

    public void initListener() {
        // Inside the anonymous callbacks `this` is the callback, so this local keeps a handle on
        // the activity for showToast and getContext.
        CloudSdkQrCodeInviteActivity activity = this;
        // Share needs storage permission; on denial the user is told why and sent to the app's
        // system settings page.
        mTvShareFriend.setOnClickListener(v -> CloudPermissionUtils.permission("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                .callback(new CloudPermissionUtils.SimpleCallback() {
                    @Override
                    public void onDenied() {
                        activity.showToast("需要获取存储权限,以正常使用分享功能。");
                        CloudPermissionUtils.launchAppDetailsSettings();
                    }

                    @Override
                    public void onGranted() {
                        if (mQRBitmap == null) {
                            activity.showToast(getString(R.string.no_group_information_obtained_please_try_again_later));
                            return;
                        }
                        // The card is rendered from the layout at click time, so the current title
                        // and tips are part of the image.
                        Bitmap bitmap = CloudSdkViewUtil.getBitmapFromView(mInviteImgLayout);
                        SystemUtil.shareImage(getContext(), bitmap, "邀请加入[" + mTitle+"]");
                        // A click event is recorded only for share-group invites, never for family
                        // ones.
                        if (mCloudType == Constant.TYPE_CLOUD_SHARE_GROUP){
                            CloudSdkRecordUtil.onRecordEvent(activity.getContext(), "SDK.Android.share.center.mainpage.click.wechat.invite");
                        }
                    }
                }).request());
        // Save follows the same permission flow as share, but writes the card to the gallery
        // instead of opening a share sheet.
        mTvDownload.setOnClickListener(v -> CloudPermissionUtils.permission("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                .callback(new CloudPermissionUtils.SimpleCallback() {
                    @Override
                    public void onDenied() {
                        activity.showToast("需要获取存储权限,以正常使用保存图片功能。");
                        CloudPermissionUtils.launchAppDetailsSettings();
                    }

                    @Override
                    public void onGranted() {
                        if (mQRBitmap == null) {
                            activity.showToast(getString(R.string.no_group_information_obtained_please_try_again_later));
                            return;
                        }
                        try {
                            Bitmap bitmap = CloudSdkViewUtil.getBitmapFromView(mInviteImgLayout);
                            // Any IOException from the save falls to the catch below, which shows
                            // a failure toast in place of the success one.
                            SystemUtil.saveBitmap2Gallery(getContext(), bitmap, "邀请加入[" + mTitle+"]");
                            activity.showToast(getString(R.string.save_successfully_please_go_to_the_album_to_view));
                        } catch (IOException e) {
                            e.printStackTrace();
                            activity.showToast(getString(R.string.save_failed_please_try_again_later));
                        }
                    }
                }).request());
    }

    /**
     * Decides the mode for the whole page; every later branch on mCloudType depends on the value
     * set here.
     */
    public void initParam(Intent intent) {
        mCloudType = intent.getIntExtra("INTENT_CLOUD_TYPE", Constant.TYPE_CLOUD_SHARE_GROUP);
        if (mCloudType == Constant.TYPE_CLOUD_FAMILY){
            mTitle = intent.getStringExtra("title");
            mQrCodeUrl = intent.getStringExtra("qrCodeUrl");
            // A null or empty URL cannot be turned into a code, so the page reports the problem
            // and finishes.
            if (TextUtils.isEmpty(mQrCodeUrl)){
                showToast("未获取到信息，请稍后重试");
                finish();
                return;
            }
        }else {
            // The group id is what requestInviteInfo sends to the server, and the group name
            // becomes the title shown on the card.
            mGroupId = intent.getStringExtra("groupId");
            mGroupName = intent.getStringExtra("groupName");
            mGroupNickName = intent.getStringExtra("groupNickName");
            mTitle = mGroupName;
        }
    }

    /**
     * Lays the title bar under a translucent status bar with dark status-bar text, and its back
     * button simply finishes the page.
     */
    public void initTitleBar() {
        mTitleBar = (CloudSdkTitleBar) findViewById(R.id.title_bar);
        SystemUtil.resizeTitleBar(mTitleBar);
        SystemUtil.translucentStatusBar(this);
        SystemUtil.refreshStatusBarTextColor(this, true);

        mTitleBar.setBackClickListener(v -> finish());
    }

    /**
     * Binds the views and sets the mode-specific title and tip strings; in both modes the title
     * appears between 《 and 》 in the card.
     */
    public void initView() {
        initDefaultProgress();
        mIvInvite = findViewById(R.id.iv_invite);
        mTvGroupName = findViewById(R.id.tv_group_name);
        mTvDownload = findViewById(R.id.tv_download);
        mTvShareFriend = findViewById(R.id.tv_share_friend);
        mTvTips = findViewById(R.id.tv_tips);
        mInviteImgLayout = findViewById(R.id.cl_invite_img);
        mMultiStatusLayout = findViewById(R.id.multi_status_layout);
        mMultiStatusLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.common_color_white));
        initTitleBar();
        if (mCloudType == Constant.TYPE_CLOUD_FAMILY){ //和家亲的二维码
            mTvTips.setText(getString(R.string.press_sweep_join_mcloud_family));
            mTitleBar.setTitle(getString(R.string.invite_member));
        }else {
            mTitleBar.setTitle(getString(R.string.share_group_invite_friends));
            mTvTips.setText(getString(R.string.press_sweep_join_mcloud_share_group));
        }
        // Retry from the REFRESH state re-runs the whole invitation request.
        mMultiStatusLayout.setRefreshBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestInviteInfo();
            }
        });
        mTvGroupName.setText("《"+mTitle+"》");
    }

    //邀请链接
    public void requestInviteInfo() {
        // The inviter is the signed-in account with accountType "1", and the invitation channel is
        // fixed to the WX channel constant.
        McsGroupGenerateInvitationUrlReq groupGenerateInvitationUrlReq = new McsGroupGenerateInvitationUrlReq();
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        McsAccountInfo inviterBean = new McsAccountInfo();
        inviterBean.accountName = userInfo.getAccount();
        inviterBean.accountType = "1";
        groupGenerateInvitationUrlReq.inviter = inviterBean;
        groupGenerateInvitationUrlReq.groupID = mGroupId;
        groupGenerateInvitationUrlReq.channelType = Constant.TYPE_INVITATION_CHANNEL_WX;

        // The account and token are sent as request headers built by NetworkUtil.
        Map<String, String> headers = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
        String urlPath = CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER + "/isbo/openApi/generateInvitationUrl";
        String requestJson = JsonUtil.object2JsonString(groupGenerateInvitationUrlReq);
        // The status moves from LOADING to REFRESH on error, which offers retry, or to NONE on
        // success, which reveals the card.
        mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.LOADING);
        CloudSdkBaseNetWork.getInstance().requestJson("", urlPath, requestJson, headers, new CloudSdkCallback<McsGroupGenerateInvitationUrlRsp>(false) {
            @Override
            public void onError(String errorCode, @Nullable String detailInfo, @Nullable Response response) {
                // Every error ends in REFRESH; the error code then only decides which message the
                // user sees.
                hideProgress();
                mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.REFRESH);
                //1909011536 不支持
                //1909011503 群不存在
                if (errorCode.equals("1909011536")) { //不支持
                    showToast("邀请方式不支持");
                }else if (errorCode.equals(Constant.RESULT_CODE_SHARE_GROUP_NOT_IN)) { //群不存在
                    // Posted rather than shown inline, so the confirm dialog is created in
                    // handleMessage.
                    mHandler.sendEmptyMessage(MSG_GROUP_NOT_IN);
                } else {
                    showErrorToast(errorCode);
                }

            }

            @Override
            public void onSuccess(McsGroupGenerateInvitationUrlRsp result, String detailInfo, Response response) {
                // The returned URL is both kept in mInviteUrl and drawn, and MSG_REFRESH_URL later
                // displays the result.
                mInviteUrl = result.invitationUrl;
                generateQrCode(mInviteUrl);
                mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.NONE);

            }


        });
    }

}
