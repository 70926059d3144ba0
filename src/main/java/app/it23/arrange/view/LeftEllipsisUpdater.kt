/*
 * Runnable that checks whether the label's first line is ellipsized. If it is, the label is
 * cleared and the value view shows the separator plus the text, aligned to the start; both views
 * are invalidated either way.
 */
package app.it23.arrange.view

import android.view.Gravity
import app.it23.arrange.utility.MyProgressBar

internal class LeftEllipsisUpdater(private val bar: MyProgressBar, private val text: String?) : Runnable {
    override fun run() {
        /* check if the text being set is ellipsized */
        val labelLayout = bar.labelView.getLayout()
        // A label with no layout yet counts as not ellipsized.
        val ellipsisCount = labelLayout?.getEllipsisCount(0) ?: 0
        if (ellipsisCount > 0) {
            bar.labelView.setText(null)
            bar.valueView.setText(if (text != null) bar.separator + text else text)
            bar.valueView.setGravity(Gravity.START or Gravity.CENTER_VERTICAL)
        }
        bar.valueView.invalidate()
        bar.labelView.invalidate()
    }
}
