/*
 * Lets the user create a family cloud, rename one, or set their own nickname in it; the int "type"
 * extra picks which of the three the single text box serves. initView finds the views and attaches
 * a TextWatcher that caps the text length and enables the confirm button. initData reads the
 * extras, fills the box and, outside nickname mode, asks the presenter for disk info; it uses
 * views found in initView, so initView must run first. Each presenter callback posts a Message to
 * mHandler with one of the codes below. handleMessage then routes it to setResult (which returns
 * RESULT_OK and finishes), to doFailed, or to the free-space label.
 */
package com.chinamobile.mcloud.sdk.family.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chinamobile.mcloud.sdk.base.config.ErrorCodeConfig;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.BaseRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.Result;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.createfamilycloud.CreateFamilyCloudRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.getuserinfo.GetUserInfoRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.modifycloudmember.ModifyCloudMemberRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.modifyfamilycloud.ModifyFamilyCloudRsp;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.activity.CloudSdkBaseActivity1;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkBaseDialog;
import com.chinamobile.mcloud.sdk.family.R;
import com.chinamobile.mcloud.sdk.family.presenter.FamilyCreateEditPresenter;
import com.chinamobile.mcloud.sdk.family.view.IFamilyCreateEditView;

@Route(path = "/family/cloudSdk/CloudSdkFamilyCreateActivity")
public class CloudSdkFamilyCreateActivity extends CloudSdkBaseActivity1 implements IFamilyCreateEditView {

    /**
     * Values of the "type" extra; initData falls back to TYPE_FAMILY_CREATE when the extra is
     * absent.
     */
    public static final int TYPE_FAMILY_CREATE = 0x01;
    public static final int TYPE_FAMILY_EDIT = 0x02;
    public static final int TYPE_FAMILY_NICKNAME = 0x03;
    /**
     * Message codes for mHandler, used only inside handleMessage; they reuse 0x01 to 0x03 from the
     * type constants but are never compared with type.
     */
    final int CREATE_FAMILY_SUCCESS = 0x01;
    final int CREATE_FAMILY_FAILED = 0x02;
    final int MODIFY_CLOUD_NAME_SUCCESS = 0x03;
    final int MODIFY_CLOUD_NAME_FAILED = 0x04;
    final int MODIFY_NICK_NAME_SUCCESS = 0x05;
    final int MODIFY_NICK_NAME_FAILED = 0x06;
    final int FAMILY_DISK_INFO_SUCCESS = 0x07;
    final int FAMILY_DISK_INFO_FAILED = 0x08;
    int type;//1创建  2编辑  3昵称
    private TextView tvRight, tvTitle, tvCount, tvSpace;
    private EditText edt;
    private FamilyCreateEditPresenter mPresenter;
    private String cloudId;
    private String cloudNickName;
    private String cloudName;//家庭云名称

    /**
     * Reassigned in initData before any text is set, and read by the TextWatcher on every edit.
     */
    private int TEXT_LIMIT = 10;//最大字符数

