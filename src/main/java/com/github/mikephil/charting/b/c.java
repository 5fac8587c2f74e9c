/*
 * Builds rectangles for horizontal bars: it walks entries like its parent, but maps the value axis
 * to left and right and the x position to top and bottom. Each rectangle adds four floats through
 * the inherited a(left, top, right, bottom), and a() runs once after every entry.
 */
package com.github.mikephil.charting.b;

import com.github.mikephil.charting.data.BarEntry;

public class c extends b_2 {

    /**
     * @param size           the size of the buffer
     * @param dataSetCount   the count of the DataSets
     * @param containsStacks whether stacked entries are split into their values
     */
    public c(int size, int dataSetCount, boolean containsStacks) {
        super(size, dataSetCount, containsStacks);
    }

    @Override
    public void a(com.github.mikephil.charting.e.b.a_2 data) {

        // Since i is compared with a float, a fractional product rounds up: 10 entries times 0.55
        // gives 5.5, so entries 0 to 5 are read.
        float size = data.v() * c;

        float barWidthHalf = this.k / 2f;

        for (int i = 0; i < size; i++) {

            BarEntry e = data.d(i);

            if(e == null)
                continue;

            float x = e.i();
            float y = e.b();
            float[] vals = e.a();

            // A single bar when stacks are not split or the entry has no stacked values.
            if (!this.i || vals == null) {

                float left, right, bottom, top;

                // For y = 3, right 3 and left 0; with j set, left 3 and right 0.
                if (j) {
                    left = y >= 0 ? y : 0;
                    right = y <= 0 ? y : 0;
                } else {
                    right = y >= 0 ? y : 0;
                    left = y <= 0 ? y : 0;
                }

                // Bar thickness is centred on x: x = 2 with width 0.8 gives top 2.4 and bottom
                // 1.6.
                top = x + barWidthHalf;
                bottom = x - barWidthHalf;

                // multiply the height of the rect with the phase
                if (right > 0)
                    right *= d;
                else
                    left *= d;


                a(left, top, right, bottom);

            } else {

                float posY = 0f;
                // Positive values stack upward from 0; negative ones from -e.f() toward zero. For
                // vals {2, -1, 3} with e.f() = 1, the spans are 0..2, -1..0 and 2..5.
                float negY = -e.f();
                float yStart = 0f;

                // fill the stack
                for (int k = 0; k < vals.length; k++) {

                    float value = vals[k];
                    // Zero counts as positive here and yields a zero-width rectangle at posY,
                    // unlike the parent's special zero case.
                    if (value >= 0.0f) {
                        y = posY;
                        yStart = posY + value;
                        posY = yStart;
                    } else {
                        y = negY;
                        yStart = negY + Math.abs(value);
                        negY += Math.abs(value);
                    }

                    float left, right, bottom, top;

                    if (j) {
                        left = y >= yStart ? y : yStart;
                        right = y <= yStart ? y : yStart;
                    } else {
                        right = y >= yStart ? y : yStart;
                        left = y <= yStart ? y : yStart;
                    }

                    // multiply the height of the rect with the phase
                    left *= d;
                    // Stacked rectangles scale both ends, while a single bar scales only the end
                    // away from zero.
                    right *= d;

                    top = x + barWidthHalf;
                    bottom = x - barWidthHalf;

                    a(left, top, right, bottom);
                }
            }
        }

        a();
    }
}
