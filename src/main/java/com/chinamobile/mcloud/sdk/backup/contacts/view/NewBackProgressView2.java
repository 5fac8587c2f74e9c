/*
 * Draws a circular progress indicator: a thin, pale full circle as the track and a thicker blue
 * arc whose start and sweep angles come from setParams. Both bounding rectangles are built on the
 * first onDraw from the view's size and kept after that.
 */
package com.chinamobile.mcloud.sdk.backup.contacts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.chinamobile.mcloud.sdk.base.util.SystemUtil;

public class NewBackProgressView2 extends View {

    private Paint paint;

    private Paint paintOut;

    /**
     * Stroke width of the track paint, and also the inset of the progress arc's rectangle.
     */
    private int mRingRadius;
    private int mRingRadiusOut;
    private RectF rt;
    private RectF rtOut;
    private float cx;
    private float cy;
    private Context context;

    public NewBackProgressView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewBackProgressView2(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        mRingRadius = SystemUtil.dip2px(context, 5);
        paint.setStrokeWidth(mRingRadius);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setAntiAlias(true);
        paint.setDither(true);

        paintOut = new Paint();
        paintOut.setStyle(Paint.Style.STROKE);
        mRingRadiusOut = SystemUtil.dip2px(context, 13);
        paintOut.setStrokeWidth(mRingRadiusOut);
        paintOut.setStrokeCap(Paint.Cap.BUTT);
        paintOut.setStrokeJoin(Paint.Join.MITER);
        paintOut.setAntiAlias(true);
        paintOut.setDither(true);
    }

    /**
     * Changes only the stroke width; the rectangles built on the first draw are not recomputed.
     */
    public void setRingRadius(int r) {
        mRingRadius = r;
        paint.setStrokeWidth(mRingRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Built once, so later size changes or setRingRadius calls do not move the arcs.
        if(null==rt){
            rt = new RectF();
            rt.left = mRingRadiusOut; //左上角x
            rt.top = mRingRadiusOut; //左上角y
            rt.right = getWidth() - mRingRadiusOut;// 右下角x
            rt.bottom = getHeight() - mRingRadiusOut; // 右下角y
            rtOut = new RectF();
            rtOut.left = mRingRadius; //左上角x
            rtOut.top = mRingRadius; //左上角y
            rtOut.right = getWidth() - mRingRadius;// 右下角x
            rtOut.bottom = getHeight() - mRingRadius; // 右下角y
        }

        // 绘制底下的背景环
        paint.setARGB(255,235,241,250);
        // Starts at -90 degrees, the top, and sweeps 360 degrees to give a closed circle.
        canvas.drawArc(rt, -90, 360, false, paint);
        // cx is the start angle and cy the sweep, both in degrees, measured clockwise from the 3
        // o'clock position.
        paintOut.setARGB(255,0,96,230);
        // 绘制实时进度环
        canvas.drawArc(rtOut, cx, cy, false, paintOut);
    }


    /**
     * Only stores the angles and does not invalidate, so the arc changes on the next redraw.
     */
    public void setParams(float cxL,float cyL){
        cx=cxL;
        cy=cyL;
    }
}
