// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves.
package com.github.mikephil.charting.data;


import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineData extends ChartData<LineDataSet> {
    public LineData(ILineDataSet... dataSets) {
        for (ILineDataSet set : dataSets) {
            addDataSet((LineDataSet) set);
        }
    }
}
