/*
 * Gives a plain TextView a height computed from its text, not from the space a scrolling parent
 * offers. onMeasure runs the normal measure, then, if a Layout exists, overrides only the height.
 * computeHeight estimates wrapped rows as measured text width divided by usable width, adds the
 * count of newline characters, and multiplies by font height plus extra line spacing. Compound
 * padding is added on top.
 */
package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 一个能自动设置高度的TextView类，主要用于在ScrollView中嵌套TextView的情况。
 * Android控件中ScrollView中嵌套ListView、EditText和TextView只会显示一行的数据，
 * 导致内容显示不完整。在ScrollView中嵌套自定义的ExpandedTextView类可全部显示数据内容。
 */
public class ExpandedTextView extends TextView {
	private Context context;

	public ExpandedTextView(Context context) {
		super(context);
		this.context = context;
	}

	public ExpandedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ExpandedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	private float computeHeight(String content, int heightMode) {
		float maxWidth = getMeasuredWidth();
		float screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// getParent() must return a ViewGroup; a null or other parent makes this line throw.
		float parentPaddingLeft = ((ViewGroup) getParent()).getPaddingLeft();
		float parentPaddingRight = ((ViewGroup) getParent()).getPaddingRight();
		int newLine = 0;

		if (content.contains("\n")) {
			// The -1 limit keeps trailing empty strings, so "a\nb\n" gives 3 parts and counts 2
			// breaks.
			newLine = content.split("\n", -1).length - 1;// 计算换行符
		}
		int mRow;
		// For heightMode 0 (MeasureSpec.UNSPECIFIED) the screen width stands in for the view
		// width. E.g. text 2500px wide over 1080 - 80 = 1000px usable gives ceil(2.5) = 3 rows.
		if (heightMode == 0) {// 存放无论怎么样都不会超过屏幕宽度的widgt(如ScrollView)
			mRow = (int) Math.ceil(getPaint().measureText(content) / (screenWidth - getPaddingLeft() - parentPaddingLeft - parentPaddingRight - getPaddingRight()));
		} else {
			mRow = (int) Math.ceil(getPaint().measureText(content) / (maxWidth - getPaddingLeft() - getPaddingRight()));
		}
		float lineSpace = getLineSpacingExtra();// 代表行距，也即行与行的间距
		float heightPerLine = getPaint().getFontMetrics().descent - getPaint().getFontMetrics().ascent;

		// Spacing is added once per row, last row included. E.g. 3 rows + 2 breaks at 40px height
		// and 4px spacing give 5 × 44 = 220px.
		return (mRow + newLine) * heightPerLine + lineSpace * (mRow + newLine);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int mode = MeasureSpec.getMode(heightMeasureSpec);

		if (null == getLayout()) {
			return;
		}

		int resultHeight = (int) Math.ceil(computeHeight(getText().toString(), mode)) + getCompoundPaddingTop() + getCompoundPaddingBottom();
		setMeasuredDimension(getMeasuredWidth(), resultHeight);
	}

}
