/*
 * Shows the photos of one class-report album and, for teachers, lets them upload photos, delete
 * selected photos, rename the album or delete it. The album and a first page of photos come from
 * the fragment arguments, and further pages are fetched on the load-more gesture with the current
 * photo count as the offset. An upload takes two requests: the files are sent first, then the
 * returned entries are attached to the album, after which the list is emptied and reloaded from
 * offset 0. Camera and storage access go through a preference record per permission that holds the
 * last denial time, with a trailing "#" for a permanent denial. That record decides whether the
 * user sees a rationale, a "later" tip or a settings tip. Manage mode is tracked only by the
 * delete zone's visibility, and both back paths leave it before leaving the screen.
 */
package com.obnolio.xiaoxuntong.screens.classreport;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.obnolio.library.wrapper.retrofit.listener.AckHttpCallback;
import com.obnolio.library.wrapper.retrofit.listener.HttpProgressCallback;
import com.obnolio.library.wrapper.retrofit.model.AckBase;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.xiaoxuntong.AppResources.DrawableRes2;
import com.obnolio.xiaoxuntong.AppResources.IdRes2;
import com.obnolio.xiaoxuntong.AppResources.StringRes2;
import com.obnolio.xiaoxuntong.AppResources.StyleRes2;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.ack.AckClassReportAlbum;
import com.obnolio.xiaoxuntong.ack.AckClassReportPhoto;
import com.obnolio.xiaoxuntong.adapter.base.AdapterListeners.OnItemClickListener;
import com.obnolio.xiaoxuntong.adapter.report.ClassReportPhotoAdapter;
import com.obnolio.xiaoxuntong.databinding.ClickHandler;
import com.obnolio.xiaoxuntong.databinding.ReportAlbumDetailBinding;
import com.obnolio.xiaoxuntong.manager.classreport.ClassReportManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.MPermissionUtil;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.widget.ActionSheetFragment;
import com.obnolio.xiaoxuntong.widget.MenuPopupWindow;
import com.obnolio.xiaoxuntong.widget.TextInputDialog;
import com.obnolio.xiaoxuntong.widget.photopicker.ImageItem;
import com.obnolio.xiaoxuntong.widget.photopicker.PhotoPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout binding uses this class as its click handler (set in onCreateView), so clicks routed
 * through the binding arrive in onClick below.
 */
public class ClassReportPhotoScreen extends BaseScreenFragment implements ClickHandler {
    /**
     * Inflated in onCreateView; every other method reaches its views through it, so none of them
     * may run before onCreateView.
     */
    private ReportAlbumDetailBinding binding;
    /**
     * Taken from the "album" argument; its albumId keys every server request here, and its
     * albumName is the title whenever manage mode is off.
     */
    private AckClassReportAlbum album;
    private ClassReportPhotoAdapter adapter;
    /**
     * Holds only the initial page from the "photos" argument; deletes, uploads and reloads work on
     * adapter.getPhotos() instead.
     */
    private List<AckClassReportPhoto> photos;
    /**
     * Built on the first tap of the right button and reused for every later tap.
     */
    private MenuPopupWindow popupMenu;
    /**
     * Rebuilt from the click data on each row tap and passed to the preview. Its size is also
     * given as the selected count when the album picker opens.
     */
    private List<ImageItem> selectedPhotos = new ArrayList<>();
    /**
     * Kept in a field so the preview can still open at the tapped position after a storage grant
     * arrives in onPermissionsResult.
     */
    private int selectedIndex = 0;
    /**
     * Records which action asked for storage access: false for a row tap (preview) and true for
     * the sheet's second item (picker). onPermissionsResult reads it to resume the right one.
     */
    private boolean fromAlbumPicker = false;

    @Override
    public void refresh(boolean v) {

    }

