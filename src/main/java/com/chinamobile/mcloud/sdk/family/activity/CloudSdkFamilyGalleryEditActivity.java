/*
 * Edits one family album (rename, delete or leave) and reports the outcome to the caller. When
 * opened with IS_FORM_DETAIL it takes the current CloudPhoto from FamilyCommonUtil, shows its
 * name, and compares the user's account with the album's owner to choose delete or leave wording;
 * for non-owners renaming is also disabled. A new name comes back from the create screen via
 * startActivityForResult and goes to the presenter, but it is committed only when the presenter
 * reports success. Every presenter callback posts a message to mHandler, so the view work is done
 * in handleMessage rather than inside the callback.
 */
package com.chinamobile.mcloud.sdk.family.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudPhoto;
import com.chinamobile.mcloud.sdk.base.util.ResourcesUtil;
import com.chinamobile.mcloud.sdk.common.activity.CloudSdkBaseActivity1;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkDialogUtil;
import com.chinamobile.mcloud.sdk.family.R;
import com.chinamobile.mcloud.sdk.family.bean.FamilyMainDataEvent;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkBaseDialog;
import com.chinamobile.mcloud.sdk.family.presenter.FamilyGalleryEditPresenter;
import com.chinamobile.mcloud.sdk.family.util.FamilyCommonUtil;
import com.chinamobile.mcloud.sdk.family.view.IFamilyGalleryEditView;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 编辑相册
 */
public class CloudSdkFamilyGalleryEditActivity extends CloudSdkBaseActivity1 implements IFamilyGalleryEditView {
    /**
     * Message codes for mHandler; 5 to 7 continue the same range so request code 5 and the rename
     * messages never collide with 1 to 4.
     */
    private static final int MSG_QUERY_SHOW_PROGRESS = 1;
    private static final int MSG_QUERY_HIDE_PROGRESS = 2;
    private static final int MSG_DELETE_CLOUD_PHOTO_FAIL = 3;
    private static final int MSG_DELETE_CLOUD_PHOTO = 4;
    public static final int CODE_MODIFY_ALBUM_NAME = 5;
    public static final int MSG_MODIFY_ALBUM_NAME_FAILED = 6;
    public static final int MSG_MODIFY_ALBUM_NAME = 7;


    Map data;
    private TextView mTitleTv;
    private TextView mEditTv;
    private TextView mDeleteTv;
    /**
     * Set from the IS_FORM_DETAIL extra; when false mCloudPhoto stays null, so delete and rename
     * both end in failure toasts.
     */
    private boolean isFormDetail = false;
    /**
     * Only chekcPhotoManager sets this to true; otherwise it stays false and dialogs and toasts
     * use the leave-album wording.
     */
    private boolean isPhotoManager = false;
    private CloudPhoto mCloudPhoto;
    private FamilyGalleryEditPresenter mPresenter;
    /**
     * mPhotoName is the confirmed name; mTemName holds the name returned by the create screen
     * until the presenter confirms it.
     */
    private String mPhotoName = "";
    private String mTemName = "";

    @Override
    public int getLayoutId() {
        return R.layout.cloud_sdk_family_gallery_edit_activity;
    }

    @Override
    public void initData() {
        super.initData();
        data = (Map) getIntent().getSerializableExtra("data");
        isFormDetail = getIntent().getBooleanExtra("IS_FORM_DETAIL", false);
        initDefaultProgress();
        if (isFormDetail) {
            // Shared current album from FamilyCommonUtil, used as-is with no null check.
            mCloudPhoto = FamilyCommonUtil.getCurrentCloudPhoto();
            mTitleTv.setText("编辑相册");
            mPhotoName = mCloudPhoto.getPhotoName();
            setPhotoNameEdit(mPhotoName);
            if (chekcPhotoManager()) {
                mDeleteTv.setText("删除相册");
            } else {
                mDeleteTv.setText("退出相册");
                // Replaces the right-hand drawable with a transparent 40-wide, 0-high one and
                // disables the view, so non-owners cannot open the rename screen.
                Drawable nav_up = getResources().getDrawable(R.color.fa_transparent);
                nav_up.setBounds(0, 0, 40, 0);
                mEditTv.setCompoundDrawables(null, null, nav_up, null);
                mEditTv.setEnabled(false);
            }
        }
        // Built even when not opened from detail, so the click handlers can always reach it.
        mPresenter = new FamilyGalleryEditPresenter(this, this);
    }

