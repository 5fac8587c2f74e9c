/*
 * Plain holder pairing a label string with an int count.
 */
package com.obnolio.xiaoxuntong.model.tags;

public class LabelCount {
    public String label;
    public int count;
}
