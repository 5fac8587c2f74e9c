package com.obnolio.xiaoxuntong.widget.photoview;

/**
 * The zoom and tap handling of PhotoView; callers name its tap listener under this class too.
 */
public class PhotoViewAttacher {

    public interface OnPhotoTapListener extends PhotoViewCallbacks.OnPhotoTapListener {
    }
}
