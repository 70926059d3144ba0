/*
 * Runnable that checks whether the value view's first line is ellipsized. If it is, the value view
 * is cleared and the label shows the text plus the separator, aligned to the end; both views are
 * invalidated either way.
 */
package app.it23.arrange.view

import android.view.Gravity
import app.it23.arrange.utility.MyProgressBar

internal class RightEllipsisUpdater(private val bar: MyProgressBar, private val text: String?) : Runnable {
    override fun run() {
        /* check if the text being set is ellipsized */
        val valueLayout = bar.valueView.getLayout()
        // A value view with no layout yet counts as not ellipsized.
        val ellipsisCount = valueLayout?.getEllipsisCount(0) ?: 0
        if (ellipsisCount > 0) {
            bar.valueView.setText(null)
            bar.labelView.setText(if (text != null) text + bar.separator else text)
            bar.labelView.setGravity(Gravity.END or Gravity.CENTER_VERTICAL)
        }
        bar.valueView.invalidate()
        bar.labelView.invalidate()
    }
}
