// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves.
// What x and y axes share: labels, grid lines, range, step, limit lines and the label formatter.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Only stores the step; unlike MPAndroidChart, whose setGranularity also turns granularity on,
 * this stub leaves it off until setGranularityEnabled(true).
 */
public abstract class AxisBase extends ComponentBase {
    private boolean drawLabels = true;
    private boolean drawGridLines = true;
    // NaN: the range follows the data.
    private float axisMinimum = Float.NaN;
    private float axisMaximum = Float.NaN;
    private float granularity = 1f;
    private boolean granularityEnabled;
    private final List<LimitLine> limitLines = new ArrayList<>();
    private ValueFormatter valueFormatter = new ValueFormatter() {
    };

    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public void setAxisMinimum(float min) {
        this.axisMinimum = min;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    public void setAxisMaximum(float max) {
        this.axisMaximum = max;
    }

    public float getGranularity() {
        return granularity;
    }

    /**
     * Only stores the step; unlike MPAndroidChart, whose setGranularity also turns granularity on,
     * this stub leaves it off until setGranularityEnabled(true).
     */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setGranularityEnabled(boolean enabled) {
        this.granularityEnabled = enabled;
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public void removeAllLimitLines() {
        limitLines.clear();
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    /**
     * A null formatter is kept as null here, whereas the library puts its default axis formatter
     * in its place.
     */
    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    // The older formatter, asked with this axis.
    public void setValueFormatter(final IAxisValueFormatter formatter) {
        final AxisBase axis = this;
        setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return formatter.getFormattedValue(value, axis);
            }
        });
    }
}
