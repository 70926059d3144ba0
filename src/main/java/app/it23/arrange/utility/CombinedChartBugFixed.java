/*
 * Extends the MPAndroidChart combined chart to change how a touch point becomes a highlight. With
 * no data nothing is highlighted. Otherwise the highlighter's result is used, and when full-bar
 * highlighting is on it is rebuilt as a copy.
 */
package app.it23.arrange.utility;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * The bug occur in {@link CombinedChart#getHighlightByTouchPoint(float, float)}
 */
public class CombinedChartBugFixed extends CombinedChart {
    public CombinedChartBugFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {

        if (mData == null) {
            return null;
        } else {
            Highlight h = getHighlighter().getHighlight(x, y);
            if (h != null && isHighlightFullBarEnabled()) {
                // stacked bars are highlighted as a whole, so the stack index is -1
                Highlight full = new Highlight(h.getX(), h.getY(), h.getXPx(), h.getYPx(), h.getDataSetIndex(), -1, h.getAxis());
                // The Highlight constructor used above takes no data index, so it is copied over
                // to keep the copy pointing at the same sub-data of the combined data.
                full.setDataIndex(h.getDataIndex());
                return full;
            }
            return h;
        }
    }
}
