/*
 * Shows the stored avatar full screen in a zoomable PhotoView, loading it with Glide when an
 * avatar URL is set and otherwise showing a default image, with a separate default for public
 * accounts. A tap closes the screen and a long press opens the save popup. saveImage writes the
 * displayed bitmap as a .jpg into the Camera folder of external storage and asks the media scanner
 * to index it. It depends on the progress bar state set by the load callbacks to tell whether
 * loading has finished.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.setting.SettingsStore;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.ImageUtils;
import com.obnolio.xiaoxuntong.widget.photoview.PhotoView;
import com.obnolio.xiaoxuntong.widget.photoview.PhotoViewCallbacks;

import java.io.File;

public class PortraitBrowserScreen extends BaseScreenFragment {

    int retryCount = 0;
    PointF touchPoint = new PointF();
    PhotoView photoView;
    View rootView;
    ProgressBar progressBar;
    private SettingsStore settings;

    public PortraitBrowserScreen() {
    }

    @Override
    public void onBack() {
        engine.popScreen();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.LayoutRes.portrait_browser, container, false);

        photoView = (PhotoView) rootView.findViewById(AppResources.IdRes2.src_pic);
        progressBar = (ProgressBar) rootView.findViewById(AppResources.IdRes2.progressBar);

        settings = SettingsStore.getInstance();
        // Loaded before the avatar URL and account type are read here, and before saveImage reads
        // the URL and user id.
        settings.load();

        String imageUrl = settings.getAvatarUrl();
        int defaultImage = AppResources.DrawableRes2.avatar_default_big;
        // Public accounts swap the default image, which is used for an empty URL and as Glide's
        // placeholder and error image.
        if (settings.isPublicAccount()) {
            defaultImage = AppResources.DrawableRes2.pub_account_2x;
        }
        // With no URL there is nothing to load, so the spinner is hidden at once, which also lets
        // saveImage get past its loading check.
        if (TextUtils.isEmpty(imageUrl)) {
            progressBar.setVisibility(View.GONE);
            photoView.setImageResource(defaultImage);
        } else {
            com.bumptech.glide.request.RequestOptions rOptions = new com.bumptech.glide.request.RequestOptions();
            // The default image serves as the placeholder while loading and as the error drawable
            // that Glide passes to onLoadFailed.
            rOptions.placeholder(defaultImage);
            rOptions.error(defaultImage);

            // Glide.with(getActivity()) ties the request to the host activity's lifecycle, and
            // asBitmap delivers a Bitmap to the target below.
            com.bumptech.glide.Glide.with(getActivity())
                    .asBitmap()
                    .load(imageUrl)
                    .apply(rOptions)
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            // The spinner is hidden when a bitmap arrives or the load fails.
                            // Until then saveImage returns without saving.
                            if (resource != null) {
                                photoView.setImageBitmap(resource);
                                progressBar.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            photoView.setImageDrawable(errorDrawable);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        }
        photoView.setOnPhotoTapListener(new PhotoViewCallbacks.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                engine.popScreen();
            }
        });
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showImageSavePopupWindow();
                // Returning false reports the long click as not consumed.
                return false;
            }
        });
        return rootView;
    }

    @Override
    public void handleMessage(Bundle bundle) {
    }

    @Override
    public void refresh(boolean calledOnScreenResume) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void saveImage() {

        // Target folder is dcim/Camera under the external storage directory; mkdirs below creates
        // it when it is missing, and its result is not checked.
        String sdcardPath = Environment.getExternalStorageDirectory() + "/dcim/Camera/";
        //判断SDCARD是否存在
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        //如果SDCARD不存在或无法使用，则无法把照片保存到SD卡
        if (!sdCardExist) {
            Toast.makeText(engine.getHostActivity(), getString(AppResources.StringRes2.tip_sdcard_cannot_use), Toast.LENGTH_SHORT).show();
        } else {
            File path = new File(sdcardPath);
            if (!path.exists()) {
                path.mkdirs();
            }
            if (AppUtils.hasEnoughStorage()) {

                if ((progressBar != null) && (progressBar.getVisibility() == View.VISIBLE))
                    return;
                BitmapDrawable bd = (BitmapDrawable) photoView.getDrawable();

                // File name comes from the avatar URL's file name: the part before its first dot
                // plus .jpg, e.g. ab12.png becomes ab12.jpg and a.b.png becomes a.jpg; a name
                // without a dot falls back to the user id plus .jpg.
                String name = AppUtils.getFileNameFromPath(settings.getAvatarUrl());

                if (name.indexOf(".") >= 0)
                    name = name.substring(0, name.indexOf(".")) + ".jpg";
                else
                    name = settings.getUserId() + ".jpg";
                if (bd == null || bd.getBitmap() == null)
                    return;

                String filepath = sdcardPath + name;
                File file = new File(filepath);

                // An existing file with the same name blocks the save, except when the avatar URL
                // is null or empty, in which case the file is written regardless.
                if (settings.getAvatarUrl() == null || "".equals(settings.getAvatarUrl()) || !file.exists()) {

                    // ImageUtils.saveBitmap is given quality 90; the success toast shows the
                    // folder path, not the full file name.
                    ImageUtils.saveBitmap(bd.getBitmap(), filepath, 90);

                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(new File(filepath));
                    intent.setData(uri);
                    engine.getHostActivity().sendBroadcast(intent);//这个广播的目的就是更新图库，发了这个广播进入相册就可以找到你保存的图片了
                    Toast.makeText(engine.getHostActivity(), getString(AppResources.StringRes2.tip_save_image_path, sdcardPath), Toast.LENGTH_SHORT).show();

                } else {
                    // These toasts pass a string resource id directly, which Toast.makeText
                    // resolves itself.
                    Toast.makeText(engine.getHostActivity(), AppResources.StringRes2.tip_file_exist, Toast.LENGTH_SHORT).show();

                }
            } else {
                Toast.makeText(engine.getHostActivity(), AppResources.StringRes2.tip_sdcard_nomore_space_for_save_image, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
