/*
 * A wheel-picker adapter over the consecutive integers from minValue to maxValue inclusive, each
 * labelled with the number and then the suffix. The one-argument constructor uses 7 to 60, which
 * gives 54 items. With suffix "天", index 0 is "7天".
 */
package com.obnolio.xiaoxuntong.adapter2;

import com.bigkoo.pickerview.adapter.WheelAdapter;

public class NumberWheelAdapter implements WheelAdapter {

    private int minValue;
    private int maxValue;
    private String suffix;

    public NumberWheelAdapter(int minValue, int maxValue, String suffix) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.suffix = suffix;
    }

    public NumberWheelAdapter(String suffix) {
        this(7, 60, suffix);
    }

    public int indexOfLabel(String label) {
        // Reverses formatItem by removing every occurrence of the suffix and subtracting minValue.
        // A label that does not leave an integer behind throws NumberFormatException.
        return Integer.parseInt(label.replace(suffix, "")) - minValue;
    }

    public String formatItem(int index) {
        // Returns null for an index outside 0 to count - 1.
        return index >= 0 && index < getItemsCount() ? String.valueOf(minValue + index).concat(suffix) : null;
    }

    @Override
    public Object getItem(int position) {
        return formatItem(position);
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public int indexOf(Object o) {
        return indexOfLabel((String) o);
    }
}
