/*
 * Runs a guided step inside the create dialog: on each resume it switches the type spinner to the
 * plan entry and points a circular tap-target prompt at that spinner, tinted with the accent
 * colour of plan. The current prompt sits in promptHolder, a mutable box passed in, so any other
 * code holding that box sees the same prompt or null. On ON_STOP any open prompt is dismissed.
 * Once the prompt reports finished or dismissed, its listener empties the box and unregisters this
 * observer from the dialog lifecycle, so later resumes show nothing.
 */
package app.it23.arrange.appflow.showcase

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.arrange.ui.showcase.SubjectAccentHelper
import app.it23.arrange.appflow.CreateArrangeDialog
import app.arrange.planlist.TaskTypeController
import app.it23.progressapp.R
import kotlin.jvm.internal.Ref
import uk.co.samuelwall.materialtaptargetprompt.SupportFragmentResourceFinder
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.CirclePromptBackground
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.CirclePromptFocal

internal class CreatePlanCaseDoShowCase1(
    private val plan: SubjectAccentHelper,
    private val dialog: CreateArrangeDialog,
    private val promptHolder: Ref.ObjectRef<MaterialTapTargetPrompt?>,
    private val context: Context,
) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                // Selects the plan item first so the highlighted spinner already shows it; indexOf
                // yields -1 if planSpinnerItem is absent from spinnerItems.
                dialog.presenter.binding.spinner.setSelection(
                    TaskTypeController.spinnerItems.indexOf(
                        TaskTypeController.planSpinnerItem
                    )
                )
                val options: MaterialTapTargetPrompt.Builder = MaterialTapTargetPrompt.Builder(SupportFragmentResourceFinder(dialog), 0)
                options.setTarget(dialog.presenter.binding.spinner)
                options.setPrimaryText(context.getString(R.string.show_case_create_plan_title))
                options.setSecondaryText(context.getString(R.string.show_case_create_plan_info))
                options.setPromptBackground(CirclePromptBackground())
                options.setBackgroundColour(plan.accentColor)
                options.setPromptFocal(CirclePromptFocal())
                options.setFocalColour(0)
                options.setAutoDismiss(true)
                options.setAutoFinish(true)
                // True here, while the other prompt builders in this package pass false, so a tap
                // on the focal is kept by the prompt rather than reaching the spinner underneath.
                options.setCaptureTouchEventOnFocal(true)
                options.setCaptureTouchEventOutsidePrompt(true)
                options.setPromptStateChangeListener { _, state ->
                    // Once the prompt has gone away, stop observing the dialog
                    if (state == MaterialTapTargetPrompt.STATE_FINISHED || state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                        promptHolder.element = null
                        // this is the observer, because a lambda does not rebind this.
                        dialog.lifecycle.removeObserver(this)
                    }
                }
                promptHolder.element = options.show()
            }

            Lifecycle.Event.ON_STOP -> {
                promptHolder.element?.dismiss()
            }

            else -> {}
        }
    }
}
