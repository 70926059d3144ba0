package app.widget.render

import android.view.View
import app.it23.arrange.widgets.HourmeterWidgetCreatorActivity

/**
 * Loading state: only the progress view is shown, so neither button can be pressed.
 */
class ProgressVisibleRunnable(private val activity: HourmeterWidgetCreatorActivity) : Runnable {
    override fun run() {
        activity.binding.progressBar.visibility = View.VISIBLE
        activity.binding.firstButton.visibility = View.GONE
        activity.binding.thirdButton.visibility = View.GONE
    }
}
