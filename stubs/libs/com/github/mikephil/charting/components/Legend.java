// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend (MPAndroidChart is
// not served here): keeps the legend's form and position.
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendForm { CIRCLE }

    public enum LegendPosition { LEFT_OF_CHART }

    private LegendForm form;
    private LegendPosition position;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setPosition(LegendPosition position) {
        this.position = position;
    }
}