    /**
     * The album is managed when the logged-in account string equals the album owner's account;
     * once true, the flag stays true.
     */
    private boolean chekcPhotoManager() {
        if (FamilyCommonUtil.getCommonAccountInfo().account.equals(mCloudPhoto.getCommonAccountInfo().account)) {
            isPhotoManager = true;
        }
        return isPhotoManager;
    }

    @Override
    public void initView() {
        super.initView();
        mTitleTv = (TextView) findViewById(R.id.tvTitle);
        mEditTv = (TextView) findViewById(R.id.tvEdit);
        mDeleteTv = (TextView) findViewById(R.id.tvDelete);
        // Taps on these three views go to onClickNoDouble.
        setOnNoDoubleClickListener(new int[]{
                R.id.ivBack,
                R.id.tvEdit,
                R.id.tvDelete
        });
    }

    @Override
    public void onClickNoDouble(View v) {
        super.onClickNoDouble(v);
        int id = v.getId();
        if (id == R.id.ivBack) {
            goBack();
        } else if (id == R.id.tvEdit) {
            goEditActivity();
        } else if (id == R.id.tvDelete) {
            doDeleteGallery();
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        Object obj = msg.obj;
        switch (msg.what) {
            case MSG_QUERY_SHOW_PROGRESS:
                // obj is the text given to showLoading; String.valueOf turns a null obj into
                // "null".
                showProgress(String.valueOf(obj));
                break;
            case MSG_QUERY_HIDE_PROGRESS:
                hideProgress();
                break;
            case MSG_DELETE_CLOUD_PHOTO_FAIL:
                deleteCloudFail();
                break;
            case MSG_DELETE_CLOUD_PHOTO:
                deleteCloudPhoto();
                break;
            case MSG_MODIFY_ALBUM_NAME_FAILED:
                modifyCloudFail(String.valueOf(obj));
                break;
            case MSG_MODIFY_ALBUM_NAME:
                modifyCloudSuccess();
                break;
        }
    }

    @Override
    public void showLoading(String message) {
        mHandler.obtainMessage(MSG_QUERY_SHOW_PROGRESS, message).sendToTarget();
    }

    @Override
    public void hideLoading() {
        mHandler.obtainMessage(MSG_QUERY_HIDE_PROGRESS).sendToTarget();
    }

    @Override
    public void deleteCloudPhotoFailed() {
        mHandler.obtainMessage(MSG_DELETE_CLOUD_PHOTO_FAIL).sendToTarget();
    }

    @Override
    public void deleteCloudPhotoSuccess() {
        mHandler.obtainMessage(MSG_DELETE_CLOUD_PHOTO).sendToTarget();
    }

    @Override
    public void showNetError() {
        showToast("网络异常，请先检测当前网络环境");
    }

    @Override
    public void modifyCloudPhotoSuccess() {
        mHandler.obtainMessage(MSG_MODIFY_ALBUM_NAME).sendToTarget();
    }

    @Override
    public void modifyCloudPhotoFailed(String respCode) {
        mHandler.obtainMessage(MSG_MODIFY_ALBUM_NAME_FAILED, respCode).sendToTarget();
    }


    /**
     * The tip is set before showing; without the default dialog nothing is shown.
     */
    private void showProgress(String tip) {
        if (mProgressDialog != null) {
            mProgressDialog.setProgressTip(tip);
            showProgress();
        }
    }

    //删除相册
    private void doDeleteGallery() {
        // mCloudPhoto is null when the screen was not opened from detail.
        if (mCloudPhoto != null) {
            CloudSdkDialogUtil.createCustomDialog(
                    CloudSdkFamilyGalleryEditActivity.this,
                    getDialogTitle(),
                    getDialogMsg(),
                    "取消",
                    null,
                    "确定",
                    new CloudSdkBaseDialog.OnRightClickListener() {
                        @Override
                        public void onRightClick(View v) {
                            // Deleting and leaving send the same request; only the dialog and
                            // toast wording differ by isPhotoManager.
                            mPresenter.deleteCloudPhoto(
                                    mCloudPhoto.getCloudID(),
                                    mCloudPhoto.getPhotoID());
                        }
                    }).show();
        } else {
            showToast("删除失败，请稍后再试");
        }
    }

    private String getDialogTitle() {
        return ResourcesUtil.getString(
                isPhotoManager ?
                        R.string.txt_family_modify_photo_delete_title :
                        R.string.txt_family_modify_photo_delete_title2
        );
    }

    private String getDialogMsg() {
        return ResourcesUtil.getString(
                isPhotoManager ?
                        R.string.txt_family_modify_photo_delete_notice :
                        R.string.txt_family_modify_photo_delete_notice2
        );
    }


    private void deleteCloudFail() {
        showToast(isPhotoManager ?
                "删除失败，请稍后再试" :
                "退出失败，请稍后再试"
        );
    }

    /**
     * Posts event 1 so listeners refresh, then returns IS_EXIT_ALBUM to the caller and closes this
     * screen.
     */
    private void deleteCloudPhoto() {
        showToast(ResourcesUtil.getString(R.string.txt_family_photo_delete_album_success));
        EventBus.getDefault().post(new FamilyMainDataEvent(1));
        Intent it = new Intent();
        it.putExtra("IS_EXIT_ALBUM", true);
        setResult(RESULT_OK, it);
        finish();
    }

    private void goEditActivity() {

        // Passes the confirmed name, not the pending one; the result comes back to
        // onActivityResult under CODE_MODIFY_ALBUM_NAME.
        Intent it = new Intent();
        it.setClass(this, CloudSdkFamilyGalleryCreateActivity.class);
        it.putExtra("isEdit", true);
        it.putExtra("cloud_photo_name", mPhotoName);
        startActivityForResult(it, CODE_MODIFY_ALBUM_NAME);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so closing the create screen without saving changes
        // nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CODE_MODIFY_ALBUM_NAME:
                    // Kept as pending so a failed rename leaves mPhotoName and the album
                    // unchanged.
                    mTemName = data.getStringExtra("MODIFY_NAME_KEY");
                    if (mCloudPhoto == null) {
                        showToast(ResourcesUtil.getString(R.string.txt_family_edit_album_fail));
                        break;
                    }
                    mPresenter.modifyCloudPhoto(mCloudPhoto.getCloudID(), mCloudPhoto.getPhotoID(),
                            mTemName);
                    break;
            }
        }
    }

    /**
     * Commits the pending name to the field, the view and the shared album object, then posts
     * event 2 so listeners refresh.
     */
    private void modifyCloudSuccess() {
        mPhotoName = mTemName;
        setPhotoNameEdit(mPhotoName);
        mCloudPhoto.setPhotoName(mPhotoName);
        showToast("修改成功");
        EventBus.getDefault().post(new FamilyMainDataEvent(2));
    }

    private void modifyCloudFail(String respCode) {
        // A respCode of "9470" or the sensitive-words constant shows the sensitive-word toast,
        // "1809010001" shows the special-characters text, and anything else, null included, shows
        // the generic failure text.
        showToast("9470".equals(respCode)
                || Constant.RESULT_CODE_FAMILY_SENSITIVE_WORDS.equals(respCode) ?
                "检测到敏感词，换个名字试试吧～" :
                "1809010001".equals(respCode) ?
                        ResourcesUtil.getString(R.string.txt_family_album_input_word_special_characters) :
                        ResourcesUtil.getString(R.string.txt_family_edit_album_fail));
    }


    private void setPhotoNameEdit(String photoName) {
        mEditTv.setText(mPhotoName);
    }


    private void goBack() {
        Intent i = new Intent();
        // Returns the album, with any new name, as ALBUM_INFO; this is null when not opened from
        // detail.
        i.putExtra("ALBUM_INFO", mCloudPhoto);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes straight to goBack without calling super, so the result is set the
        // same way as for the back arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }
}
