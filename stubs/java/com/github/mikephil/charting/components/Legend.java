/* Stands in for MPAndroidChart (not served): the chart's legend, off or on. */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
