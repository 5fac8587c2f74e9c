/*
 * Lets the user rename a share group and pick one of three preset avatars, then sends the change
 * to the updateGroup endpoint. onCreate reads the group id, name and head URL from the launching
 * Intent and reloads the three portrait URLs in Constant from shared preferences. It then builds
 * the title bar, avatar list and name field, and finally asks the server for fresh avatar URLs.
 * mCurrentHeadIndex, mHeadUrl and mHeadType track the selected avatar, and comparing it with
 * mDefaultHeadIndex decides whether Save is enabled. On success the new name goes out through
 * setResult, a broadcast and an UpdateShareGroupEvent; the not-in-group error is routed through
 * the handler to a dialog.
 */
package com.chinamobile.mcloud.sdk.sharegroup.edit.groupname;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkCallback;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.McsAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.getsharegroupavatars.CloudSdkGroupPortrait;
import com.chinamobile.mcloud.sdk.base.data.getsharegroupavatars.GetShareGroupAvatarsRsp;
import com.chinamobile.mcloud.sdk.base.data.updategroup.McsUpdateGroupReq;
import com.chinamobile.mcloud.sdk.base.data.updategroup.McsUpdateGroupRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.chinamobile.mcloud.sdk.base.util.StringUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.event.ShareGroupFinishEvent;
import com.chinamobile.mcloud.sdk.common.event.UpdateShareGroupEvent;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkConfirmDialog;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTextTitleBar;
import com.chinamobile.mcloud.sdk.sharegroup.R;
import com.chinamobile.mcloud.sdk.sharegroup.ShareGroupBaseActivity;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class CloudSdkEditShareGroupActivity extends ShareGroupBaseActivity {
    /**
     * What onError sends to mHandler when the error code equals
     * Constant.RESULT_CODE_SHARE_GROUP_NOT_IN; handleMessage turns it into the confirm dialog.
     */
    private static final int MSG_GROUP_NOT_IN = 4;
    private CloudSdkTextTitleBar mTitleBar;
    private EditText mEtGroupName;
    private ImageView mClearInputIv;
    private String mGroupId, mGroupName, mHeadUrl;
    private RecyclerView rvEditGroupAvatar;
    private List<CloudSdkGroupPortrait> mPortraitList;
    private int mHeadType;
    /**
     * Index in mPortraitList whose URL matches the head URL passed in, or 0 when nothing matches.
     * Comparing it with mCurrentHeadIndex tells whether the avatar was changed.
     */
    private int mDefaultHeadIndex;
    private int mCurrentHeadIndex;
    private CloudSdkGroupPortraitAdapter mPortraitAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_sdk_edit_share_group);
        initData();
        initView();
        requestShareGroupAvatars();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mGroupId = intent.getStringExtra("groupId");
            mGroupName = intent.getStringExtra("groupName");
            mHeadUrl = intent.getStringExtra("headUrl");
            // A missing name extra becomes "" so the equals calls in onTextChanged and
            // refreshSelectHeadEnable have a non-null receiver.
            if (mGroupName == null) {
                mGroupName = "";
            }
        }
        // These static URLs are overwritten with the values saveShareGroupAvatars cached earlier,
        // falling back to their current value. initRecyclerView builds the portraits and finds the
        // default index from them.
        Constant.URL_PORTRAIT_TYPE_DOCUMENT = SharePreferencesUtil.getString("SP_URL_PORTRAIT_TYPE_DOCUMENT", Constant.URL_PORTRAIT_TYPE_DOCUMENT);
        Constant.URL_PORTRAIT_TYPE_PIC = SharePreferencesUtil.getString("SP_URL_PORTRAIT_TYPE_PIC", Constant.URL_PORTRAIT_TYPE_PIC);
        Constant.URL_PORTRAIT_TYPE_MEMBER = SharePreferencesUtil.getString("SP_URL_PORTRAIT_TYPE_MEMBER", Constant.URL_PORTRAIT_TYPE_MEMBER);
    }

    private void initView() {
        initTranslucenceProgress();
        initTitleBar();
        initRecyclerView();
        initGroupName();
    }

    private void initGroupName() {
        mEtGroupName = (EditText) findViewById(R.id.et_group_name);
        mClearInputIv = (ImageView) findViewById(R.id.clear_input_iv);
        mEtGroupName.setText(mGroupName);
        // Puts the cursor after the prefilled name.
        mEtGroupName.setSelection(mEtGroupName.length());
        SystemUtil.setEditTextInhibitInputSpace(mEtGroupName, 10);
        mEtGroupName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Save is enabled only when the text is non-empty and either differs from the
                // original name or the avatar changed. This relies on mGroupName not being null,
                // which initData sets up.
                mTitleBar.setRightTextEnable(!(s.length() == 0 || (mGroupName.equals(s.toString()) && mCurrentHeadIndex == mDefaultHeadIndex)));
                // The clear icon shows only while there is text to clear.
                if (s.length() == 0) {
                    mClearInputIv.setVisibility(View.GONE);
                } else {
                    mClearInputIv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEtGroupName.postDelayed(() -> {
            mEtGroupName.requestFocus();
            SystemUtil.showSoftInput(getContext(), mEtGroupName);
        }, 200);
        // Setting "" fires onTextChanged with empty text, which hides this icon and disables Save.
        mClearInputIv.setOnClickListener((v) -> {
            if (mEtGroupName != null) mEtGroupName.setText("");
        });
    }

    private void initTitleBar() {
        mTitleBar = (CloudSdkTextTitleBar) findViewById(R.id.title_bar);
        SystemUtil.resizeTitleBar(mTitleBar);
        SystemUtil.translucentStatusBar(this);
        SystemUtil.refreshStatusBarTextColor(this, true);
        mTitleBar.setLeftImgClickListener(v -> {
            mEtGroupName.clearFocus();
            // The keyboard is hidden before finish so it does not stay open over the previous
            // screen.
            SystemUtil.hideSoftInput(getContext(), mEtGroupName);
            finish();
        });
        // The checks run in order: blank after trimming, more than 10 characters, then
        // StringUtil.isErrorCodeStr. Each failure shows a toast and returns without a request.
        // Only the blank check trims, so "  ab" passes and is sent with its leading spaces.
        mTitleBar.setRightTextClickListener(v -> {
            if (TextUtils.isEmpty(mEtGroupName.getText().toString().trim())) {
                showToast("请输入名称");
                return;
            } else if (mEtGroupName.getText().length() > 10) {
                showToast("请输入少于10个文字的名称");
                return;
            } else if (StringUtil.isErrorCodeStr(mEtGroupName.getText().toString())) {
                Toast.makeText(getContext(), "输入内容包括非法字符，请重新输入！", Toast.LENGTH_SHORT).show();
                return;
            }
            SystemUtil.hideSoftInput(CloudSdkEditShareGroupActivity.this, mEtGroupName);
            requestEditGroup(mEtGroupName.getText().toString());
        });
        // Save starts disabled and is enabled only by onTextChanged or refreshSelectHeadEnable
        // once the name or avatar differs.
        mTitleBar.setRightTextEnable(false);
    }

    public static void launch(Context context, String groupId, String groupName, String headUrl) {
        Intent intent = new Intent(context, CloudSdkEditShareGroupActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupName);
        intent.putExtra("headUrl", headUrl);
        context.startActivity(intent);
    }

    /**
     * Unlike launch, the caller can read the saved name from the "groupName" extra of the result
     * Intent that onSuccess sets.
     */
    public static void launchForResult(Activity activity, int requestCode, String groupId, String groupName, String headUrl) {
        Intent intent = new Intent(activity, CloudSdkEditShareGroupActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupName);
        intent.putExtra("headUrl", headUrl);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Enables Save when the avatar index differs from the default, otherwise only when the text
     * differs from the original name. Unlike onTextChanged it does not check for empty text. For
     * example, with default index 0, tapping index 2 enables Save even with an empty field, and
     * the blank check in the Save handler then stops the request.
     */
    private void refreshSelectHeadEnable() {
        boolean isEnable = mCurrentHeadIndex != mDefaultHeadIndex;
        if (!isEnable) {
            isEnable = !mGroupName.equals(mEtGroupName.getText().toString());
        }
        mTitleBar.setRightTextEnable(isEnable);
    }

    /**
     * Builds the update request from the account, group id, typed name and the selected avatar's
     * type and URL, serializes it to JSON and posts it to DSDP_ISBO_SERVER +
     * "/isbo/openApi/updateGroup". The progress shown here is hidden in both callbacks.
     */
    private void requestEditGroup(final String groupName) {
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        Map<String, String> headers = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
        McsUpdateGroupReq req = new McsUpdateGroupReq();
        McsAccountInfo accountInfo = new McsAccountInfo();
        accountInfo.accountName = userInfo.getAccount();
        accountInfo.accountType = "1";
        req.accountInfo = accountInfo;
        req.groupName = groupName;
        // mHeadType starts as the default portrait's type and follows each tap in setSelectedPortrait.
        req.headType = mHeadType;
        req.groupID = mGroupId;
        req.headType = mHeadType;
        req.headUrl = mHeadUrl;
        showProgress();
        String url = CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER + "/isbo/openApi/updateGroup";
        String reqXML = JsonUtil.object2JsonString(req);
        CloudSdkBaseNetWork.getInstance().requestJson("", url,
                reqXML, headers, new CloudSdkCallback<McsUpdateGroupRsp>(false) {
                    @Override
                    public String getDefaultMsg() {
                        return getString(R.string.modification_failed_please_try_again_later);
                    }

                    @Override
                    public void onError(String errorCode, @Nullable String errorMsg, @Nullable Response response) {
                        hideProgress();
                        // The dialog for a missing group is shown through mHandler and
                        // handleMessage, not from inside the callback.
                        if (errorCode.equals(Constant.RESULT_CODE_SHARE_GROUP_NOT_IN)) {//分享群不存在
                            mHandler.sendEmptyMessage(MSG_GROUP_NOT_IN);
                        } else {
                            showErrorToast(errorCode);
                        }
                    }

                    @Override
                    public void onSuccess(McsUpdateGroupRsp rsp, String msg, Response response) {
                        // The result Intent, the broadcast and the event all carry the name that
                        // was submitted. The event also carries mHeadUrl, so listeners get the
                        // chosen avatar.
                        Intent intent = new Intent();
                        intent.putExtra("groupName", groupName);
                        setResult(RESULT_OK, intent);
                        sendBroadcast(new Intent("com.chinamobile.mcloud.sdk.sharegroup.setting.EditShareGroup"));
                        UpdateShareGroupEvent event = new UpdateShareGroupEvent();
                        event.groupId = mGroupId;
                        event.headUrl = mHeadUrl;
                        event.groupName = groupName;
                        EventBus.getDefault().post(event);
                        showToast("已修改");
                        finish();
                        hideProgress();
                    }
                });

    }

    /**
     * Fetches current avatar URLs. Errors are ignored, so the list keeps the URLs taken from
     * Constant. On success the returned URLs overwrite mPortraitList by position, up to
     * min(returned count, 3). Each one is also cached in preferences. For example, if 2 URLs come
     * back, only the document and picture portraits change.
     */
    private void requestShareGroupAvatars() {
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        Map<String, String> headers = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
        String url = "https://avatars.example:7070/gateway/fetch_avatars";
        CloudSdkBaseNetWork.getInstance().requestJson("", url,
                "", headers, new CloudSdkCallback<GetShareGroupAvatarsRsp>(false, false) {
                    @Override
                    public void onError(String errorCode, @Nullable String errorMsg, @Nullable Response response) {

                    }

                    @Override
                    public void onSuccess(GetShareGroupAvatarsRsp rsp, String msg, Response response) {

                        // Skips the update when the screen is no longer valid or the list and
                        // adapter are not built yet.
                        if (SystemUtil.isValidContext(getContext()) && mPortraitList != null && mPortraitAdapter != null) {
                            List<CloudSdkGroupPortrait> portraits = rsp.avatars;
                            if (portraits != null && portraits.size() > 0) {
                                for (int i = 0; i < Math.min(portraits.size(), mPortraitList.size()); i++) {
                                    mPortraitList.get(i).url = portraits.get(i).url;
                                    saveShareGroupAvatars(i, portraits.get(i).url);
                                }
                                // Re-syncs mHeadUrl to the selected portrait's refreshed URL, so a
                                // save without touching the avatar sends the new URL.
                                mHeadUrl = mPortraitList.get(mCurrentHeadIndex).url;
                                // Posted to the UI thread because a RecyclerView adapter must be
                                // notified on the main thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mPortraitAdapter != null) {
                                            mPortraitAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        }
                    }
                });

    }

    /**
     * Maps list positions 0, 1 and 2 to the preference keys that initData reads back. Any other
     * position is dropped without saving.
     */
    private void saveShareGroupAvatars(int portraitType, String url) {
        String key = null;
        switch (portraitType) {
            case 0:
                key = "SP_URL_PORTRAIT_TYPE_DOCUMENT";
                break;
            case 1:
                key = "SP_URL_PORTRAIT_TYPE_PIC";
                break;
            case 2:
                key = "SP_URL_PORTRAIT_TYPE_MEMBER";
                break;
            default:
                return;
        }
        SharePreferencesUtil.putString(key, url);
    }

    /**
     * Keeps exactly one portrait selected by clearing every flag before setting the tapped one. It
     * records the tapped index, URL and type for the request, then re-evaluates Save.
     */
    private void setSelectedPortrait(int position, CloudSdkGroupPortrait portrait) {
        this.mCurrentHeadIndex = position;
        this.mHeadUrl = portrait.url;
        this.mHeadType = portrait.portraitType;
        for (CloudSdkGroupPortrait p : mPortraitList) {
            p.selected = false;
        }
        mPortraitList.get(position).selected = true;
        mPortraitAdapter.notifyDataSetChanged();
        refreshSelectHeadEnable();
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The dialog has a single button. Its positive click posts ShareGroupFinishEvent and
        // closes this screen, and the negative click does nothing.
        if (msg.what == MSG_GROUP_NOT_IN) {
            new CloudSdkConfirmDialog(this)
                    .setTitle(getString(R.string.comm_sdk_tips))
                    .setMessage(getString(R.string.share_group_not_exists))
                    .setSingle(true)
                    .setOnClickBottomListener(new CloudSdkConfirmDialog.OnClickBottomListener() {
                        @Override
                        public void onPositiveClick() {
                            EventBus.getDefault().post(new ShareGroupFinishEvent());
                            finish();
                        }

                        @Override
                        public void onNegtiveClick() {

                        }
                    })
                    .show();
        }
    }

    public void initRecyclerView() {
        rvEditGroupAvatar = (RecyclerView) findViewById(R.id.rv_edit_group_avatar);
        rvEditGroupAvatar.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Arrays.asList gives a fixed-size list of the three presets, in the order document,
        // picture, member. The avatar response can only overwrite URLs in place, and positions 0
        // to 2 line up with saveShareGroupAvatars.
        mPortraitList = Arrays.asList(CloudSdkGroupPortrait.create(R.mipmap.icon_cloud_group_type_document, Constant.TYPE_PORTRAIT_DOCUMENT, Constant.URL_PORTRAIT_TYPE_DOCUMENT),
                CloudSdkGroupPortrait.create(R.mipmap.icon_cloud_group_type_picture, Constant.TYPE_PORTRAIT_PICTURE, Constant.URL_PORTRAIT_TYPE_PIC),
                CloudSdkGroupPortrait.create(R.mipmap.icon_cloud_group_type_member, Constant.TYPE_PORTRAIT_MEMBER, Constant.URL_PORTRAIT_TYPE_MEMBER));
        // A null head URL becomes "" so the equals chain below can run. "" then falls to the else
        // branch unless a Constant URL is also "".
        if (mHeadUrl == null) {
            mHeadUrl = "";
        }
        // Picks the default index by matching the passed URL against the three Constant URLs. For
        // example, a URL equal to URL_PORTRAIT_TYPE_PIC gives 1, and an unknown URL gives 0.
        if (mHeadUrl.equals(Constant.URL_PORTRAIT_TYPE_DOCUMENT)) {
            mDefaultHeadIndex = 0;
        } else if (mHeadUrl.equals(Constant.URL_PORTRAIT_TYPE_PIC)) {
            mDefaultHeadIndex = 1;
        } else if (mHeadUrl.equals(Constant.URL_PORTRAIT_TYPE_MEMBER)) {
            mDefaultHeadIndex = 2;
        } else {
            mDefaultHeadIndex = 0;
        }
        mCurrentHeadIndex = mDefaultHeadIndex;
        // Seeds mHeadType from the default portrait, so a save that changes only the name still
        // sends a type.
        mHeadType = mPortraitList.get(mDefaultHeadIndex).portraitType;
        mPortraitList.get(mDefaultHeadIndex).selected = true;
        // Taps on an item are routed to setSelectedPortrait, which owns the selection state.
        mPortraitAdapter = new CloudSdkGroupPortraitAdapter(getContext(), (position, obj) -> setSelectedPortrait(position, obj));
        rvEditGroupAvatar.setAdapter(mPortraitAdapter);
        mPortraitAdapter.setData(mPortraitList);
        mPortraitAdapter.notifyDataSetChanged();
    }
}
