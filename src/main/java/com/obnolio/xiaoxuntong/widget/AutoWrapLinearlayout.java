/*
 * Arranges children in wrapping rows with fixed pixel gaps in place of LinearLayout's own layout.
 * onMeasure counts rows from each child's measured width plus 10, then sets the height to the row
 * count times (first child's height plus 8). onLayout repeats the same width sums to find each
 * child's row and x position. Both passes must use the same spacing numbers, or the measured
 * height will not match the rows laid out. Every row takes the height of child 0.
 */
package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动换行的表情控件Layout
 */

public class AutoWrapLinearlayout extends LinearLayout {
    public AutoWrapLinearlayout(Context context) {
        super(context);
    }

    public AutoWrapLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoWrapLinearlayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 记录每一行第一个子控件的下标
        List<Integer> list = new ArrayList<Integer>();

        // Row 0 always starts at child 0, so list.size() - 1 is the index of the current row.
        list.add(0);
        int mWitch = 0;//累加器

        for (int i = 0; i < getChildCount(); i++) {

            View view = getChildAt(i);

            LinearLayout.LayoutParams childParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            //这里的child.getMeasuredWidth()取childview的宽

            mWitch = mWitch + view.getMeasuredWidth() + 10;

            // Wraps against this view's own measured width. Example: width 200 with children 90
            // wide: the sums 100 and 200 fit, the third gives 300, so child 2 opens row 1 and the
            // sum restarts at 100.
            if(mWitch > getMeasuredWidth()){

                list.add(i);

                mWitch = view.getMeasuredWidth() + 10;//这里只是一个近似值误差范围+10

            }
            int line = list.size() - 1;

            int leftWidth = 0;
            // 记录当前行的宽度
            int startIndex = list.get(line);

            // Adds up the widths of the earlier children in the same row to get the x offset, so
            // each child costs one pass over its row.
            for (int j = startIndex; j < i; j++) {
                View leftView = getChildAt(j);
                leftWidth += leftView.getMeasuredWidth() + 10;
            }
            //给每个子控件进行布局
            int left = 0 +leftWidth+4;
            // Rows are spaced by child 0's height plus an 8 px gap, with a 4 px inset at the top
            // and left. In the example above, child 2 lands at left 4 and top (h + 8) + 4.
            int top = 0 +(getChildAt(0).getMeasuredHeight() + 8 )* line + 4;
            int right = left + view.getMeasuredWidth() ;
            int bottom = top + view.getMeasuredHeight();

            view.layout(left, top, right, bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //返回父控件的宽
        int widthsize = MeasureSpec.getSize(widthMeasureSpec);

        //返回父控件的Mode
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        //返回父控件的高
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        //返回父控件的Mode
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Height is only computed for AT_MOST and UNSPECIFIED. With EXACTLY, the parent's
            // height is kept and the children are only measured. Width always takes the spec size.
            if(heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
                int mWitch = 0;
                // Starts at 1 because there is at least one row whenever a child exists.
                int mheight = 1;
                //遍历所有的childview，并测量它们的宽高

                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if(child.getVisibility() == GONE){
                        continue;
                    }

                    LayoutParams childParams = (LayoutParams) child
                            .getLayoutParams();
                    //测量每一个child的宽和高
                    measureChild(child, widthMeasureSpec, heightMeasureSpec);
                    //累加child的宽加边距离
                    mWitch = mWitch + child.getMeasuredWidth() + 10;

                    // Uses the same wrap test as onLayout, but measures against the width from the
                    // spec, and skips GONE children.
                    if (mWitch > widthsize) {
                        //换行
                        mheight = mheight + 1;
                        //下一行从当前child的宽开始累加
                        mWitch = child.getMeasuredWidth() + 10;
                    }


                }

                LayoutParams childParams = (LayoutParams) getChildAt(0)
                        .getLayoutParams();


                // Example: two rows of 40 px children give (40 + 8) * 2 = 96. This value is used
                // even when the spec is AT_MOST.
                heightSize = (getChildAt(0).getMeasuredHeight() + 8 )* mheight;
            } else {
                measureChildren(widthMeasureSpec, heightMeasureSpec);
            }

            setMeasuredDimension(widthsize, heightSize);
        }
    }
}
