package app.widget.render

import android.view.View
import app.it23.arrange.widgets.HourmeterWidgetCreatorActivity

/**
 * No widget SKU is owned: only the unlock button is shown.
 */
class UnlockVisibleRunnable(private val activity: HourmeterWidgetCreatorActivity) : Runnable {
    override fun run() {
        activity.binding.progressBar.visibility = View.GONE
        activity.binding.firstButton.visibility = View.VISIBLE
        activity.binding.thirdButton.visibility = View.GONE
    }
}
