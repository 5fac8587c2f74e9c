/*
 * Shows a class's albums in a two-column grid and lets users upload photos into them. The class
 * arrives in the fragment arguments, loadAlbums fetches and sorts its albums into albumAdapter,
 * and a tap on an album fetches that album's photos and hands them to a detail screen. The upload
 * button opens an action sheet whose camera or gallery choice first passes a permission gate. That
 * gate reads a stored denial time, where a trailing '#' marks a permanent denial, and then asks
 * again, points to the settings, or explains the permanent denial. Picker results come back
 * through onActivityResult and photoPickerListener and are passed, with the album list and the
 * class, to an album-select screen.
 */
package com.obnolio.xiaoxuntong.screens.classreport;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.obnolio.library.wrapper.retrofit.listener.AckHttpCallback;
import com.obnolio.library.wrapper.retrofit.model.AckBase;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.MSApplication;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.ack.AckClassReportAlbum;
import com.obnolio.xiaoxuntong.ack.AckUserClass;
import com.obnolio.xiaoxuntong.adapter.base.AdapterListeners;
import com.obnolio.xiaoxuntong.adapter.base.BaseRecyclerAdapter;
import com.obnolio.xiaoxuntong.adapter.report.AlbumListAdapter;
import com.obnolio.xiaoxuntong.databinding.ReportAlbumBinding;
import com.obnolio.xiaoxuntong.manager.classreport.ClassReportManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.MPermissionUtil;
import com.obnolio.xiaoxuntong.util.MPermissionUtil.PermissionRequest;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.widget.TextInputDialog;
import com.obnolio.xiaoxuntong.widget.ActionSheetFragment;
import com.obnolio.xiaoxuntong.widget.photopicker.PhotoPicker;
import com.obnolio.xiaoxuntong.widget.photopicker.ImageItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * Uses engine, mContext, photoPath and getOutputMediaFileUri without declaring them, so they come
 * from BaseScreenFragment; engine drives every screen switch, dialog host activity and picker
 * launch here.
 */
public class ClassAlbumScreen extends BaseScreenFragment{

    private ReportAlbumBinding binding;

    /**
     * Set only in loadArguments. Its classId feeds loadAlbums and createAlbum, and openPhotoSelect
     * passes it on; it stays null when the arguments lack the class key.
     */
    private AckUserClass userClass;

    /**
     * Created in setupToolbarAndGrid. It holds the sorted album list, which serves as the grid's
     * data, as the list handed to the select screen, and as the selected count given to the
     * gallery picker.
     */
    private AlbumListAdapter albumAdapter;

    /**
     * Only onDismiss acts. The dismissal value is the chosen item's index, and the builder in
     * setupListeners adds the items in the order that makes 0 the camera and 1 the gallery.
     */
    private ActionSheetFragment.ActionSheetListener actionSheetListener = new ActionSheetFragment.ActionSheetListener() {
        @Override
        public void onItemClick(ActionSheetFragment fragment, int index) {

        }

        @Override
        public void onDismiss(ActionSheetFragment fragment, Integer value, boolean isCancel) {
            // A cancelled sheet does nothing, so no permission check or picker runs.
            if(!isCancel){
                if( value == 0 ){
                    if (!MPermissionUtil.hasPermissions(getActivity(), PermissionRequest.CAMERA.getPermissions())) {
                        // The stored value is the time of the last denial; a trailing '#' marks a permanent denial
                        String timeStampStr = PreferenceUtil.getInstance().getKeyValue("cras_camera_permission");
                        // A missing or empty value means no denial has been recorded, so the flow
                        // goes straight to the explanatory dialog that leads to the system
                        // request.
                        if (!TextUtils.isEmpty(timeStampStr)) {
                            if (timeStampStr.endsWith("#")) {
                                showCameraPermanentDeniedDialog();
                                return;
                            } else {
                                // Worked example: a denial stored as time T and checked one day
                                // later gives 86,400,000 ms, which is within the 172,800,000 ms
                                // window, so the settings dialog shows. Checked three days later
                                // it is outside the window and falls through to a fresh request.
                                long time = Long.parseLong(timeStampStr);
                                long now = System.currentTimeMillis();
                                // Denied within the last two days: point to the settings instead of asking again
                                if (now - time <= 2 * 24 * 3600 * 1000) {
                                    showCameraPermissionLaterDialog();
                                    return;
                                }
                            }
                        }
                        // Reached when no denial is recorded or the last plain denial is more than
                        // two days old.
                        showCameraPermissionDialog();
                    } else {
                        // Permission is already held, so the camera starts at once and writes to
                        // photoPath. The capture returns through onActivityResult to
                        // photoPickerListener.onImageCaptured.
                        PhotoPicker.newCameraBuilder(engine.getCurrentActivity(),
                                getOutputMediaFileUri(), photoPath).setFileSuffix("jpg").start();
                    }
                }else if( value == 1){

                    // Mirrors the camera branch for storage, with its own preference key so camera
                    // and gallery denials are tracked separately.
                    if (!MPermissionUtil.hasPermissions(getContext(), PermissionRequest.READ_WRITE_STORAGE.getPermissions())) {
                        String timeStampStr = PreferenceUtil.getInstance().getKeyValue("cras_gallery_permission");
                        if (!TextUtils.isEmpty(timeStampStr)) {
                            if (timeStampStr.endsWith("#")) {
                                showGalleryPermanentDeniedDialog();
                                return;
                            } else {
                                long time = Long.parseLong(timeStampStr);
                                long now = System.currentTimeMillis();
                                if (now - time <= 2 * 24 * 3600 * 1000) {
                                    showGalleryPermissionLaterDialog();
                                    return;
                                }
                            }
                        }
                        showGalleryPermissionDialog();
                    } else{
                        // The picker's selected count is the number of albums in the adapter, or 0
                        // before any list is set. The maximum count is unbounded.
                        int size = 0;
                        if (albumAdapter.getItems() == null){
                            size = 0;
                        }else{
                            size = albumAdapter.getItems().size();
                        }
                        PhotoPicker.newPickerBuilder(engine.getCurrentActivity()).setSelectedCount(size).setMaxCount(Integer.MAX_VALUE).start();
                    }
                }
            }
        }

        @Override
        public void onWillDismiss(ActionSheetFragment fragment, Integer itemIndex, boolean isCancel) {

        }
    };

