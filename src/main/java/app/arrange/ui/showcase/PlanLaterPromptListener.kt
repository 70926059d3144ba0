/*
 * Chains tap-target prompts. Each time the prompt on screen finishes or is dismissed, the next
 * builder from the shared queue is shown, and the new prompt goes into resultHolder so the caller
 * can reach it.
 */
package app.arrange.ui.showcase

import android.content.Context
import app.it23.arrange.appflow.PlanLaterListFragment
import java.util.LinkedList
import kotlin.jvm.internal.Ref
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt

internal class PlanLaterPromptListener(
    holder: PlanLaterListFragment.TaskViewHolder,
    val pendingQueue: LinkedList<*>,
    val resultHolder: Ref.ObjectRef<Any?>,
    cache: PlanAccentCache,
    fragment: PlanLaterListFragment,
    context: Context
) : MaterialTapTargetPrompt.PromptStateChangeListener {
    /**
     * An empty queue makes poll return null, which ends the chain; other states leave the queue
     * untouched.
     */
    override fun onPromptStateChanged(prompt: MaterialTapTargetPrompt, status: Int) {
        // on state 4 or 6, take the next queued prompt
        if (status == MaterialTapTargetPrompt.STATE_FINISHED ||
            status == MaterialTapTargetPrompt.STATE_DISMISSED
        ) {
            (pendingQueue.poll() as MaterialTapTargetPrompt.Builder?)
                ?.let { options -> resultHolder.element = options.show() }
        }
    }
}
