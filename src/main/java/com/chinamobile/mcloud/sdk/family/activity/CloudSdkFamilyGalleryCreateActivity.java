/*
 * Names a family album. In create mode the name is sent to the presenter; in edit mode it is
 * simply handed back to the caller with no request. initData reads the extras, sets the
 * mode-specific texts and builds a strip of suggested names; tapping one fills the box, and at
 * most one can be selected. A TextWatcher caps input at 16 characters and enables confirm only for
 * non-blank text that differs from the starting name. Presenter callbacks post Messages to
 * mHandler. A successful create stores the new album as current, opens its detail screen and
 * finishes; a failure shows a toast.
 */
package com.chinamobile.mcloud.sdk.family.activity;

import android.app.Activity;
import android.content.Context;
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
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudPhoto;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.createcloudphoto.CreateCloudPhotoRsp;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.activity.CloudSdkBaseActivity1;
import com.chinamobile.mcloud.sdk.family.R;
import com.chinamobile.mcloud.sdk.family.bean.FamilyMainDataEvent;
import com.chinamobile.mcloud.sdk.family.presenter.AlbumCreatePresenter;
import com.chinamobile.mcloud.sdk.family.util.FamilyCommonUtil;
import com.chinamobile.mcloud.sdk.family.view.IAlbumCreateView;
import com.chinamobile.mcloud.sdk.family.widget.tag.TagStackLabel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/family/cloudSdk/CloudSdkFamilyGalleryCreateActivity")
public class CloudSdkFamilyGalleryCreateActivity extends CloudSdkBaseActivity1 implements IAlbumCreateView {
    private TextView tvLeft, tvRight, tvTitle, tvCount;
    private View ivBack;
    Map data;
    String mCloudId;
    private EditText edt;
    AlbumCreatePresenter mPresenter;
    /**
     * labels holds the entries shown in the strip; labelsList holds the selected entry, so it has
     * zero or one element.
     */
    List<String> labels;
    private TagStackLabel stackLabelViewHistory;
    private final int TEXT_LIMIT = 16;
    boolean isEdit = false;
    List<String> labelsList;
    private final int CODE_CREATE_SUCCESS = 0x01;
    private final int CODE_CREATE_FAILED = 0x02;
    /**
     * Comes from the "cloud_photo_name" extra; when that extra is absent it becomes null, and any
     * non-blank text then enables confirm.
     */
    private String mCloudPhotoName = "";

    @Override
    public int getLayoutId() {
        mPresenter = new AlbumCreatePresenter(this, this);
        return R.layout.cloud_sdk_family_gallery_create_activity;
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        mCloudId = intent.getStringExtra("cloudId");
        data = (Map) intent.getSerializableExtra("data");
        isEdit = intent.getBooleanExtra("isEdit", false);
        mCloudPhotoName = intent.getStringExtra("cloud_photo_name");
        // Edit mode shows the back arrow and create mode shows the left text button; both simply
        // finish.
        ivBack.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        tvLeft.setVisibility(isEdit ? View.GONE : View.VISIBLE);
        tvTitle.setText(isEdit ? "编辑相册" : "创建相册");
        tvRight.setText(isEdit ? "确定" : "创建");
        if (isEdit) {
            edt.setText(mCloudPhotoName);
            edt.setHint("填写相册名称");
            // Edit mode hides the whole suggestion area, so the tag strip is only used in create
            // mode.
            findViewById(R.id.ly_view_history).setVisibility(View.GONE);
        } else {
            edt.setHint("为新相册起个名字吧~");
        }
        edt.requestFocus();
        labelsList = new ArrayList<>();
        labels = new ArrayList<String>();
        // The first entry is the heading text "您可能想用:"; it is passed together with
        // setFirstLabel(true).
        labels.add("您可能想用:");
        labels.add("家庭相册");
        labels.add("节日聚会");
        labels.add("纪念日");
        labels.add("兴趣小组");
        labels.add("美食吃货");
        stackLabelViewHistory.setFirstLabel(true);
        stackLabelViewHistory.setLabels(labels);
        stackLabelViewHistory.setSelectMode(true, labelsList);
        //流式标签点击
        stackLabelViewHistory.setOnLabelClickListener((position, view, text) -> {
            if (labelsList.contains(text)) {
                labelsList.clear();
                edt.setText("");
            } else {
                if (labelsList.size() > 0) {
                    labelsList.clear();
                }
                labelsList.add(text);
                edt.setText(text);
                edt.setSelection(text.length());
            }

            // The selection is re-applied after each tap so the strip's highlighting matches
            // labelsList.
            stackLabelViewHistory.setSelectMode(true, labelsList);
        });
    }

