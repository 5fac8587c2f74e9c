/*
 * Plain holder of a label, its value string and an int count.
 */
package com.obnolio.xiaoxuntong.model.tags;

public class LabelInfo {
    public String label;
    public String value;
    public int count;
}
