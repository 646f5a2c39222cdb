// Stand-in for MPAndroidChart's com.github.mikephil.charting.highlight.Highlight (MPAndroidChart is
// not served here): the selection handed to OnChartValueSelectedListener; CGraph reads nothing from it.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
