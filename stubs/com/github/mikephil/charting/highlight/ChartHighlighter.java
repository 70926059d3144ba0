// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves.
// Picks the entry whose x is nearest to a touch point. The chart's x values are taken to span its
// width evenly from the smallest to the largest x in the data.
package com.github.mikephil.charting.highlight;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

/**
 * Maps the touch x linearly from the view width onto the data's x range, ignoring chart offsets
 * and zoom, and picks the nearest x whatever y is; MPAndroidChart converts pixels through the
 * chart's transformer instead.
 */
public class ChartHighlighter {
    private final CombinedChart chart;

    public ChartHighlighter(CombinedChart chart) {
        this.chart = chart;
    }

    public Highlight getHighlight(float x, float y) {
        CombinedData data = chart.getData();
        if (data == null || chart.getWidth() == 0) return null;
        List<ChartData<?>> all = data.getAllData();
        float min = Float.POSITIVE_INFINITY, max = Float.NEGATIVE_INFINITY;
        for (ChartData<?> sub : all) {
            for (DataSet<?> set : sub.getDataSets()) {
                for (int i = 0; i < set.getEntryCount(); i++) {
                    min = Math.min(min, set.getEntryForIndex(i).getX());
                    max = Math.max(max, set.getEntryForIndex(i).getX());
                }
            }
        }
        float xValue = min + (max - min) * x / chart.getWidth();
        Highlight nearest = null;
        float nearestDistance = Float.POSITIVE_INFINITY;
        for (int d = 0; d < all.size(); d++) {
            List<? extends DataSet<?>> sets = all.get(d).getDataSets();
            for (int s = 0; s < sets.size(); s++) {
                DataSet<?> set = sets.get(s);
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    float distance = Math.abs(e.getX() - xValue);
                    if (distance < nearestDistance) {
                        nearestDistance = distance;
                        nearest = new Highlight(e.getX(), e.getY(), x, y, s, -1, set.getAxisDependency());
                        nearest.setDataIndex(d);
                    }
                }
            }
        }
        return nearest;
    }
}
