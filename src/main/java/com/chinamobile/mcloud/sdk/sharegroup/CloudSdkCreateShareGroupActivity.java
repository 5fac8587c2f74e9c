/*
 * Runs the screen where a user names a new share group, picks one of three avatar portraits and
 * submits the group to the server. In onCreate, cached avatar URLs are loaded first, then the
 * title bar, the portrait list and the name field are built, and then fresh avatar URLs are
 * fetched. The fields mSelectIndex, mHeadUrl and mHeadType are shared by portrait selection, the
 * avatar response and createGroup, which reads them when it builds the request. On success it
 * posts an UpdateShareGroupEvent, opens the invite screen if the response carries group info, and
 * finishes.
 */
package com.chinamobile.mcloud.sdk.sharegroup;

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
import com.chinamobile.mcloud.sdk.base.data.McsShareGroup;
import com.chinamobile.mcloud.sdk.base.data.creategroup.McsCreateGroupReq;
import com.chinamobile.mcloud.sdk.base.data.creategroup.McsCreateGroupRsp;
import com.chinamobile.mcloud.sdk.base.data.getsharegroupavatars.CloudSdkGroupPortrait;
import com.chinamobile.mcloud.sdk.base.data.getsharegroupavatars.GetShareGroupAvatarsRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.chinamobile.mcloud.sdk.base.util.StringUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.event.UpdateShareGroupEvent;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTextTitleBar;
import com.chinamobile.mcloud.sdk.sharegroup.edit.groupname.CloudSdkGroupPortraitAdapter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class CloudSdkCreateShareGroupActivity extends ShareGroupBaseActivity {
    private CloudSdkTextTitleBar mTitleBar;

    private EditText mEtGroupName;
    private ImageView mClearInputIv;

    private CloudSdkGroupPortraitAdapter mPortraitAdapter;

    private RecyclerView rvEditGroupAvatar;

    private List<CloudSdkGroupPortrait> mPortraitList;

    /**
     * Index of the selected portrait in mPortraitList. It starts at 0, which matches the default
     * selection made in initRecyclerView.
     */
    private int mSelectIndex;
    /**
     * Avatar URL sent in the create request. It is set at init, on each selection, and again when
     * the avatar response refreshes the selected slot.
     */
    private String mHeadUrl;
    /**
     * Portrait type sent as headType in the create request. Only initRecyclerView and
     * setSelectedPortrait change it.
     */
    private int mHeadType;

    /**
     * 创建群组失败
     */
    protected final int MSG_ERROR = 1001;

    protected final int MSG_GROUP_MAX_NUM = 1002;

    /**
     * 群组已解散
     */
    protected final int MSG_GROUP_DISBAND = 1003;


    //--------------------------------- 群名称 start ------------------------------------
    private void initGroupName() {
        // Kept as a named reference so the delayed runnable can call getActivity on this screen.
        final CloudSdkCreateShareGroupActivity activity = this;

        //清除输入内容
        mClearInputIv = findViewById(R.id.clear_input_iv);
        mEtGroupName = findViewById(R.id.et_group_name);

        // Called with the same limit of 10 that the confirm handler checks against the name
        // length.
        SystemUtil.setEditTextInhibitInputSpace(mEtGroupName, 10);

        // The confirm button starts disabled and is enabled only while the field holds at least
        // one character. Whitespace-only input still enables it, so the confirm handler must
        // re-check with trim.
        mTitleBar.setRightTextEnable(false);
        mEtGroupName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mTitleBar.setRightTextEnable(s.length() != 0);
                //是否显示清除按钮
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

        //弹出输入键盘
        mEtGroupName.postDelayed(() -> {
            // This runs on the view's queue 200 ms after setup, not synchronously, before the
            // field takes focus and the soft keyboard opens.
            mEtGroupName.requestFocus();
            SystemUtil.showSoftInput(activity.getActivity(), mEtGroupName);
        }, 200);

        mClearInputIv.setOnClickListener(v -> {
            // Clearing the text fires onTextChanged with length 0, which hides this clear icon and
            // disables the confirm button.
            if (mEtGroupName != null) {
                mEtGroupName.setText("");
            }
        });
    }

    //--------------------------------- 群名称 end ------------------------------------

    //--------------------------------- 群头像 start ------------------------------------

    private void requestShareGroupAvatars() {
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        // The request sends no body. The account and token come from the current UserInfo and go
        // only into the headers.
        Map<String, String> headers = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());

        String url = "https://service.example:7070/gateway/fetch_avatars";
        CloudSdkBaseNetWork.getInstance().requestJson("", url, "", headers, new CloudSdkCallback<GetShareGroupAvatarsRsp>(false, false) {
            @Override
            public void onSuccess(GetShareGroupAvatarsRsp obj, String msg, Response response) {
                // The context check and the null check skip the update if the screen is gone or
                // initRecyclerView has not run. In that case cached URLs stay in use.
                if (SystemUtil.isValidContext(CloudSdkCreateShareGroupActivity.this.getContext())) {
                    if (mPortraitList == null || mPortraitAdapter == null) {
                        return;
                    }
                    List<CloudSdkGroupPortrait> list = obj.avatars;
                    if (list != null && list.size() > 0) {
                        // The loop stops at the shorter of the two lists. For example, with 5
                        // server avatars and 3 portraits, only indices 0 to 2 are updated and
                        // saved. With 2 avatars, the member portrait keeps its old URL.
                        for (int i = 0; i < list.size() && i < mPortraitList.size(); i++) {
                            CloudSdkGroupPortrait portrait = mPortraitList.get(i);
                            portrait.url = list.get(i).url;
                            saveShareGroupAvatars(i, list.get(i).url);
                        }
                        // This refreshes mHeadUrl so the current selection sends the new server
                        // URL. The bound is checked against the server list size.
                        if (mSelectIndex >= 0 && mSelectIndex < list.size()) {
                            mHeadUrl = list.get(mSelectIndex).url;
                        }
                        // The adapter refresh is posted to the UI thread, so it runs there
                        // whichever thread delivers the callback.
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

            @Override
            public void onError(String code, @androidx.annotation.Nullable String msg, @androidx.annotation.Nullable Response response) {
            }
        });
    }

    /**
     * Each key matches the fixed portrait order built in initRecyclerView: 0 is document, 1 is
     * picture, 2 is member. Any other index is not stored. onCreate reads these keys back into the
     * Constant URLs on the next launch.
     */
    private void saveShareGroupAvatars(int index, String url) {
        switch (index) {
            case 0:
                SharePreferencesUtil.putString("SP_URL_PORTRAIT_TYPE_DOCUMENT", url);
                break;
            case 1:
                SharePreferencesUtil.putString("SP_URL_PORTRAIT_TYPE_PIC", url);
                break;
            case 2:
                SharePreferencesUtil.putString("SP_URL_PORTRAIT_TYPE_MEMBER", url);
                break;
            default:
                break;
        }
    }

    /**
     * Clears the selected flag on every portrait before setting it on one, so exactly one portrait
     * is marked. Index comes from the adapter callback and must be within 0 to 2.
     */
    private void setSelectedPortrait(int index, CloudSdkGroupPortrait portrait) {
        mHeadUrl = portrait.url;
        mHeadType = portrait.portraitType;
        mSelectIndex = index;
        for (CloudSdkGroupPortrait each : mPortraitList) {
            each.selected = false;
        }
        CloudSdkGroupPortrait selectedPortrait = mPortraitList.get(index);
        selectedPortrait.selected = true;
        mPortraitAdapter.notifyDataSetChanged();
    }

    //--------------------------------- 群头像 end ------------------------------------
    public void createGroup(final String groupName) {
        final CloudSdkCreateShareGroupActivity activity = this;
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        Map<String, String> headers = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
        McsCreateGroupReq req = new McsCreateGroupReq();
        McsShareGroup group = new McsShareGroup();
        McsAccountInfo account = new McsAccountInfo();
        account.accountName = userInfo.getAccount();
        // Account type is sent as the fixed string "1".
        account.accountType = "1";
        group.accountInfo = account;
        group.groupName = groupName;
        group.headType = mHeadType;
        group.headUrl = mHeadUrl;
        req.groupInfo = group;
        // The progress indicator is shown before the call and hidden in both onError and
        // onSuccess.
        showProgress();
        String url = CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER + "/isbo/openApi/createGroup";
        String json = JsonUtil.object2JsonString(req);
        CloudSdkBaseNetWork.getInstance().requestJson("", url, json, headers, new CloudSdkCallback<McsCreateGroupRsp>() {
            @Override
            public void onError(String code, @androidx.annotation.Nullable String msg, @androidx.annotation.Nullable Response response) {
                activity.hideProgress();
            }

            @Override
            public String getDefaultMsg() {
                // Supplies the create-failure text that the callback base class can use as its
                // fallback message.
                return "创建群组失败，请稍后重试";
            }

            @Override
            public void onSuccess(McsCreateGroupRsp rsp, String msg, Response response) {
                SystemUtil.hideSoftInput(activity.getContext(), mEtGroupName);
                activity.hideProgress();
                UpdateShareGroupEvent event = new UpdateShareGroupEvent();
                // groupName comes from the submitted input. groupId and headUrl come from the
                // response, and they stay unset when groupInfo is null.
                event.groupName = groupName;

                if (rsp.groupInfo != null) {
                    event.groupId = rsp.groupInfo.groupID;
                    event.headUrl = rsp.groupInfo.headUrl;

                    Map<String, Object> pathParam = new HashMap<>();
                    pathParam.put("groupId", rsp.groupInfo.groupID);
                    pathParam.put("groupName", rsp.groupInfo.groupName);
                    pathParam.put("groupNickName", rsp.groupInfo.nickName);
                    // The invite screen is opened only when the response includes groupInfo. The
                    // event, the toast and finish run in either case.
                    ActivityUtil.startActivity("/community/cloudSdk/CloudSdkShareGroupInviteActivity", pathParam);
                }

                EventBus.getDefault().post(event);
                activity.showToast(activity.getString(R.string.created_successfully));
                activity.finish();
            }
        });
    }

    @Override
    protected void handleMessage(Message msg) {
        // Any message code other than the three constants is ignored.
        switch (msg.what) {
            case MSG_ERROR:
                showToast("创建群组失败，请稍后重试");
                break;
            case MSG_GROUP_MAX_NUM:
                showToast(getString(R.string.cloud_share_cloud_max_num));
                break;
            case MSG_GROUP_DISBAND:
                showToast(getString(R.string.cloud_share_cloud_disband));
                break;
            default:
                break;
        }
    }

    /**
     * 初始化群头像列表
     */
    public void initRecyclerView() {
        rvEditGroupAvatar = (RecyclerView) findViewById(R.id.rv_edit_group_avatar);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvEditGroupAvatar.setLayoutManager(layoutManager);
        // Arrays.asList returns a fixed-size list, so the three portraits can be changed in place
        // but not added to or removed. Their order sets the index-to-key mapping in
        // saveShareGroupAvatars. The URLs are read from Constant after onCreate has overwritten
        // them with cached values.
        mPortraitList = Arrays.asList(
                CloudSdkGroupPortrait.create(R.mipmap.icon_cloud_group_type_document, Constant.TYPE_PORTRAIT_DOCUMENT, Constant.URL_PORTRAIT_TYPE_DOCUMENT),
                CloudSdkGroupPortrait.create(R.mipmap.icon_cloud_group_type_picture, Constant.TYPE_PORTRAIT_PICTURE, Constant.URL_PORTRAIT_TYPE_PIC),
                CloudSdkGroupPortrait.create(R.mipmap.icon_cloud_group_type_member, Constant.TYPE_PORTRAIT_MEMBER, Constant.URL_PORTRAIT_TYPE_MEMBER));
        // Portrait 0 is preselected, and its type and URL seed mHeadType and mHeadUrl. This way a
        // group created without touching the list still sends an avatar.
        mPortraitList.get(0).selected = true;
        mHeadType = mPortraitList.get(0).portraitType;
        mHeadUrl = mPortraitList.get(0).url;
        mPortraitAdapter = new CloudSdkGroupPortraitAdapter(getContext(), (int index, CloudSdkGroupPortrait portrait) -> setSelectedPortrait(index, portrait));
        rvEditGroupAvatar.setAdapter(mPortraitAdapter);
        mPortraitAdapter.setData(mPortraitList);
        mPortraitAdapter.notifyDataSetChanged();
    }

    public void initTitleBar() {
        // Kept as a named reference for the listener lambdas below.
        final CloudSdkCreateShareGroupActivity activity = this;

        mTitleBar = findViewById(R.id.title_bar);

        SystemUtil.resizeTitleBar(mTitleBar);
        SystemUtil.translucentStatusBar(this);
        SystemUtil.refreshStatusBarTextColor(this, true);

        //返回按钮的点击事件
        mTitleBar.setLeftTextClickListener(v -> {
            //隐藏群名输入的键盘
            SystemUtil.hideSoftInput(activity.getActivity(), mEtGroupName);

            //返回到上一层
            activity.finish();
        });

        //确定按钮的监听事件
        mTitleBar.setRightTextClickListener(v -> {
            //是否为空
            if (TextUtils.isEmpty(mEtGroupName.getText().toString().trim())) {
                activity.showToast("请输入名称");
                return;
            }

            //群名称最大长度不能大于10
            if (mEtGroupName.getText().length() > 10) {
                activity.showToast("请输入少于10个文字的名称");
                return;
            }

            //判断特殊字符
            if (StringUtil.isErrorCodeStr(mEtGroupName.getText().toString())) {
                Toast.makeText(getContext(), "输入内容包括非法字符，请重新输入！", Toast.LENGTH_SHORT).show();
                return;
            }

            //隐藏群名输入的键盘
            SystemUtil.hideSoftInput(activity, mEtGroupName);

            // The untrimmed text is submitted, so leading and trailing spaces are sent as part of
            // the name.
            createGroup(mEtGroupName.getText().toString());
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_sdk_create_share_group);
        // These reads must come before initRecyclerView, because CloudSdkGroupPortrait.create
        // takes the Constant URLs. The stored value is used when present; otherwise the current
        // Constant value stays.
        Constant.URL_PORTRAIT_TYPE_DOCUMENT = SharePreferencesUtil.getString("SP_URL_PORTRAIT_TYPE_DOCUMENT", Constant.URL_PORTRAIT_TYPE_DOCUMENT);
        Constant.URL_PORTRAIT_TYPE_PIC = SharePreferencesUtil.getString("SP_URL_PORTRAIT_TYPE_PIC", Constant.URL_PORTRAIT_TYPE_PIC);
        Constant.URL_PORTRAIT_TYPE_MEMBER = SharePreferencesUtil.getString("SP_URL_PORTRAIT_TYPE_MEMBER", Constant.URL_PORTRAIT_TYPE_MEMBER);

        initTranslucenceProgress();
        // initTitleBar must run before initGroupName, which calls mTitleBar.setRightTextEnable.
        // initRecyclerView must run before requestShareGroupAvatars, whose callback returns early
        // while mPortraitList or mPortraitAdapter is null.
        initTitleBar();
        initRecyclerView();
        initGroupName();
        requestShareGroupAvatars();
    }

    @Override
    protected void onDestroy() {
        // The soft keyboard is hidden before the activity is torn down, which also covers exits
        // that do not go through the back button.
        SystemUtil.hideSoftInput(getActivity(), mEtGroupName);  //隐藏群名输入的键盘
        super.onDestroy();
    }
}
