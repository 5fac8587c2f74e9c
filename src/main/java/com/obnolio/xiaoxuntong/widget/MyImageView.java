/*
 * Image view that reports its measured width and height to an optional listener after each measure
 * pass, so callers can size content once real dimensions are known.
 */
package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView {
	private OnMeasureListener measureListener;

	public interface OnMeasureListener {
		void onMeasured(int width, int height);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Runs after super, so getMeasured* hold this pass's values; it may fire several times per
		// layout.
		if (measureListener != null) {
			measureListener.onMeasured(getMeasuredWidth(), getMeasuredHeight());
		}
	}

	public void setOnMeasureListener(OnMeasureListener pListener) {
		this.measureListener = pListener;
	}

}
