/*
 * Builds a cancelable error alert whose dismissal, by any route, finishes the activity through
 * FinishOnDismissListener.
 */
package app.billing

import androidx.appcompat.app.AlertDialog
import app.it23.arrange.billing.SubjectCreatorActivity
import app.it23.progressapp.R
import com.android.billingclient.api.BillingResult

/**
 * Shows a dialog which indicates that there's an issue with billing.
 */
fun showBillingErrorDialog(activity: SubjectCreatorActivity, result: BillingResult?) {
    // A null result and an empty debug message both give an empty message body.
    val debugMessage = if (result?.debugMessage.isNullOrEmpty()) "" else result!!.debugMessage
    val d = AlertDialog.Builder(activity)
        .setTitle(R.string.billing_title_error_message)
        .setMessage(debugMessage)
        .setCancelable(true)
        .create()
    d.setCanceledOnTouchOutside(true)
    d.setOnDismissListener(FinishOnDismissListener(activity))
    d.show()
}
