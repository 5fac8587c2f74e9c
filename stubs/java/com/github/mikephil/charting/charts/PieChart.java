/* Stands in for MPAndroidChart's PieChart (com.github.PhilJay:MPAndroidChart, not served): a View
   that draws the slices of its PieData as a ring or pie, with a hole, the centre text and,
   when asked, each slice's share. Rotation and tap highlighting are kept as flags only: this
   stand-in takes no touches. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private PieData data;
    private CharSequence centerText = "";
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean rotationEnabled = true;
    private boolean highlightPerTapEnabled = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    /** Percent of the radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /** Percent of the radius; the half-transparent ring around the hole. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    public void setData(PieData data) {
        this.data = data;
    }

    public PieData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy);
        if (data != null && radius > 0) {
            PieDataSet set = data.getDataSet();
            List<PieEntry> entries = set.getEntries();
            float total = 0;
            for (PieEntry e : entries) {
                total += e.getValue();
            }
            RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
            float space = (float) Math.toDegrees(set.getSliceSpace() * getResources().getDisplayMetrics().density / radius);
            float angle = -90f;
            for (int i = 0; i < entries.size() && total > 0; i++) {
                float sweep = entries.get(i).getValue() / total * 360f;
                float gap = set.isAutomaticallyDisableSliceSpacingEnabled() && sweep <= space * 2 ? 0 : space;
                paint.setColor(set.getColor(i));
                if (sweep - gap > 0) {
                    canvas.drawArc(oval, angle + gap / 2, sweep - gap, true, paint);
                }
                if (data.isDrawValuesEnabled() && sweep > 0) {
                    double mid = Math.toRadians(angle + sweep / 2);
                    float r = radius * (1 + holeRadius / 100f) / 2;
                    textPaint.setColor(Color.WHITE);
                    textPaint.setTextSize(radius / 6);
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(Math.round(sweep / 3.6f) + "%", cx + (float) Math.cos(mid) * r, cy + (float) Math.sin(mid) * r, textPaint);
                }
                angle += sweep;
            }
            if (transparentCircleRadius > holeRadius) {
                paint.setColor(0x64ffffff);
                canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
            }
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
        }
        if (centerText.length() > 0) {
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(radius > 0 ? radius / 5 : 24);
            textPaint.setTextAlign(Paint.Align.LEFT);
            int width = (int) Math.max(1, radius * 2 * holeRadius / 100f);
            StaticLayout layout = new StaticLayout(centerText, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            canvas.save();
            canvas.translate(cx - width / 2f, cy - layout.getHeight() / 2f);
            layout.draw(canvas);
            canvas.restore();
        }
    }
}
