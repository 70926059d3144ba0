/*
 * Guides the user to the add button of the weighted plan screen: each time plan's fragment
 * resumes, a circular tap-target prompt in plan's colour is anchored to that button through the
 * host activity. The prompt is stored in holder, a mutable box passed in, so other code holding it
 * can see or close the same prompt. ON_STOP dismisses any open prompt. When the prompt ends,
 * whether finished or dismissed, the listener empties the box and detaches this observer from the
 * fragment lifecycle, so later resumes show nothing.
 */
package app.it23.arrange.appflow.showcase

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.it23.progressapp.R
import kotlin.jvm.internal.Ref
import uk.co.samuelwall.materialtaptargetprompt.ActivityResourceFinder
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.CirclePromptBackground
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.CirclePromptFocal

class PlanCaseWeightedShow1(
    private val plan: PlanCaseWeighted,
    private val holder: Ref.ObjectRef<MaterialTapTargetPrompt?>,
    private val context: Context
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                val activity = plan.fragment.requireActivity()
                val options: MaterialTapTargetPrompt.Builder = MaterialTapTargetPrompt.Builder(ActivityResourceFinder(activity), 0)
                // The target view comes from the fragment binding at resume time, so the prompt
                // follows the button currently on screen.
                options.setTarget(plan.fragment.binding.addButton)
                options.setPrimaryText(context.getString(R.string.show_case_weighted_title))
                options.setSecondaryText(context.getString(R.string.show_case_weighted_info))
                options.setPromptBackground(CirclePromptBackground())
                options.setBackgroundColour(plan.color)
                options.setPromptFocal(CirclePromptFocal())
                options.setFocalColour(0)
                options.setAutoDismiss(true)
                options.setAutoFinish(true)
                // False, so a tap on the focal reaches the add button as well as finishing the
                // prompt.
                options.setCaptureTouchEventOnFocal(false)
                options.setCaptureTouchEventOutsidePrompt(true)
                options.setPromptStateChangeListener { _, state ->
                    // Once the prompt has gone away, stop observing the fragment
                    if (state == MaterialTapTargetPrompt.STATE_FINISHED || state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                        holder.element = null
                        plan.fragment.lifecycle.removeObserver(this)
                    }
                }
                holder.element = options.show()
            }
            Lifecycle.Event.ON_STOP -> {
                holder.element?.dismiss()
            }
            else -> {}
        }
    }
}
