package com.chinamobile.mcloud.sdk.family.widget.tag;

import java.util.List;

public class TagStackLabel {
    public String onLabelClickListener;
    public List<String> labels;
    public boolean firstLabel;
    public void setFirstLabel(boolean firstLabel) { this.firstLabel = firstLabel; }
    public void setLabels(List<String> labels) { this.labels = labels; }
    public void setSelectMode(boolean a0, List<String> a1) {}
    public void setOnLabelClickListener(String onLabelClickListener) { this.onLabelClickListener = onLabelClickListener; }
}
