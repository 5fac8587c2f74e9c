/* Stands in for MPAndroidChart (not served): the slices of a pie, their colours (taken in turn)
   and the gap between them. */
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet {
    private final List<PieEntry> entries;
    private final String label;
    private int[] colors = {0xff4a90d9};
    private float sliceSpace;
    private boolean autoDisableSliceSpacing;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    public void setColors(int... colors) {
        this.colors = colors;
    }

    public int getColor(int index) {
        return colors[index % colors.length];
    }

    /** The gap between slices in dp. */
    public void setSliceSpace(float sliceSpace) {
        this.sliceSpace = sliceSpace;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    /** Drops the gap where a slice is too thin to keep it. */
    public void setAutomaticallyDisableSliceSpacing(boolean auto) {
        this.autoDisableSliceSpacing = auto;
    }

    public boolean isAutomaticallyDisableSliceSpacingEnabled() {
        return autoDisableSliceSpacing;
    }
}
