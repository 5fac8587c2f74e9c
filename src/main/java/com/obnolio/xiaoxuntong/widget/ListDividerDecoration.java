/*
 * Draws solid-colour dividers between RecyclerView items. getItemOffsets reserves size pixels
 * after every item, below it in vertical lists and to its right in horizontal ones. onDraw then
 * paints one rectangle into that gap for each attached child. skipLast leaves out the last
 * attached child, and offset narrows vertical-list dividers on both sides.
 */
package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/*
 * 默认分割线
 */

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

	private Paint paint;
	/**
	 * Only used by vertical lists, where it is subtracted from both the left and right edges of
	 * each divider.
	 */
	private int offset = 0;
	private int orientation = RecyclerView.VERTICAL;
	/**
	 * Divider thickness in pixels; it sets both the reserved gap and the drawn rectangle.
	 */
	private int size = 10;
	private boolean skipLast;

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param orientation
	 *            方向： vertical/horizontal
	 * @param size
	 *            分割线大小
	 * @param color
	 *            分割线颜色
	 * @param offset
	 *            横向偏移量(左右偏移)
	 */
	public ListDividerDecoration(Context context, int orientation, int size, int color,
			boolean skipLast, int offset) {
		this.orientation = orientation;
		// Rejects any orientation other than the two RecyclerView constants.
		if (orientation != RecyclerView.VERTICAL
				&& orientation != RecyclerView.HORIZONTAL) {
			throw new IllegalArgumentException("无效参数");
		}
		this.size = (int) TypedValue.applyDimension(this.size, 1, context.getResources()
				.getDisplayMetrics());
		paint = new Paint(Paint.ANTI_ALIAS_FLAG); // 抗锯齿
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);

		// The caller's value is stored as given, so no density conversion is applied to it.
		this.size = size;
		this.skipLast = skipLast;
		this.offset = offset;
	}

	/**
	 * 画纵向布局的分隔线
	 */
	private void drawHorizontalDividers(Canvas canvas, RecyclerView parent) {
		final int left = parent.getPaddingLeft() + offset;
		final int right = parent.getMeasuredWidth() - parent.getPaddingRight()
				- offset;
		// Counts children currently laid out, not adapter items, so with skipLast the divider is
		// left off the last child on screen.
		final int childCount = (skipLast ? parent.getChildCount() - 1 : parent
				.getChildCount());
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
					.getLayoutParams();
			// Fills the band reserved below the child; a child with bottom 200, margin 0 and size
			// 2 gets a rectangle from 200 to 202.
			int top = child.getBottom() + params.bottomMargin;
			int bottom = top + size;
			canvas.drawRect(left, top, right, bottom, paint);
		}
	}

	/**
	 * 画横向布局的分隔线
	 */
	private void drawVerticalDividers(Canvas canvas, RecyclerView parent) {
		final int top = parent.getPaddingTop();
		final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
		final int childCount = (skipLast ? parent.getChildCount() - 1 : parent
				.getChildCount());
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
					.getLayoutParams();
			// Same idea sideways: the rectangle starts after the child's right margin and is size
			// pixels wide.
			int left = child.getRight() + params.rightMargin;
			int right = left + size;
			canvas.drawRect(left, top, right, bottom, paint);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
			RecyclerView.State state) {
		// 设置偏移量
		if (orientation == RecyclerView.VERTICAL) {
			// The gap is reserved for every item, including the last, even when skipLast is set.
			outRect.set(0, 0, 0, size);
		} else {
			outRect.set(0, 0, size, 0);
		}
	}

	@Override
	public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
		// Vertical lists get horizontal lines, and horizontal lists get vertical lines.
		if (orientation == RecyclerView.VERTICAL) {
			// 纵向
			drawHorizontalDividers(canvas, parent);
		} else {
			// 横向
			drawVerticalDividers(canvas, parent);
		}
	}

	@Override
	public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		// Draws nothing over the items; the dividers are painted under them in onDraw.
		super.onDrawOver(c, parent, state);
	}

}
