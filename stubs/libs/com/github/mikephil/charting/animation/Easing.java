// Stand-in for MPAndroidChart's com.github.mikephil.charting.animation.Easing (MPAndroidChart is not
// served here): the names of the chart animation curves.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption { EaseOutBounce }
}
