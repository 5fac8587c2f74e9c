package com.obnolio.xiaoxuntong.widget.photoview;

import android.view.View;

/**
 * Callbacks of PhotoView.
 */
public class PhotoViewCallbacks {

    /** A tap on the photo; x and y are the tap's place as fractions of the view's width and height. */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }
}
