package app.it23.arrange.appflow.showcase

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.jvm.internal.Ref
import java.util.LinkedList

/**
 * On every ON_STOP, empties pending and dismisses the held prompt. This observer never removes
 * itself.
 */
class SubjectCaseReorderNextObserver(
    private val pending: LinkedList<*>,
    private val holder: Ref.ObjectRef<uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt?>,
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_STOP -> {
                pending.clear()
                holder.element?.dismiss()
            }
            else -> {}
        }
    }
}
