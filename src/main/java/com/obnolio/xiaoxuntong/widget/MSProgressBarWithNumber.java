/*
 * Draws a centred text label over a ProgressBar: the progress with a percent sign once it is above
 * zero, otherwise a readable size from the byte count given to setCurrentSize. Every constructor
 * chains to the four-argument one. That constructor builds the black anti-aliased paint sized from
 * a dimension resource, and onDraw paints the label on top of the bar on each draw.
 */
package com.obnolio.xiaoxuntong.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.obnolio.xiaoxuntong.AppResources;

/**
 * @description:带数字的ProgressBar
 */
public class MSProgressBarWithNumber extends ProgressBar {

    /**
     * 画笔,包含了画几何图形、文本等的样式和颜色信息.
     */
    private Paint paint;

    /**
     * 当前已下载文件大小
     */
    private long currentSize = 0;

    /**
     * 上下左右四个点的坐标信息
     */
    private Rect textBounds = new Rect();

    public MSProgressBarWithNumber(Context context) {
        this(context, null);
    }

    public MSProgressBarWithNumber(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MSProgressBarWithNumber(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MSProgressBarWithNumber(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        int textsize = getResources().getDimensionPixelSize(AppResources.DimenRes.progressbar_text_dimen);

        // 生成画笔
        paint = new Paint();
        // 画笔的颜色
        paint.setColor(Color.BLACK);
        // 设置是否抗锯齿
        paint.setAntiAlias(true);
        // 设置文字的大小
        paint.setTextSize(textsize);
    }

    /**
     * 在进度条中央绘制文字
     *
     * @param canvas 画布
     * @param text   文字内容
     */
    private void drawProgressText(Canvas canvas, String text) {
        // 获取给定文字的上下左右四个点的坐标信息
        paint.getTextBounds(text, 0, text.length(), textBounds);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Centres the font's top-to-bottom box vertically. With height 100, top -40 and bottom 10,
        // baseline is (100-10-40)/2+40 = 65, so the glyphs span 25 to 75.
        int baseline = (getHeight() - fm.bottom + fm.top) / 2 - fm.top;
        // The horizontal start uses textBounds.right as the text width: width 200 and right 60
        // give x = 70.
        canvas.drawText(text, (getWidth() - textBounds.right) / 2, baseline, paint);
    }

    /**
     * 获取文件大小
     */
    private String getDownloadSizeTip() {
        String SizeTip = "";
        // Thresholds are strict, so exactly 1024 bytes shows as 1024.00 BYTES and 1,572,864 as
        // 1.50 MB. Zero or negative sizes give an empty label. String.format uses the default
        // locale, so the decimal separator may differ.
        if (currentSize > 1024 * 1024) {
            SizeTip = String.format("%.2f MB", (float) currentSize * 1.0f / (1024 * 1024));
        } else if (currentSize > 1024) {
            SizeTip = String.format("%.2f KB", (float) currentSize * 1.0f / (1024));
        } else if (currentSize > 0) {
            SizeTip = String.format("%.2f BYTES", (float) currentSize);
        } else {
            SizeTip = "";
        }
        return SizeTip;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 文字内容
        String text = "";
        if (getProgress() > 0) {
            text = getProgress() + "%";
        } else {
            text = getDownloadSizeTip();
        }
        drawProgressText(canvas, text);
    }

    /**
     * 更新已下载文件大小
     *
     * @param size 已下载文件大小
     */
    public void setCurrentSize(long size) {
        this.currentSize = size;
        // postInvalidate lets a download thread update the size without switching to the UI
        // thread.
        postInvalidate();
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
    }
}
