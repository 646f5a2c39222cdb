// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.Entry (MPAndroidChart is not
// served here): one chart value with its x, its y and an attached object.
package com.github.mikephil.charting.data;

public class Entry {

    private float x;
    private float y;
    private Object data;

    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }

    /** "Entry, x: <x> y: <y>"; CGraph reads the value back from this text. */
    @Override
    public String toString() {
        return "Entry, x: " + x + " y: " + y;
    }
}
