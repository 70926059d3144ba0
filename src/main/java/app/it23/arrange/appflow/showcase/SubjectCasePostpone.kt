package app.it23.arrange.appflow.showcase

import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.it23.arrange.appflow.SubjectNextListFragment
import app.it23.arrange.appflow.SubjectPageFragment
import app.it23.progressapp.R
import app.model.color.MaterialColor

/**
 * Shows a prompt on the postpone action of the first on-screen task that has a summary and no
 * postponed value.
 */
class SubjectCasePostpone(val fragment: SubjectPageFragment) {

    /**
     * Falls back to the default primary while the subject has no value. Read once at construction,
     * so later colour changes are not picked up.
     */
    private val accent: MaterialColor =
        fragment.viewModel.subject.value?.color ?: MaterialColor.DEFAULT_PRIMARY

    @ColorInt
    private val color: Int = fragment.requireContext().getColor(MaterialColor.toColorRes(accent))

    fun doShowCase(list: SubjectNextListFragment) {
        val context = list.requireContext()

        val recyclerView = list.binding.recyclerView

        // First visible task that has not been postponed yet
        var viewHolder: SubjectNextListFragment.ItemAdapter.TaskViewHolder? = null
        // Only attached children are scanned, so a task scrolled off screen is never chosen.
        for (x in 0 until recyclerView.childCount) {
            val vh = recyclerView.N(recyclerView.getChildAt(x))
            if (viewHolder == null && vh is SubjectNextListFragment.ItemAdapter.TaskViewHolder) {
                val item = vh.item
                if (item != null) {
                    val summary = item.summary
                    if (summary != null && summary.postponed == null) {
                        viewHolder = vh
                        break
                    }
                }
            }
        }

        // With no candidate, the toast is the only effect: no observer is added.
        if (viewHolder == null) {
            Toast.makeText(context, R.string.show_case_toast_error, Toast.LENGTH_SHORT).show()
            return
        }

        var prompt: q.a.a.a.i? = null
        // If the fragment is already resumed, addObserver replays events up to ON_RESUME at once,
        // so the prompt appears immediately.
        fragment.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_RESUME -> {
                        val activity = list.requireActivity()
                        val options: q.a.a.a.o.d = q.a.a.a.i.e(q.a.a.a.h(activity), 0)
                        // Never null here, because the method returned above otherwise. A captured
                        // var cannot be smart-cast, hence the !!.
                        options.b(viewHolder!!.binding.actions.postponeView)
                        options.d = context.getString(R.string.show_case_postpone_title)
                        options.e = context.getString(R.string.show_case_postpone_info)
                        options.K = q.a.a.a.o.g.a()
                        options.h = color
                        options.L = q.a.a.a.o.h.a()
                        options.i = 0
                        options.u = true
                        options.v = true
                        options.s = false
                        options.w = true
                        options.r = q.a.a.a.i.f { _, state ->
                            // Once the prompt has gone away, stop observing the fragment
                            if (state == 4 || state == 6) {
                                prompt = null
                                // this is the anonymous observer, since the callback is a lambda.
                                fragment.lifecycle.removeObserver(this)
                            }
                        }
                        prompt = options.c()
                    }
                    Lifecycle.Event.ON_STOP -> {
                        prompt?.c()
                    }
                    else -> {}
                }
            }
        })
    }

    companion object
}
