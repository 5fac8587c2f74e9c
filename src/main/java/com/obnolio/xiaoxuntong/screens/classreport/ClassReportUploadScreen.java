/*
 * Lets the user choose a class report album and upload the photos handed to the screen into it, or
 * create a new album first. onCreateView inflates the binding and builds the album list. It then
 * fills the adapter and reads the photos and class from the arguments. Tapping an album calls
 * reportPhotos, which uploads the image files and builds photo records from the server's reply. It
 * then hands them to uploadPhotos, which attaches them to the album and navigates back. Any
 * failure dismisses the progress indicator and prints the stack trace without telling the user.
 */
package com.obnolio.xiaoxuntong.screens.classreport;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.obnolio.xiaoxuntong.adapter.base.AdapterListeners;
import com.obnolio.library.wrapper.retrofit.listener.AckHttpCallback;
import com.obnolio.library.wrapper.retrofit.listener.HttpProgressCallback;
import com.obnolio.library.wrapper.retrofit.model.AckBase;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.ack.AckClassReportAlbum;
import com.obnolio.xiaoxuntong.ack.AckClassReportPhoto;
import com.obnolio.xiaoxuntong.ack.AckUserClass;
import com.obnolio.xiaoxuntong.adapter.base.BaseRecyclerAdapter;
import com.obnolio.xiaoxuntong.adapter.report.AlbumSelectAdapter;
import com.obnolio.xiaoxuntong.databinding.ReportAlbumBinding;
import com.obnolio.xiaoxuntong.manager.classreport.ClassReportManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.widget.TextInputDialog;
import com.obnolio.xiaoxuntong.widget.photopicker.ImageItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassReportUploadScreen extends BaseScreenFragment {

    private ReportAlbumBinding binding;
    /**
     * The picked images from the "photos" argument; both album taps and album creation upload this
     * same list.
     */
    private List<ImageItem> photos;

    private AlbumSelectAdapter albumAdapter;
    /**
     * Source of the classId used when creating an album; it stays null if the "userClass" argument
     * is absent.
     */
    private AckUserClass userClass;


    /**
     * Must run after initViews because it fills albumAdapter. Each key is optional, and a missing
     * key leaves its field unchanged.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle.containsKey("albums")) {
            List<AckClassReportAlbum> list = (List<AckClassReportAlbum>) bundle.getSerializable("albums");
            albumAdapter.setItems(list);
        }

        if (bundle.containsKey("photos")) {
            photos = (List<ImageItem>) bundle.getSerializable("photos");
        }
        if (bundle.containsKey("userClass")) {
            userClass = (AckUserClass) bundle.getSerializable("userClass");
        }
    }

    // Uploads the picked files first, then attaches the returned photos to the album
    private void reportPhotos(final int albumId, List<ImageItem> photos) {
        // Taken before the request starts, so every photo from one upload gets the same
        // createTime: when the upload began, not when the server answered.
        final long timestamp = System.currentTimeMillis();

        showInProgress(com.obnolio.xiaoxuntong.R.string.text_loading, false, true);

        // The progress callback is left empty, so no per-byte progress is shown, only the
        // indeterminate indicator.
        ClassReportManager.getInstance(getContext()).uploadPhotos(ServerConfig.reportUploadFilesUrl, albumId, photos, new HttpProgressCallback() {
            @Override
            public void progress(long contentLength, long bytesWritten, boolean done) {
            }

            @Override
            public void onSuccess(MSBaseResponse clientBaseResponse, String responseJson) {
                // Dismissed before parsing so the indicator also goes away when the reply is
                // rejected below. uploadPhotos shows its own indicator afterwards.
                cancelInProgress();
                try {
                    JSONObject jsonObject = new JSONObject(responseJson);
                    // A reply missing either errCode or data ends the flow silently: no second
                    // request and no message.
                    if (!jsonObject.has("errCode") || !jsonObject.has("data")) {
                        return;
                    }

                    // errCode is read as a string and parsed, so "0" passes and any other number,
                    // such as "1", stops here.
                    if (Integer.parseInt(jsonObject.getString("errCode")) != 0) {
                        return;
                    }

                    JSONArray array = jsonObject.getJSONArray("data");
                    List<AckClassReportPhoto> photos_upload = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        AckClassReportPhoto photo = new AckClassReportPhoto(object);
                        // Overwrites whatever createTime the server sent with the local start
                        // time.
                        photo.createTime = timestamp;
                        photos_upload.add(photo);
                    }

                    // Second step: the records parsed from the reply, not the local ImageItems,
                    // are attached to the album.
                    uploadPhotos(albumId, photos_upload);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onException(Throwable e) {
                cancelInProgress();
                e.printStackTrace();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void initViews(LayoutInflater inflater) {
        binding.topBar.setMode(1);
        binding.topBar.getTitle().setText(getString(R.string.class_report_album_select));
        // The left button is hidden, so the right-hand cancel text is the only way out of the
        // header.
        binding.topBar.getLeftLayout().setVisibility(View.INVISIBLE);
        binding.topBar.setRightTextViewContent(getString(R.string.cancel));

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) binding.topBar.getLeftBtn().getLayoutParams();
        // A negative margin shifts the left button 10 dp further left, converted to pixels for
        // this device.
        layoutParams.leftMargin = - AppUtils.dipToPx(mContext, 10.0F);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        binding.albumList.setLayoutManager(layoutManager);

        albumAdapter = new AlbumSelectAdapter(getContext());
        albumAdapter.setOnItemClickListener(new AdapterListeners.OnItemClickListener() {

            @Override
            public void onClick(View v, int position, Object item) {
                // The first row is the "add album" entry
                if (position == 0) {
                    showAddAlbumDialog();
                    return;
                }

                // Row 0 is the add entry, so adapter rows are offset by one. Tapping position 3
                // selects items index 2.
                AckClassReportAlbum album = (AckClassReportAlbum) albumAdapter.getItems().get(position - 1);
                reportPhotos(album.albumId, photos);
            }
        });
        binding.albumList.setAdapter(albumAdapter);
        binding.albumList.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
    }

    private void bindListeners() {
        binding.topBar.getRightLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel leaves the screen without uploading anything.
                engine.back();
            }
        });
    }

    /**
     * Posts already-uploaded photo records to addClassReportPhotosUrl under the given album. On
     * success it shows a toast and navigates back.
     */
    private void uploadPhotos(int albumId, List<AckClassReportPhoto> photos) {
        showInProgress(com.obnolio.xiaoxuntong.R.string.text_loading, false, true);

        ClassReportManager.getInstance(getContext()).addPhotosToAlbum(ServerConfig.addClassReportPhotosUrl, albumId, photos, new AckHttpCallback() {
            @Override
            public void onSuccess(AckBase base, String responseJson) {
                cancelInProgress();
                Toast.makeText(getContext(), getContext().getString(R.string.class_report_upload_photos_success), Toast.LENGTH_SHORT).show();

                // Leaving happens only on success; after an exception the screen stays open, so
                // another album can be picked.
                engine.back();
            }

            @Override
            public void onException(Throwable e) {
                cancelInProgress();
                e.printStackTrace();
            }
        });
    }

    private void showAddAlbumDialog() {
        TextInputDialog dialog = new TextInputDialog(getContext());
        dialog.setTitleText(getContext().getString(R.string.class_report_add_album));
        dialog.setHint(getContext().getString(R.string.class_report_add_album_hint));
        dialog.setConfirmListener(new TextInputDialog.OnInputConfirmListener() {
            @Override
            public void onInputConfirmed(View view, String inputText) {
                showInProgress(com.obnolio.xiaoxuntong.R.string.text_loading, false, true);

                // The album name is sent exactly as typed, and the class comes from the userClass
                // argument.
                ClassReportManager.getInstance(getContext()).createAlbum(ServerConfig.addClassReportAlbumUrl, userClass.classId, inputText, new AckHttpCallback() {
                    @Override
                    public void onSuccess(AckBase base, String responseJson) {
                        cancelInProgress();

                        try {
                            JSONObject jsonObject = new JSONObject(responseJson);
                            if (!jsonObject.has("errCode") || !jsonObject.has("data")) {
                                return;
                            }

                            if (Integer.parseInt(jsonObject.getString("errCode")) != 0) {
                                return;
                            }

                            JSONObject object = jsonObject.getJSONObject("data");
                            // Upload continues only when the reply carries albumId. The new album
                            // is not added to the list; photos go straight into it.
                            if (object.has("albumId")) {
                                int albumId = object.getInt("albumId");
                                reportPhotos(albumId, photos);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onException(Throwable e) {
                        cancelInProgress();
                        e.printStackTrace();
                    }
                });
            }
        });
        dialog.show();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The binding must exist before initViews, since every view lookup goes through it.
        binding = ReportAlbumBinding.inflate(inflater, container, false);

        initViews(inflater);
        readArguments();
        bindListeners();

        return binding.getRoot();
    }

    /**
     * These three overrides do nothing, so the screen ignores refresh requests, messages and
     * activity results.
     */
    @Override
    public void refresh(boolean findLocationIfNotFound) {

    }

    @Override
    public void handleMessage(Bundle bundle) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

}
