/*
 * Runs short 250 ms fade animations on a view; one shared static field holds the most recently
 * started animation.
 */
package com.chinamobile.mcloud.sdk.backup.anim;

import android.view.View;
import android.view.animation.AlphaAnimation;

public class PressAlphaAnimation {
	
	private static AlphaAnimation mAlphaAnimation;
	
	/**
	 * Fades once from start to end and keeps the end alpha afterward, because fillAfter is true.
	 */
	public static void EndAlphaAnimation(View target,float start,float end){
		mAlphaAnimation = new AlphaAnimation(start, end);
		mAlphaAnimation.setDuration(250);
		mAlphaAnimation.setFillAfter(true);
		mAlphaAnimation.setFillBefore(true);
		mAlphaAnimation.setRepeatMode(AlphaAnimation.RESTART);
		mAlphaAnimation.setRepeatCount(0);
		target.startAnimation(mAlphaAnimation);
	}
	
	/**
	 * Plays from start to end and then back once, because a repeat count of 1 with REVERSE gives
	 * 500 ms in all, ending at start without fillAfter.
	 */
	public static void StartAlphaAnimation(View target, float start, float end){
		mAlphaAnimation = new AlphaAnimation(start, end);
		mAlphaAnimation.setDuration(250);
		mAlphaAnimation.setFillBefore(true);
		mAlphaAnimation.setRepeatMode(AlphaAnimation.REVERSE);
		mAlphaAnimation.setRepeatCount(1);
		target.startAnimation(mAlphaAnimation);
	}

}
