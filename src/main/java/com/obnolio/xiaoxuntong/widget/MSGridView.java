/*
 * A GridView that, when its height is wrap_content, measures against an almost unbounded AT_MOST
 * height so that every row is laid out at full size.
 */
package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MSGridView extends GridView {

	public MSGridView(Context context) {
		super(context);
	}

	public MSGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MSGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// 高度为wrap_content时展开全部内容
		int expandSpec;
		if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
			// Shifting by 2 keeps the size within the 30 bits that MeasureSpec leaves next to its
			// two mode bits.
			expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
					View.MeasureSpec.AT_MOST);
		} else {
			expandSpec = heightMeasureSpec;
		}

		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
