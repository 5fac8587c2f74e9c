/*
 * Shows a bottom pop-up menu for adding media (take a photo, pick from the gallery, record a
 * video) and routes each choice to a screen through engine. Gallery and video choices first check
 * runtime permissions; when one is missing, a stored preference value chooses between a dialog
 * that asks the system for it and dialogs that open the app settings. onPermissionsResult updates
 * that stored value and, on full grant, continues the same flow the tap would have taken. onResume
 * loads the preferences and upload manager that showPopup and onPause read, so the popup should be
 * shown only after onResume has run. Subclasses can hook onPickerClosed.
 */
package com.obnolio.xiaoxuntong.screens.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.forum.PhotoUploadManager;
import com.obnolio.xiaoxuntong.forum.VideoDraftManager;
import com.obnolio.xiaoxuntong.forum.photobrowser.PhotoBucketState;
import com.obnolio.xiaoxuntong.screens.BucketListScreen;
import com.obnolio.xiaoxuntong.screens.VideoRecorderScreen;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.MPermissionUtil;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;

/**
 * 小视频和小图片合拍抽取
 * 
 * @ClassName: MediaPickerFragment
 */
public abstract class MediaPickerFragment extends BaseScreenFragment {

    /**
     * Replaced by each showPopup call; null until the first call.
     */
    private PopupWindow popupWindow = null;
    private View emptyView = null;
    private View popupView = null;
    /**
     * Loaded in onResume from the "data" preferences; onPause writes a pending photo path into it.
     */
    protected SharedPreferences preferences;

    /**
     * Loaded in onResume; showPopup reads its image count to decide whether video is offered.
     */
    private PhotoUploadManager forumManager = null;
    
    /**
     * Sent to the gallery and video screens; set only by showPopupForTarget and kept for later
     * showPopup calls.
     */
    private String targetPage;
    
