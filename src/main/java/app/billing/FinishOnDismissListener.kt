package app.billing

import android.content.DialogInterface
import app.it23.arrange.billing.SubjectCreatorActivity

/**
 * A [DialogInterface.OnDismissListener] that finishes the [Activity] once the [Dialog]
 * is dismissed.
 */
class FinishOnDismissListener constructor(private val activity: SubjectCreatorActivity) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        // Called for every dismissal, whether by back, outside touch or code.
        activity.finish()
    }
}
