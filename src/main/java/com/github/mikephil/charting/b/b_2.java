package com.github.mikephil.charting.b;

import com.github.mikephil.charting.data.BarEntry;

public class b_2 extends a_2<com.github.mikephil.charting.e.b.a_2> {

    // index of the data set this buffer holds the entries for
    protected int g = 0;
    // count of the data sets
    protected int h = 1;
    // whether stacked entries are split into their values
    protected boolean i = false;
    // whether the bars are inverted
    protected boolean j = false;
    // width of the bars
    protected float k = 1f;


    /**
     * @param size           the size of the buffer
     * @param dataSetCount   the count of the DataSets
     * @param containsStacks whether stacked entries are split into their values
     */
    public b_2(int size, int dataSetCount, boolean containsStacks) {
        super(size);
        this.h = dataSetCount;
        this.i = containsStacks;
    }

    /**
     * Sets the index of the dataset for which the buffer will contain the entries.
     */
    public void a(int index) {
        g = index;
    }

    public void a(com.github.mikephil.charting.e.b.a_2 data) {

        float size = data.v() * c;

        float barWidthHalf = this.k / 2f;

        for (int i = 0; i < size; i++) {

            BarEntry e = data.d(i);

            if(e == null)
                continue;

            float x = e.i();
            float y = e.b();
            float[] vals = e.a();

            if (!this.i || vals == null) {

                float left = x - barWidthHalf;
                float right = x + barWidthHalf;
                float bottom, top;

                if (j) {
                    bottom = y >= 0 ? y : 0;
                    top = y <= 0 ? y : 0;
                } else {
                    top = y >= 0 ? y : 0;
                    bottom = y <= 0 ? y : 0;
                }

                // multiply the height of the rect with the phase
                if (top > 0)
                    top *= d;
                else
                    bottom *= d;

                a(left, top, right, bottom);

            } else {

                float posY = 0f;
                float negY = -e.f();
                float yStart = 0f;

                // fill the stack
                for (int k = 0; k < vals.length; k++) {

                    float value = vals[k];

                    if (value == 0.0f && (posY == 0.0f || negY == 0.0f)) {
                        // zero value while the positive or negative stack is still empty
                        y = value;
                        yStart = y;
                    } else if (value >= 0.0f) {
                        y = posY;
                        yStart = posY + value;
                        posY = yStart;
                    } else {
                        y = negY;
                        yStart = negY + Math.abs(value);
                        negY += Math.abs(value);
                    }

                    float left = x - barWidthHalf;
                    float right = x + barWidthHalf;
                    float bottom, top;

                    if (j) {
                        bottom = y >= yStart ? y : yStart;
                        top = y <= yStart ? y : yStart;
                    } else {
                        top = y >= yStart ? y : yStart;
                        bottom = y <= yStart ? y : yStart;
                    }

                    // multiply the height of the rect with the phase
                    top *= d;
                    bottom *= d;

                    a(left, top, right, bottom);
                }
            }
        }

        a();
    }

    /**
     * Sets the width of the bars.
     */
    public void a(float barWidth) {
        this.k = barWidth;
    }

    protected void a(float left, float top, float right, float bottom) {
        b[a++] = left;
        b[a++] = top;
        b[a++] = right;
        b[a++] = bottom;
    }

    public void a(boolean inverted) {
        this.j = inverted;
    }
}
