package app.billing

import android.view.View
import app.it23.arrange.billing.SubjectCreatorActivity

/**
 * A runnable used to update the UI to show the progress indicator.
 */
class ShowProgressRunnable constructor(private val activity: SubjectCreatorActivity) : Runnable {
    /**
     * Exactly one of progress, unlock and setup is visible; here only progress.
     */
    override fun run() {
        activity.binding.progressBar.visibility = View.VISIBLE
        activity.binding.negativeButton.visibility = View.GONE
        activity.binding.positiveButton.visibility = View.GONE
    }
}
