// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves.
// A point in pixels (the marker offsets).
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x;
    public float y;
}
