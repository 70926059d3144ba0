package app.billing

import android.view.View
import app.it23.arrange.billing.SubjectCreatorActivity

/**
 * A runnable used to update the UI to show the unlock button.
 */
class ShowUnlockButtonRunnable constructor(private val activity: SubjectCreatorActivity) : Runnable {
    /**
     * Exactly one of progress, unlock and setup is visible; here only unlock.
     */
    override fun run() {
        activity.binding.progressBar.visibility = View.GONE
        activity.binding.negativeButton.visibility = View.VISIBLE
        activity.binding.positiveButton.visibility = View.GONE
    }
}
