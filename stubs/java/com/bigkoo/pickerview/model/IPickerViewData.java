/*
 * Stand-in for Android-PickerView's item type (com.contrarywind:Android-PickerView, not served):
 * an item of an options picker gives the text that the wheel shows.
 */
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
