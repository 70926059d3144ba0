package app.widget.render

import android.view.View
import app.it23.arrange.widgets.SubjectWidgetCreatorActivity

/**
 * Loading state while billing connects: only the progress view is shown.
 */
class SubjectSetupTask(private val activity: SubjectWidgetCreatorActivity) : Runnable {
    override fun run() {
        activity.binding.progressBar.visibility = View.VISIBLE
        activity.binding.firstButton.visibility = View.GONE
        activity.binding.thirdButton.visibility = View.GONE
    }
}
