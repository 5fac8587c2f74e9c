/*
 * Measures the grid with an AT_MOST height too large to bind, so it takes the height of all its
 * rows rather than what a scrolling parent offers.
 */
package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView嵌套ScrollView会显示不全，，只显示一行的数据。 
 * 在ScrollView中嵌套一个自定义的GridView（ExpandedGridView类），可全部显示GridView中的数据内容。
 */
public class ExpandedGridView extends GridView {
	
	public ExpandedGridView(Context context) {
		super(context);
	}

	public ExpandedGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandedGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 重写onMeasure方法控制高度
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting right by two keeps the size within the 30 bits a MeasureSpec holds beside its
		// mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