    @Override
    public void handleMessage(Bundle bundle) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes through PhotoPicker, which calls back into
        // photoPickerListener for camera and picker results.
        PhotoPicker.handleActivityResult(requestCode, resultCode, data, photoPickerListener);
    }

    /**
     * Both the capture and the selection paths end in openPhotoSelect; edited images are ignored.
     */
    private PhotoPicker.ResultCallback photoPickerListener = new PhotoPicker.ResultCallback() {
        @Override
        public void onImageCaptured(ImageItem capturedImage) {
            // A null capture is dropped without leaving this screen.
            if (capturedImage != null) {
                // Wraps the single capture in a one-item list so the select screen gets the same
                // shape as a gallery pick.
                List<ImageItem> pictures = new ArrayList<ImageItem>(1);
                pictures.add(capturedImage);
                openPhotoSelect(pictures);
            }
        }

        @Override
        public void onImagesSelected(List<ImageItem> selectedImages) {
            openPhotoSelect(selectedImages);
        }

        @Override
        public void onImagesEdited(List<ImageItem> editedImages) {

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = ReportAlbumBinding.inflate(inflater, container, false);
        // Order matters: setupToolbarAndGrid creates albumAdapter before loadArguments starts
        // loadAlbums, whose callback fills that adapter.
        setupToolbarAndGrid(inflater);
        loadArguments();
        setupListeners();
        return binding.getRoot();
    }

    private void loadArguments(){
        Bundle bundle = getArguments();
        // Without the key no album request is made and userClass stays null. The key matches the
        // one ClassSelectScreen.openClassAlbum writes.
        if (bundle.containsKey("xxxUserClass")){
            userClass = (AckUserClass) bundle.getSerializable("xxxUserClass");
            loadAlbums();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void setupToolbarAndGrid(LayoutInflater inflater){
        binding.topBar.setMode(1);
        TextView centerText = binding.topBar.getTitle();
        centerText.setText(getString(AppResources.StringRes2.class_report_album_title));
        binding.topBar.getLeftBtn().setVisibility(View.VISIBLE);

        // The upload entry shows only when engine reports send permission; otherwise the right
        // layout is hidden, so the action sheet cannot be opened.
        if (engine.hasSendPermission()) {
            binding.topBar.setRightTextViewContent(getString(AppResources.StringRes2.class_report_upload_photos));
        }else {
            binding.topBar.getRightLayout().setVisibility(View.GONE);
        }
        RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams)binding.topBar.getLeftBtn().getLayoutParams();;
        // A negative left margin of 10 dp converted to pixels shifts the back button further left.
        leftParams.leftMargin = -AppUtils.dipToPx(mContext, 10);
        binding.topBar.getRighTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        // Lays the albums out two per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        binding.albumList.setLayoutManager(layoutManager);

        albumAdapter = new AlbumListAdapter(getContext());
        albumAdapter.setOnItemClickListener(new AdapterListeners.OnItemClickListener() {
            @Override
            public void onClick(View itemView, int position, Object data) {
                final List<AckClassReportAlbum> albums = albumAdapter.getItems();
                // For teachers the cell after the last album is the "add album" entry
                if (MSApplication.getInstance().isTeacher() && (albums == null || position == albums.size())) {
                    showAddAlbumDialog();
                    return;
                }
                // For non-teachers, and for teacher taps inside the list, the position indexes the
                // album list directly.
                AckClassReportAlbum album = albums.get(position);
                openAlbumDetail(album);
            }
        });
        binding.albumList.setAdapter(albumAdapter);
    }

    /**
     * Shows a blocking spinner, fetches the album's photos, and on a list response opens the
     * detail screen with the album and the photos in one bundle.
     */
    private void openAlbumDetail(final AckClassReportAlbum album){
        showInProgress(AppResources.StringRes2.text_loading, false, true);
        ClassReportManager.getInstance(getContext()).fetchAlbumPhotos(ServerConfig.queryClassReportPhotosUrl, album.albumId, 0, 40, new AckHttpCallback() {
            @Override
            public void onException(Throwable e) {
                cancelInProgress();
                // On failure only the spinner is dismissed and the screen stays as it is.
                e.printStackTrace();
            }

            @Override
            public void onSuccess(AckBase bean, String jsonResponse) {
                cancelInProgress();

                // A response whose data is not a List leaves the user on this screen with no
                // message.
                if (bean.data instanceof List){
                    List photos = (List) bean.data;

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("album", album);
                    bundle.putSerializable("photos", (ArrayList)photos);
                    // The bundle is stored under the detail screen's name before the switch, so it
                    // is already in place when that screen opens.
                    engine.putScreenBundle(bundle, "ClassReportAlbumDetailScreen");
                    engine.switchScreen(10002);
                }
            }
        });
    }

    /**
     * Hands the current album list, the chosen images and the class to the select screen, then
     * switches to it.
     */
    private void openPhotoSelect(List<ImageItem> images){
        Bundle bundle = new Bundle();
        // The casts require the adapter's items and the image list to be ArrayList instances.
        bundle.putSerializable("albums", (ArrayList<AckClassReportAlbum>)albumAdapter.getItems());
        bundle.putSerializable("photos", (ArrayList<ImageItem>)images);
        bundle.putSerializable("userClass", userClass);
        engine.putScreenBundle(bundle, "ClassReportAlbumSelectScreen");
        engine.switchScreen(10001);
    }

    private void setupListeners(){
        binding.topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                engine.back();
            }
        });

        binding.topBar.getRightLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the free disk space before any choice is offered. When it is too low, a
                // toast replaces the sheet.
                if ( !checkDiskEnough() ){
                    Toast.makeText(engine.getCurrentActivity(), getString(AppResources.StringRes2.tip_clear_sdcard), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Items are added camera first and gallery second, which fixes the indexes 0 and 1
                // that actionSheetListener.onDismiss tests.
                ActionSheetFragment.createBuilder( engine.getCurrentActivity().getApplicationContext(), engine.getCurrentActivity().getSupportFragmentManager())
                        .setCancelText("取消")
                        .setItems("拍照", "相册")
                        .setListener( actionSheetListener )
                        .setStyle(AppResources.StyleRes2.ms_action_sheet_style_flat)
                        .show();
            }
        });
    }

    @Override
    public void refresh(boolean withAnim) {

    }

    /**
     * Runs on first load and again after a successful album creation. Each run replaces the
     * adapter's whole list.
     */
    private void loadAlbums(){
        showInProgress(AppResources.StringRes2.text_loading, false, true);
        ClassReportManager.getInstance(getContext()).fetchAlbums(ServerConfig.queryClassReportAlbumsUrl, userClass.classId, new AckHttpCallback() {
            @Override
            public void onException(Throwable e) {
                cancelInProgress();
                e.printStackTrace();
            }

            @Override
            public void onSuccess(AckBase bean, String jsonResponse) {
                cancelInProgress();

                if (bean.data instanceof List){
                    List<AckClassReportAlbum> albums = (List<AckClassReportAlbum>) bean.data;
                    // Newest first, by the later of update and creation time
                    Collections.sort(albums, new Comparator<Object>() {
                        @Override
                        public int compare(Object o, Object t1) {
                            return compareByTime((AckClassReportAlbum) o, (AckClassReportAlbum) t1);
                        }

                        public int compareByTime(AckClassReportAlbum a1,
                                                 AckClassReportAlbum a2) {
                            // Worked example: album A with update time 0 and creation time 100
                            // ranks by 100, and album B with 300 and 200 ranks by 300. compare(A,
                            // B) returns Double.compare(300, 100) = 1, so B sorts ahead of A.
                            double t1 = Math.max(a1.updateTime, a1.createTime);
                            double t2 = Math.max(a2.updateTime, a2.createTime);
                            return Double.compare(t2, t1);
                        }
                    });
                    albumAdapter.setItems(albums);
                }
            }
        });
    }

    /**
     * Asks for a name, sends a create request for the current class, and reloads the albums when
     * the server reports success.
     */
    private void showAddAlbumDialog(){
        TextInputDialog addAlbumDialog = new TextInputDialog(getContext());
        addAlbumDialog.setTitleText(getContext().getString(AppResources.StringRes2.class_report_add_album));
        addAlbumDialog.setHint(getContext().getString(AppResources.StringRes2.class_report_add_album_hint));
        addAlbumDialog.setConfirmListener(new TextInputDialog.OnInputConfirmListener() {
            @Override
            public void onInputConfirmed(View view, final String albumName) {
                showInProgress(AppResources.StringRes2.text_loading, false, true);
                ClassReportManager.getInstance(getContext()).createAlbum(ServerConfig.addClassReportAlbumUrl, userClass.classId, albumName, new AckHttpCallback() {
                    @Override
                    public void onException(Throwable e) {
                        cancelInProgress();
                        e.printStackTrace();
                    }

                    @Override
                    public void onSuccess(AckBase bean, String jsonResponse) {
                        cancelInProgress();
                        // Success is judged from the raw JSON rather than from bean. Only an
                        // errCode that parses to 0 triggers a reload; any other code passes
                        // silently.
                        try {
                            JSONObject object = new JSONObject(jsonResponse);
                            if (object.has("errCode")) {
                                int errCode = Integer.parseInt(object.getString("errCode"));
                                if (errCode == 0) {
                                    // A full reload rather than a local insert, so the new album
                                    // appears in the sorted order.
                                    loadAlbums();
                                }
                            }
                        }catch (Exception ex){
                            // Malformed JSON or a non-numeric errCode is caught here, so only the
                            // log shows it.
                            ex.printStackTrace();
                        }
                    }
                });
            }
        });
        addAlbumDialog.show();
    }

    /**
     * Confirming sends the system camera request. Its outcome arrives in onPermissionsResult under
     * CAMERA's request code.
     */
    private void showCameraPermissionDialog() {
        new AlertDialog.Builder(engine.getCurrentActivity())
                .setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.camera_permission_request_tip)
                .setPositiveButton(AppResources.StringRes2.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(
                                        engine.getCurrentActivity(),
                                        PermissionRequest.CAMERA.getPermissions(),
                                        PermissionRequest.CAMERA.getRequestCode());
                            }
                        })
                .setNegativeButton(AppResources.StringRes2.cancel, null)
                .create().show();
    }

    /**
     * Shown within two days of a plain denial; confirming opens the app's system settings instead
     * of asking again.
     */
    private void showCameraPermissionLaterDialog() {
        new AlertDialog.Builder(engine.getCurrentActivity())
                .setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.camera_permission_request_later_tip)
                .setPositiveButton(AppResources.StringRes2.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MPermissionUtil.openAppSettings(engine.getCurrentActivity());
                            }
                        })
                .setNegativeButton(AppResources.StringRes2.cancel, null)
                .create().show();
    }

    /**
     * Shown when the stored value ends in '#' and right after a permanent denial; settings are the
     * only route left.
     */
    private void showCameraPermanentDeniedDialog() {
        new AlertDialog.Builder(engine.getCurrentActivity())
                .setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.camera_permission_request_permanent_denied_tip)
                .setPositiveButton(AppResources.StringRes2.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MPermissionUtil.openAppSettings(engine.getCurrentActivity());
                            }
                        })
                .setNegativeButton(AppResources.StringRes2.cancel, null)
                .create().show();
    }

    /**
     * Gallery counterpart of showCameraPermissionDialog; its result arrives under
     * READ_WRITE_STORAGE's request code.
     */
    private void showGalleryPermissionDialog() {
        new AlertDialog.Builder(engine.getCurrentActivity())
                .setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.gallery_permission_request_tip)
                .setPositiveButton(AppResources.StringRes2.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(
                                        engine.getCurrentActivity(),
                                        PermissionRequest.READ_WRITE_STORAGE.getPermissions(),
                                        PermissionRequest.READ_WRITE_STORAGE.getRequestCode());
                            }
                        })
                .setNegativeButton(AppResources.StringRes2.cancel, null)
                .create().show();
    }

    /**
     * Gallery counterpart of the two-day settings dialog.
     */
    private void showGalleryPermissionLaterDialog() {
        new AlertDialog.Builder(engine.getCurrentActivity())
                .setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.gallery_permission_request_later_tip)
                .setPositiveButton(AppResources.StringRes2.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MPermissionUtil.openAppSettings(engine.getCurrentActivity());
                            }
                        })
                .setNegativeButton(AppResources.StringRes2.cancel, null)
                .create().show();
    }

    /**
     * Gallery counterpart of the permanent-denial dialog.
     */
    private void showGalleryPermanentDeniedDialog() {
        new AlertDialog.Builder(engine.getCurrentActivity())
                .setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.gallery_permission_request_permanent_denied_tip)
                .setPositiveButton(AppResources.StringRes2.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MPermissionUtil.openAppSettings(engine.getCurrentActivity());
                            }
                        })
                .setNegativeButton(AppResources.StringRes2.cancel, null)
                .create().show();
    }

    /**
     * Records each camera or storage request outcome in preferences, which is the state that
     * onDismiss reads on the next tap, and continues straight to the camera or picker on a full
     * grant.
     */
    @Override
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request delivers empty arrays and is neither a grant nor a denial.
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }

        if (requestCode == PermissionRequest.CAMERA.getRequestCode()) {
            // grantResult counts granted permissions and dialogCount counts denials for which the
            // system will no longer show a rationale.
            int grantResult = 0;
            int dialogCount = 0;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grantResult++;
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        getActivity(), permissions[i])) {
                    // Denied with "don't ask again"
                    dialogCount++;
                }
            }
            // Empty arrays return early above, so they never meet this test.
            if (grantResult == permissions.length) {
                // A full grant clears the stored denial so the next tap skips every dialog, and
                // the camera starts without a second tap.
                PreferenceUtil.getInstance()
                        .removeKeyValue("cras_camera_permission");
                PhotoPicker
                        .newCameraBuilder(engine.getCurrentActivity(),
                                getOutputMediaFileUri(), photoPath).setFileSuffix("jpg")
                        .start();
            } else {
                // Any denial stores the current time. If at least one denial is permanent, the
                // value is overwritten with a trailing '#', such as T#, and onDismiss then shows
                // the permanent dialog each time until permission is held again.
                PreferenceUtil.getInstance().putKeyValue(
                        "cras_camera_permission",
                        System.currentTimeMillis() + "");
                if (dialogCount > 0) {
                    PreferenceUtil.getInstance().putKeyValue(
                            "cras_camera_permission",
                            System.currentTimeMillis() + "#");
                    showCameraPermanentDeniedDialog();
                }
            }
        } else if (requestCode == PermissionRequest.READ_WRITE_STORAGE
                .getRequestCode()) {
            // Same tally as the camera branch, for storage permissions.
            int grantResult = 0;
            int dialogCount = 0;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grantResult++;
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        getActivity(), permissions[i])) {
                    dialogCount++;
                }
            }
            if (grantResult == permissions.length) {
                // On a full grant the picker opens with the same selected count rule as in
                // onDismiss.
                int size = 0;
                PreferenceUtil.getInstance().removeKeyValue(
                        "cras_gallery_permission");
                if (albumAdapter.getItems() == null){
                    size = 0;
                }else{
                    size = albumAdapter.getItems().size();
                }
                PhotoPicker.newPickerBuilder(engine.getCurrentActivity()).setSelectedCount(size).setMaxCount(Integer.MAX_VALUE).start();
            } else {
                // The denial is recorded under the gallery key, with a '#' suffix when any storage
                // denial is permanent.
                PreferenceUtil.getInstance().putKeyValue(
                        "cras_gallery_permission",
                        System.currentTimeMillis() + "");
                if (dialogCount > 0) {
                    PreferenceUtil.getInstance().putKeyValue(
                            "cras_gallery_permission",
                            System.currentTimeMillis() + "#");
                    showGalleryPermanentDeniedDialog();
                }
            }
        }
    }
}
