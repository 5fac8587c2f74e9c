/*
 * Slides a view in or out by animating its LinearLayout bottom margin between its current value
 * and either zero or minus its height. The constructor reads the margin, picks the direction and
 * makes the view visible. Each frame of applyTransformation then writes an interpolated margin and
 * requests layout. The view must already be measured and carry LinearLayout.LayoutParams.
 */
package com.obnolio.xiaoxuntong.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class BottomSlideAnimation extends Animation {

	private View target;
	private int startMargin;
	private int endMargin;
	private LinearLayout.LayoutParams params;
	private boolean hideWhenDone = false;
	private boolean finished = false;

	/**
	 * 
	 * @param target
	 *            需要动画的View
	 * @param duration
	 *            动画时间长度
	 */
	public BottomSlideAnimation(View target, int duration) {
		setDuration(duration);
		this.target = target;
		params = (LinearLayout.LayoutParams) target.getLayoutParams();
		// A zero margin means the view is showing, so it slides out and is hidden at the end; for
		// example, height 120 gives an end margin of -120.
		hideWhenDone = params.bottomMargin == 0 ? true : false;
		startMargin = params.bottomMargin;
		endMargin = startMargin == 0 ? (0 - target.getHeight()) : 0;
		// 在开始动画之前，将此View可见化
		target.setVisibility(View.VISIBLE);
	}

	/**
	 * 使用动画时间内划过的百分比，应用特定于所需效果的位置和大小属性，实现此处的效果。此函数的结果取决于
	 * {@link Animation#getInterpolator() interpolator}
	 * 
	 * @param interpolatedTime
	 *            当前动画的已插入时间
	 * @param t
	 *            用于填入当前变换的Transformation对象
	 */
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1) {
			// Linear blend of the margins; from 0 toward -120 at time 0.5 this gives -60.
			params.bottomMargin = startMargin
					+ (int) ((endMargin - startMargin) * interpolatedTime);
			target.requestLayout();
		} else if (!finished) {
			// 如果动画完成
			params.bottomMargin = endMargin;
			target.requestLayout();
			if (hideWhenDone) {
				// 如果需要在完成后隐藏，则将View隐藏。
				target.setVisibility(View.GONE);
			}
			// Stops the final step from running again on later frames.
			finished = true;
		}
	}
}
