// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves.
// What a line chart draws: a line series.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