    @Override
    public int getLayoutId() {
        // The presenter is built here rather than in initData, because initData and the click
        // handler both call it and so rely on getLayoutId having already run.
        mPresenter = new FamilyCreateEditPresenter(this, this);
        return R.layout.cloud_sdk_family_create_activity;
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        cloudId = intent.getStringExtra("cloudId");
        cloudNickName = intent.getStringExtra("cloudNickName");
        cloudName = intent.getStringExtra("cloudName");
        // An int outside the three constants matches no branch later, so clicks do nothing and
        // setResult and doFailed return early.
        type = intent.getIntExtra("type", TYPE_FAMILY_CREATE);
        // A nickname allows 11 characters; a family name allows 10.
        TEXT_LIMIT = type == TYPE_FAMILY_NICKNAME ? 11 : 10;
        tvRight.setText(type == TYPE_FAMILY_CREATE ? "创建" : "确定");
        tvTitle.setText(type == TYPE_FAMILY_NICKNAME ? "我在本家庭的昵称" : "家庭名称");
        // Only edit mode hides the space label; create mode shows a fixed "3GB" text until
        // queryUserInfoSuccess replaces it with the real free space.
        tvSpace.setVisibility(type == TYPE_FAMILY_EDIT ? View.GONE : View.VISIBLE);
        tvSpace.setText(type == TYPE_FAMILY_NICKNAME ? "您设置的这个昵称只会在此家庭显示" : getString(R.string.family_space_label, "3GB"));
        tvCount.setText(String.format("0/%1$s", TEXT_LIMIT));
        String hitn = "";
        if (type == TYPE_FAMILY_CREATE || type == TYPE_FAMILY_EDIT) {
            hitn = "填写家庭名称";
        } else if (type == TYPE_FAMILY_NICKNAME) {
            hitn = "为自己起个家庭昵称吧";
        }
        edt.setHint(hitn);
        // Prefers a non-empty nickname, then a non-empty cloud name, else "". The watcher compares
        // against this value, so confirm stays disabled until the user actually changes the text.
        mEditOldContent = !TextUtils.isEmpty(cloudNickName) ? cloudNickName : !TextUtils.isEmpty(cloudName) ? cloudName : "";
        // setText fires the TextWatcher, which rewrites the "0/limit" counter to the real length
        // and disables confirm because the text still equals mEditOldContent.
        edt.setText(mEditOldContent);
        edt.setSelection(edt.getText().toString().length());
        //请求家庭信息
        if (type != TYPE_FAMILY_NICKNAME) {
            mPresenter.queryFamilyDiskInfo();
        }
    }

    /**
     * Initialised at construction, so it is "" before initData assigns it, even though it is
     * declared below its first use.
     */
    private String mEditOldContent = "";

