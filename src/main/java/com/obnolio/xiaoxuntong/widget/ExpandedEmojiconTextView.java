/*
 * Replaces the height the superclass measures with one estimated from the view's own text, so all
 * of it shows inside a scrolling parent. onMeasure lets the superclass measure first. Once a text
 * layout exists, it sets the height to computeHeight plus compound padding. computeHeight takes
 * rows as total text width over usable width, adds one row per newline, and gives each row the
 * font height plus extra line spacing.
 */
package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.obnolio.library.emoji.view.EmojiconTextView;

/**
 * 一个能自动设置高度的TextView类，主要用于在ScrollView中嵌套TextView的情况。
 * 这里处理表情包，内嵌EmojiconTextView。
 */
public class ExpandedEmojiconTextView extends EmojiconTextView {
	private Context context;

	public ExpandedEmojiconTextView(Context context) {
		super(context);
		this.context = context;
	}

	public ExpandedEmojiconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ExpandedEmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	private float computeHeight(String content, int heightMode) {
		float maxWidth = getMeasuredWidth();
		float screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// The parent must be a ViewGroup, or the cast throws.
		float parentPaddingLeft = ((ViewGroup) getParent()).getPaddingLeft();
		float parentPaddingRight = ((ViewGroup) getParent()).getPaddingRight();
		int newLine = 0;

		if (content.contains("\n")) {
			newLine = content.split("\n", -1).length - 1;// 计算换行符
		}
		int mRow;
		// Mode 0 is MeasureSpec.UNSPECIFIED. Usable width is then the screen width less own and
		// parent padding, e.g. 1080 - 4 × 20 = 1000px.
		if (heightMode == 0) {// 存放无论怎么样都不会超过屏幕宽度的widgt(如ScrollView)
			mRow = (int) Math.ceil(getPaint().measureText(content) / (screenWidth - getPaddingLeft() - parentPaddingLeft - parentPaddingRight - getPaddingRight()));
		} else {
			mRow = (int) Math.ceil(getPaint().measureText(content) / (maxWidth - getPaddingLeft() - getPaddingRight()));
		}
		float lineSpace = getLineSpacingExtra();// 代表行距，也即行与行的间距
		float heightPerLine = getPaint().getFontMetrics().descent - getPaint().getFontMetrics().ascent;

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
