/*
 * Starts three picker activities through Intent extras and routes their results back to the
 * caller. Each builder stores an Activity and options, and its start() calls
 * startActivityForResult with the request code for its screen. The host activity must pass its
 * onActivityResult arguments to handleActivityResult. That method matches the request code, and on
 * RESULT_OK reads that screen's result extra and hands it to the ResultCallback. Other codes and
 * results that are not RESULT_OK are ignored.
 */
package com.obnolio.xiaoxuntong.widget.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class PhotoPicker {
    /**
     * Each builder's start() launches its activity from this Activity and receives its result
     * there.
     */
    private static abstract class BaseBuilder {
        protected Activity activity;
    }

    public static class CameraBuilder extends BaseBuilder {
        private String fileSuffix;
        private Uri fileUri;
        private String filePath;

        public CameraBuilder(Activity activity, Uri fileUri, String filePath) {
            super();
            this.activity = activity;
            this.fileUri = fileUri;
            this.filePath = filePath;
        }

        public CameraBuilder setFileSuffix(String suffix) {
            this.fileSuffix = suffix;
            return this;
        }

        /**
         * Does nothing, without any error, when the activity or fileUri is null.
         */
        public void start() {
            if (this.activity == null)
                return;

            if (fileUri == null)
                return;

            Intent i = new Intent(this.activity, MSCameraPickerActivity.class);
            i.putExtra("KEY_PHOTO_FILE_URI", fileUri);
            i.putExtra("KEY_PHOTO_FILE_PATH", filePath);

            // The suffix extra is put only when set, so the camera screen sees it as absent
            // otherwise.
            if (fileSuffix != null)
                i.putExtra("KEY_PHOTO_FILE_SUFFIX", fileSuffix);

            this.activity.startActivityForResult(i, RC_CAPTURE_IMAGE);
        }
    }

    public static class PickerBuilder extends BaseBuilder {
        /**
         * Defaults: at most 9 images, none chosen before; both are sent to the picker screen as
         * Intent extras.
         */
        private int maxCount = 9;
        private int selectedCount = 0;

        public PickerBuilder(Activity activity) {
            super();

            this.activity = activity;
        }

        public PickerBuilder setMaxCount(int count) {
            this.maxCount = count;
            return this;
        }

        /**
         * Unlike CameraBuilder.start, this uses activity without a null check, so the builder must
         * be made with a non-null Activity.
         */
        public void start() {
            Intent i = new Intent(this.activity, MSImagePickerActivity.class);
            i.putExtra("KEY_HAS_SELECTED_IMAGE_COUNT", selectedCount);
            i.putExtra("KEY_SELECTED_MAX_IMAGE_COUNT", maxCount);
            this.activity.startActivityForResult(i, RC_PICK_IMAGES);
        }

        /** 已经选择的图片总数
         * @param count set selected image count
         * @return PickerBuilder
         */
        public PickerBuilder setSelectedCount(int count) {
            this.selectedCount = count;
            return this;
        }
    }

    public static class PreviewBuilder extends BaseBuilder {
        private boolean editable = false;
        private int currentPosition = 0;
        private List<ImageItem> imageList;

        public PreviewBuilder(Activity activity) {
            super();

            this.activity = activity;

            this.imageList = new ArrayList<>();
        }

        public PreviewBuilder setCurrentPosition(int position) {
            this.currentPosition = position;
            return this;
        }

        public PreviewBuilder setImageList(List<ImageItem> list) {
            this.imageList = list;
            return this;
        }

        public PreviewBuilder setEditable(boolean editable) {
            this.editable = editable;
            return this;
        }

        public void start() {
            Intent i = new Intent(this.activity, MSImagePreviewActivity.class);

            i.putExtra("KEY_EDITABLE", this.editable);
            i.putExtra("KEY_CURRENT_IMAGE_POSITION", this.currentPosition);
            // The list given to setImageList must be an ArrayList, or this cast throws
            // ClassCastException.
            i.putExtra("KEY_IMAGE_LIST", (ArrayList<ImageItem>) this.imageList);

            this.activity.startActivityForResult(i, RC_EDIT_IMAGES);
        }
    }

    public interface ResultCallback {
        /**
         * 拍照返回
         * @param imageItem 所拍摄的图片
         */
        void onImageCaptured(ImageItem imageItem);

        /**
         * 图片选择完后的返回结果
         * @param images 所选中的图片集合
         */
        void onImagesSelected(List<ImageItem> images);

        /**
         * 图片编辑后的返回结果
         * @param images 编辑后的图片集合
         */
        void onImagesEdited(List<ImageItem> images);
    }

    /**
     * Each builder launches with one of these codes, and handleActivityResult dispatches on the
     * same values.
     */
    public static final int RC_CAPTURE_IMAGE = 1002;
    private static final int RC_PICK_IMAGES = 1001;
    private static final int RC_EDIT_IMAGES = 2000;

    public static CameraBuilder newCameraBuilder(Activity activity, Uri nameUri, String namePath) {
        return new CameraBuilder(activity, nameUri, namePath);
    }

    public static PickerBuilder newPickerBuilder(Activity activity) {
        return new PickerBuilder(activity);
    }

    public static PreviewBuilder newPreviewBuilder(Activity activity) {
        return new PreviewBuilder(activity);
    }

    /**
     * For a matched code with RESULT_OK, data must be non-null, since its extra is read before
     * callback is checked.
     */
    public static void handleActivityResult(int requestCode, int resultCode,
                                            Intent data, ResultCallback callback) {

        if (requestCode == RC_EDIT_IMAGES) {
            if (resultCode == Activity.RESULT_OK) {
                // Each request code reads its result from a different extra key, so a screen must
                // return under the key matching its code.
                List<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("KEY_RESULT_IMAGES");

                if (callback != null)
                    callback.onImagesEdited(images);
            }
        } else if (requestCode == RC_PICK_IMAGES) {
            if (resultCode == Activity.RESULT_OK) {
                List<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("KEY_SELECTED_IMAGES");

                if (callback != null) {
                    callback.onImagesSelected(images);
                }
            }
        } else if (requestCode == RC_CAPTURE_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                ImageItem item = (ImageItem) data.getSerializableExtra("KEY_CATCHED_IMAGE");

                if (callback != null) {
                    callback.onImageCaptured(item);
                }
            }
        }
    }

}