    @Override
    public void initView() {
        super.initView();
        tvRight = findViewById(R.id.tvRight);
        tvTitle = findViewById(R.id.tvTitle);
        edt = findViewById(R.id.edt);
        edt.requestFocus();
        tvCount = findViewById(R.id.tvCount);
        tvSpace = findViewById(R.id.tvSpace);
        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // count is the overflow past the limit. With limit 10 and 13 characters, count is
                // 3: characters 10 to 12 are deleted, setText re-enters this watcher with 10
                // characters (count 0, nothing deleted), and the caret is moved to the end.
                int count = editable.length() - TEXT_LIMIT;
                if (count > 0) {
                    editable.delete(TEXT_LIMIT, editable.length());
                    edt.setText(editable);
                    edt.setSelection(TEXT_LIMIT);
                }
                // Any count of 0 or more shows "limit/limit"; otherwise the label shows the
                // current length.
                tvCount.setText(count >= 0 ? TEXT_LIMIT + "/" + TEXT_LIMIT : editable.length() + "/" + TEXT_LIMIT);
                String letText = edt.getText().toString().trim();
                // Whitespace-only text, or text that trims to the original value, keeps confirm
                // disabled.
                tvRight.setEnabled(!TextUtils.isEmpty(letText) && !letText.equals(mEditOldContent));
            }
        });
        // Starts disabled because the watcher has not run yet.
        tvRight.setEnabled(false);
        setOnNoDoubleClickListener(new int[]{R.id.tvRight, R.id.ivCancel, R.id.ivBack});

        SystemUtil.resizeTitleBar(findViewById(R.id.rlTop));
        SystemUtil.translucentStatusBar(this);
        SystemUtil.refreshStatusBarTextColor(this, true);
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case CREATE_FAMILY_SUCCESS:
            case MODIFY_CLOUD_NAME_SUCCESS:
            case MODIFY_NICK_NAME_SUCCESS:
                // Calls this class's private setResult(Object), not Activity.setResult.
                setResult(msg.obj);
                return;
            case CREATE_FAMILY_FAILED:
            case MODIFY_CLOUD_NAME_FAILED:
            case MODIFY_NICK_NAME_FAILED:
                doFailed(msg.obj);
                return;
            case FAMILY_DISK_INFO_SUCCESS:
                // The instanceof check also skips a null obj.
                if (msg.obj instanceof GetUserInfoRsp) {
                    queryUserInfoSuccess((GetUserInfoRsp) msg.obj);
                }
                return;
            case FAMILY_DISK_INFO_FAILED:
                queryUserInfoFailed();
                return;
        }
    }

    @Override
    public void onClickNoDouble(View v) {
        super.onClickNoDouble(v);
        int id = v.getId();
        if (id == R.id.ivBack) {
            finish();
        } else if (id == R.id.ivCancel) {
            edt.setText("");
        } else if (id == R.id.tvRight) {
            String dt = edt.getText().toString();
            // Only zero-length text reaches this toast; whitespace-only text is already blocked
            // because the watcher disables the button.
            if (TextUtils.isEmpty(dt)) {
                showToast("名称不能为空");
            } else {
                if (type == TYPE_FAMILY_CREATE) {
                    mPresenter.createFamily(dt);
                } else if (type == TYPE_FAMILY_EDIT) {
                    mPresenter.modifyFamily(edt.getText().toString(), cloudId);
                } else if (type == TYPE_FAMILY_NICKNAME) {
                    mPresenter.modifyMember(edt.getText().toString(), cloudId);
                }
            }
        }
    }

    @Override
    public void modifyFamilySuccess(ModifyFamilyCloudRsp rsp) {
        // Callbacks never touch views themselves; each only queues a message, and all view work
        // happens in handleMessage.
        mHandler.obtainMessage(MODIFY_CLOUD_NAME_SUCCESS, rsp).sendToTarget();
    }

    @Override
    public void modifyFamilyFailed(ModifyFamilyCloudRsp rsp) {
        mHandler.obtainMessage(MODIFY_CLOUD_NAME_FAILED, rsp).sendToTarget();
    }

    @Override
    public void createFamilySuccess(CreateFamilyCloudRsp rsp) {
        mHandler.obtainMessage(CREATE_FAMILY_SUCCESS, rsp).sendToTarget();
    }

    @Override
    public void createFamilyFailed(CreateFamilyCloudRsp rsp) {
        mHandler.obtainMessage(CREATE_FAMILY_FAILED, rsp).sendToTarget();
    }

    @Override
    public void modifyMemberSuccess(ModifyCloudMemberRsp rsp) {
        mHandler.obtainMessage(MODIFY_NICK_NAME_SUCCESS, rsp).sendToTarget();
    }

    @Override
    public void modifyMemberFailed(ModifyCloudMemberRsp rsp) {
        mHandler.obtainMessage(MODIFY_NICK_NAME_FAILED, rsp).sendToTarget();
    }

    @Override
    public void queryFamilyDiskInfoSuccess(GetUserInfoRsp rsp) {
        mHandler.obtainMessage(FAMILY_DISK_INFO_SUCCESS, rsp).sendToTarget();
    }

    @Override
    public void queryFamilyDiskInfoFailed(GetUserInfoRsp rsp) {
        mHandler.obtainMessage(FAMILY_DISK_INFO_FAILED, rsp).sendToTarget();
    }


    /**
     * In create mode it needs a CreateFamilyCloudRsp and returns its cloudID. Nickname and edit
     * modes return the box's current text, not data from the response. For an unknown type it
     * returns before finish(), so the screen stays open.
     */
    private void setResult(Object obj) {
        if (type == TYPE_FAMILY_CREATE) {
            if (!(obj instanceof CreateFamilyCloudRsp)) {
                return;
            }
            CreateFamilyCloudRsp rsp = (CreateFamilyCloudRsp) obj;
            showToast("创建成功");
            Intent intent = new Intent();
            // The result key is "cloudID", while the incoming extra was read as "cloudId"; callers
            // must read this exact spelling.
            intent.putExtra("cloudID", rsp.cloudID);
            setResult(Activity.RESULT_OK, intent);
        } else if (type == TYPE_FAMILY_NICKNAME) {
            //intent返回
            showToast("修改成功");
            Intent intent = new Intent();
            intent.putExtra("Nickname", edt.getText().toString());
            // The describe extras carry fixed text alongside the value, for the caller to read
            // under these keys.
            intent.putExtra("Nickname_describe", "Nickname：新家庭云昵称");
            intent.putExtra("action_describe", "动作描述：修改家庭云昵称成功");
            setResult(Activity.RESULT_OK, intent);
        } else if (type == TYPE_FAMILY_EDIT) {
            //intent返回
            showToast("修改成功");
            Intent intent = new Intent();
            intent.putExtra("cloudName", edt.getText().toString());
            intent.putExtra("cloudName_describe", "cloudName：新家庭名");
            intent.putExtra("action_describe", "action描述：修改家庭名成功");
            setResult(Activity.RESULT_OK, intent);
        } else {
            return;
        }
        finish();
    }

    /**
     * Takes the server Result from any BaseRsp and maps its code through ErrorCodeConfig, falling
     * back to a fixed message. The activity stays open, so the user can retry.
     */
    private void doFailed(Object obj) {
        ErrorCodeConfig errorCodeConfig = new ErrorCodeConfig();
        Result resutl = null;
        if (obj instanceof BaseRsp) {
            BaseRsp basicRsp = (BaseRsp) obj;
            resutl = basicRsp.result;
        }
        if (type == TYPE_FAMILY_CREATE) {
            // In create mode, a response of any other type is ignored, even if it carried a result
            // code.
            if (!(obj instanceof CreateFamilyCloudRsp)) {
                return;
            }
            CreateFamilyCloudRsp rsp = (CreateFamilyCloudRsp) obj;
            // A single-button modal: back and outside touches do not dismiss it, the left button
            // is hidden, and it spans 70% of the width.
            CloudSdkBaseDialog manyButtonDialog = new CloudSdkBaseDialog.Builder(getContext())
                    .setTitle("创建失败")
                    .setMessage(resutl != null ? errorCodeConfig.getErrorMsg(resutl.getResultCode(), "创建家庭失败") : "创建家庭失败")
                    .canBack(false)
                    .showLeft(false)
                    .setRight("好的，我知道了")
                    .setTouchOutside(false)
                    .setWidthScale(0.7f)
                    .create();
            manyButtonDialog.show();
        } else if (type == TYPE_FAMILY_NICKNAME) {
            showToast(resutl == null ? "修改失败" : errorCodeConfig.getErrorMsg(resutl.getResultCode(), "修改失败"));

        } else if (type == TYPE_FAMILY_EDIT) {
            showToast(resutl == null ? "修改失败" : errorCodeConfig.getErrorMsg(resutl.getResultCode(), "修改失败"));
        } else {
            return;
        }

    }


    private void queryUserInfoSuccess(GetUserInfoRsp getUserInfoRsp) {
        // With no disk info, the default label from initData stays.
        if (getUserInfoRsp.serviceDiskInfo != null) {
            // The size difference is multiplied by 1024 * 1024 with long literals before
            // formatting. For example, total 2048 and used 1024 give 1024 * 1048576 = 1073741824,
            // which is passed to formatSize.
            String free = SystemUtil.formatSize((getUserInfoRsp.serviceDiskInfo.totalSize - getUserInfoRsp.serviceDiskInfo.usedSize) * 1024L * 1024L);
            tvSpace.setText(getString(R.string.family_space_label, free));
        }
    }

    /**
     * On failure nothing changes, so the label keeps the default set in initData.
     */
    private void queryUserInfoFailed() {

    }
}