    //相册权限
    private void showGalleryPermissionDialog() {
        // Storage request dialog, shown when no denial is recorded or the last one is older than
        // 48 hours; confirming asks the system for the permission, and the answer arrives in
        // onPermissionsResult.
        new AlertDialog.Builder(engine.getActivity()).setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.gallery_permission_request_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ActivityCompat.requestPermissions(engine.getActivity(),
                            MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions(),
                            MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getRequestCode());
                    }
                }).setNegativeButton(AppResources.StringRes2.cancel, null).create().show();
    }
    
    
    /**
     * Shown when a request was denied within the last 48 hours; confirming opens the app settings
     * instead of asking again.
     */
    private void showGalleryLaterDialog() {
        new AlertDialog.Builder(engine.getActivity()).setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.gallery_permission_request_later_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MPermissionUtil.openAppSettings(engine.getActivity());
                    }
                }).setNegativeButton(AppResources.StringRes2.cancel, null).create().show();
    }

    /**
     * Shown when the stored value ends with "#" or right after a denial the system will no longer
     * ask about; confirming opens the app settings.
     */
    private void showGalleryDeniedDialog() {
        new AlertDialog.Builder(engine.getActivity()).setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.gallery_permission_request_permanent_denied_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MPermissionUtil.openAppSettings(engine.getActivity());
                    }
                }).setNegativeButton(AppResources.StringRes2.cancel, null).create().show();
    }
    
    /**录像权限**/
    private void showVideoPermissionDialog() {
        // Video counterpart of the storage request dialog; it uses the fragment's own context and
        // activity, so the fragment must be attached. The answer arrives in onPermissionsResult
        // under the video request code.
        new AlertDialog.Builder(getContext()).setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.video_permission_request_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ActivityCompat.requestPermissions(getActivity(),
                                MPermissionUtil.PermissionRequest.VIDEO.getPermissions(),
                                MPermissionUtil.PermissionRequest.VIDEO.getRequestCode());
                    }
                }).setNegativeButton(AppResources.StringRes2.cancel, null).create().show();
    }
    
    /**
     * Video counterpart of the within-48-hours settings dialog.
     */
    private void showVideoLaterDialog() {
        new AlertDialog.Builder(getContext()).setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.video_permission_request_later_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MPermissionUtil.openAppSettings(getActivity());
                    }
                }).setNegativeButton(AppResources.StringRes2.cancel, null).create().show();
    }
    
    /**
     * Video counterpart of the permanent-denial settings dialog.
     */
    private void showVideoDeniedDialog() {
        new AlertDialog.Builder(getContext()).setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.video_permission_request_permanent_denied_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MPermissionUtil.openAppSettings(getActivity());
                    }
                }).setNegativeButton(AppResources.StringRes2.cancel, null).create().show();
    }
    
    /**
     * Remembers targetPage so the gallery and video screens receive it, then shows the popup.
     */
    public void showPopupForTarget(boolean hideVideo, String targetPage) {
        this.targetPage = targetPage;
        showPopup(hideVideo);
    }
    
    
    /**
     * Does nothing when no popup exists or it is already hidden.
     */
    protected void dismissPopup(){
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
    
    /**
     * 弹出选择框
     */
    public void showPopup(boolean hideVideo) {
        // A fresh view is inflated on each call, so every listener below is bound again each time.
        popupView = LayoutInflater.from(engine.getActivity()).inflate(AppResources.LayoutRes.forum_publish_popu,
            null);
        // userType 1 gives black item text and light grey cancel text; any other type uses
        // forum_topic_content_color for all five items. Requires the user info to be non-null.
        int type = UserInfoManager.getInstance().getUserInfo().userType;
        boolean useBlackText = type  == 1 ? true : false;
        ((TextView)popupView. findViewById(AppResources.IdRes2.item_title)).setTextColor(engine.getActivity().getResources().getColor(useBlackText ? AppResources.ColorRes2.black :AppResources.ColorRes2.forum_topic_content_color));
        ((TextView)popupView. findViewById(AppResources.IdRes2.item_one)).setTextColor(engine.getActivity().getResources().getColor(useBlackText ? AppResources.ColorRes2.black :AppResources.ColorRes2.forum_topic_content_color));
        ((TextView)popupView. findViewById(AppResources.IdRes2.item_two)).setTextColor(engine.getActivity().getResources().getColor(useBlackText ? AppResources.ColorRes2.black :AppResources.ColorRes2.forum_topic_content_color));
        ((TextView)popupView. findViewById(AppResources.IdRes2.item_three)).setTextColor(engine.getActivity().getResources().getColor(useBlackText ? AppResources.ColorRes2.black :AppResources.ColorRes2.forum_topic_content_color));
        ((TextView)popupView. findViewById(AppResources.IdRes2.item_cancel)).setTextColor(engine.getActivity().getResources().getColor(useBlackText ? AppResources.ColorRes2.lightgrey :AppResources.ColorRes2.forum_topic_content_color));
        popupWindow = new PopupWindow(engine.getActivity());
        popupWindow.setFocusable(true);
        // This ARGB value has zero alpha, so the popup background is fully transparent.
        ColorDrawable cd = new ColorDrawable(0x000000);
        popupWindow.setBackgroundDrawable(cd);
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        final View videoItem = popupView.findViewById(AppResources.IdRes2.item_three);

        // Video is offered only when the upload manager holds zero or one image; for example, two
        // picked images give count 2 and hide the item.
        int count = forumManager.getImages().size();
        if (count > 1) {
            videoItem.setVisibility(View.GONE);
        } else {
            videoItem.setVisibility(View.VISIBLE);
        }
        // hideVideo can additionally hide the video item.
        if (hideVideo) {
            videoItem.setVisibility(View.GONE);
        }
        // Anchored to the decor view at the bottom with no offset, spanning the full width set
        // above.
        popupWindow.showAtLocation(engine.getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        /* 拍摄相片 */
        popupView.findViewById(AppResources.IdRes2.item_one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The capture item starts capture, then closes the popup and fires the
                // onPickerClosed hook.
                doCapture();
                popupWindow.dismiss();
                onPickerClosed();
            }
        });
        /* 暂选相片 */
        popupView.findViewById(AppResources.IdRes2.item_two).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
        
                // Without mounted storage the gallery is not opened and the popup stays open.
                if (!AppUtils.isSdCardMounted()) {

                    Toast.makeText(engine.getActivity(), getString(AppResources.StringRes2.tip_sdcard_cannot_use), Toast.LENGTH_SHORT).show();
            
                    return;
                }

                if (MPermissionUtil.hasPermissions(getContext(),
                    MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions())) {

                    // With permission held, the popup closes and screen 112 opens. A set
                    // targetPage is sent with singlePage=true under BucketListScreen's tag and the
                    // flag compares PhotoBucketState's from-state with 159; without a target page
                    // it compares with 67.
                    MediaPickerFragment.this.popupWindow.dismiss();
                    MediaPickerFragment.this.onPickerClosed();
                    if (MediaPickerFragment.this.targetPage != null) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("singlePage", true);
                        bundle.putSerializable("targetPage", MediaPickerFragment.this.targetPage);
                        MediaPickerFragment.this.engine
                            .putScreenArgs(bundle, BucketListScreen.TAG);
                        MediaPickerFragment.this.engine.showScreen(112, PhotoBucketState.getInstance().getFromState() != 159);
                    } else {
                        MediaPickerFragment.this.engine.showScreen(112, PhotoBucketState.getInstance().getFromState() != 67);
                    }

                } else {

                    // The stored value is empty when no denial is recorded, a millisecond
                    // timestamp after a denial, or that timestamp plus "#" after a denial the
                    // system will no longer ask about.
                    String key = "pickimagel_gallery_permission";
                    String storeValue = PreferenceUtil.getInstance().getKeyValue(key);

                    boolean shouldrefresh = false;

                    if(!TextUtils.isEmpty(storeValue)) {

                        // A "#" suffix leaves only the settings route, because a system request
                        // would not be shown.
                        if(storeValue.endsWith("#")) {

                            showGalleryDeniedDialog();
                            return;

                        } else {
                            
                            // Example: stored 1000 and now 3,601,000 give 3,600,000 ms elapsed,
                            // within the 172,800,000 ms limit, so the settings dialog is shown;
                            // after more than 48 hours the request dialog is shown again.
                            long firstPushTime = Long.parseLong(storeValue);

                            long time = System.currentTimeMillis() - firstPushTime ;

                            //"请求后未处理权限的时间范围" 从第一次弹出权限说明框到现在，是否在2天内
                            long timeRangeOfRequestPermission = 48 * 60 * 60 * 1000L;
                            if(time <= timeRangeOfRequestPermission) {

                                shouldrefresh = true;

                            } else {
                                
                                shouldrefresh = false;
                            
                            }
                        }
                        
                    }

                    // An empty value or an expired timestamp leaves shouldrefresh false, so the
                    // system is asked again.
                    if (shouldrefresh){

                        showGalleryLaterDialog();

                    } else {

                        showGalleryPermissionDialog();
                    }
                }
            }
        });

        /* 拍摄视频 */
        videoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Same flow as the gallery item with the video permission set and its own key; on
                // grant callRecordVideo opens the recorder without calling onPickerClosed.
                if (MPermissionUtil.hasPermissions(getContext(),
                    MPermissionUtil.PermissionRequest.VIDEO.getPermissions())) {

                    MediaPickerFragment.this.popupWindow.dismiss();
                    MediaPickerFragment.this.callRecordVideo();

                } else {

                    // A separate key lets gallery and video denials be tracked independently.
                    String key = "pick_image_video_permission";
                    String storeValue = PreferenceUtil.getInstance().getKeyValue(key);

                    boolean shouldrefresh = false;

                    if(!TextUtils.isEmpty(storeValue)) {

                        if(storeValue.endsWith("#")) {

                            showVideoDeniedDialog();
                            return;

                        } else {
                            
                            long firstPushTime = Long.parseLong(storeValue);

                            long time = System.currentTimeMillis() - firstPushTime ;

                            //"请求后未处理权限的时间范围" 从第一次弹出权限说明框到现在，是否在2天内
                            long timeRangeOfRequestPermission = 48 * 60 * 60 * 1000L;
                            if(time <= timeRangeOfRequestPermission) {

                                shouldrefresh = true;

                            } else {
                                
                                shouldrefresh = false;
                            
                            }
                        }
                        
                    }

                    if (shouldrefresh){

                        showVideoLaterDialog();

                    } else {

                        showVideoPermissionDialog();
                    }
                }
            }
        });

        /* 取消 */
        popupView.findViewById(AppResources.IdRes2.item_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
            }
        });
        // Taps on the root view that no item consumes close the popup without a choice.
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
            }
        });
    }
    
    
    /**
     * Records 159 as the last screen in VideoDraftManager, sends singlePage=true and the current
     * targetPage (possibly null) to the recorder under its tag, then opens screen 154 with history
     * kept.
     */
    protected void callRecordVideo(){
        
        VideoDraftManager.getInstance().setLastScreen(159);
        
        Bundle bundle = new Bundle();
        bundle.putSerializable("singlePage", true);
        bundle.putSerializable("targetPage", this.targetPage);
        engine.putScreenArgs(bundle, VideoRecorderScreen.TAG);
        engine.showScreenWithHistory(154);
     
    }

    
    @Override
    public void handleMessage(Bundle msg) {}

    /**
     * Empty by default; called after the capture item is tapped and when the gallery screen is
     * opened.
     */
    protected void onPickerClosed() {
    }
    
    @Override
    public void refresh(boolean updateFromServer) {
        
    }
    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
       
        // Closes the popup before handling any result, even one that is then ignored.
        dismissPopup();
        
        PhotoUploadManager mgr = PhotoUploadManager.getInstance();
        
        // Request code 100 takes the path already held in photoPath; 200 resolves the returned
        // gallery URI to a file path. Any other code, or a result other than RESULT_OK, returns
        // without opening a screen.
        if (requestCode == 100) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            engine.pickedPhotoPath = photoPath;
            AppLog.info("TakePhoto", "onActivityResult  engine.mPath="+photoPath);
        } else if (requestCode == 200) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            
            Uri selectedImage = data.getData();

            engine.pickedPhotoPath = engine.getRealPathFromUri(selectedImage);
            
            AppLog.verbose("TakePhoto", "onActivityResult ALBUM_ engine.mPath="+photoPath);

            // A path that cannot be resolved shows an error dialog, and one already in the upload
            // manager shows a toast; in both cases no screen opens.
            if (engine.pickedPhotoPath == null) {
                
                new AlertDialog.Builder(getActivity()).setTitle(AppResources.StringRes2.tip)
                        .setMessage(AppResources.StringRes2.pic_error).setPositiveButton(AppResources.StringRes2.confirm, null).show();
                
                return;
            }
            
            if (mgr.containsPath(engine.pickedPhotoPath)) {
                Toast.makeText(engine.getActivity(), getString(AppResources.StringRes2.select_same_image_tip), Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            return;
        }

        // Reached only for an accepted photo from either source, with engine.pickedPhotoPath set.
        engine.showScreenWithHistory(74);

    }

    @Override
    public void onPause() {
        // Keeps a pending photo path in the "data" preferences under "path"; commit writes
        // synchronously before the pause goes on. Uses preferences loaded in onResume.
        if (photoPath != null) {
            SharedPreferences.Editor editor = preferences.edit();
            AppLog.info("dcc", "onPause: photoPath 2" + photoPath);
            editor.putString("path", photoPath);
            editor.commit();
        }
        super.onPause();
    }
    
    @Override
    public void onPermissionsResult(int requestCode, String[] perm, int[] results) {

        if(requestCode == MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getRequestCode()) {
            
            // An empty result array returns without changing the stored value.
            if (perm.length == 0) {
                return;
            }
            
            boolean isMoved = false;
            int num = 0;
            
            for (int i = 0; i < perm.length; i++) {

                // 0 is PackageManager.PERMISSION_GRANTED.
                if (results[i] == 0) {
                    //允许
                    num++;

                } else {
                    // For a denied permission, a false rationale result means the system will not
                    // ask again; a single such permission marks the whole request.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), perm[i])) {
                        //勾选,拒绝
                        isMoved = true;
                    }
                }
            }

            // The stored state is cleared and the flow continues as if the gallery item had been
            // tapped.
            if (num == perm.length) {//所有权限都允许
            
                // Clearing the key makes a later tap without permission start again from the
                // request dialog.
                PreferenceUtil.getInstance().removeKeyValue("pickimagel_gallery_permission");
        
                popupWindow.dismiss();
                onPickerClosed();
                if (MediaPickerFragment.this.targetPage != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("singlePage", true);
                    bundle.putSerializable("targetPage", MediaPickerFragment.this.targetPage);
                    MediaPickerFragment.this.engine
                        .putScreenArgs(bundle, BucketListScreen.TAG);
                    MediaPickerFragment.this.engine.showScreen(112, PhotoBucketState.getInstance().getFromState() != 159);
                } else {
                    MediaPickerFragment.this.engine.showScreen(112, PhotoBucketState.getInstance().getFromState() != 67);
                }

            } else {
                
                // Any denial records the current time; for example, one of two permissions granted
                // gives num 1 of 2, so the timestamp is stored and a tap within 48 hours offers
                // the settings dialog.
                PreferenceUtil.getInstance().putKeyValue("pickimagel_gallery_permission",System.currentTimeMillis()+"");
                
                if(isMoved) {
            
                    // This "#" value replaces the plain timestamp written just above.
                    PreferenceUtil.getInstance().putKeyValue("pickimagel_gallery_permission",(System.currentTimeMillis()+"")+"#");
                    showGalleryDeniedDialog();
                }
            }
            
        } else if(requestCode == MPermissionUtil.PermissionRequest.VIDEO.getRequestCode()) {
        
            // Same tally as the storage branch: granted entries are counted and any denial without
            // a rationale sets isMoved.
            boolean isMoved = false;
            int num = 0;
            
            for (int i = 0; i < perm.length; i++) {

                if (results[i] == 0) {
                    //允许
                    num++;

                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), perm[i])) {
                        //勾选,拒绝
                        isMoved = true;
                    }
                }
            }

            // On full grant the key is cleared, the popup closes and the recorder opens, as after
            // a granted video tap.
            if (num == perm.length) {//所有权限都允许
            
                PreferenceUtil.getInstance().removeKeyValue("pick_image_video_permission");
        
                popupWindow.dismiss();
                callRecordVideo();

            } else {
                
                // Same timestamp and "#" scheme as the storage branch, under the video key.
                PreferenceUtil.getInstance().putKeyValue("pick_image_video_permission",System.currentTimeMillis()+"");
                
                if(isMoved) {
            
                    PreferenceUtil.getInstance().putKeyValue("pick_image_video_permission",System.currentTimeMillis()+"#");

                    showVideoDeniedDialog();
                }
            }
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Mode 0 is Context.MODE_PRIVATE. Both values are reloaded on every resume so that
        // showPopup and onPause find them set.
        preferences = getActivity().getSharedPreferences("data", 0);
        forumManager = PhotoUploadManager.getInstance();
    }
}
