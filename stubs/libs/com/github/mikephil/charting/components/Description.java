// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description (MPAndroidChart
// is not served here): keeps whether the chart description is enabled.
package com.github.mikephil.charting.components;

public class Description {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
