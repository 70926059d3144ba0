/*
 * Reports a failed billing step on the plan creator screen in a cancellable dialog, with the
 * result's debug message or an empty message for a null result.
 */
package app.widget.render

import androidx.appcompat.app.AlertDialog
import app.it23.arrange.widgets.PlanWidgetCreatorActivity
import app.it23.progressapp.R
import kotlinx.coroutines.CoroutineScope
import com.android.billingclient.api.BillingResult

/**
 * 課金処理に失敗したことをユーザーへ通知する suspend 関数。
 */
suspend internal fun CoroutineScope.showPlanBillingFailed(
    activity: PlanWidgetCreatorActivity,
    billingResult: BillingResult?
) {
    val dialog = AlertDialog.Builder(activity)
    dialog.setTitle(R.string.billing_title_error_message)
    dialog.setMessage(billingResult?.debugMessage ?: "")
    dialog.setCancelable(true)
    val requestedFocusDialog = dialog.create()
    requestedFocusDialog.apply {
        setCanceledOnTouchOutside(true)
        // Any dismissal, including back or an outside touch, finishes the activity.
        setOnDismissListener {
            activity.finish()
        }
    }
    requestedFocusDialog.show()
}
