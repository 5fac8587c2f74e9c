/*
 * Dims the direct children of this frame layout to 40% opacity while it is pressed or focused and
 * restores full opacity otherwise. The framework calls drawableStateChanged on each press, release
 * or focus change.
 */
package com.chinamobile.mcloud.sdk.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 统一实现按压效果
 */
public class CloudSdkClickEffectLayout extends FrameLayout {

	public CloudSdkClickEffectLayout(@NonNull Context context) {
		super(context);
	}

	public CloudSdkClickEffectLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public CloudSdkClickEffectLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Only direct children get an alpha, and deeper views are drawn under their parent's alpha;
	 * for example a pressed layout with two children sets both to 0.4.
	 */
	private void changeDrawableState() {
		boolean pressedOrFocused = isPressed() || isFocused();
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View childView = getChildAt(i);
			if (pressedOrFocused) {
				childView.setAlpha(0.4f);
			} else {
				childView.setAlpha(1f);
			}
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Runs after the superclass has updated the drawable state, so isPressed and isFocused
		// already hold the new state.
		changeDrawableState();
	}
}
