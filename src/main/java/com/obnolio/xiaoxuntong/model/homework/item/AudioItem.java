/*
 * Declares the start and stop playback calls that BaseAudioItem ties to visibility callbacks.
 */
package com.obnolio.xiaoxuntong.model.homework.item;

/**
 * 带有播放语音能力的接口类
 */

public interface AudioItem {
    void playAudio();
    void stopPlayAudio();
}
