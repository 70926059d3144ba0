// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves.
// A chart of line and bar data together (see BarLineChartBase): it keeps the data and settings it
// is given and draws no series; with no data it shows a short "no data" line, as the library does.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.highlight.ChartHighlighter;
import com.github.mikephil.charting.highlight.Highlight;

public class CombinedChart extends BarLineChartBase<CombinedData> {
    // The order in which the kinds of series are drawn.
    public enum DrawOrder { BAR, BUBBLE, LINE, CANDLE, SCATTER }

    private final Description description = new Description();
    private final ChartHighlighter highlighter = new ChartHighlighter(this);
    private DrawOrder[] drawOrder = DrawOrder.values();
    private boolean drawBarShadow;
    private boolean highlightFullBarEnabled;

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CombinedData getData() {
        return mData;
    }

    public Description getDescription() {
        return description;
    }

    public ChartHighlighter getHighlighter() {
        return highlighter;
    }

    public MarkerView getMarker() {
        return marker;
    }

    public DrawOrder[] getDrawOrder() {
        return drawOrder;
    }

    public void setDrawOrder(DrawOrder[] order) {
        this.drawOrder = order;
    }

    public void setDrawBarShadow(boolean enabled) {
        this.drawBarShadow = enabled;
    }

    public boolean isHighlightFullBarEnabled() {
        return highlightFullBarEnabled;
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
        this.highlightFullBarEnabled = enabled;
    }

    // The entry nearest to a touch point, or null while there is no data.
    public Highlight getHighlightByTouchPoint(float x, float y) {
        return mData == null ? null : highlighter.getHighlight(x, y);
    }
}
