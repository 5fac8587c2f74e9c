/*
 * Draws a clipping overlay for choosing a portrait: everything outside a centered square whose
 * side equals the view width is shaded translucent black, and the square gets a white outline.
 * Corner points are recomputed on every draw from the current size.
 */
package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

/**
 * 
 *          用来选择头像新建或更改原有头像的头像选择区域View
 */
public class PortraitClipView extends View {

    private Paint paint = null;

    private int width = 0;

    private int height = 0;

    private Point topLeft = null;

    private Point topRight = null;

    private Point bottomLeft = null;

    private Point bottomRight = null;

    public PortraitClipView(Context context) {
        this(context, null);
    }

    public PortraitClipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PortraitClipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();

        topLeft = new Point();
        bottomRight = new Point();
        bottomLeft = new Point();
        topRight = new Point();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        width = getWidth();
        height = getHeight();
        // Example: 1080 x 1920 gives topY 420, so the square spans y 420 to 1500; if the view is
        // wider than tall, topY is negative.
        int topY = (height - width) / 2;
        
        paint.setColor(0xAA000000);

        paint.setStyle(Paint.Style.FILL);

        paint.setAntiAlias(true);
        
        topLeft.x = 1;
        topLeft.y = topY;
        
        bottomRight.x = width - 1;
        bottomRight.y = topY + width;
        
        bottomLeft.x = 1;
        bottomLeft.y = bottomRight.y;
        
        topRight.x = bottomRight.x;
        topRight.y = topY;

        canvas.drawRect(0, 0, width, topY, paint);
        canvas.drawRect(0, bottomRight.y, width, height, paint);

        // The side strips are one pixel wide, reaching only to the outline at x 1 and width - 1.
        canvas.drawRect(0, topLeft.y, bottomLeft.x, bottomLeft.y, paint);
        canvas.drawRect(topRight.x, topRight.y, width, bottomRight.y, paint);
        
        paint.setStyle(Paint.Style.STROKE);

        paint.setColor(0xffffffff);

        canvas.drawRect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y, paint);

    }

}
