/*
 * Lets a share-group member edit their nickname in one group and save it on the server. The caller
 * starts it through launchForResult with the group ID and current name. onCreate shows that name
 * in an editable field, masked when it looks like a phone number, and keeps the title-bar confirm
 * button disabled until the text is non-empty and differs from what was shown. Confirming calls
 * requestEditGroupMemberName. Success returns the new name as the activity result, posts an
 * UpdateGroupNickNameEvent and closes. A "not in group" error is passed through mHandler to
 * handleMessage, which shows a dialog that posts ShareGroupFinishEvent and closes.
 */
package com.chinamobile.mcloud.sdk.sharegroup.edit.nickname;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkCallback;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.McsAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.groupupdatemember.McsGroupUpdateMemberReq;
import com.chinamobile.mcloud.sdk.base.data.groupupdatemember.McsGroupUpdateMemberRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.event.ShareGroupFinishEvent;
import com.chinamobile.mcloud.sdk.common.event.UpdateGroupNickNameEvent;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkStringUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkConfirmDialog;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTextTitleBar;
import com.chinamobile.mcloud.sdk.sharegroup.R;
import com.chinamobile.mcloud.sdk.sharegroup.ShareGroupBaseActivity;

import java.util.Map;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class CloudSdkEditShareGroupMemberNameActivity extends ShareGroupBaseActivity {

   /**
    * Message code that onError sends through mHandler when the server reports the group-not-in
    * result code.
    */
   private static final int MSG_GROUP_NOT_IN = 4;

   private ImageView mClearInputIv;
   private EditText mEtGroupName;
   private String mGroupMemberName;
   private String mFormatNickName;
   private CloudSdkTextTitleBar mTitleBar;
   private String mGroupId;
   private boolean isPhoneNumber = false;

   /**
    * The extra keys here must match the ones onCreate reads; the result intent reuses the
    * "groupMemberName" key for the edited name.
    */
   public static void launchForResult(Activity activity,int requestCode, String groupId, String groupMemberName) {
       Intent intent = new Intent(activity,CloudSdkEditShareGroupMemberNameActivity.class);
       intent.putExtra("groupMemberName",groupMemberName);
       intent.putExtra("groupId",groupId);
       activity.startActivityForResult(intent,requestCode);
   }

   @Override
   protected void handleMessage(Message msg) {
      // The single-button dialog's positive click posts ShareGroupFinishEvent before finishing, so
      // any EventBus subscriber for that event is notified as this screen closes.
      super.handleMessage(msg);

      if (msg.what == MSG_GROUP_NOT_IN) {
         CloudSdkConfirmDialog confirmDialog = new CloudSdkConfirmDialog(this);
         confirmDialog.setTitle(getString(R.string.comm_sdk_tips)).setMessage(getString(R.string.share_group_not_exists))
                 .setSingle(true).setOnClickBottomListener(new CloudSdkConfirmDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
               EventBus.getDefault().post(new ShareGroupFinishEvent());
               finish();
            }

            @Override
            public void onNegtiveClick() {
            }
         }).show();
      }
   }

   public void initTitleBar() {
      mTitleBar = findViewById(R.id.title_bar);
      SystemUtil.resizeTitleBar(mTitleBar);
      SystemUtil.translucentStatusBar(this);
      SystemUtil.refreshStatusBarTextColor(this, true);
      // Back clears focus and hides the soft keyboard before finishing, so the keyboard does not
      // stay open after the screen closes.
      mTitleBar.setLeftImgClickListener(v -> {
         mEtGroupName.clearFocus();
         SystemUtil.hideSoftInput(CloudSdkEditShareGroupMemberNameActivity.this.getContext(), mEtGroupName);
         finish();
      });
      // Sends the field's current text as typed. The watcher only enables this button for
      // non-empty text that differs from the shown name.
      mTitleBar.setRightTextClickListener(v -> {
         SystemUtil.hideSoftInput(CloudSdkEditShareGroupMemberNameActivity.this, mEtGroupName);
         requestEditGroupMemberName(mEtGroupName.getText().toString());
      });
   }

   @Override
   protected void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_cloud_sdk_edit_share_group_member_name);

      initTranslucenceProgress();
      Intent intent = getIntent();
      if (intent != null) {
         mGroupMemberName = intent.getStringExtra("groupMemberName");
         mGroupId = intent.getStringExtra("groupId");
         // Defaulting to an empty string lets the indexOf, equals and masking calls below run
         // without a null check.
         if (mGroupMemberName == null) {
            mGroupMemberName = "";
         }
      }
      mEtGroupName = findViewById(R.id.et_group_name);
      mClearInputIv = findViewById(R.id.clear_input_iv);
      // A name counts as a phone number when it passes the phone check or already contains "****",
      // so an already-masked name is treated the same way as a raw number.
      isPhoneNumber = CloudSdkStringUtil.isPhoneNumber(mGroupMemberName) || mGroupMemberName.indexOf("****") != -1;
      mFormatNickName = isPhoneNumber ? CloudSdkStringUtil.fuzzySensitiveText(mGroupMemberName, "*") : mGroupMemberName;
      // Guards against fuzzySensitiveText returning null, because the watcher calls
      // mFormatNickName.equals on every change.
      mFormatNickName = mFormatNickName == null ? "" : mFormatNickName;
      mEtGroupName.setText(mFormatNickName);
      // Puts the cursor after the last character so typing appends to the existing name.
      mEtGroupName.setSelection(mEtGroupName.length());
      mClearInputIv.setOnClickListener(view -> {
         if (mEtGroupName != null) {
            mEtGroupName.setText("");
         }
      });
      SystemUtil.setEditTextInhibitInputSpace(mEtGroupName, 11);
      mEtGroupName.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
         }

         @Override
         public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The comparison is against the displayed, possibly masked, text. For example, if the
            // field shows a masked number and the user leaves it unchanged, confirm stays
            // disabled, so the masked form is not submitted as-is.
            mTitleBar.setRightTextEnable(charSequence.length() != 0 && !mFormatNickName.equals(charSequence.toString()));
            if (charSequence.length() == 0) {
               mClearInputIv.setVisibility(View.GONE);
            } else {
               mClearInputIv.setVisibility(View.VISIBLE);
            }
         }

         @Override
         public void afterTextChanged(Editable editable) {
         }
      });
      initTitleBar();
      // The initial setText ran before the watcher was attached, so the watcher never fired; the
      // button is disabled explicitly here.
      mTitleBar.setRightTextEnable(false);

      // Focus and the keyboard are requested after a 200 ms delay rather than straight away in
      // onCreate.
      mEtGroupName.postDelayed(() -> {
         mEtGroupName.requestFocus();
         SystemUtil.showSoftInput(CloudSdkEditShareGroupMemberNameActivity.this.getContext(), mEtGroupName);
      }, 200);
   }

   /**
    * Builds an update-member request with the signed-in account name, account type "1", the new
    * nickname and mGroupId, then posts it as JSON to the updateMember endpoint with ID headers
    * made from the account and token. The progress indicator is shown before sending and hidden in
    * each callback.
    */
   public void requestEditGroupMemberName(String groupNickName) {
      UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
      Map<String, String> mBaseHashMap = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
      McsGroupUpdateMemberReq req = new McsGroupUpdateMemberReq();
      McsAccountInfo accountInfo = new McsAccountInfo();
      accountInfo.accountName = userInfo.getAccount();
      accountInfo.accountType = "1";
      req.accountInfo = accountInfo;
      req.nickName = groupNickName;
      req.groupID = mGroupId;
      showProgress();
      String url = CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER + "/isbo/openApi/updateMember";
      String json = JsonUtil.object2JsonString(req);
      CloudSdkBaseNetWork.getInstance().requestJson("", url, json, mBaseHashMap, new CloudSdkCallback<McsGroupUpdateMemberRsp>(false) {
         @Override
         public void onError(String errorCode, @Nullable String errorMsg, @Nullable Response response) {
            hideProgress();
            // Only the group-not-in code leads to the dialog and closing the screen; any other
            // code shows an error toast and leaves the screen open for another try.
            if (errorCode.equals(Constant.RESULT_CODE_SHARE_GROUP_NOT_IN)) {
               mHandler.sendEmptyMessage(MSG_GROUP_NOT_IN);
            } else {
               showErrorToast(errorCode);
            }
         }

         @Override
         public void onSuccess(McsGroupUpdateMemberRsp response, String requestID, Response originalResponse) {
            // The returned name is the submitted text, not a value from the response, so the
            // caller receives exactly what the user typed.
            Intent intent = new Intent();
            intent.putExtra("groupMemberName", groupNickName);
            setResult(RESULT_OK, intent);
            UpdateGroupNickNameEvent updateGroupNickNameEvent = new UpdateGroupNickNameEvent();
            updateGroupNickNameEvent.groupNickName = groupNickName;
            EventBus.getDefault().post(updateGroupNickNameEvent);
            showToast(getString(R.string.already_edited));
            finish();
            hideProgress();
         }

         @Override
         public String getDefaultMsg() {
            // Fixed fallback message the callback uses when the error carries no message of its
            // own.
            return "修改失败，请稍后重试";
         }

      });
   }
}