    @Override
    public void initView() {
        super.initView();
        ivBack = findViewById(R.id.ivBack);
        tvLeft = findViewById(R.id.tvLeft);
        tvRight = findViewById(R.id.tvRight);
        tvTitle = findViewById(R.id.tvTitle);
        edt = findViewById(R.id.edt);
        tvCount = findViewById(R.id.tvCount);
        stackLabelViewHistory = (TagStackLabel) findViewById(R.id.stackLabelViewHistory);
        // The counter shows 0/16 until the first setText runs the watcher.
        tvCount.setText(String.format("0/%1$s", TEXT_LIMIT));
        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same truncation as before: with 20 characters, count is 4, characters 16 to 19
                // are deleted, and the rewritten text re-enters the watcher with count 0.
                int count = editable.length() - TEXT_LIMIT;
                if (count > 0) {
                    editable.delete(TEXT_LIMIT, editable.length());
                    edt.setText(editable);
                    edt.setSelection(TEXT_LIMIT);
                }
                tvCount.setText(count >= 0 ? TEXT_LIMIT + "/" + TEXT_LIMIT : editable.length() + "/" + TEXT_LIMIT);
                String letText = edt.getText().toString().trim();
                // In edit mode, an unchanged name keeps confirm disabled; in create mode the
                // comparison is against the extra's value, or null.
                tvRight.setEnabled(!TextUtils.isEmpty(letText) && !letText.equals(mCloudPhotoName));
            }
        });
        tvRight.setEnabled(false);
        setOnNoDoubleClickListener(new int[]{R.id.tvLeft, R.id.tvRight, R.id.ivCancel, R.id.ivBack});
        SystemUtil.resizeTitleBar(findViewById(R.id.rlTop));
        SystemUtil.translucentStatusBar(this);
        SystemUtil.refreshStatusBarTextColor(this, true);
    }

    @Override
    protected void handleMessage(Message msg) {
        // Calls the base handler first, then routes this screen's two codes.
        super.handleMessage(msg);
        switch (msg.what) {
            case CODE_CREATE_SUCCESS:
                // A wrong type or a null obj is silently ignored.
                if (msg.obj instanceof CreateCloudPhotoRsp) {
                    createAlbumSuccess((CreateCloudPhotoRsp) msg.obj);
                }
                return;
            case CODE_CREATE_FAILED:
                if (msg.obj instanceof CreateCloudPhotoRsp) {
                    CreateCloudPhotoRsp rsp = (CreateCloudPhotoRsp) msg.obj;
                    ErrorCodeConfig errorCodeConfig = new ErrorCodeConfig();
                    // The toast uses the message for the server's result code when a result is
                    // present, otherwise the default text.
                    showToast(rsp.result != null ? errorCodeConfig.getErrorMsg(rsp.result.getResultCode(), "创建失败") : "创建失败");
                }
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
            // Clearing the box also clears the tag selection, so no tag stays highlighted over
            // empty text.
            if (labelsList != null && stackLabelViewHistory != null) {
                labelsList.clear();
                stackLabelViewHistory.setSelectMode(true, labelsList);
            }
            edt.setText("");
        } else if (id == R.id.tvRight) {
            doSubmit();
        } else if (id == R.id.tvLeft) {
            finish();
        }
    }

    @Override
    public void createFamilyAlbumSuccess(CreateCloudPhotoRsp rsp) {
        mHandler.obtainMessage(CODE_CREATE_SUCCESS, rsp).sendToTarget();
        // The event is posted right away, on the callback's thread, before mHandler has processed
        // the success message.
        EventBus.getDefault().post(new FamilyMainDataEvent(3));
    }

    @Override
    public void createFamilyAlbumFailed(CreateCloudPhotoRsp rsp) {
        mHandler.obtainMessage(CODE_CREATE_FAILED, rsp).sendToTarget();
    }

    private void createAlbumSuccess(CreateCloudPhotoRsp rsp) {
        showToast("创建成功");
        CloudPhoto cloudPhoto = new CloudPhoto();
        // The album record combines the cloudId extra, the photo ID returned by the server, and
        // the current box text as its name.
        cloudPhoto.setCommonAccountInfo(FamilyCommonUtil.getCommonAccountInfo());
        cloudPhoto.setCloudID(mCloudId);
        cloudPhoto.setPhotoID(rsp.getPhotoID());
        cloudPhoto.setPhotoName(edt.getText().toString());
        //设置当前相册
        FamilyCommonUtil.setCurrentCloudPhoto(cloudPhoto);
        //进入相册详情
        getActivity().startActivity(new Intent(getContext(), FamilyAlbumDetailActivity.class));
        finish();
    }

    /**
     * Empty text returns without any feedback. Edit mode makes no request; the caller receives the
     * name and handles it.
     */
    private void doSubmit() {
        String name = edt.getText().toString();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (isEdit) {
            goEditBack(name);
        } else {
            mPresenter.createFamilyAlbum(mCloudId, name);
        }

    }

    private void goEditBack(String name) {
        Intent intent = new Intent();
        // The returned name is the raw text, not trimmed.
        intent.putExtra("MODIFY_NAME_KEY", name);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Builds a launch intent holding only "data" and "isEdit". Callers that need cloudId or a
     * prefilled name must add those extras themselves. data must actually be Serializable, or the
     * cast throws.
     */
    public static Intent getIntent(Context context, Map data, boolean isEdit) {
        Intent intent = new Intent(context, CloudSdkFamilyGalleryCreateActivity.class);
        intent.putExtra("data", (Serializable) data);
        intent.putExtra("isEdit", isEdit);
        return intent;
    }
}
