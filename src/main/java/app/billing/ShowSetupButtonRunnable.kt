package app.billing

import android.view.View
import app.it23.arrange.billing.SubjectCreatorActivity

/**
 * A runnable used to update the UI to show the setup button.
 */
class ShowSetupButtonRunnable constructor(private val activity: SubjectCreatorActivity) : Runnable {
    /**
     * Exactly one of progress, unlock and setup is visible; here only setup.
     */
    override fun run() {
        activity.binding.progressBar.visibility = View.GONE
        activity.binding.negativeButton.visibility = View.GONE
        activity.binding.positiveButton.visibility = View.VISIBLE
    }
}
