/*
 * Handles a failed split install task by stopping its state updates and showing a cancelable error
 * dialog whose dismissal finishes the activity.
 */
package app.billing

import androidx.appcompat.app.AlertDialog
import app.it23.arrange.billing.SubjectCreatorActivity
import app.it23.progressapp.R
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.play.core.splitinstall.SplitInstallManager
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener

class ExceptionDialogListener(
    val activity: SubjectCreatorActivity,
    val taskSource: SplitInstallManager,
    val task: SplitInstallStateUpdatedListener
) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        // Unregistering first stops the state listener from receiving further updates for this
        // install after the failure.
        taskSource.unregisterListener(task)
        // The message is the exception's localized message, or an empty body when that is null.
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.billing_title_error_message)
            .setMessage(exception.localizedMessage ?: "")
            .setCancelable(true)
            .create()
        dialog.setCanceledOnTouchOutside(true)
        // Cancelling, touching outside or dismissing all reach FinishOnDismissListener.
        dialog.setOnDismissListener(FinishOnDismissListener(activity))
        dialog.show()
    }
}
