package common.arrange.core.util

import app.it23.arrange.view.ViewHelpers

/**
 * Text of a task's weight on its card: whole weights without a decimal part, none for no weight.
 */
object WeightFormatter {
    fun format(weight: Double?): String? = ViewHelpers.formatNumber(weight)
}
