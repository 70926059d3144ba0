package app.it23.arrange.appflow.showcase

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.it23.progressapp.R
import kotlin.jvm.internal.Ref

/**
 * Anchors a prompt on the weighted view on every resume. The observer stays registered until the
 * callback sees state 4 or 6.
 */
class PlanCaseWeightedShow1(
    private val plan: PlanCaseWeighted,
    private val holder: Ref.ObjectRef<q.a.a.a.i?>,
    private val context: Context
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                val activity = plan.fragment.requireActivity()
                // plan.fragment must be attached to an activity here, or requireActivity throws.
                val options: q.a.a.a.o.d = q.a.a.a.i.e(q.a.a.a.h(activity), 0)
                options.b(plan.fragment.viewModel.weightedView)
                options.d = context.getString(R.string.show_case_weighted_title)
                options.e = context.getString(R.string.show_case_weighted_info)
                options.K = q.a.a.a.o.g.a()
                options.h = plan.color
                options.L = q.a.a.a.o.h.a()
                options.i = 0
                options.u = true
                options.v = true
                options.s = false
                options.w = true
                options.r = q.a.a.a.i.f { _, state ->
                    // Once the prompt has gone away, stop observing the fragment
                    if (state == 4 || state == 6) {
                        holder.element = null
                        // Inside a lambda, this is the enclosing observer, which is what gets
                        // removed.
                        plan.fragment.lifecycle.removeObserver(this)
                    }
                }
                holder.element = options.c()
            }
            Lifecycle.Event.ON_STOP -> {
                // Acts on the prompt from the last resume. Does nothing once the callback has
                // cleared the holder.
                holder.element?.c()
            }
            else -> {}
        }
    }
}
