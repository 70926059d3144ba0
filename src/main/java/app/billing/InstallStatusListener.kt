/*
 * Mirrors one split-install session's progress into the activity's loading dialog, then swaps that
 * dialog for a subject editor. The activity's loadingDialog field is shared state: statuses 6 and
 * 5 dismiss it and set it to null, after which the safe calls make other statuses do nothing. On
 * status 5 the editor is primed through ScheduleCallback with a blank subject and given a
 * SubjectCreateCallback that saves the result.
 */
package app.billing

import androidx.fragment.app.DialogFragment
import app.it23.arrange.billing.SubjectCreatorActivity
import com.google.android.play.core.splitinstall.SplitInstallSessionState
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener
import kotlin.jvm.internal.Ref

/**
 * A listener that drives the feature fragment's installation progress UI.
 */
class InstallStatusListener constructor(
    private val activity: SubjectCreatorActivity,
    private val sessionId: Ref.IntRef
) : SplitInstallStateUpdatedListener {

    /**
     * The id is read from the IntRef on every update, so a value stored into the shared holder
     * after this listener was created is still matched.
     */
    override fun onStateUpdate(state: SplitInstallSessionState) {
        // Only react to updates of the session that was started here
        if (state.sessionId() == sessionId.element) {
            // Statuses not listed here, such as 3 or 8, leave the dialog unchanged.
            when (state.status()) {
                0 -> {
                    activity.loadingDialog?.messageView?.text = "UNKNOWN"
                }

                1 -> {
                    activity.loadingDialog?.messageView?.text = "PENDING"
                }
                2 -> {
                    activity.loadingDialog?.messageView?.text = "DOWNLOADING"
                }

                4 -> {
                    activity.loadingDialog?.messageView?.text = "INSTALLING"
                }

                6 -> {
                    activity.loadingDialog?.messageView?.text = "FAILED"
                    activity.loadingDialog?.dismiss()
                    activity.loadingDialog = null
                }

                7 -> {
                    activity.loadingDialog?.messageView?.text = "CANCELED"
                }

                9 -> {
                    activity.loadingDialog?.messageView?.text = "CANCELING"
                }

                5 -> {
                    // This lets the dismissal go through even if the activity's state has already
                    // been saved.
                    activity.loadingDialog?.dismissAllowingStateLoss()
                    activity.loadingDialog = null
                    // The editor class is looked up by name and built through its no-argument
                    // constructor, so it must also implement ScheduleCallback.
                    val dialog =
                        Class.forName("app.it23.arrange.extention.SubjectEditor").kotlin.java.newInstance() as DialogFragment
                    (dialog as ScheduleCallback).apply {
                        onEventScheduled(
                            id = 0,
                            name = "",
                            color = activity.color,
                            period = null
                        )
                        setListener(
                            SubjectCreateCallback(
                                activity,
                                dialog = dialog
                            )
                        )
                    }
                    dialog.show(
                        activity.supportFragmentManager, null
                    )
                }
            }
        }
    }
}
