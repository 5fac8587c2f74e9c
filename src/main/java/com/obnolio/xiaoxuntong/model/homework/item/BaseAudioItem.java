/*
 * Links list-item visibility callbacks to audio playback: setActive calls playAudio and deactivate
 * calls stopPlayAudio. Both ignore their int argument. Subclasses supply the two playback methods
 * plus createView and update for their rows.
 */
package com.obnolio.xiaoxuntong.model.homework.item;

import android.view.View;
import android.view.ViewGroup;

import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.visibility.item.ActivationCallback;

/**
 * 带有播放语音能力的item
 */

public abstract class BaseAudioItem implements AudioItem, ActivationCallback {
    private static final String TAG = "BaseAudioItem";



    @Override
    public void deactivate(int i) {
        AppLog.info("~~~~~~~~~~~~~~~~~~~~~~~~~隐藏item~~~~~~~~~~~~~~~~~~~~~~~~~");
        stopPlayAudio();
    }

    @Override
    public void setActive(int i) {
        AppLog.info("~~~~~~~~~~~~~~~~~~~~~~~~~显示item~~~~~~~~~~~~~~~~~~~~~~~~~");
        playAudio();
    }

    public abstract View createView(ViewGroup viewGroup, int i);

    public abstract void update(int i, Object data, int state);
}
