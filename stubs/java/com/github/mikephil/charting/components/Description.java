/* Stands in for MPAndroidChart (not served): the chart's description text, off or on. */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
