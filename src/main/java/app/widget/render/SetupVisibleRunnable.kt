package app.widget.render

import android.view.View
import app.it23.arrange.widgets.HourmeterWidgetCreatorActivity

/**
 * A widget SKU is owned: only the setup button is shown.
 */
class SetupVisibleRunnable(private val activity: HourmeterWidgetCreatorActivity) : Runnable {
    override fun run() {
        activity.binding.progressBar.visibility = View.GONE
        activity.binding.firstButton.visibility = View.GONE
        activity.binding.thirdButton.visibility = View.VISIBLE
    }
}
