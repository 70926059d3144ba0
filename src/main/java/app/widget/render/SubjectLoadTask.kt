/*
 * A suspend function object that builds and shows an alert with the billing error title and the
 * BillingResult's debug message. A null result gives an empty message.
 */
package app.widget.render

import androidx.appcompat.app.AlertDialog
import app.it23.arrange.widgets.SubjectWidgetCreatorActivity
import app.it23.progressapp.R
import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.CoroutineScope

/**
 * Shows a billing error; however the dialog is dismissed, the creator activity finishes.
 */
class SubjectLoadTask(
    private val activity: SubjectWidgetCreatorActivity,
    private val billingResult: BillingResult?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.billing_title_error_message)
            .setMessage(billingResult?.debugMessage ?: "")
            .setCancelable(true)
            .create()
        dialog.setCanceledOnTouchOutside(true)
        // Cancelling, by back or by a touch outside, also dismisses, so this one listener covers
        // every exit.
        dialog.setOnDismissListener { activity.finish() }
        dialog.show()
    }
}
