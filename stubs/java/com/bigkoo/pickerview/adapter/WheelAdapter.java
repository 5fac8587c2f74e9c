// Stand-in for Android-PickerView's WheelAdapter (com.bigkoo.pickerview, not served): the items a
// WheelView shows.
package com.bigkoo.pickerview.adapter;

public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
