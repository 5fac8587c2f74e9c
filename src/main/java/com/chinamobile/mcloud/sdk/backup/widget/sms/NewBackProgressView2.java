/*
 * Draws a circular progress ring: a full light track drawn with a thin round-capped stroke, and
 * over it a thicker blue arc whose start and sweep angles come from setParams. init builds both
 * paints once. onDraw builds the two bounding rectangles on its first call, from the view's size
 * and the two stroke widths, then reuses them. setParams and setRingRadius only change state, so
 * the caller must trigger a redraw for the change to show.
 */
package com.chinamobile.mcloud.sdk.backup.widget.sms;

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
    private int mRingRadius;
    private int mRingRadiusOut;
    private Context context;
    private float cy;
    private float cx;
    private RectF rt;
    private RectF rtOut;
    
    public NewBackProgressView2(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        init(context);
    }
    
    public NewBackProgressView2(Context context) 
    {
        super(context);
        init(context);
    }
    
    private void init(Context context)
    {
        this.context = context;
        
        paint =new Paint();  
        paint.setStyle(Paint.Style.STROKE); 
        mRingRadius = SystemUtil.dip2px(context, 5);
        paint.setStrokeWidth(mRingRadius); 
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setAntiAlias(true);  //设置画笔为抗锯齿
        paint.setDither(true); //设置画笔为防抖动
        
        
        paintOut =new Paint();  
        paintOut.setStyle(Paint.Style.STROKE); 
        mRingRadiusOut = SystemUtil.dip2px(context, 13);
        paintOut.setStrokeWidth(mRingRadiusOut); 
        paintOut.setStrokeCap(Paint.Cap.BUTT);
        paintOut.setStrokeJoin(Paint.Join.MITER);
        paintOut.setAntiAlias(true);  //设置画笔为抗锯齿
        paintOut.setDither(true); //设置画笔为防抖动
        
    }


    @Override
    protected void onDraw(Canvas canvas) 
    {
        super.onDraw(canvas);
        
        // The rectangles are fixed on the first draw, so a later size change or setRingRadius call
        // does not move them. Each rectangle is inset by the other paint's stroke width.
        if(rt==null)
        {
            rt = new RectF(mRingRadiusOut, mRingRadiusOut, getWidth()-mRingRadiusOut, getHeight()-mRingRadiusOut); 
            rtOut = new RectF(mRingRadius, mRingRadius, getWidth()-mRingRadius, getHeight()-mRingRadius); 
        }
        
        paint.setARGB(255, 235, 241, 250);  
        canvas.drawArc(rt, -90, 360, false, paint); 
        
        paintOut.setARGB(255, 0, 96, 230); 
        // The arguments are start and sweep angles in degrees, with 0 at three o'clock and
        // clockwise positive; for example, setParams(-90, 180) draws the right half of the ring
        // from the top down to the bottom.
        canvas.drawArc(rtOut, cx, cy, false, paintOut); 
        
    }
    
    public void setParams(float cx, float cy)
    {
        this.cx = cx;
        this.cy = cy;
    }
    public void setRingRadius(int mRingRadius) {
        this.mRingRadius = mRingRadius;
        paint.setStrokeWidth(this.mRingRadius); 
    }
}
