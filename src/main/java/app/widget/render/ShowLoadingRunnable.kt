/*
 * Puts the plan creator screen into its loading state by showing the progress bar and hiding the
 * first and third buttons.
 */
package app.widget.render

import android.view.View
import app.it23.arrange.widgets.PlanWidgetCreatorActivity

class ShowLoadingRunnable(private val activity: PlanWidgetCreatorActivity) : Runnable {

    override fun run() {
        activity.binding.let {
            it.progressBar.visibility = View.VISIBLE
            it.firstButton.visibility = View.GONE
            it.thirdButton.visibility = View.GONE
        }
    }

}
