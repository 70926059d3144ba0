/*
 * A StaggeredGridLayoutManager that sets its span count to the number of minColumnWidth-wide
 * columns (or rows, when horizontal) that fit inside the padding, but never fewer than
 * minSpanCount. It recalculates during measuring, only after a size change or when pendingRecalc
 * is set. minColumnWidth must be above 0 before the first measure with a positive size, because it
 * is the divisor.
 */
package app.it23.arrange.utility

import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import kotlin.math.max

class StaggeredGridLayoutManagerAutoFit(
    private val minSpanCount: Int,
    orientation: Int
) : StaggeredGridLayoutManager(minSpanCount, orientation) {

    var minColumnWidth = 0
    private var lastWidth = 0
    private var lastHeight = 0
    /**
     * Set it to true to force a recalculation on the next measure, even if the size has not
     * changed.
     */
    var pendingRecalc = true

    override fun onMeasure(
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State,
        widthSpec: Int,
        heightSpec: Int
    ) {
        super.onMeasure(recycler, state, widthSpec, heightSpec)

        val width = View.MeasureSpec.getSize(widthSpec)
        val height = View.MeasureSpec.getSize(heightSpec)
        val hasSizeChanged = lastWidth != width || lastHeight != height

        // A zero width or height skips the recalculation and leaves pendingRecalc set for a later
        // pass.
        if (width > 0 && height > 0 && (pendingRecalc || hasSizeChanged)) {
            // Calculate available space without padding
            val extraSpace = if (orientation == VERTICAL) {
                width - paddingRight - paddingLeft
            } else {
                height - paddingBottom - paddingTop
            }

            // Example: width 1080, left and right padding 20 each, minColumnWidth 300: 1040 / 300
            // = 3, and max(2, 3) gives 3 spans.
            val spanCount = max(minSpanCount, extraSpace / minColumnWidth)

            if (this.spanCount != spanCount) {
                // Update
                this.spanCount = spanCount
            }

            // Update flag
            pendingRecalc = false
        }

        // Update dimension
        lastWidth = width
        // The size is stored even on skipped passes, so a later pass compares against the most
        // recent measure.
        lastHeight = height
    }
}
