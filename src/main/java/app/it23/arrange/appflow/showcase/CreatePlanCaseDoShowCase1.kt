package app.it23.arrange.appflow.showcase

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.it23.arrange.appflow.CreateArrangeDialog
import app.arrange.planlist.TaskTypeController
import app.it23.progressapp.R
import kotlin.jvm.internal.Ref

/**
 * Anchors a prompt on the type spinner on every resume. The observer stays registered until the
 * prompt's callback reports state 4 or 6.
 */
class CreatePlanCaseDoShowCase1(
    private val plan: CreatePlanCase,
    private val dialog: CreateArrangeDialog,
    private val promptHolder: Ref.ObjectRef<q.a.a.a.i?>,
    private val context: Context,
) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                // The plan entry is selected before the prompt is built around the spinner.
                dialog.binding.typeLayout.typeSpinner.setSelection(
                    TaskTypeController.spinnerItems.indexOf(
                        TaskTypeController.planSpinnerItem
                    )
                )
                val options: q.a.a.a.o.d = q.a.a.a.i.e(q.a.a.a.n_2(dialog), 0)
                options.b(dialog.binding.typeLayout.typeSpinner)
                options.d = context.getString(R.string.show_case_create_plan_title)
                options.e = context.getString(R.string.show_case_create_plan_info)
                options.K = q.a.a.a.o.g.a()
                options.h = plan.color
                options.L = q.a.a.a.o.h.a()
                options.i = 0
                options.u = true
                options.v = true
                options.s = true
                options.w = true
                options.r = q.a.a.a.i.f { _, state ->
                    // Once the prompt has gone away, stop observing the fragment
                    if (state == 4 || state == 6) {
                        promptHolder.element = null
                        // Inside a lambda, this is the enclosing observer, so the callback
                        // unregisters the observer itself.
                        plan.fragment.lifecycle.removeObserver(this)
                    }
                }
                // Kept in the shared holder so that ON_STOP, and other code holding the same
                // holder, can reach it.
                promptHolder.element = options.c()
            }

            Lifecycle.Event.ON_STOP -> {
                promptHolder.element?.c()
            }

            else -> {}
        }
    }
}
