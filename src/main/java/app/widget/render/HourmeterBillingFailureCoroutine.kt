/*
 * Shows a cancellable error dialog with the billing result's debug message, or an empty message
 * when the result is null, and finishes the hourmeter creator activity once the dialog closes.
 */
package app.widget.render

import app.it23.arrange.widgets.HourmeterWidgetCreatorActivity
import app.it23.progressapp.R
import androidx.appcompat.app.AlertDialog
import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.CoroutineScope

/**
 * 課金エラー時にユーザーへダイアログ表示を行う suspend 関数。
 */
suspend internal fun CoroutineScope.showHourmeterBillingFailed(
    activity: HourmeterWidgetCreatorActivity,
    billingResult: BillingResult?
) {
    val dialog = AlertDialog.Builder(activity)
    dialog.setTitle(R.string.billing_title_error_message)
    dialog.setMessage(billingResult?.debugMessage ?: "")
    dialog.setCancelable(true)
    val requestedFocusDialog = dialog.create()
    requestedFocusDialog.apply {
        setCanceledOnTouchOutside(true)
        // Cancelling by back or an outside touch also dismisses, so every way out ends the
        // activity.
        setOnDismissListener {
            activity.finish()
        }
    }
    requestedFocusDialog.show()
}
