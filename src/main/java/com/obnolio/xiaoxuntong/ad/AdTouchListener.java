package com.obnolio.xiaoxuntong.ad;

import android.view.MotionEvent;

/**
 * Told of the touches of the list or scroll view that holds a banner, so the carousel pauses
 * while a finger is down.
 */
public interface AdTouchListener {
    void onTouch(MotionEvent ev);
}