    @Override
    public void handleMessage(Bundle v) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = ReportAlbumDetailBinding.inflate(inflater, container, false);
        binding.setHandler(this);
        // setupViews has to run before loadArguments, because it creates the adapter that
        // loadArguments fills with the initial photos.
        setupViews(inflater);
        loadArguments();
        setupListeners();
        return binding.getRoot();
    }

    private void loadArguments() {
        Bundle bundle = getArguments();
        // Both keys are optional. A missing album key leaves the title as it was, and a null album
        // or name gives an empty title.
        if (bundle.containsKey("album")) {
            album = (AckClassReportAlbum) bundle.getSerializable("album");
            binding.topBar.getTitle().setText(album != null && album.albumName != null ? album.albumName : "");
        }
        if (bundle.containsKey("photos")) {
            photos = (List<AckClassReportPhoto>) bundle.getSerializable("photos");
            adapter.loadPhotos(photos);
        }
    }

    /**
     * Requests one page of the album's photos starting at offset and hands a list result to the
     * adapter. Both callbacks close the progress indicator and end the load-more gesture, passing
     * false on failure. Called with the current count for paging and with 0 after an upload.
     */
    private void loadPhotos(int offset, int limit) {
        showInProgress(StringRes2.text_loading, false, true);
        ClassReportManager.getInstance(getContext()).fetchAlbumPhotos(ServerConfig.queryClassReportPhotosUrl, album.albumId, offset, limit, new AckHttpCallback() {
            @Override
            public void onException(Throwable ex) {
                cancelInProgress();
                binding.refreshLayout.finishLoadMore(false);
                ex.printStackTrace();
            }

            @Override
            public void onSuccess(AckBase data, String content) {
                cancelInProgress();
                binding.refreshLayout.finishLoadMore(true);
                // A payload that is not a list is ignored, but the gesture has already been ended
                // as successful.
                if (data.data instanceof List) {
                    List<AckClassReportPhoto> photos = (List<AckClassReportPhoto>) data.data;
                    adapter.loadPhotos(photos);
                }
            }
        });
    }

    /**
     * Configures the top bar by role, sizes the delete icon to match the count text, and wires the
     * list adapter and load-more. It creates the adapter, so it must precede loadArguments.
     */
    @TargetApi(21)
    private void setupViews(LayoutInflater inflater) {
        binding.topBar.setMode(1);
        binding.topBar.getLeftBtn().setVisibility(View.VISIBLE);
        binding.deleteCountText.setText(getContext().getString(StringRes2.selected) + "：" + 0);


        ((RelativeLayout.LayoutParams) binding.topBar.getLeftBtn().getLayoutParams()).leftMargin = -AppUtils.dipToPx(mContext, 10f);
        // Only teachers get the manage menu. The select-all text is put in place but stays hidden
        // until enterManageMode shows it. For others the whole right side is removed, so none of
        // the menu actions can be reached.
        if (engine.isTeacher()) {
            binding.topBar.getRightBtn().setBackgroundResource(DrawableRes2.mis_photo_manage_action);
            binding.topBar.setRightTextViewContent(getContext().getString(StringRes2.select_all));
            binding.topBar.getRighTextView().setVisibility(View.INVISIBLE);
        } else {
            binding.topBar.getRightLayout().setVisibility(View.GONE);
        }

        Paint paint = binding.deleteCountText.getPaint();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative, so descent minus ascent is the full height of the count text's font.
        float fontHeight = metrics.descent - metrics.ascent;
        // The icon is a square no larger than one thirteenth of the screen width or 1.3 font
        // heights. For example, a 1080 px wide screen with a 40 px font gives min(1080/13 = 83,
        // (int) 52.0 = 52) = 52 px.
        int iconHeight = Math.min(AppUtils.getScreenWidth(getContext()) / 13, (int) (1.3f * fontHeight));
        binding.deleteIcon.getLayoutParams().width = iconHeight;
        binding.deleteIcon.getLayoutParams().height = iconHeight;

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        binding.photoList.setLayoutManager(layoutManager);
        adapter = new ClassReportPhotoAdapter(getContext());
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(View v, int position, Object data) {
                // A row tap opens the preview, so a later storage grant must resume the preview
                // and not the picker.
                fromAlbumPicker = false;
                selectedIndex = position;
                selectedPhotos.clear();
                // The click data is treated as a list of photos. Each one becomes an ImageItem of
                // url and thumbUrl, so the preview can page through them starting at the tapped
                // position.
                for (AckClassReportPhoto pp : (List<AckClassReportPhoto>) data) {
                    ImageItem imageItem = new ImageItem(pp.url, pp.thumbUrl);
                    selectedPhotos.add(imageItem);
                }
                // Without storage access, the stored record chooses the dialog. A value ending in
                // "#" shows the settings tip. A plain timestamp no more than two days old
                // (2*24*60*60*1000 = 172,800,000 ms) shows the later tip. An empty record or an
                // older one shows the rationale, which asks again. For example, a denial one day
                // ago gives the later tip, and one three days ago gives the rationale.
                if (!MPermissionUtil.hasPermissions(getContext(), MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions())) {
                    String record = PreferenceUtil.getInstance().getKeyValue("crads_gallery_permission");
                    if (!TextUtils.isEmpty(record)) {
                        if (record.endsWith("#")) {
                            showGalleryPermissionDeniedTip();
                            return;
                        } else {
                            long last = Long.parseLong(record);
                            long now = System.currentTimeMillis();
                            if (now - last <= 2 * 24 * 60 * 60 * 1000L) {
                                showGalleryPermissionLaterTip();
                                return;
                            }
                        }
                    }
                    showGalleryPermissionRationale();
                    return;
                } else {
                    PhotoPicker.newPreviewBuilder(engine.getHostActivity()).setEditable(false).setCurrentPosition(selectedIndex).setImageList(selectedPhotos).start();
                }
            }
        });
        adapter.setSelectionChangedListener(new ClassReportPhotoAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged() {
                // The count text is rebuilt after each selection change and uses a full-width
                // colon, matching the initial "：0" set above.
                binding.deleteCountText.setText(getContext().getString(StringRes2.selected) + "：" + adapter.getSelectedCount());
            }
        });
        binding.photoList.setAdapter(adapter);
        // Pull-to-refresh and automatic load-more are both off, so new pages come only from the
        // explicit load-more gesture.
        binding.refreshLayout.setEnableAutoLoadMore(false);
        binding.refreshLayout.setEnableRefresh(false);
        binding.refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                loadMorePhotos();
            }
        });
    }

    private void setupListeners() {
        binding.topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In manage mode the back button only leaves that mode, matching onBack;
                // navigation happens only once the delete zone is hidden.
                if (binding.deleteZone.getVisibility() == View.VISIBLE) {
                    exitManageMode();
                } else {
                    engine.back();
                }
            }
        });
        binding.topBar.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is built once. Positions 0 to 3 follow the order in which the items are
                // added: upload, manage, rename, delete album.
                if (popupMenu == null) {
                    popupMenu = new MenuPopupWindow(getContext());
                    List<MenuPopupWindow.MenuItem> menuItems = new ArrayList<MenuPopupWindow.MenuItem>();
                    menuItems.add(new MenuPopupWindow.MenuItem(DrawableRes2.menu_popupwindow_upload, getContext().getString(StringRes2.class_report_upload_photos)));
                    menuItems.add(new MenuPopupWindow.MenuItem(DrawableRes2.menu_popupwindow_manage, getContext().getString(StringRes2.class_report_manage_photos)));
                    menuItems.add(new MenuPopupWindow.MenuItem(DrawableRes2.menu_popupwindow_edit, getContext().getString(StringRes2.class_report_edit_album_name)));
                    menuItems.add(new MenuPopupWindow.MenuItem(DrawableRes2.menu_popupwindow_recycler, getContext().getString(StringRes2.class_report_delete_album)));
                    popupMenu.setItems(menuItems);
                    popupMenu.setItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onClick(View v, int position, Object data) {
                            switch (position) {
                                case 0:
                                    showPhotoSourceSheet();
                                    break;
                                case 1:
                                    enterManageMode();
                                    break;
                                case 2:
                                    editAlbumName();
                                    break;
                                case 3:
                                    confirmDeleteAlbum();
                                    break;
                            }
                            // The popup is dismissed after any item is handled, whichever branch
                            // ran.
                            if (popupMenu.isShowing()) {
                                popupMenu.dismiss();
                            }
                        }
                    });
                }
                popupMenu.showBelow(binding.topBar.getRightBtn());
            }
        });
        binding.topBar.getRighTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This text is visible only in manage mode, so select-all is reachable only there.
                adapter.selectAll();
            }
        });
    }

    /**
     * Only onDismiss acts, and only after the sheet has closed; a cancel does nothing. Index 0,
     * the first item, leads to the camera and index 1 to the album picker. Both sit behind the
     * same record-based gate as row taps, each with its own preference key.
     */
    private ActionSheetFragment.ActionSheetListener actionSheetListener = new ActionSheetFragment.ActionSheetListener() {
        @Override
        public void onItemClick(ActionSheetFragment sheet, int index) {

        }

        @Override
        public void onWillDismiss(ActionSheetFragment sheet, Integer which, boolean isCancel) {

        }

        @Override
        public void onDismiss(ActionSheetFragment sheet, Integer which, boolean isCancel) {
            if (isCancel) {
                return;
            }
            if (which == 0) {
                if (!MPermissionUtil.hasPermissions(getActivity(), MPermissionUtil.PermissionRequest.CAMERA.getPermissions())) {
                    String record = PreferenceUtil.getInstance().getKeyValue("crads_camera_permission");
                    if (!TextUtils.isEmpty(record)) {
                        if (record.endsWith("#")) {
                            showCameraPermissionDeniedTip();
                            return;
                        } else {
                            long last = Long.parseLong(record);
                            long now = System.currentTimeMillis();
                            if (now - last <= 2 * 24 * 60 * 60 * 1000L) {
                                showCameraPermissionLaterTip();
                                return;
                            }
                        }
                    }
                    showCameraPermissionRationale();
                } else {
                    // With camera access granted, capture starts with the URI and the inherited
                    // photoPath; the image comes back through onActivityResult to onImageCaptured.
                    PhotoPicker.newCameraBuilder(engine.getHostActivity(), getOutputMediaFileUri(), photoPath).setFileSuffix("jpg").start();
                }
            } else if (which == 1) {
                // Set before the gate, so that a storage grant arriving later resumes the picker
                // rather than the preview.
                fromAlbumPicker = true;
                if (!MPermissionUtil.hasPermissions(getContext(), MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions())) {
                    String record = PreferenceUtil.getInstance().getKeyValue("crads_gallery_permission");
                    if (!TextUtils.isEmpty(record)) {
                        if (record.endsWith("#")) {
                            showGalleryPermissionDeniedTip();
                            return;
                        } else {
                            long last = Long.parseLong(record);
                            long now = System.currentTimeMillis();
                            if (now - last <= 2 * 24 * 60 * 60 * 1000L) {
                                showGalleryPermissionLaterTip();
                                return;
                            }
                        }
                    }
                    showGalleryPermissionRationale();
                    return;
                } else {
                    // There is no upper limit on picks; the selected count passed is the current
                    // size of the preview list.
                    PhotoPicker.newPickerBuilder(engine.getHostActivity()).setSelectedCount(selectedPhotos.size()).setMaxCount(Integer.MAX_VALUE).start();
                }
            }
        }
    };

    /**
     * When checkDiskEnough reports false, a toast is shown and neither the camera nor the picker
     * can be opened.
     */
    private void showPhotoSourceSheet() {
        if (!checkDiskEnough()) {
            Toast.makeText(engine.getHostActivity(), getString(StringRes2.tip_clear_sdcard), Toast.LENGTH_SHORT).show();
            return;
        }
        ActionSheetFragment.createBuilder(engine.getHostActivity().getApplicationContext(), engine.getHostActivity().getSupportFragmentManager())
                .setCancelText("取消")
                .setItems("拍照", "相册")
                .setListener(actionSheetListener)
                .setStyle(StyleRes2.ms_action_sheet_style_flat)
                .show();
    }

    /**
     * The delete zone's visibility is the only manage-mode flag. The menu button is hidden,
     * select-all takes its place, and the adapter switches to selection mode.
     */
    private void enterManageMode() {
        binding.topBar.getTitle().setText(getString(StringRes2.class_report_manage_photos));
        binding.topBar.getRightBtn().setVisibility(View.INVISIBLE);
        binding.topBar.getRighTextView().setVisibility(View.VISIBLE);
        binding.deleteZone.setVisibility(View.VISIBLE);
        adapter.setSelectionMode(true);
    }

    /**
     * Undoes enterManageMode: the album name returns as the title, the menu button comes back, and
     * the adapter leaves selection mode.
     */
    private void exitManageMode() {
        binding.topBar.getTitle().setText(album != null && album.albumName != null ? album.albumName : "");
        binding.topBar.getRightBtn().setVisibility(View.VISIBLE);
        binding.topBar.getRighTextView().setVisibility(View.INVISIBLE);
        binding.deleteZone.setVisibility(View.GONE);
        adapter.setSelectionMode(false);
    }


    /**
     * Opens a text dialog prefilled with the current name and sends the confirmed input as the new
     * name. The local name changes only after the server accepts it.
     */
    private void editAlbumName() {
        TextInputDialog dialog = new TextInputDialog(getContext());
        dialog.setTitleText(getContext().getString(StringRes2.class_report_edit_album_name));
        dialog.setHint(getContext().getString(StringRes2.class_report_add_album_hint));
        if (album != null && album.albumName != null) {
            dialog.setContent(album.albumName);
        }
        dialog.setConfirmListener(new TextInputDialog.OnInputConfirmListener() {
            @Override
            public void onInputConfirmed(View confirm, String input) {
                showInProgress(StringRes2.text_loading, false, true);
                ClassReportManager.getInstance(getContext())
                        .renameAlbum(ServerConfig.updateClassReportAlbumNameUrl, album.albumId, input, new AckHttpCallback() {
                            @Override
                            public void onException(Throwable ex) {
                                cancelInProgress();
                                ex.printStackTrace();
                            }

                            @Override
                            public void onSuccess(AckBase data, String content) {
                                cancelInProgress();
                                try {
                                    JSONObject result = new JSONObject(content);
                                    if (result.has("errCode")) {
                                        int errCode = Integer.parseInt(result.getString("errCode"));
                                        if (errCode == 0) {
                                            Toast.makeText(getContext(), getContext().getString(StringRes2.class_report_edit_album_name_success), Toast.LENGTH_SHORT).show();
                                            album.albumName = input;
                                            // Posting to the title view runs the text change on
                                            // the UI thread, through that view's message queue.
                                            binding.topBar.getTitle().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    binding.topBar.getTitle().setText(album != null && album.albumName != null ? album.albumName : "");
                                                }
                                            });
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        });
        dialog.show();
    }

    /**
     * Asks for confirmation, then deletes the album and leaves the screen only when errCode is 0.
     * Every other outcome keeps the screen open after closing the progress.
     */
    private void confirmDeleteAlbum() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(StringRes2.tip)
                .setMessage(StringRes2.class_report_delete_album_tip)
                .setNegativeButton(StringRes2.cancel, null)
                .setPositiveButton(StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showInProgress(StringRes2.text_loading, false, true);
                        ClassReportManager.getInstance(getContext())
                                .deleteAlbum(ServerConfig.deleteClassReportAlbumUrl, album.albumId, new AckHttpCallback() {
                                    @Override
                                    public void onException(Throwable ex) {
                                        cancelInProgress();
                                        ex.printStackTrace();
                                    }

                                    @Override
                                    public void onSuccess(AckBase data, String content) {
                                        cancelInProgress();
                                        try {
                                            JSONObject result = new JSONObject(content);
                                            if (result.has("errCode")) {
                                                int errCode = Integer.parseInt(result.getString("errCode"));
                                                if (errCode == 0) {
                                                    engine.back();
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                })
                .show();
    }

    /**
     * Returns at once when nothing is selected. After confirmation, all selected detailIds are
     * sent as one comma-separated string; for example, ids 5, 9 and 12 become "5,9,12".
     */
    private void deleteSelectedPhotos() {
        List<AckClassReportPhoto> photos = adapter.getSelectedPhotos();
        if (photos == null || photos.size() == 0) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(StringRes2.tip)
                .setMessage(StringRes2.class_report_delete_photos_tip)
                .setNegativeButton(StringRes2.cancel, null)
                .setPositiveButton(StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StringBuffer ss = new StringBuffer();
                        for (AckClassReportPhoto pp : photos) {
                            int id = pp.detailId;
                            // A comma goes before every id except the first, so the string has no
                            // leading or trailing separator.
                            if (ss.length() != 0) {
                                ss.append(",");
                            }
                            ss.append(id);
                        }
                        final String ids = ss.toString();
                        ss.setLength(0);
                        showInProgress(StringRes2.text_loading, false, true);
                        ClassReportManager.getInstance(getContext())
                                .deletePhotos(ServerConfig.deleteClassReportPhotosUrl, album.albumId, ids, new AckHttpCallback() {
                                    @Override
                                    public void onException(Throwable ex) {
                                        cancelInProgress();
                                        ex.printStackTrace();
                                    }

                                    @Override
                                    public void onSuccess(AckBase data, String content) {
                                        cancelInProgress();
                                        try {
                                            JSONObject result = new JSONObject(content);
                                            if (result.has("errCode")) {
                                                int errCode = Integer.parseInt(result.getString("errCode"));
                                                if (errCode == 0) {
                                                    // Manage mode is left first, so the delete zone
                                                    // hides and selection mode ends before the list
                                                    // changes.
                                                    exitManageMode();

                                                    // The same string is split again to find the local
                                                    // rows to drop. String.valueOf(detailId) yields the
                                                    // same digits that append(int) wrote, so "5,9,12"
                                                    // removes the rows with detailId 5, 9 and 12 and
                                                    // keeps the rest.
                                                    List<String> idList = Arrays.asList(ids.split(","));
                                                    // Removing through the iterator edits the adapter's
                                                    // own list while walking it. refresh then redraws
                                                    // from that list without a new request.
                                                    Iterator<AckClassReportPhoto> iterator = adapter.getPhotos().iterator();
                                                    while (iterator.hasNext()) {
                                                        AckClassReportPhoto pp = iterator.next();
                                                        if (idList.contains(String.valueOf(pp.detailId))) {
                                                            iterator.remove();
                                                        }
                                                    }
                                                    adapter.refresh();
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                })
                .show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the request code, result and intent to PhotoPicker, which reports captures and
        // picks back through photoPickerCallback.
        PhotoPicker.handleActivityResult(requestCode, resultCode, data, photoPickerCallback);
    }

    /**
     * A capture is wrapped in a one-item list so it shares uploadPhotos with a multi-pick. A null
     * capture is dropped, and edits are ignored.
     */
    private PhotoPicker.ResultCallback photoPickerCallback = new PhotoPicker.ResultCallback() {
        @Override
        public void onImageCaptured(ImageItem imageItem) {
            if (imageItem != null) {
                List<ImageItem> items = new ArrayList<>(1);
                items.add(imageItem);
                uploadPhotos(items);
            }
        }

        @Override
        public void onImagesEdited(List<ImageItem> imageItems) {

        }

        @Override
        public void onImagesSelected(List<ImageItem> imageItems) {
            uploadPhotos(imageItems);
        }
    };

    /**
     * First of the two upload requests. It sends the files, turns each entry of the response's
     * "data" array into a photo, and passes them to submitUploadedPhotos. The time read before the
     * upload is stamped as createTime on every returned photo, so one batch shares one time.
     */
    private void uploadPhotos(List<ImageItem> imageItems) {
        final long now = System.currentTimeMillis();
        showInProgress(StringRes2.text_loading, false, true);
        ClassReportManager.getInstance(getContext()).uploadPhotos(ServerConfig.reportUploadFilesUrl, album.albumId, imageItems, new HttpProgressCallback() {
            @Override
            public void progress(long bytesWritten, long totalSize, boolean done) {

            }

            @Override
            public void onException(Throwable ex) {
                cancelInProgress();
                ex.printStackTrace();
            }

            @Override
            public void onSuccess(MSBaseResponse data, String string) {
                cancelInProgress();
                try {
                    JSONObject result = new JSONObject(string);
                    // Both "errCode" and "data" must be present and the code must be 0; otherwise
                    // the flow stops here with the progress already closed.
                    if (result.has("errCode") && result.has("data")) {
                        int errCode = Integer.parseInt(result.getString("errCode"));
                        if (errCode != 0) {
                            return;
                        }
                        JSONArray jsonArray = result.getJSONArray("data");
                        List<AckClassReportPhoto> photos = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject file = jsonArray.getJSONObject(i);
                            AckClassReportPhoto photo = new AckClassReportPhoto(file);
                            photo.createTime = now;
                            photos.add(photo);
                        }
                        submitUploadedPhotos(photos);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Second upload request: it attaches the uploaded photos to the album. On success the local
     * list is emptied and redrawn, then the first 40 photos are requested from offset 0, so the
     * list is rebuilt from the server. Unlike the rename and delete paths, it does not read
     * errCode.
     */
    private void submitUploadedPhotos(List<AckClassReportPhoto> photos) {
        showInProgress(StringRes2.text_loading, false, true);
        ClassReportManager.getInstance(getContext())
                .addPhotosToAlbum(ServerConfig.addClassReportPhotosUrl, album.albumId, photos, new AckHttpCallback() {
                    @Override
                    public void onException(Throwable ex) {
                        cancelInProgress();
                        ex.printStackTrace();
                    }

                    @Override
                    public void onSuccess(AckBase data, String content) {
                        cancelInProgress();
                        Toast.makeText(getContext(), getContext().getString(StringRes2.class_report_upload_photos_success), Toast.LENGTH_SHORT).show();
                        adapter.getPhotos().clear();
                        adapter.refresh();

                        loadPhotos(0, 40);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the delete control in the delete zone is handled; clicks from any other bound view
        // do nothing.
        if (v.getId() == IdRes2.ll_class_report_photos_control) {
            deleteSelectedPhotos();
        }
    }

    @Override
    public void onBack() {
        // Mirrors the back button: in manage mode a back press only leaves that mode, and the
        // screen is closed on a later press.
        if (binding.deleteZone.getVisibility() == View.VISIBLE) {
            exitManageMode();
            return;
        }
        super.onBack();
    }

    private void loadMorePhotos() {
        // The offset is the number of photos already loaded, so with 40 loaded the next request is
        // offset 40, limit 40.
        loadPhotos(adapter.getPhotoCount(), 40);
    }

    /**
     * Handles the camera and storage requests in the same way. It counts the granted entries, and
     * counts denied entries for which no rationale may be shown any more, which is how a "don't
     * ask again" denial shows up. The result decides between resuming the action and updating the
     * stored record.
     */
    @Override
    public void onPermissionsResult(int requestCode, String[] grantedPermissions, int[] grantedResults) {
        // An interrupted request returns empty arrays and is ignored.
        if (grantedPermissions.length == 0) {
            return;
        }
        if (requestCode == MPermissionUtil.PermissionRequest.CAMERA.getRequestCode()) {
            int grantedCount = 0;
            int neverGrantedCount = 0;
            // 返回时用 requestPermissions 返回的数组（需要 用户 主动 权限的）
            for (int i = 0; i < grantedPermissions.length; i++) {
                if (grantedResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grantedCount++;
                    continue;
                }
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), grantedPermissions[i])) {
                    neverGrantedCount += 1;
                }
            }
            // When everything is granted, the record is cleared so later taps skip the gate, and
            // capture starts right away.
            if (grantedCount == grantedPermissions.length) {
                PreferenceUtil.getInstance().removeKeyValue("crads_camera_permission");
                PhotoPicker.newCameraBuilder(engine.getHostActivity(), getOutputMediaFileUri(), photoPath).setFileSuffix("jpg").start();
            } else {
                // The denial time is stored; a trailing "#" marks a permanent denial
                PreferenceUtil.getInstance().putKeyValue("crads_camera_permission", "" + System.currentTimeMillis());
                // Example: two permissions, one granted and one denied with a rationale still
                // allowed. Since 1 ≠ 2 the plain timestamp is stored, neverGrantedCount stays 0,
                // and no dialog shows; a tap within the next two days gets the later tip.
                if (neverGrantedCount > 0) {
                    PreferenceUtil.getInstance().putKeyValue("crads_camera_permission", "" + System.currentTimeMillis() + "#");
                    showCameraPermissionDeniedTip();
                }
            }
        } else if (requestCode == MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getRequestCode()) {
            int grantedCount = 0;
            int neverGrantedCount = 0;
            // 返回时用 requestPermissions 返回的数组（需要 用户 主动 权限的）
            for (int i = 0; i < grantedPermissions.length; i++) {
                if (grantedResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grantedCount++;
                    continue;
                }
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), grantedPermissions[i])) {
                    neverGrantedCount += 1;
                }
            }
            if (grantedCount == grantedPermissions.length) {
                PreferenceUtil.getInstance().removeKeyValue("crads_gallery_permission");
                // fromAlbumPicker chooses what to resume: the preview from the last row tap, or
                // the album picker from the source sheet.
                if (!fromAlbumPicker) {
                    PhotoPicker.newPreviewBuilder(engine.getHostActivity()).setEditable(false).setCurrentPosition(selectedIndex).setImageList(selectedPhotos).start();
                } else {
                    PhotoPicker.newPickerBuilder(engine.getHostActivity()).setSelectedCount(selectedPhotos.size()).setMaxCount(Integer.MAX_VALUE).start();
                }
            } else {
                PreferenceUtil.getInstance().putKeyValue("crads_gallery_permission", "" + System.currentTimeMillis());
                if (neverGrantedCount > 0) {
                    // The "#" value replaces the plain timestamp written just before, so later
                    // taps go straight to the settings tip.
                    PreferenceUtil.getInstance().putKeyValue("crads_gallery_permission", "" + System.currentTimeMillis() + "#");
                    showGalleryPermissionDeniedTip();
                }
            }
        }
    }


    /**
     * Asks the system for camera access only after the user confirms here. onPermissionsResult
     * matches the outcome by the CAMERA request code.
     */
    private void showCameraPermissionRationale() {
        new AlertDialog.Builder(engine.getHostActivity())
                .setTitle(StringRes2.tip)
                .setMessage(StringRes2.camera_permission_request_tip)
                .setPositiveButton(StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(engine.getHostActivity(),
                                MPermissionUtil.PermissionRequest.CAMERA.getPermissions(),
                                MPermissionUtil.PermissionRequest.CAMERA.getRequestCode());
                    }
                })
                .setNegativeButton(StringRes2.cancel, null)
                .create()
                .show();
    }

    /**
     * Shown while a plain denial is at most two days old. Confirming opens the app's settings
     * instead of asking again.
     */
    private void showCameraPermissionLaterTip() {
        new AlertDialog.Builder(engine.getHostActivity())
                .setTitle(StringRes2.tip)
                .setMessage(StringRes2.camera_permission_request_later_tip)
                .setPositiveButton(StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(engine.getHostActivity());
                    }
                })
                .setNegativeButton(StringRes2.cancel, null)
                .create()
                .show();
    }

    /**
     * Shown when the record ends in "#", where the system prompt would no longer appear. The only
     * route offered is the app's settings screen.
     */
    private void showCameraPermissionDeniedTip() {
        new AlertDialog.Builder(engine.getHostActivity())
                .setTitle(StringRes2.tip)
                .setMessage(StringRes2.camera_permission_request_permanent_denied_tip)
                .setPositiveButton(StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(engine.getHostActivity());
                    }
                })
                .setNegativeButton(StringRes2.cancel, null)
                .create()
                .show();
    }


    /**
     * The storage counterpart of the camera rationale. Its outcome is matched by the
     * READ_WRITE_STORAGE request code, and fromAlbumPicker decides what resumes after a grant.
     */
    private void showGalleryPermissionRationale() {
        new AlertDialog.Builder(engine.getHostActivity())
                .setTitle(StringRes2.tip)
                .setMessage(StringRes2.gallery_permission_request_tip)
                .setPositiveButton(StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(engine.getHostActivity(),
                                MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions(),
                                MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getRequestCode());
                    }
                })
                .setNegativeButton(StringRes2.cancel, null)
                .create()
                .show();
    }

    /**
     * Shown while a plain storage denial is at most two days old. Confirming opens the app's
     * settings.
     */
    private void showGalleryPermissionLaterTip() {
        new AlertDialog.Builder(engine.getHostActivity())
                .setTitle(StringRes2.tip)
                .setMessage(StringRes2.gallery_permission_request_later_tip)
                .setPositiveButton(StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(engine.getHostActivity());
                    }
                })
                .setNegativeButton(StringRes2.cancel, null)
                .create()
                .show();
    }

    /**
     * Shown when the storage record ends in "#". It offers only the app's settings screen, where
     * access can be granted by hand.
     */
    private void showGalleryPermissionDeniedTip() {
        new AlertDialog.Builder(engine.getHostActivity())
                .setTitle(StringRes2.tip)
                .setMessage(StringRes2.gallery_permission_request_permanent_denied_tip)
                .setPositiveButton(StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(engine.getHostActivity());
                    }
                })
                .setNegativeButton(StringRes2.cancel, null)
                .create()
                .show();
    }
}
