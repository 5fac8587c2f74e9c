/*
 * Dims the areas above and below a centered square whose side equals the view's width, leaving
 * that square clear.
 */
package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 用于遮掩被裁切的部分。
 * 目的是使得Layout中有一块透明区域，其他区域被半透明的阴影遮罩，达到剪切区域视觉效果。
 */

public class ClipView extends View {

    public ClipView(Context context) {
        super(context);
    }

    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // ARGB with alpha 0xaa, black at about two-thirds opacity.
        final int alphaColor = 0xaa000000;

        // Example: a 1080 x 1920 view gives top 420 and bottom 1500, a 1080 px square in the
        // middle.
        int top = (height - width) / 2;
        int bottom = (height + width) / 2;

        Paint paint = new Paint();
        // 上部分 自定义灰色透明度（#aa000000）
        paint.setColor(alphaColor);
        canvas.drawRect(0, 0, width, top, paint);
        // 下部分
        canvas.drawRect(0, bottom, width, height, paint);
    }
}
