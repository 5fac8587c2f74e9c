/*
 * Drives a voice-message icon through three looks: a running frame animation, the same animation
 * stopped, and a static image. Each method swaps the image resource first and then reads the new
 * drawable through getDrawable(). So start and stop only act when the resource now set is an
 * AnimationDrawable. The two resource fields choose what is shown, and they stay 0 until the
 * setters are called.
 */
package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.util.AppLog;

/**
 * 带有可用语来播放、停止、重置语音播放动画的ImageView
 */

public class AudioImageView extends ImageView {

    /**
     * 0 means unset, and showDefaultAnimation then falls back to the shared playing animation.
     */
    @DrawableRes
    private int defaultAnimationDrawable;

    @DrawableRes
    private int defaultDisplayDrawable;

    public AudioImageView(Context context) {
        this(context, null);
    }

    public AudioImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public AudioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** 显示默认的静态图 */
    public void showDefaultDisplay(){
        // A value of 0 selects the app-wide static frame, so setDefaultDisplayDrawable(0) brings
        // back the default.
        this.setImageResource(defaultDisplayDrawable == 0 ? AppResources.DrawableRes2.audio_playing_03 : defaultDisplayDrawable);
    }

    /** 显示默认动画 */
    public void showDefaultAnimation() {
        this.setImageResource(defaultAnimationDrawable == 0 ? AppResources.DrawableRes2.audio_playing_drawable : defaultAnimationDrawable);
    }

    /** 开始语音播放动画 */
    public void startPlayingAnim() {
        AppLog.info("YN", "startPlayingAnim()");
        showDefaultAnimation();
        // Read after the resource swap above, so this is the drawable just set; a custom resource
        // that is not an AnimationDrawable is shown but never started.
        Drawable drawable = this.getDrawable();
        if(null != drawable && drawable instanceof AnimationDrawable) {
            AppLog.info("YN", "startPlayingAnim() anim begin");
            ((AnimationDrawable) drawable).start();
        }
    }

    /** 停止语音播放动画 */
    public void stopPlayingAnim() {
        showDefaultAnimation();
        Drawable drawable = this.getDrawable();
        if(null != drawable && drawable instanceof AnimationDrawable)
            ((AnimationDrawable) drawable).stop();
    }

    /** 停止语音播放动画，并显示默认的静态图 */
    public void resetPlayingAnim() {
        // The stop has to come before showDefaultDisplay, because after that call getDrawable()
        // returns the static image instead of the animation.
        Drawable drawable = this.getDrawable();
        if(null != drawable && drawable instanceof AnimationDrawable)
            ((AnimationDrawable) drawable).stop();
        showDefaultDisplay();
    }

    public void setDefaultAnimationDrawable(int defaultAnimationDrawable) {
        this.defaultAnimationDrawable = defaultAnimationDrawable;
    }

    public void setDefaultDisplayDrawable(int defaultDisplayDrawable) {
        this.defaultDisplayDrawable = defaultDisplayDrawable;
    }
}
