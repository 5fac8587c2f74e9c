/*
 * Animates a view's height by setting layoutParams.height to each integer the ValueAnimator
 * produces between min and max, then applying the params again. An optional listener receives each
 * value. The animator is built once in the constructor, so start can run the same range again with
 * a new duration, and cancel stops it.
 */
package com.chinamobile.mcloud.sdk.backup.anim;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class HeightAnim {
	
	ValueAnimator animator = null;
	HeightAnimListener listener;
	public HeightAnim(final View view , int min, int max){

		animator = ValueAnimator.ofInt(min, max);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Integer value = (Integer) animation.getAnimatedValue();
				ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
				// The view must already have layout params; the height is in pixels.
				layoutParams.height = value;
				view.setLayoutParams(layoutParams);
				view.invalidate();
				// The listener is read on every frame, so it can be set after construction.
				if(listener != null) {
					listener.onUpdate(value);
				}
			}
		});

	}

	public void cancel(){
		animator.cancel();
	}

	public void setHeightAnimListener(HeightAnimListener listener) {
		this.listener = listener;
	}

	public void start(int durtion){

		animator.setDuration(durtion).start();

	}

	public interface HeightAnimListener{
		void onUpdate(int value);
	}

}
